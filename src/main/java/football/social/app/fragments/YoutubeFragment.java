/*
 * Lists videos from a YouTube search and opens a tapped one in the standalone YouTube player.
 * onCreate reads the key from resources and builds the adapter and a main-thread Handler.
 * onActivityCreated sends a GET search and binds the list, and onResponse hands the result's items
 * array to the adapter through that Handler. A row click reads its video id from the row's tag.
 */
package football.social.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import football.social.app.R;
import football.social.app.adapters.YouTubeAdapter;
import football.social.app.utils.NetworkManager;
import football.social.app.utils.URLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeFragment extends BaseFragment implements Response.Listener<JSONObject>, AdapterView.OnItemClickListener {

    /**
     * Identifier passed to NetworkManager with the search request.
     */
    private int YT_SEARCH_ID = 2000;
    YouTubeAdapter mYoutubeAdapter;
    /**
     * Static, so every instance shares the key read in the most recent onCreate.
     */
    private static String mGoogleAPIKey = "";
    private Handler mHandler;

    public static YoutubeFragment newInstance() {
        return new YoutubeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleAPIKey = getActivity().getResources().getString(R.string.google_api_key);
        mYoutubeAdapter = new YouTubeAdapter(getActivity(), NetworkManager.getImageLoader(getActivity()));
        // Created on the main thread in onCreate, so runnables posted to it from onResponse touch
        // views on that thread.
        mHandler = new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A cached GET with this fragment as both listener and error listener; the loader shown
        // next is hidden in onResponse or onErrorResponse.
        getNetworkManager(getActivity()).jsonRequest(YT_SEARCH_ID, URLParser.parseYoutubeSearchURL("UCxil9OBexUsG5JmMp8ALoZB", mGoogleAPIKey, "snippet"), null, this, this, true, Request.Method.GET);

        showLoader();

        ListView listView = (ListView) getView().findViewById(R.id.listView);
        listView.setAdapter(mYoutubeAdapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_youtube, container, false);
    }

    @Override
    public void onResponse(Request<JSONObject> request, final JSONObject jsonObject, Response<JSONObject> response) {
        try {
            final JSONArray videoArray = jsonObject.getJSONArray("items");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view can be gone by the time the runnable runs, so the adapter is only
                    // updated while the view exists.
                    if (getView() != null) {
                        mYoutubeAdapter.setData(videoArray);
                        mYoutubeAdapter.notifyDataSetChanged();
                        ListView listView = (ListView) getView().findViewById(R.id.listView);
                        listView.requestLayout();
                    }
                }
            });
        } catch (JSONException e) {
            // A response without an items array is logged and leaves the list as it was; the
            // loader is still hidden below.
            e.printStackTrace();
        }
        hiderLoader();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);
        // The request URL carries the API key, so it is not logged
        Log.e("yt", "YouTube search request failed", volleyError);
        // networkResponse is null when no HTTP response arrived, for example on a timeout.
        if (volleyError.networkResponse != null)
            Log.e("yt", volleyError.networkResponse.toString(), volleyError);
        hiderLoader();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag must hold the video id as a String, or the cast fails.
        String videoId = (String) view.getTag();
        // The key read in onCreate is passed along with the id to build the player intent.
        Intent standalongIntent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), mGoogleAPIKey, videoId);
        startActivity(standalongIntent);
    }
}
