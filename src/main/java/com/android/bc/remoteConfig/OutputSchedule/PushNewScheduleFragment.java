/*
 * Shows the current channel's push-notification schedule as 168 weekly hour cells, each marked
 * motion, RF or none, and opens an edit page for a tapped range. On entry, callGetDataOnEnterPage
 * shows the loading state and queues work on the device's post queue: it opens the device, sends
 * the get-push-task request and registers a UIHandler callback for E_BC_CMD_GET_PUSH_TASK on the
 * channel. That callback's success path rebuilds the cells from the PushTaskInfo stored on the
 * channel's remote manager. The same stored info is read again whenever the page is shown, and the
 * callback is removed on destroy.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PushNewScheduleFragment extends BaseScheduleFragment
{
    /**
     * Created on the first request that does not fail at once, then reused for later requests;
     * removeCallbacksOnDestroy unregisters it.
     */
    private ICallbackDelegate mGetDataCallback;

    @Override
    protected boolean getIsShowMd()
    {
        return mSelGlobalDevice.getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf()
    {
        return mSelGlobalDevice.getIsSupportRf();
    }

    @Override
    protected boolean getIsShowTiming()
    {
        // Timing is never offered on the push page, and the ability provider in onHourZoneClick
        // passes this on, so the editor hides it too.
        return false;
    }

    @Override
    protected boolean getIsShowPir()
    {
        return false;
    }

    /**
     * The chain has no null checks, so it throws a NullPointerException if there is no current
     * channel or remote manager; only a null PushTaskInfo is handled by the caller.
     */
    private PushTaskInfo getPushTask()
    {
        return GlobalAppManager.getInstance()
                               .getCurrentGlobalChannel()
                               .getChannelRemoteManager()
                               .getPushTaskInfo();
    }

    @Override
    protected String getFunctionTip()
    {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_push);
    }

    @Override
    protected List<Integer> getScheduleInfoByType()
    {
        List<Integer> scheduleData = new ArrayList<>();
        PushTaskInfo data = getPushTask();
        // With no stored info the list stays empty, so no cells are drawn.
        if (data == null)
        {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
        }
        else
        {
            List<Boolean> mdEnableList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
            List<Boolean> rfEnableList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
            // 168 hours of a week; 1 = motion, 2 = RF, 0 = none
            for (int i = 0; i < 168; i++)
            {
                // Motion wins over RF: if hour 30 is set in both lists, it gets SHOW_MD_SCHEDULE.
                // A list whose size is not 168 is ignored for every hour.
                if (getIsShowMd() && mdEnableList != null && mdEnableList.size() == 168
                        && mdEnableList.get(i))
                {
                    scheduleData.add(SHOW_MD_SCHEDULE);
                }
                else if (getIsShowRf() && rfEnableList != null && rfEnableList.size() == 168
                        && rfEnableList.get(i))
                {
                    scheduleData.add(SHOW_RF_SCHEDULE);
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
        // The save button is hidden because this page only views the schedule; changes are made on
        // the edit sub-page.
        setLoadMode(LOADING_MODE);
        mBCNavigationBar.hideSaveButton();
        BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_PUSH_TASK;
        mSelGlobalDevice.post(new Runnable()
        {
            public void run()
            {
                // The request is sent only if the device could be opened.
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice))
                {
                    int ret = mSelGlobalChannel.remoteGetPushTaskInfoJni();
                    // An immediate error code sets the fail state without waiting; otherwise the
                    // reply arrives later through the registered callback.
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
                        // The callback is keyed by command and channel, so only the reply to this
                        // get-push-task request reaches it.
                        UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mGetDataCallback);
                    }
                }
            }
        });
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        // The cells are rebuilt whenever the page becomes visible again, for example on return
        // from the edit page, so they match whatever is then stored.
        if (!hidden)
        {
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int isEnable)
    {
        PushEditScheduleFragment pushEditScheduleFragment = new PushEditScheduleFragment();
        // The edit page opens on dayIndex with the tapped hours, startHour to endHour, preselected.
        List<Integer> selList = new ArrayList<>();
        // The range is inclusive: startHour 8 and endHour 10 give [8, 9, 10].
        for (int hour = startHour; hour <= endHour; hour++)
        {
            selList.add(hour);
        }
        // The provider forwards to this page's own getIsShow* checks, so the editor offers the
        // same alarm types this page shows.
        pushEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider()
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
        pushEditScheduleFragment.setInitData(dayIndex, selList);
        goToSubFragment(pushEditScheduleFragment);
    }

    @Override
    protected void removeCallbacksOnDestroy()
    {
        UIHandler.getInstance()
                 .removeCallback(mSelGlobalChannel, mGetDataCallback);
    }
}
