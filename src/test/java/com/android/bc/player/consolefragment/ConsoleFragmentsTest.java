package com.android.bc.player.consolefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.PlayerTestSupport;
import com.android.bc.realplay.PTZ_ACTION;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Player jobs that start from the live view's first menu (P7, P8, P11, P15) and the playback
 * console (P17).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleFragmentsTest {

    private Device mDevice;
    private Channel mChannel;
    private PlayerActivity mActivity;
    private BCPlayerFragment mPlayer;

    private void openLive(String uid) {
        mDevice = PlayerTestSupport.loggedInDevice(uid, 1);
        mChannel = mDevice.getChannelAtIndexUnsorted(0);
        mActivity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(mChannel), mDevice);
        mPlayer = PlayerTestSupport.playerFragment(mActivity);
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        PlayerTestSupport.settle(mDevice);
    }

    /** P8: the PTZ menu turns the live view into PTZ mode; a drag upwards shows the "up" arrow. */
    @Test
    public void ptzMenuMovesCameraUp() {
        openLive("95270000PTZ00001");

        click(R.id.preview_ptz_entry_button);
        assertTrue(mPlayer.getIsWorkingForPTZ());

        mPlayer.getPTZActionHandler().OnDirectionAction(PTZ_ACTION.DIR_UP);
        PlayerTestSupport.settle(mDevice);

        View up = mActivity.findViewById(R.id.frame_direction_up);
        assertNotNull(up);
        assertEquals(View.VISIBLE, up.getVisibility());
    }

    /** P7: the talk menu opens the talk page in talk mode. */
    @Test
    public void talkMenuOpensTalkPage() {
        openLive("95270000TALK0001");
        // The camera reports a speaker and microphone (its ability data).
        mChannel.getDBChannelInfo().setIsSupportTalk(true);

        click(R.id.preview_talk_entry_button);

        assertTrue(mPlayer.getIsWorkingForTalk());
        assertNotNull(mActivity.findViewById(R.id.preview_talk_button));
    }

    /** P11: the clip menu opens the crop page in clip mode. */
    @Test
    public void clipMenuOpensCropPage() {
        openLive("95270000CLIP0001");
        mChannel.getDBChannelInfo().setIsSupportClip(true);

        click(R.id.preview_clip_entry_button);

        assertTrue(mPlayer.getIsWorkingForClip());
        assertNotNull(mActivity.findViewById(R.id.live_crop_view));
    }

    /** P15: the playback menu stops live view and switches the player to playback, one screen. */
    @Test
    public void playbackMenuSwitchesToPlayback() {
        openLive("95270000PBACK001");

        click(R.id.playback_entry_button);

        assertTrue(mPlayer.getIsWorkingForPlayback());
        assertEquals(PLAYER_DEF.SCREEN_MODE.ONE, mPlayer.getScreenMode());
        assertNotEquals(-3, mChannel.getPreviewStatus());
        assertNotNull(mActivity.findViewById(R.id.date_picker));
    }
}
