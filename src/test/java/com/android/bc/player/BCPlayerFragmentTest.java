package com.android.bc.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.android.bc.PlayerActivity;
import com.android.bc.PlayerPictureInPictureActivity;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Player jobs started from the live view's bar and menus.
 */
@RunWith(RobolectricTestRunner.class)
public class BCPlayerFragmentTest {

    private Device mDevice;
    private Channel mChannel;
    private PlayerActivity mActivity;
    private BCPlayerFragment mPlayer;
    private ActivityController<PlayerPictureInPictureActivity> mPip;

    /** The players go, and with them their listeners and receivers. */
    @After
    public void tearDown() {
        if (mPip != null) {
            mPip.pause().stop().destroy();
        }
        PlayerTestSupport.closePlayer();
    }

    private void openLive(String uid, int channels) {
        mDevice = PlayerTestSupport.loggedInDevice(uid, channels);
        mChannel = mDevice.getChannelAtIndexUnsorted(0);
        Intent intent = channels > 1 ? PlayerTestSupport.playerIntent(mDevice) : PlayerTestSupport.playerIntent(mChannel);
        mActivity = PlayerTestSupport.openPlayer(intent, mDevice);
        mPlayer = PlayerTestSupport.playerFragment(mActivity);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        PlayerTestSupport.settle(mDevice);
    }

    private void clickInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        PlayerTestSupport.settle(mDevice);
    }

    /** The screen-mode menu turns the live view into a grid of four cells. */
    @Test
    public void screenModeMenuShowsFourCells() {
        openLive("95270000GRID0001", 4);

        click(R.id.player_toolbar_screen_mode);
        clickInPopup(R.id.four_screen_mode);

        assertEquals(PLAYER_DEF.SCREEN_MODE.FOUR, mPlayer.getScreenMode());
        assertEquals(4, mPlayer.getCellsCountPerPage());
    }

    /** Choosing "clear" switches the channel to the main stream and asks for it again; its picture comes. */
    @Test
    public void clearStreamIsRequested() {
        openLive("95270000STREAM01", 1);
        assertNotEquals(2, mChannel.getStreamType());

        click(R.id.player_toolbar_stream);
        clickInPopup(R.id.clear_button);

        assertEquals(2, mChannel.getStreamType());
        assertEquals(2, mChannel.getFullScreenStreamType());
        // the camera's main stream (its encode table's first profile, 2560 x 1440)
        assertTrue(RemoteTestSupport.waitFor(() -> mChannel.getPreviewStatus() == Channel.PREVIEW_STATUS_OPEN_SUCCESS
                && mChannel.getPreviewFrameData() != null && mChannel.getPreviewFrameData().getWidth() == 2560));
    }

    /** The sound button turns the live sound on and off again. */
    @Test
    public void soundButtonToggles() {
        // a camera whose main, sub and ext streams carry sound, as its current encoding reports
        RemoteTestSupport.give("95270000SOUND001", "sound", "1,1,1");
        openLive("95270000SOUND001", 1);
        assertTrue(RemoteTestSupport.waitFor(() -> mChannel.getDBChannelInfo().getIsEncodeAudio()));
        boolean before = mPlayer.isSoundOn();

        click(R.id.player_toolbar_sound);
        assertEquals(!before, mPlayer.isSoundOn());

        click(R.id.player_toolbar_sound);
        assertEquals(before, mPlayer.isSoundOn());
    }

    /** A snapshot of the playing video is saved as a JPEG in the album's capture folder. */
    @Test
    public void snapshotIsSavedToCaptureFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openLive("95270000SNAP0001", 1);
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);
        assertEquals(-3, mChannel.getPreviewStatus());

        click(R.id.player_toolbar_capture);

        File[] files = new File(GlobalApplication.getInstance().getAppUserCaptureFolder()).listFiles();
        assertTrue(files != null && files.length == 1);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
    }

    /** The snapshot's popup shares it with other apps as a picture, not as a video. */
    @Test
    public void snapshotIsSharedAsPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openLive("95270000SNAP0002", 1);
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);
        click(R.id.player_toolbar_capture);

        click(R.id.btn_share_1);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** A recorder channel renamed "Gate/1" is captured too, into the capture folder. */
    @Test
    public void snapshotOfChannelNamedWithSlashIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openLive("95270000SNAP0002", 2);
        mChannel.remoteSetOSDJni("Gate/1".getBytes(), true, 0, true, 0, false, false);
        mChannel.remoteGetOSDJni();
        assertTrue(RemoteTestSupport.waitFor(() -> "Gate/1".equals(mChannel.getChannelName())));
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);

        click(R.id.player_toolbar_capture);

        File[] files = new File(GlobalApplication.getInstance().getAppUserCaptureFolder()).listFiles();
        assertTrue(files != null && files.length == 1 && files[0].getName().contains("_Gate_1_live_"));
    }

    /**
     * The record button records the live stream in the SDK; a second tap stops it, and the
     * recording the camera reports is an MP4 file of the album, taken in by the player.
     */
    @Test
    public void recordButtonRecordsLiveStream() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openLive("95270000REC00001", 1);
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);

        click(R.id.player_toolbar_record);
        assertTrue(mChannel.getIsLiveRecord());
        assertTrue(sdkRecording());

        click(R.id.player_toolbar_record);
        assertFalse(mChannel.getIsLiveRecord());
        assertFalse(sdkRecording());
        File folder = new File(GlobalApplication.getInstance().getAppRecordFolder());
        assertTrue(RemoteTestSupport.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1
                && DBManager.getInstance().getVideoFileInfoByFileId(folder.listFiles()[0].getPath()) != null));
        File recording = folder.listFiles()[0];
        assertTrue(recording.getName().endsWith(".mp4") && recording.length() > 0);
    }

    /**
     * The recording's popup shows over the live view, its buttons on the screen, and its
     * "My Album" opens the recording in the viewer, which has the player's room.
     */
    @Test
    public void recordPopupShowsAndOpensViewer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openLive("95270000RECPOP01", 1);
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);
        click(R.id.player_toolbar_record);
        click(R.id.player_toolbar_record);

        assertTrue(RemoteTestSupport.waitFor(() -> mActivity.findViewById(R.id.btn_share_1) != null
                && mActivity.findViewById(R.id.btn_share_1).getHeight() > 0));
        View share = mActivity.findViewById(R.id.btn_share_1);
        int[] at = new int[2];
        share.getLocationInWindow(at);
        assertTrue(at[1] + share.getHeight() <= share.getRootView().getHeight());

        click(R.id.im_to_photos);
        assertTrue(RemoteTestSupport.waitFor(() -> mActivity.findViewById(R.id.picture_viewer_view_pager) != null
                && mActivity.findViewById(R.id.picture_viewer_view_pager).getHeight() > share.getRootView().getHeight() / 2));
    }

    private boolean sdkRecording() {
        JniRetData recording = new JniRetData();
        assertEquals(0, JniAPI.nativeGetIsLiveRecording(mDevice.getDeviceHandle(), mChannel.getChannelId(), recording));
        return recording.boolValue();
    }

    /** The floodlight button asks the camera to light up; its answer marks the light on. */
    @Test
    public void floodlightTurnsOn() {
        openLive("95270000LIGHT001", 1);
        assertFalse(mChannel.isFloodlightOpen());

        click(R.id.im_flood_light);

        assertTrue(RemoteTestSupport.waitFor(mChannel::isFloodlightOpen));
    }

    /** A second tap turns the light off again, and the camera's answer marks it off. */
    @Test
    public void floodlightTurnsOffAgain() {
        openLive("95270000LIGHT002", 1);
        click(R.id.im_flood_light);
        assertTrue(RemoteTestSupport.waitFor(mChannel::isFloodlightOpen));

        click(R.id.im_flood_light);

        assertTrue(RemoteTestSupport.waitFor(() -> !mChannel.isFloodlightOpen()));
    }

    /** The full-screen button turns the player to landscape and hides the top panel. */
    @Test
    public void fullscreenTurnsToLandscape() {
        openLive("95270000FULL0001", 1);

        click(R.id.player_toolbar_fullscreen_button);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        assertEquals(View.GONE, mActivity.findViewById(R.id.player_top_panel).getVisibility());
    }

    /** "picture in picture" in the more menu moves the live channel into the floating player. */
    @Test
    public void pictureInPictureStartsFloatingPlayer() {
        openLive("95270000PIP00001", 1);

        click(R.id.channel_sel_button);
        clickInPopup(R.id.enter_picture_in_picture_button);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerPictureInPictureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mChannel.getChannelId(), started.getIntExtra("CHANNEL_ID", -1));
        assertTrue(mChannel.isPreviewOnPictureInPicture());

        mPip = Robolectric.buildActivity(PlayerPictureInPictureActivity.class, started).setup();
        PlayerPictureInPictureActivity pip = mPip.get();
        PlayerTestSupport.settle(mDevice);
        assertNotNull(pip.findViewById(R.id.pip_player));
    }

    /** The settings button leaves the player for the camera's settings. */
    @Test
    public void settingsButtonOpensRemoteConfig() {
        openLive("95270000CONF0001", 1);

        click(R.id.fr_player_setting);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), started.getComponent().getClassName());
    }

    /** When the video arrives late, the player offers a lighter stream. */
    @Test
    public void lateVideoShowsStreamTip() {
        openLive("95270000SLOW0001", 1);
        click(R.id.player_toolbar_stream);
        clickInPopup(R.id.clear_button);
        PlayerTestSupport.cameraSendsVideo(mChannel, mDevice);

        // A frame comes 4 s after the last one (pts in ms), until the page has shown it before the
        // camera's next timely frame (which hides the tip again)
        View tip = mActivity.findViewById(R.id.player_stream_tip_content);
        assertTrue(RemoteTestSupport.waitFor(() -> {
            if (tip.getVisibility() == View.VISIBLE) {
                return true;
            }
            mChannel.previewFrameCallback(true, new byte[64 * 48], new byte[64 * 24], 0, 64, 48,
                    mChannel.getPreviewFrameData().getPts() + 4000L, 0L);
            return false;
        }));
    }
}
