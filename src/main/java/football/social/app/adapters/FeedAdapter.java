/*
 * Extends the JSON row binding for feed posts. Each row gets a cheer and comment summary line, the
 * link section and video thumbnail shown or hidden from the post's fields, and a cheer button
 * label that reflects the post's "cheers" flag. Clicks on the video, comment and cheer controls
 * are forwarded to an IFeedProtocol listener, which must be set through setListener before rows
 * are bound.
 */
package football.social.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import football.social.app.R;
import football.social.app.protocols.IFeedProtocol;
import football.social.app.utils.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedAdapter extends JSONAdapter {

	/**
	 * Receives video, comment and cheer clicks; it stays null until setListener is called.
	 */
	private IFeedProtocol mListener;

	public FeedAdapter(Context context, int layout, int[] elements, String[] dataElements, ImageLoader imageLoader) {
		super(context, layout, elements, dataElements, imageLoader);
	}

	public void setListener(IFeedProtocol listener) {
		this.mListener = listener;
	}

	/**
	 * Uses the post's "id" field as the row id, or 0 when it is missing or not numeric.
	 */
	@Override
	public long getItemId(int position) {
		return ((JSONObject) getItem(position)).optInt("id", 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView lblPostStatics = (TextView) view.findViewById(R.id.lblPostStatic);
		LinearLayout llLinkSection = (LinearLayout) view.findViewById(R.id.llPostSec);
		JSONObject jsonObject = (JSONObject) getItem(position);

		// Only counts above 1 take the plural. With cheers_count 3 and comments_count 1 the text
		// is "3 Cheers - 1 Comment", and with 0 cheers it reads "0 Cheer - ".
		String postStatics = jsonObject.optInt("cheers_count", 0) > 1 ? "" + jsonObject.optInt("cheers_count", 0) + " Cheers" + " - " : "" + jsonObject.optInt("cheers_count", 0) + " Cheer" + " - ";
		postStatics += jsonObject.optInt("comments_count", 0) > 1 ? "" + jsonObject.optInt("comments_count", 0) + " Comments" : "" + jsonObject.optInt("comments_count", 0) + " Comment";

		String linkHeading = jsonObject.optString("link_heading", null);

		lblPostStatics.setText(postStatics);
		Button btnKick = (Button) view.findViewById(R.id.btnKick);
		Button btnComment = (Button) view.findViewById(R.id.btnComment);

		final int postId = jsonObject.optInt("id", 0);
		final int ownerId = jsonObject.optInt("user_id", 0);
		if (jsonObject.optBoolean("cheers", false)) {
			btnKick.setText("Cheered");
		} else {
			btnKick.setText("Cheer");
		}

		// The link section is hidden when the heading is absent, is the literal text "null", or is
		// only whitespace.
		if (linkHeading == null || linkHeading.equals("null") || linkHeading.trim().equalsIgnoreCase("")) {
			llLinkSection.setVisibility(LinearLayout.GONE);
		} else {
			llLinkSection.setVisibility(LinearLayout.VISIBLE);
		}

		// optString without a fallback gives an empty string for a missing key, so the thumbnail
		// is hidden unless a video URL is present.
		final String videoUrl = jsonObject.optString("video_mp4");
		ViewGroup videoThumb = (ViewGroup) view.findViewById(R.id.videoThumb);
		if (!TextUtils.isNullOrEmpty(videoUrl)) {
			videoThumb.setVisibility(View.VISIBLE);
			final String videoThumbUrl = jsonObject.optString("video_snap");
			// The URL is stored on the view, so the click handler reads whichever URL the row was
			// last bound with.
			videoThumb.setTag(videoUrl);
			// The thumbnail is loaded only when a snapshot URL is present; else a reused row's
			// thumbnail is cleared.
			NetworkImageView imgThumb = (NetworkImageView) view.findViewById(R.id.imgVideoThumb);
			if (!TextUtils.isNullOrEmpty(videoThumbUrl)) {
				imgThumb.setImageUrl(videoThumbUrl, mImageLoader);
			} else {
				imgThumb.setImageUrl(null, mImageLoader);
			}
			videoThumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null && mListener != null) {
						String videoUrl = (String) v.getTag();
						mListener.onPlayVideo(videoUrl);
					}
				}
			});
		} else {
			videoThumb.setVisibility(View.GONE);
		}

		// Click handlers are attached only when a listener exists at bind time.
		if(mListener != null){
			btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The comments are read from the item at click time, while postId and ownerId
					// were captured when the row was bound.
					JSONArray commentJson = ((JSONObject) getItem(position)).optJSONArray("comments");
					mListener.onComment(postId, position, commentJson);

				}
			});

			btnKick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onKick(postId, ownerId, position);

				}
			});
		}
		return view;
	}

}
