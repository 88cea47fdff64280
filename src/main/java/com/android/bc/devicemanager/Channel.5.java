package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.Battery;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.bc.greendao.DBChannelInfo;
import com.google.gson.Gson;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class Channel implements Parcelable, Cloneable, OnlineMonitored{

    /**
     * The capability flag is read only when the native call returns a non-negative code. A missing
     * device or a negative code both report "not supported".
     */
    public boolean getIsSupportPTZPresetFromSDK() {
        int succ;
        Device withChannel;
        boolean isSupportPtzPreset = false;
        JniRetData ret;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTZPresetFromSDK) --- device is null");
        } else {
            ret = new JniRetData();
            succ = JniAPI.nativeGetSupportPtzPreset(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (succ < 0) {
                Log.e("Channel", "(getIsSupportPTZPresetFromSDK) --- failed");
            } else {
                isSupportPtzPreset = ret.boolValue();
            }
        }
        return isSupportPtzPreset;
    }

    public boolean getIsSupportPTFromSDK() {
        int succ;
        Device withChannel;
        boolean isSupportPt = false;
        JniRetData ret;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            ret = new JniRetData();
            succ = JniAPI.nativeGetSupportPt(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (succ < 0) {
                Log.e("Channel", "(getIsSupportPTFromSDK) --- failed");
            } else {
                isSupportPt = ret.boolValue();
            }
        }
        return isSupportPt;
    }

    /**
     * The native call returns the flag directly, with no separate error code, so a failure looks
     * the same as "not supported".
     */
    private boolean getIsSupportPTAutoSDK() {
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            isSupport = JniAPI.nativeGetSupportAutoPt(withChannel.getDeviceHandle(), getChannelId());
           }
        return isSupport;
    }

    //audioAlarm start
    /**
     * Get audioAlarm is support from SDK
     *
     * @return true if the device supports buzzer alarm
     */
    private boolean getIsSupportAudioAlarmEnableFromSDK() {
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            isSupport = JniAPI.nativeGetSupportAudioAlarmEnable(withChannel.getDeviceHandle(), getChannelId());
        }
        return isSupport;
    }

    /**
     * Get audioAlarmSchedule is support
     *
     * @return true if the device supports buzzer alarm schedule
     */
    private boolean getIsSupportAudioAlarmScheduleFromSDK() {
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            isSupport = JniAPI.nativeGetSupportAudioAlarmSchedule(withChannel.getDeviceHandle(), getChannelId());
        }
        return isSupport;
    }

    /**
     * Get auto focus is support from SDK
     *
     * @return true if the device supports auto focus
     */
    public boolean getIsSupportAutoFocusFromSDK() {
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportAutoFocus(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportPTFromSDK) --- failed");
            } else {
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }
    /**
     * check device support crop snap or not
     *
     * @return true if support
     */
    public boolean getIsSupportCropSnapFromSDK() {
        // getDevice is called again after the null check, so this relies on the device still being
        // there between the two calls.
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportPTFromSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportCropSnap(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * check device support extended stream configuration or not
     *
     * @return true if support
     */
    public boolean getIsSupportExtenCfgFromSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportPTFromSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportExtenStreamCfg(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * check device support day night mode configuration or not
     *
     * @return true if support
     */
    public boolean nativeGetSupportDayNightMode()  {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportPTFromSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportDayNightMode(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * Get zoom focus is support from SDK
     *
     * @return support zoom focus
     */
    public boolean getIsSupportZoomAndFocusFromSDK() {
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- device is null");
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportZoomAndFocus(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- failed");
            } else {
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }

    /**
     * Get single slider zoom focus is support from SDK
     *
     * @return support zoom focus
     */
    public boolean getIsSupportZoomAndFocusSliderFromSDK() {
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- device is null");
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportZoomAndFocusSlider(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- failed");
            } else {
                Log.d("Channel", "channel name = " + getChannelName() + " getIsSupportZoomAndFocusSliderFromSDK: isSupport = " + ret.boolValue());
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }

    /**
     * Check whether IPC supports audio
     * @return  support = true;
     */
    public boolean getIsSupportAudioFromSDK() {
        boolean isSupport = false;
        Device withChannel = getDevice();
        if (withChannel != null) {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportAudio(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportAudioFromSDK) --- failed");
            } else {
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }

    /**
     * Check whether the device supports motion detection
     * @return  support = true;
     */
    public boolean getSupportMotionSDK() {
        // With no device this returns false without logging, unlike the getters above.
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return  JniAPI.nativeGetSupportMD(device.getDeviceHandle(),this.getChannelId());
    }

    /**
     * Check whether the device supports charging
     * @return  support = true;
     */
    public boolean getSupportChargeSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetIsCharge(device.getDeviceHandle(), this.getChannelId());
    }

    /**
     * Whether it is a battery camera
     */
    private boolean getIsBatteryCameraSDK() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetIsBatteryCamera(device.getDeviceHandle(), this.getChannelId());
    }


    /**
     * check device support Indicator Light or not
     * @return true if support
     */
    public boolean getIsSupportIndicatorLightFromSDK() {
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportIndicatorLightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportIndicatorLight(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * check device support Floodlight or not
     * @return true if support
     */
    public boolean getIsSupportFloodlightFromSDK() {
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportFloodlightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportFloodlight(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * check device support Floodlight or not by preview
     * @return true if support
     */
    public boolean getIsSupportFloodlightAutoByPreview() {
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportFloodlightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportFloodlightAutoByPreview(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * check device support day night Threshold or not
     * @return true if support
     */
    public boolean getIsSupportDayNightThresholdFromSDK() {
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportFloodlightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportDayNightThreshold(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * Get talk is support from SDK
     * @return true if the device supports talk
     */
    private Boolean getIsSupportTalkFromSDK() {
        // Returns a boxed Boolean, but every path yields true or false, never null.
        boolean talkSupport = false;
        Device withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsDeviceSupportTalkFromSDK) --- device is null");
            return talkSupport;
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportTalk(withChannel.getDeviceHandle(),getChannelId(),ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsDeviceSupportTalkFromSDK) --- failed");
                return talkSupport;
            } else {
                talkSupport = ret.boolValue();
            }
        }
        return talkSupport;
    }

    /**
     * Checks if the device supports the OSD function.
     *
     * @return support = true;
     */
    public boolean getSupportOsdWaterMaskSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(GetSupportOsdWaterMaskSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportOsdWaterMark(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * Checks if the device supports the edge distance configuration.
     *
     * @return support = true;
     */
    public boolean getSupportOsdPaddingSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportOsdPaddingSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportOsdPadding(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     *  support motion trigger record
     * @return isSupport true or else false
     */
    public boolean getSupportMDTriggerRecordSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportMDTriggerRecordSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportMDTriggerRecord(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     *  get support shelter
     * @return isSupport true or else false
     */
    public boolean getSupportShelter() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportMDTriggerRecordSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportShelterCfg(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }


    /**
     * support motion detection with PIR
     * @return isSupport true or else false
     */
    public boolean getSupportMDWithPIRSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportOsdPaddingSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportMDWithPIR(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     *  support motion detection triggered audio
     * @return isSupport true or else false
     */
    public boolean getSupportMDTriggerAudioSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportOsdPaddingSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportMDTriggerAudio(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    private BatteryAnalysisBean mBatteryAnalysisBean;

    private DBChannelInfo mDBChannelInfo;

    public BatteryAnalysisBean getBatteryAnalysisBean() {
        return mBatteryAnalysisBean;
    }

    /**
     * Returns the device uid used to request the battery level, null if it is not a battery device or base station device.
     */
    public String getRequestBatteryUid() {
        // A battery device reports under its own device uid, while a base station reports under
        // the uid of the channel bound to it. Any other case, including a missing device, returns
        // null.
        String uid = null;
        if (getDevice() == null) {
            Log.e(getClass().getName(), "(getRequestBatteryUid) --- getDevice() is null");
        } else if (getDevice().isBatteryDevice()) {
            uid = getDevice().getDeviceUid();
        } else if (getDevice().getIsBaseStationDevice()) {
            uid = getBaseBindingChannelUID();
        }
        return uid;
    }

    public void requestBatteryInfo() {
        Calendar calendarEnd = Calendar.getInstance();
        Calendar calendarStart = Calendar.getInstance();
        // The window covers 28 calendar days: it starts 27 days back at 00:00:00 and ends today at
        // 23:59:59, both in local time. Without a daylight-saving shift, end minus begin is 28 *
        // 86400 - 1 = 2419199 seconds.
        calendarStart.add(Calendar.DAY_OF_YEAR, -27);
        calendarStart.set(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH),0,0,0);
        calendarEnd.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH),23,59,59);

        Log.d("Channel", "(requestBatteryInfo) --- startTime = " + calendarStart.getTimeInMillis());
        // Both bounds are sent as whole seconds, so milliseconds are divided by 1000 and joined as
        // "begin-end" for the date query parameter.
        String currentTimeString = "" + calendarEnd.getTimeInMillis() / 1000;
        String beginTimeString = "" + calendarStart.getTimeInMillis() / 1000;
        String timeString = beginTimeString + "-" + currentTimeString;

        Log.d("Channel", "(requestBatteryInfo) --- beginTimeString" + beginTimeString + "; currentTimeString :" + currentTimeString + " timeString : " + timeString);
        String uid = getRequestBatteryUid();
        // A device that is neither a battery device nor a base station has no uid, so no request
        // is made.
        if (uid == null || TextUtils.isEmpty(uid)) {
            Log.e("Channel", "(requestBatteryInfo) --- uid is null or empty");
            return;
        }
        String encryptUid = uid;
        try {
            // If upper-casing throws, the uid is used unchanged.
            encryptUid = uid.toUpperCase();
        } catch (Exception e) {
        }
        String baseUrl = "https://api.vendor.example/v1.0/devices/";
        //dev
        if("TEST".equals(encryptUid.substring(0, 4))){
            baseUrl = "http://203.0.113.10:8088/v1.0/devices/";
        }

        String url = baseUrl + encryptUid + "/events/statistics?date=" + timeString;
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the callback on an OkHttp worker thread, so the fields below are written
        // off the main thread. The UI only learns about the changes through the posted messages.
        GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Channel", "(onFailure) --- " + call.toString());
                // A network failure is reported with result -19 on the same command that reports
                // success with 0.
                UIHandler.getInstance().postMessage(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), -19);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // These snapshots are taken before anything is parsed, so the checks after parsing
                // can tell whether this response changed the low-power or excess-alarm state.
                boolean lowPowerBefore = isLowPowerNotCharging();
                boolean excessAlarmBefore = isNotifyExcessAlarm();

                // The body is read outside the try block, so an IOException while reading it
                // propagates to OkHttp and none of the result messages below are posted.
                String responStr = response.body().string();

                try {
                    Gson gson = new Gson();
                    mBatteryAnalysisBean = gson.fromJson(responStr, BatteryAnalysisBean.class);
                    // Save the battery information:
                    getDevice();
                    if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null
                            && mBatteryAnalysisBean.getData().getBattery() != null) {
                        Battery bateryInfo = mBatteryAnalysisBean.getData().getBattery();

                        int state = bateryInfo.getState();//abnormal battery state

                        // Percent, plug-in type, low-power, charging and abnormal state are only
                        // updated for non-base channels. A base channel still gets the
                        // live-duration update and the final result message.
                        if (!getIsBaseChannel()) {

                            int percent = bateryInfo.getPercent();
                            int type = bateryInfo.getPluginType();
                            // Percentages outside 0..100 are ignored. The database is written only
                            // when the percent or the plug-in type differs from the stored value,
                            // so a response that repeats the old values causes no write.
                            if ((percent >= 0 && percent <= 100) && (percent != getBatteryPercent() || type != getBatteryPluginType())) {
                                setBatteryPercent(percent);
                                setBatteryPluginType(type);
                                GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
                            }

                            boolean isLowPower = false;
                            // Both 0 and -1 mean "not low"; any other value counts as low power.
                            if (bateryInfo.getLow() != 0 && bateryInfo.getLow() != -1) {
                                isLowPower = true;
                            }
                            boolean isCharging = false;
                            // Charging requires plug-in type 1 together with charge status 1 or 2.
                            // Any other status, or another plug-in type, counts as not charging.
                            if (bateryInfo.getPluginType() == 1 && (bateryInfo.getChargeStatus() == 1 || bateryInfo.getChargeStatus() == 2)) {
                                isCharging = true;//Charging
                            }
                            boolean isLowPowerNotCharging = false;
                            if (isLowPower && !isCharging) {
                                isLowPowerNotCharging = true;
                            }
                            setLowPower(isLowPower);
                            updateLowPowerWithoutCharge(isLowPowerNotCharging);
                            setIsCharging(isCharging);
                            // This message is posted for every non-base response, even when none
                            // of the values changed.
                            UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.BATTERY_INFO_CHANGE.getValue());

                            // Only 1 and 0 change the abnormal flag; any other state leaves the
                            // previous value in place.
                            if (state == 1) {
                                updateIsBatteryAbnormal(true);

                            } else if (state == 0) {
                                updateIsBatteryAbnormal(false);
                            }
                        }
                    }
                    // This runs even when the response carried no battery block, and it takes its
                    // duration from the max battery life data instead.
                    updateLiveDurationToDB();
                    boolean lowPowerNow = isLowPowerNotCharging();
                    boolean excessAlarmNow = isNotifyExcessAlarm();
                    boolean lowPowerStateChanged = false;
                    boolean excessAlarmStateChanged = false;
                    if (lowPowerBefore != lowPowerNow) {
                        setIsShowLowPower(lowPowerNow);
                        lowPowerStateChanged = true;
                    }
                    // isNotifyExcessAlarm always returns false, so in practice only a low-power
                    // flip posts the notify message.
                    if (excessAlarmBefore != excessAlarmNow) {
                        excessAlarmStateChanged = true;
                    }
                    // The notify message is posted once, even if both states changed.
                    if (lowPowerStateChanged || excessAlarmStateChanged) {
                        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE.getValue());
                    }
                    // The success result 0 is posted only if nothing above threw. When an
                    // exception is caught, it is just printed and no result message reaches the
                    // UI.
                    UIHandler.getInstance().postMessage(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateLiveDurationToDB() {
        int duration = 0;
        if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null && mBatteryAnalysisBean.getData().getMaxBatteryLife() != null) {
            // The value is in milliseconds and is stored in minutes, e.g. 7200000 / 1000 / 60 =
            // 120. Integer division truncates, so values under 60000 give 0 and nothing is saved.
            duration = mBatteryAnalysisBean.getData().getMaxBatteryLife().getColor() / 1000 / 60;
        }

        if (duration != 0) {
            // A battery device stores the duration through Device. Any other channel stores it in
            // its own DB info and then persists the whole device.
            if (isFromBatteryDevice()) {
                Device device = getDevice();
                if (device != null) {
                    device.saveBatteryLiveDurationToDB(duration);
                }
            } else {
                mDBChannelInfo.setBatteryDurationForLive(duration);
                GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
            }
        }
    }

    /**
     * Whether it is a battery camera, obtained from the database
     */
    public boolean isBatteryCamera() {
        // Reads the cached database value rather than asking the native layer as
        // getIsBatteryCameraSDK does. It returns false when no DB info is loaded.
        if (mDBChannelInfo == null) {
            return false;
        }
        return mDBChannelInfo.getIsBatteryCamera();
    }

    /**
     * Returns whether it is low battery without charging
     */
    public boolean isLowPowerNotCharging() {
        return mIsLowPowerWithoutCharge;
    }

    /**
     * Whether excessive wake-up alarms are prompted
     */
    public boolean isNotifyExcessAlarm() {
        // Always false, so excess wake-up alarms never trigger a prompt from here.
        return false;
    }

    /**
     * set Show Low Power
     *
     * @param isShow
     */
    public void setIsShowLowPower(boolean isShow) {
        // requestBatteryInfo calls this only when the low-power-without-charge state flips, so the
        // prompt follows changes rather than every response.
        mIsNotifyLowPower = isShow;
    }

    /**
     * Whether to prompt low battery without charging
     */
    public boolean getIsNotifyLowPower() {
        return mIsNotifyLowPower;
    }

    /**
     * Whether to prompt for low battery without charging
     */
    private boolean mIsNotifyLowPower;

    /**
     * Whether the channel is from a battery device
     */
    private boolean isFromBatteryDevice() {
        // With no device the channel is treated as not coming from a battery device, so
        // updateLiveDurationToDB takes the DB-info branch.
        boolean isFromBat = true;
        Device device = getDevice();
        if (device == null) {
            Log.e(getClass().getName(), "(isFromBatteryDevice) --- device is null");
            isFromBat = false;
        } else {
            isFromBat = device.isBatteryDevice();
        }
        return isFromBat;
    }


    /**
     * update database time
     *
     * @param lastDataTime
     */
    public void setExcessPIRLastReadTimeDB(long lastDataTime) {
        // Writes the time into the channel's DB info and then persists the whole owning device.
        mDBChannelInfo.setExcessPIREventLastReadTime(lastDataTime);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    /**
     * Save battery level
     *
     * @param batteryPercent
     */
    private void setBatteryPercent(int batteryPercent) {
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPercent(batteryPercent);
        }
    }

    /**
     * Get Battery
     */
    public int getBatteryPercent() {
        // The setter checks mDBChannelInfo for null but this getter does not, so mDBChannelInfo
        // must be set before it is called. requestBatteryInfo calls it for every non-base
        // response.
        return mDBChannelInfo.getBatteryPercent();
    }

    /**
     * Type of power supply
     *
     * @param type
     */
    public void setBatteryPluginType(int type) {
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPluginType(type);
        }
    }

    /**
     * Get power supply type
     */
    public int getBatteryPluginType() {
        // Same precondition as getBatteryPercent: mDBChannelInfo must already be set.
        return mDBChannelInfo.getBatteryPluginType();
    }


    public boolean mIsCharging;

    /**
     * Set whether it is charging
     *
     * @param isCharging
     */
    private void setIsCharging(boolean isCharging) {
        mIsCharging = isCharging;
    }


    private boolean mIsBatteryAbnormal;

    /**
     * Returns whether the battery is abnormal
     */
    public boolean isBatteryAbnormal() {
        return mIsBatteryAbnormal;
    }

    /**
     * Update whether the battery is abnormal
     *
     * @param isBatteryAbnormal true Abnormal battery, false Battery is normal
     */
    public void updateIsBatteryAbnormal(boolean isBatteryAbnormal) {
        if (mIsBatteryAbnormal != isBatteryAbnormal) {//Refresh the state only when the battery is abnormal from no to yes or from yes to no, not when the battery is abnormal multiple times.
            mIsBatteryAbnormal = isBatteryAbnormal;
            UIHandler.getInstance().postMessage(this, BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE.getValue(), 0);
        }
    }


    private boolean mIsLowPowerWithoutCharge;

    private void updateLowPowerWithoutCharge(boolean isLowPowerWithoutCharge) {
        Log.d(getClass().getName(), "fortest (updateLowPowerWithoutCharge) --- isLowPowerWithoutCharge =" + isLowPowerWithoutCharge);
        // Posts the state-change message for this channel only when the value flips, so repeated
        // reports of the same state stay silent.
        if (mIsLowPowerWithoutCharge != isLowPowerWithoutCharge) {//Refresh the state only when the low power state changes
            mIsLowPowerWithoutCharge = isLowPowerWithoutCharge;
            UIHandler.getInstance().postMessage(this, BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE.getValue(), 0);
        }
    }

    public boolean mIsLowPower;

    private void setLowPower(boolean isLowPower) {
        mIsLowPower = isLowPower;
    }



    public int getBatteryRemainTimetableJni() {
        Device tDevice = getDevice();
        if (tDevice == null) {
            Log.e("Channel","(getBatteryInfoCfgJni) --- device is null");
            // -1 stands for "no device". Otherwise the native return code is passed through
            // unchanged.
            return -1;
        } else {
            int errorCode = JniAPI.nativeRemoteGetBatteryAnalysis(tDevice.getDeviceHandle(),getChannelId());
            return errorCode;
        }
    }

    private int[] mBatRemainTimetable;
    private int mDays;

    public int[] getBatRemainTimetable() {
        // Returns a copy of the first mDays entries, so callers cannot change the stored table.
        // The stored array must hold at least mDays entries, or arraycopy throws.
        int []dst = new int[mDays];
        System.arraycopy(mBatRemainTimetable, 0, dst, 0, mDays);
        return dst;
    }

    public void getBatteryAnalysisCallback(int command,int ret,int days,int channel,int[] timetable) {
        // Keeps the caller's array itself, not a copy, and posts the command with its result code
        // to the UI.
        mBatRemainTimetable = timetable;
        mDays = days;
        UIHandler.getInstance().postMessage(this,command,ret);
    }

}
