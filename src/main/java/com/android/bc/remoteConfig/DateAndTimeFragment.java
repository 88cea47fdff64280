/*
 * Shows and edits a device's date, time, timezone, display formats and daylight-saving (DST)
 * settings, and can push the phone's own time and DST rules to the device. On entry it issues two
 * device reads, system general data and DST, through JNI calls. Each reply arrives on a UIHandler
 * callback that copies the device's data into the edit device and into working copies. Once every
 * entry in mCmdStates reads success, the items are drawn and the clock starts. Edits go into the
 * working copies, and saveData writes general data and then DST, with checkIfAllCmdFinishSetting
 * deciding when both are done. The sync button chains a DST write into realSyncPhoneTime, and
 * successful writes trigger a re-read so the display follows the device.
 */
package com.android.bc.remoteConfig;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.ClockView;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDstDurationDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Acts as its own delegate for the calendar picker, the time picker and the DST duration dialog.
 * Their results land in the working copies, and dialog results are saved at once.
 */
public class DateAndTimeFragment extends BaseRemoteLoadFragment implements GeneralCalendarFragment.GeneralCalendarDelegate, GeneralTimeFragment.GeneralTimeDelegate, InitDstDurationDialog.OnConfirmListener {
    /************************************Static Constant field**************************************/
    private static final String TAG = "DateAndTimeFragment";

    /** The count of milliseconds per hour */
    public static final int MILLIS_PER_HOUR = 3600 * 1000;

    /*************************************Static private field**************************************/
    private static final int NEED_SYNC = 1;
    /**
     * Header states for the sync button. SYNC_DONE and SYNC_DIFF both show it disabled as already
     * synchronized, while NEED_SYNC enables it. SYNC_DIFF is chosen when the clocks still differ
     * after a sync.
     */
    private static final int SYNC_DIFF = NEED_SYNC * 2;
    private static final int SYNC_DONE = 0;

    /**
     * Per-command progress values stored in mCmdStates. Waiting is 0 and the failure kinds are
     * negative, and the completion checks compare against these values one by one.
     */
    public static final int CMD_SUCCESS_MODE = 1;
    public static final int CMD_WAITING_MODE = 0;
    public static final int CMD_FAIL_MODE = -1;
    public static final int CMD_TIMEOUT_MODE = -2;
    public static final int CMD_DEVICE_OPEN_FAILED_MODE = -3;
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskMode {}

    /**
     * Keys into mCmdStates, one for the DST command and one for the system general command, so
     * both reads or both writes can be tracked as a pair.
     */
    public static final String DST_KEY = "DST_KEY";
    public static final String GENERAL_KEY = "GENERAL_KEY";

    /**************************************private field********************************************/
    private BCDSTData mTempDSTData = null;
    /**
     * Together with mTempDSTData above, this is the working copy shown on screen and sent on save.
     * Both stay null until the matching read succeeds, and refreshDataAndItems draws nothing until
     * both are set.
     */
    private BCSYSGeneral mTempSysGeneral = null;
    /**
     * Cancelled and cleared by stopSyncTimer when the fragment's callbacks are removed on destroy.
     */
    private Timer mSyncTimer = null;

    /************************************Ui Widget field********************************************/
    private ClockView mClockView;
    private TextView mDateItem;
    private TextView mTimezoneItem;
    private TextView mSyncItem;
    private RemoteItemLayout mDateFormatItem;
    private RemoteItemLayout mTimeFormatItem;
    private RemoteItemLayout mDstOffsetItem;
    private RemoteItemLayout mDstStartItem;
    private RemoteItemLayout mDstEndItem;
    private RemoteItemLayout mDstEnableItem;
    private LinearLayout mFormatLl;
    private ImageView mImProgress;
    private View mLine;

    /*************************************Member data**********************************************/
    private boolean mIsAfterSyn;// mark if it's after click "sync" button.
    /**
     * Read from the selected device on page entry. It is a boxed Boolean that later code unboxes,
     * so it must be set before refreshDataAndItems draws the format rows or setSystemGeneralData
     * stores data, or those calls throw.
     */
    private Boolean mIsDeviceSupportTimeFormatFromSDK;

    /***********************************interface methods*******************************************/
    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Coming back into view, for example after a sub-page changed the working copies, redraws
        // the items from the current data.
        if (!hidden) {
            refreshDataAndItems();
        }
        return false;
    }


    @Override
    protected void initData() {
        super.initData();
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mEditDevice = GlobalAppManager.getInstance().getEditDevice();
        // When the edit device equals the selected one, a clone replaces it and is registered
        // globally. Edits then land on the clone, while the selected device keeps the data last
        // read from the hardware, and saveData compares the two to decide whether anything must be
        // written.
        if (mEditDevice.equals(mSelGlobalDevice)) {
            mEditDevice = (Device) mSelGlobalDevice.clone();
            GlobalAppManager.getInstance().setEditDevice(mEditDevice);
        }
    }


    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_general_config_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        // Created fresh with the views; the get and set flows fill it with DST_KEY and GENERAL_KEY
        // states.
        mCmdStates = new HashMap<>();
        mClockView = getView().findViewById(R.id.general_clock_device);
        mDateItem = getView().findViewById(R.id.general_date_item);
        mTimezoneItem = getView().findViewById(R.id.general_timezone_item);
        mSyncItem = getView().findViewById(R.id.general_sync_item);
        mDateFormatItem = getView().findViewById(R.id.general_date_format_item);
        mTimeFormatItem = getView().findViewById(R.id.general_time_format_item);
        mDstEnableItem = getView().findViewById(R.id.general_dst_enable);
        mDstOffsetItem = getView().findViewById(R.id.general_dst_item);
        mDstStartItem = getView().findViewById(R.id.general_dst_start_item);
        mDstEndItem = getView().findViewById(R.id.general_dst_end_item);
        mFormatLl = getView().findViewById(R.id.format_ll);
        mImProgress = getView().findViewById(R.id.im_progress);
        mLine = getView().findViewById(R.id.v_line);

        reportEvent("RemoteConfig    ","enterDayAndTimePage");
        if (null == mEditDevice) {
            return;
        }
    }

    /**
     * Switches the sync button between an enabled white call to action and a dimmed,
     * semi-transparent, disabled already-synchronized label. A mode other than the three constants
     * leaves the button unchanged.
     */
    private void setHeadMode(int mode) {
        switch (mode) {
            case SYNC_DONE:
            case SYNC_DIFF:
                mSyncItem.setEnabled(false);
                mSyncItem.setTextColor(0x66ffffff);
                mSyncItem.setText(R.string.date_and_time_settings_page_already_synchronized);
                break;
            case NEED_SYNC:
                mSyncItem.setEnabled(true);
                mSyncItem.setText(R.string.date_and_time_settings_page_synchronize_phone_button);
                mSyncItem.setTextColor(Color.WHITE);
                break;
        }
    }


    @Override
    protected int getTitleTextRes() {
        return R.string.date_and_time_settings_page_title;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Stops the clock's ticking before the view goes away.
        if (mClockView != null) {
            mClockView.stopTimer();
        }

        stopSyncTimer();

        // Unregisters every callback this page may have added, so a late reply from the device
        // does not reach the views of a destroyed fragment.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetDstCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetDstCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSysGeneralCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mRegainSysGeneralAfterSyncSuccessCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSyncPhoneTimeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetSysGeneralCallback);
    }


    @Override
    protected void callGetDataOnEnterPage() {
        // Saving is driven by item actions through saveData, so the title bar's right button is
        // hidden.
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mIsDeviceSupportTimeFormatFromSDK = mSelGlobalDevice.getIsDeviceSupportTimeFormatFromSDK();

        final BCDSTData bcdstData = mSelGlobalDevice.getDeviceRemoteManager().getGeneralDSTData();
        setLoadMode(0);
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the device's own thread. If opening the device returns false, neither
                // read is issued.
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);

                if (!openDeviceRet) {
                    return;
                }

                /** The order is important! mCmdStates must be enumerated first, then call getSystemGeneralData and getDstData.*/
                mCmdStates.clear();

                // Clearing first removes states left over from an earlier save, so only these two
                // reads decide when loading is complete.
                mCmdStates.put(GENERAL_KEY, CMD_WAITING_MODE);
                getSystemGeneralData();

                mCmdStates.put(DST_KEY, CMD_WAITING_MODE);
                getDstData();
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {
        // Each early exit leaves the previous screen untouched. The body needs both working
        // copies, so nothing is drawn until both reads have succeeded.
        if (!isAdded()) {
            return;
        }
        if (null == mEditDevice || null == mSelGlobalDevice) {
            Log.e(TAG, "(refreshDataAndItems) --- null == mEditDevice || null == mSelGlobalDevice");
            return;
        }
        if ((null == mTempDSTData) || (null == mTempSysGeneral)) {
            return;
        }
        // The DST offset, week and month fields are 1-based while the string tables are 0-based,
        // hence the minus one: an offset of 1 picks mOffsetStrings[0]. The weekday list is indexed
        // without adjustment, so weekdays are 0-based.
        mDstOffsetItem.setHasSubModeWithParams(Utility.getResString(R.string.date_and_time_settings_dst_settings_page_offset_tip), BCDSTData.mOffsetStrings[mTempDSTData.mOffset-1]);
        // Builds a label of week name, weekday, month in parentheses and a zero-padded time. For
        // example, week 2, weekday 0, month 3 and 2:00:00 give the second week entry, weekday
        // entry 0, the third month entry and 02:00:00.
        String startTime = BCDSTData.mWeekStrings[mTempDSTData.mStartWeek - 1] + " " + BCDSTData.getWeekDayStrings().get(mTempDSTData.mStartWeekDay) + " ("
                        + BCDSTData.mMonthStrings[mTempDSTData.mStartMonth - 1] + ") "
                        + String.format("%02d:%02d:%02d", mTempDSTData.mStartHour, mTempDSTData.mStartMinute, mTempDSTData.mStartSecond);
        String endTime = BCDSTData.mWeekStrings[mTempDSTData.mEndWeek - 1]     + " " + BCDSTData.getWeekDayStrings().get(mTempDSTData.mEndWeekDay) +  " ("
                        + BCDSTData.mMonthStrings[mTempDSTData.mEndMonth - 1] + ") "
                        + String.format("%02d:%02d:%02d", mTempDSTData.mEndHour, mTempDSTData.mEndMinute, mTempDSTData.mEndSecond);
        mDstStartItem.setHasSubModeWithParams("Start Time",startTime);
        mDstEndItem.setHasSubModeWithParams("End Time",endTime);
        mDstStartItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDstOffsetItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDstEndItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);

        // The clock follows the device's time format, not the phone's.
        mClockView.setTimeFormat(mTempSysGeneral.mTimeFormat.getValue());

        BCDSTData tempDSTData = mTempDSTData;
        // The enable switch reflects the working copy. The offset, start and end rows are shown
        // only while DST is enabled.
        mDstEnableItem.setCheckModeWithParams(getContext().getString(R.string.date_and_time_settings_page_dst_settings_tip), tempDSTData.mEnable);
        mDstEnableItem.setDiverMode(tempDSTData.mEnable ? 0 : 3);
        mDstOffsetItem.setVisibility(tempDSTData.mEnable ? View.VISIBLE : View.GONE);
        mDstStartItem.setVisibility(tempDSTData.mEnable ? View.VISIBLE : View.GONE);
        mDstEndItem.setVisibility(tempDSTData.mEnable ? View.VISIBLE : View.GONE);
        // The phone's 12- or 24-hour setting and its date order, compared below with the device's
        // formats.
        BCSYSGeneral.BC_TIME_FMT_E timeType = DateFormat.is24HourFormat(getContext()) ? BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24 : BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;
        BCSYSGeneral.BC_DATE_TYPE_E dateType = getDateType();

        // A format mismatch always offers a sync, whatever the clocks say.
        if ((mTempSysGeneral.mTimeFormat != timeType) || (mTempSysGeneral.mDateFormat != dateType)) {
            setHeadMode(NEED_SYNC);
        } else {
            // The clock intervals are the offsets that, added to the phone's time, give the
            // device's time, as used below. Any non-zero year, month, day, hour or minute offset
            // is weighted by 1000 and so always exceeds 60, while seconds alone must exceed 60.
            // Example: a 45-second gap gives 45, which counts as done; a 1-minute gap gives 1000,
            // which does not.
            if ((
                Math.abs(mClockView.getYearInterval()) + Math.abs(mClockView.getMonthInterval()) + Math.abs(mClockView.getDayInterval())
                    + Math.abs(mClockView.getHourInterval()) + Math.abs(mClockView.getMinuteInterval())) * 1000
                + Math.abs(mClockView.getSecondInterval()) > 60) {
                // After a sync, a remaining gap counts as SYNC_DIFF, which still shows as
                // synchronized, so a residual drift does not re-enable the button.
                setHeadMode(mIsAfterSyn ? SYNC_DIFF : NEED_SYNC);
            } else {
                setHeadMode(SYNC_DONE);
            }
        }

        // Rebuilds the device's current date as the phone's time plus the clock offsets, for the
        // date item.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, mClockView.getYearInterval());
        calendar.add(Calendar.MONTH, mClockView.getMonthInterval());
        calendar.add(Calendar.DATE, mClockView.getDayInterval());
        calendar.add(Calendar.HOUR_OF_DAY, mClockView.getHourInterval());
        calendar.add(Calendar.MINUTE, mClockView.getMinuteInterval());
        calendar.add(Calendar.SECOND, mClockView.getSecondInterval());


        // Format rows: when both are supported they share a grouped pair of dividers, and when
        // neither is, the whole block is hidden. When only one is supported, that row stands alone
        // and the other is hidden.
        boolean isSupportDayFormat = mSelGlobalDevice.getIsSupportDateFormat();
        if(isSupportDayFormat && mIsDeviceSupportTimeFormatFromSDK){
            mDateFormatItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_TOP);
            mTimeFormatItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);
        }else if(!isSupportDayFormat && !mIsDeviceSupportTimeFormatFromSDK){
            mDateFormatItem.setVisibility(View.GONE);
            mTimeFormatItem.setVisibility(View.GONE);
            mFormatLl.setVisibility(View.GONE);
        }else{
            if(isSupportDayFormat){
                mDateFormatItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_SINGLE);
                mTimeFormatItem.setVisibility(View.GONE);
            }
            if(mIsDeviceSupportTimeFormatFromSDK){
                mTimeFormatItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_SINGLE);
                mDateFormatItem.setVisibility(View.GONE);
            }
        }

        mDateFormatItem.setHasSubModeWithParams(getContext().getString(R.string.date_and_time_settings_page_date_format),
            BCSYSGeneral.getDateFormatString(mTempSysGeneral.mDateFormat.getValue()));
        mTimeFormatItem.setHasSubModeWithParams(getContext().getString(R.string.date_and_time_settings_page_time_format),
            BCSYSGeneral.getTimeFormatString(mTempSysGeneral.mTimeFormat.getValue()));
        mTimezoneItem.setText(BCSYSGeneral.getTimezoneString(mTempSysGeneral.mTimezone));

        // Uses the phone's default locale date style, not the device's configured date format.
        java.text.DateFormat df = java.text.DateFormat.getDateInstance();
        String dateString = df.format(calendar.getTime());
        mDateItem.setText(dateString);
    }

    /**
     * Detects the phone's date order by formatting a probe moment, 30 December 2020 23:59:59, with
     * the locale's default short pattern and comparing where year, day and month appear. Example:
     * "12/30/20 11:59 PM" puts the month at 0 and the day at 3, so MDY. "30/12/2020 23:59" puts
     * the year at 6, the month at 3 and the day at 0, so DMY. "2020/12/30" puts the year first, so
     * YMD.
     */
    private BCSYSGeneral.BC_DATE_TYPE_E getDateType() {
        final Calendar calendarCustom = Calendar.getInstance();
        calendarCustom.set(2020, Calendar.DECEMBER, 30, 23, 59, 59);
        String format = SimpleDateFormat.getInstance().format(calendarCustom.getTime());
        int yearIndex = format.indexOf("20");
        int dateIndex = format.indexOf("30");
        // Math.max picks whichever month form is present, since the missing form yields -1.
        int monthIndex = Math.max(format.indexOf("Dec"), format.indexOf("12"));
        return yearIndex < monthIndex ? BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_YMD :
            (monthIndex < dateIndex ? BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_MDY : BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_DMY);
    }

    /**
     * Asks the device for its DST configuration. A result that isFailedNoCallback flags marks the
     * DST read failed at once. Otherwise the reply is handled by a callback that is created on
     * first use and reused on later reads.
     */
    private void getDstData() {
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_GET_DST;
        int ret = mSelGlobalDevice.getGeneralDSTJni();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mCmdStates.put(DST_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
        } else {
            if (null == mGetDstCallback) {
                mGetDstCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object sender, int msgId) {
                        // Copies a clone of the device's DST data into the edit device, so editing
                        // leaves the selected device's copy as the comparison base for saveData.
                        mEditDevice.getDeviceRemoteManager().setGeneralDSTData(
                                (BCDSTData) mSelGlobalDevice.getDeviceRemoteManager().getGeneralDSTData().clone());
                        mTempDSTData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();
                        mSelGlobalDevice.getDeviceRemoteManager().getGeneralDSTData();

                        // Loading only finishes if the general read has also succeeded.
                        mCmdStates.put(DST_KEY, CMD_SUCCESS_MODE);
                        checkIfAllCmdFinishGetting();
                    }

                    @Override
                    public void failCallback(Object sender, int msgId) {
                        // Failure and timeout keep their own states, so the completion check never
                        // treats this read as done.
                        mCmdStates.put(DST_KEY, CMD_FAIL_MODE);
                        setLoadMode(-1);
                    }

                    @Override
                    public void timeoutCallback(Object sender, int msgId) {
                        mCmdStates.put(DST_KEY, CMD_TIMEOUT_MODE);
                        setLoadMode(-1);
                    }
                };
            }
            UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mGetDstCallback);
        }
    }

    /**
     * Same pattern as getDstData, applied to the system general data; on success the clock is also
     * set from the fetched time.
     */
    private void getSystemGeneralData() {
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_GET_SYS;
        int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mCmdStates.put(GENERAL_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
        } else {
            if (null == mGetSysGeneralCallback) {
                mGetSysGeneralCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object sender, int msgId) {
                        mEditDevice.getDeviceRemoteManager().setSysGeneral(
                                (BCSYSGeneral) mSelGlobalDevice.getDeviceRemoteManager()
                                    .getSysGeneral().clone());
                        mTempSysGeneral = mEditDevice.getDeviceRemoteManager().getSysGeneral();
                        mClockView.setTime(mTempSysGeneral);
                        mCmdStates.put(GENERAL_KEY, CMD_SUCCESS_MODE);
                        checkIfAllCmdFinishGetting();
                    }

                    @Override
                    public void failCallback(Object sender, int msgId) {
                        mCmdStates.put(GENERAL_KEY, CMD_FAIL_MODE);
                        setLoadMode(-1);
                    }

                    @Override
                    public void timeoutCallback(Object sender, int msgId) {
                        mCmdStates.put(GENERAL_KEY, CMD_TIMEOUT_MODE);
                        setLoadMode(-1);
                    }
                };
            }
            UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mGetSysGeneralCallback);
        }
    }

    /**
     * Writes the DST working copy to the device, saving the values locally first. An immediate
     * failure code shows the failure; otherwise the reusable callback finishes the flow. The exit
     * flag is stored on the callback on every call, because the callback object is only created
     * once.
     */
    protected void setDstData(final boolean isExitWhenAllSuccess) {
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_DST;
        if (null == mTempDSTData) {
            return;
        }
        int ret;
        // The JNI call takes plain ints, so the boolean enable is sent as 1 or 0.
        int dstEnable = (mTempDSTData.mEnable ? 1 : 0);
        int dstOffset = mTempDSTData.mOffset;
        int dstStartMonth = mTempDSTData.mStartMonth;
        int dstStartIndex = mTempDSTData.mStartWeek;
        int dstStartWeekday = mTempDSTData.mStartWeekDay;
        int dstStartHour = mTempDSTData.mStartHour;
        int dstStartMinute = mTempDSTData.mStartMinute;
        int dstStartSecond = mTempDSTData.mStartSecond;
        int dstEndMonth = mTempDSTData.mEndMonth;
        int dstEndIndex = mTempDSTData.mEndWeek;
        int dstEndWeekday = mTempDSTData.mEndWeekDay;
        int dstEndHour = mTempDSTData.mEndHour;
        int dstEndMinute = mTempDSTData.mEndMinute;
        int dstEndSecond = mTempDSTData.mEndSecond;

        /** Update the locally stored DST. */
        mTempDSTData.storeDataLocal(getContext());

        ret = mSelGlobalDevice.setGeneralDSTConfigJni(dstEnable, dstOffset, dstStartMonth, dstStartIndex, dstStartWeekday,
                dstStartHour, dstStartMinute, dstStartSecond, dstEndMonth, dstEndIndex, dstEndWeekday, dstEndHour, dstEndMinute, dstEndSecond);
        // An immediate DST write failure only shows the failure and does not touch mCmdStates.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            showFailed();
        } else {
            if (null == mSetDstCallback) {
                mSetDstCallback = new BaseSaveCallback() {
                    @Override
                    public void successCallback(Object sender, int msgId) {
                        // On success the selected device takes a clone of what was written, so it
                        // matches the edit copy.
                        if (null != mTempDSTData) {
                            mSelGlobalDevice.getDeviceRemoteManager().setGeneralDSTData((BCDSTData)mTempDSTData.clone());
                        }
                        // A DST set started by a phone sync goes on to push the phone's time,
                        // timezone and formats; one started by saveData records its state.
                        if (mIsSyncingDst) {
                            realSyncPhoneTime();
                        } else {
                            mCmdStates.put(DST_KEY, CMD_SUCCESS_MODE);
                            checkIfAllCmdFinishSetting(isExitAfterSaveSuccess());
                        }
                    }

                    // A failed or timed-out DST write shows the failure directly, both for a save
                    // and for a sync.
                    @Override
                    public void failCallback(Object sender, int msgId) {
                        showFailed();
                    }

                    @Override
                    public void timeoutCallback(Object sender, int msgId) {
                        showFailed();
                    }
                };
            }
            // Reset for every call, so the reused callback exits or stays according to the current
            // request.
            mSetDstCallback.setIsExitAfterSuccess(isExitWhenAllSuccess);
            UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mSetDstCallback);
        }
    }

    /**
     * Writes the general working copy to the device: video standard, timezone, formats, time and
     * name. The time is only sent when it differs from the device's last known value; otherwise
     * the year is sent as zero.
     */
    protected void setSystemGeneralData(boolean isExitWhenAllSuccess) {
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_SYS;
        final BCSYSGeneral tempSelGlSysG = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();

        // Both the working copy and the selected device's data are needed for the comparison
        // below.
        if ((null == mTempSysGeneral) || (null == tempSelGlSysG)) {
            Log.e(TAG, "(setSystemGeneralData) --- is null");
            return;
        }

        int ret;
        int standard = mTempSysGeneral.mVideStandard.getValue();
        int timezone = mTempSysGeneral.mTimezone;
        int dateFormat = mTempSysGeneral.mDateFormat.getValue();
        int timeFormat = mTempSysGeneral.mTimeFormat.getValue();

        int iYear = mTempSysGeneral.mYear;
        int iMonth = mTempSysGeneral.mMonth;
        int iDay = mTempSysGeneral.mDay;
        int iHour = mTempSysGeneral.mHour;
        int iMin = mTempSysGeneral.mMin;
        int iSecond = mTempSysGeneral.mSecond;
        String deviceName = mTempSysGeneral.mDeviceName;

        boolean mAreDateSame = ((iYear == tempSelGlSysG.mYear) && (iMonth == tempSelGlSysG.mMonth)
            && (iDay == tempSelGlSysG.mDay));
        boolean mAreTimeSame = ((iHour == tempSelGlSysG.mHour) && (iMin == tempSelGlSysG.mMin)); // -- time is setting based on 'minute'.
        // A changed date or time is rebuilt as a Calendar so a DST correction can roll over hours
        // and days. Calendar months are 0-based, hence iMonth - 1.
        if (!mAreDateSame || !mAreTimeSame) {
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.set(iYear, iMonth - 1, iDay, iHour, iMin, iSecond);
            BCDSTData glBCDSTData = mSelGlobalDevice.getDeviceRemoteManager().getGeneralDSTData();
            if (null != glBCDSTData) {
                glBCDSTData.makeDstDataAvailable();
                boolean isDSTOpen = glBCDSTData.mEnable;
                boolean isInDstDuration = isInDstDuration(tempCalendar);
                // The phone's DST offset is in milliseconds and must be positive for a correction.
                boolean hasLocalDstOffset = BCSYSGeneral.getLocalDSTOffset() > 0;

                // Inside the device's DST period with DST on, the phone's DST shift is swapped for
                // the device's. Example: a phone offset of 3600000 ms subtracts 3600 s and a
                // device offset of 1 adds 1 hour, leaving the time unchanged; a device offset of 2
                // moves it one hour ahead.
                if (isInDstDuration && isDSTOpen && hasLocalDstOffset) {
                    tempCalendar.add(Calendar.SECOND, -BCSYSGeneral.getLocalDSTOffset()/1000);// Subtract phone's DST offset.
                    tempCalendar.add(Calendar.HOUR, glBCDSTData.mOffset);// Add device's DST offset.

                    // Read back after the adds, which may have carried into another day, month or
                    // year.
                    iYear = tempCalendar.get(Calendar.YEAR);
                    iMonth = tempCalendar.get(Calendar.MONTH) + 1;
                    iDay = tempCalendar.get(Calendar.DATE);
                    iHour = tempCalendar.get(Calendar.HOUR_OF_DAY);
                    iMin = tempCalendar.get(Calendar.MINUTE);
                    iSecond = tempCalendar.get(Calendar.SECOND);
                }
            }
        } else {
            // Date and time unchanged: a zero year leaves the device time as it is.
            iYear = 0;
        }

        // Saves locally before sending, whether or not the send then succeeds.
        mTempSysGeneral.storeDataLocal(getContext(), mIsDeviceSupportTimeFormatFromSDK);
        ret = mSelGlobalDevice.setGeneralConfigJni(
            standard, timezone, dateFormat, timeFormat,
            iYear, iMonth, iDay, iHour, iMin, iSecond, deviceName);
        // An immediate failure is recorded like a callback failure, so the completion check can
        // report it once no command is still waiting.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mCmdStates.put(GENERAL_KEY, CMD_FAIL_MODE);
            checkIfAllCmdFinishSetting(isExitWhenAllSuccess);
        } else {
            if (null == mSetSysGeneralCallback) {
                mSetSysGeneralCallback = new BaseSaveCallback() {
                    @Override
                    public void successCallback(Object sender, int msgId) {
                        // Success updates the selected device and the clock, reports completion,
                        // then re-reads the general data so the displayed values come from the
                        // device.
                        if (null != mTempSysGeneral) {
                            mSelGlobalDevice.getDeviceRemoteManager().setSysGeneral((BCSYSGeneral)mTempSysGeneral.clone());
                            mClockView.setTime(mTempSysGeneral);
                        }
                        mCmdStates.put(GENERAL_KEY, CMD_SUCCESS_MODE);
                        checkIfAllCmdFinishSetting(isExitAfterSaveSuccess());
                        regainGeneralDataAfterSetSuccess();
                    }

                    @Override
                    public void failCallback(Object sender, int msgId) {
                        mCmdStates.put(GENERAL_KEY, CMD_FAIL_MODE);
                        checkIfAllCmdFinishSetting(isExitAfterSaveSuccess());
                    }

                    @Override
                    public void timeoutCallback(Object sender, int msgId) {
                        mCmdStates.put(GENERAL_KEY, CMD_TIMEOUT_MODE);
                        checkIfAllCmdFinishSetting(isExitAfterSaveSuccess());
                    }
                };
            }
            // The exit flag is refreshed on every call because the callback is reused.
            mSetSysGeneralCallback.setIsExitAfterSuccess(isExitWhenAllSuccess);
            UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mSetSysGeneralCallback);
        }
    }

    /**
     * Tests whether a moment lies inside the device's DST period in the current year. Each
     * boundary is the configured week's Sunday of the configured month, at the configured hour,
     * minute and second; the configured weekday is not consulted.
     */
    private boolean isInDstDuration(Calendar tempCalendar) {
        BCDSTData glBCDSTData = mSelGlobalDevice.getDeviceRemoteManager().getGeneralDSTData();
        boolean isInDstDuration = false;
        if (null == glBCDSTData) {
            Log.e(TAG, "(isInDstDuration) --- glBCDSTData is null");
            return false;
        } else if (null == tempCalendar) {
            Log.e(TAG, "(isInDstDuration) --- tempCalendar is null");
            return false;
        } else {
            // Collects every Sunday of the start month. From the 1st, a non-Sunday day-of-week d
            // (Sunday is 1) jumps 7 - (d - 1) days: a Wednesday, d = 4, moves 4 days on to Sunday.
            // After that it steps a week at a time until the month changes.
            ArrayList<Calendar> dstStartMonthSundayList = new ArrayList<>();
            Calendar tempTime = Calendar.getInstance();
            tempTime.set(Calendar.MONTH, glBCDSTData.mStartMonth - 1);
            tempTime.set(Calendar.DATE, 1);

            while (tempTime.get(Calendar.MONTH) == glBCDSTData.mStartMonth - 1) {
                if (tempTime.get(Calendar.DAY_OF_WEEK) != 1) {
                    tempTime.add(Calendar.DATE, 7 - (tempTime.get(Calendar.DAY_OF_WEEK) - 1) );
                }
                dstStartMonthSundayList.add((Calendar)tempTime.clone());
                tempTime.add(Calendar.DATE, 7);
            }

            int dstStartWeek = glBCDSTData.mStartWeek;
            // Clamps the week to the Sundays found: week 5 in a month with four Sundays uses the
            // fourth, and 0 or less uses the first.
            if (dstStartWeek > dstStartMonthSundayList.size()) {
                dstStartWeek = dstStartMonthSundayList.size();
            } else if (dstStartWeek < 1) {
                dstStartWeek = 1;
            }

            Calendar dstStartTime = dstStartMonthSundayList.get(dstStartWeek - 1);
            dstStartTime.set(Calendar.HOUR_OF_DAY, glBCDSTData.mStartHour);
            dstStartTime.set(Calendar.MINUTE, glBCDSTData.mStartMinute);
            dstStartTime.set(Calendar.SECOND, glBCDSTData.mStartSecond);

            // Same construction for the end boundary.
            ArrayList<Calendar> dstEndMonthSundayList = new ArrayList<>();
            Calendar tempEndTime = Calendar.getInstance();
            tempEndTime.set(Calendar.MONTH, glBCDSTData.mEndMonth - 1);
            tempEndTime.set(Calendar.DATE, 1);

            while (tempEndTime.get(Calendar.MONTH) == glBCDSTData.mEndMonth - 1) {
                if (tempEndTime.get(Calendar.DAY_OF_WEEK) != 1) {
                    tempEndTime.add(Calendar.DATE, 7 - (tempEndTime.get(Calendar.DAY_OF_WEEK) - 1) );
                }
                dstEndMonthSundayList.add((Calendar)tempEndTime.clone());
                tempEndTime.add(Calendar.DATE, 7);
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
            Log.d(TAG, "(isInDstDuration) --- dstStartTime" + dstStartTime.get(Calendar.MONTH) + "," + dstStartTime.get(Calendar.DATE) + "1"
                    + "start week = " + glBCDSTData.mStartWeek);
            Log.d(TAG, "(isInDstDuration) ---dstEndTime " + dstEndTime.get(Calendar.MONTH) + "," + dstEndTime.get(Calendar.DATE) + "1"
                    + "; end week = " + glBCDSTData.mEndWeek);

            // A period inside one year uses a simple between test; otherwise the period wraps the
            // new year. Example: with a start in October and an end in April, a January date is
            // before the end and counts as inside. A moment exactly on a boundary counts as
            // outside.
            if (dstStartTime.before(dstEndTime)) {
                isInDstDuration = (tempCalendar.after(dstStartTime) && tempCalendar.before(dstEndTime)) ;
            } else {
                isInDstDuration = tempCalendar.before(dstEndTime) || tempCalendar.after(dstStartTime);
            }
            Log.d(TAG, "(isInDstDuration) --- " + isInDstDuration);
        }
        return isInDstDuration;
    }

    /**
     * Re-reads the general data on the device thread after a write or a sync, so the edit copy,
     * working copy, clock and items follow the device's own values. Failure and timeout do
     * nothing, leaving the current display.
     */
    private void regainGeneralDataAfterSetSuccess() {
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_GET_SYS;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // Opens the device itself and only sends the request if the state reports a
                // successful open.
                mSelGlobalDevice.openDevice();
                if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
                    if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                        // Created once and reused. Its success replaces mTempSysGeneral with the
                        // edit device's freshly cloned data and redraws.
                        if (null == mRegainSysGeneralAfterSyncSuccessCallback) {
                            mRegainSysGeneralAfterSyncSuccessCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object sender, int msgId) {
                                    mEditDevice.getDeviceRemoteManager().setSysGeneral(
                                            (BCSYSGeneral)mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral().clone());
                                    mTempSysGeneral = mEditDevice.getDeviceRemoteManager().getSysGeneral();
                                    mClockView.setTime(mTempSysGeneral);
                                    refreshDataAndItems();
                                }

                                @Override
                                public void failCallback(Object sender, int msgId) {

                                }

                                @Override
                                public void timeoutCallback(Object sender, int msgId) {

                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mRegainSysGeneralAfterSyncSuccessCallback);
                    }
                }
            }
        });
    }

    /**
     * Callbacks registered with UIHandler for the selected device, kept in fields so
     * removeCallbacksOnDestroy can unregister them.
     */
    private ICallbackDelegate mRegainSysGeneralAfterSyncSuccessCallback;

    private ICallbackDelegate mSyncPhoneTimeCallback;

    private BaseSaveCallback mSetSysGeneralCallback;
    private BaseSaveCallback mSetDstCallback;
    /**
     * True while a DST write belongs to a phone sync. setDstData's success callback reads it to
     * choose between continuing the sync and finishing a save.
     */
    private boolean mIsSyncingDst;
    /**
     * Per-command states keyed by DST_KEY and GENERAL_KEY, with the CMD_* constants as values.
     */
    private HashMap<String, Integer> mCmdStates;
    private ICallbackDelegate mGetDstCallback;
    private ICallbackDelegate mGetSysGeneralCallback;


    /***************************************Util methods********************************************/

    private void realSyncPhoneTime() {
        // Second half of a phone sync, run after the DST write succeeds. It sends the phone's
        // timezone, current local time and formats, together with the device's existing video
        // standard and name. The values are captured once in finals so the callback stores exactly
        // what was sent.
        final int iYear, iMonth, iDay, iHour, iMin, iSecond;
        final boolean is24 = DateFormat.is24HourFormat(getContext());
        final BCSYSGeneral.BC_DATE_TYPE_E dateType = getDateType();
        final int timezone;

        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_SYS;
        final BCSYSGeneral generalData = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
        // The guard tests the working copy, while the values below come from the selected device's
        // data.
        if (null == mTempSysGeneral) {
            Log.e(TAG, "(setSystemGeneralData) --- is null");
            return;
        }

        int ret;
        int standard = generalData.mVideStandard.getValue();
        int dateFormat = dateType.getValue();
        // 24-hour sends 0 and 12-hour sends 1.
        int timeFormat = is24 ? 0 : 1;

        timezone = BCSYSGeneral.getLocalTimezone();
        Calendar calendar = Calendar.getInstance();
        iYear = calendar.get(Calendar.YEAR);
        iMonth = calendar.get(Calendar.MONTH) + 1;
        iDay = calendar.get(Calendar.DATE);
        iHour = calendar.get(Calendar.HOUR_OF_DAY);
        iMin = calendar.get(Calendar.MINUTE);
        iSecond = calendar.get(Calendar.SECOND);

        String deviceName = generalData.mDeviceName;
        ret = mSelGlobalDevice.setGeneralConfigJni(
                standard, timezone, dateFormat, timeFormat,
                iYear, iMonth, iDay, iHour, iMin, iSecond, deviceName);
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            showFailed();
        } else {
            // Any earlier sync callback is unregistered and a new one is built, since its captured
            // values change on every sync.
            if (null != mSyncPhoneTimeCallback) {
                UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSyncPhoneTimeCallback);
            }

            mSyncPhoneTimeCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object sender, int msgId) {
                    // Creates a working copy if none exists. It then writes the sent values into
                    // both the selected device's data and the working copy, so both hold the
                    // synced state without waiting for the re-read.
                    if (null == mTempSysGeneral) {
                        mTempSysGeneral = new BCSYSGeneral();
                    }

                    BCSYSGeneral generalData = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
                    generalData.mYear = iYear;
                    generalData.mMonth = iMonth;
                    generalData.mDay = iDay;
                    generalData.mHour = iHour;
                    generalData.mMin = iMin;
                    generalData.mSecond = iSecond;
                    generalData.mTimezone = timezone;
                    generalData.mDateFormat = dateType;
                    generalData.mTimeFormat = is24 ? BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24 : BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;

                    mTempSysGeneral.mTimezone = timezone;
                    mTempSysGeneral.mYear = iYear;
                    mTempSysGeneral.mMonth = iMonth;
                    mTempSysGeneral.mDay = iDay;
                    mTempSysGeneral.mHour = iHour;
                    mTempSysGeneral.mMin = iMin;
                    mTempSysGeneral.mSecond = iSecond;
                    mTempSysGeneral.mDateFormat = dateType;
                    mTempSysGeneral.mTimeFormat = is24 ? BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24 : BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;

                    // Ends the sync in place rather than leaving the page.
                    syncSuccess(false);
                }

                @Override
                public void failCallback(Object sender, int msgId) {
                    showFailed();
                }

                @Override
                public void timeoutCallback(Object sender, int msgId) {
                    showFailed();
                }
            };
            UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mSyncPhoneTimeCallback);
        }
    }

    /**
     * A phone sync starts with the DST write; that write's success callback then calls
     * realSyncPhoneTime.
     */
    protected void syncPhoneTime() {
        syncDstData(false);
    }

    /**
     * Fills the DST working copy from the phone's time zone and posts the DST write to the device
     * thread. When the phone has no DST, the working copy becomes the edit device's DST data with
     * enable cleared, keeping its other fields.
     */
    private void syncDstData(final boolean isExitWhenAllSuccess) {
        // Get this time if it is DST
        Date start = new Date();
        Date end = new Date();
        TimeZone tz = TimeZone.getDefault();
        if (null == mTempDSTData) {
            mTempDSTData = new BCDSTData();
        }
        // Utility.getPhoneDst decides whether DST applies on the phone; the start and end dates it
        // is given are read below.
        mTempDSTData.mEnable = Utility.getPhoneDst(start, end);
        if (!mTempDSTData.mEnable) {
            mTempDSTData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();
            mTempDSTData.mEnable = false;
        } else {
            // The current DST shift in whole hours: an offset 3600000 ms above the raw offset
            // gives 1.
            mTempDSTData.mOffset = (tz.getOffset(start.getTime()) - tz.getRawOffset())/(60*60*1000);

            Calendar startC = Calendar.getInstance();
            startC.setTime(start);

            // Converted to the device's 1-based month, with the start time on the hour.
            mTempDSTData.mStartMonth = startC.get(Calendar.MONTH) + 1;

            mTempDSTData.mStartHour = startC.get(Calendar.HOUR_OF_DAY);
            mTempDSTData.mStartMinute = 0;
            mTempDSTData.mStartSecond = 0;

            // Week of the month from the day number. Day 15 gives 15 / 7 = 2 with remainder 1, so
            // week 3; day 14 gives 2 with remainder 0, so week 2; day 7 is week 1.
            int startWeekOffset = (startC.get(Calendar.DATE) / 7);
            int startWeekDayOffset = (startC.get(Calendar.DATE) % 7);
            mTempDSTData.mStartWeek = startWeekDayOffset == 0 ? startWeekOffset : startWeekOffset + 1;
            // Calendar's Sunday is 1, so subtracting one makes Sunday 0, the base the weekday
            // strings are indexed with.
            mTempDSTData.mStartWeekDay = startC.get(Calendar.DAY_OF_WEEK) - 1;

            Calendar endC = Calendar.getInstance();
            endC.setTime(end);

            mTempDSTData.mEndMonth = endC.get(Calendar.MONTH) + 1;

            mTempDSTData.mEndHour = endC.get(Calendar.HOUR_OF_DAY);
            mTempDSTData.mEndMinute = 0;
            mTempDSTData.mEndSecond = 0;

            // Same week numbering for the end date.
            int endWeekOffset = (endC.get(Calendar.DATE) / 7);
            int endWeekDayOffset = (endC.get(Calendar.DATE) % 7);
            mTempDSTData.mEndWeek = endWeekDayOffset == 0 ? endWeekOffset : endWeekOffset + 1;
            mTempDSTData.mEndWeekDay = endC.get(Calendar.DAY_OF_WEEK) - 1;
        }

        // The flag is set on the device thread just before the write, so the shared DST callback
        // continues into the time sync.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                mIsSyncingDst = true;
                setDstData(isExitWhenAllSuccess);
            }
        });
    }

    /**
     * Either leaves the page, or stops the spinner, redraws with the synced time marked as
     * after-sync, and re-reads the device's general data.
     */
    private void syncSuccess(boolean isExitWhenAllSuccess) {
        if (isExitWhenAllSuccess) {
            super.backToLastFragment();
        } else {
            setProgress(false);
            mClockView.setTime(mTempSysGeneral);

            // Records that a sync has happened, so a residual clock gap shows SYNC_DIFF instead of
            // offering another sync.
            mIsAfterSyn = true;
            refreshDataAndItems();

            regainGeneralDataAfterSetSuccess();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each clock hour change redraws the items, so the date and sync state stay current.
        mClockView.setOnHourChangeListener(new ClockView.onHourChangeListener() {
            @Override
            public void onHourChanged() {
                refreshDataAndItems();
            }
        });

        mDateFormatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteChangeDateFormat");
                // The mode number is passed through to GeneralSubSelFragment along with the
                // general working copy.
                gotoPositionSelFragment(12);
            }
        });
        mTimeFormatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteChangeTimeFormat");
                gotoPositionSelFragment(13);
            }
        });
        mSyncItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner at once, then opens the device and starts the sync on the
                // device thread. If the open fails, the failure is shown.
                setProgress(true);
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);

                        if (!openDeviceRet) {
                            showFailed();
                            return;
                        }

                        /* Modify the dst config. */
                        reportEvent("remoteDateSyncPhoneTime");
                        syncPhoneTime();
                    }
                });
            }
        });
        mDstEnableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A DST toggle is saved immediately; saveData only writes when the edit data
                // differ from the selected device's.
                mTempDSTData.mEnable = !mTempDSTData.mEnable;
                reportEvent((mTempDSTData.mEnable) ? "remoteDstTurnOn" : "remoteDstTurnOff");
                refreshDataAndItems();

                saveData();
            }
        });

        mDstOffsetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteDstOffSet");
                gotoGeneralDSTFragment();
            }
        });

        mDstStartItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteDstStartTime");
                // The dialog takes 0-based month and week indices. The weekday is passed only when
                // the DST data's version is 1, and null otherwise; onConfirm adds the one back.
                InitDstDurationDialog dstDialog = new InitDstDurationDialog(getContext());
                dstDialog.setOnConfirmListener(DateAndTimeFragment.this);
                BCDSTData dstData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();
                dstDialog.show(dstData.mStartMonth-1, dstData.mStartWeek-1,
                    (dstData.mVersion == 1) ? dstData.mStartWeekDay : null, dstData.mStartHour, dstData.mStartMinute, true);
            }
        });

        mDstEndItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteDstEndTime");
                InitDstDurationDialog dstDialog = new InitDstDurationDialog(getContext());
                dstDialog.setOnConfirmListener(DateAndTimeFragment.this);
                BCDSTData dstData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();
                dstDialog.show(dstData.mEndMonth-1, dstData.mEndWeek-1,
                    (dstData.mVersion == 1) ? dstData.mEndWeekDay : null, dstData.mEndHour, dstData.mEndMinute, false);
            }
        });
    }

    /**
     * Swaps the sync button for a rotating progress icon and back.
     */
    private void setProgress(boolean inProgress) {
        if(inProgress) {
            mImProgress.startAnimation(Utility.getRotateProgressAnimation());
        } else {
            mImProgress.clearAnimation();
        }
        mSyncItem.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        mImProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * Loading completes only when no entry is failed, waiting or timed out; the first such entry
     * logs its key and stops the check. With all entries successful, the items are drawn, the
     * clock starts and the load mode switches.
     */
    private void checkIfAllCmdFinishGetting() {
        Iterator<Map.Entry<String, Integer>> iterator = mCmdStates.entrySet().iterator();
        if (null != iterator) {
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                if ((entry.getValue() == CMD_FAIL_MODE)
                        || (entry.getValue() == CMD_WAITING_MODE)
                        || (entry.getValue() == CMD_TIMEOUT_MODE)) {
                    String key = entry.getKey();
                    Log.d(TAG, "(checkIfAllCmdFinishGetting) --- key = " + key);
                    return;
                }
            }
            /** -- all CMDs get data success --*/
            refreshDataAndItems();

            // The clock only starts ticking after both reads succeed.
            mClockView.startTimer();

            setLoadMode(1);
        } else {
            Log.e(TAG, "(checkIfAllCmdFinishGetting) ---iterator is null");
        }
    }

    /**
     * Saving completes once no entry is still waiting. A failure or timeout in any entry shows the
     * failure; otherwise the spinner stops and, if asked, the page is left. The outcome is posted
     * to the UI handler because this is also reached from work posted to the device thread.
     */
    private void checkIfAllCmdFinishSetting(final boolean isExitWhenAllSuccess) {
        Iterator<Map.Entry<String, Integer>> iterator = mCmdStates.entrySet().iterator();
        if (null != iterator) {
            boolean isAnyFailed = false;
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                // 0 is CMD_WAITING_MODE, so any command still waiting keeps the result open.
                if (entry.getValue() == 0) {
                    return;
                } else if ((entry.getValue() == CMD_FAIL_MODE) || (entry.getValue() == CMD_TIMEOUT_MODE)){
                    isAnyFailed = true;
                }
            }
            /** -- all CMDs have finished setting data. --*/
            final boolean finalIsAnyFailed = isAnyFailed;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalIsAnyFailed) {
                        showFailed();
                    } else {
                        setProgress(false);
                        if (isExitWhenAllSuccess) {
                            DateAndTimeFragment.super.backToLastFragment();
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "(checkIfAllCmdFinishSetting) ---iterator is null");
        }
    }

    /**
     * Cancels and drops the timer if one exists.
     */
    private void stopSyncTimer() {
        if (mSyncTimer != null) {
            mSyncTimer.cancel();
            mSyncTimer = null;
        }
    }


    /***********************************Intent helper methods***************************************/
    private void gotoPositionSelFragment(int mode) {
        // Opens the sub-selection page with a mode number and hands it the general working copy to
        // operate on.
        GeneralSubSelFragment fragment = new GeneralSubSelFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_POSITION_MODE", mode);
        fragment.setArguments(bundle);
        fragment.setOperateSysGeneral(mTempSysGeneral);
        goToSubFragment(fragment);
    }

    private void gotoGeneralDSTFragment() {
        GeneralSubSelFragment fragment = new GeneralSubSelFragment();

        Bundle bundle = new Bundle();
        // Same sub-selection page, given the edit device's DST data instead of the general copy.
        bundle.putInt("KEY_POSITION_MODE", 23);
        fragment.setArguments(bundle);
        fragment.setOperateDSTData(mEditDevice.getDeviceRemoteManager().getGeneralDSTData());
        goToSubFragment(fragment);
    }


    /***************************************GeneralCalendarDelegate**********************************/
    @Override
    public Calendar generalCalendarShouldSelectedDate() {
        // Defaults to today. With an edit device present, its stored date is used instead,
        // converting the 1-based month to Calendar's 0-based one.
        Calendar calendar = Calendar.getInstance();
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (null != editDevice) {
            BCSYSGeneral sysGeneral = editDevice.getDeviceRemoteManager().getSysGeneral();
            calendar.set(sysGeneral.mYear, sysGeneral.mMonth - 1, sysGeneral.mDay);
        }
        return calendar;
    }

    @Override
    public void generalCalendarConfirmClick(GeneralCalendarFragment calendarFragment) {
        hideCalendarFragment();

        // The selected CalendarDay month is treated as 0-based, hence the +1 before storing it in
        // the 1-based general data. The new date is only drawn; no save is triggered here.
        if (null != mEditDevice) {
            CalendarDay date = calendarFragment.getSelectedDate();
            BCSYSGeneral sysGeneral = mTempSysGeneral;
            sysGeneral.mYear = date.getYear();
            sysGeneral.mMonth = date.getMonth() + 1;
            sysGeneral.mDay = date.getDay();
            refreshDataAndItems();
        }
    }

    @Override
    public void generalCalendarCancelClick(GeneralCalendarFragment calendarFragment) {
        hideCalendarFragment();
    }

    /**
     * Finds the calendar picker by its class-name tag and dismisses it if it is shown.
     */
    private void hideCalendarFragment() {
        FragmentManager manager = getActivity().getFragmentManager();
        GeneralCalendarFragment calendarFragment = (GeneralCalendarFragment)manager.findFragmentByTag(GeneralCalendarFragment.class.getName());
        if (calendarFragment != null) {
            calendarFragment.dismiss();
        }
    }


    /***************************************GeneralTimeDelegate**********************************/
    @Override
    public void generalTimeFragmentDidSet(int hourOfDay, int minute) {
        // Stores the picked hour and minute in the working copy and redraws; no save is triggered
        // here.
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (null != editDevice) {
            BCSYSGeneral sysGeneral = mTempSysGeneral;
            sysGeneral.mHour = hourOfDay;
            sysGeneral.mMin = minute;
            refreshDataAndItems();
        }
    }


    /******************************** OnConfirmListener *********************************************/
    @Override
    public void onConfirm(Integer monthIndex, Integer weekIndex, Integer dayOfWeekIndex, Integer hourIndex, Integer minuteIndex, boolean isStartTime) {
        // Applies the dialog's 0-based indices to the edit device's DST data as 1-based values.
        // The weekday is only taken when the data supports weekday configuration and a value was
        // given. Both the start path and the end path then redraw and save.
        BCDSTData dstData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();
        if(isStartTime) {
            dstData.mStartMonth = monthIndex + 1;
            dstData.mStartWeek = weekIndex + 1;
            if (dstData.isSupportWeekDayConfig() && (null != dayOfWeekIndex)) {
                dstData.mStartWeekDay = dayOfWeekIndex;
            }
            dstData.mStartHour = hourIndex;
            dstData.mStartMinute = minuteIndex;
        } else {
            dstData.mEndMonth = monthIndex + 1;
            dstData.mEndWeek = weekIndex + 1;
            if (dstData.isSupportWeekDayConfig() && (null != dayOfWeekIndex)) {
                dstData.mEndWeekDay = dayOfWeekIndex;
            }
            dstData.mEndHour = hourIndex;
            dstData.mEndMinute = minuteIndex;
        }
        refreshDataAndItems();
        saveData();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    /**
     * Writes only when the selected device's general or DST data differ from the edit device's; a
     * pair with either side missing is left out of the comparison. Both states are set to waiting
     * before either write. The general write goes first, then the DST write with the sync flag
     * cleared.
     */
    private void saveData() {
        final BCSYSGeneral glData = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
        final BCSYSGeneral editData = mEditDevice.getDeviceRemoteManager().getSysGeneral();
        final BCDSTData glBCDSTData = mSelGlobalDevice.getDeviceRemoteManager().getGeneralDSTData();
        final BCDSTData editBCDSTData = mEditDevice.getDeviceRemoteManager().getGeneralDSTData();
        if ((null != glData && null != editData && !glData.equals(editData)) || (null != glBCDSTData && null != editBCDSTData && !glBCDSTData.equals(editBCDSTData))) {
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);
                    if (!openDeviceRet) {
                        showFailed();
                    } else {
                        /** The order is important! mCmdStates must be enumerated first, then call setSystemGeneralData and setDstData.*/
                        mCmdStates.put(GENERAL_KEY, CMD_WAITING_MODE);
                        mCmdStates.put(DST_KEY, CMD_WAITING_MODE);

                        setSystemGeneralData(false);
                        // Cleared right before the DST write, so its success records a save state
                        // instead of continuing a phone sync.
                        mIsSyncingDst = false;
                        setDstData(false);
                    }
                }
            });
        }
    }
}
