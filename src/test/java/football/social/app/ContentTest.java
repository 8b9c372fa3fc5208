package football.social.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import football.social.app.fragments.ChangePasswordFragment;
import football.social.app.fragments.FeedFragment;
import football.social.app.fragments.FindGroupsFragment;
import football.social.app.fragments.GroupsFragment;
import football.social.app.fragments.NewsFragment;
import football.social.app.fragments.TwitterFeedFragment;
import football.social.app.fragments.YoutubeFragment;
import football.social.app.utils.URLParser;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends AppTestCase {

    @Test
    public void newsAndTweetsFillTheirLists() throws Exception {
        signIn("alex@fans.example", "goal123");
        navigate(R.string.nav_news);
        waitFor(rows(NewsFragment.class, 3));
        assertEquals("Rovers sign a new goalkeeper", rowText(0, R.id.lblNewsHeading));
        assertEquals("The club confirmed a three-year deal with the young keeper.", rowText(0, R.id.lblNewsDesc));

        navigate(R.string.nav_tweets);
        waitFor(rows(TwitterFeedFragment.class, 3));
        assertEquals("@comets_fc", rowText(1, R.id.lblNewsHeading));
        assertEquals("Full-time: Comets 2-2 Athletic. What a comeback!", rowText(1, R.id.lblNewsDesc));
    }

    @Test
    public void failedNewsAndTweetsAreToldAndLeaveNoLoader() throws Exception {
        signIn("alex@fans.example", "goal123");
        offline();
        navigate(R.string.nav_news);
        waitForFailureShown();
        navigate(R.string.nav_tweets);
        waitForFailureShown();
    }

    @Test
    public void videosOfTheChannelOpenInThePlayer() throws Exception {
        signIn("alex@fans.example", "goal123");
        navigate(R.string.nav_videos);
        waitFor(rows(YoutubeFragment.class, 4));
        assertEquals("Highlights: Rovers 2-1 Comets", rowText(0, R.id.lblVideoTitle));
        ListView videos = view(R.id.listView);
        View second = row(screen().getView(), 1);
        assertEquals("vidRover002", second.getTag());
        videos.performItemClick(second, 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertTrue(player.getDataString().endsWith("vidRover002"));
    }

    @Test
    public void failedVideoSearchIsReported() throws Exception {
        signIn("alex@fans.example", "goal123");
        URLParser.YT_SEARCH_URL = base + "youtube/v3/none";
        navigate(R.string.nav_videos);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Error connecting Internet!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, ((ListView) view(R.id.listView)).getAdapter().getCount());
        assertTrue(ShadowLog.getLogsForTag("BugSense").get(0).msg.contains("youtube/v3/none"));
    }

    @Test
    public void navigationFromTheActionBarOpensEachScreen() throws Exception {
        signIn("alex@fans.example", "goal123");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ListView navList = view(R.id.navList);
        assertEquals(View.VISIBLE, navList.getVisibility());
        assertEquals(7, navList.getCount());
        View first = navList.getAdapter().getView(0, null, navList);
        assertEquals("Feed", ((TextView) first.findViewById(R.id.lblNavName)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.imgNavIcon)).getDrawable());

        int[] titles = {R.string.nav_groups, R.string.nav_find_groups, R.string.nav_news, R.string.nav_tweets,
                R.string.nav_videos, R.string.nav_change_password, R.string.nav_feed};
        Class<?>[] screens = {GroupsFragment.class, FindGroupsFragment.class, NewsFragment.class,
                TwitterFeedFragment.class, YoutubeFragment.class, ChangePasswordFragment.class, FeedFragment.class};
        for (int i = 0; i < titles.length; i++) {
            navigate(titles[i]);
            assertTrue(screens[i].isInstance(screen()));
            assertEquals("Football Social", activity.getActionBar().getTitle());
            assertEquals(View.GONE, navList.getVisibility());
        }
    }

    @Test
    public void slideshowTakesTurnsBehindTheSignedOutScreens() throws Exception {
        start();
        assertEquals(View.VISIBLE, view(R.id.sliderFrame).getVisibility());
        final ImageView helper = view(R.id.sliderHelper);
        final ViewGroup frame = view(R.id.sliderFrame);
        assertNotNull(helper.getDrawable());
        assertNotNull(((ImageView) view(R.id.slider)).getDrawable());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return frame.getChildAt(1) == helper;
            }
        });

        signIn("alex@fans.example", "goal123");
        assertEquals(View.GONE, view(R.id.sliderFrame).getVisibility());
    }
}
