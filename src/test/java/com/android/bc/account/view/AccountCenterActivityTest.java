/*
 * Drives AccountCenterActivity through the account screens against a LocalCloudServer that is
 * started for each test. Setup starts host support and the cloud, then registers and signs in a
 * verified account. It builds the activity and waits until AccountDetailFragment is on top.
 * Teardown signs out, clears the server property and stops the cloud, so nothing points the next
 * test at a dead server. Tests move between screens by clicking views of the top BCFragment. After
 * every click they use await, which runs the main looper until its condition holds, because cloud
 * answers arrive asynchronously.
 */
package com.android.bc.account.view;

import static com.android.bc.account.CloudTestSupport.await;
import static com.android.bc.account.CloudTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.component.BCNavigationBar;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import localcloud.LocalCloudServer;

/**
 * Account centre, change name, change password, change e-mail, link and
 * unlink Facebook, sign out:
 * AccountCenterActivity against the local cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterActivityTest {

    private LocalCloudServer mCloud;
    private AccountCenterActivity mActivity;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        HostSupport.start();
        mCloud = CloudTestSupport.start();
        // verified is true, so the bind-email row can show the address; "secret123" is typed again
        // in the password and e-mail tests.
        CloudTestSupport.signedIn(mCloud, "dan@example.com", "secret123", true);
        mActivity = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        // Every topView call relies on the detail fragment being on top; without this wait it
        // could act on another screen or on a null fragment.
        await(() -> top() instanceof AccountDetailFragment);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(mCloud);
    }

    /**
     * Returns the last BCFragment not being removed, or null, in which case topView throws.
     */
    private Fragment top() {
        return CloudTestSupport.top(mActivity);
    }

    private View topView(int id) {
        return top().getView().findViewById(id);
    }

    private static String endText(View item) {
        return ((TextView) item.findViewById(R.id.tv_end)).getText().toString();
    }

    @Test
    public void profileShowsAccountAndNameChanges() {
        // The account ID row is filled in asynchronously, so it is awaited rather than asserted at
        // once.
        await(() -> AccountManager.getInstance().getID().equals(endText(topView(R.id.sil_account_id))));
        assertEquals("dan@example.com", endText(topView(R.id.sil_account_bind_email)));

        topView(R.id.im_right_name).performClick();
        await(() -> top() instanceof ChangeNameFragment);
        // The name screen reuses the edt_password field and nav_input_password bar ids, as does
        // the new e-mail screen below.
        type(topView(R.id.edt_password), "Dan the Man");
        ((BCNavigationBar) topView(R.id.nav_input_password)).getRightTv().performClick();

        // Both conditions sit in one await, so it cannot pass while the detail page still shows
        // the old name.
        await(() -> top() instanceof AccountDetailFragment
                && "Dan the Man".equals(((TextView) topView(R.id.tv_name_detail)).getText().toString()));
        assertEquals("Dan the Man", AccountManager.getInstance().getDisplayName());
    }

    @Test
    public void changePasswordSignsInWithNewOne() {
        topView(R.id.sil_account_modify_password).performClick();
        await(() -> top() instanceof ChangeAccountPwdFragment);
        type(topView(R.id.edt_old_pwd), "secret123");
        type(topView(R.id.edt_new_pwd), "brandnew456");
        type(topView(R.id.edt_new_pwd_confirm), "brandnew456");
        // Kept so the test can show that the new password produced a fresh token rather than
        // leaving the old one in place.
        String oldToken = AccountManager.getInstance().getToken();
        ((BCNavigationBar) topView(R.id.nav_change_pwd)).getRightTv().performClick();

        await(() -> top() instanceof AccountDetailFragment);
        assertTrue(AccountManager.getInstance().isLogin());
        assertFalse(oldToken.equals(AccountManager.getInstance().getToken()));
    }

    @Test
    public void changeEmailAfterPasswordSendsVerification() {
        topView(R.id.sil_account_bind_email).performClick();
        await(() -> top() instanceof BindEmailFragment);
        topView(R.id.sil_email_change).performClick();
        await(() -> top() instanceof InputPasswordFragment);
        type(topView(R.id.edt_password), "secret123");
        topView(R.id.btn_next).performClick();
        await(() -> top() instanceof InputEmailFragment);
        type(topView(R.id.edt_password), "dan.new@example.com");
        ((BCNavigationBar) topView(R.id.nav_input_password)).getRightTv().performClick();

        // The cloud records a mail code for the new address once verification is sent; opening its
        // link confirms the change, and reloading the profile reads the new address back.
        await(() -> mCloud.lastMailCode("dan.new@example.com") != null);
        assertTrue(mCloud.openMailLink("dan.new@example.com"));
        CloudTestSupport.refreshProfile();
        assertEquals("dan.new@example.com", AccountManager.getInstance().getEmail().getAddress());
    }

    @Test
    public void linkFacebookThenUnlinkIt() {
        // Lets the cloud accept the token "fb-dan" as the Facebook identity "fb-1".
        mCloud.addThirdPartyIdentity("facebook", "fb-dan", "fb-1", "dan@example.com");
        topView(R.id.sil_third).performClick();
        await(() -> top() instanceof BindThirdFragment);
        String link = mActivity.getString(R.string.sidebar_account_bind_third_part_page_to_bind_button);
        String linked = mActivity.getString(R.string.sidebar_account_bind_third_part_page_bound_button);
        TextView fb = (TextView) topView(R.id.tv_fb_bind);
        // The "to bind" label appears once the page has read the account's links from the cloud.
        await(() -> link.equals(fb.getText().toString()));

        // FacebookActivity, as the facebook-common AAR's manifest declares it (merge asked of the lead).
        ActivityInfo facebook = new ActivityInfo();
        facebook.packageName = mActivity.getPackageName();
        facebook.name = FacebookActivity.class.getName();
        // Registers the activity with Robolectric's package manager so the click below can resolve
        // and start it.
        shadowOf(mActivity.getPackageManager()).addOrUpdateActivity(facebook);
        topView(R.id.ll_bind_fb).performClick();
        // What the Facebook SDK hands back after its own dialog.
        ((BindThirdFragment) top()).fbCallback.onSuccess(new LoginResult(new AccessToken("fb-dan", "0", "fb-1", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null), Collections.emptySet(), Collections.emptySet()));
        // The label turns to "bound" only after the cloud has accepted the link.
        await(() -> linked.equals(fb.getText().toString()));

        // Opened again, the page reads the link from the cloud, and unlinks it there.
        ((BindThirdFragment) top()).onBackPressed();
        await(() -> top() instanceof AccountDetailFragment);
        topView(R.id.sil_third).performClick();
        await(() -> top() instanceof BindThirdFragment && linked.equals(((TextView) topView(R.id.tv_fb_bind)).getText().toString()));
        topView(R.id.ll_bind_fb).performClick();
        // Unlinking asks for confirmation first; sure_button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_button).performClick();
        await(() -> link.equals(((TextView) topView(R.id.tv_fb_bind)).getText().toString()));
    }

    /**
     * Same link and unlink as above, but without leaving the page between the two.
     */
    @Test
    public void unlinkFacebookRightAfterLinkingIt() {
        // On the same visit of the page
        mCloud.addThirdPartyIdentity("facebook", "fb-dan", "fb-1", "dan@example.com");
        topView(R.id.sil_third).performClick();
        await(() -> top() instanceof BindThirdFragment);
        String link = mActivity.getString(R.string.sidebar_account_bind_third_part_page_to_bind_button);
        String linked = mActivity.getString(R.string.sidebar_account_bind_third_part_page_bound_button);
        TextView fb = (TextView) topView(R.id.tv_fb_bind);
        await(() -> link.equals(fb.getText().toString()));
        ((BindThirdFragment) top()).fbCallback.onSuccess(new LoginResult(new AccessToken("fb-dan", "0", "fb-1", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null), Collections.emptySet(), Collections.emptySet()));
        await(() -> linked.equals(fb.getText().toString()));
        // the user reads the toast while the page lists the new link again
        await(() -> ReflectionHelpers.getField(top(), "mFbBindInfo") != null);

        // By now the page holds the new link's details, which the unlink uses.
        topView(R.id.ll_bind_fb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_button).performClick();
        await(() -> link.equals(fb.getText().toString()));
        // Checks that the unlink reached the cloud, not just that the label changed.
        assertEquals(0, CloudTestSupport.get(mCloud, "/users/@me/3rd-credentials/").getAsJsonArray().size());
    }

    @Test
    public void signOutClosesAccountCentre() {
        topView(R.id.btn_logout).performClick();
        // Asserted without await: signing out takes effect at once, with no cloud round trip to
        // wait for.
        assertFalse(AccountManager.getInstance().isLogin());
        assertTrue(mActivity.isFinishing());
    }
}
