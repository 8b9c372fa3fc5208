/*
 * Shows the paged social feed in a list under a banner ad, and sends kick and comment requests for
 * single posts. Every successful reply arrives in onResponse, which tells replies apart by request
 * identifier. Feed pages fill the adapter. Kick and comment replies each patch one row, found
 * through the position stored as the request's tag. Scrolling to the bottom, resuming with an
 * empty list and onNetworkConnected all go through mDoFeedPageRequest, whose flag keeps one page
 * request open at a time. mPageCount is sent with each page request and must match the page number
 * in the reply before the rows are applied.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.parse.ParseAnalytics;

import football.social.app.R;
import football.social.app.activites.MainActivity;
import football.social.app.adapters.FeedAdapter;
import football.social.app.protocols.ICommentProtocol;
import football.social.app.protocols.IFeedProtocol;
import football.social.app.utils.NetworkManager;
import football.social.app.utils.URLParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends BaseFragment implements Response.Listener<String>, IFeedProtocol,ICommentProtocol{

    /**
     * Reply identifiers that onResponse and onErrorResponse branch on, so each must differ within
     * this fragment.
     */
    private static final int ID_FEED_REQ = 2000;
    private static final int ID_KICK_REQ = 2001;
    private static final int ID_COMMENT_REQ = 2002;
    /**
     * Tags under which the comment and video dialogs are shown through the fragment manager.
     */
    private static String KEY_COMMENT_FRAG = "comment_frag";
    private static String KEY_VIDEO_PLAY_FRAG = "videoFrag";

    private FeedAdapter mFeedAdapter;
    private Handler mHandler;
    /**
     * Page number sent with the next feed request. It rises by one only after a reply for that
     * same page is applied, and drops to zero when MainActivity's reload flag is set.
     */
    private int mPageCount = 0;
    /**
     * Holds the row count at which the last page request fired, so the same bottom position does
     * not fire again on every scroll callback. A page that fails or is not applied resets it, so
     * the next scroll to the end asks again.
     */
    private int mPreLast = 0;
    /**
     * True from when a page request is sent until its reply or error arrives; while set, it blocks
     * both scroll-triggered and direct page requests.
     */
    private boolean mDoingFeedRequest = false;
    /**
     * The open comment dialog, set in onComment, kept so a comment reply can be handed back to it
     * and its loader hidden.
     */
    ICommentProtocol mCommentFrag;
    /**
     * Created once per fragment rather than once per view, so the same ad survives the view being
     * rebuilt.
     */
    AdView mBannerAd;

    public static FeedFragment newInstance(){
        return new FeedFragment();
    }

    public FeedFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            mFeedAdapter = new FeedAdapter(getActivity(), R.layout.list_item_post,
                    new int[]{R.id.lblUserName, R.id.imgUserPic, R.id.lblPostText, R.id.lblPostTime, R.id.imgPostImg, R.id.imgPostLink,
                            R.id.lblPostLinkHeading, R.id.lblPostLinkDescription},
                    new String[]{"user_name", "user_img", "post",
                            "date_created", "pic_url",
                            "link_img", "link_heading", "link_description"},
                    NetworkManager.getImageLoader(getActivity()));

        mHandler = new Handler();
        // The adapter gets this fragment as its listener, the route by which row actions reach
        // onKick, onComment and onPlayVideo.
        mFeedAdapter.setListener(this);
        //Create Banner Ads
        mBannerAd = new AdView(getActivity());
        mBannerAd.setAdSize(AdSize.BANNER);
        mBannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        //Add top banner ad
        LinearLayout llAdContainer = (LinearLayout) view.findViewById(R.id.llAdContainer);
        // A view can have only one parent, so the ad is added only while detached; onDestroyView
        // detaches it so the next view can take it.
        if(mBannerAd.getParent() == null) {
            llAdContainer.addView(mBannerAd);
        }
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // A fresh ad request is made each time a view is created.
        mBannerAd.loadAd(adRequest);
        return view;
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);
        // Only a failed page request touches the paging state; kick and comment failures leave it
        // as it is.
        if(request.getIdentifier() == ID_FEED_REQ) {
            mDoingFeedRequest = false;
            mPreLast = 0;
        }
        // The comment dialog showed the loader for its own request.
        if(request.getIdentifier() == ID_COMMENT_REQ)
            ((BaseFragment) mCommentFrag).hiderLoader();
        else
            hiderLoader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When MainActivity asks for a reload, paging restarts at page zero with an empty list,
        // and onResume, which runs after this, then sees zero rows and requests page zero again.
        if(((MainActivity)getActivity()).getFeedReloadFlag()) {
            ((MainActivity) getActivity()).setFeedReloadFlag(false);
            mPageCount = 0;
            mFeedAdapter.replaceData(new JSONArray());
        }

        ListView feedList = (ListView)getView().findViewById(R.id.listView);
        feedList.setAdapter(mFeedAdapter);
        feedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem is one past the last visible row: with 10 rows, first visible 6 and 4
                // visible, lastItem is 10, equal to the total, so the list is at its end.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (totalItemCount == lastItem && !mDoingFeedRequest) {
                    // A first visible row above zero means the list has been scrolled, so a list
                    // whose rows all fit on screen does not page by itself.
                    if(firstVisibleItem > 0) {
                        // In the example, the first bottom callback at 10 sends the request and
                        // records 10; later callbacks at 10 are skipped until the row count
                        // changes or mPreLast is reset.
                        if (mPreLast != lastItem) {
                            mDoFeedPageRequest();
                            mPreLast = lastItem;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the request for page mPageCount with this fragment as listener, then sets the flag and
     * shows the loader; the flag check makes repeat calls harmless while a request is open.
     */
    private void mDoFeedPageRequest(){
        if(!mDoingFeedRequest) {
            getNetworkManager(getActivity())
                    .stringRequest(ID_FEED_REQ, URLParser.parseFeedURL(mPageCount), this, this, null, true, Request.Method.GET);
            mDoingFeedRequest = true;
            showLoader();
        }
    }

    @Override
    public void onResume() {
        // Only an empty adapter starts the feed here, so a list that already has rows keeps them
        // across pause and resume.
        super.onResume();

        //Initiate feed request
        if(mFeedAdapter.getCount()<=0)
            onNetworkConnected();

        // Resume and pause are forwarded to the ad so it follows the fragment's own lifecycle.
        if(mBannerAd != null)
            mBannerAd.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBannerAd != null)
            mBannerAd.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad moves to the view made next; it is destroyed with the fragment.
        if(mBannerAd != null)
            ((ViewGroup) mBannerAd.getParent()).removeView(mBannerAd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBannerAd != null)
            mBannerAd.destroy();
    }

    @Override
    public void onResponse(Request<String> stringRequest, String stringResponse, Response<String> rawResponse) {
        // A page that comes back after the view is gone is not applied, but its request ends.
        if(getView() == null && stringRequest.getIdentifier() == ID_FEED_REQ) {
            hiderLoader();
            mDoingFeedRequest = false;
            mPreLast = 0;
        }
        // Any other reply that comes after the view is gone is dropped, as is a null body.
        if(getView() == null)
            return;

        if(stringResponse == null)
            return;

        // A body of just 0 means the session is gone, so notLoggedIn handles it and nothing is
        // parsed.
        if(stringResponse.trim().equalsIgnoreCase("0")) {
            notLoggedIn();
            return;
        }

        if(stringRequest.getIdentifier() == ID_FEED_REQ) {
            hiderLoader();
            mDoingFeedRequest = false;

            Log.d("fs-feed", stringResponse);
            JSONObject jsonRes;
            try {
                // The reply must hold a post array and page.page_no; a missing key throws
                // JSONException, which is only logged, so the page count stays as it was.
                jsonRes = new JSONObject(stringResponse);
                final JSONArray jsonArray = jsonRes.getJSONArray("post");
                int pageCount = jsonRes.getJSONObject("page").getInt("page_no");
                // A reply whose page number differs from the one expected is dropped: with
                // mPageCount at 1, a late reply carrying page_no 0 is ignored.
                if (mPageCount == pageCount) {
                    // The Handler was created in onCreate, so this runs on the main thread, where
                    // adapter and ListView changes must happen. Here and below, the list is skipped
                    // when the view is gone, since the screen may have changed before this runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFeedAdapter.setData(jsonArray);
                            mFeedAdapter.notifyDataSetChanged();

                            if (getView() != null) {
                                ListView feedList = (ListView) getView().findViewById(R.id.listView);
                                feedList.requestLayout();
                            }

                            // The count rises inside the posted runnable, after the rows are set,
                            // so the next request asks for the following page.
                            mPageCount++;
                        }
                    });
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(stringRequest.getIdentifier() == ID_KICK_REQ) {
            ParseAnalytics.trackEvent("DidKick");
            hiderLoader();
            // Kick replies read flag|count: 1|12 gives cheers true and cheers_count 12. A reply
            // without a pipe only hides the loader.
            if(stringResponse.contains("|")){
                String[] values = stringResponse.split("\\|");
                final boolean isKicked = values[0].trim().equalsIgnoreCase("1");
                final int kickCount = Integer.valueOf(values[1]);
                // The tag is the row position that onKick stored on the request.
                final int position = (int)stringRequest.getTag();

                final HashMap<String, Object> newValues = new HashMap<String, Object>();
                newValues.put("cheers", isKicked);
                newValues.put("cheers_count", kickCount);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFeedAdapter.updateValueForPosition(position, newValues);
                        mFeedAdapter.notifyDataSetChanged();
                        if (getView() != null) {
                            getView().findViewById(R.id.listView).invalidate();
                            ((ListView)getView().findViewById(R.id.listView)).invalidateViews();
                        }
                    }
                });
            }
        } else if(stringRequest.getIdentifier() == ID_COMMENT_REQ){
            ParseAnalytics.trackEvent("DidComment");
            try {
                // The tag is the row position set by doComment, and the post id is read back from
                // the adapter at that position.
                final int position = (int) stringRequest.getTag();
                final int postID = (int) mFeedAdapter.getItemId(position);
                final JSONArray commentJson = new JSONObject(stringResponse).optJSONArray("comments");

                // The dialog gets the new comments right away, before the row update is posted to
                // the main thread.
                mCommentFrag.commentDone(postID, commentJson);

                final HashMap<String, Object> kpValues = new HashMap<String, Object>();
                kpValues.put("comments", commentJson);
                // The count is the length of the returned array rather than an increment, so the
                // row matches the server's full list.
                kpValues.put("comments_count", commentJson.length());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFeedAdapter.updateValueForPosition(position, kpValues);
                        mFeedAdapter.notifyDataSetChanged();

                        if (getView() != null) {
                            ListView feedList = (ListView)getView().findViewById(R.id.listView);
                            feedList.invalidate();
                            feedList.invalidateViews();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNetworkConnected() {
        // Each connected notice asks for the current page; the in-flight flag keeps this from
        // doubling an open request.
        super.onNetworkConnected();

        //Fire for feed page
        mDoFeedPageRequest();
    }

    @Override
    public void onKick(int postID, int ownerId, int position) {
        // Kick requests are not held back by the feed flag, and the position tag lets the reply
        // find its row.
        Request<?> kickRequest = getNetworkManager(getActivity()).stringRequest(ID_KICK_REQ, URLParser.parseKickURL(postID, ownerId),
                this, this, null, false, Request.Method.GET);
        kickRequest.setTag(position);
        showLoader();
    }

    @Override
    public void onComment(int postID, int position, JSONArray commentJson) {
        // The comments travel to the dialog as a JSON string argument. The dialog calls doComment
        // on this fragment, and mCommentFrag keeps it for the reply.
        CommentFragment fragment = CommentFragment.newInstance();
        Bundle params = new Bundle();
        params.putString(CommentFragment.PARAM_COMMENT_JSON, commentJson.toString());
        params.putInt(CommentFragment.PARAM_POST_ID, postID);
        params.putInt(CommentFragment.PARAM_POST_POSITION, position);
        fragment.setArguments(params);
        fragment.show(getFragmentManager(), KEY_COMMENT_FRAG);
        fragment.setCommentListener(this);
        mCommentFrag = fragment;
    }

    @Override
    public void onPlayVideo(String videoPath){
        VideoPlayerFragment videoPlayerFragment = VideoPlayerFragment.newInstance(videoPath);
        // Not cancelable, so back press and outside touches do not dismiss the video dialog.
        videoPlayerFragment.setCancelable(false);
        videoPlayerFragment.show(getFragmentManager(), KEY_VIDEO_PLAY_FRAG);
    }

    @Override
    public void doComment(int postId, int position, String comment) {
        HashMap<String, String> payLoad = new HashMap<String, String>();
        payLoad.put("post_id", String.valueOf(postId));
        payLoad.put("comment", comment);
        // Posts post_id and comment as parameters to comment.php. No loader is shown here, and the
        // position tag lets the reply update the right row.
        Request<?> stringRequest = getNetworkManager(getActivity()).stringRequest(ID_COMMENT_REQ, "comment.php",
                this, this, payLoad, false, Request.Method.POST);
        stringRequest.setTag(position);
    }

    @Override
    public String trackEventName() {
        return "FeedScreen";
    }

    @Override
    public void commentDone(int postId, JSONArray commentJson) {
        //Nothing
    }
}
