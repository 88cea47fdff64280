/*
 * Shows the whole week's audio alarm schedule for the current global channel as 168 hourly markers
 * and opens the one-day editor when an hour range is tapped. On entering, callGetDataOnEnterPage
 * sends the native get call on the device thread and waits for the E_BC_CMD_GET_AUDIO_TASK
 * callback before redrawing from the channel's stored AudioTaskInfo. MD and RF markers depend on
 * device-wide support, and the editor receives the same checks through an ability provider. The
 * page also redraws whenever it is shown again.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 输出音频 - 布防时间曲线
 *
 */
public class AudioNewScheduleFragment extends BaseScheduleFragment {

    /**
     * Created on the first load and reused; removed from UIHandler on destroy.
     */
    private ICallbackDelegate mGetDataCallback;

    @Override
    protected boolean getIsShowMd() {
        // 是设备级别
        return getGlobalSelDevice().getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf() {
        // 是设备级别
        return getGlobalSelDevice().getIsSupportRf();
    }

    @Override
    protected boolean getIsShowTiming() {
        // 输出音频不支持Timing
        return false;
    }

    @Override
    protected boolean getIsShowPir() {
        return false;
    }

    /**
     * Reads the copy cached on the channel; no device request is made here.
     */
    private AudioTaskInfo getAudioTask() {
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        return channel.getChannelRemoteManager().getAudioTaskInfo();
    }

    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleData = new ArrayList<Integer>();
        AudioTaskInfo data = getAudioTask();
        if (data == null) {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
        } else {
            List<Boolean> mdSchedule = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
            List<Boolean> rfSchedule = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);

            // 168 hours = 7 days * 24, one marker per hour of the week; MD wins over RF when both
            // are on, and a missing task yields an empty list rather than 168 none markers.
            for (int i = 0; i < 168; i++) {
                if (getIsShowMd() && mdSchedule != null && mdSchedule.size() == 168
                        && mdSchedule.get(i)) {
                    scheduleData.add(SHOW_MD_SCHEDULE);
                } else if (getIsShowRf() && rfSchedule != null && rfSchedule.size() == 168
                        && rfSchedule.get(i)) {
                    scheduleData.add(SHOW_RF_SCHEDULE);
                } else {
                    scheduleData.add(NONE_SCHEDULE);
                }
            }
        }
        return scheduleData;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Save stays hidden and the page stays in loading mode until the callback fires or the
        // request fails at once.
        setLoadMode(LOADING_MODE);
        mBCNavigationBar.hideSaveButton();

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK;
        final Device mSelGlobalDevice = getGlobalSelDevice();
        final Channel mSelGlobalChannel = getGlobalSelChannel();
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    // Runs on the device queue; a code that fails with no callback coming marks
                    // the load failed immediately.
                    int ret = mSelGlobalChannel.remoteGetAudioTaskInfoJni();
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(LOAD_FAIL_MODE);
                    } else {
                        if (mGetDataCallback == null) {
                            mGetDataCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // Redraws from the channel's stored task before leaving
                                    // loading mode.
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
                        // Registered after the request is sent and keyed to this channel and
                        // command, so the get reply reaches this delegate.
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
            // Coming back from the edit page shows its saved changes, because a successful save
            // there replaces the channel's stored task.
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_sound);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int alarmType) {
        AudioEditScheduleFragment fragment = new AudioEditScheduleFragment();
        // The edit page starts with the tapped hours, from startHour to endHour, preselected.
        // alarmType is not forwarded.
        List<Integer> selList = new ArrayList<Integer>();
        // e.g. startHour 8 and endHour 10 give [8, 9, 10]; an endHour below startHour gives an
        // empty list.
        for (int hour = startHour; hour <= endHour; hour++) {
            selList.add(hour);
        }
        fragment.setInitData(dayIndex, selList);

        // Hands the editor this page's device-level MD and RF checks so it shows and writes the
        // same types; timing and PIR are always off here.
        fragment.setOnAbilityProvider(new OnAbilityProvider() {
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

        goToSubFragment(fragment);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Keeps a late get reply from reaching a destroyed fragment.
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetDataCallback);
    }

}
