/*
 * Checks the page shown after adding a camera that is set up by QR code. A device with only a UID
 * is made the edit device before the main screen starts. The page is pushed onto the main
 * fragment, and tapping "connect to Wi-Fi" must leave ResetDeviceFragment in the fragment manager.
 */
package com.android.bc.deviceconfig;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After adding a camera that is set up by QR code, the user chooses to connect it to Wi-Fi,
 * which starts the phone-made QR code setup (reset the camera first).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCameraFragmentTest {

    @Test
    public void connectToWifiStartsQrSetup() {
        BaseActivity.sAgreed = true;
        // Only the UID is set. The test needs nothing else from the device to reach the Wi-Fi
        // choice.
        Device camera = new Device();
        camera.setDeviceUid("95270000CONFIG01");
        // The edit device is set before the activity and the page are created, so the page sees
        // this camera when it builds.
        GlobalAppManager.getInstance().setEditDevice(camera);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        ConfigCameraFragment page = new ConfigCameraFragment();
        find(activity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.rl_conn_to_wifi).performClick();
        // The click's fragment transaction commits only when the looper runs, which has to happen
        // before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(find(activity.getSupportFragmentManager(), ResetDeviceFragment.class));
    }
}
