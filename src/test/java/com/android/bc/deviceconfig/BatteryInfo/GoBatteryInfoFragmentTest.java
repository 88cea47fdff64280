package com.android.bc.deviceconfig.BatteryInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * D22: the battery page shows the level the camera reports.
 */
@RunWith(RobolectricTestRunner.class)
public class GoBatteryInfoFragmentTest {

    @After
    public void tearDown() {
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    @Test
    public void reportedBatteryLevelIsShown() {
        Device device = RemoteTestSupport.openDevice("95270000BATTERY1", "IPC", 1);
        Channel channel = device.getChannelAtIndexUnsorted(0);
        GlobalAppManager.getInstance().setEditChannel(channel);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        GoBatteryInfoFragment page = RemoteTestSupport.open(activity, new GoBatteryInfoFragment());
        assertTrue("the battery was not asked", RemoteTestSupport.waitFor(
                () -> UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_GET_BATTERY_ANALYSIS) > 0));

        // the camera answers: a week of remaining time, and 76 % while charging from an adapter
        int cmd = BC_CMD_E.E_BC_CMD_GET_BATTERY_ANALYSIS.getValue();
        channel.getBatteryAnalysisCallback(cmd, 0, 7, 0, new int[]{90, 88, 85, 83, 80, 78, 76});
        channel.batteryChargeInfoCallback(cmd, 0, 4000, 100, 25, 76, 0, 1, 1, 0, 0);
        RemoteTestSupport.idle();

        View view = page.getView();
        assertEquals("76%", ((TextView) view.findViewById(R.id.tv_head_go)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.im_charging).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_low_power).getVisibility());
    }
}
