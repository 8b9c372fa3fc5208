/*
 * Dialog-style comment list for one post. The arguments carry the post id, its list position and
 * the existing comments as a JSON string, which fill a CommentAdapter. Sending is delegated to the
 * ICommentProtocol listener set through setCommentListener. commentDone takes the updated array
 * for a post id, then refreshes the list, clears the input and lowers the loader raised on send.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import football.social.app.R;
import football.social.app.adapters.CommentAdapter;
import football.social.app.protocols.ICommentProtocol;
import football.social.app.utils.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentFragment extends BaseFragment
implements ICommentProtocol,View.OnClickListener{


    /**
     * Argument bundle keys: the post id and position are ints, and the comments are a JSON array
     * string.
     */
    public static final String PARAM_POST_ID = "post_id";
    public static final String PARAM_COMMENT_JSON = "comment_json";
    public static final String PARAM_POST_POSITION = "post_position";
    int mPostPosition;
    int mPostID;
    JSONArray mCommentJson;

    CommentAdapter mCommentAdapter;
    ICommentProtocol mCommentListener;

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }


    public CommentFragment(){
        super();
       // Drops the dialog title when shown as a dialog; theme 0 keeps the default theme.
       setStyle(STYLE_NO_TITLE, 0);

    }

    public void setCommentListener(ICommentProtocol commentListener){
        this.mCommentListener=commentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built only when arguments are present.
        if(getArguments() !=null){
            try {
                // A missing comment string defaults to "[]". If parsing fails, the id and position
                // lines after it are skipped and both stay 0, while the comments fall back to an
                // empty array.
                mCommentJson=new JSONArray(getArguments().getString(CommentFragment.PARAM_COMMENT_JSON,"[]"));
                mPostID=getArguments().getInt(CommentFragment.PARAM_POST_ID);
                mPostPosition=getArguments().getInt(CommentFragment.PARAM_POST_POSITION);

            } catch (JSONException e) {
                e.printStackTrace();
                mCommentJson = new JSONArray();
            }
            if (mCommentAdapter == null) {
                mCommentAdapter = new CommentAdapter(getActivity(), R.layout.list_item_comment,
                        NetworkManager.getImageLoader(getActivity()));
                mCommentAdapter.setData(mCommentJson);
            }
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_comment, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView commentList =(ListView)getView().findViewById(R.id.listView);
        View emptyView =getView().findViewById(R.id.empty_view);
        commentList.setEmptyView(emptyView);
        commentList.setAdapter(mCommentAdapter);
        // Scrolls to the last row, the newest comment.
        commentList.setSelection(mCommentAdapter.getCount() - 1);
        // With no comments the list is hidden and the empty view shown explicitly; commentDone
        // reverses this once comments arrive.
        if(mCommentAdapter.getCount()==0){
           commentList.setVisibility(View.GONE);
            getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
        getView().findViewById(R.id.btnDoComment).setOnClickListener(this);
    }


    /**
     * Left empty so network errors neither toast nor report here.
     */
    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        EditText txtComment =(EditText)getView().findViewById(R.id.txtComment);
        // A comment is sent only when a listener is set and the text is not blank. The text stays
        // in the box and the loader stays up until commentDone.
        if(mCommentListener !=null && !txtComment.getText().toString().trim().equalsIgnoreCase("")){
            mCommentListener.doComment(mPostID,mPostPosition,txtComment.getText().toString());
            showLoader();
        }
    }


    /**
     * Left empty: the fragment implements the protocol only to receive commentDone from whoever
     * sends the comment.
     */
    @Override
    public void doComment(int postId, int position, String comment) {

    }

    @Override
    public void commentDone(int postId, JSONArray commentJson) {

        // Results for another post, or arriving after the view is gone, are ignored.
        if(getView()==null || postId!= mPostID)
            return;

        mCommentJson=commentJson;
        // The new array replaces the adapter's data, and the list is shown again if it had been
        // hidden as empty.
        mCommentAdapter.replaceData(commentJson);
        ListView commentList =(ListView)getView().findViewById(R.id.listView);
        if(commentList.getVisibility()==View.GONE){
            commentList.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
        mCommentAdapter.notifyDataSetChanged();
        commentList.invalidate();
        commentList.invalidateViews();
        // After the refresh the list scrolls to the newest comment, the input is cleared and the
        // loader raised in onClick is lowered.
        commentList.setSelection(mCommentAdapter.getCount() - 1);
        ((EditText)getView().findViewById(R.id.txtComment)).setText("");
        hiderLoader();

    }

    @Override
    public String trackEventName() {
        return "CommentView";
    }
}
