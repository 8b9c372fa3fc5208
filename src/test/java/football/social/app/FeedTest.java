package football.social.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.google.android.gms.ads.AdView;

import football.social.app.fragments.FeedFragment;
import football.social.app.fragments.NewPostFragment;
import football.social.app.fragments.SignInFragment;
import football.social.app.utils.FSPrefrences;
import football.social.app.utils.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class FeedTest extends AppTestCase {

    private ListView feedList() {
        return (ListView) screen().getView().findViewById(R.id.listView);
    }

    private Callable<Boolean> rowShows(final int position, final int id, final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rowText(position, id).equals(expected);
            }
        };
    }

    private void waitForLoaderGone() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loaderShown();
            }
        });
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void feedShowsPageZeroThenTheNextPageAtTheEnd() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        assertEquals("Bea Keeper", rowText(0, R.id.lblUserName));
        assertEquals("Who will be \"player of the match\" tomorrow?", rowText(0, R.id.lblPostText));
        assertEquals("0 Cheer - 0 Comment", rowText(0, R.id.lblPostStatic));
        assertEquals("2 Cheers - 1 Comment", rowText(3, R.id.lblPostStatic));
        assertEquals("Cheered", rowText(2, R.id.btnKick));
        assertEquals(View.GONE, row(screen().getView(), 0).findViewById(R.id.llPostSec).getVisibility());
        assertEquals(View.VISIBLE, row(screen().getView(), 3).findViewById(R.id.videoThumb).getVisibility());
        assertTrue(((ViewGroup) screen().getView().findViewById(R.id.llAdContainer)).getChildAt(0) instanceof AdView);

        feedList().setSelection(4);
        waitFor(rows(FeedFragment.class, 7));
        assertEquals(View.VISIBLE, row(screen().getView(), 5).findViewById(R.id.llPostSec).getVisibility());
        assertEquals("Match report: a late winner", rowText(5, R.id.lblPostLinkHeading));
    }

    @Test
    public void failedPageIsToldAndAskedForAgainAtTheEnd() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        offline();
        feedList().setSelection(4);
        waitForFailureShown();
        NetworkManager.BASE_URL = base;
        feedList().setSelection(4);
        waitFor(rows(FeedFragment.class, 7));
    }

    @Test
    public void pageThatComesBackAfterLeavingTheFeedIsAskedForAgain() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        new ProcessBuilder("kill", "-STOP", "" + backend.pid()).start().waitFor();
        feedList().setSelection(4);
        idle();
        navigate(R.string.nav_news);
        new ProcessBuilder("kill", "-CONT", "" + backend.pid()).start().waitFor();
        waitForLoaderGone();
        activity.onBackPressed();
        idle();
        feedList().setSelection(4);
        waitFor(rows(FeedFragment.class, 7));
    }

    /** Hands the Feed a reply on the main thread, as the request queue does, to land after what is already queued. */
    private void land(int id, int position, final String reply) {
        final FeedFragment feed = (FeedFragment) screen();
        final StringRequest request = new StringRequest(0, base, null, null);
        request.setIdentifier(id);
        request.setTag(position);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                feed.onResponse(request, reply, null);
            }
        });
    }

    @Test
    public void repliesThatLandAsTheFeedIsLeftAreShownOnReturn() throws Exception {
        signIn("bea@fans.example", "save456");
        waitFor(rows(FeedFragment.class, 5));
        row(screen().getView(), 0).findViewById(R.id.btnComment).performClick();
        idle();
        land(2000, 0, "{\"post\":[{\"id\":99}],\"page\":{\"page_no\":1}}");
        land(2001, 0, "1|1");
        land(2002, 0, "{\"comments\":[{\"comment\":\"Up the reds!\"}]}");
        navigate(R.string.nav_change_password);
        activity.onBackPressed();
        idle();
        waitFor(rows(FeedFragment.class, 6));
        assertEquals("1 Cheer - 1 Comment", rowText(0, R.id.lblPostStatic));
        feedList().setSelection(5);
        waitForLoaderGone();
        assertEquals("page 2, not page 1 again", 6, feedList().getAdapter().getCount());
    }

    @Test
    public void pageOtherThanTheOneAskedForIsDropped() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        land(2000, 0, "{\"post\":[{\"id\":99}],\"page\":{\"page_no\":0}}");
        idle();
        assertEquals(5, feedList().getAdapter().getCount());
    }

    @Test
    public void cheerTogglesTheRow() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        row(screen().getView(), 0).findViewById(R.id.btnKick).performClick();
        waitFor(rowShows(0, R.id.btnKick, "Cheered"));
        assertEquals("1 Cheer - 0 Comment", rowText(0, R.id.lblPostStatic));
        row(screen().getView(), 0).findViewById(R.id.btnKick).performClick();
        waitFor(rowShows(0, R.id.btnKick, "Cheer"));
        assertEquals("0 Cheer - 0 Comment", rowText(0, R.id.lblPostStatic));
    }

    @Test
    public void commentIsListedInTheDialogAndCountedOnTheRow() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        row(screen().getView(), 0).findViewById(R.id.btnComment).performClick();
        idle();
        final View comments = dialog("comment_frag").getView();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.empty_view).getVisibility());
        comments.findViewById(R.id.btnDoComment).performClick();
        ((TextView) comments.findViewById(R.id.txtComment)).setText("See you at the game!");
        comments.findViewById(R.id.btnDoComment).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) comments.findViewById(R.id.listView)).getAdapter().getCount() == 1;
            }
        });
        assertEquals("See you at the game!", ((TextView) row(comments, 0).findViewById(R.id.lblCommentText)).getText().toString());
        assertEquals(View.GONE, comments.findViewById(R.id.empty_view).getVisibility());
        waitFor(rowShows(0, R.id.lblPostStatic, "0 Cheer - 1 Comment"));

        offline();
        ((TextView) comments.findViewById(R.id.txtComment)).setText("And the next one!");
        comments.findViewById(R.id.btnDoComment).performClick();
        waitForFailureShown();
    }

    @Test
    public void videoPlaysInADialogThatGoBackCloses() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        row(screen().getView(), 3).findViewById(R.id.videoThumb).performClick();
        idle();
        View player = dialog("videoFrag").getView();
        VideoView video = (VideoView) player.findViewById(R.id.postVideoView);
        String videoUrl = base + "files/goal.mp4";
        assertEquals(videoUrl, shadowOf(video).getVideoPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(videoUrl);
        mediaPlayer.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        idle();
        ViewGroup container = (ViewGroup) player.findViewById(R.id.videoContainer);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof MediaController);

        player.findViewById(R.id.btnGoBack).performClick();
        idle();
        assertFalse(dialog("videoFrag") != null && dialog("videoFrag").getDialog() != null && dialog("videoFrag").getDialog().isShowing());
    }

    /** The gallery's side of the pick: the picked image's MediaStore row names its file. */
    public static class Gallery extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newPostWithImageIsSentAndTheFeedReloads() throws Exception {
        signIn("alex@fans.example", "goal123");
        waitFor(rows(FeedFragment.class, 5));
        shadowOf(activity).clickMenuItem(R.id.action_new_post);
        idle();
        assertTrue(screen() instanceof NewPostFragment);
        assertEquals("New Post", activity.getActionBar().getTitle());

        type(R.id.txtPostText, new String(new char[100]).replace('\0', 'a'));
        assertEquals("40 left", text(R.id.lblPostTextCount));
        type(R.id.txtPostText, new String(new char[141]).replace('\0', 'b'));
        assertEquals(100, text(R.id.txtPostText).length());
        type(R.id.txtPostText, "");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        idle();
        assertTrue(screen() instanceof NewPostFragment);

        File image = File.createTempFile("pick", ".png");
        image.delete();
        Gallery.path = image.getPath();
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        view(R.id.toggleShareImage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(View.VISIBLE, view(R.id.imgPostImg).getVisibility());

        type(R.id.txtPostText, "Derby día!");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        waitForFailureShown();
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        offline();
        shadowOf(activity).clickMenuItem(R.id.action_send);
        waitForFailureShown();
        assertTrue(screen() instanceof NewPostFragment);
        NetworkManager.BASE_URL = base;
        shadowOf(activity).clickMenuItem(R.id.action_send);
        waitFor(rows(FeedFragment.class, 5));
        assertEquals("Derby día!", rowText(0, R.id.lblPostText));
        assertEquals("Alex Striker", rowText(0, R.id.lblUserName));
        assertTrue(((com.android.volley.toolbox.NetworkImageView) row(screen().getView(), 0)
                .findViewById(R.id.imgPostImg)).getImageUrl().startsWith(base + "uploads/"));
        idle();
        assertFalse(loaderShown());
    }

    @Test
    public void facebookShareAsksToSignInWithFacebookWithoutASession() throws Exception {
        signIn("alex@fans.example", "goal123");
        shadowOf(activity).clickMenuItem(R.id.action_new_post);
        idle();
        view(R.id.toggleShareOnFacebook).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void facebookAnswerKeepsThePictureAndLeavingBeforeSignOutIsSafe() throws Exception {
        start();
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-token-carl",
                null, null, AccessTokenSource.TEST_USER, Arrays.asList("email")), activity);
        waitFor(rows(FeedFragment.class, 5));
        shadowOf(activity).clickMenuItem(R.id.action_new_post);
        idle();
        Gallery.path = "/sdcard/kit.png";
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        view(R.id.toggleShareImage).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        view(R.id.toggleShareOnFacebook).performClick();
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, view(R.id.imgPostImg).getVisibility());

        activity.onBackPressed();
        FSPrefrences.setSessionCookie(activity, "PHPSESSID=expired");
        navigate(R.string.nav_groups);
        waitFor(showing(SignInFragment.class));
    }
}
