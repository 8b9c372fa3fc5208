/*
 * Screen for creating a fan club group. It shows the signed-in user's picture and name, loads a
 * team list from teams.php into a spinner, and posts the filled-in form to add-group.php. Both
 * requests send their replies to the one onResponse, which tells them apart by request identifier.
 * Each request raises the shared loader counter from BaseFragment with showLoader, and each reply
 * or error lowers it with hiderLoader.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import football.social.app.R;
import football.social.app.activites.MainActivity;
import football.social.app.adapters.JSONSpinAdapter;
import football.social.app.utils.FSPrefrences;
import football.social.app.utils.NetworkManager;
import football.social.app.utils.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupFragment extends BaseFragment implements Response.Listener<String> {
    /**
     * Created empty in onCreate and filled in place when the team reply arrives, so the spinner
     * keeps the same adapter instance for the fragment's lifetime.
     */
    private JSONSpinAdapter mTeamAdapter;
    /**
     * Request identifiers passed to stringRequest and read back in onResponse to tell which call a
     * reply belongs to.
     */
    private static final int ID_TEAM_REQ = 2000;
    private static final int ID_GROUP_ADD_REQ = 2001;

    public static AddGroupFragment newInstance() {
        return new AddGroupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view-id array and key array are paired by index, so each row puts team_name in
        // lblTeamName, team_group in lblTeamGroup and team_logo in imgTeamImg.
        mTeamAdapter = new JSONSpinAdapter(getActivity(), R.layout.list_item_team, R.id.lblTeamName, new ArrayList<JSONObject>()
                , new int[]{R.id.lblTeamName, R.id.lblTeamGroup, R.id.imgTeamImg}
                , new String[]{"team_name", "team_group", "team_logo"},
                NetworkManager.getImageLoader(getActivity()));

        mTeamAdapter.setNotifyOnChange(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_group, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreate because getView() returns the inflated
        // layout only after onCreateView has run.
        RoundImageView usrImage = ((RoundImageView) getView().findViewById(R.id.imgUserPic));
        TextView lblUsrName = ((TextView) getView().findViewById(R.id.lblUserName));
        usrImage.setImageUrl(FSPrefrences.getUserImg(getActivity()), NetworkManager.getImageLoader(getActivity()));
        lblUsrName.setText(FSPrefrences.getUserName(getActivity()));


        // The spinner is bound to the still-empty adapter first; the team request fired next fills
        // that same adapter when its reply comes back.
        Spinner spinTeam = (Spinner) getView().findViewById(R.id.spinFanClubTeam);
        spinTeam.setAdapter(mTeamAdapter);
        mDoTeamRequest();

        Button btnDoCreateGroup = (Button) getView().findViewById(R.id.btnDoCreateGroup);
        // The fragment is the click listener; its onClick handles btnDoCreateGroup and hands any
        // other id to BaseFragment.
        btnDoCreateGroup.setOnClickListener(this);


    }

    private void mDoTeamRequest() {
        // GET with no payload, and this fragment as both success and error listener; showLoader
        // right after counts it as one pending request.
        getNetworkManager(getActivity()).stringRequest(ID_TEAM_REQ, "teams.php", this, this, null, true, Request.Method.GET);
        showLoader();
    }

    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNewPostAction(false);
        getActivity().invalidateOptionsMenu();
    }


    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);
        // The base handler shows the connection toast and reports the error first; hiderLoader
        // then lowers the pending-request count.
        hiderLoader();
    }

    @Override
    public void onResponse(Request<String> stringRequest, String s, Response<String> stringResponse) {
        if (getView() == null || s == null)
            return;
        hiderLoader();
        // A plain "0" response means the session is no longer valid
        if (!s.trim().equalsIgnoreCase("0")) {
            int reqId = stringRequest.getIdentifier();
            if (reqId == ID_TEAM_REQ) {
                try {
                    // The team reply must be a JSON object with a "teams" array; on a parse
                    // failure the trace is printed and the spinner keeps whatever items it had.
                    JSONArray teamArray = new JSONObject(s).getJSONArray("teams");
                    mTeamAdapter.setData(teamArray);
                    mTeamAdapter.notifyDataSetChanged();
                    mTeamAdapter.setNotifyOnChange(true);
                    ((Spinner) getView().findViewById(R.id.spinFanClubTeam)).setSelection(0);
                    getView().findViewById(R.id.spinFanClubTeam).requestLayout();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (reqId == ID_GROUP_ADD_REQ) {
                // Group-add replies use "status|message": "1|Club created" shows "Club created" as
                // a toast and leaves the screen, while "0|Name taken" writes "Name taken" into
                // lblError. The -1 split limit keeps trailing empty fields, so "1|" still yields a
                // res[1] of "".
                if (s.contains("|")) {
                    String[] res = s.split("\\|", -1);
                    if (res[0].trim().equalsIgnoreCase("1")) {
                        showToast(res[1]);
                        // Leaving goes through the activity's back handling rather than popping
                        // the fragment manager directly.
                        getActivity().onBackPressed();
                    } else {
                        ((TextView) getView().findViewById(R.id.lblError)).setText(res[1]);
                    }

                } else {
                    ((TextView) getView().findViewById(R.id.lblError)).setText(getActivity().getString(R.string.txt_error_creating_fan_club));
                }
            }
        } else {
            notLoggedIn();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnDoCreateGroup: {


                String groupName = ((TextView) getView().findViewById(R.id.txtFanClubName)).getText().toString();
                String groupCity = ((TextView) getView().findViewById(R.id.txtFanClubCity)).getText().toString();
                String groupState = ((TextView) getView().findViewById(R.id.txtFanClubState)).getText().toString();
                String groupMeetingPlace = ((TextView) getView().findViewById(R.id.txtFanMeetingPlace)).getText().toString();
                String groupAbout = ((TextView) getView().findViewById(R.id.txtFanClubAbout)).getText().toString();
                // The team id is whatever id the adapter reports for the spinner's selected
                // position, turned into a string and read at click time.
                String groupTeamId = String.valueOf(mTeamAdapter.getItemId(((Spinner) getView().findViewById(R.id.spinFanClubTeam)).getSelectedItemPosition()));

                // Fields are trimmed before the check, so whitespace-only input counts as empty;
                // the team selection is not checked.
                if (groupCity.trim().equalsIgnoreCase("") || groupName.trim().equalsIgnoreCase("") ||
                        groupState.trim().equalsIgnoreCase("") || groupMeetingPlace.trim().equalsIgnoreCase("") ||
                        groupAbout.trim().equalsIgnoreCase("")) {
                    ((TextView) getView().findViewById(R.id.lblError)).setText(getActivity().getString(R.string.txt_all_field_required));
                    return;
                }

                // Meeting place comes before state here, matching the parameter order of
                // mDoGroupAddRequest.
                mDoGroupAddRequest(groupName, groupCity, groupMeetingPlace, groupState, groupTeamId, groupAbout);

            }
            break;
            default:
                super.onClick(v);
        }

    }

    private void mDoGroupAddRequest(String groupName, String groupCity, String groupMeetingPlace, String groupState, String groupTeamId, String groupAbout) {
        ((TextView) getView().findViewById(R.id.lblError)).setText("");
        // The keys become the POST field names that add-group.php receives; lblError is cleared
        // first so an old message does not stay up during the new request.
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("group_name", groupName);
        payload.put("group_city", groupCity);
        payload.put("group_state", groupState);
        payload.put("group_meeting_place", groupMeetingPlace);
        payload.put("group_team_id", groupTeamId);
        payload.put("group_about", groupAbout);
        getNetworkManager(getActivity()).stringRequest(ID_GROUP_ADD_REQ, "add-group.php", this, this, payload, false, Request.Method.POST);
        showLoader();
    }

    @Override
    public String trackEventName() {
        return "AddGroupScreen";
    }

}
