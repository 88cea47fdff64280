package com.android.bc.deviceList;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * D6: the alarm button of a recorder in the list sets its RF alarm to "home".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListRfAlarmTest {

    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        clear();
        device = new Device();
        device.setDeviceUid("95270000RFLIST01");
        device.setDeviceName("Barn");
        device.setUserName("admin");
        device.setPassword("");
        device.setDeviceType("NVR");
        device.setChannelCount(2);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.openDevice();
        idle();
        // what the camera reports after the login (the SDK stand-in reports no ability)
        device.setHasAbilityData(true);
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
    public void alarmDialogSetsHomeMode() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rcy_device_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        View alarm = null;
        for (int i = 0; i < list.getChildCount() && alarm == null; i++) {
            View v = list.getChildAt(i).findViewById(R.id.recycle_item_alarm);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                alarm = v;
            }
        }
        assertNotNull("no alarm button in the list", alarm);
        alarm.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.toggle_third).performClick();

        for (int i = 0; i < 100 && UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_SET_RFSENSOR) == 0; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("the alarm command was not sent",
                UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_SET_RFSENSOR) > 0);
        assertEquals(0, device.getRFMode());
        // the recorder accepts the command
        UIHandler.getInstance().postMessage(device, BC_CMD_E.E_BC_CMD_SET_RFSENSOR.getValue(), 0);
        idle();

        assertEquals(1, device.getRFMode());
    }
}
