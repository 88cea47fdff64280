package com.android.bc.player.consolefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.playback.PlaybackController;

import com.android.bc.HostSupport;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.PlayerTestSupport;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Player jobs that start from the live view's first menu and the playback
 * console.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleFragmentsTest {

    private Device mDevice;
    private Channel mChannel;
    private PlayerActivity mActivity;
    private BCPlayerFragment mPlayer;

    /** The player goes, and with it its listeners and receivers. */
    @After
    public void tearDown() {
        PlayerTestSupport.closePlayer();
        if (mDevice != null) {
            System.clearProperty("bc.sdk.device.records." + mDevice.getDeviceUid());
        }
    }

    private void openLive(String uid, String... abilities) {
        mDevice = PlayerTestSupport.loggedInDevice(uid, 1, abilities);
        mChannel = mDevice.getChannelAtIndexUnsorted(0);
        mActivity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(mChannel), mDevice);
        mPlayer = PlayerTestSupport.playerFragment(mActivity);
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        PlayerTestSupport.settle(mDevice);
    }

    /** The PTZ menu turns the live view into PTZ mode; a drag upwards shows the "up" arrow. */
    @Test
    public void ptzMenuMovesCameraUp() {
        openLive("95270000PTZ00001", "pt");

        click(R.id.preview_ptz_entry_button);
        assertTrue(mPlayer.getIsWorkingForPTZ());

        mPlayer.getPTZActionHandler().OnDirectionAction(PTZ_ACTION.DIR_UP);
        PlayerTestSupport.settle(mDevice);

        View up = mActivity.findViewById(R.id.frame_direction_up);
        assertNotNull(up);
        assertEquals(View.VISIBLE, up.getVisibility());
    }

    /** The talk menu opens the talk page in talk mode; its button opens the talk. */
    @Test
    public void talkMenuOpensTalkPage() {
        openLive("95270000TALK0001", "talk");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        click(R.id.preview_talk_entry_button);

        assertTrue(mPlayer.getIsWorkingForTalk());
        click(R.id.preview_talk_button);
        TextView state = mActivity.findViewById(R.id.talk_state_text);
        assertTrue(RemoteTestSupport.waitFor(() -> "You can talk now.".contentEquals(state.getText())));
    }

    /** The clip menu opens the crop page in clip mode. */
    @Test
    public void clipMenuOpensCropPage() {
        openLive("95270000CLIP0001", "cropSnap");

        click(R.id.preview_clip_entry_button);

        assertTrue(mPlayer.getIsWorkingForClip());
        assertNotNull(mActivity.findViewById(R.id.live_crop_view));
    }

    /** The playback menu stops live view and switches the player to playback, one screen. */
    @Test
    public void playbackMenuSwitchesToPlayback() {
        openLive("95270000PBACK001");

        click(R.id.playback_entry_button);

        assertTrue(mPlayer.getIsWorkingForPlayback());
        assertEquals(PLAYER_DEF.SCREEN_MODE.ONE, mPlayer.getScreenMode());
        assertNotEquals(-3, mChannel.getPreviewStatus());
        assertNotNull(mActivity.findViewById(R.id.date_picker));
    }

    /**
     * Playback of the opened camera for today, where the camera lists one recording (00:10-00:20)
     * for the day's search; returns the recording's start.
     */
    private Calendar playbackWithOneRecording() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 10);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 10);
        System.setProperty("bc.sdk.device.records." + mDevice.getDeviceUid(),
                format.format(start.getTime()) + "/" + format.format(end.getTime()));
        click(R.id.playback_entry_button);
        // The day's file search, as picking today in the date picker starts it.
        ((PlaybackController) mPlayer.getPlaybackControllerProvider()).playbackFilesSearch(true);
        PlayerTestSupport.settle(mDevice);
        return start;
    }

    /** A recording the camera lists for the day is played from the bar's play button. */
    @Test
    public void playbackPlaysListedRecording() throws Exception {
        openLive("95270000PBPLAY01");
        playbackWithOneRecording();

        click(R.id.player_toolbar_play);

        // the camera opened the recording: the player waits for its stream, or plays it once its frames
        // have come (5 would be a refused open)
        assertTrue(RemoteTestSupport.waitFor(() -> mChannel.getPlaybackStatus() == Channel.PLAYBACK_STATUS_WAITING_STREAM
                || mChannel.getPlaybackStatus() == Channel.PLAYBACK_STATUS_OPEN_SUCCESS));
    }

    /** The download button of playback opens the download page for the played recording. */
    @Test
    public void downloadOpensForPlayedRecording() throws Exception {
        openLive("95270000PBDOWN01");
        playbackWithOneRecording();
        click(R.id.player_toolbar_play);

        click(R.id.im_playback_download);

        assertNotNull(mActivity.findViewById(R.id.download_picker));
        assertNotNull(mActivity.findViewById(R.id.start_download_button));
        // sharing or viewing the download waits for it
        assertFalse(mActivity.findViewById(R.id.share).isShown());
    }

    /** A download by time of the played recording ends: the camera writes the file and the page says where it is. */
    @Test
    public void downloadByTimeEnds() throws Exception {
        HostSupport.start();   // the phone's storage, with room
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openLive("95270000PBDOWN02");
        playbackWithOneRecording();
        click(R.id.player_toolbar_play);
        click(R.id.im_playback_download);

        click(R.id.start_download_button);

        TextView done = mActivity.findViewById(R.id.tv_download_path);
        assertTrue(RemoteTestSupport.waitFor(() -> done.getText().length() > 0));
        File[] files = new File(GlobalApplication.getInstance().getDownloadFolder()).listFiles();
        assertTrue(files != null && files.length == 1 && files[0].getName().endsWith(".mp4") && files[0].length() > 0);
        assertTrue(mActivity.findViewById(R.id.share).isShown());
    }

    /** The list-mode button of a camera with playback covers lists the day's recording by its start. */
    @Test
    public void listModeShowsRecordingStart() throws Exception {
        openLive("95270000PBLIST01", "coverPreview");
        Calendar start = playbackWithOneRecording();

        click(R.id.playback_list_mode_button);

        RecyclerView list = mActivity.findViewById(R.id.playback_list_mode_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // The row as the list makes and binds it (the test host's screen leaves the list no height to lay it out).
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(DateFormat.getTimeInstance().format(start.getTime()),
                ((TextView) row.itemView.findViewById(R.id.file_start_time)).getText().toString());
    }

    /** In list mode the date header keeps its buttons to the day before and after with recordings. */
    @Test
    public void listModeKeepsDayButtons() throws Exception {
        openLive("95270000PBLIST02", "replay", "coverPreview");
        playbackWithOneRecording();

        click(R.id.playback_list_mode_button);

        View picker = mActivity.findViewById(R.id.date_picker);
        assertTrue(picker.findViewById(R.id.img_last_day).isShown());
        assertTrue(picker.findViewById(R.id.img_back).isShown());
    }

    /** A named position is saved as the first free preset once the camera confirms it. */
    @Test
    public void presetIsSavedUnderItsName() {
        openLive("95270000PRESET01", "pt");
        click(R.id.preview_ptz_entry_button);

        mPlayer.getPTZActionHandler().presetMarkAction("Gate");
        PlayerTestSupport.settle(mDevice);

        assertTrue(RemoteTestSupport.waitFor(() -> "Gate".equals(mChannel.getPTZPresetInfoList().get(0))));
    }

    /** The cruise button of the PTZ page opens the patrol (cruise) page, which lists the saved preset. */
    @Test
    public void cruiseButtonOpensCruisePage() {
        openLive("95270000CRUISE01", "pt", "ptzPreset", "ptzCruise");
        click(R.id.preview_ptz_entry_button);
        mPlayer.getPTZActionHandler().presetMarkAction("Gate");
        assertTrue(RemoteTestSupport.waitFor(() -> "Gate".equals(mChannel.getPTZPresetInfoList().get(0))));

        click(R.id.cruise_entry_btn);

        assertNotNull(mActivity.findViewById(R.id.cruise_view));
        assertTrue(mPlayer.getIsWorkingForPTZ());
        // The preset row as the list makes and binds it (the test host's screen leaves the list no height).
        RecyclerView presets = mActivity.findViewById(R.id.preset_list);
        assertEquals(1, presets.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = presets.getAdapter().createViewHolder(presets, 0);
        presets.getAdapter().bindViewHolder(row, 0);
        assertEquals("Gate", ((TextView) row.itemView.findViewById(R.id.position_txt)).getText().toString());
    }
}
