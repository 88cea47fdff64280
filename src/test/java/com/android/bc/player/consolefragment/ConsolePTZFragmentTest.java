package com.android.bc.player.consolefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.PlayerTestSupport;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P8: the PTZ panel gets the camera's presets and shows them. */
@RunWith(RobolectricTestRunner.class)
public class ConsolePTZFragmentTest {

    @After
    public void tearDown() {
        PlayerTestSupport.closePlayer();
    }

    @Test
    public void panelLoadsTheSavedPreset() {
        System.setProperty("bc.sdk.device.presets.95270000PTZPRE01", "0,Gate");
        Device device = PlayerTestSupport.loggedInDevice("95270000PTZPRE01", 1, "pt", "ptzPreset");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);

        activity.findViewById(R.id.preview_ptz_entry_button).performClick();

        assertTrue(RemoteTestSupport.waitFor(() -> !activity.findViewById(R.id.live_menu_load_data_view).isShown()
                && activity.findViewById(R.id.ptz_fmg_pt_container).isShown()));
        assertEquals("Gate", channel.getPTZPresetInfoList().get(0));
    }
}
