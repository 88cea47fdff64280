package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.addOpenDevice;
import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static com.android.bc.deviceList.DeviceListTestSupport.clear;
import static org.junit.Assert.assertTrue;


import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * D5: the PIR button of a battery camera in the list turns its motion alarm on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPirTest {

    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        device = addOpenDevice("95270000PIRLIST1", "Porch", "IPC", 1, "rF");
        device.getDBDeviceInfo().setIsBatteryDevice(true);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        clear();
    }

    @Test
    public void pirButtonTurnsAlarmOn() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        visibleInRows(activity.findViewById(R.id.rcy_device_list), 4000, R.id.recycle_item_pir_status).performClick();

        assertTrue(RemoteTestSupport.waitFor(() -> device.getDBDeviceInfo().getIsRfAlarmOpen() && device.getRFDetector().getIsEnable()));
        assertTrue(device.getRFDetector().getIsEnable());
    }
}
