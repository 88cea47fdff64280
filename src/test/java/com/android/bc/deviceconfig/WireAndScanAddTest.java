/*
 * Runs the add-by-UID flow end to end against a local cloud server. The steps go from the
 * navigation bar's right button to the scanner, then manual input, typing the UID, choosing the
 * wired option and pressing Connect. Two system properties keyed by the UID mark the camera as
 * offline and set its uid type. OFFLINE is cleared only once the cable page is showing, so the
 * Connect press meets a reachable camera. Teardown clears both properties, destroys the activity,
 * stops the server and removes the devices.
 */
package com.android.bc.deviceconfig;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import localcloud.LocalCloudServer;

/**
 * A wire-and-scan camera (its profile: QR set-up, an Ethernet port) that is not on the
 * network yet is added by its UID; the app shows the cable guide, and once the cable is in,
 * Connect logs in to it and adds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WireAndScanAddTest {

    private static final String UID = "95270000WIRED002";
    /**
     * The property names end in the UID, so they apply to this camera only.
     */
    private static final String OFFLINE = "bc.sdk.device.offline." + UID;
    private static final String UID_TYPE = "bc.sdk.device.uidtype." + UID;

    private LocalCloudServer mCloud;
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() {
        // System properties are process-wide, so they are cleared here even if the test failed
        // midway; otherwise later tests would find this camera offline.
        System.clearProperty(OFFLINE);
        System.clearProperty(UID_TYPE);
        mController.pause().stop().destroy();
        CloudTestSupport.stop(mCloud);
        // Devices are removed both here and at the start of the test, because the device list is
        // shared across tests.
        CloudTestSupport.removeDevices();
    }

    @Test
    public void cameraOffTheNetworkGetsTheCableGuideThenConnects() throws Exception {
        BaseActivity.sAgreed = true;
        CloudTestSupport.removeDevices();
        mCloud = CloudTestSupport.start();
        // The camera is made known to the cloud server before the app is started.
        mCloud.makeDevice(UID, "E1", "E1", 0, 1, 2);
        System.setProperty(UID_TYPE, "1");
        // Set before the flow starts, so the UID entry finds the camera off the network and the
        // app moves on to ConfigNewE1CameraFragment.
        System.setProperty(OFFLINE, "1");
        HostSupport.start();
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        ((BCNavigationBar) activity.findViewById(R.id.navigation_help)).getRightButton().performClick();
        // Each page appears asynchronously, so every step waits for its fragment before using its
        // view.
        RemoteTestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), CaptureFragment.class) != null);
        // Manual input opens the UID entry page instead of scanning a code.
        find(activity.getSupportFragmentManager(), CaptureFragment.class).getView().findViewById(R.id.manual_input_layout).performClick();
        RemoteTestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), DeviceAddFragment.class) != null);
        DeviceAddFragment add = find(activity.getSupportFragmentManager(), DeviceAddFragment.class);
        ((EditText) add.getView().findViewById(R.id.edt_1)).setText(UID);
        add.getView().findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();

        RemoteTestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), ConfigNewE1CameraFragment.class) != null);
        find(activity.getSupportFragmentManager(), ConfigNewE1CameraFragment.class).getView().findViewById(R.id.card_wire).performClick();
        RemoteTestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), ConnectNewE1Fragment.class) != null);
        // Clearing this before the cable page appears would let the flow skip that page.
        System.clearProperty(OFFLINE); // the cable is in
        find(activity.getSupportFragmentManager(), ConnectNewE1Fragment.class).getView()
                .findViewById(R.id.btn_connect).findViewById(R.id.bottom_button).performClick();
        // The added camera shows up in the global device list once the login at Connect has
        // finished.
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID(UID) != null);
        Device added = GlobalAppManager.getInstance().getDeviceByUID(UID);
        // This gives a readable failure if the wait above timed out.
        assertNotNull("the camera was not added", added);
    }
}
