package com.android.bc.player;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPlaybackObserver;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.ChannelTalkStateObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.playback.PlaybackController;
import com.android.bc.realplay.PreviewController;

/**
 * Hosts both live preview and playback for a set of channels. mCurrentChannelsController refers to
 * whichever of the two is active, and the button handlers compare it by identity with
 * mPreviewController and mPlaybackController to choose the event name to report.
 */
public class BCPlayerFragment extends BCFragment
        implements IPlayerChannelProvider,
        IPlayerStateProvider,
        NetworkChangeReceiver.NetworkObserver,
        PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate,
        ModeChangeListener
{
    // View
    private BCPlayerBar mPlayerBar;
    private PlayerStreamTip mPlayerStreamTip;

    // Controllers
    private IPlayerChannelsController mCurrentChannelsController;
    private PlaybackController mPlaybackController;

    private PreviewController mPreviewController;

    private BCAudioPlayer mAudioPlayer;

    // Handler
    private Handler mUIHandler;

    // State variables
    private boolean mIsLandscape = false;

    // Runnables

    private class FloodlightChangeRunnable implements Runnable
    {
        public FloodlightChangeRunnable(
                Channel channel)
        {
            // Stored without a null check. run() rejects a null channel and logs it instead.
            mChannel = channel;
        }

        Channel mChannel = null;

        @Override
        public void run() {
            if (mChannel==null)
            {
                Log.e(TAG, "(run) --- channel is null");
                return;
            }
            if (mControlChannels!=null)
            {
                // The index is the channel's cell position. Events for channels outside
                // mControlChannels are dropped.
                int position = mControlChannels.indexOf(mChannel);
                if (-1 == position)
                {
                    return;
                }
                // The bar's floodlight state is only refreshed while mConsolePreviewFragment
                // exists.
                if (mConsolePreviewFragment != null)
                {
                    mPlayerBar.updateFloodlightState(mChannel.isFloodlightOpen());
                }
            }
        }
    }

    private class PlaybackAudioChangeRunnable implements Runnable {

        Channel mChannel = null;

        BCAudioData mAudioData = null;

        public PlaybackAudioChangeRunnable(
                Channel channel)
        {
            mChannel = channel;
            // The channel is dereferenced in the constructor, so it must be non-null here. The
            // observer filters null before constructing.
            BCAudioData audioData = mChannel.getPlaybackAudioData();
            if (audioData != null) {
                // A clone is taken when the event arrives, not when run() executes. Later changes
                // to the channel's audio data do not affect what gets pushed.
                mAudioData = (BCAudioData) audioData.clone();
            }
        }

        /**
         * The audio data changed
         */
        @Override
        public void run() {
            if (null == mAudioData || null == mChannel)
            {
                return;
            }
            Device device = mChannel.getDevice();
            if (null == device)
            {
                return;
            }
            if (!getIsWorkingForPlayback())
            {
                // Not working for playback now. Just return.
                return;
            }
            // While sound is off the data is dropped, not buffered. Turning sound on later does
            // not replay it.
            if (!mIsSoundOn)
            {
                // Do not need to handle the data.
                return;
            }
            // Playback audio is always pushed with the stream type set to STREAM_MUSIC.
            mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            mAudioPlayer.pushAudioData(mAudioData);
        }
    }

    private class PlaybackRecordChangeRunnable implements Runnable {

        Channel mChannel = null;

        public PlaybackRecordChangeRunnable(
                Channel channel)
        {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel)
            {
                Log.e(TAG, "(run) --- bundle or channel is null");
                return;
            }
            if (!getIsWorkingForPlayback())
            {
                // Not working for playback now. Just return.
                return;
            }
            // Record events arrive for any channel and are filtered here by position. The cell
            // update needs the index, while the bar and landscape views refresh as a whole.
            int arrayIndex = mControlChannels.indexOf(mChannel);
            if (-1 == arrayIndex)
            {
                return;
            }
            mPlayerController.updateCellRecordStatus(arrayIndex);

            mPlayerBar.updateRecordButtonState();

            mLandscapeController.updateRecordButtonState();
        }
    }

    private class PlaybackStatusChangeRunnable implements Runnable {

        Channel mChannel = null;

        public PlaybackStatusChangeRunnable(
                Channel channel)
        {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel)
            {
                Log.e(TAG, "(run) --- channel is null");
                return;
            }
            if (!getIsWorkingForPlayback())
            {
                // Not working for playback now. Just return.
                return;
            }
            int arrayIndex = mControlChannels.indexOf(mChannel);
            if (-1 == arrayIndex)
            {
                return;
            }
            // The playback controller is updated first, so the cells, bar, title and landscape
            // views redraw from its new state.
            mPlaybackController.onPlaybackStatusChanged();

            mPlayerController.updateCellStatus(arrayIndex);
            mPlayerBar.updateBarState();
            mNavigatorBar.updateNavigatorTitle();

            mLandscapeController.updateAllPlayState();
        }
    }

    private class PlaybackVideoChangeRunnable implements Runnable {

        Channel mChannel = null;

        public PlaybackVideoChangeRunnable(Channel channel)
        {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel)
            {
                Log.e(TAG, "(run) --- bundle or mChannel is null");
                return;
            }
            // Unlike the other playback runnables, this one has no getIsWorkingForPlayback check.
            // It only filters by channel membership and status.
            int arrayIndex = mControlChannels.indexOf(mChannel);
            if (-1 == arrayIndex)
            {
                return;
            }
            int playbackStatus = mChannel.getPlaybackStatus();
            // Only statuses 6 and 7 go on to the controllers. Every other status ignores the
            // frame.
            if ((6 != playbackStatus)
                    && (7 != playbackStatus))
            {
                // Ignore calling
                return;
            }
            else if ((7 == playbackStatus)
                    && (null != mChannel.getPlaybackFrameData()))
            {
                // A channel in status 7 that now has frame data is moved to 6 before the
                // controllers are notified, so they already see 6.
                mChannel.setPlaybackStatus(6);
            }
            mPlaybackController.onPlaybackVideoDataChanged(mChannel);
            mPlayerController.updateCellImageData(arrayIndex);
        }
    }

    private class PlaybackObserver extends ChannelPlaybackObserver {

        /**
         * Receive the new frame data
         */
        @Override
        public void playbackVideoDataChanged(Channel channel) {
            if (null == channel)
            {
                return;
            }
            // Video and audio are filtered to the current channel before posting. Status and
            // record events are posted for every channel and filtered in their runnables.
            if (channel.equals(getCurrentChannel()))
            {
                mUIHandler.post(new PlaybackVideoChangeRunnable(channel));
            }
        }

        /**
         * Receive the new audio data
         */
        @Override
        public void playbackAudioDateChanged(Channel channel) {
            if (null == channel)
            {
                return;
            }
            // Only the current channel's audio is played
            if (channel.equals(getCurrentChannel()))
            {
                mUIHandler.post(new PlaybackAudioChangeRunnable(channel));
            }
        }

        @Override
        public void playbackStatusChanged(Channel channel) {
            // No null check here. PlaybackStatusChangeRunnable handles a null channel itself.
            mUIHandler.post(new PlaybackStatusChangeRunnable(channel));
        }

        @Override
        public void playbackRecordStateChanged(Channel channel) {
            mUIHandler.post(new PlaybackRecordChangeRunnable(channel));
        }
    }

    private class PlayerDeviceObserver extends DeviceObserver {

        @Override
        public void deviceAbilityChanged(Device device) {
            mUIHandler.post(new DeviceAbilityChangeRunnable(device));
        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            // Update display
            mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {
            // Update display
            mUIHandler.post(new DeviceCameraStateChangeRunnable(device));
        }
    }

    private class PreviewObserver extends ChannelPreviewObserver {

        /**
         * Receive the new frame data
         */
        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        /**
         * Receive the new audio data
         */
        @Override
        public void previewAudioDataChanged(Channel channel) {
            // Only the current channel's audio is played
            if (null == channel)
            {
                return;
            }
            if (channel.equals(getCurrentChannel()))
            {
                mUIHandler.post(new PreviewAudioChangeRunnable(channel));
            }
        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new PreviewStatusChangeRunnable(channel));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
            mUIHandler.post(new PreviewRecordChangeRunnable(channel));
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {
            mUIHandler.post(new PreviewStreamChangeRunnable(channel));
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
            mUIHandler.post(new AlarmStateChangeRunnable(channel));
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
            mUIHandler.post(new FloodlightChangeRunnable(channel));
        }
    }

    private class PlayerTalkStateObserver extends ChannelTalkStateObserver {

        @Override
        public void talkStateChange(Channel channel) {
            mUIHandler.post(new DeviceTalkStateChangeRunnable(channel));
        }
    }

    private class PlayerLandscapeImpl implements PlayerLandscapeLayoutController.ILandscapeViewsDelegate {

        @Override
        public void btnPlayClicked() {
            // The landscape view passes false where the player bar passes true. After the
            // controller handles the click, the cellular data reminder is told the user stopped.
            mCurrentChannelsController.onBtnPlayClicked(false);
            CellularDataReminder.getInstance().userStop();
        }

        @Override
        public void btnCaptureClicked() {
            mCurrentChannelsController.onBtnCaptureClicked();
            // The landscape capture reports events named differently from the player bar's
            // capture.
            if (mCurrentChannelsController == mPreviewController)
                reportEvent("liveFullCapture");
            else if (mCurrentChannelsController == mPlaybackController)
                reportPbEventFb("playbackFullCapture");
        }

        @Override
        public void btnRecordClicked() {
            mCurrentChannelsController.onBtnRecordClicked();
        }

        @Override
        public void btnSoundClicked() {
            btnSoundAction(false);

        }

        @Override
        public void btnFluentClicked() {
            mCurrentChannelsController.onBtnFluentClicked();
        }

        @Override
        public void btnBalanceClicked() {
            mCurrentChannelsController.onBtnBalanceClicked();
        }

        @Override
        public void btnClearClicked() {
            mCurrentChannelsController.onBtnClearClicked();
        }

        @Override
        public void backClick() {
            onLandscapeBackClick();
        }
    }

    private class PlayerBarDelegate implements BCPlayerBar.IPlayerBarDelegate {

        @Override
        public void btnPlayClicked() {
            // The stream tip is hidden only when play comes from the bar, not from the landscape
            // view.
            mCurrentChannelsController.onBtnPlayClicked(true);
            mPlayerStreamTip.hideTip();

            CellularDataReminder.getInstance().userStop();
        }

        @Override
        public void btnCaptureClicked() {
            mCurrentChannelsController.onBtnCaptureClicked();
            if (mCurrentChannelsController == mPreviewController)
                reportEvent("liveCapture");
            else if (mCurrentChannelsController == mPlaybackController)
                reportPbEventFb("playbackCapture");
        }

        @Override
        public void btnRecordClicked() {
            mCurrentChannelsController.onBtnRecordClicked();
        }

        @Override
        public void btnSoundClicked() {
            btnSoundAction(true);
        }

        @Override
        public void fullscreenClick() {
            // Only entering landscape is handled. When mIsLandscape is already true, this click
            // does nothing.
            boolean tobeLandscape = !mIsLandscape;
            if (tobeLandscape) {
                // Go to LANDSCAPE full-screen mode.
                getActivity().setRequestedOrientation(ActivityInfo
                        .SCREEN_ORIENTATION_LANDSCAPE);


                // The top panel is hidden once landscape has been requested.
                mPlayerBar.setTopPanelVisible(false);

                if (mCurrentChannelsController == mPreviewController) {
                    reportEvent("liveFullscreen");
                } else if (mCurrentChannelsController == mPlaybackController) {
                    reportPbEventFb("playbackFullscreen");
                }
            }

        }

        /**
         * The trigger alarm button is clicked.
         */
        @Override
        public void btnTriggerAlarmClick() {
            mCurrentChannelsController.onManualAlarmClick();
        }

        /**
         * The fluent button is clicked.
         */
        @Override
        public void btnFluentClicked() {
            mCurrentChannelsController.onBtnFluentClicked();
            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveFluentStream");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportPbEventFb("playbackFluent");
            }
        }

        @Override
        public void btnBalanceClicked() {
            mCurrentChannelsController.onBtnBalanceClicked();
            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveBalanceStream");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportEvent("playbackBalanceStream");
            }
        }

        /**
         * The clear button is clicked.
         */
        @Override
        public void btnClearClicked() {
            mCurrentChannelsController.onBtnClearClicked();

            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveClearStream");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportPbEventFb("playbackClear");
            }
        }

        /**
         * The init sound status
         *
         * @param soundOn whether open the sound or not
         */
        @Override
        public void initSoundState(boolean soundOn) {
            // Brings the audio player in line with the bar's initial sound state. True starts
            // playback, false stops it.
            if (soundOn) {
                mAudioPlayer.startPlay();
            } else {
                mAudioPlayer.stopPlay();
            }
        }

        /**
         * The light button is clicked.
         *
         * @param isOpening   True: light on
         *                    False: light off
         */
        @Override
        public void btnLightClicked(boolean isOpening) {
            setFloodlight(isOpening);
        }
    }

}
