package football.social.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import football.social.app.fragments.AddGroupFragment;
import football.social.app.fragments.FeedFragment;
import football.social.app.fragments.FindGroupsFragment;
import football.social.app.fragments.GroupsFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends AppTestCase {

    private boolean menuShows(int item) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        return menu.findItem(item).isVisible();
    }

    @Test
    public void myFanClubsListsOwnAndFollowedClubs() throws Exception {
        signIn("alex@fans.example", "goal123");
        assertTrue(menuShows(R.id.action_new_post));
        navigate(R.string.nav_groups);
        waitFor(rows(GroupsFragment.class, 1));
        assertEquals("Rovers Supporters North", rowText(0, R.id.lblGroupName));
        assertEquals("Harborton, Coastland", rowText(0, R.id.lblGroupLocation));
        assertEquals(View.GONE, row(screen().getView(), 0).findViewById(R.id.llGroupItemFooter).getVisibility());
        assertTrue(menuShows(R.id.action_new_group));
        assertFalse(menuShows(R.id.action_new_post));

        navigate(R.string.nav_feed);
        assertTrue(screen() instanceof FeedFragment);
        assertFalse(menuShows(R.id.action_new_group));
        assertTrue(menuShows(R.id.action_new_post));
    }

    @Test
    public void noClubsShowsTheEmptyView() throws Exception {
        signIn("alex@fans.example", "goal123");
        navigate(R.string.nav_groups);
        waitFor(rows(GroupsFragment.class, 1));
        StringRequest request = new StringRequest(0, base + "group-own-follwing.php", null, null);
        request.setIdentifier(2000);
        ((GroupsFragment) screen()).onResponse(request, "{\"groups\":[]}", null);
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, view(R.id.listView).getVisibility());
    }

    @Test
    public void followFromFindFanClubsFlipsTheRowAndJoinsMyClubs() throws Exception {
        signIn("alex@fans.example", "goal123");
        navigate(R.string.nav_find_groups);
        waitFor(rows(FindGroupsFragment.class, 3));
        assertEquals("Comets Corner", rowText(1, R.id.lblGroupName));
        assertEquals("Northshire", rowText(1, R.id.lblGroupLocation));
        assertEquals("Following", rowText(0, R.id.btnToggleFollow));
        Button follow = (Button) row(screen().getView(), 1).findViewById(R.id.btnToggleFollow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowText(1, R.id.btnToggleFollow).equals("Following");
            }
        });
        assertEquals("You are now following Comets Corner.", ShadowToast.getTextOfLatestToast());

        navigate(R.string.nav_groups);
        waitFor(rows(GroupsFragment.class, 2));
    }

    @Test
    public void createAFanClubFromTheActionBar() throws Exception {
        signIn("alex@fans.example", "goal123");
        navigate(R.string.nav_groups);
        waitFor(rows(GroupsFragment.class, 1));
        shadowOf(activity).clickMenuItem(R.id.action_new_group);
        idle();
        assertTrue(screen() instanceof AddGroupFragment);
        assertEquals("Alex Striker", text(R.id.lblUserName));
        final Spinner teams = view(R.id.spinFanClubTeam);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return teams.getAdapter().getCount() == 3;
            }
        });

        click(R.id.btnDoCreateGroup);
        assertEquals(activity.getString(R.string.txt_all_field_required), text(R.id.lblError));
        type(R.id.txtFanClubName, "Valley Ultras");
        type(R.id.txtFanClubCity, "Harborton");
        type(R.id.txtFanClubState, "Coastland");
        type(R.id.txtFanMeetingPlace, "Harbor bar");
        type(R.id.txtFanClubAbout, "Rovers fans by the sea.");
        teams.setSelection(1);
        click(R.id.btnDoCreateGroup);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.lblError).equals("A fan club with this name exists.");
            }
        });

        type(R.id.txtFanClubName, "Harbor Comets");
        click(R.id.btnDoCreateGroup);
        waitFor(rows(GroupsFragment.class, 2));
        assertEquals("Fan club created.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedClubRequestsAreToldAndLeaveNoLoader() throws Exception {
        signIn("alex@fans.example", "goal123");
        offline();
        navigate(R.string.nav_groups);
        waitForFailureShown();
        navigate(R.string.nav_find_groups);
        waitForFailureShown();
        click(R.id.btnAddGroup);
        assertTrue(screen() instanceof AddGroupFragment);
        waitForFailureShown();
    }
}
