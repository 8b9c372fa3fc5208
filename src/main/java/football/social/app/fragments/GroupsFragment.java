/*
 * Lists the groups the user owns or follows, using the adapter's OwnedGroup mode with no row
 * listener. The list is fetched again each time the view is created and replaces the adapter's
 * rows. A reply of 0 sends the user to notLoggedIn. While the fragment is shown, it swaps
 * MainActivity's menu action from new post to new group, and swaps back on pause.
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
import football.social.app.utils.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends BaseFragment implements Response.Listener<String> {

    private static final int ID_GROUP_REQ = 2000;
    private static final int ID_GROUP_FOLLOW_REQ = 2001;
    private GroupAdapter mGroupAdapter;

    public static GroupsFragment newInstance(){
        return new GroupsFragment();
    }

    public GroupsFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes null as the listener, where the search screen passes itself.
        mGroupAdapter = new GroupAdapter(getActivity(), NetworkManager.getImageLoader(getActivity()), GroupAdapter.GroupAdapterMode.OwnedGroup, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        ListView groupList = (ListView)view.findViewById(R.id.listView);
        groupList.setAdapter(mGroupAdapter);

        // Requests groups each time the view is made, so a club created meanwhile is listed.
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
        getNetworkManager(getActivity()).stringRequest(ID_GROUP_REQ, "group-own-follwing.php", this, this, null, true, Request.Method.GET);
        showLoader();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);
        hiderLoader();
    }

    @Override
    public void onResume() {
        // invalidateOptionsMenu makes the activity rebuild its menu so the swapped flags show now;
        // onPause puts them back.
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

        // Hidden before the login check, so the loader also goes away for a 0 reply.
        hiderLoader();

        if(!s.trim().equalsIgnoreCase("0")) {
            int reqId = stringRequest.getIdentifier();

            if(reqId == ID_GROUP_REQ){
                JSONArray groups;
                try {
                    // A missing groups key throws JSONException, which is only logged and leaves
                    // the list as it was.
                    groups = new JSONObject(s).getJSONArray("groups");
                    ListView groupList = (ListView) getView().findViewById(R.id.listView);
                    ViewGroup emptyView = (ViewGroup)getView().findViewById(R.id.empty_view);
                    if(groups.length() > 0) {
                        groupList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        mGroupAdapter.replaceData(groups);
                        mGroupAdapter.notifyDataSetChanged();
                        groupList.requestLayout();
                    } else {
                        // An empty array leaves the old rows in the adapter but hides the list
                        // behind the empty view.
                        groupList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            notLoggedIn();
        }
    }

    @Override
    public String trackEventName() {
        return "FanClubScreen";
    }
}
