package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.PlayerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * P1: the live view of a logged-in camera opens from the device list's play button.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** The player selects the camera's channel and asks the SDK to open its live stream. */
    @Test
    public void liveViewOpensForChannel() {
        Device device = PlayerTestSupport.loggedInDevice("95270000PLAYER01", 1);
        Channel channel = device.getChannelAtIndexUnsorted(0);

        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);

        BCPlayerFragment player = PlayerTestSupport.playerFragment(activity);
        assertNotNull(activity.findViewById(R.id.player_view_pager));
        assertSame(channel, player.getCurrentChannel());
        assertEquals(1, channel.getIsSelected());
        // -2: live requested and not refused by the SDK (a refusal sets -4).
        assertEquals(-2, channel.getPreviewStatus());
    }
}
