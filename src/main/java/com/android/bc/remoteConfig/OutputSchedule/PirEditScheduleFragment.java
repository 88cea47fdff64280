/*
 * Edits one day's 24-hour RF alarm timetable of the current device, with each hour shown as a PIR
 * schedule cell or an empty cell. getHourEnableList clones the device's RFDetector into
 * mTempRFDetector and keeps the first cell states in mOriginUiData. Back navigation compares that
 * baseline with the edited cells to decide whether to offer saving. saveData has convertData write
 * the edits into the clone, sends the whole RF alarm config on the device's own thread, and
 * registers a callback. Only on success does that callback copy the clone back onto the device, so
 * convertData and the callback both depend on getHourEnableList having created the clone.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.content.DialogInterface;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

import java.util.ArrayList;
import java.util.List;

import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.NONE_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_PIR_SCHEDULE;

public class PirEditScheduleFragment extends BaseEditScheduleFragment {
    private List<Integer> mSelHourList = new ArrayList<>();// 时间段中被选中的小时数
    /**
     * Working copy of the device's RF detector, cloned in getHourEnableList; edits go here and
     * reach the device object only after a successful save.
     */
    private RFDetector mTempRFDetector;
    private SaveRfScheduleInfoCallback mSetDataCallback;
    /**
     * Cell states as first loaded. It stays null when no device or detector was available, and
     * then isDataHaveChanged reports no change.
     */
    private List<Integer> mOriginUiData;

    // 设置传参方法, 由父 Fragment 调用
    public void setInitData(int editDayIndex, List<Integer> selHourList) {
        mEditDayIndex = editDayIndex;
        mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        return R.string.common_schedule_time_page_alarm_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        return false;
    }

    @Override
    protected List<Integer> getHourEnableList() {
        Device selDevice = getSelDevice();
        List<Integer> list = new ArrayList<>();
        if (null != selDevice && null != selDevice.getRFDetector()) {
            mTempRFDetector = (RFDetector) selDevice.getRFDetector().clone();
            List<Boolean> rfEnableList = mTempRFDetector.getDayTimetableByDay(mEditDayIndex);
            // Always yields 24 cells once a detector exists; if the day's list is null or not 24
            // long, every hour shows as no schedule.
            for (int i = 0; i < 24; ++i) {
                if (null != rfEnableList && rfEnableList.size() == 24 && rfEnableList.get(i)) {
                    list.add(SHOW_PIR_SCHEDULE);
                } else {
                    list.add(NONE_SCHEDULE);
                }
            }

            // A separate copy, so the baseline does not share the list object returned to the base
            // class.
            mOriginUiData = new ArrayList<>(list);
        }

        // Empty when there is no current device or detector.
        return list;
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
        // The first back press only closes the tips overlay; later ones check for unsaved edits.
        if (null != scheduleLineMaskTipsView && scheduleLineMaskTipsView.isShown()) {
            hideTipsAnimationView();
        } else {
            // On changes, "yes" saves and leaves after success, and "no" leaves without saving.
            if (isDataHaveChanged()) {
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
                                PirEditScheduleFragment.super.onBackPressed();
                            }
                        }).create();
                mSafeInfoDialog.show();
            } else {
                super.onBackPressed();
            }
        }

        // Always true, so the back event is consumed here in every branch.
        return true;
    }

    private boolean isDataHaveChanged() {
        return null != mOriginUiData && !mOriginUiData.equals(getEditDayEnableList());
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters the callback that saveData adds against the same device key.
        UIHandler.getInstance().removeCallback(getSelDevice(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        // The edited day, and any copy-to days, are written into the clone before anything is
        // sent.
        final RFDetector tempRfDetector = convertData();
        if (null == tempRfDetector) {
            Log.e(getClass().getName(), "(saveData) --- RFDetector is null");
            return;
        }
        final Device selDevice = getSelDevice();
        if (null == selDevice) {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
            return;
        }
        // Progress is switched off by the success callback.
        setNavProgress(true);
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                // When this returns false, nothing is sent and no callback is registered.
                if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                    // Every RF setting is sent from the clone, not only the timetable, so the
                    // other fields go out with the values they had when cloned.
                    int ret = selDevice.remoteSetRfAlarmCfgJni(tempRfDetector.isCopyTo(),
                            tempRfDetector.getRfId(), tempRfDetector.getIsEnable(), tempRfDetector.getInvalid(),
                            tempRfDetector.getIsAudioWarning(), tempRfDetector.getIsSendPush(), tempRfDetector.getIsSendEmail(),
                            tempRfDetector.getIsRecord(), tempRfDetector.getTimeTable(), tempRfDetector.getSensitivityMode(),
                            tempRfDetector.getSensitivityValue(), tempRfDetector.isReduceFalseAlarm());
                    // A code that fails without a callback means no response will arrive, so
                    // failure is shown at once; otherwise the result comes through the
                    // E_BC_CMD_SET_RF_CFG callback.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        showFailed();
                    } else {
                        // One callback object is reused across saves; its exit flag is overwritten
                        // by each save.
                        if (null == mSetDataCallback) {
                            mSetDataCallback = new SaveRfScheduleInfoCallback();
                        }
                        mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RF_CFG, selDevice, mSetDataCallback);
                    }
                }
            }
        });
    }

    /**
     * Handles the device's reply to the RF config set command started in saveData.
     */
    private class SaveRfScheduleInfoCallback extends BaseSaveCallback {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // Stores a fresh clone on the device, so later edits to mTempRFDetector do not change
            // the device's object.
            RFDetector updateData = (RFDetector) mTempRFDetector.clone();
            getSelDevice().setRFDetector(updateData);

            if (isExitAfterSaveSuccess()) {
                setNavProgress(false);
                PirEditScheduleFragment.super.backToLastFragment();
            } else {
                setNavProgress(false);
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
    private RFDetector convertData() {
        List<Integer> editDayEnableList = getEditDayEnableList();
        RFDetector rfDetector = null;
        Device selDev = getSelDevice();
        if (selDev == null) {
            return null;
        } else {
            rfDetector = selDev.getRFDetector();
            // Without a 24-cell list or a stored detector, the stored detector is returned
            // unchanged; a null result makes saveData log and stop.
            if (null == editDayEnableList || editDayEnableList.size() != 24 || rfDetector == null) {
                return rfDetector;
            }
            // 时间表
            for (int i = 0; i < 24; i++) {
                // Slots are day-major: slot = day * 24 + hour, so day 2 hour 5 is slot 53. Enabled
                // hours become 1 and the others take the detector's invalid value.
                mTempRFDetector.getTimeTable()[mEditDayIndex * 24 + i] = (editDayEnableList.get(i) == SHOW_PIR_SCHEDULE) ? 1 : rfDetector.getInvalid();
            }
            // 复制到
            List<Integer> copyToDayList = getCopyToDayList();
            if (null != copyToDayList && copyToDayList.size() > 0) {
                for (int i = 0; i < copyToDayList.size(); ++i) {
                    int selectDayIndex = copyToDayList.get(i);
                    Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    // The edited day is the copy source, so it is skipped as a target.
                    if (selectDayIndex == mEditDayIndex) {
                        continue;
                    }
                    // Runs after the edited day is fully written, so each target day receives the
                    // new hours.
                    mTempRFDetector.copyTimeTable(mEditDayIndex, selectDayIndex);
                }
            }
            return mTempRFDetector;
        }

    }
}
