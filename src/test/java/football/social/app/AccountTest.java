package football.social.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.LoginButton;

import football.social.app.fragments.ChangePasswordFragment;
import football.social.app.fragments.FeedFragment;
import football.social.app.fragments.ForgotPasswordFragment;
import football.social.app.fragments.SignInFragment;
import football.social.app.fragments.SignUpFragment;
import football.social.app.utils.FSPrefrences;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    private Callable<Boolean> label(final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.lblError).equals(expected);
            }
        };
    }

    @Test
    public void startShowsSignInWithoutCookieAndFeedWithIt() throws Exception {
        start();
        assertTrue(screen() instanceof SignInFragment);
        assertEquals("Football Social", activity.getActionBar().getTitle());
        signIn("alex@fans.example", "goal123");
        restart();
        assertTrue(screen() instanceof FeedFragment);
    }

    @Test
    public void signInStoresUserAndOpensFeed() throws Exception {
        signIn("alex@fans.example", "goal123");
        assertEquals("Alex Striker", FSPrefrences.getUserName(activity));
        assertEquals("alex@fans.example", FSPrefrences.getUserEmail(activity));
        assertEquals(1, FSPrefrences.getUserId(activity));
        assertTrue(FSPrefrences.getUserImg(activity).endsWith("files/user.png"));
        assertTrue(FSPrefrences.getSessionCookie(activity).startsWith("PHPSESSID="));
        assertFalse(FSPrefrences.getIsFBUser(activity));
    }

    @Test
    public void signInShowsEmptyFieldAndWrongPasswordMessages() throws Exception {
        start();
        click(R.id.btnDoSignIn);
        assertEquals(activity.getString(R.string.error_enter_email_pwd), text(R.id.lblError));
        type(R.id.txtEmail, "alex@fans.example");
        type(R.id.txtPassword, "wrong");
        click(R.id.btnDoSignIn);
        waitFor(label("Email/Password Not Match"));
        assertTrue(screen() instanceof SignInFragment);
    }

    @Test
    public void openedFacebookSessionSignsInAsFacebookUser() throws Exception {
        start();
        LoginButton fbLogin = view(R.id.fbLogin);
        AccessToken token = AccessToken.createFromExistingAccessToken("fb-token-carl", null, null,
                AccessTokenSource.TEST_USER, Arrays.asList("email"));
        Session.openActiveSessionWithAccessToken(activity, token, fbLogin.getSessionStatusCallback());
        waitFor(showing(FeedFragment.class));
        assertEquals("Carl Winger", FSPrefrences.getUserName(activity));
        assertTrue(FSPrefrences.getIsFBUser(activity));
    }

    @Test
    public void signUpCreatesAnAccountThatSignsIn() throws Exception {
        start();
        click(R.id.signUpBtn);
        assertTrue(screen() instanceof SignUpFragment);
        click(R.id.btnDoSignUp);
        assertEquals(activity.getString(R.string.txt_all_field_required), text(R.id.lblError));
        type(R.id.txtName, "Dana Defender");
        type(R.id.txtEmail, "dana@fans.example");
        type(R.id.txtPassword, "tackle1");
        click(R.id.btnDoSignUp);
        waitFor(label("Registration successful. Please sign in."));
        click(R.id.btnDoSignUp);
        waitFor(label("This email is already registered."));

        click(R.id.signInBtn);
        type(R.id.txtEmail, "dana@fans.example");
        type(R.id.txtPassword, "tackle1");
        click(R.id.btnDoSignIn);
        waitFor(showing(FeedFragment.class));
        assertEquals("Dana Defender", FSPrefrences.getUserName(activity));
    }

    @Test
    public void forgotPasswordTellsKnownFromUnknownEmail() throws Exception {
        start();
        click(R.id.btnForgotPassword);
        assertTrue(screen() instanceof ForgotPasswordFragment);
        click(R.id.btnDoForgotPassword);
        assertEquals("Email can not be empty.", text(R.id.lblError));
        type(R.id.txtEmail, "nobody@fans.example");
        click(R.id.btnDoForgotPassword);
        waitFor(label(activity.getString(R.string.txt_forgot_pwd_unsucess)));
        type(R.id.txtEmail, "bea@fans.example");
        click(R.id.btnDoForgotPassword);
        waitFor(label(activity.getString(R.string.txt_passsword_reset_success)));
    }

    @Test
    public void changePasswordChecksTheCurrentOne() throws Exception {
        signIn("bea@fans.example", "save456");
        navigate(R.string.nav_change_password);
        assertTrue(screen() instanceof ChangePasswordFragment);
        click(R.id.btnDoChangePassword);
        assertEquals("All fields are required", text(R.id.lblError));
        type(R.id.txtCurrentPassword, "wrong");
        type(R.id.txtNewPassword, "newsave");
        click(R.id.btnDoChangePassword);
        waitFor(label("Current password is not correct."));
        type(R.id.txtCurrentPassword, "save456");
        click(R.id.btnDoChangePassword);
        waitFor(showing(FeedFragment.class));
        assertEquals(activity.getString(R.string.password_change_success), ShadowToast.getTextOfLatestToast());

        FSPrefrences.setSessionCookie(activity, null);
        restart();
        signIn("bea@fans.example", "newsave");
    }

    @Test
    public void sessionUnknownToTheServerGoesBackToSignIn() throws Exception {
        start();
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-token-carl",
                null, null, AccessTokenSource.TEST_USER, null), activity);
        waitFor(showing(FeedFragment.class));
        FSPrefrences.setSessionCookie(activity, "PHPSESSID=expired");
        navigate(R.string.nav_groups);
        waitFor(showing(SignInFragment.class));
        assertEquals(null, FSPrefrences.getSessionCookie(activity));
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void failedAccountRequestsAreToldAndLeaveNoLoader() throws Exception {
        signIn("bea@fans.example", "save456");
        navigate(R.string.nav_change_password);
        offline();
        type(R.id.txtCurrentPassword, "save456");
        type(R.id.txtNewPassword, "newsave");
        click(R.id.btnDoChangePassword);
        waitForFailureShown();

        FSPrefrences.setSessionCookie(activity, null);
        restart();
        type(R.id.txtEmail, "bea@fans.example");
        type(R.id.txtPassword, "save456");
        click(R.id.btnDoSignIn);
        waitForFailureShown();
        click(R.id.signUpBtn);
        type(R.id.txtName, "Dana Defender");
        type(R.id.txtEmail, "dana@fans.example");
        type(R.id.txtPassword, "tackle1");
        click(R.id.btnDoSignUp);
        waitForFailureShown();
        click(R.id.signInBtn);
        click(R.id.btnForgotPassword);
        type(R.id.txtEmail, "bea@fans.example");
        click(R.id.btnDoForgotPassword);
        waitForFailureShown();
    }
}
