/*
 * Signs in to the local cloud with an account that only has a Facebook login, then opens
 * AccountCenterActivity. It taps the password row and checks two results: a mail code reaches the
 * account's address and a VerifySendEmailDialog appears. The page stays on AccountDetailFragment
 * throughout.
 */
package com.android.bc.account.view;

import static com.android.bc.account.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localcloud.LocalCloudServer;

/**
 * Set a password for an account that only Facebook signs in to: AccountDetailFragment against
 * the local cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailFragmentTest {

    private LocalCloudServer mCloud;

    @Before
    public void setUp() throws Exception {
        // A static flag, set before the host, the cloud and any activity are started.
        BaseActivity.sAgreed = true;
        HostSupport.start();
        mCloud = CloudTestSupport.start();
    }

    @After
    public void tearDown() {
        // Puts AccountManager's type back to 0 before the cloud stops, since the singleton
        // outlives each test.
        AccountManager.getInstance().setType(0);
        CloudTestSupport.stop(mCloud);
    }

    @Test
    public void passwordItemOfFacebookOnlyAccountMailsTheLink() throws Exception {
        CloudTestSupport.signedInWithFacebook(mCloud, "fb-token-ola", "ola@example.com");
        // Checks the precondition the test rests on: a Facebook sign-in leaves the account with no
        // password.
        assertFalse(AccountManager.getInstance().isHasPassword());
        AccountCenterActivity activity = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        await(() -> CloudTestSupport.top(activity) instanceof AccountDetailFragment);
        View password = CloudTestSupport.top(activity).getView().findViewById(R.id.sil_account_modify_password);
        // The row may show only once the fragment has loaded the account, so the test waits for it
        // before clicking.
        await(() -> password.getVisibility() == View.VISIBLE);
        // No code exists before the tap, so a code found afterwards can only come from this click.
        assertNull(mCloud.lastMailCode("ola@example.com"));

        password.performClick();

        // Both conditions sit in one poll because the mail and the dialog may arrive in either
        // order.
        await(() -> mCloud.lastMailCode("ola@example.com") != null && ShadowDialog.getLatestDialog() instanceof VerifySendEmailDialog);
        // The tap shows a dialog rather than a new page, so the detail fragment is still on top.
        assertEquals(AccountDetailFragment.class, CloudTestSupport.top(activity).getClass());
    }
}
