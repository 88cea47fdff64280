package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static com.android.bc.deviceList.DeviceListTestSupport.clear;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import localcloud.LocalCloudServer;


/**
 * D5: the PIR button of a battery camera in the list turns its motion alarm on. The camera is
 * added by its UID; the cloud's profile of it tells the app it is a battery camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPirTest {

    private static final String UID = "95270000PIRLIST1";
    private LocalCloudServer cloud;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        clear();
        cloud = CloudTestSupport.start();
        // a battery camera (not set up by QR code) whose UID asks the cloud for its profile
        cloud.makeDevice(UID, "ARGUS_2", "Argus 2", 1, 0);
        RemoteTestSupport.give(UID, "uidtype", "1");
        RemoteTestSupport.give(UID, "abilities", "rF");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HostSupport.start();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        clear();
        CloudTestSupport.stop(cloud);
    }

    private View pirButton() {
        return visibleInRows(mController.get().findViewById(R.id.rcy_device_list), 4000, R.id.recycle_item_pir_status);
    }

    @Test
    public void pirButtonTurnsAlarmOn() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        // added by its UID from the scanner's "Enter Manually"
        ((BCNavigationBar) activity.findViewById(R.id.navigation_help)).getRightButton().performClick();
        idle();
        activity.findViewById(R.id.manual_input_layout).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.edt_1)).setText(UID);
        activity.findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
        // the login may retry after 2 s
        RemoteTestSupport.waitFor(() -> pirButton() != null);
        assertNotNull("no PIR button in the list", pirButton());
        pirButton().performClick();

        Device device = GlobalAppManager.getInstance().getDeviceByUID(UID);
        assertTrue(RemoteTestSupport.waitFor(() -> device.getDBDeviceInfo().getIsRfAlarmOpen() && device.getRFDetector().getIsEnable()));
    }
}
