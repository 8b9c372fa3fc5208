/*
 * Binds rows from video search results, where each item holds an "id" object with a videoId and a
 * "snippet" with a title and thumbnails. The title and medium thumbnail are set on the row, and
 * the video id is stored as the row's tag.
 */
package football.social.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import football.social.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeAdapter extends JSONAdapter {

	public YouTubeAdapter(Context context, int layout, int[] elements, String[] dataElements, ImageLoader imageLoader) {
		super(context, layout, elements, dataElements, imageLoader);
	}

	public YouTubeAdapter(Context context, ImageLoader imageLoader) {
		// The mapping arrays are empty, so all field binding happens in getView.
		super(context, R.layout.list_item_youtube, new int[] {}, new String[] {}, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		JSONObject jsonObject = (JSONObject) getItem(position);
		try {
			// getJSONObject throws when "id", "snippet", "thumbnails" or "medium" is missing. All
			// of these lookups run before any view is touched, so such a row is left unfilled.
			JSONObject id = jsonObject.getJSONObject("id");
			String videoId = id.optString("videoId");

			JSONObject snipet = jsonObject.getJSONObject("snippet");
			String videoTitle = snipet.optString("title");
			String videoThumbUrl = snipet.getJSONObject("thumbnails").getJSONObject("medium").optString("url");
			TextView lblTitle = (TextView) view.findViewById(R.id.lblVideoTitle);
			lblTitle.setText(videoTitle);
			NetworkImageView imgVideoThumb = (NetworkImageView) view.findViewById(R.id.imgVideoThumb);
			imgVideoThumb.setImageUrl(videoThumbUrl, mImageLoader);
			// Tagging the row with its video id lets code that handles a tapped row read which
			// video it shows.
			view.setTag(videoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
