/*
 * Drives the home screen under Robolectric into the Home Hub guide page and checks that the
 * guide's button leads to the QR scanner. Setup has to come first: the consent flag, the camera
 * permission and the host are all in place before the activity is built. Only then is the guide
 * pushed through MainFragment, and each step is awaited because pages appear asynchronously.
 */
package com.android.bc.deviceconfig;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Home Hub guide leads to the scanner, which adds the hub by its QR code (see
 * CaptureFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAddBaseFragmentTest {

    @Test
    public void guideOpensScanner() throws Exception {
        // Set before the activity is built so that its start-up already sees the flag.
        BaseActivity.sAgreed = true;
        // The camera permission is granted up front, before the scanner page is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HostSupport.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs queued main-looper work so that MainFragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        GuideAddBaseFragment page = new GuideAddBaseFragment();
        find(activity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(page);
        // The page's view is created later, so this polls until it exists; without the wait,
        // getView() would be null.
        RemoteTestSupport.waitFor(() -> page.getView() != null);
        page.getView().findViewById(R.id.guide_base_btn).performClick();

        // The scanner is reached once a CaptureFragment shows up in the activity's fragment
        // manager.
        RemoteTestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), CaptureFragment.class) != null);
    }
}
