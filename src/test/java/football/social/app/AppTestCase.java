package football.social.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import football.social.app.activites.MainActivity;
import football.social.app.adapters.NavigationAdapter;
import football.social.app.utils.NetworkManager;
import football.social.app.utils.URLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in backend from stubs/ for each test, on a free port, points the app at it,
 * and drives MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Process backend;
    protected String base;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        backend = new ProcessBuilder("java", "stubs/backend/BackendStub.java", "0", "stubs/backend/seed.txt")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        base = line.substring(line.indexOf("http"));
        NetworkManager.BASE_URL = base;
        URLParser.YT_SEARCH_URL = base + "youtube/v3/search";
        Session.setActiveSession(null);
    }

    @After
    public void stopBackend() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.destroyForcibly();
        // Parse keeps its set-up in statics, and each test's application initialises it anew.
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /** Signs in from the Sign-in screen, starting the app first if it is not running. */
    protected MainActivity signIn(String email, String password) throws Exception {
        if (activity == null) {
            start();
        }
        type(R.id.txtEmail, email);
        type(R.id.txtPassword, password);
        click(R.id.btnDoSignIn);
        waitFor(showing(football.social.app.fragments.FeedFragment.class));
        return activity;
    }

    /** Opens the navigation from the action bar and picks the item with this title. */
    protected void navigate(int title) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ListView navList = view(R.id.navList);
        for (int i = 0; i < navList.getCount(); i++) {
            if (((NavigationAdapter.NavItem) navList.getItemAtPosition(i)).text == title) {
                navList.performItemClick(null, i, i);
            }
        }
        idle();
    }

    protected Callable<Boolean> showing(final Class<?> screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(screen());
            }
        };
    }

    /** Waits until the screen is of this class and its list holds this many rows. */
    protected Callable<Boolean> rows(final Class<?> screen, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(screen()) && screen().getView() != null
                        && ((ListView) view(R.id.listView)).getAdapter().getCount() == count;
            }
        };
    }

    protected String rowText(int position, int id) {
        return ((TextView) row(screen().getView(), position).findViewById(id)).getText().toString();
    }

    /** A row of a list, bound by its adapter as the list binds it. */
    protected View row(View root, int position) {
        ListView list = (ListView) root.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    /** Requests made from now on fail, with the backend's reply to an unknown page. */
    protected void offline() {
        NetworkManager.BASE_URL = base + "none/";
        ShadowToast.reset();
    }

    /** Waits until a failed request has been told in a toast and no loader is left on screen. */
    protected void waitForFailureShown() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && !loaderShown();
            }
        });
        ShadowToast.reset();
    }

    protected boolean loaderShown() {
        for (Dialog loader : ShadowDialog.getShownDialogs()) {
            if (loader instanceof ProgressDialog && loader.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds, failing after ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
