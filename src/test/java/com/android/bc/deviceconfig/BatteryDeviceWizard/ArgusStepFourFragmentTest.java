/*
 * Checks the battery camera wizard's motion sensor help page. The test starts the main screen,
 * pushes the page onto the main fragment, reads its tip text, then presses back and checks that
 * the page has left the fragment manager.
 */
package com.android.bc.deviceconfig.BatteryDeviceWizard;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.deviceconfig.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The battery camera wizard's motion sensor help page, and leaving it with back.
 */
@RunWith(RobolectricTestRunner.class)
public class ArgusStepFourFragmentTest {

    @Test
    public void sensorTipIsShownAndBackLeaves() {
        // This static flag is set before the activity is built, and it stays set for every later
        // test in the process.
        BaseActivity.sAgreed = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs the main looper's posted work so that MainFragment is attached before find looks it
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ArgusStepFourFragment page = new ArgusStepFourFragment();
        find(activity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(page);
        // Lets the sub-fragment transaction commit, so page.getView() is not null on the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();

        TextView tip = page.getView().findViewById(R.id.argus_pir_tip);
        // The tip text is passed as the failure message, so a failed check shows what the page
        // actually said.
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("Acme Cam"));

        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back only takes effect once the looper has run. After that, find returns null because
        // the page is gone.
        assertNull(find(activity.getSupportFragmentManager(), ArgusStepFourFragment.class));
    }
}
