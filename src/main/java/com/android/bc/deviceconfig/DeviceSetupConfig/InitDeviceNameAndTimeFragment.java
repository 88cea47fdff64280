/*
 * Setup-wizard step that lets the user name the device and then pushes that name, the phone's
 * clock, date and time formats, time zone and daylight-saving rule, plus an anti-flicker value, to
 * the device. init clones the device's general and DST settings into working copies. The Next
 * button runs saveSettings, which opens the device and, on the device's queue, registers SET_SYS
 * and SET_DST with a MultiTaskStateMonitor before sending either command. Each command's callback
 * reports to that monitor, and once both report, the page either advances or shows a failure.
 * onDestroy unregisters both callbacks.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fields and helpers not declared here, such as mSelDevice, goNextPage, showSetupFailed,
 * setIsBlockTouchEvent and getCurrentStepString, are inherited from InitStepBaseFragment.
 */
public class InitDeviceNameAndTimeFragment extends InitStepBaseFragment {

    /**
     * Created once per fragment and reused for every save; saveSettings calls init() on it before
     * registering that save's tasks.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor;
    private TextView mStepTv;
    /**
     * Built on first use and then reused, so its confirm listener is attached only once.
     */
    private InitDstDurationDialog mInitDstDurationDialog;

    private BCLoadButton mNextBtn;
    private RemoteEditLayout mEditTv;

    /**
     * Working copies cloned from the device's remote manager in init; the values sent to the
     * device come from these, and the remote manager is updated only in the success callbacks.
     */
    private BCSYSGeneral mSysGeneralUIData;
    private BCDSTData mDSTUiData;
    /**
     * References are kept so a previous registration can be removed before a new one and both can
     * be removed in onDestroy.
     */
    private ICallbackDelegate mSyncPhoneTimeCallback;
    private ICallbackDelegate mSetDstCallback;

    public InitDeviceNameAndTimeFragment() {
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_device_name_layout;
    }

    @Override
    protected void init() {
        // init needs the inflated view, so it must run after the layout from getContainerLayoutRes
        // has been created.
        View rootView = getView();

        // Init Ui
        mEditTv = rootView.findViewById(R.id.edit_name_item);

        // The hint text depends only on whether the device is an IPC; every other device type
        // shares the non-IPC hint.
        String placeholder = "";
        if (mSelDevice.getIsIPCDevice()) {
            placeholder = Utility.getResString(R.string.setup_wizard_create_password_page_name_camera_placeholder);
        } else {
            placeholder = Utility.getResString(R.string.setup_wizard_create_password_page_name_device_placeholder_not_ipc);
        }

        // Base stations are prefilled with "Base" and NVRs with "NVR"; every other device starts
        // with an empty name, which leaves the Next button disabled below.
        String defaultContent = "";
        if (mSelDevice.getIsBaseStationDevice()) {
            defaultContent = "Base";
        } else if (mSelDevice.getIsNVRFromSDK()) {
            defaultContent = "NVR";
        }
        mEditTv.setData(null, defaultContent, placeholder, false,false, 31, 1);
        mEditTv.setIsCanShowTipsButton(true, Utility.getResString(R.string.edit_rule_1));
        mEditTv.setIsGravityLeft(true);
        mEditTv.setEditImeOption(EditorInfo.IME_ACTION_DONE);
        mEditTv.setBottomLineRightMargin();

        // Init Button
        mNextBtn = rootView.findViewById(R.id.confirm_next_btn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // Init step
        mStepTv = rootView.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());

        // Init data
        if (mSelDevice != null && mSelDevice.getDeviceRemoteManager() != null &&
                mSelDevice.getDeviceRemoteManager().getSysGeneral() != null &&
                mSelDevice.getDeviceRemoteManager().getGeneralDSTData() != null) {
            // Cloning keeps unsaved edits out of the remote manager's objects until a command
            // succeeds.
            mSysGeneralUIData = (BCSYSGeneral) mSelDevice.getDeviceRemoteManager().getSysGeneral().clone();
            mDSTUiData = (BCDSTData) mSelDevice.getDeviceRemoteManager().getGeneralDSTData().clone();

            // A locally cached DST rule, when one exists, replaces the device's rule as the
            // starting point.
            BCDSTData cacheDstData = BCDSTData.getSpCacheData(getContext(), mDSTUiData);
            if (cacheDstData != null) {
                mDSTUiData = cacheDstData;
            }

            updateDstItems();
            setListeners();
            // The initial button state follows the prefilled name; after that the content listener
            // enables it for any non-empty text, including whitespace, which saveSettings later
            // rejects after trimming.
            mNextBtn.setEnabled(!TextUtils.isEmpty(defaultContent));
            mEditTv.setOnContentChanged(new RemoteEditLayout.OnContentChanged() {
                @Override
                public void onContentChanged(String content) {
                    mNextBtn.setEnabled(content != null && content.length() > 0);
                }
            });
        } else {
            // On this path the working copies stay null, yet the Next listener is already
            // installed, so saving reports both SET_SYS and SET_DST as failed.
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- data error");
        }
    }

    @Override
    protected void onWillGoToSubFragment() {
        // The keyboard is hidden before the base class moves to a sub-page so it does not stay
        // over the next screen.
        hideSoftInput();
        super.onWillGoToSubFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-normalises the DST copy each time the page becomes visible again, because a sub-page
        // may have been shown in the meantime.
        if (!hidden) {
            updateDstItems();
        }
    }

    private void setListeners() {

    }

    private void onSetDstTimeClick(final boolean isStartTime) {
        if (mDSTUiData == null) {
            Log.e(getClass().getName(), "(onSetDstTimeClick) --- mDSTUiData is null");
            return;
        }

        if (mInitDstDurationDialog == null) {
            mInitDstDurationDialog = new InitDstDurationDialog(getContext());
            mInitDstDurationDialog.setOnConfirmListener(new InitDstDurationDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Integer month, Integer weekOfMonth, Integer weekOfDay, Integer hour, Integer minute, boolean isStartTime) {
                    if (isStartTime) {
                        mDSTUiData.mStartMonth = month + 1;
                        mDSTUiData.mStartWeek = weekOfMonth + 1;
                        if (mDSTUiData.isSupportWeekDayConfig() && weekOfDay != null) {
                            mDSTUiData.mStartWeekDay = weekOfDay;
                        }
                        mDSTUiData.mStartHour = hour;
                        mDSTUiData.mStartMinute = minute;
                    } else {
                        mDSTUiData.mEndMonth = month + 1;
                        mDSTUiData.mEndWeek = weekOfMonth + 1;
                        if (mDSTUiData.isSupportWeekDayConfig() && weekOfDay != null) {
                            mDSTUiData.mEndWeekDay = weekOfDay;
                        }
                        mDSTUiData.mEndHour = hour;
                        mDSTUiData.mEndMinute = minute;
                    }
                    updateDstItems();
                }
            });
        }

        if (isStartTime) {
            mInitDstDurationDialog.show(mDSTUiData.mStartMonth - 1,
                    mDSTUiData.mStartWeek - 1,
                    mDSTUiData.mVersion == 1 ? mDSTUiData.mStartWeekDay : null,
                    mDSTUiData.mStartHour,
                    mDSTUiData.mStartMinute,
                    isStartTime);
        } else {
            mInitDstDurationDialog.show(mDSTUiData.mEndMonth - 1,
                    mDSTUiData.mEndWeek - 1,
                    mDSTUiData.mVersion == 1 ? mDSTUiData.mEndWeekDay : null,
                    mDSTUiData.mEndHour,
                    mDSTUiData.mEndMinute,
                    isStartTime);
        }
    }

    /**
     * Normalises the working DST copy in place through makeDstDataAvailable; a null copy is only
     * logged.
     */
    private void updateDstItems() {
        if (mDSTUiData == null) {
            Log.e(getClass().getName(), "(updateDstItems) --- mDSTUiData is null");
            return;
        }

        mDSTUiData.makeDstDataAvailable();
    }

    /**
     * Validates the trimmed name, then opens the device asynchronously and does the rest in a
     * runnable posted to the device, where the open result is checked.
     */
    private void saveSettings() {
        String content = mEditTv.getContent().trim();
        // A blank or whitespace-only name shows an inline error, and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            int tipRes = R.string.common_view_string_cannot_be_blank;
            mEditTv.showError(tipRes);
        } else {
            setIsLoading(true);
            mSelDevice.openDeviceAsync();
            mSelDevice.post(new Runnable() {
                @Override
                public void run() {
                    // The open failed, so neither command is sent; loading is stopped on the UI
                    // thread because this runnable runs on the device's side.
                    if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                        Log.d(getClass().getName(), "fortest11 (run) --- open failed" + mSelDevice.getDeviceState());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setIsLoading(false);
                                showSetupFailed();
                            }
                        });
                    }else{
                        // The monitor is reset and told which two commands to wait for before any
                        // command is sent, so no result can arrive before the monitor is ready to
                        // count it.
                        mMultiTaskStateMonitor.init();

                        // Set monitor
                        List<Integer> monitorCmds = new ArrayList<>();
                        monitorCmds.add(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
                        monitorCmds.add(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
                        mMultiTaskStateMonitor.setMonitorMulTasks(monitorCmds
                                , new MultiTaskStateMonitor.MultiTaskFinishListener() {
                                    @Override
                                    public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                        // Runs once both SET_SYS and SET_DST have reported;
                                        // loading always stops first so the button is usable again
                                        // on either outcome.
                                        setIsLoading(false);

                                        if (isAllSuccess) {
                                            goNextPage();
                                        } else {
                                            if (taskStateList != null) {
                                                // containsKey is checked before get so that a
                                                // missing entry is never unboxed; the device is
                                                // closed only when one of the two tasks is recorded
                                                // as false.
                                                if ((taskStateList.containsKey(BC_CMD_E.E_BC_CMD_SET_DST.getValue())
                                                        && !taskStateList.get(BC_CMD_E.E_BC_CMD_SET_DST.getValue()))
                                                        || (taskStateList.containsKey(BC_CMD_E.E_BC_CMD_SET_SYS.getValue())
                                                        && !taskStateList.get(BC_CMD_E.E_BC_CMD_SET_SYS.getValue()))) {
                                                    mSelDevice.closeDeviceAsync();
                                                }
                                            }

                                            showSetupFailed();
                                        }
                                        Log.d(getClass().getName(), "fortest (onMultiTasksAllFinish) --- " + "isAllSuccess = " + isAllSuccess);
                                    }
                                });

                        // Anti-flicker is sent first but is not one of the monitored tasks, so its
                        // result never affects whether the page advances.
                        setAntiFlicker();
                        setSystemGeneralData();
                        setDstData();
                    }
                }
            });
        }
    }

    /**
     * Skipped for DVRs. Otherwise it uses a stored value when it is present and at least zero. If
     * not, it finds the entry in Country.json whose code matches the phone locale's country: a
     * power frequency of "60" gives 2, any other value gives 1, and the result is stored. When no
     * entry matches, or an entry with a null code stops the search, the value stays -1 and nothing
     * is sent.
     */
    private void setAntiFlicker() {
        if (!BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_DVR.getName().equals(mSelDevice.getDeviceType())) {
            int antiFlicker = -1;
            Integer antiFlickerInSp = Channel.getSpAntiFlickerData(getContext());
            if (antiFlickerInSp == null || antiFlickerInSp < 0) {
                List<CountryItem> unsortedCountries = Utility.getAssetsJson(getContext(), "Country.json");
                String currentLocale = Locale.getDefault().getCountry();
                for (CountryItem currentInfo : unsortedCountries) {
                    if (null == currentInfo.getCode()) {
                        Log.e(getClass().getName(), "(refreshDataAndItems) --- countryItem.getCode() is null");
                        break;
                    }

                    if (currentInfo.getCode().equals(currentLocale)) {
                        if ("60".equals(currentInfo.getPowerFrequency())) {
                            antiFlicker = 2;
                        } else {
                            antiFlicker = 1;
                        }
                        Channel.storeSpAntiFlicker(getContext(), antiFlicker);
                        break;
                    }
                }
            } else {
                antiFlicker = antiFlickerInSp;
            }

            if (-1 != antiFlicker) {
                final int finalAntiFlicker = antiFlicker;
                // The value is applied to every channel in a separate runnable on the device, with
                // no callback and no monitor task.
                mSelDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Channel> channelList = mSelDevice.getChannelListUnsorted();
                        for (Channel channel : channelList) {
                            channel.setAntiFlickerJni(finalAntiFlicker);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows or stops the button spinner and blocks or unblocks touches together, so the user
     * cannot edit or tap again while a save is in flight.
     */
    private void setIsLoading(final boolean isLoading) {
        if (isLoading) {
            mNextBtn.showLoading();
        } else {
            mNextBtn.stopLoading();
        }
        setIsBlockTouchEvent(isLoading);
    }

    /**
     * Sends the name, clock, time zone and formats as one SET_SYS command. A null working copy, or
     * a return code that will produce no callback, marks the task failed at once. Otherwise a
     * callback is registered that reports success, failure or timeout to the monitor.
     */
    protected void setSystemGeneralData() {
        final BC_CMD_E cmdEnum = BC_CMD_E.E_BC_CMD_SET_SYS;
        if (mSysGeneralUIData == null) {
            Log.e(getClass().getName(), "(setSystemGeneralData) --- is null");
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
            return;
        }

        // Get params
        int videoStandard = mSysGeneralUIData.mVideStandard.getValue();
        // The 24-hour default is always overwritten below, either from the cache or from the
        // working copy.
        int timeFormat = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24.getValue();
        int dateFormat;

        // Read date format & time format from cached
        boolean isDeviceSupportTimeFormatFromSDK = mSelDevice.getIsDeviceSupportTimeFormatFromSDK();
        // getSpCacheData receives the working copy, and when it reports a cache, the formats are
        // read back from that copy.
        boolean isHasCache = BCSYSGeneral.getSpCacheData(getContext(), mSysGeneralUIData,
                isDeviceSupportTimeFormatFromSDK);
        if (isHasCache) {
            dateFormat = mSysGeneralUIData.mDateFormat.getValue();
            timeFormat = mSysGeneralUIData.mTimeFormat.getValue();
        } else {

            // With no cache, the date format follows the phone. The time format follows the
            // phone's 24-hour setting only if the device supports it, otherwise the working copy
            // keeps its current value. The result is cached so later saves take the branch above.
            mSysGeneralUIData.mDateFormat = BCSYSGeneral.getSystemDateFormat();
            dateFormat = mSysGeneralUIData.mDateFormat.getValue();
            if (isDeviceSupportTimeFormatFromSDK) {
                if (DateFormat.is24HourFormat(getContext())) {
                    mSysGeneralUIData.mTimeFormat = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24;
                } else {
                    mSysGeneralUIData.mTimeFormat = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;
                }
            }
            timeFormat = mSysGeneralUIData.mTimeFormat.getValue();

            //cache
            mSysGeneralUIData.storeDataLocal(getContext(), mSelDevice.getIsDeviceSupportTimeFormatFromSDK());
        }

        int timeZone = BCSYSGeneral.getLocalTimezone();

        final Calendar calendar = Calendar.getInstance();
        Log.d(getClass().getName(), "(setSystemGeneralData) --- " + BCSYSGeneral.getLocalDSTOffset() / 1000);

        BCDSTData glBCDSTData = mSelDevice.getDeviceRemoteManager().getGeneralDSTData();
        // The clock is shifted back by the phone's current DST offset, converted from milliseconds
        // to seconds, to get standard time; for example, an offset of 3600000 ms moves it back
        // 3600 s.
        calendar.add(Calendar.SECOND, -BCSYSGeneral.getLocalDSTOffset() / 1000);
        // The device's own rule decides whether DST hours are added back. This is the rule held in
        // the remote manager, not the working copy that setDstData sends next, and
        // makeDstDataAvailable normalises it in place.
        if (glBCDSTData != null) {
            glBCDSTData.makeDstDataAvailable();
            boolean dstOpen = glBCDSTData.mEnable;
            boolean isInDst = isInDstDuration(calendar);
            if (isInDst && dstOpen) {
                calendar.add(Calendar.HOUR, glBCDSTData.mOffset);
            }
        }

        // Trimmed the same way as the check in saveSettings, so the name sent is the one that
        // passed validation.
        final String deviceName = mEditTv.getContent().trim();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Final copies let the callback below record exactly the values that were sent, even if
        // the calendar code changes later.
        final int iYear = year;
        final int iMonth = month;
        final int iDay = day;
        final int iHour = hour;
        final int iMin = min;
        final int iSecond = second;
        final int iTimezone = timeZone;

        final int ret = mSelDevice.setGeneralConfigJni(videoStandard, timeZone, dateFormat, timeFormat, year, month, day, hour, min, second,
                deviceName, mSysGeneralUIData.mDeviceId, mSysGeneralUIData.mLanguage);
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
        } else {
            // Removing the previous callback keeps a repeated save from leaving two listeners that
            // would both report SET_SYS to the monitor.
            if (mSyncPhoneTimeCallback != null) {
                UIHandler.getInstance().removeCallback(mSelDevice, mSyncPhoneTimeCallback);
            }

            // A new callback is built for each save because it captures that save's time and name.
            mSyncPhoneTimeCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object obj, int cmd) {
                    Log.d(getClass().getName(), "fortest (successCallback) --- mSyncPhoneTimeCallback");
                    // On success the sent time, zone and name are written into both the remote
                    // manager's object and the working copy, so both match the device.
                    if (mSysGeneralUIData != null) {
                        BCSYSGeneral mOldBCSYSGeneralCopy = mSelDevice.getDeviceRemoteManager().getSysGeneral();
                        mOldBCSYSGeneralCopy.mYear = iYear;
                        mOldBCSYSGeneralCopy.mMonth = iMonth;
                        mOldBCSYSGeneralCopy.mDay = iDay;
                        mOldBCSYSGeneralCopy.mHour = iHour;
                        mOldBCSYSGeneralCopy.mMin = iMin;
                        mOldBCSYSGeneralCopy.mSecond = iSecond;
                        mOldBCSYSGeneralCopy.mTimezone = iTimezone;
                        mOldBCSYSGeneralCopy.mDeviceName = deviceName;
                        mSysGeneralUIData.mTimezone = iTimezone;
                        mSysGeneralUIData.mYear = iYear;
                        mSysGeneralUIData.mMonth = iMonth;
                        mSysGeneralUIData.mDay = iDay;
                        mSysGeneralUIData.mHour = iHour;
                        mSysGeneralUIData.mMin = iMin;
                        mSysGeneralUIData.mSecond = iSecond;
                        mSysGeneralUIData.mDeviceName = deviceName;
                    }

                    // The name is also set on the device object and saved to the app database
                    // before the monitor is told the task succeeded.
                    mSelDevice.setDeviceName(deviceName);
                    GlobalAppManager.getInstance().updateDeviceInDB(mSelDevice);
                    mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
                }

                @Override
                public void failCallback(Object obj, int cmd) {
                    Log.d(getClass().getName(), "fortest (failCallback) --- mSyncPhoneTimeCallback");
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
                }

                @Override
                public void timeoutCallback(Object obj, int cmd) {
                    Log.d(getClass().getName(), "fortest (timeoutCallback) --- mSyncPhoneTimeCallback");
                    mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_SYS.getValue());
                }
            };

            UIHandler.getInstance().addCallback(cmdEnum, mSelDevice, mSyncPhoneTimeCallback, true, 20);
        }
    }

    /**
     * Sends the DST rule as one SET_DST command. When the phone reports DST, the phone's rule
     * replaces the working copy's fields. When it does not, the copy's existing transition fields
     * are sent with enable set to 0.
     */
    protected void setDstData() {
        final BC_CMD_E cmdEnum = BC_CMD_E.E_BC_CMD_SET_DST;

        // Get params
        if (mDSTUiData == null) {
            Log.e(getClass().getName(), "(setDstData) --- mDSTUiData is null");
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
            return;
        }
        // Normalised before the phone's values are applied, so fields left untouched when DST is
        // off are still passed through makeDstDataAvailable.
        mDSTUiData.makeDstDataAvailable();

        BCDSTData dstData = mDSTUiData;
        {
            Date startDate = new Date();
            Date endDate = new Date();
            TimeZone timeZone = TimeZone.getDefault();
            // getPhoneDst is given the two Date objects, which are read below as the start and end
            // transitions, and it returns whether the phone's zone uses DST.
            dstData.mEnable = Utility.getPhoneDst(startDate, endDate);
            // 夏令时开启时需要保存时间相关值
            if (dstData.mEnable) {
                // The shift is the zone offset at the start transition minus the raw offset,
                // converted from milliseconds to whole hours; 3600000 ms gives 1. Integer division
                // truncates, so a 30-minute shift gives 0.
                dstData.mOffset = (timeZone.getOffset(startDate.getTime()) - timeZone.getRawOffset()) / 1000 / 60 / 60;
                //弄第几周
                Calendar calStart = Calendar.getInstance();
                calStart.setTime(startDate);
                Calendar cal = Calendar.getInstance();
                // Only the weekday of the month's 1st is used from this calendar, so the time of
                // day it keeps from getInstance has no effect.
                cal.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), 1);//这个月第一天
                int weekDay = cal.get(Calendar.DAY_OF_WEEK);//1号是星期几

                //第几周不用管什么周天，怎么样系统都是按7天一个周期算，具体第几周要根据几号是周几

                {
                    dstData.mStartMonth = calStart.get(Calendar.MONTH) + 1;
                    dstData.mStartHour = calStart.get(Calendar.HOUR_OF_DAY);
                    dstData.mStartMinute = 0;
                    dstData.mStartSecond = 0;
                    // WEEK_OF_MONTH counts calendar rows, so it is reduced by one when the 1st
                    // falls later in the week than the transition day, giving the occurrence of
                    // that weekday. Example with Sunday as first day: the 1st is a Wednesday (4)
                    // and the transition is Sunday the 12th, so the row is 3; 4 > 1 gives 2, the
                    // second Sunday.
                    int weekNum = calStart.get(Calendar.WEEK_OF_MONTH);//几周 week ,1号在周日时周一时的处理
                    if (weekDay > calStart.get(Calendar.DAY_OF_WEEK)) {
                        weekNum--;
                    }
                    dstData.mStartWeek = weekNum;
                    // Calendar's Sunday=1…Saturday=7 becomes 0…6 for the device, and minutes and
                    // seconds are zeroed so that only the hour is kept.
                    dstData.mStartWeekDay	= calStart.get(Calendar.DAY_OF_WEEK) -1;
                }

                {
                    Calendar calEnd = Calendar.getInstance();
                    calEnd.setTime(endDate);
                    dstData.mEndMonth = calEnd.get(Calendar.MONTH) + 1;
                    dstData.mEndHour = calEnd.get(Calendar.HOUR_OF_DAY);
                    dstData.mEndMinute = 0;
                    dstData.mEndSecond = 0;
                    int weekNum = calEnd.get(Calendar.WEEK_OF_MONTH);//几周 week ,1号在周日时周一时的处理
                    // The end date uses the weekday of the end month's 1st.
                    Calendar calEndFirst = Calendar.getInstance();
                    // The end transition may fall in another month, so its own 1st is used for the
                    // same row correction.
                    calEndFirst.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), 1);
                    if (calEndFirst.get(Calendar.DAY_OF_WEEK) > calEnd.get(Calendar.DAY_OF_WEEK)) {
                        weekNum--;
                    }
                    dstData.mEndWeek = weekNum;
                    dstData.mEndWeekDay = calEnd.get(Calendar.DAY_OF_WEEK) - 1;// 1 ->0;
                }
            }
        }

        int enable = dstData.mEnable ? 1 : 0;
        int offset = dstData.mOffset;
        int startMonth = dstData.mStartMonth;
        int startWeek = dstData.mStartWeek;
        int startWeekDay = dstData.mStartWeekDay;
        int startHour = dstData.mStartHour;
        int startMinute = dstData.mStartMinute;
        int startSecond = dstData.mStartSecond;
        int endMonth = dstData.mEndMonth;
        int endWeek = dstData.mEndWeek;
        int endWeekDay = dstData.mEndWeekDay;
        int endHour = dstData.mEndHour;
        int endMinute = dstData.mEndMinute;
        int endSecond = dstData.mEndSecond;

        // All fourteen values come from dstData, which is the working copy itself, so the copy
        // holds exactly what was sent.
        int ret = mSelDevice.setGeneralDSTConfigJni(enable, offset, startMonth, startWeek, startWeekDay, startHour, startMinute, startSecond,
                endMonth, endWeek, endWeekDay, endHour, endMinute, endSecond);
        Log.d(getClass().getName(), "fortest (setDstData) --- ret = " + ret);
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
        } else {
            // Built once and reused, unlike the SET_SYS callback, because it reads mDSTUiData when
            // it fires instead of capturing per-save values.
            if (mSetDstCallback == null) {
                mSetDstCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object obj, int cmd) {
                        Log.d(getClass().getName(), "fortest (successCallback) --- mSetDstCallback");
                        // deep copy data to device remote manager
                        if (mDSTUiData != null) {
                            mSelDevice.getDeviceRemoteManager().setGeneralDSTData(
                                    (BCDSTData) mDSTUiData.clone());
                        }

                        // cache data to local
                        mSelDevice.getDeviceRemoteManager().getGeneralDSTData()
                                .storeDataLocal(InitDeviceNameAndTimeFragment.this.getContext());

                        // callback
                        mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
                    }

                    @Override
                    public void failCallback(Object obj, int cmd) {
                        Log.d(getClass().getName(), "fortest (failCallback) --- mSetDstCallback");
                        mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object obj, int cmd) {
                        Log.d(getClass().getName(), "fortest (timeoutCallback) --- mSetDstCallback");
                        mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_DST.getValue());
                    }
                };
            }
            // Registered after the command is sent; addCallback is passed the same flag as the
            // SET_SYS registration, with 15 here against 20 there.
            UIHandler.getInstance().addCallback(cmdEnum, mSelDevice, mSetDstCallback, true, 15);
        }
    }

    /**
     * Tests whether the given time lies strictly between the device rule's start and end
     * transitions in the current year. Only Sundays are considered, so the rule's weekday fields
     * are not read here, and a missing rule or a null calendar returns false.
     */
    private boolean isInDstDuration(Calendar tempCalendar) {
        boolean isInDstDuration = false;
        BCDSTData glBCDSTData = mSelDevice.getDeviceRemoteManager().getGeneralDSTData();
        if (glBCDSTData == null) {
            Log.e(getClass().getName(), "(isInDstDuration) --- glBCDSTData is null");
        } else if (tempCalendar == null) {
            Log.e(getClass().getName(), "(isInDstDuration) --- tempCalendar is null");
        } else {
            // Start
            ArrayList<Calendar> dstStartMonthSundayList = new ArrayList<>();
            Calendar tempTime = Calendar.getInstance();
            // The current year is kept, and the walk starts from the 1st of the rule's start
            // month.
            tempTime.set(Calendar.MONTH, glBCDSTData.mStartMonth - 1);
            tempTime.set(Calendar.DAY_OF_MONTH, 1);
            while (tempTime.get(Calendar.MONTH) == glBCDSTData.mStartMonth - 1) {
                if (tempTime.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                    // move forward to the next Sunday
                    int offset = 7 - (tempTime.get(Calendar.DAY_OF_WEEK) - 1);
                    tempTime.add(Calendar.DAY_OF_MONTH, offset);
                }
                dstStartMonthSundayList.add((Calendar) tempTime.clone());
                tempTime.add(Calendar.DAY_OF_MONTH, 7);
            }
            int dstStartWeek = glBCDSTData.mStartWeek;
            // The rule's week is clamped to the Sundays found: 5 in a month with only 4 Sundays
            // picks the last one, and 0 or less picks the first.
            if (dstStartWeek > dstStartMonthSundayList.size()) {
                dstStartWeek = dstStartMonthSundayList.size();
            } else if (dstStartWeek < 1) {
                dstStartWeek = 1;
            }
            Calendar dstStartTime = dstStartMonthSundayList.get(dstStartWeek - 1);
            dstStartTime.set(Calendar.HOUR_OF_DAY, glBCDSTData.mStartHour);
            dstStartTime.set(Calendar.MINUTE, glBCDSTData.mStartMinute);
            dstStartTime.set(Calendar.SECOND, glBCDSTData.mStartSecond);

            // End
            ArrayList<Calendar> dstEndMonthSundayList = new ArrayList<>();
            // Same Sunday walk and clamping for the end month.
            Calendar tempEndTime = Calendar.getInstance();
            tempEndTime.set(Calendar.MONTH, glBCDSTData.mEndMonth - 1);
            tempEndTime.set(Calendar.DAY_OF_MONTH, 1);
            while (tempEndTime.get(Calendar.MONTH) == glBCDSTData.mEndMonth - 1) {
                if (tempEndTime.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                    // move forward to the next Sunday
                    int offset = 7 - (tempEndTime.get(Calendar.DAY_OF_WEEK) - 1);
                    tempEndTime.add(Calendar.DAY_OF_MONTH, offset);
                }
                dstEndMonthSundayList.add((Calendar) tempEndTime.clone());
                tempEndTime.add(Calendar.DAY_OF_MONTH, 7);
            }
            int dstEndWeek = glBCDSTData.mEndWeek;
            if (dstEndWeek > dstEndMonthSundayList.size()) {
                dstEndWeek = dstEndMonthSundayList.size();
            } else if (dstEndWeek < 1) {
                dstEndWeek = 1;
            }
            Calendar dstEndTime = dstEndMonthSundayList.get(dstEndWeek - 1);
            dstEndTime.set(Calendar.HOUR_OF_DAY, glBCDSTData.mEndHour);
            dstEndTime.set(Calendar.MINUTE, glBCDSTData.mEndMinute);
            dstEndTime.set(Calendar.SECOND, glBCDSTData.mEndSecond);

            Log.d(getClass().getName(), "(isInDstDuration) --- " + "dstStartTime"
                    + dstStartTime.get(Calendar.MONTH) + "," + dstStartTime.get(Calendar.DAY_OF_MONTH) + 1
                    + "start week = " + glBCDSTData.mStartWeek);
            Log.d(getClass().getName(), "(isInDstDuration) ---" + "dstEndTime " + dstEndTime.get(Calendar.MONTH) +
                    "," + dstEndTime.get(Calendar.DAY_OF_MONTH) + 1 + "; end week = " + glBCDSTData.mEndWeek);

            // When start precedes end, the time must fall between them. Otherwise the DST period
            // wraps past the year end, and the time counts if it is before the end or after the
            // start. The endpoints themselves are excluded in both cases.
            if (dstStartTime.before(dstEndTime)) { // Start < End
                isInDstDuration = tempCalendar.after(dstStartTime) && tempCalendar.before(dstEndTime);
            } else { // Start > End
                isInDstDuration = tempCalendar.before(dstEndTime) || tempCalendar.after(dstStartTime);
            }

            Log.d(getClass().getName(), "(isInDstDuration) --- " + isInDstDuration);
        }
        return isInDstDuration;
    }

    @Override
    public void onDestroy() {
        // Both registrations are removed so that a late device response cannot reach the monitor
        // or views of a destroyed fragment.
        UIHandler.getInstance().removeCallback(mSelDevice, mSetDstCallback);
        UIHandler.getInstance().removeCallback(mSelDevice, mSyncPhoneTimeCallback);
        super.onDestroy();
    }
}
