/*
 * Shows one camera channel's live preview in a 16:9 picture-in-picture window and keeps the
 * window's single action button in step with the preview state. onCreate finds the channel from
 * intent extras and enters picture-in-picture. onStart rebuilds the player cell and opens the
 * channel. onStop drops the network and timeout registrations, and onDestroy unregisters the
 * receiver and may close the device. A ChannelPreviewObserver subclass posts video, audio and
 * status callbacks to the player view as runnables; these draw frames, feed the audio player and
 * choose the action button. Taps on that button, screen-off, unlock and network changes all reopen
 * or close the channel through the same open and close helpers.
 */
package com.android.bc;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.util.Rational;

import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class PlayerPictureInPictureActivity extends BaseActivity implements NetworkChangeReceiver.NetworkObserver {

    public static final String TAG = "PlayerPictureInPictureActivity";

    //Video view
    private BCGLPlayer mPlayer = null;
    /**
     * Single drawing cell inside mPlayer; initPlayer replaces it each time it runs.
     */
    private BCPlayerCell mPlayerCell = null;

    //Audio view
    private BCAudioPlayer mAudioPlayer = null;

    private Channel mChannel;

    /**
     * Intent extra keys: CHANNEL_ID and DEVICE_ID select the channel in initChannel, and
     * IS_SOUND_ON is read in onCreate with true as the default when absent.
     */
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String IS_SOUND_ON = "IS_SOUND_ON";

    /**
     * Set only while the window is in picture-in-picture mode; onDestroy treats a non-null value
     * as a receiver that is still registered and a device that may need closing.
     */
    private BroadcastReceiver mReceiver;

    // Player entity callback
    private PreviewPipObserver mPlayObserver;

    // To generate Action buttons
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;
    /**
     * Broadcast action carried by the PendingIntent built in updatePictureInPictureActions and
     * matched by the receiver registered on entering picture-in-picture.
     */
    private static final String ACTION_MEDIA_CONTROL = "media_control";

    // Intent extra for media controls from Picture-in-Picture mode.
    private static final String EXTRA_CONTROL_TYPE = "control_type";

    // Intent for receiving action from Picture-in-Picture mode.
    private static final int CONTROL_TYPE_NULL = 0;
    /**
     * CONTROL_TYPE_NULL removes every action; DO_NOTHING shows an icon whose broadcast falls into
     * the receiver's default branch, so that icon is display only.
     */
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    private static final int CONTROL_TYPE_DO_NOTHING = 3;

    /**
     * Request codes for PendingIntent.getBroadcast: the play button uses REQUEST_PLAY and
     * status-only icons use REQUEST_NONE.
     */
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_PLAY = REQUEST_NONE + 1;
    private static final int REQUEST_PAUSE = REQUEST_PLAY + 1;

    /**
     * While true, leaving picture-in-picture opens PlayerActivity; onStop clears it, so leaving
     * after a stop only finishes and closes the channel.
     */
    private boolean mIsNeedToGoPreview = true;

    /**
     * Decides whether the audio player runs and whether the live stream is muted after startLive.
     */
    private boolean mIsSoundOn = true;

    /**
     * Set on screen-off and cleared on unlock; while set, onStart leaves a battery device closed
     * instead of reopening it.
     */
    private boolean mIsFromBackground = false;

    /**
     * On a device timeout only battery devices are closed; other devices stay open.
     */
    private TimeoutMonitor.TimeoutListener mDeviceTimeoutListener = new TimeoutMonitor.TimeoutListener() {
        @Override
        public boolean onTimeout(OnlineMonitored onlineMonitored) {
            if (mChannel.getDevice().isBatteryDevice()) {
                mChannel.getDevice().closeDeviceAsync();
            }
            return false;
        }
    };

    /**
     * Runs on the player view's thread and turns the channel's preview status into a cell status
     * plus the picture-in-picture action button.
     */
    private class ISPStatusChangeRunnable implements Runnable {

        Channel mChannel;
        BCPlayerCell mPlayerCell;

        ISPStatusChangeRunnable(Channel channel, BCPlayerCell playerCell){
            mChannel = channel;
            mPlayerCell = playerCell;
        }

        @Override
        public void run() {
            if(mChannel == null) return;

            // A password error overrides the preview status: the cell is set to open-succeeded and
            // a non-interactive error icon replaces the action.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR
                    == mChannel.getDevice().getDeviceState()) {
                mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
                updatePictureInPictureActions(R.drawable.player_password_error,
                        "", CONTROL_TYPE_DO_NOTHING, REQUEST_NONE);
                return;
            }

            int status = mChannel.getPreviewStatus();
            Log.d(TAG, "run: status = " + status);
            // Stays NONE for statuses that do not set it; for example, VIDEO_LOST keeps NONE while
            // showing the error icon.
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            // status codes are the channel's preview states
            switch (status) {
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                case Channel.PREVIEW_STATUS_RECONNECT:
                case Channel.PREVIEW_STATUS_OPENING:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                    break;
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    // A running stream needs no control, so the action list is emptied.
                    updatePictureInPictureActions(0, "", CONTROL_TYPE_NULL, REQUEST_NONE);
                    break;
                case Channel.PREVIEW_STATUS_NONE:
                    break;
                case Channel.PREVIEW_STATUS_VIDEO_LOST:
                    updatePictureInPictureActions(R.drawable.player_password_error,
                            "", CONTROL_TYPE_DO_NOTHING, REQUEST_NONE);
                    break;
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                    updatePictureInPictureActions(R.drawable.player_password_error,
                            "", CONTROL_TYPE_DO_NOTHING, REQUEST_NONE);
                    break;
                // Any other status, such as open failed or closed, offers the play button, whose
                // broadcast rebuilds the player and reopens the channel.
                default:
                    updatePictureInPictureActions(
                            R.drawable.paused_on, "", CONTROL_TYPE_PLAY, REQUEST_PLAY);
                    break;
            }
            mPlayerCell.updateShowViewByStatus(cellStatus);
        }

    }

    /**
     * Falls back to gotoPlayerActivity with no arguments for a null channel; otherwise opens
     * PlayerActivity for just this channel, passed as a one-element CHANNELS array, with the tips
     * dialog flag set.
     */
    public void gotoPlayerActivityWithTipsDialog(Channel inputChannel) {
        if (inputChannel == null) {
            gotoPlayerActivity();
        } else {
            int[] channels = new int[]{inputChannel.getChannelId()};
            Intent intent = new Intent(PlayerPictureInPictureActivity.this,
                    PlayerActivity.class);
            intent.putExtra("ACTION", 1);
            intent.putExtra(DEVICE_ID, inputChannel.getDeviceId());
            intent.putExtra("CHANNELS", channels);
            intent.putExtra("IS_NEED_SHOW_TIPS_DIALOG", true);
            startActivity(intent);
        }
    }

    /**
     * Draws the newest preview frame. When a frame is present while the status is WAITING_STREAM,
     * the status is promoted to OPEN_SUCCESS first.
     */
    private class ISPFrameChangeRunnable implements Runnable {

        Channel mChannel;
        BCPlayerCell mPlayerCell;

        ISPFrameChangeRunnable(Channel channel, BCPlayerCell playerCell){
            mChannel = channel;
            mPlayerCell = playerCell;
        }

        @Override
        public void run() {
            if(mChannel != null){
                if(Channel.PREVIEW_STATUS_WAITING_STREAM == mChannel.getPreviewStatus()
                && mChannel.getPreviewFrameData() != null){
                    mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                }
                // Called on every video callback, even when the frame data is null.
                mPlayerCell.setImageData(mChannel.getPreviewFrameData());
            }
        }

    }

    /**
     * Takes a clone of the channel's audio data in the constructor, which runs on the callback's
     * thread when the callback fires, and pushes it to the audio player later on the view's
     * thread.
     */
    private class PreviewAudioChangeRunnable implements Runnable{
        Channel mChannel = null;
        BCAudioData mAudioData = null;

        PreviewAudioChangeRunnable(Channel channel){
            mChannel = channel;
            BCAudioData srcAudioData = mChannel.getPreviewAudioData();
            if (srcAudioData != null) {
                mAudioData = (BCAudioData)srcAudioData.clone();
            }
        }
        @Override
        public void run() {
            // Nothing is played when sound is off or the channel had no audio data at callback
            // time.
            if(mChannel != null && mAudioData != null && mIsSoundOn){
                // While two-way talk is open the audio goes to the voice-call stream; otherwise it
                // goes to the music stream.
                if (BC_TALK_STATE_E.OPENSUCCESS == mChannel.getTalkStateFromSDK()) {
                    mAudioData.setStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
                }

                mAudioPlayer.pushAudioData(mAudioData);
            }
        }
    }

    /**
     * Added to the channel in initPlayer. Each callback only posts a runnable to mPlayer, so the
     * work runs on the view's UI thread. Record, stream-type, alarm and floodlight changes are
     * ignored.
     */
    private class PreviewPipObserver extends ChannelPreviewObserver {

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mPlayer.post(new ISPFrameChangeRunnable(channel, mPlayerCell));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
            mPlayer.post(new PreviewAudioChangeRunnable(channel));
        }


        @Override
        public void previewStatusChanged(Channel channel) {
            mPlayer.post(new ISPStatusChangeRunnable(channel,mPlayerCell));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {

        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {

        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {

        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_picture_in_picture_activity_layout);
        initChannel(getIntent());

        // Picture-in-picture needs API 26 and a resolved channel; in any other case the activity
        // finishes at once.
        if (mChannel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the system refuses picture-in-picture, the user is sent to the full player with a
            // tips dialog instead.
            if (!enterPicInPic()) {
                gotoPlayerActivityWithTipsDialog(mChannel);
                finish();
            } else {
                mIsSoundOn = getIntent().getBooleanExtra(IS_SOUND_ON, true);
                mPlayer = (BCGLPlayer) findViewById(R.id.pip_player);
                // After 5000 ms, if the app is in the background, battery devices other than the
                // one previewed here are closed. The sleep is why this runs on its own thread.
                new Thread() {
                    @Override
                    public void run() {
                        //close battery device which preview in background
                        Utility.threadSleep(5000);
                        if (GlobalApplication.getInstance().isAppInBackground()) {
                            GlobalAppManager.getInstance().closeBatteryDevicesExceptPreviewingInPIP();
                            Log.d(TAG,
                                    "run: enter pip close battery device delay 5 seconds");
                        }
                    }
                }.start();
                Log.d(TAG, "onCreate: ");
            }
        } else {
            /*
            a. pip mode not support below android O
            b. if channel is null, is not need to show pip mode and show player activity only
             */
            finish();
        }

    }

    //
    // Preview area
    //
    private void initPlayer(){
        // Detaches the previous observer and cell first, so repeated calls keep one observer and
        // one cell attached.
        if (mPlayObserver != null) {
            mChannel.deleteObserver(mPlayObserver);
        }
        if (mPlayerCell != null) {
            mPlayer.removeAllSubMetas();
        }
        //ISP is not scrollable
        mPlayer.setScrollable(false);

        mPlayerCell = new BCPlayerCell();
        mPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIXED_WIDTH
                | GLSurfaceMeta.RESIZE_MASK_FIXED_HEIGHT);
        // The cell fills the player at the player's current size.
        mPlayerCell.setFrame(0, 0, mPlayer.getWidth(),  mPlayer.getHeight());
        mPlayObserver = new PreviewPipObserver();
        mChannel.addObserver(mPlayObserver);
        mPlayer.addSubMeta(mPlayerCell);

        // The old audio player is stopped before a fresh one replaces it.
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
        }
        mAudioPlayer = new BCAudioPlayer();
    }

    private boolean enterPicInPic(){
        boolean isEnter = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder =
                    new PictureInPictureParams.Builder();
            Rational picRatio = new Rational(16, 9);
            mPictureInPictureParamsBuilder.setAspectRatio(picRatio);
            // Returns false below API 26 or when the system refuses the mode.
            isEnter = enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        }

        return isEnter;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Log.d(TAG, "onPictureInPictureModeChanged:  isInPictureInPictureMode = "
                + isInPictureInPictureMode);
        // Marked as previewing in picture-in-picture on every mode change; the leaving branch
        // resets it to false.
        mChannel.setIsPreviewOnPictureInPicture(true);
        if (isInPictureInPictureMode) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    final int controlType = intent.getIntExtra(
                            EXTRA_CONTROL_TYPE, CONTROL_TYPE_NULL);

                    String action = intent.getAction();
                    if (ACTION_MEDIA_CONTROL.equals(action)) {
                        switch (controlType) {
                            // Play attaches a new cell and observer, reopens the channel and
                            // clears the button until a status update sets a new one.
                            case CONTROL_TYPE_PLAY:
                                Log.d(TAG, "onReceive: CONTROL_TYPE_PLAY");
                                initPlayer();
                                openCurrentChannel(mChannel);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    updatePictureInPictureActions(0, "", CONTROL_TYPE_NULL, REQUEST_NONE);
                                }
                                break;
                            // Pause stops the live stream on the device's own thread.
                            case CONTROL_TYPE_PAUSE:
                                Log.d(TAG, "onReceive: CONTROL_TYPE_PAUSE");
                                mChannel.getDevice().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mChannel.stopLive();
                                        Utility.threadSleep(10);
                                    }
                                });

                                break;
                            default:
                                break;
                        }
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        Log.d(TAG, "onReceive: ACTION_SCREEN_OFF");
                        mIsFromBackground = true;
                        mIsNeedToGoPreview = true;
                        closeCurrentChannel(mChannel);
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        Log.d(TAG, "onReceive: ACTION_USER_PRESENT");
                        mIsFromBackground = false;
                    }

                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_MEDIA_CONTROL);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mReceiver, intentFilter);
            // Entering the window lets a later exit open PlayerActivity, unless onStop clears this
            // first.
            mIsNeedToGoPreview = true;
        } else {
            mChannel.setIsPreviewOnPictureInPicture(false);
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is only logged.
            try {
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, e.getMessage());
            }
            mReceiver = null;
            // If onStop cleared the flag, the activity finishes and the channel is closed. If the
            // flag is still set, the full player opens for this channel and the activity finishes.
            if (!mIsNeedToGoPreview) {
                finish();
                closeCurrentChannel(mChannel);
            } else {
                gotoPlayerActivity(mChannel);
                finish();
            }
        }
    }

    /**
     * Rebuilds the window's action list: empty for CONTROL_TYPE_NULL, otherwise one icon button
     * whose broadcast carries controlType. Returns early below API 26 or once destroyed, because
     * calls also come from posted runnables and broadcasts.
     */
    void updatePictureInPictureActions(@DrawableRes int iconId, String title,
                                       int controlType, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isDestroyed()) {
            return;
        }

        final ArrayList<RemoteAction> actions = new ArrayList<>();
        if (controlType != CONTROL_TYPE_NULL) {
            // With flags 0, an equal existing PendingIntent is returned unchanged, and extras do
            // not count for equality, so the request code is what keeps the play intent apart from
            // the status-only ones.
            final PendingIntent intent =
                    PendingIntent.getBroadcast(
                            this,
                            requestCode,
                            new Intent(ACTION_MEDIA_CONTROL)
                                    .putExtra(EXTRA_CONTROL_TYPE, controlType),
                            0);
            final Icon icon = Icon.createWithResource(this, iconId);
            // Title and content description both receive the title argument, which is empty in
            // every call here.
            actions.add(new RemoteAction(icon, title, title, intent));
        }

        mPictureInPictureParamsBuilder.setActions(actions);
        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }

    /**
     * Shows a progress state, requests an asynchronous device open, then queues a task on the
     * device that starts live view if the device is open and no open is already in progress.
     */
    private void openCurrentChannel(final Channel channel){
        // Devices still in the setup wizard are not streamed; the cell shows as opened with an
        // initialization icon.
        if (channel.getDevice().getIsShowSetupWizard()) {
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
            updatePictureInPictureActions(R.drawable.live_initialization, "",
                    CONTROL_TYPE_DO_NOTHING, REQUEST_NONE);
            return;
        }
        if (mIsSoundOn) {
            mAudioPlayer.startPlay();
        } else {
            mAudioPlayer.stopPlay();
        }
        // An already running live stream is only reflected in the cell.
        if(channel.isLiveOpen()){
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
            Log.d(TAG, "openCurrentChannel: isLiveOpen");
        }else{
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPENING);
            channel.getDevice().openDeviceAsync();
            channel.getDevice().post(new Runnable() {
                @Override
                public void run() {
                    int status = channel.getPreviewStatus();
                    if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channel.getDevice().getDeviceState()){
                        // Skips startLive while an open is pending or the stream is awaited, so a
                        // second request does not restart it.
                        if(Channel.PREVIEW_STATUS_OPENING != status
                                && Channel.PREVIEW_STATUS_WAITING_STREAM != status){
                            if(!channel.startLive()){
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }else{
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                            }
                            // Mute follows the sound flag once startLive has been attempted,
                            // whether it succeeded or not.
                            channel.setLiveMute(!mIsSoundOn);
                        }
                    }else{
                        // OPEN_FAILED falls into the status runnable's default branch, which shows
                        // the play button.
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Closes in two stages. On the calling thread, the status, play button, observer and cell are
     * cleared at once, so frame callbacks stop drawing. The device work then follows on the
     * device's thread.
     */
    private void closeCurrentChannel(final Channel channel){
        channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
        updatePictureInPictureActions(
                R.drawable.paused_on, "", CONTROL_TYPE_PLAY, REQUEST_PLAY);

        channel.deleteObserver(mPlayObserver);
        mPlayer.removeAllSubMetas();

        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                // Battery devices are fully closed; others keep the connection and only stop the
                // live stream.
                if (channel.getDevice().isBatteryDevice()) {
                    channel.getDevice().closeDevice();
                } else {
                    channel.stopLive();
                }
                Utility.threadSleep(10);
            }
        });

    }

    private void initChannel(Intent intent){
        // Missing extras default to -1; onCreate finishes when the lookup gives null.
        int channelId = intent.getIntExtra(CHANNEL_ID, -1);
        int deviceId = intent.getIntExtra(DEVICE_ID, -1);
        mChannel = GlobalAppManager.getInstance()
                .getChannelByDeviceIdAndChannelId(deviceId, channelId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalApplication.getInstance().removeNetworkObserver(this);
        TimeoutMonitor.getInstance().unRegisterListener(mDeviceTimeoutListener);
        // Clears both the picture-in-picture marker and mIsNeedToGoPreview; onStart sets the
        // marker again.
        mChannel.setIsPreviewOnPictureInPicture(false);
        mIsNeedToGoPreview = false;
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChannel.setIsPreviewOnPictureInPicture(true);
        GlobalApplication.getInstance().addNetworkObserver(this);
        TimeoutMonitor.getInstance().registerListener(mDeviceTimeoutListener);
        // After a screen-off, a battery device is left closed and the cell only shows as opened.
        // Otherwise the cell and observer are rebuilt and the channel is opened.
        if (mIsFromBackground && mChannel.getDevice().isBatteryDevice()) {
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
        } else {
            initPlayer();
            openCurrentChannel(mChannel);
            Log.d(TAG, "onStart: ");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A receiver still set means the window was never left through
        // onPictureInPictureModeChanged. In that case the device is closed asynchronously, unless
        // a PlayerActivity still exists.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
            if (!GlobalApplication.getInstance().isContainPlayerActivity()) {
                mChannel.getDevice().closeDeviceAsync();
            }
            Log.d(TAG, "onDestroy: closeDeviceAsync ");
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
        }
        super.onDestroy();
    }

    /**
     * Mobile data or Wi-Fi clears the button and reopens the preview; any other network type
     * closes the channel and offers the play button.
     */
    @Override
    public void onNetworkChanged(BC_NET_TYPE type) {
        switch (type) {
            case BCSDK_NET_TYPE_3G4G:
                updatePictureInPictureActions(0, "", CONTROL_TYPE_NULL, REQUEST_NONE);
                initPlayer();
                openCurrentChannel(mChannel);
                break;
            case BCSDK_NET_TYPE_WIFI:
                updatePictureInPictureActions(0, "", CONTROL_TYPE_NULL, REQUEST_NONE);
                initPlayer();
                openCurrentChannel(mChannel);
                break;
            default:
                updatePictureInPictureActions(R.drawable.paused_on,
                        "", CONTROL_TYPE_PLAY, REQUEST_PLAY);
                closeCurrentChannel(mChannel);
                break;
        }

        Log.d(TAG, "onNetworkChanged: type = " + type);
    }
}
