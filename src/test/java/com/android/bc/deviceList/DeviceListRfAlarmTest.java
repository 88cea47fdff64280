package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.addOpenDevice;
import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static com.android.bc.deviceList.DeviceListTestSupport.tapAndAwait;
import static com.android.bc.deviceList.DeviceListTestSupport.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;


/**
 * D6: the alarm button of a recorder in the list sets its RF alarm to "home".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListRfAlarmTest {

    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        device = addOpenDevice("95270000RFLIST01", "Barn", "NVR", 2);
        device.getDBDeviceInfo().setRfVersion(1);
        device.setRFMode(0);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        clear();
    }

    @Test
    public void alarmDialogSetsHomeMode() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        View alarm = visibleInRows(activity.findViewById(R.id.rcy_device_list), 4000, R.id.recycle_item_alarm);
        assertNotNull("no alarm button in the list", alarm);
        alarm.performClick();
        idle();
        tapAndAwait(ShadowDialog.getLatestDialog().findViewById(R.id.toggle_third), BC_CMD_E.E_BC_CMD_SET_RFSENSOR);
        assertEquals(0, device.getRFMode());
        // the recorder accepts the command
        UIHandler.getInstance().postMessage(device, BC_CMD_E.E_BC_CMD_SET_RFSENSOR.getValue(), 0);
        idle();

        assertEquals(1, device.getRFMode());
    }
}
