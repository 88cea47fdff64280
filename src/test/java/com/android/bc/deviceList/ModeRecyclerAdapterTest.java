/*
 * Tests that tapping a saved scene on the main page sends its actions to the cameras and that the
 * guide text then shows success or failure. setUp adds an opened IPC with the recSchedule ability
 * and saves one scene, Away, that turns recording on for its first channel. activate builds
 * MainActivity, taps the first visible scene row, and waits for a result text. A refuse property
 * keyed by UID names a command for the camera to reject, and tearDown removes it and empties the
 * saved scenes.
 */
package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.addOpenDevice;
import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.RemoteTestSupport;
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
 * A tap on a scene applies its actions to the cameras and tells the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeRecyclerAdapterTest {

    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // addOpenDevice clears earlier devices first and waits for the camera's ability data
        // before returning.
        device = addOpenDevice("95270000SCENEA01", "Garden", "IPC", 1, "recSchedule");

        // a saved scene that turns recording on for the camera
        ModeInfo mode = ModeInfo.getCreateModeInfo();
        mode.setModeName("Away");
        // The scene is created after the camera is added, and get(0) throws if the scene has no
        // channel entries.
        ChannelModeInfo channel = mode.getChannelModeInfoList().get(0);
        channel.setChannelSelected(true);
        channel.setRecordState(ChannelModeInfo.ACTION_ON);
        ModeInfoList list = new ModeInfoList();
        list.getModeInfoList().add(mode);
        // The scene is saved before activate builds MainActivity.
        list.saveObjectToSp();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        System.clearProperty("bc.sdk.device.refuse.95270000SCENEA01");
        clear();
    }

    private static void clear() {
        DeviceListTestSupport.clear();
        // Saving an empty ModeInfoList replaces any saved scenes, so the next test starts with
        // none.
        new ModeInfoList().saveObjectToSp();
    }

    /** Taps the scene and returns what the page tells once the camera has answered. */
    private String activate() {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        TextView detail = activity.findViewById(R.id.mode_guide_detail_textView);
        // The text before the tap is kept so the wait can tell when it changes.
        String before = detail.getText().toString();
        visibleInRows(activity.findViewById(R.id.mode_recycler_view), 200, R.id.mode_recycler_view_layout_layout).performClick();
        // "Saving settings…" shows at the tap; the camera's answer comes after
        String saving = Utility.getResString(R.string.common_setting_info);
        // The wait ends once the text is neither the starting text nor the saving message. If it
        // times out, whatever text shows is returned and the caller's assertEquals reports it.
        RemoteTestSupport.waitFor(() -> !detail.getText().toString().equals(before) && !detail.getText().toString().equals(saving));
        return detail.getText().toString();
    }

    @Test
    public void sceneAppliedReportsSuccess() throws Exception {
        // The success text is the format string with the scene name, Away, in its placeholder.
        assertEquals(String.format(Utility.getResString(R.string.device_scene_page_set_succeed), "Away"), activate());
    }

    @Test
    public void refusedCommandReportsFailure() throws Exception {
        // the camera refuses the record command
        System.setProperty("bc.sdk.device.refuse.95270000SCENEA01", "E_BC_CMD_SET_RECORDSCHED");
        // The failure text is the plain string, with no scene name put in.
        assertEquals(Utility.getResString(R.string.device_scene_page_set_failed), activate());
    }

    /** Push can't be turned on (the phone has no push token yet): a two-channel NVR's scene still ends, as failed. */
    @Test
    public void pushRefusedOnBothNvrChannelsReportsFailure() throws Exception {
        // This second addOpenDevice clears Garden and its properties, leaving the two-channel NVR
        // as the only device, and the save below overwrites the Away scene.
        addOpenDevice("95270000SCENEN01", "Shed", "NVR", 2, "push");
        ModeInfo mode = ModeInfo.getCreateModeInfo();
        mode.setModeName("Night");
        // Every channel of the new scene is selected with push on.
        for (ChannelModeInfo channel : mode.getChannelModeInfoList()) {
            channel.setChannelSelected(true);
            channel.setPushState(ChannelModeInfo.ACTION_ON);
        }
        ModeInfoList list = new ModeInfoList();
        list.getModeInfoList().add(mode);
        list.saveObjectToSp();
        // activate taps the first visible row, which is now Night.
        assertEquals(Utility.getResString(R.string.device_scene_page_set_failed), activate());
    }
}
