/*
 * Robolectric tests drive the sign-in screen against a local cloud server started for each test.
 * Setup opens the main activity, clicks the drawer's account header and builds
 * LoginAccountActivity from the intent that click started, then waits for the sign-in fragment to
 * be on top. Each test types into fields and clicks, then awaits a change that arrives after the
 * cloud answers: an error text, a new top fragment, or the AccountManager singleton's login state.
 * That singleton is shared across the whole app, so tests that seed an account log out at once to
 * start signed out.
 */
package com.android.bc.account.view;

import static com.android.bc.account.CloudTestSupport.await;
import static com.android.bc.account.CloudTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestSupport;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import localcloud.LocalCloudServer;

/**
 * Sign in with e-mail and password (and a wrong password), Google sign-in failing,
 * Facebook up to the cloud refusing its token, register, forgotten password, the verification mail, sign out:
 * LoginAccountActivity against the local cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountActivityTest {

    private LocalCloudServer mCloud;
    private ActivityController<MainActivity> mMain;
    private ActivityController<LoginAccountActivity> mController;
    private LoginAccountActivity mActivity;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        HostSupport.start();
        mCloud = CloudTestSupport.start();
        // the drawer's account header of the device list, signed out, opens sign-in
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        mMain.get().findViewById(R.id.rl_account_container).performClick();
        // Built from the intent the click actually started, so the sign-in activity gets exactly
        // what the main activity passes it.
        mController = Robolectric.buildActivity(LoginAccountActivity.class, shadowOf(mMain.get()).getNextStartedActivity()).setup();
        mActivity = mController.get();
        // setup() returns before the sign-in fragment is on top; every topView lookup in the tests
        // needs it there.
        await(() -> top() instanceof LoginAccountFragment);
    }

    @After
    public void tearDown() {
        // Destroyed in reverse order of creation, and the cloud server is stopped only after both
        // activities are gone.
        mController.pause().stop().destroy();
        mMain.pause().stop().destroy();
        CloudTestSupport.stop(mCloud);
    }

    /**
     * Looked up on every call because the top fragment changes as a flow moves between pages; a
     * cached fragment would point at a page no longer shown.
     */
    private Fragment top() {
        return CloudTestSupport.top(mActivity);
    }

    private View topView(int id) {
        return top().getView().findViewById(id);
    }

    /**
     * The text shown under one input field; the tests compare it with a string resource instead of
     * checking a flag.
     */
    private static String error(View commonEditText) {
        return ((TextView) commonEditText.findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void signInWithWrongThenRightPasswordAndSignOut() throws Exception {
        // The last argument differs between tests: true here, false in the forgotten-password
        // test.
        CloudTestSupport.signedIn(mCloud, "ann@example.com", "secret123", true);
        AccountManager.getInstance().logout();

        type(topView(R.id.login_edit_username), "ann@example.com");
        type(topView(R.id.login_edit_password), "wrong-one");
        topView(R.id.btn_login).performClick();
        String wrong = mActivity.getString(R.string.common_password_error);
        // The error arrives only after the server rejects the password, so the test waits for it
        // rather than asserting at once.
        await(() -> wrong.equals(error(topView(R.id.login_edit_password))));
        assertFalse(AccountManager.getInstance().isLogin());

        type(topView(R.id.login_edit_password), "secret123");
        topView(R.id.btn_login).performClick();
        // Success is seen as the sign-in activity finishing itself.
        await(() -> mActivity.isFinishing());
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("ann@example.com", AccountManager.getInstance().getEmail().getAddress());

        AccountManager.getInstance().logout();
        assertFalse(AccountManager.getInstance().isLogin());
        // After logout, no stored account data remains either, not just the login flag.
        assertFalse(AccountManager.getInstance().getIsHasAccountData());
    }

    @Test
    public void registerSignsInAndAsksToVerify() {
        topView(R.id.btn_register).performClick();
        await(() -> top() instanceof RegisterFragment);
        type(topView(R.id.login_edit_username), "bob@example.com");
        type(topView(R.id.login_edit_password), "longenough1");
        // The register button stays disabled until the agreement check is ticked on the next line.
        assertFalse(topView(R.id.btn_login).isEnabled());
        topView(R.id.im_check_agree).performClick();
        topView(R.id.btn_login).performClick();

        await(() -> top() instanceof VerifyFragment);
        assertTrue(AccountManager.getInstance().isLogin());
        assertFalse(AccountManager.getInstance().isEmailVerified());
        // The server recorded a verification code mailed to the new address.
        assertNotNull(mCloud.lastMailCode("bob@example.com"));
    }

    @Test
    public void forgottenPasswordSendsMailOnlyForKnownAccount() throws Exception {
        CloudTestSupport.signedIn(mCloud, "cy@example.com", "secret123", false);
        AccountManager.getInstance().logout();

        topView(R.id.tv_forget_password).performClick();
        await(() -> top() instanceof ForgetPasswordFragment);
        type(topView(R.id.login_edit_username), "nobody@example.com");
        topView(R.id.btn_done).performClick();
        String notExist = mActivity.getString(R.string.common_account_account_not_exist);
        // An unknown address shows the not-exist error under the username field instead of sending
        // mail.
        await(() -> notExist.equals(error(topView(R.id.login_edit_username))));

        type(topView(R.id.login_edit_username), "cy@example.com");
        topView(R.id.btn_done).performClick();
        // For a known address, both a mail code and the return to the sign-in page must happen.
        await(() -> mCloud.lastMailCode("cy@example.com") != null && top() instanceof LoginAccountFragment);
    }

    @Test
    public void facebookTokenRefusedByTheCloudSignsOutOfFacebook() {
        // A Facebook session as the Facebook SDK leaves it after its own dialog.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "0", "fb-user", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        // The Facebook button picks up the current token; the local cloud refuses it.
        topView(R.id.btn_login_fb).performClick();

        // The refusal makes the app clear the Facebook token, which is what ends this wait.
        await(() -> AccessToken.getCurrentAccessToken() == null);
        assertFalse(AccountManager.getInstance().isLogin());
        // The progress indicator is hidden again after the failure.
        assertEquals(View.GONE, topView(R.id.im_progress_title).getVisibility());
    }

    @Test
    public void googleSignInWithoutAccountShowsItsFailure() {
        // The play-services sign-in screen can't reach its service here and returns no account.
        topView(R.id.btn_login_google).performClick();
        Intent signIn = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The sign-in screen's result is fed back as cancelled with no data.
        shadowOf(mActivity).receiveResult(signIn, Activity.RESULT_CANCELED, null);

        String failure = GoogleSignInStatusCodes.getStatusCodeString(CommonStatusCodes.INTERNAL_ERROR);
        // The toast shows the status string for INTERNAL_ERROR.
        assertEquals(failure, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_tv)).getText().toString());
        // No token was asked for: its progress never showed.
        assertEquals(View.GONE, topView(R.id.im_progress_title).getVisibility());
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
