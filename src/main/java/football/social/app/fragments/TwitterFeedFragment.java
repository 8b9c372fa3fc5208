/*
 * Shows a list of tweets fetched as JSON from twitter_api.php. onCreate builds a JSONAdapter that
 * maps each item's "from" and "text" to two labels. onActivityCreated attaches the adapter to the
 * list and starts the GET request with the loader showing. onResponse fills the adapter from the
 * response's tweets array.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import football.social.app.R;
import football.social.app.adapters.JSONAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterFeedFragment extends BaseFragment implements Response.Listener<JSONObject> {

	/**
	 * Tags the request so that onResponse handles only replies carrying this identifier.
	 */
	private static final int ID_NEWS_REQ = 2000;
	private JSONAdapter mNewsAdapter;

	public static TwitterFeedFragment newInstance() {
		return new TwitterFeedFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewsAdapter = new JSONAdapter(getActivity(),
				R.layout.list_item_twitter_feed, new int[] { R.id.lblNewsHeading,
						R.id.lblNewsDesc }, new String[] { "from",
						"text" }, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up through the activity's view hierarchy rather than this fragment's
		// own view.
		ListView newsList = (ListView) getActivity().findViewById(
				R.id.listView);
		newsList.setAdapter(mNewsAdapter);

		mDoNewsRequest();
	}

	private void mDoNewsRequest() {
		getNetworkManager(getActivity()).jsonRequest(ID_NEWS_REQ, "twitter_api.php",
				null, this, this, true, Request.Method.GET);
		showLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_twitter_feed, container, false);
	}

	@Override
	public void onErrorResponse(Request request, VolleyError error) {
		super.onErrorResponse(request, error);
		hiderLoader();
	}

	@Override
	public void onResponse(Request<JSONObject> request, JSONObject response,
			Response<JSONObject> rawResponse) {
		// If the view is gone or the body is null, the reply is dropped before the loader is
		// hidden.
		if (getView() == null || response == null) {
			return;
		}
		
		hiderLoader();

		if (request.getIdentifier() == ID_NEWS_REQ) {
			try {
				// A missing "tweets" key throws JSONException, which is logged, and the list keeps
				// its previous data.
				JSONArray jsonArray = response.getJSONArray("tweets");
				mNewsAdapter.setData(jsonArray);
				mNewsAdapter.notifyDataSetChanged();
				
				// Asks the list to lay itself out again after the adapter's data changes.
				getView().findViewById(R.id.listView).requestLayout();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	}

	@Override
	public String trackEventName() {
		return "TwitterFeedScreen";
	}
}
