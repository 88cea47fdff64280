/*
 * Edits one day's 24-hour audio alarm schedule for the current global channel and saves it to the
 * device. getHourEnableList clones the channel's stored AudioTaskInfo into mTempAudioTaskInfo and
 * maps each hour to an MD, RF or none marker. convertData later writes the edited markers back
 * into that clone's flat timetable as MD/RF bits and copies the day to any other chosen days.
 * saveData sends the result through the channel's native set call on the device thread, and
 * SaveAudioScheduleInfoCallback stores a clone of the edited copy on the channel once the device
 * confirms. onBackPressed compares the stored and edited copies to decide whether to offer saving
 * before leaving.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.content.DialogInterface;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;

import java.util.ArrayList;
import java.util.List;

import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.NONE_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_MD_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_RF_SCHEDULE;

/**
 * 音频布防时间编辑
 *
 */
public class AudioEditScheduleFragment extends BaseEditScheduleFragment {

    /**
     * Hours preselected on the edit page, set by setInitData and returned unchanged by
     * getSelectHourList.
     */
    private List<Integer> mSelHourList = new ArrayList<>();
    /**
     * Working copy of the channel's AudioTaskInfo: cloned in getHourEnableList, written by
     * convertData, and cloned again into the channel after a successful save, so the channel's
     * stored object is not touched while editing.
     */
    private AudioTaskInfo mTempAudioTaskInfo;
    /**
     * Created on the first save and reused by later saves; the same instance is removed from
     * UIHandler when the fragment is destroyed.
     */
    private SaveAudioScheduleInfoCallback mSetDataCallback;

    /**
     * Call before the page is shown, because mEditDayIndex picks which 24-hour slice of the week
     * timetable is read and written; the list is kept by reference.
     */
    public void setInitData(int editDayIndex, List<Integer> selHourList) {
        mEditDayIndex = editDayIndex;
        mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        return R.string.common_schedule_time_page_sound_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        // Audio output has no timed-schedule mode, so only MD and RF markers are offered.
        return false;
    }

    @Override
    protected List<Integer> getHourEnableList() {
        // Returns an empty list when the channel, its remote manager or its audio task is missing,
        // or when no ability provider is set; in the first case mTempAudioTaskInfo keeps its
        // earlier value or stays null.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        List<Integer> hourEnableList = new ArrayList<>();
        if (channel != null && channel.getChannelRemoteManager() != null
                && channel.getChannelRemoteManager().getAudioTaskInfo() != null) {
            // Cloning gives convertData a separate copy to write into, so backing out without
            // saving leaves the channel's stored schedule unchanged.
            mTempAudioTaskInfo = (AudioTaskInfo) channel.getChannelRemoteManager().getAudioTaskInfo().clone();
            List<Boolean> mdTimeable = mTempAudioTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD,
                    mEditDayIndex);
            List<Boolean> rfTimeable = mTempAudioTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF,
                    mEditDayIndex);
            // MD wins over RF for display, so an hour with both bits set shows as MD; a day
            // timetable not exactly 24 entries long is treated as all off.
            for (int i = 0; i < 24; i++) {
                if (mOnAbilityProvider != null) {
                    if (mOnAbilityProvider.getIsSupportMd() && mdTimeable != null && mdTimeable.size() == 24
                            && mdTimeable.get(i)) {
                        hourEnableList.add(SHOW_MD_SCHEDULE);
                    } else if (mOnAbilityProvider.getIsSupportRf() && rfTimeable != null && rfTimeable.size() == 24
                            && rfTimeable.get(i)) {
                        hourEnableList.add(SHOW_RF_SCHEDULE);
                    } else {
                        hourEnableList.add(NONE_SCHEDULE);
                    }
                }
            }
        }

        return hourEnableList;
    }

    private Channel getSelChannel() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    private Device getSelDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    protected List<Integer> getSelectHourList() {
        return mSelHourList;
    }

    @Override
    protected int getCurrentDayIndex() {
        return mEditDayIndex;
    }

    @Override
    public boolean onBackPressed() {
        // While the tips overlay is showing, back only closes it.
        if (scheduleLineMaskTipsView != null && scheduleLineMaskTipsView.isShown()) {
            hideTipsAnimationView();
        } else {
            AudioTaskInfo oldTaskInfo = getSelChannel().getChannelRemoteManager().getAudioTaskInfo();
            // convertData fills mTempAudioTaskInfo with the current edits so it can be compared
            // with the stored copy; equal data leaves the page without asking.
            convertData();
            if (oldTaskInfo != null && mTempAudioTaskInfo != null && !oldTaskInfo.equals(mTempAudioTaskInfo)) {
                mSafeInfoDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_schedule_page_title)
                        .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveData(true);
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaving without saving: the edits stay only in
                                // mTempAudioTaskInfo and the channel's data is unchanged.
                                AudioEditScheduleFragment.super.onBackPressed();
                            }
                        })
                        .create();
                mSafeInfoDialog.show();
            } else {
                super.onBackPressed();
            }
        }

        // Always reports the back press as handled, whether the page closes now, after the dialog,
        // or not at all.
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Keeps a late set-audio-task reply from reaching this fragment after it is gone.
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        // Built on the calling thread before posting; the device thread then sends the enable flag
        // and the whole week timetable from this object.
        final AudioTaskInfo audioTaskInfo = convertData();
        final Device selDevice = getSelDevice();
        final Channel selChannel = getSelChannel();
        // When any of these is missing nothing is sent and the progress indicator is never turned
        // on.
        if (selDevice == null || selChannel == null || audioTaskInfo == null) {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
            return;
        }

        setNavProgress(true);

        selDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                    int ret = selChannel.remoteSetAudioTaskInfoJni(audioTaskInfo.getIsEnable(),
                            audioTaskInfo.getTimeTable());
                    // A code that fails with no callback coming is reported at once; otherwise the
                    // result arrives later through UIHandler for E_BC_CMD_SET_AUDIO_TASK.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        showFailed();
                    } else {
                        if (mSetDataCallback == null) {
                            mSetDataCallback = new SaveAudioScheduleInfoCallback();
                        }
                        // Set on every save, since the callback object is shared between saves.
                        mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK,
                                selChannel, mSetDataCallback);
                    }
                }
            }
        });
    }


    /**
     * 构造布防对象
     */
    private AudioTaskInfo convertData() {
        List<Integer> enableList = getEditDayEnableList();
        Channel selChannel = getSelChannel();
        AudioTaskInfo returnAudioTaskInfo = null;
        if (selChannel != null && selChannel.getChannelRemoteManager() != null) {
            AudioTaskInfo old = selChannel.getChannelRemoteManager().getAudioTaskInfo();
            // If the edit list is not 24 long or there is no stored task, the stored object itself
            // is returned unmodified.
            returnAudioTaskInfo = old;
            if (enableList != null && enableList.size() == 24) {
                if (old != null) {

                    // 设置当前列的激活时间表
                    for (int i = 0; i < 24; i++) {
                        // The week timetable is flat with 24 ints per day: day 2, hour 5 reads
                        // index 2*24+5 = 53.
                        int value = old.getTimeTable()[mEditDayIndex * 24 + i];
                        // An hour left as it loaded keeps all its bits, e.g. both MD and RF.
                        boolean isChanged = enableList.get(i) != getLoadedHourValue(value);
                        // A changed hour sets the bit of the chosen type and clears the other,
                        // each only if supported; e.g. an hour changed to RF with both supported
                        // clears MD and sets RF, and a change to none clears both.
                        if (mOnAbilityProvider.getIsSupportMd() && isChanged) {
                            if (enableList.get(i) == SHOW_MD_SCHEDULE) {
                                value |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                            } else {
                                value &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                            }
                        }
                        if (mOnAbilityProvider.getIsSupportRf() && isChanged) {
                            if (enableList.get(i) == SHOW_RF_SCHEDULE) {
                                value |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                            } else {
                                value &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                            }
                        }

                        // Writes go only to the working copy; old is only read here.
                        mTempAudioTaskInfo.getTimeTable()[mEditDayIndex * 24 + i] = value;
                    }

                    // 复制到其他列
                    List<Integer> selectDayList = getCopyToDayList();
                    if (selectDayList != null && selectDayList.size() > 0) {
                        for (int i = 0; i < selectDayList.size(); i++) {
                            int selectDayIndex = selectDayList.get(i);
                            Log.d(getClass().getName(),
                                    "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                            if (selectDayIndex != mEditDayIndex) {
                                mTempAudioTaskInfo.copyTimeTable(mEditDayIndex, selectDayIndex);
                            }
                        }
                    }

                    returnAudioTaskInfo = mTempAudioTaskInfo;
                }
            }
        }

        return returnAudioTaskInfo;
    }


    private class SaveAudioScheduleInfoCallback extends BaseSaveCallback {

        @Override
        public void successCallback(Object callbackObj, int ret) {
            // Stores a clone so that later edits to mTempAudioTaskInfo do not change the channel's
            // data.
            AudioTaskInfo updateData = (AudioTaskInfo) mTempAudioTaskInfo.clone();
            getSelChannel().getChannelRemoteManager().setAudioTaskInfo(updateData);
            // With the exit flag the page closes after progress stops; otherwise it stays open for
            // more edits.
            if (isExitAfterSaveSuccess()) {
                setNavProgress(false);
                backToLastFragment();
            } else {
                setNavProgress(false);
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            // Failure and timeout are handled the same way.
            showFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            showFailed();
        }
    }

}
