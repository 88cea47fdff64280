/*
 * Shows the current channel's weekly email-notification schedule as 168 hourly cells, each marked
 * as motion, rf, timing or none, and opens an edit page for a tapped hour range. On page entry,
 * callGetDataOnEnterPage fills three tip texts and switches to loading mode. Inside a Runnable
 * posted to the device, it opens the device and requests the email task. The reply arrives through
 * a callback registered with UIHandler for E_BC_CMD_GET_EMAIL_TASK, which rebuilds the cells from
 * the task held by the current global channel and sets the success or failure mode. That same
 * callback object is the one removeCallbacksOnDestroy unregisters.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class EmailNewScheduleFragment extends BaseScheduleFragment {
    /**
     * Created on the first get request that does not fail at once, then reused on later entries.
     * It stays null if no such request was made.
     */
    private ICallbackDelegate mGetDataCallback;

    @Override
    protected boolean getIsShowMd() {
        // Motion cells are offered when any channel of the selected device supports motion, not
        // only the current one.
        return mSelGlobalDevice.getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf() {
        return mSelGlobalDevice.getIsSupportRf();
    }

    @Override
    protected boolean getIsShowTiming() {
        return true;
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_email);
    }

    @Override
    protected boolean getIsShowPir() {
        return false;
    }

    /**
     * Reads the email task held by the current global channel's remote manager. The caller treats
     * a null result as "no data yet".
     */
    private EmailTaskInfo getEmailTask() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel().
                getChannelRemoteManager().getEmailTaskInfo();
    }

    /**
     * An hour shows motion if motion is enabled there, even if rf or timing is also on, and rf
     * wins over timing. For example, an hour with md false, rf true and timing true gives
     * SHOW_RF_SCHEDULE. When the task is null the result is an empty list, not 168 NONE entries.
     */
    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleData = new ArrayList<>();
        EmailTaskInfo data = getEmailTask();
        if (null == data) {
            Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
        } else {
            List<Boolean> mdEnableList = data.getTimetableByAlarmInType(
                    BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
            List<Boolean> rfEnableList = data.getTimetableByAlarmInType(
                    BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
            List<Boolean> timingList = data.getTimetableOfTimingMode();
            // one entry per hour of the week: 1 = motion, 2 = rf, 3 = timing, 0 = none
            for (int i = 0; i < 168; i++) {
                // The exact-size check guards get(i). A timetable of any other length is skipped
                // for every hour, so its type never shows.
                if (getIsShowMd() && null != mdEnableList && 168 == mdEnableList.size() &&
                        mdEnableList.get(i)) {
                    scheduleData.add(SHOW_MD_SCHEDULE);
                } else if (getIsShowRf() && null != rfEnableList && 168 == rfEnableList.size() &&
                        rfEnableList.get(i)) {
                    scheduleData.add(SHOW_RF_SCHEDULE);
                } else if (getIsShowTiming() && null != timingList && 168 == timingList.size() &&
                        timingList.get(i)) {
                    scheduleData.add(SHOW_TIMING_SCHEDULE);
                } else {
                    scheduleData.add(NONE_SCHEDULE);
                }
            }
        }
        return scheduleData;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // getEmailInfo() is used without a null check, so device email info must already be
        // present on entry. The interval is only formatted into the second tip text.
        int interval = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo().getInterval();
        String firstDescription = Utility.getResString(R.string
                .remote_config_email_schedule_alarm_type_describe);
        String secondDescription = String.format(Utility.getResString(R.string
                .remote_config_email_schedule_timer_type_describe),
                DeviceRemoteManager.getEmailIntervalString(interval));
        String thirdDescription = Utility.getResString(R.string
                .remote_config_email_schedule_disable_type_describe);
        initTipsTvs(firstDescription, secondDescription, thirdDescription);
        // The page starts in loading mode with no save button. Editing happens on the sub page
        // opened by onHourZoneClick.
        setLoadMode(LOADING_MODE);
        mBCNavigationBar.hideSaveButton();
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // When this returns false, no request is sent and no callback is registered, so
                // the load mode is not changed here.
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    int ret = mSelGlobalChannel.remoteGetEmailTaskInfoJni();
                    // A code meaning no reply will arrive goes straight to the failure mode. Any
                    // other code waits for the registered callback to decide.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(LOAD_FAIL_MODE);
                    } else {
                        if (null == mGetDataCallback) {
                            mGetDataCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    refreshDataAndItems();
                                    setLoadMode(LOAD_SUCCESS_MODE);
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    setLoadMode(LOAD_FAIL_MODE);
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    setLoadMode(LOAD_FAIL_MODE);
                                }
                            };
                        }
                        // The callback is keyed by command and channel and added after the request
                        // is sent.
                        UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                                mGetDataCallback);
                    }
                }
            }
        });
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Rebuilding on becoming visible again, for example on return from the edit page,
            // makes the grid show whatever task data the channel now holds, without a new request.
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }


    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int isEnable) {
        EmailEditScheduleFragment emailEditScheduleFragment = new
                EmailEditScheduleFragment();
        // The edit page starts with the tapped hours, from startHour to endHour, preselected.
        List<Integer> selList = new ArrayList<>();
        // For example, startHour 8 and endHour 10 give [8, 9, 10]. Equal values give a single
        // hour.
        for (int hour = startHour; hour <= endHour; hour++) {
            selList.add(hour);
        }
        emailEditScheduleFragment.setInitData(dayIndex, selList);
        // The provider answers from this page's own getters, so the edit page offers the same md,
        // rf and timing choices. Pir is always false here.
        emailEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider() {
            @Override
            public boolean getIsSupportMd() {
                return getIsShowMd();
            }

            @Override
            public boolean getIsSupportRf() {
                return getIsShowRf();
            }

            @Override
            public boolean getIsSupportTiming() {
                return getIsShowTiming();
            }

            @Override
            public boolean getIsSupportPir() {
                return getIsShowPir();
            }
        });
        goToSubFragment(emailEditScheduleFragment);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // The callback is removed by channel and callback object. mGetDataCallback is still null
        // if no request was ever registered.
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetDataCallback);
    }
}
