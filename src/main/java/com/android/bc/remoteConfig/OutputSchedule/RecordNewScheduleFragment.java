/*
 * Shows the current channel's record schedule as 168 weekly hour cells, each marked motion, RF,
 * timing or none, and opens RecordEditScheduleFragment for a tapped range. On entry it sets three
 * tip texts, then uses the RecordTaskInfo already stored on the channel if there is one. Otherwise
 * it requests the schedule through the device's post queue and a UIHandler callback for
 * E_BC_CMD_GET_RECORDSCHED. The cells are rebuilt each time the page is shown again, and an
 * optional listener is told when the page goes back.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RecordNewScheduleFragment extends BaseScheduleFragment
{
    /**
     * Created on the first request that does not fail at once and reused after that; removed in
     * removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mGetDataCallback;
    /**
     * Optional; backToLastFragment notifies it if it is set.
     */
    private OnUpdateScheduleListener mOnUpdateScheduleListener;

    @Override
    protected boolean getIsShowMd()
    {
        return mSelGlobalDevice.getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf()
    {
        // RF cells are offered when the device reports at least one alarm-input port.
        return mSelGlobalDevice.getAlarmInPortCount() > 0;
    }

    @Override
    protected boolean getIsShowTiming()
    {
        return mSelGlobalDevice.getIsSupportTimingRecordFromSDK();
    }

    @Override
    protected String getFunctionTip()
    {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_record);
    }

    @Override
    protected boolean getIsShowPir()
    {
        return false;
    }

    private RecordTaskInfo getRecordTask()
    {
        // No null checks on the chain, so a missing current channel or remote manager throws; only
        // a null RecordTaskInfo is handled by the caller.
        return GlobalAppManager.getInstance()
                               .getCurrentGlobalChannel()
                               .getChannelRemoteManager()
                               .getRecordTaskInfo();
    }

    @Override
    protected List<Integer> getScheduleInfoByType()
    {
        List<Integer> scheduleData = new ArrayList<>();
        RecordTaskInfo data = getRecordTask();
        // With no stored info an empty list is returned and no cells are drawn.
        if (data == null)
        {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
        }
        else
        {
            List<Boolean> mdEnableList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
            List<Boolean> rfEnableList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
            List<Boolean> timingList = data.getTimetableOfTimingMode();
            // 168 hours of a week; 1 = motion, 2 = RF, 3 = timing, 0 = none
            for (int i = 0; i < 168; i++)
            {
                // Priority is motion, then RF, then timing: an hour set for both RF and timing
                // becomes SHOW_RF_SCHEDULE. A list whose size is not 168 never marks any hour.
                if (getIsShowMd() && mdEnableList != null && mdEnableList.size() == 168 && mdEnableList.get(i))
                {
                    scheduleData.add(SHOW_MD_SCHEDULE);
                }
                else if (getIsShowRf() && rfEnableList != null && rfEnableList.size() == 168 && rfEnableList.get(i))
                {
                    scheduleData.add(SHOW_RF_SCHEDULE);
                }
                else if (getIsShowTiming() && timingList != null && timingList.size() == 168 && timingList.get(i))
                {
                    scheduleData.add(SHOW_TIMING_SCHEDULE);
                }
                else
                {
                    scheduleData.add(NONE_SCHEDULE);
                }
            }
        }
        return scheduleData;
    }

    @Override
    protected void callGetDataOnEnterPage()
    {
        setLoadMode(LOADING_MODE);
        String firstDescription = Utility.getResString(R.string.remote_config_record_schedule_alarm_type_describe);
        String secondDescription;
        // IPC and base-station devices, or a missing device, get the timer tip without alarm
        // wording; all other devices get the wording that mentions alarms.
        if (mSelGlobalDevice == null || mSelGlobalDevice.getIsIPCDevice() || mSelGlobalDevice.getIsBaseStationDevice())
        {
            secondDescription = Utility.getResString(R.string.remote_config_record_schedule_timer_type_no_alarm_describe);
        }
        else
        {
            secondDescription = Utility.getResString(R.string.remote_config_record_schedule_timer_type_show_alarm_describe);
        }
        String thirdDescription = Utility.getResString(R.string.remote_config_record_schedule_no_record_describe);
        initTipsTvs(firstDescription, secondDescription, thirdDescription);
        mBCNavigationBar.hideSaveButton();
        // An already stored schedule is shown at once, so no device request is made on this path.
        RecordTaskInfo updateData = mSelGlobalChannel.getChannelRemoteManager().getRecordTaskInfo();
        if (updateData != null)
        {
            setLoadMode(LOAD_SUCCESS_MODE);
            refreshDataAndItems();
        }
        else
        {
            BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_RECORDSCHED;
            mSelGlobalDevice.post(new Runnable()
            {
                public void run()
                {
                    // The request is sent only if the device could be opened.
                    if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice))
                    {
                        int ret = mSelGlobalChannel.remoteGetRecordTaskInfoJni();
                        // An immediate error sets the fail state; otherwise the reply comes
                        // through the callback registered below.
                        if (BC_RSP_CODE.isFailedNoCallback(ret))
                        {
                            setLoadMode(LOAD_FAIL_MODE);
                        }
                        else
                        {
                            if (mGetDataCallback == null)
                            {
                                mGetDataCallback = new ICallbackDelegate()
                                {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret)
                                    {
                                        refreshDataAndItems();
                                        setLoadMode(LOAD_SUCCESS_MODE);
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret)
                                    {
                                        setLoadMode(LOAD_FAIL_MODE);
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret)
                                    {
                                        setLoadMode(LOAD_FAIL_MODE);
                                    }
                                };
                            }
                            UIHandler.getInstance()
                                     .addCallback(bcCmdE, mSelGlobalChannel, mGetDataCallback);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        // Rebuilding on show picks up what the edit page stored after a successful save.
        if (!hidden)
        {
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int isEnable)
    {
        RecordEditScheduleFragment recordEditScheduleFragment = new RecordEditScheduleFragment();
        List<Integer> selList = new ArrayList<>();
        // The edit page starts with the tapped hours, from startHour to endHour, preselected.
        for (int hour = startHour; hour <= endHour; hour++)
        {
            selList.add(hour);
        }
        recordEditScheduleFragment.setInitData(dayIndex, selList);
        // Forwards this page's getIsShow* checks, so the editor allows the same types, including
        // RF based on the alarm-port count.
        recordEditScheduleFragment.setOnAbilityProvider(new BaseScheduleFragment.OnAbilityProvider()
        {
            @Override
            public boolean getIsSupportMd()
            {
                return getIsShowMd();
            }

            @Override
            public boolean getIsSupportRf()
            {
                return getIsShowRf();
            }

            @Override
            public boolean getIsSupportTiming()
            {
                return getIsShowTiming();
            }

            @Override
            public boolean getIsSupportPir()
            {
                return getIsShowPir();
            }
        });
        goToSubFragment(recordEditScheduleFragment);
    }

    @Override
    protected void removeCallbacksOnDestroy()
    {
        UIHandler.getInstance()
                 .removeCallback(mSelGlobalChannel, mGetDataCallback);
    }

    @Override
    public void backToLastFragment()
    {
        // The listener is notified before navigating back, while this fragment is still attached.
        if (mOnUpdateScheduleListener != null)
        {
            mOnUpdateScheduleListener.onUpdateSchedule();
        }
        super.backToLastFragment();
    }

    public void setOnUpdateScheduleListener(OnUpdateScheduleListener onUpdateScheduleListener)
    {
        mOnUpdateScheduleListener = onUpdateScheduleListener;
    }

    /**
     * Lets the page that opened this one refresh its own view when this page closes.
     */
    public interface OnUpdateScheduleListener
    {
        void onUpdateSchedule();
    }
}
