package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.addOpenDevice;
import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static com.android.bc.deviceList.DeviceListTestSupport.tapAndAwait;
import static com.android.bc.deviceList.DeviceListTestSupport.clear;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.UIHandler;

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
        device = addOpenDevice("95270000PIRLIST1", "Porch", "IPC", 1);
        device.getDBDeviceInfo().setIsBatteryDevice(true);
        device.getDBDeviceInfo().setIsSupportRF(true);
        device.getDBDeviceInfo().setIsRfAlarmOpen(false);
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
        tapAndAwait(visibleInRows(activity.findViewById(R.id.rcy_device_list), 4000,
                R.id.recycle_item_pir_status), BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS);
        assertFalse(device.getDBDeviceInfo().getIsRfAlarmOpen());
        // the camera accepts the command
        UIHandler.getInstance().postMessage(device, BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS.getValue(), 0);
        idle();

        assertTrue(device.getDBDeviceInfo().getIsRfAlarmOpen());
        assertTrue(device.getRFDetector().getIsEnable());
    }
}
