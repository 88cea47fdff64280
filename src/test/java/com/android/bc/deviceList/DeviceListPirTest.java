package com.android.bc.deviceList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/**
 * D5: the PIR button of a battery camera in the list turns its motion alarm on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPirTest {

    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        clear();
        device = new Device();
        device.setDeviceUid("95270000PIRLIST1");
        device.setDeviceName("Porch");
        device.setUserName("admin");
        device.setPassword("");
        device.setDeviceType("IPC");
        device.setChannelCount(1);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.openDevice();
        idle();
        // what the camera reports after the login (the SDK stand-in reports no ability)
        device.setHasAbilityData(true);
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

    private static void clear() {
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void pirButtonTurnsAlarmOn() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rcy_device_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        View pir = null;
        for (int i = 0; i < list.getChildCount() && pir == null; i++) {
            View v = list.getChildAt(i).findViewById(R.id.recycle_item_pir_status);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                pir = v;
            }
        }
        assertNotNull("no PIR button in the list", pir);
        pir.performClick();

        for (int i = 0; i < 100 && UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS) == 0; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("the PIR command was not sent",
                UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS) > 0);
        assertFalse(device.getDBDeviceInfo().getIsRfAlarmOpen());
        // the camera accepts the command
        UIHandler.getInstance().postMessage(device, BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS.getValue(), 0);
        idle();

        assertTrue(device.getDBDeviceInfo().getIsRfAlarmOpen());
        assertTrue(device.getRFDetector().getIsEnable());
    }
}
