/*
 * Edit screen for one day of a channel's email task schedule. getHourEnableList clones the
 * channel's stored EmailTaskInfo into mTempEmailTaskInfo and turns that day's motion, RF and
 * timing tables into one type code per hour. convertData later folds the edited codes back into
 * the clone's bit-packed timetable and calls copyAllTimeTable for each chosen target day. saveData
 * sends that clone to the device on the device's queue and registers for the set-email-task reply;
 * on success the reply callback stores a further clone in the channel's remote manager. Back
 * navigation compares the stored info with the clone and asks to save when they differ.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;

import java.util.ArrayList;
import java.util.List;

import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.NONE_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_MD_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_RF_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_TIMING_SCHEDULE;

public class EmailEditScheduleFragment extends BaseEditScheduleFragment {
    private SaveEmailScheduleInfoCallback mSetDataCallback;
    /**
     * Working copy of the channel's email task info. It is created by getHourEnableList, so it
     * stays null until that runs.
     */
    private EmailTaskInfo mTempEmailTaskInfo;
    private List<Integer> mSelHourList = new ArrayList<>();

    /**
     * Sets the day being edited and the pre-selected hours. These must be set before
     * getHourEnableList runs, because that method reads mEditDayIndex.
     */
    public void setInitData(int day, List<Integer> selHourList) {
        this.mEditDayIndex = day;
        this.mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        // getIsSupportTiming always returns true here, so the action tip is picked unless a
        // subclass overrides it.
        return  getIsSupportTiming() ? R.string.common_schedule_time_page_email_action_tip :R.string.common_schedule_time_page_email_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        return true;
    }


    @Override
    protected List<Integer> getHourEnableList() {
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        List<Integer> enableHourList = new ArrayList<>();
        if (null != channel && null != channel.getChannelRemoteManager() &&
                null != channel.getChannelRemoteManager().getEmailTaskInfo()) {
            // Cloned so that edits never touch the stored object, which stays the baseline for
            // convertData and for the back-press comparison.
            mTempEmailTaskInfo = (EmailTaskInfo) channel.getChannelRemoteManager().getEmailTaskInfo().clone();
            List<Boolean> mdList = mTempEmailTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mEditDayIndex);
            List<Boolean> rfList = mTempEmailTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF, mEditDayIndex);
            List<Boolean> scheduleList = mTempEmailTaskInfo.getDayTimetableOfTimingMode(mEditDayIndex);
            // Each hour is checked in the order MD, then RF, then timing. For example, an hour set
            // in both the MD and RF tables shows as MD, and shows as RF only when MD is
            // unsupported. A table that does not have exactly 24 entries is ignored.
            for (int i = 0; i < 24; i++) {
                // With no ability provider nothing is added, so the result is an empty list.
                if (null != mOnAbilityProvider){
                    if (mOnAbilityProvider.getIsSupportMd() && null != mdList && mdList.size() == 24 && mdList.get(i)) {
                        enableHourList.add(SHOW_MD_SCHEDULE);
                    } else if (mOnAbilityProvider.getIsSupportRf() && null != rfList && rfList.size() == 24 && rfList.get(i)) {
                        enableHourList.add(SHOW_RF_SCHEDULE);
                    } else if (mOnAbilityProvider.getIsSupportTiming() && null != scheduleList && scheduleList.size() == 24 && scheduleList.get(i)) {
                        enableHourList.add(SHOW_TIMING_SCHEDULE);
                    } else {
                        enableHourList.add(NONE_SCHEDULE);
                    }
                }

            }
        }

        return enableHourList;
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
        // A visible tips overlay is dismissed first, and this back press then stays on the screen.
        if (null != scheduleLineMaskTipsView && scheduleLineMaskTipsView.isShown()) {
            hideTipsAnimationView();
        } else {
            EmailTaskInfo glObj = getSelChannel().getChannelRemoteManager().getEmailTaskInfo();
            // Folds the current edits into mTempEmailTaskInfo so the equals check can see them.
            convertData();
            // No dialog is shown when nothing changed or when no working copy was ever loaded.
            if (null != glObj && null != mTempEmailTaskInfo && !glObj.equals(mTempEmailTaskInfo)) {
                mSafeInfoDialog =
                        new BCDialogBuilder(getContext())
                                .setTitle(R.string.common_schedule_page_title)
                                .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                                .setPositiveButton(R.string.common_dialog_yes_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Saves, and leaves the screen only after the device
                                                // confirms.
                                                saveData(true);
                                            }
                                        })
                                .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EmailEditScheduleFragment.super.onBackPressed();
                                    }
                                }).create();
                mSafeInfoDialog.show();
            } else {
                super.onBackPressed();
            }
        }

        // Always consumed, because each branch has already handled navigation.
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters the set-email-task callback so a late reply does not reach this destroyed
        // fragment.
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        // The snapshot is built on the calling thread before the work is posted; the device task
        // only sends it.
        final EmailTaskInfo saveObj = convertData();
        final Device selDevice = getSelDevice();
        final Channel selChannel = getSelChannel();
        if (null != selDevice && null != selChannel){
            setNavProgress(true);
            // The open-and-set work runs on the device's own queue rather than on the current
            // thread.
            selDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                        int sRet = selChannel.remoteSetEmailTaskInfoJni(saveObj.getIsEnable(), saveObj.getTimeTable());
                        // An immediate failure code means no reply will come, so the failure is
                        // shown without registering a callback.
                        if (BC_RSP_CODE.isFailedNoCallback(sRet)) {
                            showFailed();
                        } else {
                            // One callback is created lazily and reused across saves; only its
                            // exit flag changes.
                            if (null == mSetDataCallback) {
                                mSetDataCallback = new SaveEmailScheduleInfoCallback();
                            }
                            mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, selChannel, mSetDataCallback);
                        }
                    }
                }
            });
        }else {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
        }
    }

    // The value getHourEnableList shows for an hour with the given bits; timing shows after MD and RF.
    @Override
    protected int getLoadedHourValue(int schedule) {
        int shown = super.getLoadedHourValue(schedule);
        // Timing is only reported when super found nothing to show. An hour that super maps to
        // another type keeps that value even if its timing bit is set.
        if (shown == NONE_SCHEDULE && mOnAbilityProvider.getIsSupportTiming()
                && (schedule & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0) {
            return SHOW_TIMING_SCHEDULE;
        }
        return shown;
    }

    private EmailTaskInfo convertData() {
        List<Integer> enableList = getEditDayEnableList();
        EmailTaskInfo taskInfo = null;
        Channel channel = getSelChannel();
        if (null != channel && null != channel.getChannelRemoteManager()) {
            taskInfo = channel.getChannelRemoteManager().getEmailTaskInfo();
            if(null != enableList && enableList.size() == 24 && taskInfo != null) {
                int schedule;
                for (int i = 0; i < 24; i++) {
                    // Reads the original bits from the stored table, where a day's hours sit at
                    // day * 24 + hour. For example, day 2 hour 5 is index 53.
                    schedule = taskInfo.getTimeTable()[mEditDayIndex * 24 + i];
                    // An hour left as it loaded keeps all its bits, e.g. both MD and RF.
                    boolean isChanged = enableList.get(i) != getLoadedHourValue(schedule);
                    // The Integer from enableList is unboxed against the int, so the test compares
                    // values. A changed hour sets the bit of its new type and clears the other
                    // supported bits; for example, MD changed to NONE clears the MD, RF and timing
                    // bits.
                    if (mOnAbilityProvider.getIsSupportMd() && isChanged) {
                        if (enableList.get(i) == SHOW_MD_SCHEDULE) {
                            schedule |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        } else {
                            schedule &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        }
                    }

                    if (mOnAbilityProvider.getIsSupportRf() && isChanged) {
                        if (enableList.get(i) == SHOW_RF_SCHEDULE) {
                            schedule |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        } else {
                            schedule &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        }
                    }

                    if (mOnAbilityProvider.getIsSupportTiming() && isChanged) {
                        if (enableList.get(i) == SHOW_TIMING_SCHEDULE) {
                            // With XML version 0, a timing hour keeps only the timing bit and
                            // drops any alarm bits it had. Later versions add the timing bit
                            // beside them.
                            if (taskInfo.getXmlVer() == 0){
                                schedule = BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                            }else {
                                schedule |= BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                            }

                        } else {
                            schedule &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                        }
                    }

                    // Written into the working copy at the same index, leaving the stored table
                    // unchanged.
                    mTempEmailTaskInfo.getTimeTable()[mEditDayIndex * 24 + i] = schedule;
                }

                final List<Integer> copyToDayList = getCopyToDayList();
                if (null != copyToDayList && copyToDayList.size() > 0) {
                    int size = copyToDayList.size();
                    for (int i = 0; i < size; i++) {
                        int selectDayIndex = copyToDayList.get(i);
                        Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                        // The edited day is skipped even if it appears in the copy list.
                        if (selectDayIndex != mEditDayIndex) {
                            mTempEmailTaskInfo.copyAllTimeTable(mEditDayIndex , selectDayIndex);
                        }
                    }
                }
                taskInfo = mTempEmailTaskInfo;
            }
        }


        // Returns the working copy only when the edit list had 24 entries. Otherwise it returns
        // the stored object, or null when the channel or its manager is missing.
        return taskInfo;
    }

    private class SaveEmailScheduleInfoCallback extends BaseSaveCallback {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // A fresh clone is stored so that later edits to the working copy do not change the
            // channel's saved info.
            EmailTaskInfo updateData = (EmailTaskInfo) mTempEmailTaskInfo.clone();
            getSelChannel().getChannelRemoteManager().setEmailTaskInfo(updateData);
            setNavProgress(false);
            if (isExitAfterSaveSuccess()){
                // Goes straight back, bypassing this class's onBackPressed and its unsaved-changes
                // dialog.
                EmailEditScheduleFragment.super.backToLastFragment();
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
