/*
 * Edits one day's motion-detection hours for the current global channel and sends the whole weekly
 * timetable to the device. getHourEnableList clones the channel's MDetector into mTempMDetector
 * and turns the chosen day's 24 flags into cells. convertData writes the edited cells back into
 * that clone, copies the day onto any other selected days, and returns it. On back, the clone is
 * compared with the channel's detector, and the user is asked to save when they differ. saveData
 * sends the clone via remoteSetMotionJni and waits for an E_BC_CMD_SET_MOTION callback. On
 * success, that callback stores a fresh clone in the channel. convertData writes into
 * mTempMDetector, so getHourEnableList must have created it first.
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
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.util.ArrayList;
import java.util.List;

import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.NONE_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_MD_SCHEDULE;

public class MotionEditScheduleFragment extends BaseEditScheduleFragment {
    /**
     * This is a working copy, never the channel's own detector, so edits reach the channel only
     * when a save succeeds.
     */
    private MDetector mTempMDetector;
    /**
     * These are the hours preselected on the edit page. setInitData replaces this list with the
     * caller's list by reference.
     */
    private List<Integer> mSelHourList = new ArrayList<>();
    /**
     * Created on the first save that does not fail at once. Each later save only updates its exit
     * flag.
     */
    private SaveScheduleInfoCallback mSetDataCallback;

    /**
     * Call this before the page is shown. editDayIndex picks the 24-slot block, starting at
     * editDayIndex * 24, that convertData rewrites.
     */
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

    /**
     * Each call re-clones the channel's detector, which discards earlier unsaved edits in
     * mTempMDetector. Cells are added only while mOnAbilityProvider is set, so without it the list
     * is empty. A day list that is not exactly 24 long gives 24 NONE cells.
     */
    @Override
    protected List<Integer> getHourEnableList() {
        Channel selChannel = getSelChannel();
        List<Integer> list = new ArrayList<>();
        if (null != selChannel &&
                null != selChannel.getChannelRemoteManager() &&
                null != selChannel.getChannelRemoteManager().getMDDetector()) {
            mTempMDetector = ((MDetector) selChannel.getChannelRemoteManager().getMDDetector()
                    .clone());
            List<Boolean> mdEnableList = mTempMDetector.getDayTimetableByDay(mEditDayIndex);

            for (int i = 0; i < 24; i++) {
                if (null != mOnAbilityProvider) {
                    if (null != mdEnableList && mdEnableList.size() == 24
                            && mdEnableList.get(i)) {
                        list.add(SHOW_MD_SCHEDULE);
                    } else {
                        list.add(NONE_SCHEDULE);
                    }
                }
            }
        }
        return list;
    }

    private Device getSelDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    private Channel getSelChannel() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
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
        // While the tips mask is showing, back only hides it and the page stays open.
        if (null != scheduleLineMaskTipsView &&
                scheduleLineMaskTipsView.isShown()) {
            hideTipsAnimationView();
        } else {
            MDetector glObj = getSelChannel().
                    getChannelRemoteManager().getMDDetector();
            // convertData runs before the comparison so the clone includes the current on-screen
            // edits. With no real change, equals lets back leave without a dialog.
            convertData();
            if (null != glObj && null != mTempMDetector &&
                    !glObj.equals(mTempMDetector)) {
                mSafeInfoDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_schedule_page_title)
                        .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes saves and leaves the page once the save succeeds. No leaves
                                // without saving. Either way back is consumed, because the method
                                // returns true.
                                saveData(true);
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MotionEditScheduleFragment.super.onBackPressed();
                            }
                        })
                        .create();
                mSafeInfoDialog.show();
            } else {
                super.onBackPressed();
            }
        }
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getSelDevice(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        // The result is null when there is no current channel or it holds no detector. If the
        // edited day list is not 24 long, the result is the channel's own detector, unchanged.
        final MDetector tempMDetector = convertData();
        if (null == tempMDetector) {
            Log.e(getClass().getName(), "(saveData) --- MDetector is null");
        } else {
            final Channel selChannel = getSelChannel();
            final Device selDevice = getSelDevice();
            if (null == selChannel || null == selDevice) {
                Log.e(getClass().getName(), "(saveData) --- null == selChannel || null == selDevice");
            } else {
                // Progress stays visible until the success callback stops it. Failure paths go
                // through showFailed.
                mBCNavigationBar.showProgress();
                selDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                            int ret = selChannel.remoteSetMotionJni(tempMDetector);
                            // A code meaning no reply will come is reported as failure at once,
                            // with no callback registered.
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                showFailed();
                            } else {
                                if (null == mSetDataCallback) {
                                    mSetDataCallback = new SaveScheduleInfoCallback();
                                }
                                // The flag is set on every save because the callback object is
                                // shared. The back dialog's yes button passes true, which closes
                                // the page after success.
                                mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_MOTION,
                                        selChannel, mSetDataCallback);
                            }
                        }
                    }
                });
            }
        }
    }

    private void onSetFailed() {
        showFailed();
    }

    /**
     * Builds the weekly timetable to send from the edited day. For example, editing day 2 with
     * cell 5 equal to 1 sets timeTable[53] to 1. A cell that is not 1 gets the channel detector's
     * getInvalid() value instead. Each selected copy-to day other than the edited day then
     * receives a copy of the edited day via copyTimeTable, and skipping the edited day avoids
     * copying it onto itself.
     */
    private MDetector convertData() {
        List<Integer> editDayEnableList = getEditDayEnableList();
        Channel selChannel = getSelChannel();
        MDetector mdDetector;
        if (null == selChannel) {
            mdDetector = null;
        } else {
            mdDetector = selChannel.getChannelRemoteManager().getMDDetector();
            if (null != editDayEnableList && editDayEnableList.size() == 24 &&
                    null != mdDetector) {
                for (int i = 0; i < 24; i++) {
                    int isEnable = editDayEnableList.get(i) == 1 ? 1 : mdDetector.getInvalid();
                    // This writes into the clone, not into mdDetector, so the channel's stored
                    // detector stays unchanged until the save callback succeeds.
                    mTempMDetector.getTimeTable()[mEditDayIndex * 24 + i] = isEnable;
                }
                List<Integer> copyToDayList = getCopyToDayList();
                if (null != copyToDayList && copyToDayList.size() > 0) {
                    for (int i = 0; i < copyToDayList.size(); i++) {
                        int selectDayIndex = copyToDayList.get(i);
                        Log.d(getClass().getName(), "fortest (convertData) --- " +
                                "selectDayIndex = " + selectDayIndex);
                        if (selectDayIndex != mEditDayIndex) {
                            mTempMDetector.copyTimeTable(mEditDayIndex, selectDayIndex);
                        }
                    }
                }
                mdDetector = mTempMDetector;
            }
        }
        return mdDetector;
    }

    private class SaveScheduleInfoCallback extends BaseSaveCallback {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // A fresh clone is stored so that later edits to mTempMDetector on this page do not
            // change the channel's detector.
            MDetector updateData = ((MDetector) mTempMDetector.clone());
            getSelChannel().getChannelRemoteManager().setMDDetector(updateData);
            // Progress stops in both branches. The page leaves only when this save was started
            // with the exit flag.
            if (isExitAfterSaveSuccess()) {
                mBCNavigationBar.stopProgress();
                MotionEditScheduleFragment.super.backToLastFragment();
            } else {
                mBCNavigationBar.stopProgress();
            }
        }

        /**
         * Failure and timeout both show the failure. The channel's stored detector is untouched,
         * and the working copy keeps the edits for a retry.
         */
        @Override
        public void failCallback(Object callbackObj, int ret) {
            onSetFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            onSetFailed();
        }
    }

}
