/*
 * Edits one day's push-notification timetable for the current channel. Each hour holds bits for
 * the motion-detection (MD) and RF alarm inputs and is shown as one MD, RF or empty cell.
 * getHourEnableList clones the channel's PushTaskInfo into mTempPushTaskInfo. convertData rebuilds
 * the edited day in that clone from the stored hour bits, and it runs both when leaving, to
 * compare with the stored object, and when saving. saveData sends the enable flag and timetable on
 * the device's thread, and the success callback copies the clone back into the channel's remote
 * manager.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

import java.util.ArrayList;
import java.util.List;

import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.NONE_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_MD_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_RF_SCHEDULE;

public class PushEditScheduleFragment extends BaseEditScheduleFragment {
    /**
     * Hours preselected when the page opens, set by the parent through setInitData.
     */
    private List<Integer> mSelHourList = new ArrayList<>();
    /**
     * Working copy of the channel's push task info; written by convertData and stored on the
     * channel after a successful save.
     */
    private PushTaskInfo mTempPushTaskInfo;
    private SavePushScheduleInfoCallback mSetDataCallback;

    // 设置传参方法, 由父 Fragment 调用
    public void setInitData(int editDayIndex, List<Integer> selHourList) {
        mEditDayIndex = editDayIndex;
        mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        return R.string.common_schedule_time_page_push_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        return false;
    }

    @Override
    protected List<Integer> getHourEnableList() {
        Channel currentGlChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        List<Integer> list = new ArrayList<>();

        // 根据当前页面的 Support 情况进行过滤
        if (null != currentGlChannel && null != currentGlChannel.getChannelRemoteManager() && null != currentGlChannel.getChannelRemoteManager().getPushTaskInfo()) {
            mTempPushTaskInfo = (PushTaskInfo) currentGlChannel.getChannelRemoteManager().getPushTaskInfo().clone();
            List<Boolean> mdEnableList = mTempPushTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mEditDayIndex);
            List<Boolean> rfEnableList = mTempPushTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF, mEditDayIndex);

            // With no ability provider the list stays empty. MD is checked before RF, so an hour
            // with both bits shows as MD.
            for (int i = 0; i < 24; ++i) {
                if (null != mOnAbilityProvider) {
                    // MD
                    if (mOnAbilityProvider.getIsSupportMd() && null != mdEnableList && mdEnableList.size() == 24 && mdEnableList.get(i)) {
                        list.add(SHOW_MD_SCHEDULE);
                    } else // RF
                        if (mOnAbilityProvider.getIsSupportRf() && null != rfEnableList && rfEnableList.size() == 24 && rfEnableList.get(i)) {
                            list.add(SHOW_RF_SCHEDULE);
                        } else
                        // 啥都不是
                        {
                            list.add(NONE_SCHEDULE);
                        }
                }
            }
        }

        // Empty when the channel, its remote manager or its push task info is missing.
        return list;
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
        if (null != scheduleLineMaskTipsView && scheduleLineMaskTipsView.isShown()) {
            hideTipsAnimationView();
        } else {
            PushTaskInfo glObj = getSelChannel().getChannelRemoteManager().getPushTaskInfo();
            // Applies the current edits to the clone so that the comparison below sees them.
            convertData();

            // The prompt appears only when the edited clone differs from the stored object, as
            // judged by PushTaskInfo.equals.
            if (null != glObj && null != mTempPushTaskInfo && !glObj.equals(mTempPushTaskInfo)) {
                mSafeInfoDialog = (new BCDialogBuilder(getContext()))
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
                                PushEditScheduleFragment.super.onBackPressed();
                            }
                        }).create();
                mSafeInfoDialog.show();
            } else {
                super.onBackPressed();
            }
        }

        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Keyed by channel, matching the addCallback call in saveData.
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        final PushTaskInfo pushTaskInfo = convertData();
        final Device selDevice = getSelDevice();
        final Channel selChannel = getSelChannel();
        // If any of the three is missing, only an error is logged and nothing is sent.
        if (null == selDevice || null == selChannel || null == pushTaskInfo) {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
        } else {
            setNavProgress(true);
            selDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                        // Only the enable flag and the timetable are sent for the channel.
                        int ret = selChannel.remoteSetPushTaskInfoJni(pushTaskInfo.getIsEnable(), pushTaskInfo.getTimeTable());
                        // An immediate failure code is shown at once; otherwise the outcome
                        // arrives through the E_BC_CMD_SET_PUSH_TASK callback.
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            showFailed();
                        } else {
                            // One callback object is reused across saves; each save overwrites its
                            // exit flag.
                            if (null == mSetDataCallback) {
                                mSetDataCallback = new SavePushScheduleInfoCallback();
                            }
                            mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_PUSH_TASK, selChannel, mSetDataCallback);
                        }
                    }
                }
            });
        }
    }

    private class SavePushScheduleInfoCallback extends BaseSaveCallback {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // A fresh clone is stored, so the channel does not share the fragment's working
            // object.
            PushTaskInfo updateData = (PushTaskInfo) mTempPushTaskInfo.clone();
            getSelChannel().getChannelRemoteManager().setPushTaskInfo(updateData);
            setNavProgress(false);
            if (isExitAfterSaveSuccess()) {
                PushEditScheduleFragment.super.backToLastFragment();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            showFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            showFailed();
        }
    }


    /**
     * 用原副本更新副本数据
     * 将 pull 数据培养成可提交 SDK 的格式
     */
    private PushTaskInfo convertData() {
        List<Integer> editDayEnableList = getEditDayEnableList();
        PushTaskInfo pushTaskInfo = null;
        Channel selChannel = getSelChannel();
        if (selChannel == null || selChannel.getChannelRemoteManager() == null) {
            return null;
        } else {
            pushTaskInfo = selChannel.getChannelRemoteManager().getPushTaskInfo();
            // Without a 24-cell list or stored info, the stored object is returned as is, and a
            // null makes saveData stop.
            if (null == editDayEnableList || editDayEnableList.size() != 24 || pushTaskInfo == null) {
                return pushTaskInfo;
            }
            // 时间表
            for (int i = 0; i < 24; i++) {
                // Bits are read from the stored object, not from the clone, so each call starts
                // from saved state and a back check followed by a save gives the same result.
                int hourState = pushTaskInfo.getTimeTable()[mEditDayIndex * 24 + i];
                // Requires mOnAbilityProvider to be set before saving or going back. An hour left
                // as it loaded keeps all its bits, e.g. both MD and RF.
                boolean isChanged = editDayEnableList.get(i) != getLoadedHourValue(hourState);
                // Example: a stored hour with MD and RF set, changed to an RF cell, loses the MD
                // bit and keeps RF. An empty cell clears both bits, but only for supported types;
                // bits of an unsupported type are left as stored.
                if (mOnAbilityProvider.getIsSupportMd() && isChanged) {
                    if (editDayEnableList.get(i) == SHOW_MD_SCHEDULE) {
                        hourState |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                    } else {
                        hourState &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                    }
                }
                if (mOnAbilityProvider.getIsSupportRf() && isChanged) {
                    if (editDayEnableList.get(i) == SHOW_RF_SCHEDULE) {
                        hourState |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                    } else {
                        hourState &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                    }
                }

                // Same day-major slot as the read above, day * 24 + hour.
                mTempPushTaskInfo.getTimeTable()[mEditDayIndex * 24 + i] = hourState;
            }
            // 复制到
            List<Integer> copyToDayList = getCopyToDayList();
            if (null != copyToDayList && copyToDayList.size() > 0) {
                for (int i = 0; i < copyToDayList.size(); ++i) {
                    int selectDayIndex = copyToDayList.get(i);
                    Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    // The edited day is the copy source, so it is not copied onto itself.
                    if (selectDayIndex == mEditDayIndex) {
                        continue;
                    }
                    // The copy comes after the whole edited day is rebuilt, so every target day
                    // gets the final bits.
                    mTempPushTaskInfo.copyTimeTable(mEditDayIndex, selectDayIndex);
                }
            }
            return mTempPushTaskInfo;
        }

    }
}
