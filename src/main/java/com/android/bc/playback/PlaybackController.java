/*
 * Drives remote video playback for the player's current channel. Search results from
 * PlaybackFileSearchHelper are filtered and merged by the selected motion and AI types. They are
 * then sent, with the current time and selected file, to seek bar, file list and event delegates
 * through the inner dispatcher. Session commands run as Runnables posted to the channel's Device,
 * while frame timeouts, seek settling and moving to the next file run as delayed Runnables on a
 * Handler. mChannel, mSelectedFile and mCurrentTime are the shared state all paths read, and each
 * video frame advances the time. A time in the fragment argument THE_TIME_TO_SEEK is searched for
 * and played once.
 */
package com.android.bc.playback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.SoundPlayManager;
import com.android.bc.global.UIHandler;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerChannelsController;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.player.PlaybackControllerProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Describe: a controller that manages Video replaying
 */
public class PlaybackController implements IPlayerChannelsController, PlaybackControllerProvider {
    private static final String TAG = "PlaybackController";
    /**
     * Time in milliseconds (20 s) without a video frame, after which FrameWaitTimeoutRunnable
     * either moves on to the next file or stops playback.
     */
    private static final int FRAME_WAIT_TIMEOUT = 20 * 1000;
    /**
     * Initial delay and period in milliseconds (5 minutes) of the repeating search started by
     * startAutoSearchAfterFiveMin.
     */
    private static final int AUTO_RELOAD_FILE_TIME = 5 * 60 * 1000;

    /**
     * Every delayed Runnable below is posted to this Handler and cancelled through removeCallbacks
     * on it.
     */
    private Handler mUIHandler;

    /**
     * Time shown by the seek bar and file list; playback opens at this time.
     */
    private Calendar mCurrentTime = Calendar.getInstance();
    /**
     * Day whose files are searched, filtered and shown.
     */
    private Calendar mPickedDate;

    private Channel mChannel;
    private UIDelegateDispatcher mUIDelegate = new UIDelegateDispatcher();
    /**
     * Last state sent through onRefreshStatusChange, and the value getFileRefreshState returns.
     */
    private REFRESH_MODE mRefreshMode = REFRESH_MODE.DEFAULT;
    /**
     * Per-channel only-motion flag keyed by deviceId * 100 + channelId, so each channel keeps its
     * own choice.
     */
    private HashMap<Integer, Boolean> mOnlyMotionMap = new HashMap<>();
    /**
     * Read when a session is opened; recording is refused while it is anything but 1.0.
     */
    private float mPlaybackSpeed = 1.0f;
    private FrameWaitTimeoutRunnable mFrameWaitTimeoutRunnable;
    private GotoNextFileRunnable mGotoNextFileRunnable;
    private SeekFinishRunnable mSeekFinishRunnable;
    private AllowUpdateSeekBarTimeRunnable mAllowUpdateSeekBarTimeRunnable;
    private PlaybackFileSearchHelper mSearchHelper;
    /**
     * File whose recording is playing or about to play; the posted open only goes ahead when it
     * covers the current time.
     */
    private RemoteFileInfo mSelectedFile;
    /**
     * Whether the next finished search, with nothing playing, moves the time to the start of the
     * day's first file; cleared once a pushed time starts playing.
     */
    private boolean mSeekToFirst;
    private boolean mIsPlaybackInNormalMode;
    /**
     * False while the user seeks and for 1500 ms after release, so frame timestamps do not pull
     * the seek bar back to the old position.
     */
    private boolean mIsAllowUpdateSeekBarTime;
    /**
     * True while the shown list came from cached search results; onFileSuccess then skips further
     * unfinished results until a finished one arrives.
     */
    private boolean mShowingCache;

    /**
     * Copy of the channel's playback status taken on the last onPlaybackStatusChanged.
     */
    private int mPlaybackStatus;
    private IPlayerStateProvider mPlayerStateProvider;
    private IPlayerChannelProvider mChannelProvider;
    private ICallbackDelegate mDeviceStateCallbackDelegate;
    private ICallbackDelegate mAppendSearchCallbackDelegate;
    /**
     * Selected AI types per channel, keyed like mOnlyMotionMap; an entry is created on its first
     * lookup.
     */
    private Map<Integer, SelectedMotionTypeModel> mMotionTypeMap = new HashMap<>();
    /**
     * Repeating timer of the five-minute auto search; its task runs on the timer's own thread, not
     * the Handler's.
     */
    private Timer mAutoSearchTimer;

    /**
     * Each result is handled only while the channel it is for is still the current one, so results
     * for a channel that was switched away from are dropped.
     */
    PlaybackFileSearchHelper.Callback mCallback = new PlaybackFileSearchHelper.Callback() {
        @Override
        public void onFail(int errorID, String msg, Channel channel) {
            if (mChannelProvider.getCurrentChannel().equals(channel)) {
                // A device HDD state of 1 is reported as HDD_ERROR; any other state as
                // REFRESH_FAILED.
                if (1 == channel
                        .getDevice().getPlaybackHddState()) {
                    mUIDelegate.onRefreshStatusChange(REFRESH_MODE.HDD_ERROR);
                } else {
                    mUIDelegate.onRefreshStatusChange(REFRESH_MODE.REFRESH_FAILED);
                }
            }
        }

        @Override
        public void onFileSuccess(boolean isFinished, boolean isCache, Channel channel) {
            if (mChannelProvider.getCurrentChannel().equals(channel)) {
                // Once a cached list is on screen, later unfinished results are skipped; a
                // finished result, or any result while no cached list is shown, goes through.
                if (!mShowingCache || isFinished) {
                    REFRESH_MODE newMode;
                    // Files present plus either no pending pushed time or fresh data gives
                    // REFRESH_SUCCEED; a finished empty result gives NO_FILE; anything else is
                    // still loading. For example, cached files with a pushed time pending stay
                    // REFRESHING, so the pushed time is looked up only in fresh data.
                    if (mChannel.getRemoteFiles().size() > 0 && (!isHasPushFileNeededToPlay
                            () || !isCache)) {
                        newMode = REFRESH_MODE.REFRESH_SUCCEED;
                    } else if (isFinished && mChannel.getRemoteFiles()
                            .size() == 0) {
                        newMode = REFRESH_MODE.NO_FILE;
                    } else {
                        newMode = REFRESH_MODE.REFRESHING;
                    }
                    mUIDelegate.onRefreshStatusChange(newMode);
                    if (newMode == REFRESH_MODE.REFRESH_SUCCEED) {
                        // The list is marked as cached only while the search is still running on
                        // cached data.
                        updateFileList(false, !isFinished && isCache);
                        // The jump to the day's first file happens only after the search finished
                        // and with no session open; otherwise the time stays and only the file
                        // under it is looked up again.
                        if (!mChannel.getIsPlaybackInOpen() && isFinished) {
                            seekToCurrentFile(mSeekToFirst);
                        } else {
                            seekToCurrentFile(false);
                        }
                    }
                    mShowingCache = isCache;
                    // Starts a pending pushed time if its file is now listed; mSeekToFirst is then
                    // dropped so a later search does not pull the time back to the first file.
                    boolean isNeedToSeekAndPlay = seekAndPlayIfNeed(false);
                    if (isNeedToSeekAndPlay) {
                        mSeekToFirst = false;
                    }
                }
            }
        }

        // Alarm results refresh the list; the file under the current time is re-resolved only in
        // only-motion mode, where the shown list is built from these alarm entries.
        @Override
        public void onAlarmSuccess(boolean isFinished, Channel channel) {
            if (mChannelProvider.getCurrentChannel().equals(channel)) {
                // Marked as cached until the alarm search reports finished.
                updateFileList(false, !isFinished);
                if (getIsOnlyShowMotionFiles()) {
                    seekToCurrentFile(false);
                }
            }
        }

        @Override
        public void onHddError(int errorID, String msg, Channel channel) {
            if (mChannelProvider.getCurrentChannel().equals(channel)) {
                mUIDelegate.onRefreshStatusChange(REFRESH_MODE.HDD_ERROR);
            }
        }
    };

    /**
     * Builds the list the UI shows and playback looks files up in. In only-motion mode it uses
     * type mask 4 alone and adds the merged alarm entries; otherwise it uses 1 | 2 | 4. Both use
     * the picked date and the current AI selection, and the result is sorted by RemoteFileInfo's
     * natural order. With no channel it returns an empty list.
     */
    private List<RemoteFileInfo> getFileListOfSelectedTypes() {
        List<RemoteFileInfo> res = new ArrayList<>();
        if (mChannel != null) {
            int fileType = 0;
            if (getIsOnlyShowMotionFiles()) {
                fileType |= 4;
            } else {
                fileType |= 1 | 2 | 4;
            }
            List<RemoteFileInfo> fileList = mChannel.getRemoteFilesOfSelectedTypes(fileType,
                    mPickedDate, getAiCurrType());
            if (getIsOnlyShowMotionFiles()) {
                fileList.addAll(getRemoteFilesAlarmInScheduleAfterCombine());
            }
            Collections.sort(fileList);
            res = fileList;
        }
        return res;
    }

    /**
     * Keeps the alarm-in-schedule entries whose alarm kind matches a selected AI type, without
     * merging; updateFileList passes these to file delegates for non-IPC devices.
     */
    public ArrayList<RemoteFileInfo> getRemoteFilesOfAlarmInScheduleBySelectedType() {
        ArrayList<RemoteFileInfo> newList = new ArrayList<>();
        List<RemoteFileInfo> list = mChannel.getRemoteFilesOfAlarmInSchedule();
        for (RemoteFileInfo info : list) {
            if (getAiCurrType().isSelectedPeopleType() && info.isPeopleAlarm() ||
                    getAiCurrType().isSelectedVehicleType() && info.isVehicleAlarm() ||
                    (getAiCurrType().isSelectedMdType() && info.isMdAlarm())) {
                newList.add(info);
            }
        }
        return newList;
    }

    /*
        获取要显示的AI列表
     */
    public ArrayList<RemoteFileInfo> getRemoteFilesAlarmInScheduleAfterCombine() {
        // Collects the same AI-matched entries, then merges overlapping ones into new objects for
        // the only-motion file list.
        ArrayList<RemoteFileInfo> list = new ArrayList<>();
        /*
         * 遍历所有数据，查询选中的AI类型，及是否有报警
         */
        for (RemoteFileInfo info : mChannel.getRemoteFilesOfAlarmInSchedule()) {
            if (getAiCurrType().isSelectedPeopleType() && info.isPeopleAlarm() ||
                    getAiCurrType().isSelectedVehicleType() && info.isVehicleAlarm() ||
                    (getAiCurrType().isSelectedMdType() && info.isMdAlarm())) {
                list.add(info);
            }
        }
        ArrayList<RemoteFileInfo> newList = new ArrayList<>();
        // Sorting puts overlapping entries of one file next to each other, so each entry needs
        // comparing only with the last output entry.
        Collections.sort(list);
        /*
         * 将相交的两条 AI 类型合并
         */
        RemoteFileInfo temp = null;
        for (RemoteFileInfo info : list) {
            /*
             * 判断当前info 和 是否可以合并 temp
             */
            boolean enableCombine = false;
            // Example: A (same file name, 10:00-10:02, people) then B (10:01-10:04, vehicle). B
            // starts within A, so the output holds one entry 10:00-10:04 with people and vehicle
            // both set. A later C starting at 10:05 opens a new entry.
            if (newList.size() > 0) {
                // 取最新放进去的一条，进行比较
                temp = newList.get(newList.size() - 1);
                /*
                 * 名字相同
                 * 开始时间不早于temp的开始时间
                 * 开始时间不晚于temp的结束时间
                 */
                if (TextUtils.equals(temp.getFileName(), info.getFileName()) &&
                        info.getFileStartTime().compareTo(temp.getFileStartTime()) >= 0 &&
                        info.getFileStartTime().compareTo(temp.getFileEndTime()) <= 0) {
                    enableCombine = true;
                }
            }
            // Merging edits only the copies held in newList, never the channel's own entries.
            if (enableCombine) {
                //合并两条记录
                temp.setIsMdAlarm(temp.isMdAlarm() || info.isMdAlarm());
                temp.setIsPeopleAlarm(temp.isPeopleAlarm() || info.isPeopleAlarm());
                temp.setIsVehicleAlarm(temp.isVehicleAlarm() || info.isVehicleAlarm());
                temp.setFileStartTime(temp.getFileStartTime());
                //取结束跟靠后的
                temp.setFileEndTime(temp.getFileEndTime().compareTo(info.getFileEndTime()) > 0 ? temp.getFileEndTime() : info.getFileEndTime());
            } else {
                // Each output entry is a fresh RemoteFileInfo copying the fields below, with file
                // type forced to 4, so later merges cannot change the channel's data.
                RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
                remoteFileInfo.setFileName(info.getFileName());
                remoteFileInfo.setID(info.getID());
                remoteFileInfo.setFileStartTime(info.getFileStartTime());
                remoteFileInfo.setFileEndTime(info.getFileEndTime());
                remoteFileInfo.setFileType(4);
                remoteFileInfo.setIsMdAlarm(info.isMdAlarm());
                remoteFileInfo.setIsPeopleAlarm(info.isPeopleAlarm());
                remoteFileInfo.setIsVehicleAlarm(info.isVehicleAlarm());
                remoteFileInfo.setIsAiType(info.isAiType());
                newList.add(remoteFileInfo);
            }
        }
        return newList;
    }

    /**
     * Same list that playback lookups use, so indexes passed to setSelectedFile refer to it.
     */
    @Override
    public List<RemoteFileInfo> getShowingFileList() {
        return getFileListOfSelectedTypes();
    }

    /**
     * Unfiltered alarm-in-schedule entries, or an empty list without a channel.
     */
    @Override
    public List<RemoteFileInfo> getAlarmFilesInSchedule() {
        if (mChannel == null) {
            return new ArrayList<>();
        }
        return mChannel.getRemoteFilesOfAlarmInSchedule();
    }

    /**
     * register state observer
     */
    public PlaybackController(View rootView, IPlayerChannelProvider channelProvider, IPlayerStateProvider
            playerStateProvider) {
        // Providers are stored before initData runs. The device state delegate built by
        // setListener is registered only in onPlayBackShow.
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;
        initData();
        setListener();
    }


    @Override
    public void addTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
        mUIDelegate.addTimeSeekerDelegate(notifier);
    }

    @Override
    public void removeTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
        mUIDelegate.removeTimeSeekerDelegate(notifier);
    }

    @Override
    public void addEventUIDelegate(IEventUIDelegate eventUIDelegate) {
        mUIDelegate.addUIDelegate(eventUIDelegate);
    }

    @Override
    public void removeUIDelegate(IEventUIDelegate seekerDelegate) {
        mUIDelegate.removeUIDelegate(seekerDelegate);
    }

    @Override
    public void addFileDelegate(IFilesUIDelegate f) {
        mUIDelegate.addFilesDelegate(f);
    }

    @Override
    public void removeFileDelegate(IFilesUIDelegate f) {
        mUIDelegate.removeFilesTableDelegate(f);
    }

    /**
     * Hiding the page closes an open session; the file list and selection stay.
     */
    @Override
    public void onPlayBackHide() {
        closePlaybackAction();
    }

    /**
     * Each creation resets the current channel to all files and all AI types. If the channel is
     * unchanged, it searches again (seeking to the first file) when in normal mode; otherwise
     * onCurrentChannelUpdated binds the new channel and searches.
     */
    @Override
    public void onPlayBackCreated() {
        Channel curChannel = mChannelProvider.getCurrentChannel();
        setIsOnlyShowMotionFiles(false);
        setCurrentSelectedType(true, true, true, true, true);
        if (curChannel == mChannel) {
            updatePlaybackMode();
            if (mIsPlaybackInNormalMode) {
                playbackFilesSearch(true);
            }
        } else {
            onCurrentChannelUpdated(curChannel, true);
        }
    }

    /**
     * init observer data
     */
    private void initData() {
        // Handler on the constructing thread's looper; the delayed Runnables below run there.
        mUIHandler = new Handler();
        setCurrentTime(Calendar.getInstance());
        setPickedDate(Calendar.getInstance());
        mFrameWaitTimeoutRunnable = new FrameWaitTimeoutRunnable();
        mGotoNextFileRunnable = new GotoNextFileRunnable();
        mPlaybackStatus = Channel.PLAYBACK_STATUS_NONE;
        // Starts with no channel, so this only sets the mode to not normal and notifies the event
        // delegates.
        onCurrentChannelUpdated(null, false);
        mIsAllowUpdateSeekBarTime = true;
        mAllowUpdateSeekBarTimeRunnable = new AllowUpdateSeekBarTimeRunnable();
    }

    @Override
    public void setPickedDate(Calendar instance) {
        mPickedDate = instance;
    }

    private void setListener() {
        // Whenever the current channel's device reports a connection state other than opening or
        // open, an open session is closed.
        mDeviceStateCallbackDelegate = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int msgId) {
                if (null != callbackObj && callbackObj instanceof Device) {
                    Channel channel = mChannel;
                    if (null != channel && null != channel.getDevice()) {
                        Device device = (Device) callbackObj;
                        if (channel.getDevice().equals(device)) {
                            BC_DEVICE_STATE_E state = device.getDeviceState();
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != state
                                    && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != state) {
                                closePlaybackAction();
                            }
                        }
                    }
                }
            }

            @Override
            public void failCallback(Object callbackObj, int msgID) {
            }

            @Override
            public void timeoutCallback(Object callbackObj, int msgID) {

            }
        };
    }

    /**
     * With a pushed time still pending in normal mode, the selection is cleared so
     * seekAndPlayIfNeed picks the pushed file. The connection callback registered here is removed
     * again in onPlayBackDestroy.
     */
    @Override
    public void onPlayBackShow() {
        if (mIsPlaybackInNormalMode && isHasPushFileNeededToPlay()) {
            updateSelectedFile(null);
        }
        UIHandler.getInstance().addCallbackToAll(
                BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE, mDeviceStateCallbackDelegate);

    }

    @Override
    public void onPlayBackDestroy() {
        // Unregisters both UIHandler callbacks, cancels the frame timeout and tells the search
        // helper to stop delivering results.
        UIHandler.getInstance().removeCallbackToAll(mDeviceStateCallbackDelegate);
        UIHandler.getInstance().removeCallbackToAll(mAppendSearchCallbackDelegate);
        mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
        if (mSearchHelper != null) {
            mSearchHelper.notifyNoLongerReceive();
        }
    }

    @Override
    public void onScreenModeWillChange(PLAYER_DEF.SCREEN_MODE oldScreenMode, PLAYER_DEF.SCREEN_MODE newScreenMode) {

    }

    @Override
    public void onScreenModeDidChanged(PLAYER_DEF.SCREEN_MODE oldScreenMode, PLAYER_DEF.SCREEN_MODE newScreenMode) {
    }

    /**
     * The old channel's session is closed before switching; reselecting the same channel only
     * closes it.
     */
    @Override
    public void onSelectedChannelChanged(Channel oldChannel, Channel newChannel) {
        closePlaybackAction();
        if (mChannel != newChannel) {
            onCurrentChannelUpdated(newChannel, true);
        }
    }

    @Override
    public void onVisibleChannelsChanged() {
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
    }

    /**
     * Only the current channel's device matters; new ability data can change whether playback is
     * in normal mode.
     */
    @Override
    public void onDeviceAbilityChanged(Device device) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null && channel.getDevice() != null && channel.getDevice().equals(device)) {
            updatePlaybackMode();
        }
    }

    @Override
    public void onDeviceLoginStateChanged(Device device) {
    }

    @Override
    public void onDeviceCameraStateChanged(Device device) {
    }

    /**
     * Percent of the selected file already played. For a file 10:00:00-10:10:00 at 10:02:30:
     * 150000 / 600000 = 0.25, giving 25. Times outside the file clamp to 0 or 100. For a
     * zero-length file the float division gives NaN or infinity, which the cast and clamp turn
     * into 0 or 100.
     */
    @Override
    public int getCurrentFilePlayProgress() {
        Calendar curDate = getCurrentTime();
        RemoteFileInfo file = getCurrentFile();
        if (file == null) {
            Log.e(getClass().getName(), "(getCurrentFilePlayProgress) --- currentFile is null");
            return 0;
        }
        Calendar fileStartTime = file.getFileStartTime();
        Calendar fileEndTime = file.getFileEndTime();
        float res = (curDate.getTimeInMillis() - fileStartTime.getTimeInMillis()) / (1.0f * (fileEndTime.getTimeInMillis() - fileStartTime.getTimeInMillis()));
        int resPercent = (int) (res * 100);
        if (resPercent < 0) {
            resPercent = 0;
        } else if (resPercent > 100) {
            resPercent = 100;
        }
        return resPercent;
    }

    /**
     * The speed is read only when a session opens, so a playing session is restarted at the
     * current time. A paused one is just stopped and takes the new speed on the next play.
     */
    @Override
    public void onSpeedChanged(float speed) {
        mPlaybackSpeed = speed;
        // 如果正在播放 只需要重启播放就好了
        if (mChannel != null && mChannel.getIsPlaybackInOpen()) {
            PLAYBACK_DEF.PLAYBACK_STATE curState = mChannel.getPlaybackStateJni();
            if (curState == PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED) {
                stopPlayback();
            } else {
                stopPlayback();
                startPlaybackAtCurrentTime();
            }
        }
    }

    @Override
    public float getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    @Override
    public REFRESH_MODE getFileRefreshState() {
        return mRefreshMode;
    }

    @Override
    public boolean acceptChangeScreenMode() {
        return false;
    }

    /**
     * Zoom is allowed only while the current channel's playback opened successfully.
     */
    @Override
    public boolean acceptElectronicZoomIn() {
        Channel channel = mChannelProvider.getCurrentChannel();
        return channel != null && Channel.PLAYBACK_STATUS_OPEN_SUCCESS == channel.getPlaybackStatus();
    }

    /**
     * After a type filter change, the list and the file under the current time are recomputed. An
     * open session is closed when its file is no longer among the shown files.
     */
    @Override
    public void onSelectedFileTypeChange() {
        if (mChannel != null) {
            updateFileList(false, false);
            seekToCurrentFile(false);
            if (mChannel.getIsPlaybackInOpen()
                    && (mSelectedFile == null || !getFileListOfSelectedTypes().contains(mSelectedFile))) {
                closePlaybackAction();
            }
        }
    }

    /**
     * switch landscape mode and vertical mode
     */
    public void setOrientation(boolean isHorizontalMode) {
        mUIDelegate.setOrientation(isHorizontalMode);
    }

    /**
     * update playback mode by current state
     */
    private void onCurrentChannelUpdated(Channel newChannel, boolean isNeedToClearData) {
        // Binds a new channel or none, notifies delegates and recomputes the mode, which also
        // pushes the list. The channel's status is reset to CLOSE and mute follows the sound
        // switch. Speed falls back to 1.0 on devices without replay speed-up. In normal mode a
        // search runs when asked to clear data or when the channel has no files yet.
        mChannel = newChannel;
        mUIDelegate.onChannelChange();
        updatePlaybackMode();
        if (mChannel != null) {
            mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_CLOSE);
            mChannel.setPlaybackMute(!mPlayerStateProvider.isSoundOn());
            Device device = mChannel.getDevice();
            if (device == null) {
                Log.e(getClass().getName(), "(onCurrentChannelUpdated) --- device is null");
            } else {
                if (!device.getIsSupportReplaySpeedUp()) {
                    onSpeedChanged(1.0f);
                }
                if (mIsPlaybackInNormalMode && (isNeedToClearData || newChannel.getRemoteFiles() == null
                        || newChannel.getRemoteFiles().size() == 0)) {
                    playbackFilesSearch(true);
                }
            }
        }
    }

    /**
     * @return true if playback mode is normal mode
     */
    private boolean updatePlaybackMode() {
        // Normal mode needs ability data, playback support and a HDD state other than 1 and 2.
        // Without a channel the field becomes false. Without a device, false is returned and the
        // field keeps its value. Each call with a device also pushes the file list to the UI.
        if (mChannel == null) {
            return mIsPlaybackInNormalMode = false;
        }
        boolean isPlaybackInNormalMode = false;
        Device device = mChannel.getDevice();
        if (device == null) {
            return false;
        }
        boolean isSupportPlayback = device.getIsSupportPlayback();
        boolean isLoadConfig = !device.isHasAbilityData();
        boolean isNoHDD = false;
        boolean isNeedFormat = false;
        if (1 == device.getPlaybackHddState()) {
            isNoHDD = true;
        } else if (2 == device.getPlaybackHddState()) {
            isNeedFormat = true;
        }

        updateFileList(false, true);
        isPlaybackInNormalMode = !isLoadConfig && isSupportPlayback
                && !isNoHDD && !isNeedFormat;
        return mIsPlaybackInNormalMode = isPlaybackInNormalMode;
    }

    /**
     * Copies the channel's status and restarts the frame wait timer, which is armed for 20 s only
     * while waiting for the stream. An open timeout or failure closes the session with
     * stopPlayback(false), which keeps the failure status instead of overwriting it with CLOSE.
     */
    public void onPlaybackStatusChanged() {
        if (mChannel != null) {
            mPlaybackStatus = mChannel.getPlaybackStatus();
            mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
            if (Channel.PLAYBACK_STATUS_WAITING_STREAM == mPlaybackStatus) {
                mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);
            }
            if (Channel.PLAYBACK_STATUS_OPEN_TIME_OUT == mPlaybackStatus
                    || Channel.PLAYBACK_STATUS_OPEN_FAILED == mPlaybackStatus) {
                stopPlayback(false);
            }
            if (Channel.PLAYBACK_STATUS_OPEN_SUCCESS == mPlaybackStatus) {
            } else if (Channel.PLAYBACK_STATUS_WAITING_STREAM == mPlaybackStatus) {
            }
        }
    }

    /**
     * toggle playback by its current state
     */
    @Override
    public void onBtnPlayClicked(boolean isVertical) {
        // From NONE or CLOSED this opens, from OPENED it closes and from PAUSED it resumes. From
        // STARTED it pauses when the status is OPEN_SUCCESS and closes otherwise. Each branch
        // reports an analytics event whose name depends on isVertical.
        if (mChannel != null) {
            PLAYBACK_DEF.PLAYBACK_STATE curState = mChannel.getPlaybackStateJni();
            int curStatus = mChannel.getPlaybackStatus();
            switch (curState) {
                case BCSDK_MEDIA_STATE_NONE:
                case BCSDK_MEDIA_STATE_CLOSED:
                    openPlaybackAction();
                    if (isVertical) {
                        mPlayerStateProvider.reportPbEventFb("playbackStartPlayback");
                    } else {
                        mPlayerStateProvider.reportPbEventFb("playbackCellStartClick");
                    }
                    break;
                case BCSDK_MEDIA_STATE_OPENED:
                    closePlaybackAction();
                    mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_CLOSE);
                    if (isVertical) {
                        mPlayerStateProvider.reportPbEventFb("playbackStopPlayback");
                    } else {
                        mPlayerStateProvider.reportPbEventFb("playbackCellStopClick");
                    }
                    break;
                case BCSDK_MEDIA_STATE_STARTED:
                    if (Channel.PLAYBACK_STATUS_OPEN_SUCCESS == curStatus) {
                        pausePlaybackAction();
                        if (isVertical) {
                            mPlayerStateProvider.reportPbEventFb("playbackStopPlayback");
                        } else {
                            mPlayerStateProvider.reportPbEventFb("playbackCellStopClick");
                        }
                        break;
                    } else {
                        closePlaybackAction();
                        mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_CLOSE);
                    }

                    if (isVertical) {
                        mPlayerStateProvider.reportPbEventFb("playbackStopPlayback");
                    } else {
                        mPlayerStateProvider.reportPbEventFb("playbackCellStopClick");
                    }
                    break;
                case BCSDK_MEDIA_STATE_PAUSED:
                    resumePlaybackAction();
                    if (isVertical) {
                        mPlayerStateProvider.reportPbEventFb("playbackStartPlayback");
                    } else {
                        mPlayerStateProvider.reportPbEventFb("playbackCellStartClick");
                    }
                    break;
                default:
                    Log.e(TAG, "(onBtnPlayClicked) --- Unknown playback state.");
            }
        }
    }

    @Override
    public void onBtnCaptureClicked() {
        onCaptureButtonsClick();
    }

    @Override
    public void onBtnRecordClicked() {
        onPlayRecordButtonsClick();
    }

    /**
     * tap to retry playback
     */
    @Override
    public void onReconnectViewClick(int myChannelNo) {
        // The retry acts only when the tapped cell's index maps to the channel this controller is
        // bound to.
        if (this.mChannel == mChannelProvider.getChannelAtIndex(myChannelNo)
                ) {
            openPlaybackAction();
        }
    }

    @Override
    public void onManualAlarmClick() {
    }

    @Override
    public void onBtnFluentClicked() {
        // Stream selection 0 here and 2 for the clear button; with 0, startPlaybackAtCurrentTime
        // uses the substream when the device supports substream playback.
        onStreamChanged(0);
    }

    @Override
    public void onBtnBalanceClicked() {
        // current not support
    }

    @Override
    public void onBtnClearClicked() {
        onStreamChanged(2);
    }

    /**
     * stop playback when the camera is unbound
     */
    @Override
    public void onUnbindCamera() {
        // The session is stopped before event delegates hear of the unbind.
        stopPlayback();
        mUIDelegate.onCameraUnbind();
    }

    /**
     * start playing
     */
    private void openPlaybackAction() {
        // Opens only when no session is open. If the selected file covers the current time, it
        // plays from there; a time exactly at the file's end is first moved back to its start.
        // Otherwise it selects the file at the current time, or failing that the next file, and
        // plays it from its overlap-adjusted start. With neither file, nothing opens.
        if (mChannel != null && !mChannel.getIsPlaybackInOpen()) {
            Device device = mChannel.getDevice();
            if (device != null) {
                Calendar timeNeedToPlay = getCurrentTime();
                if (null == timeNeedToPlay) {
                    timeNeedToPlay = Calendar.getInstance();
                }
                RemoteFileInfo fileToPlay;
                if (null != mSelectedFile &&
                        mSelectedFile.getFileStartTime().compareTo(timeNeedToPlay) <= 0 &&
                        mSelectedFile.getFileEndTime().compareTo(timeNeedToPlay) >= 0) {
                    if (timeNeedToPlay.equals(mSelectedFile.getFileEndTime())) {
                        updateCurrentTimeOnly(mSelectedFile.getFileStartTime());
                    }
                    startPlaybackAtCurrentTime();
                } else {
                    fileToPlay = getPlaybackFileByTime(timeNeedToPlay);
                    if (fileToPlay == null) {
                        fileToPlay = getNextFileOfTime(timeNeedToPlay);
                    }
                    if (null != fileToPlay) {
                        updateCurrentTimeAndFile(getStartTimeOfFile
                                (fileToPlay), fileToPlay);
                        startPlaybackAtCurrentTime();
                    }
                }
            }
        }
    }

    /**
     * Returns the first shown file with start <= time < end, so a time equal to one file's end
     * belongs to the following file. Null for a null time, no channel or no match.
     */
    private RemoteFileInfo getPlaybackFileByTime(Calendar time) {
        RemoteFileInfo res = null;
        if (time != null && mChannel != null) {
            List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
            if (fileList != null && fileList.size() != 0) {
                for (int i = 0; i < fileList.size(); i++) {
                    RemoteFileInfo file = fileList.get(i);
                    if (time.compareTo(file.getFileEndTime()) < 0
                            && time.compareTo(file.getFileStartTime
                            ()) >= 0) {
                        res = file;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * click the play status button to close playing
     */
    public void closePlaybackAction() {
        // Closes only an open session on a channel that has a device; stopPlayback sets the status
        // to CLOSE.
        if (mChannel != null && mChannel.getIsPlaybackInOpen()) {
            Device device = mChannel.getDevice();
            if (device != null) {
                stopPlayback();
            }
        }
    }

    /**
     * click the play status button to pause playing
     */
    private void pausePlaybackAction() {
        // Pauses only in STARTED state; the call runs on the device through post, like the other
        // session commands here.
        if (mChannel != null) {
            //if playback status is not playing, just return
            final PLAYBACK_DEF.PLAYBACK_STATE curState = mChannel.getPlaybackStateJni();
            if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED == curState) {
                final Device device = mChannel.getDevice();
                if (device != null) {
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            mChannel.pausePlayback();
                        }
                    });
                }
            }
        }
    }

    /**
     * click the play status button to resume playing
     */
    private void resumePlaybackAction() {
        // Resumes only from PAUSED; the resume itself is posted to the device.
        if (mChannel != null) {
            //if playback status is not paused, just return
            final PLAYBACK_DEF.PLAYBACK_STATE curState = mChannel.getPlaybackStateJni();
            if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == curState) {
                final Device device = mChannel.getDevice();
                if (device != null) {
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            mChannel.resumePlayback();
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks the channel OPENING, starts opening the device asynchronously and posts the open to
     * the device. The channel and selected file are captured now, but the start time is read when
     * the Runnable runs. If the device is not open by then, the status becomes OPEN_FAILED and a
     * close is posted. If the captured file does not cover the time, the status becomes
     * OPEN_FAILED without a close. Returns true once posted, not when the open succeeds.
     */
    private boolean startPlaybackAtCurrentTime() {
        if (mChannel == null) {
            Log.e(TAG, "(startPlaybackAtCurrentTime) --- channel is null");
            return false;
        }
        final Device device = mChannel.getDevice();
        if (device == null) {
            Log.e(TAG, "(startPlaybackAtCurrentTime) --- device is null");
            return false;
        }

        mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPENING);
        device.openDeviceAsync();
        final Channel channel = mChannel;
        final RemoteFileInfo selectedFile = mSelectedFile;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Boolean isSuccess = false;
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    channel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPENING);
                    final Calendar startTime = getCurrentTime();
                    if (selectedFile != null &&
                            selectedFile.getFileStartTime().compareTo(startTime) <= 0 &&
                            selectedFile.getFileEndTime().compareTo(startTime) >= 0) {
                        boolean isSubstream;
                        // Selection 0 plays the substream only on devices that support substream
                        // playback; any other selection plays the main stream.
                        if (channel.getPlaybackStreamSel() == 0 && device.getIsSupportSubStreamPlayback()) {
                            isSubstream = true;
                        } else {
                            isSubstream = false;
                        }
                        isSuccess = channel.openPlayback(selectedFile.getID(), selectedFile.getFileName(), startTime, isSubstream, mPlaybackSpeed);
                        if (isSuccess) {
                            // Mute is applied after a successful open so the new session follows
                            // the current sound switch.
                            channel.setPlaybackMute(!mPlayerStateProvider.isSoundOn());
                        }
                    } else {
                        channel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPEN_FAILED);
                        return;
                    }
                }
                if (!isSuccess) {
                    channel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPEN_FAILED);
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            channel.closePlayBack();
                        }
                    });
                }
            }
        };
        device.post(runnable);
        return true;
    }

    /**
     * Closes the session and sets the status to CLOSE.
     */
    private boolean stopPlayback() {
        return stopPlayback(true);
    }

    /**
     * A running playback recording is stopped before closing. With isNeedToUpdateState false, the
     * current status is kept, as onPlaybackStatusChanged needs after a failure. The close is
     * posted to the device; returns false only without a channel or device.
     */
    private boolean stopPlayback(boolean isNeedToUpdateState) {
        if (mChannel == null) {
            return false;
        }
        final Channel tempChannel = mChannel;
        final Device device = tempChannel.getDevice();
        if (device == null) {
            return false;
        }
        //stop record playback when close playback
        if (tempChannel.getIsPlaybackRecord()) {
            stopRecordAction();
        }
        if (isNeedToUpdateState) {
            tempChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_CLOSE);
        }
        device.post(new Runnable() {
            @Override
            public void run() {
                tempChannel.closePlayBack();
            }
        });
        return true;
    }

    /**
     * when stream changed -- low quality,high quality
     */
    private void onStreamChanged(int streamSel) {
        // Acts only when the selection differs. It clears the cached search for the picked date,
        // stores the choice in the database and, in normal mode, searches again without moving to
        // the first file.
        if (mChannel == null) {
            Log.e(TAG, "(playbackStreamClick) --- mChannel is null");
            return;
        }
        if (streamSel != mChannel.getPlaybackStreamSel()) {
            //record changed stream and update list
            mChannel.setPlaybackStreamSel(streamSel);
            PlaybackSearchInfo.clearCache(mChannel.getDevice(), mChannel, mPickedDate);
            GlobalAppManager.getInstance().updateChannelInfoInDB(mChannel.getDBChannelInfo());
            if (mIsPlaybackInNormalMode) {
                playbackFilesSearch(false);
            }
        }
    }

    /**
     * click to start and stop recording
     */
    private void onPlayRecordButtonsClick() {
        // Recording is toggled only while a session is open and not paused, and is refused with a
        // toast at any speed but 1.0. A failed stop is reported as an analytics event; the start
        // event name depends on landscape.
        if (mChannel == null) {
            Log.e(TAG, "(onPlayRecordButtonsClick) --- mChannel is null");
            return;
        }
        if (!mChannel.getIsPlaybackInOpen() || PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == mChannel.getPlaybackStateJni()) {
            return;
        }
        if (mPlaybackSpeed != 1.0f) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.remote_playback_player_can_not_record_tip);
        } else if (mChannel.getIsPlaybackRecord()) {
            boolean isStopSucc = stopRecordAction();
            if (!isStopSucc) {
                mPlayerStateProvider.reportPbEventFb("playbackRecordFailed");
            }
        } else {
            if (mPlayerStateProvider != null) {
                if (mPlayerStateProvider.getIsInLandscape()) {
                    mPlayerStateProvider.reportPbEventFb("playbackFullRecord");
                } else {
                    mPlayerStateProvider.reportPbEventFb("playbackStartRecord");
                }
            }

            startRecordAction();
        }
    }

    /**
     * start recording
     */
    private void startRecordAction() {
        // Needs storage permission and an SD card, each refusal showing the same toast; the record
        // folder is created before the channel starts recording, and a failed start shows a toast.
        boolean isPermission = PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
        if (!isPermission) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(),
                    R.string.common_capture_sdcard_unavailable);
            return;
        }

        boolean isHaveSdCard = GlobalApplication.getInstance().getIsHaveSdCard(
                mPlayerStateProvider.getPlayerContext());
        if (!isHaveSdCard) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(),
                    R.string.common_capture_sdcard_unavailable);
            return;
        }

        String snapFolderPath = GlobalApplication.getInstance().getAppRecordFolder();
        Utility.ensureDirectoryExist(snapFolderPath);

        final Channel curChannel = mChannel;
        if (curChannel == null) {
            Log.e(TAG, "(captureClick) --- curChannel is null");
            return;
        }
        Device device = curChannel.getDevice();
        if (device == null) {
            Log.e(TAG, "(startRecordAction) --- device is null");
            return;
        }

        if (!curChannel.startPlaybackRecord()) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.live_page_record_start_failed);
        }
    }

    /**
     * stop recording
     */
    private boolean stopRecordAction() {
        // Returns true without a channel; otherwise the channel's own result of stopping.
        if (mChannel == null) {
            Log.e(TAG, "(stopRecordAction) --- curChannel is null");
            return true;
        }
        return mChannel.stopPlaybackRecord();
    }

    /**
     * click to capture button
     */
    private void onCaptureButtonsClick() {
        // Captures only with OPEN_SUCCESS status and a frame available. The name joins the capture
        // folder, device name, channel name (non-IPC devices only, with / and \ replaced by _) and
        // the current milliseconds. For example, channel Front/Door on device Cam gives
        // Cam_Front_Door_playback_<millis>.jpg.
        if (mChannel == null) {
            Log.e(TAG, "(takePlaybackScreenshot) --- null channel");
            return;
        }

        /**
         * check playback state
         */
        if (Channel.PLAYBACK_STATUS_OPEN_SUCCESS != mChannel.getPlaybackStatus()) {
            return;
        }
        YUVFrameData frameData = mChannel.getPlaybackFrameData();
        if (null == frameData) {
            return;
        }

        //prepare local filename
        String snapFolderPath = GlobalApplication.getInstance().getAppUserCaptureFolder();
        String fileName;
        Boolean isCaptureSuccess = false;

        boolean isPermission = PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
        // A refused permission only shows a toast, and nothing is captured.
        if (!isPermission) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(),
                    R.string.common_capture_sdcard_unavailable);
            return;
        }

        if (!mChannel.getDevice().getIsIPCDevice()) {
            fileName = snapFolderPath
                    + mChannel.getDevice().getDeviceName() + "_"
                    +
                    String.valueOf(mChannel.getChannelName()).replace("/", "_").replace("\\", "_") + "_playback_"
                    + System.currentTimeMillis() + ".jpg";
        } else {
            fileName = snapFolderPath
                    + mChannel.getDevice().getDeviceName() + "_playback_"
                    + System.currentTimeMillis() + ".jpg";
        }
        // The file is written only when an SD card is present: the folder is ensured, the bitmap
        // compressed as JPEG at quality 100, and the bitmap recycled whether or not writing
        // worked.
        File file = new File(fileName);

        //save image to file
        boolean isHaveSdCard = GlobalApplication.getInstance().getIsHaveSdCard(
                mPlayerStateProvider.getPlayerContext()
        );

        if (isHaveSdCard) {
            Utility.ensureDirectoryExist(snapFolderPath);

            Bitmap bitmap = null;
            // An OutOfMemoryError while building the bitmap shows a toast and leaves bitmap null,
            // which then counts as a failed capture.
            try {
                bitmap = mChannel.getPlaybackCaptureBitmap();
            } catch (OutOfMemoryError e) {
                String resString = Utility.getResString(R.string.app_out_of_memory_error);
                BCToast.showToast(mPlayerStateProvider.getPlayerContext(), resString);
            }

            if (bitmap != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG,
                            100, fos);
                    fos.close();
                    isCaptureSuccess = isCompressed;
                } catch (FileNotFoundException e) {
                    isCaptureSuccess = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    isCaptureSuccess = false;
                    e.printStackTrace();
                } finally {
                    bitmap.recycle();
                }
            }
        }

        // On success, the capture sound plays, a file system update is sent for the new file and a
        // preview popup appears at dip offsets that depend on orientation.
        if (!isCaptureSuccess) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.common_capture_failed);
        } else {
            SoundPlayManager.getInstance().playCaptureSound();
            Utility.notifyFileSysUpdate(mPlayerStateProvider.getPlayerContext(), fileName);
            if (mPlayerStateProvider.getIsInLandscape()) {
                mPlayerStateProvider.showCapturePopup(Utility.dip2px(10),
                        GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(210),
                        fileName);
            } else {
                mPlayerStateProvider.showCapturePopup(Utility.dip2px(10),
                        Utility.dip2px(350),
                        fileName);
            }
        }
    }

    /**
     * playback search sdcard / hdd file according to search condition
     */
    @Override
    public void playbackFilesSearch(boolean seekToFirst) {
        // REFRESHING is reported even when there is no channel or device to search. A pending
        // pushed time first moves the picked date to its day. The helper is created once; when the
        // current channel changed, it is told to stop delivering results for the old one and
        // rebound. The third argument is false while a pushed time is pending.
        mUIDelegate.onRefreshStatusChange(REFRESH_MODE.REFRESHING);
        mSeekToFirst = seekToFirst;
        if (mChannel == null || mChannel.getDevice() == null) {
            return;
        }
        boolean needToSetPickedTime = setPickedDateToPushFileTime();
        if (mSearchHelper == null) {
            mSearchHelper = new PlaybackFileSearchHelper(mChannel);
        }
        if (mSearchHelper.mChannel != mChannelProvider.getCurrentChannel()) {
            mSearchHelper.notifyNoLongerReceive();
            mSearchHelper.mChannel = mChannelProvider.getCurrentChannel();
        }
        mSearchHelper.searchFile(this, mPickedDate, !needToSetPickedTime, mCallback);
    }

    /**
     * Re-runs the search for the picked date every five minutes, after a first wait of five
     * minutes, without seeking to the first file and through the same callback as
     * playbackFilesSearch. A cancelled Timer cannot be rescheduled, so each start creates a new
     * one.
     */
    @Override
    public void startAutoSearchAfterFiveMin() {
        mAutoSearchTimer = new Timer();
        mAutoSearchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer thread, so the search and UI updates are posted
                // to the Handler.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUIDelegate.onRefreshStatusChange(REFRESH_MODE.REFRESHING);
                        mSeekToFirst = false;
                        if (mChannel == null || mChannel.getDevice() == null) {
                            return;
                        }
                        setPickedDateToPushFileTime();
                        if (mSearchHelper == null) {
                            mSearchHelper = new PlaybackFileSearchHelper(mChannel);
                        }
                        if (mSearchHelper.mChannel != mChannelProvider.getCurrentChannel()) {
                            mSearchHelper.notifyNoLongerReceive();
                            mSearchHelper.mChannel = mChannelProvider.getCurrentChannel();
                        }
                        mSearchHelper.searchFile(PlaybackController.this, mPickedDate, false, mCallback);
                        Log.d(TAG, "run: autoSearchFileAfterFiveMinute");
                    }
                });
            }
        }, AUTO_RELOAD_FILE_TIME, AUTO_RELOAD_FILE_TIME);
    }

    @Override
    public void stopAutoSearchAfterFiveMin() {
        if (null != mAutoSearchTimer) {
            mAutoSearchTimer.cancel();
            Log.d(TAG, "run: stopAutoSearchAfterFiveMin");
        }
    }

    /**
     * 如果是从推送的图文界面跳转过来，那么就需要搜索该时间的列表
     *
     * @return 是否推送跳转播放
     */
    private boolean setPickedDateToPushFileTime() {
        // Reads the pushed time in milliseconds from the fragment arguments. Only year, month and
        // day of mPickedDate are set, so its time of day is kept; a null mPickedDate becomes a
        // copy of the pushed time. For example, a picked day two days after the push day is moved
        // back to the push day at the same clock time.
        boolean needToSetPickedTime = isHasPushFileNeededToPlay();
        if (needToSetPickedTime) {
            long timeToSeekLong = mPlayerStateProvider.getFragment().getArguments()
                    .getLong("THE_TIME_TO_SEEK", 0);
            Calendar seekTime = Calendar.getInstance();
            seekTime.setTimeInMillis(timeToSeekLong);
            if (mPickedDate == null) {
                mPickedDate = (Calendar) seekTime.clone();
            }
            // Days are compared by year and day of year.
            if (mPickedDate.get(Calendar.YEAR) != seekTime.get(Calendar.YEAR)
                    || mPickedDate.get(Calendar.DAY_OF_YEAR) != seekTime.get(Calendar.DAY_OF_YEAR)) {
                Log.d(getClass().getName(),
                        "fortest (seekAndPlayIfNeed) --- mPickedDate.set(seekTime.get(Calendar.YEAR), seekTime.get(Calendar" +
                                ".MONTH)," +
                                "seekTime.get(Calendar.DAY_OF_MONTH));");
                mPickedDate.set(seekTime.get(Calendar.YEAR), seekTime.get(Calendar.MONTH),
                        seekTime.get(Calendar.DAY_OF_MONTH));
            }
        }
        return needToSetPickedTime;
    }

    /**
     * 将时间跳转到当前选中的文件上
     *
     * @param isSeekToFirstOfDay 是否跳转到当天第一个文件的开始时间
     */
    private void seekToCurrentFile(boolean isSeekToFirstOfDay) {
        // With isSeekToFirstOfDay and files present, the time moves to midnight of the current
        // day, or to the start of the channel's first file if that starts later, selecting that
        // file. If the first file starts before midnight, the file covering midnight is selected
        // instead, possibly none. Otherwise the time stays, and the file under it is re-selected
        // with isVerySure set. Example: current 15:20 and first file at 08:05 that day gives 08:05
        // with that file selected.
        if (isSeekToFirstOfDay && !mChannel.getRemoteFiles().isEmpty()) {
            RemoteFileInfo firstFile = mChannel.getRemoteFiles().get(0);
            Calendar start = firstFile.getFileStartTime();
            Calendar newCal = (Calendar) mCurrentTime.clone();
            newCal.set(newCal.get(Calendar.YEAR), newCal.get(Calendar.MONTH), newCal.get(Calendar
                    .DAY_OF_MONTH), 0, 0, 0);
            if (start.after(newCal)) {
                newCal = start;
            } else {
                firstFile = getPlaybackFileByTime(newCal);
            }
            updateCurrentTimeAndFile(newCal, firstFile);
        } else {
            updateCurrentTimeAndFile(mCurrentTime,
                    getPlaybackFileByTime(mCurrentTime), true);
        }
    }

    /**
     * @return 有PushFile转过来的播放
     */
    private boolean isHasPushFileNeededToPlay() {
        // True when the hosting fragment has arguments with a non-zero THE_TIME_TO_SEEK; zero
        // means no pushed time.
        return mPlayerStateProvider.getFragment() != null &&
                null != mPlayerStateProvider.getFragment().getArguments() &&
                0 != mPlayerStateProvider.getFragment().getArguments()
                        .getLong("THE_TIME_TO_SEEK", 0);
    }

    /**
     * 如果传进来的data有时间，就直接跳转过去播放
     *
     * @param isNoneSeekToLast 没找到文件的话，是否选择最后的一个文件
     */
    private boolean seekAndPlayIfNeed(boolean isNoneSeekToLast) {
        // Plays the pushed time once. The file covering it is selected; with isNoneSeekToLast and
        // no such file, the last file ending by then is played from its start. After starting, the
        // argument is reset to 0 so later searches do not jump there again. Returns false and
        // keeps the argument when no file is found yet, so a later search result can try again.
        if (isHasPushFileNeededToPlay()) {
            long timeToSeekLong = mPlayerStateProvider.getFragment().getArguments()
                    .getLong("THE_TIME_TO_SEEK", 0);
            Calendar seekTime = Calendar.getInstance();
            seekTime.setTimeInMillis(timeToSeekLong);
            RemoteFileInfo fileToPlay = getPlaybackFileByTime(seekTime);
            if (isNoneSeekToLast && fileToPlay == null) {
                fileToPlay = getLastFileOfTime(seekTime);
                if (fileToPlay != null) {
                    seekTime = fileToPlay.getFileStartTime();
                    Log.d(getClass().getName(), "fortest (seekAndPlayIfNeed) --- " +
                            " playbackFileByTime.getFileStartTime()");
                }
            }
            if (fileToPlay != null) {
                Log.d(getClass().getName(), "fortest (updateFileList) ---" +
                        " start time file to play: seekTime");
                updateCurrentTimeAndFile(seekTime, fileToPlay);
                startPlaybackAtCurrentTime();
            } else {
                return false;
            }
            mPlayerStateProvider.getFragment().getArguments().putLong("THE_TIME_TO_SEEK", 0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentTime(Calendar currentDate) {
        mCurrentTime = currentDate;
    }

    @Override
    public Calendar getCurrentTime() {
        return mCurrentTime;
    }

    @Override
    public Calendar getPickedDate() {
        return mPickedDate;
    }

    @Override
    public RemoteFileInfo getCurrentFile() {
        return mSelectedFile;
    }

    /**
     * select the file at the index of the shown list, move the current time to its start time
     * and reopen playback
     */
    @Override
    public void setSelectedFile(int index) {
        // Pending seek and next-file Runnables are cancelled first so they cannot replace this
        // choice. An index past the list's end does nothing. The time moves to the file's
        // overlap-adjusted start, and the selection is set without notifying file delegates. When
        // the picked date has today's day of year, an append search fetches newer files. Playback
        // reopens unless the cellular data reminder must be shown first.
        removeSeekFinishDelayedRunnable();
        mUIHandler.removeCallbacks(mGotoNextFileRunnable);
        List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
        if (fileList.size() > index) {
            RemoteFileInfo selectedFile = fileList.get(index);
            mSelectedFile = selectedFile;
            setCurrentTime(getStartTimeOfFile(selectedFile));
            if (mPickedDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                appendSearch();
            }
            closePlaybackAction();
            if (!CellularDataReminder.getInstance().shouldRemindCellularData()) {
                openPlaybackAction();
            }
        }
    }

    /**
     * Runs only after a successful search, with none in progress. It asks for files from 30 s
     * after the end of the channel's last listed file up to 23:59:59 of the picked day; a last
     * file ending 14:20:10 gives 14:20:40 to 23:59:59. It reads the last entry of that list, so
     * the list has to be non-empty. Only the newest success callback stays registered; on success,
     * the list and selected file are pushed to the UI again.
     */
    private void appendSearch() {
        if (mChannel.getSearchInfo().getStatus() == PlaybackSearchInfo.SEARCH_STATUS.SUCCEED && !mChannel.isSearching()) {
            List<RemoteFileInfo> fileList = mChannel.getRemoteFiles();
            final Calendar start = (Calendar) fileList.get(fileList.size() - 1).getFileEndTime().clone();
            start.add(Calendar.SECOND, 30);
            final Calendar endTime = (Calendar) mPickedDate.clone();
            endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            if (mAppendSearchCallbackDelegate != null) {
                UIHandler.getInstance().removeCallbackToAll(mAppendSearchCallbackDelegate);
            }
            mAppendSearchCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int msgID) {
                    updateFileList(false, false);
                    updateSelectedFile(getCurrentFile());
                }

                @Override
                public void failCallback(Object callbackObj, int msgID) {

                }

                @Override
                public void timeoutCallback(Object callbackObj, int msgID) {

                }
            };
            mChannel.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mChannel.remoteAppendSearch(start, endTime);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E state, int errorid) {
                }
            }, BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, mAppendSearchCallbackDelegate, false);
        }
    }

    /**
     * Start time for playing a file. When the previous shown file ends after this one starts,
     * playback starts 10 ms after that end, or at this file's end if the previous file covers it
     * entirely. Example: previous ends 10:05:00 and this file runs 10:04:00-10:10:00, giving
     * 10:05:00.010; a previous end of 10:12:00 gives 10:10:00. Null for a null file.
     */
    private Calendar getStartTimeOfFile(RemoteFileInfo file) {
        Calendar res;
        if (file == null) {
            Log.e(getClass().getName(), "(getStartTimeOfFile) ---" +
                    "remoteFileInfo is null");
            res = null;
        } else {
            List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
            res = file.getFileStartTime();
            // if the previous file overlaps this one, start right after the previous file ends
            int index = fileList.indexOf(file);
            if (index > 0) {
                RemoteFileInfo lastFile = fileList.get(index - 1);
                Calendar end = lastFile.getFileEndTime();
                if (end.compareTo(res) > 0) {
                    if (end.compareTo(file.getFileEndTime()) > 0) {
                        res = file.getFileEndTime();
                    } else {
                        // Cloned so that adding 10 ms does not change the previous file's end
                        // time.
                        res = (Calendar) end.clone();
                        res.add(Calendar.MILLISECOND, 10);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Key example: device 3, channel 5 gives 305. Without a channel, the value is not stored.
     */
    @Override
    public void setIsOnlyShowMotionFiles(boolean isOnlyShowMotionFiles) {
        if (mChannel != null) {
            int key = mChannel.getDeviceId() * 100 +
                    mChannel.getChannelId();
            mOnlyMotionMap.put(key, isOnlyShowMotionFiles);
        }
    }

    /**
     * False unless a value was stored for the current channel.
     */
    @Override
    public boolean getIsOnlyShowMotionFiles() {
        boolean get = false;
        if (mChannel != null) {
            int key = mChannel.getDeviceId() * 100 +
                    mChannel.getChannelId();
            if (mOnlyMotionMap.containsKey(key)) {
                get = mOnlyMotionMap.get(key);
            }
        }
        return get;
    }

    @Override
    public SelectedMotionTypeModel getCurrentSelectedType() {
        return getAiCurrType();
    }

    /**
     * Without a channel the key is 0; otherwise it is deviceId * 100 + channelId, taken from the
     * channel's device. A missing entry is replaced by a new model stored under the key, so the
     * result is never null and edits to it stay with that channel.
     */
    private SelectedMotionTypeModel getAiCurrType() {
        int key = 0;
        if (mChannel != null) {
            int deviceId = mChannel.getDevice().getDeviceId();
            int channelId = mChannel.getChannelId();
            key = deviceId * 100 + channelId;
        }
        SelectedMotionTypeModel res = null;
        if (mMotionTypeMap.containsKey(key)) {
            res = mMotionTypeMap.get(key);
        }

        if(res == null){
            res = new SelectedMotionTypeModel();
            mMotionTypeMap.put(key,res);
        }
        return res;
    }

    /**
     * Writes into the per-channel model, so the choice sticks to the current channel.
     */
    @Override
    public void setCurrentSelectedType(boolean isSelectedPeopleType, boolean isSelectedVehicleType, boolean isSelectedFaceType, boolean isSelectedAnimalType, boolean isSelectedMdType) {
        getAiCurrType().setData(isSelectedPeopleType,isSelectedVehicleType,isSelectedFaceType,isSelectedAnimalType,isSelectedMdType);
    }

    /**
     * These counts come from the channel's last search info and need a bound channel.
     */
    @Override
    public int getAllVideoNumber() {
        return mChannel.getSearchInfo().getAllVideoNumber();
    }

    @Override
    public int getAllAlarmVideoNumber() {
        return mChannel.getSearchInfo().getAllAlarmVideoNumber();
    }

    @Override
    public int getOnlyHumanVideoNumber() {
        return mChannel.getSearchInfo().getOnlyHumanVideoNumber();
    }

    @Override
    public int getOnlyVehicleVideoNumber() {
        return mChannel.getSearchInfo().getOnlyVehicleVideoNumber();
    }

    @Override
    public int getOtherVideoNumber() {
        return mChannel.getSearchInfo().getOtherVideoNumber();
    }

    @Override
    public List<? extends RemoteFileInfo> getAllFileList() {
        return mChannel.getRemoteFiles();
    }

    @Override
    public boolean getIsFileSearchFinish() {
        return mChannel.isSearchFinished();
    }

    @Override
    public boolean getIsAlarmSearchFinish() {
        return mChannel.isAlarmSearchFinished();
    }

    @Override
    public void clearAiType() {
        getAiCurrType().setValue(19);
    }

    /**
     * Applies a finished seek 800 ms after release. The selected file is kept if it covers the
     * seek time; otherwise the file at that time is looked up and selected. With a session open, a
     * paused session is closed. A playing one restarts at the current time, moves to the next
     * file's start when no file covers the seek time, or stops when no file follows.
     */
    private class SeekFinishRunnable implements Runnable {
        private Calendar seekTime;

        public SeekFinishRunnable() {
            super();
        }

        /**
         * Receives a clone of the seek time, so later changes to the caller's Calendar cannot move
         * it.
         */
        public void setSeekTime(Calendar seekTime) {
            this.seekTime = seekTime;
        }

        // will run in main thread
        @Override
        public void run() {
            if (seekTime == null) {
                Log.e(getClass().getName(), "(run) --- seekTime is null");
                return;
            }
            if (mChannel == null) {
                return;
            }
            Device device = mChannel.getDevice();
            if (device == null) {
                Log.e(TAG, "(run) --- device is null");
                return;
            }
            RemoteFileInfo fileToPlay;
            if (mSelectedFile != null
                    && mSelectedFile.getFileStartTime().compareTo(seekTime) <= 0
                    && mSelectedFile.getFileEndTime().compareTo(seekTime) >= 0) {
                fileToPlay = mSelectedFile;
            } else {
                fileToPlay = getPlaybackFileByTime(seekTime);
                updateSelectedFile
                        (fileToPlay);
            }
            if (mChannel.getIsPlaybackInOpen()) {
                if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == mChannel.getPlaybackStateJni()) {
                    stopPlayback();
                } else {
                    if (fileToPlay != null) {
                        stopPlayback();
                        startPlaybackAtCurrentTime();
                    } else {
                        RemoteFileInfo nextFile = getNextFileOfTime(seekTime);
                        if (nextFile == null) {
                            stopPlayback();
                        } else {
                            updateCurrentTimeAndFile(nextFile.getFileStartTime(),
                                    nextFile);
                            stopPlayback();
                            startPlaybackAtCurrentTime();
                        }
                    }
                }
            }
        }
    }

    /**
     * allows the seek bar time to follow the playing video again after a seek has settled
     */
    private class AllowUpdateSeekBarTimeRunnable implements Runnable {
        @Override
        public void run() {
            mIsAllowUpdateSeekBarTime = true;
        }
    }

    /**
     * Cancels a pending seek finish, if one was ever created.
     */
    private void removeSeekFinishDelayedRunnable() {
        if (mSeekFinishRunnable != null) {
            mUIHandler.removeCallbacks(mSeekFinishRunnable);
        }
    }

    /**
     * While seeking, frame time updates, pending next-file switches and seek finishes are
     * suspended. On release, frames may update the time again after 1500 ms, and the seek is
     * applied after 800 ms. A new release within 800 ms replaces the pending one, and a null
     * currTime only restarts the 1500 ms wait.
     */
    @Override
    public void onSeekStateChanged(boolean isSeeking, Calendar currTime) {
        if (isSeeking) {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
            mUIHandler.removeCallbacks(mGotoNextFileRunnable);
            removeSeekFinishDelayedRunnable();
        } else {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
            mUIHandler.postDelayed(mAllowUpdateSeekBarTimeRunnable, 1500);
            removeSeekFinishDelayedRunnable();
            if (mSeekFinishRunnable == null) {
                mSeekFinishRunnable = new SeekFinishRunnable();
            }
            if (currTime != null) {
                mSeekFinishRunnable.setSeekTime((Calendar) currTime.clone());
                mUIHandler.postDelayed(mSeekFinishRunnable, 800);
            }
        }
    }

    /**
     * Moves from the selected file to the one after it in the shown list, starting at its
     * overlap-adjusted start. Does nothing without an open session or a selection. Otherwise the
     * session is always stopped, and nothing reopens when the selected file is last or not listed.
     */
    private class GotoNextFileRunnable implements Runnable {

        @Override
        public void run() {
            if (mChannel == null || !mChannel.getIsPlaybackInOpen() || mSelectedFile == null) {
                return;
            }
            RemoteFileInfo nextFile = null;
            List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
            if (fileList != null || fileList.size() != 0) {
                int curIndex = fileList.indexOf(mSelectedFile);
                if (-1 != curIndex && curIndex <= fileList.size() - 2) {
                    nextFile = fileList.get(curIndex + 1);
                }
            }
            stopPlayback();
            if (null != nextFile) {
                Calendar nextFileStartTime = getStartTimeOfFile(nextFile);
                updateCurrentTimeAndFile(nextFileStartTime, nextFile);
                startPlaybackAtCurrentTime();
            }
        }

    }

    /**
     * Returns the first shown file that starts after time, among files starting on the same day of
     * year as time or at hour 0. Example: time 22:00 with files at 21:00 and 23:30 that day gives
     * the 23:30 file; a file at 00:15 on another day also qualifies.
     */
    private RemoteFileInfo getNextFileOfTime(Calendar time) {
        if (time == null) {
            return null;
        }
        if (mChannel == null) {
            Log.e(TAG, "(getNextFileOfTime) --- mChannel is null");
            return null;
        }
        RemoteFileInfo res = null;
        List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
        if (fileList != null && fileList.size() != 0) {
            for (int i = 0; i < fileList.size(); i++) {
                RemoteFileInfo temp = fileList.get(i);
                // only files starting on the same day, or in the first hour of a day
                if (temp.getFileStartTime().get(Calendar.DAY_OF_YEAR) == time.get(Calendar
                        .DAY_OF_YEAR)
                        || temp.getFileStartTime().get(Calendar.HOUR_OF_DAY) <= 0) {
                    if (temp.getFileStartTime().
                            after(time)) {
                        res = temp;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Walks the shown list and returns the entry before the first one ending after time, that is
     * the last file already ended in list order. Null when the first file already ends after time
     * or the list is empty.
     */
    private RemoteFileInfo getLastFileOfTime(Calendar time) {
        if (time == null) {
            return null;
        }
        if (mChannel == null) {
            Log.e(TAG, "(getNextFileOfTime) --- mChannel is null");
            return null;
        }
        RemoteFileInfo res = null;
        List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
        if (fileList != null && fileList.size() != 0) {
            for (int i = 0; i < fileList.size(); i++) {
                RemoteFileInfo temp = fileList.get(i);
                if (temp.getFileEndTime().after(time)) {
                    Log.d(getClass().getName(), "fortest (getLastFileOfTime) ---" +
                            " find the file.print the next of it");
                    break;
                }
                res = temp;
            }
        }
        return res;
    }

    /**
     * Runs 20 s after the stream wait starts or after the last frame. If the current time is 0 to
     * 4999 ms before the selected file's end, playback moves on to the next file; otherwise the
     * stalled session is stopped.
     */
    private class FrameWaitTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if (mChannel == null) {
                Log.e(TAG, "(run) --- mChannel is null");
                return;
            }
            boolean isGotoNext = false;
            Calendar curTime = getCurrentTime();
            RemoteFileInfo curFileInfo = getCurrentFile();
            if (curTime != null && curFileInfo != null) {
                long leftTime = curFileInfo.getFileEndTime().getTimeInMillis()
                        - curTime.getTimeInMillis();
                if (leftTime < 5000 && leftTime >= 0) {
                    isGotoNext = true;
                }
            }
            if (isGotoNext) {
                mUIHandler.removeCallbacks(mGotoNextFileRunnable);
                mUIHandler.post(mGotoNextFileRunnable);
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * on every new frame, restart the FRAME_WAIT_TIMEOUT check and move the current time to the
     * frame's position. When the time reaches the end of the selected file, or is close to it,
     * schedule playing the next file.
     */
    public void onPlaybackVideoDataChanged(Channel ch) {
        // Ignores frames of other channels and re-arms the 20 s timeout on each frame. The time is
        // only moved when no seek is settling. It becomes the playback open time, or on devices
        // that cannot seek the file's start, plus the frame timestamp divided by 1000 as seconds;
        // a timestamp of 65400 adds 65 s.
        if (!(ch == mChannel && mChannel != null)) {
            return;
        }
        //reset time out runnable when get callback
        final Device device = mChannel.getDevice();
        if (device == null) {
            Log.e(TAG, "(onPlaybackVideoDataChanged) --- device is null");
            return;
        }
        mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
        mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);

        YUVFrameData frameData = mChannel.getPlaybackFrameData();
        if (frameData == null || !mIsAllowUpdateSeekBarTime) {
            return;
        }

        long pbStamp = frameData.getPts();
        if (mSelectedFile == null) {
            Log.e(TAG, "(run) --- mPlayingRemoteFile is null");
            return;
        }
        final Calendar seekBarNewCurrentTime;
        if (!mChannel.getDevice().getCanNotSupportPlaybackSeek()) {
            Calendar playbackOpenTime = device.getCurPlaybackOpenTime();
            if (playbackOpenTime == null) {
                Log.e(TAG, "(run) ---playbackOpenTime is null");
                return;
            }
            seekBarNewCurrentTime = (Calendar) playbackOpenTime.clone();
        } else {
            seekBarNewCurrentTime = (Calendar) mSelectedFile.getFileStartTime().clone();
        }
        // Integer division truncates, so the time advances in whole-second steps.
        int secondToAdd = (int) (pbStamp / 1000);
        seekBarNewCurrentTime.add(Calendar.SECOND, secondToAdd);
        updateCurrentTimeOnly(seekBarNewCurrentTime);
        Calendar fileEndCal = mSelectedFile.getFileEndTime();
        if (seekBarNewCurrentTime.compareTo(fileEndCal) >= 0) {
            // If now is the end of the video file,go to the next file immediately
            Log.d(TAG, "(onPlaybackVideoDataChanged) --- " +
                    " start" + " next file immediately");
            mUIHandler.removeCallbacks(mGotoNextFileRunnable);
            mUIHandler.post(mGotoNextFileRunnable);
        } else {
            // If less than 10 seconds are left, go to the next file 2 seconds after the
            // expected end of this one
            long timeDiff = fileEndCal.getTimeInMillis() - seekBarNewCurrentTime
                    .getTimeInMillis();
            // Example: 7000 ms left schedules the next file in 9000 ms. Each later frame with
            // under 10 s left replaces that schedule using its own remaining time.
            if (timeDiff < 10000) {
                mUIHandler.removeCallbacks(mGotoNextFileRunnable);
                mUIHandler.postDelayed(mGotoNextFileRunnable, timeDiff + 2000);
            }
        }
    }

    /**
     * Applies to the provider's current channel, which is muted when the switch is off.
     */
    @Override
    public void onSoundStateChanged(boolean isChecked) {
        Channel curPlayChannel = mChannelProvider.getCurrentChannel();
        if (curPlayChannel != null) {
            curPlayChannel.setPlaybackMute(!isChecked);
        }
    }

    /**
     * File delegates are notified only when the file object differs; the time is then updated for
     * seek bars and file lists.
     */
    private void updateCurrentTimeAndFile(Calendar newTime, RemoteFileInfo newFile) {
        RemoteFileInfo curFile = getCurrentFile();
        if (newFile != curFile) {
            updateSelectedFile(newFile);
        }
        updateCurrentTimeOnly(newTime);
    }

    /**
     * Switching to a file with a different start, while the picked date has today's day of year,
     * first runs an append search. Only the selected file changes here, reported with isVerySure;
     * the current time is not touched.
     */
    private void updateCurrentTimeAndFile(Calendar newTime, RemoteFileInfo newFile, boolean isVerySure) {


        if (newFile != null
                && mSelectedFile != null
                && !newFile.getFileStartTime().equals(mSelectedFile.getFileStartTime())
                && mPickedDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            appendSearch();
        }
        mSelectedFile = newFile;
        mUIDelegate.onSelectedFileChanged(newFile, isVerySure);
    }

    /**
     * Sets the selection and notifies file delegates without touching the current time.
     */
    @Override
    public void updateSelectedFile(RemoteFileInfo newFile) {
        mSelectedFile = newFile;
        mUIDelegate.onSelectedFileChanged(newFile);
    }

    private void updateCurrentTimeOnly(Calendar newTime) {
        setCurrentTime(newTime);
        mUIDelegate.setCurrentTime(newTime);
    }

    /**
     * Pushes the shown list and, for non-IPC devices only, the AI-filtered alarm entries to the
     * delegates, along with the picked date and the cache flag.
     */
    private void updateFileList(boolean isSeekToFirst, boolean isCache) {
        if (mChannel != null) {
            List<RemoteFileInfo> alarmFiles = mChannel.getDevice().getIsIPCDevice()
                    ? null : getRemoteFilesOfAlarmInScheduleBySelectedType();
            List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
            mUIDelegate.setFilesInfo(fileList, alarmFiles, mPickedDate, isCache);
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * @Description dispatch refresh state / current time / current file change notification
     */
    private class UIDelegateDispatcher implements IEventUIDelegate {
        /**
         * Orientation a seek bar must match to receive time and file updates.
         */
        private boolean mIsLandscape;
        /**
         * Sets of delegates; registering the same delegate twice keeps one entry.
         */
        Set<ITimeSeekerUIDelegate> mSeekerNotifiers = new HashSet<>();
        private Set<IEventUIDelegate> mUIDelegates = new HashSet<>();
        Set<IFilesUIDelegate> mFilesNotifiers = new HashSet<>();

        /**
         * Switching orientation recomputes the mode, which also pushes the file list. It then
         * re-sends the current time to seek bars of the new orientation and copies the timeline
         * scale over.
         */
        private void setOrientation(boolean isLandscape) {
            mIsLandscape = isLandscape;
            updatePlaybackMode();
            setCurrentTime(getCurrentTime());
            passMarginValue(mIsLandscape);
        }

        private void addUIDelegate(IEventUIDelegate delegate) {
            this.mUIDelegates.add(delegate);
        }

        private void removeUIDelegate(IEventUIDelegate delegate) {
            this.mUIDelegates.remove(delegate);
        }


        /**
         * With two or more seekers, the scale margin of a seeker in the other orientation is given
         * to one in the target orientation, so the new one shows the same scale. With several
         * seekers per orientation, the last one iterated wins.
         */
        private void passMarginValue(boolean isPassToLandscape) {
            if (mSeekerNotifiers.size() < 2) {
                return;
            }
            float margin = 0;
            ITimeSeekerUIDelegate delegateFrom = null;
            ITimeSeekerUIDelegate delegateTo = null;
            for (ITimeSeekerUIDelegate notifier : mSeekerNotifiers) {
                if (notifier.getIsLandscape() == isPassToLandscape) {
                    delegateTo = notifier;
                } else {
                    delegateFrom = notifier;
                    margin = notifier.getScaleMarginPerMinute();
                }
            }
            if (delegateFrom == null || delegateTo == null) {
                return;
            }
            delegateTo.setScaleMarginPerMinute(margin);
        }

        private void addTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
            this.mSeekerNotifiers.add(notifier);
        }

        private void removeTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
            this.mSeekerNotifiers.remove(notifier);
        }

        private void addFilesDelegate(IFilesUIDelegate f) {
            this.mFilesNotifiers.add(f);
        }

        private void removeFilesTableDelegate(IFilesUIDelegate f) {
            this.mFilesNotifiers.remove(f);
        }

        /**
         * Seek bars of the current orientation get the time. Every file delegate gets it with the
         * selected file's index in the shown list, or -1 when nothing is selected or the file is
         * not listed.
         */
        void setCurrentTime(Calendar currentTime) {
            for (ITimeSeekerUIDelegate notifier : mSeekerNotifiers) {
                if (notifier.getIsLandscape() == mIsLandscape) {
                    notifier.updateCurrentTimeUi(currentTime);
                }
            }
            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                int selectedFileIndex = -1;
                RemoteFileInfo currentFile = getCurrentFile();
                if (currentFile != null) {
                    selectedFileIndex = getFileListOfSelectedTypes().indexOf(currentFile);
                }
                filesTableUIDelegate.onUpdateCurrentTime(currentTime, selectedFileIndex);
            }
        }

        /**
         * Seek bars of the current orientation get the list and date; every file delegate also
         * gets the alarm entries and the cache flag.
         */
        void setFilesInfo(List<RemoteFileInfo> fileInfo, List<RemoteFileInfo> alarmInSchedule,
                          Calendar dateToSet, boolean isCache) {
            for (ITimeSeekerUIDelegate notifier : mSeekerNotifiers) {
                if (notifier.getIsLandscape() == mIsLandscape) {
                    notifier.updateFilesInfoUi(fileInfo, dateToSet);
                }
            }
            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                filesTableUIDelegate.onUpdateFilesInfo(fileInfo, alarmInSchedule, dateToSet,
                        isCache);
            }
        }

        void onSelectedFileChanged(RemoteFileInfo newSelected) {
            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                filesTableUIDelegate.onCurrentFileChange(newSelected);
            }
        }

        void onSelectedFileChanged(RemoteFileInfo newSelected, boolean isVerifySure) {
            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                filesTableUIDelegate.onCurrentFileChange(newSelected, isVerifySure);
            }
        }

        @Override
        public void onCameraUnbind() {
            for (IEventUIDelegate delegate : mUIDelegates) {
                delegate.onCameraUnbind();
            }
        }

        /**
         * Stores the mode for getFileRefreshState before telling the file delegates.
         */
        public void onRefreshStatusChange(REFRESH_MODE mode) {
            mRefreshMode = mode;
            for (IFilesUIDelegate delegate : mFilesNotifiers) {
                delegate.onFileStateChanged(mode);
            }
        }

        @Override
        public void onChannelChange() {
            for (IEventUIDelegate delegate : mUIDelegates) {
                delegate.onChannelChange();
            }
        }
    }

    /**
     * Registered once per orientation; getIsLandscape decides which instance receives time and
     * list updates.
     */
    public interface ITimeSeekerUIDelegate {
        void updateCurrentTimeUi(Calendar currentTime);

        void updateFilesInfoUi(List<RemoteFileInfo> fileInfo, Calendar dateToSet);

        boolean getIsLandscape();

        float getScaleMarginPerMinute();

        void setScaleMarginPerMinute(float margin);
    }

    public interface IFilesUIDelegate {
        /**
         * @param selectedFileIndex index of the current file in the shown list, -1 if none
         */
        public void onUpdateCurrentTime(Calendar currentTime, int selectedFileIndex);

        /**
         * When file search finished, need to update playback file list
         */
        void onUpdateFilesInfo(List<RemoteFileInfo> fileList, List<RemoteFileInfo>
                alarmFiles, Calendar showingDay, boolean isCache);

        public void onCurrentFileChange(RemoteFileInfo info);

        public void onCurrentFileChange(RemoteFileInfo info, boolean isVerifySure);

        public void onFileStateChanged(REFRESH_MODE mode);
    }

    public interface IEventUIDelegate {
        void onCameraUnbind();

        void onChannelChange();
    }

    /**
     * States sent to file delegates through onRefreshStatusChange.
     */
    public enum REFRESH_MODE {
        DEFAULT, REFRESHING, REFRESH_FAILED, REFRESH_SUCCEED, NO_FILE, NEED_REFRESH, HDD_ERROR;
    }

    abstract class FileSearchCallback implements ICallbackDelegate {
        boolean isSeekToStartAfterSearch = false;

    }

}
