package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.bc.devicemanager.Channel;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.PlayerTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live view of a logged-in camera opens from the device list's play button.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** The player goes, and with it its listeners and receivers. */
    @After
    public void tearDown() {
        PlayerTestSupport.closePlayer();
    }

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
        // live requested and opened by the camera (a refusal sets -4), its picture arrives
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getPreviewStatus() == Channel.PREVIEW_STATUS_OPEN_SUCCESS));
    }

    /** A Home Hub channel's recordings open straight in playback (BaseActivity.gotoBasePlayback). */
    @Test
    public void homeHubPlaybackOpensInPlayback() {
        Device device = PlayerTestSupport.loggedInDevice("95270000HUBPB001", 1);
        Channel channel = device.getChannelAtIndexUnsorted(0);
        Intent intent = PlayerTestSupport.playerIntent(channel);
        intent.putExtra("playbackBase", true);

        PlayerActivity activity = PlayerTestSupport.openPlayer(intent, device);

        assertTrue(PlayerTestSupport.playerFragment(activity).getIsWorkingForPlayback());
    }

    /** Tapping an alarm push opens the player at the alarm's recording (action 4). */
    @Test
    public void pushOpensAlarmRecording() {
        Device device = PlayerTestSupport.loggedInDevice("95270000PUSHPB01", 1);
        Channel channel = device.getChannelAtIndexUnsorted(0);
        Intent intent = PlayerTestSupport.playerIntent(channel);
        intent.putExtra("ACTION", 4);
        intent.putExtra("OPEN_PLAYBACK_RIGHT_NOW", true);
        intent.putExtra("THE_TIME_TO_SEEK", System.currentTimeMillis() - 60000L);

        PlayerActivity activity = PlayerTestSupport.openPlayer(intent, device);

        BCPlayerFragment player = PlayerTestSupport.playerFragment(activity);
        assertSame(channel, player.getCurrentChannel());
        assertEquals(1, channel.getIsSelected());
        assertTrue(player.getIsWorkingForPlayback());
    }
}
