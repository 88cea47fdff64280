/*
 * Drives playback of one remote recording file on the channel taken once from
 * DownloadInitDataFetcher, and reports frames, audio, status and the current time to a registered
 * UIDelegate. The host calls onDownloadCreated, onDownloadShow and onDownloadHide to open
 * playback, attach listeners and tear them down. Opening and closing are posted to the Device,
 * while channel observer events are re-posted to a Handler created on the constructing thread.
 * Every video frame moves the displayed time forward and re-arms a 20-second no-frame timeout.
 * Playback stops when the time leaves the selected range, reaches the file end, or the device
 * disconnects or unbinds.
 */
package com.android.bc.playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPlaybackObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.Calendar;
import java.util.List;

public class DownloadPlaybackController {

    private static final String TAG = "DownloadPlaybackController";
    /**
     * Milliseconds (20 s) without a new video frame before FrameWaitTimeoutRunnable stops
     * playback. It is re-armed on every frame and whenever the status becomes waiting-stream.
     */
    private static final int FRAME_WAIT_TIMEOUT = 20000;
    private Channel mChannel;
    private DownloadInitDataFetcher mDownloadInitDataFetcher;

    private ICallbackDelegate mDeviceStateCallbackDelegate;
    private PlaybackObserver mPlaybackObserver;

    private FrameWaitTimeoutRunnable mFrameWaitTimeoutRunnable;
    private Handler mUIHandler;
    /**
     * Set inside startPlayback's posted task and cleared first thing in stopPlayback. Frame and
     * end-of-file handling return early while it is null.
     */
    private RemoteFileInfo mPlayingRemoteFile;
    /**
     * False while the seek bar is dragged and for 1500 ms after release, so frame timestamps do
     * not overwrite the position the user chose.
     */
    private boolean mIsAllowUpdateSeekBarTime;
    /**
     * Last status read from the channel in handlePlaybackStatusChanged.
     */
    private int mPlaybackStatus;
    private AllowUpdateSeekBarTimeRunnable mAllowUpdateSeekBarTimeRunnable;
    private Runnable mStopPlaybackRunnable;
    private UIDelegate mUIDelegate;
    private BaseChannelBindStatusListener mBaseChannelBindStatusListener;

    /**
     * The channel is fetched once in initData, so a later change of selection in the fetcher is
     * not seen by this controller.
     */
    public DownloadPlaybackController(Context context, DownloadInitDataFetcher helper) {

        this.mDownloadInitDataFetcher = helper;
        initData();
        setListener();

    }

    public void registerUIDelegate(UIDelegate delegate) {
        this.mUIDelegate = delegate;
    }

    public void unRegisterUIDelegate(UIDelegate delegate) {
        // Clears the delegate whatever argument is passed. Later callbacks then log and return
        // early.
        this.mUIDelegate = null;
    }

    /**
     * Closing first matters because openPlaybackFromBeginning returns without doing anything while
     * the channel already reports playback open.
     */
    public void onDownloadCreated() {
        if (null != mChannel) {
            mChannel.addObserver(mPlaybackObserver);
        }
        closePlaybackAction();
        openPlaybackFromBeginning();
    }

    /**
     * Cancels both pending runnables after stopping, so no stop or timeout fires on a hidden view.
     * It also unregisters the two UIHandler callbacks that onDownloadShow added.
     */
    public void onDownloadHide() {
        closePlaybackAction();
        if (null != mChannel) {
            mChannel.deleteObserver(mPlaybackObserver);
        }
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE,
                mDeviceStateCallbackDelegate);
        UIHandler.getInstance().removeCallbackToAll(mBaseChannelBindStatusListener);
        mUIHandler.removeCallbacks(mStopPlaybackRunnable);
        mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
    }

    /**
     * Registers for connection-state changes and base online-device reports. These are removed
     * again in onDownloadHide.
     */
    public void onDownloadShow() {
        if (null != mChannel) {
            mChannel.addObserver(mPlaybackObserver);
        }

        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE,
                mDeviceStateCallbackDelegate);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE,
                mBaseChannelBindStatusListener);

    }

    private void initData() {
        mUIHandler = new Handler();
        mFrameWaitTimeoutRunnable = new FrameWaitTimeoutRunnable();
        mStopPlaybackRunnable = new StopPlaybackRunnable();
        mPlaybackStatus = Channel.PLAYBACK_STATUS_NONE;
        if (null != mDownloadInitDataFetcher) {
            mChannel = mDownloadInitDataFetcher.getSelectChannel();
        }
        mIsAllowUpdateSeekBarTime = true;

        mAllowUpdateSeekBarTimeRunnable = new AllowUpdateSeekBarTimeRunnable();
        mBaseChannelBindStatusListener = new BaseChannelBindStatusListener();

        mPlaybackObserver = new PlaybackObserver();
    }

    /**
     * On a base online-device report, stops playback if the channel no longer reports itself as
     * bound to the base. Fail and timeout reports are ignored.
     */
    class BaseChannelBindStatusListener implements ICallbackDelegate {

        @Override
        public void successCallback(Object obj, int arg1) {

            if (null != mChannel) {
                if (!mChannel.getIsBaseBindingChannel()) {
                    handleCameraUnbind();
                }
            }

        }

        @Override
        public void failCallback(Object obj, int arg1) {
        }

        @Override
        public void timeoutCallback(Object obj, int arg1) {
        }

    }

    private void setListener() {

        // Reacts only to state changes of this channel's own device. Any state other than opening
        // or open-succeeded closes playback.
        this.mDeviceStateCallbackDelegate = new ICallbackDelegate() {

            @Override
            public void successCallback(Object obj, int arg1) {
                if (null == obj) {
                    return;
                }
                if ((obj instanceof Device) == false) {
                    return;
                }

                if (null == mChannel) {
                    return;
                }

                if (null == mChannel.getDevice()) {
                    return;
                }
                Device tempDevice = (Device) obj;
                if (mChannel.getDevice().equals(tempDevice)) {
                    BC_DEVICE_STATE_E tempBC_DEVICE_STATE_E = tempDevice.getDeviceState();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != tempBC_DEVICE_STATE_E
                            && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != tempBC_DEVICE_STATE_E) {
                        closePlaybackAction();
                    }
                }

            }

            @Override
            public void failCallback(Object obj, int arg1) {
            }

            @Override
            public void timeoutCallback(Object obj, int arg1) {

            }
        };

    }

    private void handleCameraUnbind() {
        stopPlayback();
    }

    /**
     * Cancels the frame timeout and arms it again only in waiting-stream status, so a stream that
     * never delivers a frame is stopped after FRAME_WAIT_TIMEOUT.
     */
    private void handlePlaybackStatusChanged() {

        if (null != mChannel) {
            mPlaybackStatus = mChannel.getPlaybackStatus();

            mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
            if (Channel.PLAYBACK_STATUS_WAITING_STREAM == mPlaybackStatus) {
                mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);
            }
        }
    }

    /**
     * 打开回放做的事情
     */
    public void openPlaybackFromBeginning() {

        if (null == mChannel) {
            return;
        }

        if (mChannel.getIsPlaybackInOpen()) {
            return;
        }

        Device tempDevice = mChannel.getDevice();
        if (null == tempDevice) {
            return;
        }

        RemoteFileInfo tempRemoteFileInfo = getCurrentFile();
        if (null == tempRemoteFileInfo) {
            Log.e(this.getClass().getName(), "(openPlaybackFromBeginning) --- is null");
            return;
        }
        if (null == mUIDelegate) {
            Log.e(this.getClass().getName(),
                    "(openPlaybackFromBeginning) --- mDownloadPlaybackControllerDelegate is null");
            return;
        }
        Calendar tempSeekBarNewCurrentTime = mUIDelegate.getSelectedStartTime();

        // The empty branch keeps the selected time when it is strictly after the file start.
        if (tempSeekBarNewCurrentTime.compareTo(tempRemoteFileInfo.getFileStartTime()) > 0) {
        } else {
            tempSeekBarNewCurrentTime = tempRemoteFileInfo.getFileStartTime();
        }

        // Must come before startPlayback, whose posted task reads the open time back through
        // mUIDelegate.getCurrentTime().
        mUIDelegate.updateCurrentTime(tempSeekBarNewCurrentTime);

        if (isCanBePlayed(tempSeekBarNewCurrentTime)) {
            startPlayback();
        }

    }

    /**
     * Stops only when the channel reports playback open and has a device. Otherwise the call is a
     * no-op.
     */
    public void closePlaybackAction() {

        if (null == mChannel) {
            return;
        }

        if (!mChannel.getIsPlaybackInOpen()) {
            return;
        }
        Device tempDevice = mChannel.getDevice();
        if (null == tempDevice) {
            return;
        }

        stopPlayback();
    }

    /**
     * Returns true as soon as the open task is posted, not when opening succeeds. The outcome is
     * reported later through the channel's playback status. The posted task opens playback only
     * if, by the time it runs, the device state is open-succeeded.
     */
    private boolean startPlayback() {
        boolean tempReturnValue = false;

        if (null == mChannel) {
            Log.e(TAG, "(startPlayback) --- channel is null");
            return tempReturnValue;
        }

        final Device device = mChannel.getDevice();
        if (null == device) {
            Log.e(TAG, "(startPlayback) --- device is null");
            return tempReturnValue;
        }

        mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPENING);
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                Boolean isOpenSuccess = false;
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPENING);
                    Calendar currentSelectedTime = getCurrentTime();
                    mPlayingRemoteFile = getCurrentFile();

                    // The fluent stream is used only when the channel's playback stream selection
                    // is 0 and the device supports sub-stream playback.
                    boolean isUseFluentStream = false;
                    if (0 == mChannel.getPlaybackStreamSel()
                            && device.getIsSupportSubStreamPlayback()) {
                        isUseFluentStream = true;
                    }

                    isOpenSuccess = mChannel.openPlayback(mPlayingRemoteFile.getID(),
                            mPlayingRemoteFile.getFileName(), currentSelectedTime,
                            isUseFluentStream, 1);

                    if (isOpenSuccess) {
                        // Mute is the inverse of the fetcher's sound-on flag.
                        mChannel.setPlaybackMute(mDownloadInitDataFetcher.getIsPlayerSoundOn() ? false : true);

                    }
                }

                // Covers both a device that did not reach open-succeeded and a failed
                // openPlayback: the status becomes open-failed and a close is posted to the
                // device.
                if (!isOpenSuccess) {
                    mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPEN_FAILED);
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            mChannel.closePlayBack();
                        }
                    });

                }
            }
        });
        tempReturnValue = true;
        return tempReturnValue;
    }

    /**
     * <p>
     * 停止播放时做的事情
     * </p>
     */
    private boolean stopPlayback() {
        boolean tempReturnValue = false;
        mPlayingRemoteFile = null;

        if (null == mChannel) {
            return tempReturnValue;
        }

        // The channel is captured in a final local so the posted close acts on the channel that
        // was current at the time of the call.
        final Channel channel = mChannel;

        final Device device = channel.getDevice();
        if (null == device) {
            return tempReturnValue;
        }
        channel.setPlaybackStatus(Channel.PLAYBACK_STATUS_CLOSE);
        device.post(new Runnable() {
            @Override
            public void run() {
                channel.closePlayBack();
            }
        });
        tempReturnValue = true;
        return tempReturnValue;
    }

    /**
     * <p>
     * 此方法在滑动完进度条时使用
     * </p>
     */
    public void onDownloadSeekFinished(Calendar seekTime) {

        if (null == seekTime) {
            Log.e(TAG, "(onDownloadSeekFinished) --- seekTime is null");
            return;
        }

        try {
            onSeekStateChanged(false);
            if (null == mChannel) {
                return;
            }

            if (!mChannel.getIsPlaybackInOpen()) {
                return;
            }

            Device device = mChannel.getDevice();
            if (null == device) {
                Log.e(TAG, "(seekStop) --- device is null");
                return;
            }

            if (isCanBePlayed(seekTime)) {
                stopPlayback();
                startPlayback();
            } else {
                stopPlayback();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * <p>
     * 获取当前文件
     * </p>
     *
     * @return fileInfo
     */
    private RemoteFileInfo getCurrentFile() {
        return mDownloadInitDataFetcher.getFile();

    }

    /**
     * <p>
     * 是否可以回放
     * </p>
     */
    private boolean isCanBePlayed(Calendar seekTime) {
        boolean tempReturnValue = false;
        if (null == mUIDelegate) {
            Log.e(this.getClass().getName(),
                    "(isCanBePlayed) --- mDownloadPlaybackControllerDelegate is null");
            return tempReturnValue;
        }

        RemoteFileInfo fileInfo = getCurrentFile();

        if (null == fileInfo) {
            Log.e(this.getClass().getName(), "(isCanBePlayed) --- fileInfo is null");
            return tempReturnValue;
        }

        if (null == seekTime) {
            Log.e(this.getClass().getName(), "(isCanBePlayed) --- seekTime is null");
            return tempReturnValue;
        }

        boolean isInRange = false;

        if (seekTime.compareTo(fileInfo.getFileStartTime()) >= 0
                && seekTime.compareTo(fileInfo.getFileEndTime()) <= 0) {
            isInRange = true;
        } else {
            isInRange = false;
        }

        if (isInRange) {
            if (mUIDelegate.isInSelectedTimeRange(seekTime)) {
                tempReturnValue = true;
            }

        }

        return tempReturnValue;
    }

    /**
     * <p>
     * 托动进度条的时候调用
     * </p>
     */
    public void onSeekStateChanged(boolean isSeeking) {
        if (isSeeking) {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
        } else {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
            mUIHandler.postDelayed(mAllowUpdateSeekBarTimeRunnable, 1500);
        }
    }

    private class AllowUpdateSeekBarTimeRunnable implements Runnable {
        @Override
        public void run() {
            mIsAllowUpdateSeekBarTime = true;
        }
    }

    /**
     * Works out the shown time as a base plus the frame's pts in milliseconds. The base is the
     * file start when the device cannot seek, or otherwise the device's playback open time. For
     * example, an open time of 10:05:00 and a pts of 12500 give 10:05:12.5.
     */
    private void handleDownloadVideoDataChanged(Channel channel) {
        if (channel != mChannel) {
            return;
        }

        if (null == mChannel) {
            return;
        }

        Device device = mChannel.getDevice();
        if (null == device) {
            Log.e(TAG, "(handleDownloadVideoDataChanged) --- device is null");
            return;
        }

        if (mUIDelegate == null) {
            Log.e(this.getClass().getName(),
                    "(handleDownloadVideoDataChanged) --- mDownloadPlaybackControllerDelegate is null");
            return;
        }
        // Every frame pushes the no-frame timeout another 20 s ahead, even when the time update
        // below is skipped.
        mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
        mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);


        YUVFrameData frameData = mChannel.getPlaybackFrameData();
        if (null == frameData) {
            return;
        }

        // During a drag, and for 1500 ms after it, frames still reach the UI but the seek bar time
        // is left alone.
        if (!mIsAllowUpdateSeekBarTime) {
            return;
        }

        long pbStamp = frameData.getPts();
        if (null == mPlayingRemoteFile) {
            Log.e(TAG, "(run) --- mPlayingRemoteFile is null");
            return;
        }

        Calendar seekBarNewCurrentTime;
        // The clone keeps the addition below from changing the file's or device's own Calendar.
        if (mChannel.getDevice().getCanNotSupportPlaybackSeek()) {
            seekBarNewCurrentTime = (Calendar) mPlayingRemoteFile.getFileStartTime().clone();

        } else {

            // 获取回放在打开时的起始时间
            Calendar playbackOpenTime = device.getCurPlaybackOpenTime();

            if (playbackOpenTime == null) {
                Log.e(TAG, "(run) ---playbackOpenTime is null");
                return;
            }

            seekBarNewCurrentTime = (Calendar) playbackOpenTime.clone();

        }

        seekBarNewCurrentTime.add(Calendar.MILLISECOND, (int) pbStamp);
        mUIDelegate.updateCurrentTime(seekBarNewCurrentTime);
        boolean isInSelectedTimeRange = mUIDelegate.isInSelectedTimeRange(seekBarNewCurrentTime);

        if (!isInSelectedTimeRange) {
            stopPlayback();
        }

        // An out-of-range stopPlayback above clears mPlayingRemoteFile, so this check ends the
        // method after that stop.
        if (null == mPlayingRemoteFile) {
            Log.e(TAG, "(handleDownloadVideoDataChanged) --- mPlayingRemoteFile is null");
            return;
        }

        Calendar endCalendar = mPlayingRemoteFile.getFileEndTime();

        // At or past the file end, the stop is posted at once. Within 10 s of the end, a stop is
        // scheduled for the remaining time plus 2000 ms: with 4000 ms left, it fires in 6000 ms.
        // Each frame replaces the previously scheduled stop.
        if (seekBarNewCurrentTime.compareTo(endCalendar) >= 0) {
            mUIHandler.removeCallbacks(mStopPlaybackRunnable);
            mUIHandler.post(mStopPlaybackRunnable);

        } else {
            long difTime = endCalendar.getTimeInMillis()
                    - seekBarNewCurrentTime.getTimeInMillis();
            if (difTime < 10000) {
                mUIHandler.removeCallbacks(mStopPlaybackRunnable);
                mUIHandler.postDelayed(mStopPlaybackRunnable, difTime + 2000);
            }

        }

    }

    /**
     * <p>
     * 当前时间
     * </p>
     */
    private Calendar getCurrentTime() {
        Calendar tempReturnValue;
        if (null == mUIDelegate) {
            Log.e(this.getClass().getName(),
                    "(getCurrentTime) --- mDownloadPlaybackControllerDelegate is null");
            tempReturnValue = Calendar.getInstance();
            return tempReturnValue;
        }
        tempReturnValue = mUIDelegate.getCurrentTime();
        return tempReturnValue;
    }

    /**
     * Checking mPlayingRemoteFile and the open state lets a stop queued before another stop or a
     * reopen pass without effect.
     */
    private class StopPlaybackRunnable implements Runnable {
        @Override
        public void run() {
            if (null == mChannel) {
                return;
            }
            if (!mChannel.getIsPlaybackInOpen()) {
                return;
            }

            if (null == mPlayingRemoteFile) {
                return;
            }
            stopPlayback();
        }
    }

    /**
     * Fires after FRAME_WAIT_TIMEOUT with no frame. If the UI's current time is from 0 to 4999 ms
     * before the file end, playback is stopped and reopened from the beginning. Otherwise it is
     * only stopped. For example, an end of 10:10:00 and a current time of 10:09:57 give 3000,
     * which leads to a reopen.
     */
    private class FrameWaitTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if (null == mChannel) {
                Log.e(TAG, "(run) --- mChannel is null");
                return;
            }

            boolean tempIsNearFileEndTime = false;
            Calendar tempCurrentTime = getCurrentTime();
            RemoteFileInfo tempRemoteFileInfo = getCurrentFile();

            if (null != tempCurrentTime && null != tempRemoteFileInfo) {
                long tempMillisecond = tempRemoteFileInfo.getFileEndTime().getTimeInMillis()
                        - tempCurrentTime.getTimeInMillis();
                if (tempMillisecond < 5000 && tempMillisecond >= 0) {
                    tempIsNearFileEndTime = true;
                }
            }
            if (tempIsNearFileEndTime) {
                stopPlayback();
                openPlaybackFromBeginning();
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Moves channel callbacks onto mUIHandler by posting runnables. Video and audio events from
     * other channels are dropped here, and status events are filtered by identity inside
     * PlaybackStatusChangeRunnable.
     */
    private class PlaybackObserver extends ChannelPlaybackObserver {

        @Override
        public void playbackVideoDataChanged(Channel channel) {
            if (null == channel) {
                return;
            }
            if (false == channel.equals(mChannel)) {
                return;
            }
            mUIHandler.post(new PlaybackVideoChangeRunnable(channel));
        }

        @Override
        public void playbackAudioDateChanged(Channel channel) {
            if (null == channel) {
                return;
            }
            if (false == channel.equals(mChannel)) {
                return;
            }
            mUIHandler.post(new PlaybackAudioChangeRunnable(channel));
        }

        @Override
        public void playbackStatusChanged(Channel channel) {
            mUIHandler.post(new PlaybackStatusChangeRunnable(channel));
        }

        @Override
        public void playbackRecordStateChanged(Channel channel) {

        }

    }

    /**
     * Frames are handled only while the status is open-success or waiting-stream. The first frame
     * that arrives while waiting promotes the status to open-success before the time and stop
     * handling run.
     */
    private class PlaybackVideoChangeRunnable implements Runnable {
        Channel channel = null;

        public PlaybackVideoChangeRunnable(Channel channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            if (null == channel || channel != mChannel) {
                Log.e(TAG, "(run) ---null == channel || channel != mChannel");
                return;
            }

            if (null == mUIDelegate) {
                Log.e(getClass().getName(), "(run) --- mDownloadPlaybackControllerDelegate is null");
                return;
            }

            if (!(Channel.PLAYBACK_STATUS_OPEN_SUCCESS == channel.getPlaybackStatus() || Channel.PLAYBACK_STATUS_WAITING_STREAM == channel
                    .getPlaybackStatus())) {
                return;
            }

            if (Channel.PLAYBACK_STATUS_WAITING_STREAM == channel.getPlaybackStatus()) {
                if (null != channel.getPlaybackFrameData()) {
                    channel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPEN_SUCCESS);
                }
            }

            handleDownloadVideoDataChanged(channel);

            mUIDelegate.onFrameChanged(channel.getPlaybackFrameData());

        }
    }

    private class PlaybackAudioChangeRunnable implements Runnable {

        Channel channel = null;
        BCAudioData audioData = null;

        /**
         * The audio data is cloned when the notification is built, rather than read when the
         * runnable later runs on the handler.
         */
        public PlaybackAudioChangeRunnable(Channel channel) {
            this.channel = channel;
            BCAudioData tempData = this.channel.getPlaybackAudioData();
            if (null != tempData) {
                this.audioData = (BCAudioData) tempData.clone();
            }

        }

        @Override
        public void run() {
            if (!(null != channel && audioData != null)) {
                return;
            }

            if (null == mUIDelegate) {
                Log.e(getClass().getName(), "(run) --- mDownloadPlaybackControllerDelegate is null");
                return;
            }

            Device device = channel.getDevice();

            if (null == device) {
                return;
            }

            // Audio goes to the UI only while sound is on, tagged with the music stream type.
            if (mDownloadInitDataFetcher.getIsPlayerSoundOn()) {
                audioData.setStreamType(AudioManager.STREAM_MUSIC);

                mUIDelegate.onAudioDataChanged(audioData);
            }

        }
    }

    private class PlaybackStatusChangeRunnable implements Runnable {

        Channel channel;

        public PlaybackStatusChangeRunnable(Channel channel) {
            this.channel = channel;
        }

        /**
         * The UI is told the new status before the cached status and the frame timeout are
         * updated.
         */
        @Override
        public void run() {
            if (null == channel || channel != mChannel) {
                Log.e(TAG, "(run) --- null == channel || channel != mChannel");
                return;
            }

            if (null == mUIDelegate) {
                Log.e(getClass().getName(), "(run) --- mDownloadPlaybackControllerDelegate is null");
                return;
            }

            mUIDelegate.onPlaybackStatusChanged(channel.getPlaybackStatus());
            handlePlaybackStatusChanged();

        }
    }

    /**
     * Source of this controller's inputs. Here the channel is read once at construction, the file
     * on each open, check and timeout, and the sound flag on each open and audio event.
     */
    public interface DownloadInitDataFetcher {

        Channel getSelectChannel();

        boolean getIsPlayerSoundOn();

        RemoteFileInfo getFile();

        Calendar getCurrentDate();

        Calendar getSelectTimeOnEnterDownload();

        boolean isHaveFileList();

    }

    /**
     * Implemented by the hosting view. The controller pushes frames, audio, status and the current
     * time to it, and asks it for the selected start, the current time and whether a time is in
     * the selected range.
     */
    public interface UIDelegate {

        void onFrameChanged(YUVFrameData frameData);

        void onPlaybackStatusChanged(int playbackStatus);

        void onAudioDataChanged(BCAudioData audioData);

        RemoteFileInfo getDownloadFile();

        boolean isInSelectedTimeRange(Calendar seekTime);

        Calendar getCurrentTime();

        Calendar getSelectedStartTime();

        void updateCurrentTime(Calendar newCurrentTime);

        void updateFiles(List<RemoteFileInfo> remoteFileInfos, Calendar selectedTimeOnEnterDownload);
    }

}
