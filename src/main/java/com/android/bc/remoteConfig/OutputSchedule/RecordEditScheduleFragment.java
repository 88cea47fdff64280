/*
 * Edits the record schedule for one day (24 hour cells) of the current channel and writes it to
 * the device. setInitData must run before the page loads, and the ability provider set from the
 * base class decides which modes each cell may take. getHourEnableList clones the channel's stored
 * RecordTaskInfo into mTempRecordTaskInfo and turns that day's per-type timetables into cell
 * codes. convertData does the reverse: it merges the edited cells into timetable bits and copies
 * the day onto any other chosen days. saveData sends the merged table, and
 * SaveRecordScheduleInfoCallback stores a clone on the channel on success. onBackPressed compares
 * the stored and edited tables to decide whether to ask about saving.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;

import java.util.ArrayList;
import java.util.List;

import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.NONE_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_MD_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_RF_SCHEDULE;
import static com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment.SHOW_TIMING_SCHEDULE;

public class RecordEditScheduleFragment extends BaseEditScheduleFragment
{
    /**
     * Working copy cloned in getHourEnableList; convertData writes edits here and never into the
     * channel's stored object, which changes only after a save succeeds.
     */
    private RecordTaskInfo mTempRecordTaskInfo;
    /**
     * Empty until setInitData supplies the tapped hours; the list is kept by reference, not
     * copied.
     */
    private List<Integer> mSelHourList = new ArrayList<>();
    private SaveRecordScheduleInfoCallback mSetDataCallback;

    /**
     * Must be called before the page builds its cells, since getHourEnableList and convertData
     * index the timetable with mEditDayIndex.
     */
    public void setInitData(int editDayIndex, List<Integer> selHourList)
    {
        mEditDayIndex = editDayIndex;
        mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip()
    {
        // With timing support, IPC devices get the regular-record tip and other devices get the
        // NVR tip; without timing, the plain record tip is used.
        return getIsSupportTiming() ?
                (getSelDevice().getIsIPCDevice() ?
                        R.string.record_schedule_page_regular_record_edit_tip :
                        R.string.common_schedule_time_page_email_record_action_nvr_tip) :
                R.string.common_schedule_time_page_record_tip;
    }

    @Override
    protected boolean getIsSupportTiming()
    {
        // This follows the device's SDK flag, while the cell building and merging below use
        // mOnAbilityProvider's timing flag.
        return getSelDevice().getIsSupportTimingRecordFromSDK();
    }

    @Override
    protected List<Integer> getHourEnableList()
    {
        Channel currentGlChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        List<Integer> list = new ArrayList<>();
        // If the channel, its remote manager or its stored RecordTaskInfo is missing, an empty
        // list is returned and mTempRecordTaskInfo is not set.
        if (currentGlChannel != null && currentGlChannel.getChannelRemoteManager() != null &&
                currentGlChannel.getChannelRemoteManager().getRecordTaskInfo() != null)
        {
            // Cloned so that editing does not change the stored schedule, and so that
            // onBackPressed can compare the two.
            mTempRecordTaskInfo = (RecordTaskInfo) currentGlChannel.getChannelRemoteManager().getRecordTaskInfo().clone();
            List<Boolean> mdEnableList = mTempRecordTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mEditDayIndex);
            List<Boolean> rfEnableList = mTempRecordTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF, mEditDayIndex);
            List<Boolean> timingList = mTempRecordTaskInfo.getDayTimetableOfTimingMode(mEditDayIndex);
            // 24 hours of the edited day; 1 = motion, 2 = RF, 3 = timing, 0 = none
            for (int i = 0; i < 24; i++)
            {
                // Without a provider no cell is added, so the loop still runs 24 times but the
                // list stays empty.
                if (mOnAbilityProvider != null)
                {
                    // Order gives motion priority over RF, then timing: an hour set in both the MD
                    // and timing lists becomes SHOW_MD_SCHEDULE. Lists not exactly 24 long are
                    // ignored.
                    if (mOnAbilityProvider.getIsSupportMd() &&
                            mdEnableList != null &&
                            mdEnableList.size() == 24 &&
                            mdEnableList.get(i))
                    {
                        list.add(SHOW_MD_SCHEDULE);
                    }
                    else if (mOnAbilityProvider.getIsSupportRf() &&
                            rfEnableList != null &&
                            rfEnableList.size() == 24 &&
                            rfEnableList.get(i))
                    {
                        list.add(SHOW_RF_SCHEDULE);
                    }
                    else if (mOnAbilityProvider.getIsSupportTiming() &&
                            timingList != null &&
                            timingList.size() == 24 &&
                            timingList.get(i))
                    {
                        list.add(SHOW_TIMING_SCHEDULE);
                    }
                    else
                    {
                        list.add(NONE_SCHEDULE);
                    }
                }
            }
        }

        return list;
    }

    private Channel getSelChannel()
    {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    private Device getSelDevice()
    {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    protected List<Integer> getSelectHourList()
    {
        return mSelHourList;
    }

    @Override
    protected int getCurrentDayIndex()
    {
        return mEditDayIndex;
    }

    @Override
    public boolean onBackPressed()
    {
        // The first back press only closes the tips overlay if it is showing.
        if (scheduleLineMaskTipsView != null && scheduleLineMaskTipsView.isShown())
        {
            hideTipsAnimationView();
        }
        else
        {
            RecordTaskInfo glObj = getSelChannel().getChannelRemoteManager().getRecordTaskInfo();
            // Called for its side effect: it writes the current cells into mTempRecordTaskInfo so
            // the comparison below sees the edits. Its return value is ignored.
            convertData();
            if (glObj != null && mTempRecordTaskInfo != null && !glObj.equals(mTempRecordTaskInfo))
            {
                // Yes saves and leaves once the save succeeds; No leaves without saving.
                mSafeInfoDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_schedule_page_title)
                        .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                saveData(true);
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                RecordEditScheduleFragment.super.onBackPressed();
                            }
                        })
                        .create();
                mSafeInfoDialog.show();
            }
            else
            {
                super.onBackPressed();
            }
        }
        // Always reports the back press as handled, because leaving is done through super or the
        // dialog.
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy()
    {
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess)
    {
        // Returns null if there is no channel, manager or stored info. If the edited list is not
        // 24 cells long, it returns the stored object unchanged rather than the working copy.
        final RecordTaskInfo recordTaskInfo = convertData();
        if (recordTaskInfo == null)
        {
            Log.e(getClass().getName(), "(saveData) --- RecordTaskInfo is null");
        }
        else
        {
            final Device selDevice = getSelDevice();
            final Channel selChannel = getSelChannel();
            if (selDevice != null && selChannel != null)
            {
                // The progress indicator is cleared in the success callback.
                setNavProgress(true);
                selDevice.post(new Runnable()
                {
                    public void run()
                    {
                        if (openDeviceAndRefreshUIBeforeSet(selDevice))
                        {
                            // Sends the enable flag and the whole timetable, so days copied by
                            // convertData are saved in the same request.
                            int ret = selChannel.remoteSetRecordSchedule(recordTaskInfo.getIsEnable(), recordTaskInfo.getTimeTable());
                            // An immediate error reports failure; otherwise the outcome arrives
                            // through the UIHandler callback for E_BC_CMD_SET_RECORDSCHED.
                            if (BC_RSP_CODE.isFailedNoCallback(ret))
                            {
                                showFailed();
                            }
                            else
                            {
                                if (mSetDataCallback == null)
                                {
                                    mSetDataCallback = new SaveRecordScheduleInfoCallback();
                                }
                                // The callback object is reused, so its exit flag is set again on
                                // every save.
                                mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, selChannel, mSetDataCallback);
                            }

                        }
                    }
                });
            }
            else
            {
                Log.e(getClass().getName(), "(saveData) --- selDevice is null");
            }
        }
    }

    /**
     * For each hour, starts from the stored value and sets or clears only the bits of the types
     * the provider supports, so bits of other types are kept. For example, day 2 hour 5 reads
     * index 53, and a motion cell ORs the MD bit and clears the RF bit when RF is supported.
     */
    private RecordTaskInfo convertData()
    {
        List<Integer> editDayEnableList = getEditDayEnableList();
        RecordTaskInfo recordTaskInfo = null;
        Channel selChannel = getSelChannel();
        if (selChannel != null && selChannel.getChannelRemoteManager() != null)
        {
            recordTaskInfo = selChannel.getChannelRemoteManager().getRecordTaskInfo();
            if (editDayEnableList != null && editDayEnableList.size() == 24 && recordTaskInfo != null)
            {
                int hourState;
                for (int i = 0; i < 24; i++)
                {
                    // The timetable is flat: entry day*24+hour, so day 6 hour 23 is index 167.
                    hourState = recordTaskInfo.getTimeTable()[mEditDayIndex * 24 + i];
                    if (mOnAbilityProvider.getIsSupportMd())
                    {
                        if (editDayEnableList.get(i).intValue() == SHOW_MD_SCHEDULE)
                        {
                            hourState |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        }
                        else
                        {
                            hourState &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        }
                    }
                    if (mOnAbilityProvider.getIsSupportRf())
                    {
                        if (editDayEnableList.get(i).intValue() == SHOW_RF_SCHEDULE)
                        {
                            hourState |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        }
                        else
                        {
                            hourState &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        }
                    }
                    if (mOnAbilityProvider.getIsSupportTiming())
                    {
                        if (editDayEnableList.get(i).intValue() == SHOW_TIMING_SCHEDULE)
                        {
                            // When the xml version is 0, a timing hour stores only the timing
                            // value and drops every other bit; otherwise the timing bit is ORed in
                            // with the rest.
                            if (recordTaskInfo.getXmlVer() == 0)
                            {
                                hourState = BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                            }
                            else
                            {
                                hourState |= BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                            }
                        }
                        else
                        {
                            hourState &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                        }
                    }
                    // Written into the working copy, while each hour still starts from the stored
                    // table read above.
                    mTempRecordTaskInfo.getTimeTable()[mEditDayIndex * 24 + i] = hourState;
                }

                // The edited day is copied onto each other chosen day; choosing the edited day
                // itself is skipped.
                List<Integer> copyToDayList = getCopyToDayList();
                if (copyToDayList != null && copyToDayList.size() > 0)
                {
                    for (int i = 0; i < copyToDayList.size(); i++)
                    {
                        int selectDayIndex = copyToDayList.get(i);
                        Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                        if (selectDayIndex != mEditDayIndex)
                        {
                            mTempRecordTaskInfo.copyTimeTable(mEditDayIndex, selectDayIndex);
                        }
                    }
                }
                // The working copy is returned only after a full merge.
                recordTaskInfo = mTempRecordTaskInfo;
            }
        }

        return recordTaskInfo;
    }

    /**
     * Handles the reply to the set-record-schedule request sent by saveData.
     */
    private class SaveRecordScheduleInfoCallback extends BaseSaveCallback
    {
        @Override
        public void successCallback(Object callbackObj, int ret)
        {
            // A clone is stored so that later edits to the working copy do not reach the channel's
            // stored schedule.
            RecordTaskInfo updateData = (RecordTaskInfo) RecordEditScheduleFragment.this.mTempRecordTaskInfo.clone();
            RecordEditScheduleFragment.this.getSelChannel().getChannelRemoteManager().setRecordTaskInfo(updateData);
            RecordEditScheduleFragment.this.setNavProgress(false);
            if (isExitAfterSaveSuccess())
            {
                // Leaves the page only when the save was started from the back-press dialog with
                // isExitAfterSuccess true.
                RecordEditScheduleFragment.super.backToLastFragment();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret)
        {
            RecordEditScheduleFragment.this.showFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret)
        {
            RecordEditScheduleFragment.this.showFailed();
        }
    }
}
