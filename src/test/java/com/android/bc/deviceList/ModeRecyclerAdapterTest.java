package com.android.bc.deviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.util.Utility;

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
 * D9: a tap on a scene applies its actions to the cameras and tells the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeRecyclerAdapterTest {

    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        clear();
        device = new Device();
        device.setDeviceUid("95270000SCENEA01");
        device.setDeviceName("Garden");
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
        device.getDBDeviceInfo().setIsSupportRecordSchedule(true);

        // a saved scene that turns recording on for the camera
        ModeInfo mode = ModeInfo.getCreateModeInfo();
        mode.setModeName("Away");
        ChannelModeInfo channel = mode.getChannelModeInfoList().get(0);
        channel.setChannelSelected(true);
        channel.setRecordState(ChannelModeInfo.ACTION_ON);
        ModeInfoList list = new ModeInfoList();
        list.getModeInfoList().add(mode);
        list.saveObjectToSp();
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
        new ModeInfoList().saveObjectToSp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the scene, then lets the camera answer the record command with result. */
    private String activate(int result) throws InterruptedException {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        RecyclerView modes = activity.findViewById(R.id.mode_recycler_view);
        modes.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        modes.layout(0, 0, 720, 200);
        modes.getChildAt(0).findViewById(R.id.mode_recycler_view_layout_layout).performClick();
        for (int i = 0; i < 100 && UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED) == 0; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("the record command was not sent",
                UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED) > 0);
        UIHandler.getInstance().postMessage(device.getChannelAtIndexUnsorted(0), BC_CMD_E.E_BC_CMD_SET_RECORDSCHED.getValue(), result);
        idle();
        return ((TextView) activity.findViewById(R.id.mode_guide_detail_textView)).getText().toString();
    }

    @Test
    public void sceneAppliedReportsSuccess() throws Exception {
        assertEquals(String.format(Utility.getResString(R.string.device_scene_page_set_succeed), "Away"), activate(0));
    }

    @Test
    public void refusedCommandReportsFailure() throws Exception {
        assertEquals(Utility.getResString(R.string.device_scene_page_set_failed), activate(-1));
    }
}
