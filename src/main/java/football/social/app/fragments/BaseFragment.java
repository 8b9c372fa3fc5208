/*
 * Shared base for the app's screens. It lazily creates one NetworkManager per fragment and keeps a
 * counted progress dialog: subclasses call showLoader before a request and hiderLoader after its
 * reply. It also sets the action bar title and visibility on MainActivity. Static addToBackStack
 * and replace helpers swap screens, using the fragment's class name as both tag and back-stack
 * name. onClick routes the common sign-in, sign-up, forgot-password and add-group buttons, and
 * notLoggedIn and loginWithFb clear the stored session cookie and any Facebook session.
 */
package football.social.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.Session;
import com.parse.ParseAnalytics;

import football.social.app.R;
import football.social.app.activites.MainActivity;
import football.social.app.utils.FSPrefrences;
import football.social.app.utils.NetworkManager;

public abstract class BaseFragment extends DialogFragment implements View.OnClickListener
        , Response.ErrorListener {


    /**
     * Number of outstanding requests; the loader is hidden only when this drops to zero or below.
     */
    private int mNetworkRequestCount = 0;
    private ProgressDialog mNetworkLoader;
    private NetworkManager mNetworkManager;
    /**
     * Created in onCreate on the thread running the lifecycle, so dialog show and hide are always
     * posted back to that thread; showLoader and friends therefore need onCreate to have run.
     */
    private Handler mHandler;
    /**
     * Plain flags for subclasses and callers; mHideActionBar is read only in onActivityCreated, so
     * it must be set before that point to take effect.
     */
    private boolean mIsChildFragment;
    private boolean mHideActionBar = false;

    /**
     * Created on the first call and reused afterwards; the context passed on later calls is
     * ignored.
     */
    public NetworkManager getNetworkManager(Context context) {
        if (mNetworkManager == null) {

            mNetworkManager = new NetworkManager(context);

        }
        return mNetworkManager;
    }

    @Override

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();


    }

    /**
     * To provide a custom screen name shown as the Action Bar title.
     * By default the Action Bar shows the app name.
     *
     * @return null;
     */
    public String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The dialog and handler are built together here, after super.onCreate, so that the loader
        // methods have both available.
        mNetworkLoader = new ProgressDialog(getActivity(), R.style.LoaderDialogTheme);
        mNetworkLoader.setCancelable(false);
        mNetworkLoader.setCanceledOnTouchOutside(true);
        mHandler = new Handler();

        // Sends the analytics event once per onCreate, and only when a subclass returns a non-null
        // name.
        if (trackEventName() != null)
            ParseAnalytics.trackEvent(trackEventName());
    }

    /**
     * Screens are swapped in three steps. If the container already shows a fragment of the same
     * class, nothing happens. If the back stack holds an entry named after the class, it pops back
     * to it (flag 0 keeps that entry) and returns. Otherwise it replaces and pushes. Any exception
     * from the transaction is printed and swallowed.
     */
    public static void addToBackStack(BaseFragment fragment, FragmentManager fragmentManager, int target) {
        if (fragment == null || fragmentManager == null)
            return;
        try {

            String fragmentTag = fragment.getClass().getName();
            // The duplicate check always looks at fragmentContainer, even when another target id
            // is passed.
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass()))
                return;
            boolean isRestored = fragmentManager.popBackStackImmediate(fragmentTag, 0);
            if (isRestored) {

                return;
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(target, fragment, fragmentTag).addToBackStack(fragmentTag);
            fragmentTransaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void addToBackStack(BaseFragment fragment, FragmentManager fragmentManager) {
        addToBackStack(fragment, fragmentManager, R.id.fragmentContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses that return null from getScreenName get the app name as the title.
        if (getScreenName() != null) {
            ((MainActivity) getActivity()).getSupportActionBar()
                    .setTitle(getScreenName());
        } else {
            ((MainActivity) getActivity()).getSupportActionBar()
                    .setTitle(R.string.app_name);
        }
    }

    /**
     * The current top entry is popped and the new fragment is pushed in one step, so the new
     * screen takes its place in history instead of stacking on top of it. popBackStack is
     * asynchronous and runs after this call returns.
     */
    public static void replace(BaseFragment fragment, FragmentManager fragmentManager, int target) {
        String fragmentTag = fragment.getClass().getName();
        if (fragment == null || fragmentManager == null)
            return;
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentManager.popBackStack();
            fragmentTransaction.replace(target, fragment, fragmentTag).addToBackStack(fragmentTag);
            fragmentTransaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        // Reports the request URL and error message as a BugSense event, then tells the user the
        // connection failed; subclasses call super and then hiderLoader.
        BugSenseHandler.sendEvent("onError: "+request.getUrl()+" | "+volleyError.getMessage());
        showToast("Error connecting Internet!");
    }

    public static void replace(BaseFragment fragment, FragmentManager fragmentManager) {
        replace(fragment, fragmentManager, R.id.fragmentContainer);
    }

    /**
     * With clear set, popping from null with POP_BACK_STACK_INCLUSIVE empties the whole back stack
     * before the replace.
     */
    public static void replace(BaseFragment fragment, FragmentManager fragmentManager, boolean clear) {
        if (clear)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        replace(fragment, fragmentManager, R.id.fragmentContainer);
    }

    public void setChildFragment(boolean mIsChildFragment) {
        this.mIsChildFragment = mIsChildFragment;
    }

    public boolean isChildFragment() {
        return mIsChildFragment;
    }

    public void setActionBarHidden(boolean hide) {
        mHideActionBar = hide;
    }

    public boolean isActionBarHidden() {
        return mHideActionBar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Action bar visibility is applied only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            if (mHideActionBar)
                ((MainActivity) getActivity()).hideActionBar();
            else {
                ((MainActivity) getActivity()).showActionBar();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInBtn:
                // getFragmentManager is the manager that hosts this fragment, so these screens are
                // pushed next to it.
                addToBackStack(SignInFragment.newInstance(), getFragmentManager());
                break;
            case R.id.btnAddGroup:
                ((MainActivity) getActivity()).toAddNewGroup();
                break;
            case R.id.signUpBtn:
                addToBackStack(SignUpFragment.newInstance(), getFragmentManager());
                break;
            case R.id.btnForgotPassword:
                addToBackStack(ForgotPasswordFragment.newInstance(), getFragmentManager());

                break;
        }
    }


    public void showLoader() {

        // The count rises right away, while the show is posted to the handler so the dialog is
        // touched only on its thread.
        mNetworkRequestCount++;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                mNetworkLoader.show();

            }
        });


    }

    public void hiderLoader() {

        mNetworkRequestCount--;
        // With two requests pending, the count is 2; the first reply brings it to 1 and the dialog
        // stays up, and the second brings it to 0 and the dialog hides.
        if (mNetworkRequestCount <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNetworkLoader.hide();
                }
            });

        }
    }

    public void resetLoader() {
        // Forces the count to zero whatever is still pending, so later hiderLoader calls go
        // negative and still hide.
        mNetworkRequestCount = 0;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNetworkLoader.hide();
            }
        });
    }

    public void showToast(String msg) {
        // The toast is skipped when the fragment has no activity, for example after detaching.
        if (getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    public void onNetworkConnected() {


    }


    /**
     * Session expiry: the loader is reset, the stored cookie is cleared, any active Facebook
     * session and its token are closed for Facebook users, and MainActivity is marked logged out.
     */
    public void notLoggedIn() {
        resetLoader();
        showToast("Your session timeout, Please Login to continue.");
        FSPrefrences.setSessionCookie(getActivity(), null);
        if (FSPrefrences.getIsFBUser(getActivity())) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();

            }
        }
        ((MainActivity) getActivity()).setLoggedIn(false);
    }

    /**
     * Runs the same steps as notLoggedIn and differs only in the message shown.
     */
    public void loginWithFb() {
        resetLoader();
        showToast("Login with Facebook to share Post");
        FSPrefrences.setSessionCookie(getActivity(), null);
        if (FSPrefrences.getIsFBUser(getActivity())) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();

            }
        }
        ((MainActivity) getActivity()).setLoggedIn(false);
    }

    /**
     * Should be overriden to send a custom analytics event name
     *
     * @return name of event else null
     */
    public String trackEventName() {
        return null;
    }

}
