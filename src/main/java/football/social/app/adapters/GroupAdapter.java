/*
 * Binds group rows and adds a location line built from the group's city and state. In OwnedGroup
 * mode the row footer is hidden. In SearchGroup mode a follow button is styled from the "follower"
 * flag, and its clicks go to the IGroupProtocol listener with the group id and row position.
 */
package football.social.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import football.social.app.R;
import football.social.app.protocols.IGroupProtocol;

import org.json.JSONObject;

/**
 * The IGroupProtocol method this class implements is empty; follow toggles go to mListener
 * instead.
 */
public class GroupAdapter extends JSONAdapter implements IGroupProtocol {

	/**
	 * Chooses which footer handling getView applies. It stays null with the second constructor, so
	 * neither branch runs.
	 */
	private GroupAdapterMode mGroupMode;
	private IGroupProtocol mListener;

	/**
	 * Uses the fixed group layout and maps the description, name and photo views to their JSON
	 * keys by index.
	 */
	public GroupAdapter(Context context, ImageLoader imageLoader, GroupAdapterMode adapterMode, IGroupProtocol listener) {
		super(context, R.layout.list_item_group, new int[] { R.id.lblGroupDescription, R.id.lblGroupName, R.id.imgGroupImg },
				new String[] { "group_about", "group_name", "group_photo" }, imageLoader);
		mGroupMode = adapterMode;
		mListener = listener;
	}

	public GroupAdapter(Context context, int layout, int[] elements, String[] dataElements, ImageLoader imageLoader) {
		super(context, layout, elements, dataElements, imageLoader);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		JSONObject json = (JSONObject) getItem(position);
		String city = json.optString("group_city", "");
		String state = json.optString("group_state", "");
		// With an empty or blank city the state stands alone. For example, city "Leeds" and state
		// "Yorkshire" give "Leeds, Yorkshire", while a blank city gives "Yorkshire".
		String location = "";
		if (city.trim().equalsIgnoreCase("")) {
			location = state;
		} else {
			location = city + ", " + state;
		}
		TextView lblLocation = (TextView) view.findViewById(R.id.lblGroupLocation);
		lblLocation.setText(location);
		// The mode is compared by reference against the enum constants; any other mode leaves the
		// footer as the layout defines it.
		if (mGroupMode == GroupAdapterMode.OwnedGroup) {
			view.findViewById(R.id.llGroupItemFooter).setVisibility(View.GONE);
		} else if (mGroupMode == GroupAdapterMode.SearchGroup) {
			Button btnFollowToggle = (Button) view.findViewById(R.id.btnToggleFollow);
			boolean isFollowing = json.optBoolean("follower", false);
			if (isFollowing) {
				btnFollowToggle.setText(mContext.getString(R.string.following));
				btnFollowToggle.setBackgroundColor(mContext.getResources().getColor(R.color.app_group_footer_follwing_color));
				btnFollowToggle.setTextColor(mContext.getResources().getColor(R.color.app_group_footer_follwing__text_color));
			} else {
				btnFollowToggle.setText(mContext.getString(R.string.follow));
				btnFollowToggle.setBackgroundColor(mContext.getResources().getColor(R.color.app_group_footer_not_follwing_color));
				btnFollowToggle.setTextColor(mContext.getResources().getColor(R.color.app_group_footer_not_follwing_text_color));
			}

			// A missing "group_id" becomes 0, and mDoFollowToggle then drops the click.
			final int groupId = json.optInt("group_id", 0);
			btnFollowToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDoFollowToggle(position, groupId);
				}
			});

		}
		return view;

	}

	/**
	 * Forwards the click only when a listener is set and the group id is nonzero.
	 */
	private void mDoFollowToggle(int position, int groupId) {
		if (mListener != null && groupId != 0) {
			mListener.doFollowToggle(groupId, position);
		}
	}

	@Override
	public void doFollowToggle(int groupId, int position) {

	}

	public enum GroupAdapterMode {
		OwnedGroup, SearchGroup
	}

}
