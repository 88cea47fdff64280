/*
 * Checks the rows of the About screen in a Robolectric AboutActivity. The version row's text is
 * compared with the package's versionName, the terms row must open a web page at a given address,
 * and the follow-us and diagnosis rows must open their own pages. setUp builds and idles a fresh
 * activity with sAgreed set, and tearDown destroys it. openAndBack taps a row, waits for the given
 * page class on top, presses back and waits for AboutFragment again, so one test can visit several
 * pages in turn.
 */
package com.android.bc.sysconfig.about;

import static com.android.bc.account.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.bc.AboutActivity;
import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.account.CloudTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * About: the app version row, the terms and privacy pages, follow us and the system status
 * (P2P diagnostics of the camera SDK).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private ActivityController<AboutActivity> mController;
    private AboutActivity mActivity;

    @Before
    public void setUp() {
        // Set before buildActivity, so the flag is already in place while the activity starts.
        BaseActivity.sAgreed = true;
        mController = Robolectric.buildActivity(AboutActivity.class).setup();
        mActivity = mController.get();
        // Runs work posted during setup, so the rows are filled before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    private View row(int id) {
        return mActivity.findViewById(id);
    }

    private void openAndBack(int rowId, Class<?> page) {
        row(rowId).performClick();
        await(() -> page.isInstance(CloudTestSupport.top(mActivity)));
        mActivity.onBackPressed();
        await(() -> CloudTestSupport.top(mActivity) instanceof AboutFragment);
    }

    @Test
    public void versionRowShowsTheInstalledVersion() throws Exception {
        String version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        // A null versionName is expected to appear as an empty string.
        assertEquals(version == null ? "" : version, ((TextView) row(R.id.app_version_item_layout).findViewById(R.id.tv_end)).getText().toString());
        openAndBack(R.id.app_version_item_layout, AppUpgradeFragment.class);
    }

    @Test
    public void termsPageLoadsTheTermsAddress() {
        row(R.id.terms_item_layout).performClick();
        // The terms page class is not named here: any top fragment other than AboutFragment passes
        // the wait.
        await(() -> CloudTestSupport.top(mActivity) != null && !(CloudTestSupport.top(mActivity) instanceof AboutFragment));
        WebView web = CloudTestSupport.top(mActivity).getView().findViewById(R.id.base_web_view);
        assertEquals("https://www.vendor.example/terms-conditions/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void followUsAndSystemStatusPagesOpen() {
        openAndBack(R.id.follow_item_layout, FollowFragment.class);
        row(R.id.diagnosis_item_layout).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof DiagnoseFragment);
        TextView info = CloudTestSupport.top(mActivity).getView().findViewById(R.id.diagnose_info);
        // The diagnostics text fills in later, so the test waits for its header before it looks
        // for the API line.
        await(() -> info.getText().toString().contains("Connection Details:"));
        assertTrue(info.getText().toString().contains(" API:"));
    }
}
