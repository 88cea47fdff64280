package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.addOpenDevice;
import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static com.android.bc.deviceList.DeviceListTestSupport.tapAndAwait;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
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


/**
 * D9: a tap on a scene applies its actions to the cameras and tells the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeRecyclerAdapterTest {

    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        device = addOpenDevice("95270000SCENEA01", "Garden", "IPC", 1);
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
        DeviceListTestSupport.clear();
        new ModeInfoList().saveObjectToSp();
    }

    /** Taps the scene, then lets the camera answer the record command with result. */
    private String activate(int result) throws InterruptedException {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        tapAndAwait(visibleInRows(activity.findViewById(R.id.mode_recycler_view), 200,
                R.id.mode_recycler_view_layout_layout), BC_CMD_E.E_BC_CMD_SET_RECORDSCHED);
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
