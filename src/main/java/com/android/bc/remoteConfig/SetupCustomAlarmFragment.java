/*
 * Runs a device settings screen that records a custom alarm sound of up to five seconds from the
 * microphone into a temporary PCM file, imports it into the selected camera channel, lets the user
 * play it on the device and saves it as the channel's ringtone. Entering the page fetches the
 * channel's ringtone ability and mutes alarm audio, using a MultiTaskStateMonitor that reports
 * once every tracked command has finished; leaving the page sends the unmute again. The current
 * screen state in mLastStatus decides what the record button does, and mIsHasRecordingToSend makes
 * both Play and Apply import a new recording first. Recording depends on the ringtone ability
 * loaded on entry, because it supplies the channel count, sample precision and sample rate. Saving
 * sends save, unmute and ringtone-select commands plus one command that turns the alarm sound on,
 * and the page closes only when every one of them succeeds.
 */
package com.android.bc.remoteConfig;

import android.media.AudioFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCAudioRecord;
import com.android.bc.component.LoadingButton;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.component.RecordStatusView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers register an OnCustomDataChangeListener to be told, when the page closes, that Apply was
 * pressed during this visit.
 */
public class SetupCustomAlarmFragment extends BaseRemoteLoadFragment implements View.OnClickListener {
    /**
     * One delegate per device command, unregistered together in removeCallbacksOnDestroy; most are
     * built on first use and reused, while mTransferCallback is rebuilt on every transfer.
     */
    private ICallbackDelegate mGetRingtoneAbilityCallback;
    private ICallbackDelegate mMuteRingtoneCallback;
    private ICallbackDelegate mTransferCallback;
    private ICallbackDelegate mTriggerCameraSirenCallback;
    private ICallbackDelegate mSaveRingtoneCallback;
    private ICallbackDelegate mDisableMuteCallback;
    private ICallbackDelegate mSetRingtoneCfgCallback;
    private ICallbackDelegate mSetRfSoundOnCallback;
    private ICallbackDelegate mSetAudioTaskCallback;
    private ICallbackDelegate mSetMotionCallback;

    /**
     * Screen states passed to setViewStatus; onClick reads the current one to decide whether the
     * record button records or only resets the screen.
     */
    private static final int NO_RECORD = 0;
    private static final int RECORDING = 1;
    private static final int SENDING_TO_BOARD = 2;
    private static final int LISTENING_ON_BOARD = 3;
    private static final int TRIGGER_ALARM_FAILED = 4;
    private static final int RECORD_FINISH = 5;
    /**
     * -1 matches no state, so the first setViewStatus(NO_RECORD) from findContainerChildViews is
     * not skipped by the same-state check.
     */
    private int mLastStatus = -1;


    private TextView mTvStatus;
    private View mImRecord;
    private TextView mTvRecord;
    private View mImPlay;
    private View mTvPlay;
    private LoadingButton mLoadingButtonApply;
    private RecordStatusView mRecordStatusView;
    /**
     * Replaced by a new instance on each recording; the constructor creates one so that
     * startRecord's isStop() check always has an object, even before the first recording.
     */
    private RecordCountdownRunnable mRecordCountdownRunnable;

    /**
     * Shared by the load batch and the save batch; init() is called before each batch so that
     * results from an earlier batch do not count.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    private OnCustomDataChangeListener mOnCustomDataChangeListener;
    private BCAudioRecord mAudioRecord = new BCAudioRecord();




    /**
     * Set in initData to names in the app temp directory: the PCM file receives raw microphone
     * samples and the ADPCM name is given to importRingtoneJni together with it.
     */
    public String PCM_FILE_NAME;
    public String ADPCM_FILE_NAME;
    /**
     * Opened anew by each startRecord, written by the record delegate, and closed by stopRecord or
     * when starting fails.
     */
    private FileOutputStream fileOutputStream;
    /**
     * True from the moment an import's reply delegate is registered until that reply, a failure or
     * a timeout arrives; while true, another transfer does not import the file again and only
     * swaps the reply delegate.
     */
    private boolean mIsWaitingTransferCallback;
    /**
     * Milliseconds; divided by CIRCLE_TIME (50) this gives the countdown 100 ticks.
     */
    public static final int MAX_RECORD_TIME = 5000;

    /**
     * Set when a recording starts and cleared only when an import succeeds, so after a failed
     * import Play and Apply try the transfer again.
     */
    private boolean mIsHasRecordingToSend;
    /**
     * Set as soon as Apply is pressed, even if the save then fails; backToLastFragment reads it to
     * decide whether to notify the listener.
     */
    private boolean isEverSaveData;
    
    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    public SetupCustomAlarmFragment() {
        mRecordCountdownRunnable = new RecordCountdownRunnable();
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.setup_custom_alarm_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        // The view may not exist yet; then none of the fields are bound and nothing is set up.
        View rootView = getView();
        if (null == rootView) {
            return;
        }

        mRecordStatusView = (RecordStatusView) rootView.findViewById(R.id.record_status_view);
        mTvStatus = (TextView) rootView.findViewById(R.id.tv_status);
        mImRecord = rootView.findViewById(R.id.im_record);
        mTvRecord = (TextView) rootView.findViewById(R.id.tv_recording);
        mImPlay = rootView.findViewById(R.id.im_play);
        mTvPlay = rootView.findViewById(R.id.tv_play);
        mLoadingButtonApply = (LoadingButton) rootView.findViewById(R.id.loading_button_apply);
        mImRecord.setOnClickListener(this);
        mImPlay.setOnClickListener(this);
        mLoadingButtonApply.setOnClickListener(this);
        // Draws the initial screen; this works only because mLastStatus starts at -1.
        setViewStatus(NO_RECORD);
    }

    @Override
    protected void initData() {
        // Both names are plain concatenations onto the temp path and are set before
        // super.initData() runs; each recording and import overwrites the same two files.
        String path = GlobalApplication.getInstance().getTempPath();
        PCM_FILE_NAME = path + "custom_sound.pcm";
        ADPCM_FILE_NAME = path + "ad_custom_sound.adpcm";
        super.initData();
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Called with each buffer captured by BCAudioRecord and appends the bytes to the PCM file,
        // but only while recording, so buffers that arrive after stopRecord are dropped.
        mAudioRecord.setDelegate(new BCAudioRecord.IRecordDelegate() {
            @Override
            public void recordDataUpdate(byte[] recordBuffer, int readSize) {
                if (!mAudioRecord.getIsRecording()) {
                    return;
                }
                // Reads of 0 or -1 bytes carry no samples and are skipped.
                if (readSize == 0 || readSize == -1) {
                    return;
                }
                // A failed write is logged and that buffer is lost; recording goes on.
                try {
                    fileOutputStream.write(recordBuffer, 0, readSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Ends capture and the countdown without importing anything or changing the screen; it
        // does nothing if no recording is running.
        stopRecord(false);
        super.onPause();
    }

    @Override
    public void backToLastFragment() {
        // Reopens the device and turns alarm audio back on, undoing the mute sent when the page
        // was entered; errors are ignored and the page closes without waiting for the result.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mSelGlobalChannel.muteAlarmAudioJni(false);
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onWrongPassword() {
            }
        });
        // Fires only if Apply was pressed during this visit, whether or not the save succeeded.
        if (isEverSaveData && null != mOnCustomDataChangeListener) {
            mOnCustomDataChangeListener.onCustomDataChange();
        }
        super.backToLastFragment();
    }

    public void setOnCustomDataChangeListener(OnCustomDataChangeListener onCustomDataChangeListener) {
        mOnCustomDataChangeListener = onCustomDataChangeListener;
    }

    /**
     * Called on each countdown tick through mUIHandler; after the first tick
     * setViewStatus(RECORDING) does nothing, and only the dial moves. Example: tick 20 gives 1000
     * ms, shown as 1.0 of 5 seconds.
     */
    private void setRecordingSeconds(float currentSecond) {
        setViewStatus(RECORDING);
        mRecordStatusView.setTime(currentSecond, 5);
    }

    /**
     * A repeated status returns at once, so the views are set only when the state actually
     * changes.
     */
    private void setViewStatus(int status) {
        if (mLastStatus != status) {
            mLastStatus = status;
        } else {
            return;
        }

        switch (status) {
            // Resets the dial to 0 of 5 seconds, hides Play and Apply, and formats the tip with 5,
            // which matches MAX_RECORD_TIME of 5000 ms.
            case NO_RECORD: {
                mRecordStatusView.setTime(0, 5);
                String tip = String.format(Utility.getResString(R.string.alarm_siren_custom_settings_page_record_time_tip), 5);
                mTvStatus.setText(tip);
                mImPlay.setVisibility(View.GONE);
                mTvPlay.setVisibility(View.GONE);
                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);
                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_tap_to_start_record);
                mLoadingButtonApply.setVisibility(View.GONE);
                break;
            }
            // The record button is shown selected while recording and its label offers to stop.
            case RECORDING: {
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_recording_tip);
                mImPlay.setVisibility(View.GONE);
                mTvPlay.setVisibility(View.GONE);
                mImRecord.setSelected(true);
                mImRecord.setVisibility(View.VISIBLE);
                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_tap_to_stop_record);
                mLoadingButtonApply.setVisibility(View.GONE);
                break;
            }
            // Shown while an import runs before playback; unlike the next three states, the record
            // button's label is left as it was.
            case SENDING_TO_BOARD: {
                mRecordStatusView.setRecordFinished();
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_setting_to_device_tip);
                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);
                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);
                mTvRecord.setVisibility(View.VISIBLE);
                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            }
            // Entered before the ring-down command is sent, and the screen stays here when the
            // command succeeds because its success callback does nothing.
            case LISTENING_ON_BOARD: {
                mRecordStatusView.setRecordFinished();
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_playing_tip);
                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);
                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);
                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_rerecord_button);
                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            }
            // Set through onTriggerFailed when the import, the device open or the ring-down
            // command fails or times out.
            case TRIGGER_ALARM_FAILED: {
                mRecordStatusView.setRecordFinished();
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_audition_failed);
                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);
                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);
                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_rerecord_button);
                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            }
            // Set by stopRecord(true) after a recording ends and its import has been started.
            case RECORD_FINISH: {
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_record_complete_tip);
                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);
                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);
                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_rerecord_button);
                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }


    @Override
    protected int getTitleTextRes() {
        return R.string.alarm_siren_custom_settings_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Load mode 0 while the two entry requests run, 1 when both succeed and -1 when either
        // fails or times out.
        setLoadMode(0);
        // The title's right button is hidden, and onTitleRightButtonClick does nothing anyway.
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // If the device cannot be opened the task ends here and the monitor is never
                // started, so no load mode after 0 is set by this method.
                if (!openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    return;
                }

                // Both commands are registered with the monitor before either is sent, so a send
                // that fails at once is counted against this batch.
                mMultiTaskStateMonitor.init();

                List<Integer> cmdList = new ArrayList<>();

                int getCmd = BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY.getValue();
                cmdList.add(getCmd);
                int muteCmd = BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue();
                cmdList.add(muteCmd);

                // 任务失败、超时判定 加入监控列表
                mMultiTaskStateMonitor.setMonitorMulTasks(cmdList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                        if (isAllSuccess) {
                            refreshDataAndItems();
                            setLoadMode(1);
                        } else {
                            setLoadMode(-1);
                        }
                    }
                });

                // 获取铃声能力
                int ret = mSelGlobalChannel.getRingtoneAbilityJni();
                // isFailedNoCallback means the request failed and no reply will come, so the
                // failure is reported to the monitor directly; otherwise the reply reaches the
                // delegate registered with UIHandler.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY.getValue());
                } else {
                    // Built once and reused on later loads; it only turns the reply into a monitor
                    // result.
                    if (null == mGetRingtoneAbilityCallback) {
                        mGetRingtoneAbilityCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object obj, int arg2) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- mGetRingtoneAbilityCallback");
                                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY.getValue());
                            }

                            @Override
                            public void failCallback(Object obj, int arg2) {
                                Log.d(getClass().getName(), "fortest (failCallback) --- mGetRingtoneAbilityCallback");
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object obj, int arg2) {
                                Log.d(getClass().getName(), "fortest (timeoutCallback) --- mGetRingtoneAbilityCallback");
                                mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY, mSelGlobalChannel, mGetRingtoneAbilityCallback);
                }

                // Mutes the channel's alarm audio while this page is open; backToLastFragment and
                // the save batch send the unmute.
                int ret2 = mSelGlobalChannel.muteAlarmAudioJni(true);
                if (BC_RSP_CODE.isFailedNoCallback(ret2)) {
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                } else {
                    if (null == mMuteRingtoneCallback) {
                        mMuteRingtoneCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object obj, int arg2) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- mMuteRingtoneCallback");
                                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                            }

                            @Override
                            public void failCallback(Object obj, int arg2) {
                                Log.d(getClass().getName(), "fortest (failCallback) --- mMuteRingtoneCallback");
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object obj, int arg2) {
                                Log.d(getClass().getName(), "fortest (timeoutCallback) --- mMuteRingtoneCallback");
                                mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO, mSelGlobalChannel, mMuteRingtoneCallback);
                }

            }
        });
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Every delegate is removed from the channel except mSetRfSoundOnCallback, which
        // setPirSound registers on the device and which is therefore removed from the device.
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetRingtoneAbilityCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mMuteRingtoneCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mTransferCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mTriggerCameraSirenCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSaveRingtoneCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mDisableMuteCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetRingtoneCfgCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetRfSoundOnCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetAudioTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetMotionCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_record: {
                // In NO_RECORD or RECORDING the button starts or stops a recording; in any other
                // state the first press only returns the screen to NO_RECORD, and a second press
                // starts recording. mIsHasRecordingToSend is not changed by the reset.
                if ((NO_RECORD == mLastStatus) || (RECORDING == mLastStatus)) {
                    if (mAudioRecord.getIsRecording()) {
                        stopRecord(true);
                    } else {
                        startRecord();
                    }
                } else {
                    setViewStatus(NO_RECORD);
                }
                break;
            }
            case R.id.im_play: {
                // With a recording not yet imported, the screen shows SENDING_TO_BOARD, the file
                // is imported, and the ring-down runs only after the import succeeds; a failed
                // import shows TRIGGER_ALARM_FAILED. Otherwise the ring-down runs at once.
                TriggerCameraSirenRunnable triggerCameraSirenRunnable = new TriggerCameraSirenRunnable();
                if (mIsHasRecordingToSend) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            onTriggerFailed();
                        }
                    };
                    setViewStatus(SENDING_TO_BOARD);
                    transferRecordToCamera(triggerCameraSirenRunnable, runnable);
                } else {
                    runOnUiThread(triggerCameraSirenRunnable);
                }
                break;
            }
            case R.id.loading_button_apply: {
                // The screen mask blocks further taps until the save ends; a pending recording is
                // imported first, and a failed import goes to onSaveCfgFailed without running the
                // save batch.
                isEverSaveData = true;
                mLoadingButtonApply.showLoading();
                mScreenMask.setVisibility(View.VISIBLE);
                SaveCfgRunnable saveCfgRunnable = new SaveCfgRunnable();
                if (mIsHasRecordingToSend) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            onSaveCfgFailed();
                        }
                    };
                    transferRecordToCamera(saveCfgRunnable, runnable);
                } else {
                    runOnUiThread(saveCfgRunnable);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void startRecord() {
        // permission check
        boolean hasNoPermission = !PermissionUtils.requestPermission(getActivity(),
                0, null);
        boolean hasNoStoragePermission = !PermissionUtils.requestPermission(
                getActivity(),
                2, null);
        if (hasNoStoragePermission) {
            showFailed(R.string.common_capture_sdcard_unavailable);
        }
        if (hasNoPermission) {
            showFailed(R.string.common_no_microphone_permission_dialog_message_for_record);
        }

        // permission fail
        if (hasNoPermission || hasNoStoragePermission) {
            return;
        }

        try {
            // Truncates or creates the PCM file before capture starts, so each recording replaces
            // the previous one.
            fileOutputStream = new FileOutputStream(new File(PCM_FILE_NAME));
            RingtoneAbility ringtoneAbility = mSelGlobalChannel.getChannelRemoteManager().mRingtoneAbility;
            // The ability comes from the request sent on page entry; without it, nothing is
            // recorded.
            if (null == ringtoneAbility) {
                Log.e(getClass().getName(), "(startRecord) --- ringtoneAbility is null");
                return;
            }

            // eSoundTrack 0 gives 2 and 1 gives 3; any other value keeps 2.
            int channelCfg = 2;
            if (0 == ringtoneAbility.eSoundTrack) {
                channelCfg = 2;
            } else if (1 == ringtoneAbility.eSoundTrack) {
                channelCfg = 3;
            }

            // 16 and 8 bits map to the matching AudioFormat encodings; any other precision keeps
            // 2, which is the value of AudioFormat.ENCODING_PCM_16BIT.
            int recordEncodeType = 2;
            if (16 == ringtoneAbility.iSamplePrecision) {
                recordEncodeType = AudioFormat.ENCODING_PCM_16BIT;
            } else if (8 == ringtoneAbility.iSamplePrecision) {
                recordEncodeType = AudioFormat.ENCODING_PCM_8BIT;
            }

            int result = mAudioRecord.startRecord(channelCfg, recordEncodeType, ringtoneAbility.iSampleRate);
            // A negative result means capture did not start; -2 and -3 also show the microphone
            // permission message. stopRecord(false) then returns at once, since nothing is
            // recording.
            if (result < 0) {
                Log.e(getClass().getName(), "(startRecord) --- start record failed");
                if (result == -2 || result == -3) {
                    showFailed(R.string.common_no_microphone_permission_dialog_message_android);
                }
                fileOutputStream.close();
                stopRecord(false);
                return;
            }

            // Start count down time
            mIsHasRecordingToSend = true;
            if (!mRecordCountdownRunnable.isStop()) {
                mRecordCountdownRunnable.stop();
            }
            mRecordCountdownRunnable = new RecordCountdownRunnable();
            Thread countdownThread = new Thread(mRecordCountdownRunnable);
            countdownThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecord(false);
        }
    }

    private void stopRecord(boolean needListen) {
        // Makes repeated calls from onPause, the countdown end and the record button do nothing
        // after the first.
        if (!mAudioRecord.getIsRecording()) {
            return;
        }
        // Capture is stopped before the stream is closed; the record delegate checks
        // getIsRecording, so it writes nothing more once this has run.
        mAudioRecord.stopRecord();
        try {
            if (null != fileOutputStream) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (IOException eIO) {
            eIO.printStackTrace();
        }
        if (mRecordCountdownRunnable != null) {
            mRecordCountdownRunnable.stop();
        }
        // True for a stop by the user or by the countdown: the import starts at once with no
        // follow-up runnables, and success clears mIsHasRecordingToSend so Play and Apply can skip
        // the transfer.
        if (needListen) {
            transferRecordToCamera(null, null);
            setViewStatus(RECORD_FINISH);
        }
    }

    /**
     * Opens the device, then on a task posted to it converts the PCM file through
     * importRingtoneJni and waits for the import reply. A success clears both flags and runs
     * runnableAfterSuccess on the UI thread; a failed open, send, reply or timeout clears the
     * waiting flag and posts runnableAfterFailed. Either runnable may be null.
     */
    private void transferRecordToCamera(final Runnable runnableAfterSuccess, final Runnable runnableAfterFailed) {

        // import (transfer) PCM audio file to device
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        // When an earlier import is still waiting for its reply the file is not
                        // converted again; only the delegate is swapped, so that pending reply
                        // runs this call's follow-up runnables.
                        if (!mIsWaitingTransferCallback) {
                            // The old ADPCM output is deleted first so the import writes a new
                            // file.
                            File file = new File(ADPCM_FILE_NAME);
                            if (file.exists()) {
                                file.delete();
                            }
                            RingtoneAbility ringtoneAbility = mSelGlobalChannel.getChannelRemoteManager().mRingtoneAbility;
                            // Only 16-bit recordings are scaled, since adjustVolume reads the file
                            // as 16-bit samples.
                            if (ringtoneAbility.iSamplePrecision == 16) {
                                boolean isSuccess = adjustVolume();
                                if (!isSuccess) {
                                    onFailed();
                                    return;
                                }
                            }
                            int result = mSelGlobalChannel.importRingtoneJni(PCM_FILE_NAME, ADPCM_FILE_NAME);
                            if (BC_RSP_CODE.isFailedNoCallback(result)) {
                                onFailed();
                                return;
                            }
                        }

                        // Set before registering so that a second transfer requested while this
                        // one is pending takes the branch above.
                        mIsWaitingTransferCallback = true;
                        // Only the newest delegate should handle the reply, so the previous one is
                        // removed first.
                        if (null != mTransferCallback) {
                            UIHandler.getInstance().removeCallback(mSelGlobalChannel, mTransferCallback);
                        }
                        mTransferCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object obj, int arg2) {
                                mIsHasRecordingToSend = false;
                                mIsWaitingTransferCallback = false;
                                if (null != runnableAfterSuccess) {
                                    runOnUiThread(runnableAfterSuccess);
                                }
                            }

                            @Override
                            public void failCallback(Object obj, int arg2) {
                                onFailed();
                            }

                            @Override
                            public void timeoutCallback(Object obj, int arg2) {
                                onFailed();
                            }
                        };

                        // Registered with the extra arguments false and -1, unlike the other
                        // commands on this page, which use the three-argument addCallback.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_IMPORT_RINGTONE, mSelGlobalChannel, mTransferCallback, false, -1);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                onFailed();
            }

            @Override
            public void onWrongPassword() {
                onFailed();
            }

            // Shared by every failure path of this transfer; the runnable goes through mUIHandler
            // because it may be called from the posted device task.
            private void onFailed() {
                mIsWaitingTransferCallback = false;
                if (null != runnableAfterFailed) {
                    mUIHandler.post(runnableAfterFailed);
                }
            }
        });
    }

    /**
     * Reads the whole PCM file, converts it to 16-bit samples and finds the largest absolute
     * value; if that peak exceeds 13000 every sample is multiplied by 13000/peak and the file is
     * rewritten. Example: peak 26000 gives factor 0.5, so a sample of -20000 becomes -10000.
     * Returns false if the file is missing, reading or writing throws, or the conversion back to
     * bytes returns null.
     */
    private boolean adjustVolume() {
        File file = new File(PCM_FILE_NAME);
        if (!file.exists()) {
            return false;
        } else {
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                try {
                    int audioLen = inputStream.available(); //この方法は読み取り可能なバイト数を取得します
                    byte[] audioBuf = new byte[audioLen];
                    inputStream.read(audioBuf);
                    inputStream.close();
                    short[] audioShorts = Utility.toShortArray(audioBuf);
                    int max = 0;
                    for (int i = 0; i < audioShorts.length; i++) {
                        // Widening to int first means Math.abs(-32768) gives 32768 rather than a
                        // negative short.
                        int f = audioShorts[i];
                        int abs = Math.abs(f);
                        Log.d(getClass().getName(), "fortest (adjustVolume) ---abs = " + abs);

                        if (abs > max) {
                            max = abs;
                        }
                    }

                    //最大ボリュームを作りmax=13000未満
                    int n = 13000;
                    // Quiet enough recordings are left unchanged and count as success.
                    if (max <= n) {
                        return true;
                    }

                    // Always below 1 here, because max is greater than n.
                    float percent = (float) n / (float) max;

                    Log.d(getClass().getName(), "fortest (adjustVolume) --- percent = " + percent + "; max" + max);
                    short[] audioShortsOut = new short[audioShorts.length];
                    for (int i = 0; i < audioShorts.length; i++) {
                        // The int cast truncates toward zero, e.g. 3 × 0.5 = 1.5 becomes 1, so the
                        // new peak never exceeds 13000.
                        int v = (int) (audioShorts[i] * percent);
                        audioShortsOut[i] = (short) v;
                    }

                    byte[] bytes = Utility.toByteArray(audioShortsOut);
                    if (bytes == null) {
                        Log.e(getClass().getName(), "(adjustVolume) --- adjustedInBytes is null");
                        return false;
                    }

                    // Overwrites the PCM file in place, so the import reads the scaled samples,
                    // and a later adjustVolume on the same file finds a peak at or below 13000 and
                    // leaves it alone.
                    OutputStream outputStream = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                    bos.write(bytes);
                    bos.close();

                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void onTriggerFailed() {
        // Routed through mUIHandler so that the device task and the command callbacks can all
        // report a failed audition.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                setViewStatus(TRIGGER_ALARM_FAILED);
            }
        });
    }

    private void onSaveCfgFailed() {
        // Undoes what the Apply click set up, clearing the mask and the button spinner, then shows
        // the failure message; the page stays open.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mScreenMask.setVisibility(View.GONE);
                mLoadingButtonApply.stopLoading();
                showFailed(R.string.common_setting_info_failed);
            }
        });
    }

    /**
     * Opens the device and, on a task posted to it, starts one monitored batch: save the ringtone,
     * unmute alarm audio, select the ringtone in the config, plus the sound-enabling command added
     * by openSound. When all succeed the mask is cleared and the page closes; any failure or
     * timeout calls onSaveCfgFailed.
     */
    private class SaveCfgRunnable implements Runnable {
        @Override
        public void run() {
            mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    mSelGlobalDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reset before the new command list is given, so leftover results from
                            // the entry batch are not counted.
                            mMultiTaskStateMonitor.init();

                            List<Integer> cmdList = new ArrayList<>();
                            int saveCmd = BC_CMD_E.E_BC_CMD_SAVE_RINGTONE.getValue();
                            cmdList.add(saveCmd);
                            int muteCmd = BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue();
                            cmdList.add(muteCmd);
                            int setCmd = BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue();
                            cmdList.add(setCmd);
                            // 任务失败、超时判定 加入监控列表
                            mMultiTaskStateMonitor.setMonitorMulTasks(cmdList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                                @Override
                                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                    if (isAllSuccess) {
                                        mScreenMask.setVisibility(View.GONE);
                                        mLoadingButtonApply.stopLoading();
                                        backToLastFragment();
                                    } else {
                                        onSaveCfgFailed();
                                    }
                                }
                            });

                            int ret = mSelGlobalChannel.saveRingtoneJni();
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SAVE_RINGTONE.getValue());
                            } else {
                                if (null == mSaveRingtoneCallback) {
                                    mSaveRingtoneCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SAVE_RINGTONE.getValue());
                                        }

                                        @Override
                                        public void failCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SAVE_RINGTONE.getValue());
                                        }

                                        @Override
                                        public void timeoutCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SAVE_RINGTONE.getValue());
                                        }
                                    };
                                }
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SAVE_RINGTONE, mSelGlobalChannel, mSaveRingtoneCallback);
                            }

                            // The unmute is part of the save batch, so a failed unmute also makes
                            // the save fail.
                            int ret2 = mSelGlobalChannel.muteAlarmAudioJni(false);
                            if (BC_RSP_CODE.isFailedNoCallback(ret2)) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                            } else {
                                if (null == mDisableMuteCallback) {
                                    mDisableMuteCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                                        }

                                        @Override
                                        public void failCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                                        }

                                        @Override
                                        public void timeoutCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO.getValue());
                                        }
                                    };
                                }
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO, mSelGlobalChannel, mDisableMuteCallback);
                            }

                            // Sends the cached timeout unchanged with 1 as the ringtone selection;
                            // the cached config must have been loaded before this page runs.
                            RingtoneCfg ringtoneCfg = mSelGlobalChannel.getChannelRemoteManager().mRingtoneCfg;
                            int ret3 = mSelGlobalChannel.setRingtoneCfgJni(ringtoneCfg.iTimeout, 1);
                            if (BC_RSP_CODE.isFailedNoCallback(ret3)) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                            } else {
                                if (null == mSetRingtoneCfgCallback) {
                                    mSetRingtoneCfgCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object obj, int arg2) {
                                            // The cached config is changed only after the device
                                            // confirms, so it keeps matching the device.
                                            mSelGlobalChannel.getChannelRemoteManager().mRingtoneCfg.iRingtoneSelect = 1;
                                            mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                                        }

                                        @Override
                                        public void failCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                                        }

                                        @Override
                                        public void timeoutCallback(Object obj, int arg2) {
                                            mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                                        }
                                    };
                                }
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG, mSelGlobalChannel, mSetRingtoneCfgCallback);
                            }

                            // Runs after the three commands were sent and may add a fourth task to
                            // the batch that is already being monitored.
                            openSound(cmdList);
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    onSaveCfgFailed();
                }

                @Override
                public void onWrongPassword() {
                    onSaveCfgFailed();
                }
            });
        }
    }

    /**
     * Runs on its own thread, sleeping 50 ms per tick for 100 ticks, and posts each elapsed time
     * to the UI thread; after the last tick it posts stopRecord(true), so a recording ends itself
     * after 5000 ms. stop() makes the loop return at its next tick without posting the final stop.
     */
    private class RecordCountdownRunnable implements Runnable {
        public static final int CIRCLE_TIME = 50;
        /**
         * Volatile because stop() is called from the UI thread while run() reads the flag on the
         * countdown thread.
         */
        private volatile boolean isStop = false;

        @Override
        public void run() {
            for (int i = 0; i < (MAX_RECORD_TIME / CIRCLE_TIME); i++) {
                try {
                    Thread.sleep(CIRCLE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isStop) {
                    return;
                }
                // Elapsed milliseconds after this tick, e.g. i = 19 gives 1000.
                final int currentTime = (i + 1) * CIRCLE_TIME;
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick that is delivered after recording stopped is ignored, so it
                        // cannot move the screen back to RECORDING.
                        if (mAudioRecord.getIsRecording()) {
                            setRecordingSeconds(currentTime / 1000.0f);
                        }
                    }
                });
            }
            // Marked stopped before the final post, so a later startRecord finds this runnable
            // finished and does not need to stop it.
            isStop = true;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopRecord(true);
                }
            });
        }

        public boolean isStop() {
            return isStop;
        }

        public void stop() {
            isStop = true;
        }
    }

    /**
     * Shows LISTENING_ON_BOARD first, then opens the device and sends the manual ring-down command
     * so the camera plays the imported sound. A success reply changes nothing; a failed open, a
     * failed send, a failure or a timeout shows TRIGGER_ALARM_FAILED through onTriggerFailed.
     */
    private class TriggerCameraSirenRunnable implements Runnable {
        @Override
        public void run() {
            setViewStatus(LISTENING_ON_BOARD);
            mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    mSelGlobalDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            int ret = mSelGlobalChannel.testManualRingDownJni();
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                onTriggerFailed();
                            } else {
                                if (null == mTriggerCameraSirenCallback) {
                                    mTriggerCameraSirenCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object obj, int arg2) {

                                        }

                                        @Override
                                        public void failCallback(Object obj, int arg2) {
                                            onTriggerFailed();
                                        }

                                        @Override
                                        public void timeoutCallback(Object obj, int arg2) {
                                            onTriggerFailed();
                                        }
                                    };
                                }
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN, mSelGlobalChannel, mTriggerCameraSirenCallback);
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    onTriggerFailed();
                }

                @Override
                public void onWrongPassword() {
                    onTriggerFailed();
                }
            });
        }
    }

    /**
     * Enables the alarm sound through the first supported route only, checked in this order: audio
     * schedule, motion detection audio, PIR audio. Each route appends its command to cmdList
     * and to the monitor's tasks (set up before, so the page is left once, after it) before
     * sending it. If none is supported, nothing is added.
     */
    private void openSound(List<Integer> cmdList) {
        if (getGlobalSelChannel().getIsSupportAudioAlarmSchedule() && getGlobalSelChannel().getIsSupportAudioTaskEnable()) {
            int audioTask = BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK.getValue();
            cmdList.add(audioTask);
            mMultiTaskStateMonitor.startMonitoringTask(audioTask);
            setAudioScheduleEnable();
        } else if (getGlobalSelChannel().isSupportMdAudio()) {
            int motion = BC_CMD_E.E_BC_CMD_SET_MOTION.getValue();
            cmdList.add(motion);
            mMultiTaskStateMonitor.startMonitoringTask(motion);
            setMotionSound();
        } else if (getGlobalSelChannel().getIsSupportPirAudioToggle()) {
            int cmd = BC_CMD_E.E_BC_CMD_SET_RF_CFG.getValue();
            cmdList.add(cmd);
            mMultiTaskStateMonitor.startMonitoringTask(cmd);
            setPirSound();
        }
    }

    /**
     * Sends a copy of the cached motion detector with audio warning switched on, so the cache
     * itself is changed only in the success callback; with no cached detector the task fails at
     * once and nothing is sent.
     */
    private void setMotionSound() {
        final BC_CMD_E bc_cmd = BC_CMD_E.E_BC_CMD_SET_MOTION;
        MDetector mDetector = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
        if (mDetector == null) {
            Log.e(getClass().getName(), "(setMotionSound) --- editMDetector is null");
            mMultiTaskStateMonitor.taskFailed(bc_cmd.getValue());
            return;
        }
        MDetector editMDetector = (MDetector) mDetector.clone();
        editMDetector.setIsAudioWarning(true);
        int result = mSelGlobalChannel.remoteSetMotionJni(editMDetector);
        if (BC_RSP_CODE.isFailedNoCallback(result)) {
            mMultiTaskStateMonitor.taskFailed(bc_cmd.getValue());
        } else {
            if (null == mSetMotionCallback) {
                mSetMotionCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object obj, int arg2) {
                        MDetector mDetector = getGlobalSelChannel().getChannelRemoteManager().getMDDetector();
                        mDetector.setIsAudioWarning(true);
                        mMultiTaskStateMonitor.taskSucceeded(bc_cmd.getValue());
                    }

                    @Override
                    public void failCallback(Object obj, int arg2) {
                        mMultiTaskStateMonitor.taskFailed(bc_cmd.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object obj, int arg2) {
                        mMultiTaskStateMonitor.taskTimeout(bc_cmd.getValue());
                    }
                };
            }
            UIHandler.getInstance().addCallback(bc_cmd, mSelGlobalChannel, mSetMotionCallback);
        }
    }

    /**
     * Enables the audio schedule while sending the cached time table unchanged; the cached info is
     * marked enabled only after the device confirms, and without cached info the task fails at
     * once.
     */
    private void setAudioScheduleEnable() {
        final BC_CMD_E bc_cmd = BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK;
        AudioTaskInfo audioTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo();
        if (audioTaskInfo == null) {
            mMultiTaskStateMonitor.taskFailed(bc_cmd.getValue());
            return;
        }
        int result = mSelGlobalChannel.remoteSetAudioTaskInfoJni(true, audioTaskInfo.getTimeTable());
        if (BC_RSP_CODE.isFailedNoCallback(result)) {
            mMultiTaskStateMonitor.taskFailed(bc_cmd.getValue());
        } else {
            if (null == mSetAudioTaskCallback) {
                mSetAudioTaskCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object obj, int arg2) {
                        AudioTaskInfo audioTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo();
                        audioTaskInfo.setIsEnable(true);
                        mMultiTaskStateMonitor.taskSucceeded(bc_cmd.getValue());
                    }

                    @Override
                    public void failCallback(Object obj, int arg2) {
                        mMultiTaskStateMonitor.taskFailed(bc_cmd.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object obj, int arg2) {
                        mMultiTaskStateMonitor.taskTimeout(bc_cmd.getValue());
                    }
                };
            }
            UIHandler.getInstance().addCallback(bc_cmd, mSelGlobalChannel, mSetAudioTaskCallback);
        }
    }

    /**
     * Issued on the device rather than the channel, which is why its delegate is registered and
     * removed on mSelGlobalDevice; on success the cached RF detector's audio warning is turned on.
     */
    private void setPirSound() {
        int result = mSelGlobalDevice.remoteSetRfAudioJni(true);
        if (BC_RSP_CODE.isFailedNoCallback(result)) {
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RF_CFG.getValue());
        } else {
            if (null == mSetRfSoundOnCallback) {
                mSetRfSoundOnCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object obj, int arg2) {
                        mSelGlobalDevice.getRFDetector().setIsAudioWarning(true);
                        mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_RF_CFG.getValue());
                    }

                    @Override
                    public void failCallback(Object obj, int arg2) {
                        mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RF_CFG.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object obj, int arg2) {
                        mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_RF_CFG.getValue());
                    }
                };
            }
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RF_CFG, mSelGlobalDevice, mSetRfSoundOnCallback);
        }
    }

    /**
     * Called from backToLastFragment when the page closes after Apply was pressed, so the page
     * that opened this one can react to the saved sound.
     */
    interface OnCustomDataChangeListener {
        void onCustomDataChange();
    }
}
