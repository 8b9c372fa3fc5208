/*
 * Lists the groups fetched from groups-all.php and lets the user follow or unfollow one. The list
 * is requested only when the adapter is empty at view creation. The adapter gets this fragment as
 * its listener, and doFollowToggle sends a follow request tagged with the row position. onResponse
 * tells the two replies apart by identifier and updates either the whole list or that one row.
 * While the fragment is shown, it switches MainActivity's menu from the new-post action to the
 * new-group action, and switches back on pause.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import football.social.app.R;
import football.social.app.activites.MainActivity;
import football.social.app.adapters.GroupAdapter;
import football.social.app.protocols.IGroupProtocol;
import football.social.app.utils.NetworkManager;
import football.social.app.utils.URLParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindGroupsFragment extends BaseFragment implements Response.Listener<String>, IGroupProtocol {

    /**
     * Reply identifiers that onResponse branches on.
     */
    private static final int ID_GROUP_REQ = 2000;
    private static final int ID_GROUP_FOLLOW_REQ = 2001;
    private GroupAdapter mGroupAdapter;

    public static FindGroupsFragment newInstance(){
        return new FindGroupsFragment();
    }

    public FindGroupsFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SearchGroup mode, with this fragment as listener, so follow taps in rows can reach
        // doFollowToggle.
        mGroupAdapter = new GroupAdapter(getActivity(), NetworkManager.getImageLoader(getActivity()), GroupAdapter.GroupAdapterMode.SearchGroup, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        ListView groupList = (ListView)view.findViewById(R.id.listView);
        groupList.setAdapter(mGroupAdapter);

        // Fetched only when the adapter holds no rows, so a view built again keeps the earlier
        // list without a new request.
        if(mGroupAdapter.getCount() <= 0)
            mDoGroupRequest();

        Button btnCreateGroup = (Button)view.findViewById(R.id.btnAddGroup);
        btnCreateGroup.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void mDoGroupRequest(){
        getNetworkManager(getActivity()).stringRequest(ID_GROUP_REQ, "groups-all.php", this, this, null, true, Request.Method.GET);
        showLoader();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);
        hiderLoader();
    }

    @Override
    public void onResume() {
        // invalidateOptionsMenu makes the activity rebuild its menu, so the swapped action flags
        // take effect at once; onPause reverses them.
        super.onResume();
        ((MainActivity)getActivity()).setNewGroupAction(true);
        ((MainActivity)getActivity()).setNewPostAction(false);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).setNewPostAction(true);
        ((MainActivity)getActivity()).setNewGroupAction(false);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResponse(Request<String> stringRequest, String s, Response<String> stringResponse) {
        if(getView() == null)
            return;

        if(s == null)
            return;

        // Reached only with a live view and a non-null body; the loader is hidden for both kinds
        // of reply.
        hiderLoader();

        if(s != null) {
            if(s.trim().equalsIgnoreCase("0")) {
                notLoggedIn();
                return;
            }

            int reqId = stringRequest.getIdentifier();

            if(reqId == ID_GROUP_REQ){
                JSONArray groups;
                try {
                    // A missing groups key throws JSONException, which is only logged; an empty
                    // array shows the empty view in place of the list.
                    groups = new JSONObject(s).getJSONArray("groups");
                    ListView groupList = (ListView) getView().findViewById(R.id.listView);
                    ViewGroup emptyView = (ViewGroup) getView().findViewById(R.id.empty_view);
                    if(groups.length() > 0) {
                        groupList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        mGroupAdapter.setData(groups);
                        mGroupAdapter.notifyDataSetChanged();
                        groupList.requestLayout();
                    } else {
                        groupList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(reqId == ID_GROUP_FOLLOW_REQ){
                int position = (int)stringRequest.getTag();
                if(s.contains("|")){
                    // The -1 limit keeps trailing empty parts, so 1| splits into 1 and an empty
                    // message and res[1] exists; a first part of 1 means now following.
                    String[] res = s.split("\\|", -1);
                    boolean following = false;
                    if(res[0].trim().equalsIgnoreCase("1"))
                        following = true;
                    showToast(res[1]);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // Only the follower field of that row changes, and the list is redrawn to show
                    // it.
                    params.put("follower", following);
                    mGroupAdapter.updateValueForPosition(position, params);
                    mGroupAdapter.notifyDataSetChanged();

                    ListView groupList = (ListView)getView().findViewById(R.id.listView);
                    groupList.invalidate();
                    groupList.invalidateViews();
                }
            }
        }
    }

    @Override
    public void doFollowToggle(int groupId, int position) {
        // The row position rides on the request as its tag, so the reply updates the right row.
        Request<?> request = getNetworkManager(getActivity()).stringRequest(ID_GROUP_FOLLOW_REQ, URLParser.parseFollowURL(groupId),
                this, this, null, false, Request.Method.GET);
        request.setTag(position);
        showLoader();
    }

    @Override
    public String trackEventName() {
        return "FindFanClubScreen";
    }
}
