package com.android.bc.devicemanager;

import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.RF.BaseChannelRFDetector;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;

/**
 * A channel of a Device. Nearly every method sends one native request using the owning device's
 * handle plus this channel's id. Request methods return the native request id, or -1 when no
 * device is attached and nothing was sent.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private DBChannelInfo mDBChannelInfo;

    private ChannelRemoteManager mChannelRemoteManager;

    /**
     * Returns 0, not -1, when there is no device. Callers cannot tell "no device" from a reported
     * version of 0.
     */
    public int getChannelRfVersionFromSDK() {
        int version = 0;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(getChannelRfVersionFromSDK) --- device is null");
        } else {
            version = JniAPI.nativeGetBaseRfVersion(device.getDeviceHandle(), getChannelId());
        }
        return version;
    }

    /**
     * Like the version query, this returns 0 when there is no device.
     */
    public int getBaseChannelRfNumSDK() {
        int num = 0;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(getBaseChannelRfNumSDK) --- device is null");
        } else {
            num = JniAPI.nativeGetBaseRfNumbers(device.getDeviceHandle(), getChannelId());
        }
        return num;
    }

    /**
     * The index is passed to the native call unchecked. The result is a request id, with -1 when
     * there is no device.
     */
    public int getBaseChannelRfCfgJni(int index) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(getBaseChannelRfCfg) --- device is null");
        } else {
            requestId = JniAPI.nativeGetBaseRfAlarmCfg(device.getDeviceHandle(), getChannelId(), index);
        }
        return requestId;
    }

    /**
     * Reads the values cached in mDBChannelInfo, not the SDK. It returns false when mDBChannelInfo
     * is null.
     */
    public boolean getIsSupportChannelRfCfg() {
        boolean isSupport = false;
        if (null == mDBChannelInfo) {
            Log.e(getClass().getName(), "(getIsSupportChannelRfCfg) --- mDBChannelInfo is null");
        } else {
            // Supported only for exactly RF version 2 with exactly one RF entry. Any other
            // version, or zero or several entries, counts as unsupported.
            isSupport = mDBChannelInfo.getChannelRfVersion() == 2 && mDBChannelInfo.getChannelRfNum() == 1;
        }
        return isSupport;
    }

    /**
     * Returns the native request id, or -1 when there is no device. The result arrives later
     * through getBaseChannelRfCallback.
     */
    public int remoteSetBaseChannelRfCfgJni(boolean isCopyTo, int rfId, boolean isEnable, int invalid, boolean isAudioWarning, boolean isPushOpen, boolean isSendEmail, boolean isRecord, int[] timeTable, int sensitivityMode) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteSetRfAlarmCfgJni) --- device is null");
        } else {
            requestId = JniAPI.nativeSetBaseChannelRfAlarmCfg(device.getDeviceHandle(), getChannelId(), isCopyTo, rfId, isEnable, invalid, isAudioWarning, isPushOpen, isSendEmail, isRecord, timeTable, sensitivityMode);
        }
        return requestId;
    }

    /**
     * Native callback carrying a channel's RF alarm config. It mirrors the arguments of
     * remoteSetBaseChannelRfCfgJni, plus the sensitivity support flag.
     */
    public void getBaseChannelRfCallback(int cmdId, int requestId, boolean isCopyTo, int rfId, boolean isEnable, int invalid, boolean isAudioWarning, boolean isPushOpen, boolean isSendEmail,boolean isRecord, int[] timeTable,int isSupportSensitivity,int sensitivityMode) {
        if (mChannelRemoteManager != null) {
            Log.d(getClass().getName(), "fortest (getBaseChannelRfCallback) --- ");
            // Created on the first callback so the reply always has a detector to land in. Later
            // callbacks overwrite the same instance field by field.
            if (mChannelRemoteManager.getBaseChannelRFDetector() == null) {
                mChannelRemoteManager.setBaseChannelRFDetector(new BaseChannelRFDetector());
            }
            BaseChannelRFDetector baseChannelRFDetector = mChannelRemoteManager.getBaseChannelRFDetector();
            baseChannelRFDetector.setIsEnable(isEnable);
            baseChannelRFDetector.setRfId(rfId);
            baseChannelRFDetector.setIsCopyTo(isCopyTo);
            baseChannelRFDetector.setInvalid(invalid);
            baseChannelRFDetector.setIsAudioWarning(isAudioWarning);
            baseChannelRFDetector.setIsSendPush(isPushOpen);
            baseChannelRFDetector.setIsSendEmail(isSendEmail);
            baseChannelRFDetector.setIsRecord(isRecord);
            baseChannelRFDetector.setTimeTable(timeTable);
            // The native layer reports this as an int: any nonzero value means supported.
            baseChannelRFDetector.setIsSupportSensitivity(isSupportSensitivity!=0);
            baseChannelRFDetector.setSensitivityMode(sensitivityMode);
        }
        // This runs even when mChannelRemoteManager is null, so the DB always records the reported
        // enable state. It requires mDBChannelInfo to be non-null.
        saveBaseChannelRfOpenStateToDB(isEnable);

        // The detector and the DB row are updated before the message is posted. A handler reacting
        // to cmdId/requestId therefore sees the new values.
        UIHandler.getInstance().postMessage(this, cmdId, requestId);
    }

    /**
     * Has no null guard, unlike getIsSupportChannelRfCfg. mDBChannelInfo must already be set. It
     * persists the whole owning device, not just this channel.
     */
    public void saveBaseChannelRfOpenStateToDB(boolean isOpen) {
        mDBChannelInfo.setIsBaseChannelPIROpen(isOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public int remoteGetOSDJni() {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetOSDJni) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteGetOsdCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * byChlName is the channel name already encoded as bytes. nameX and timeX are passed through
     * unchecked.
     */
    public int remoteSetOSDJni(byte[] byChlName, boolean bShowName, int nameX, boolean bShowTime, int timeX, boolean bShowLogo, boolean bShowWeek) {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetOSDJni) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteSetOsdCfg(getDevice().getDeviceHandle(), getChannelId(), byChlName, bShowName, nameX, bShowTime, timeX, bShowLogo, bShowWeek);
    }

    public int remoteGetCameraMode() {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetCameraMode) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteGetCameraCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetCameraMode(int cameraMode) {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetCameraMode) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteSetCameraCfg(getDevice().getDeviceHandle(), getChannelId(), cameraMode);
    }

    /**
     * There is no device check here. A missing device throws NullPointerException instead of
     * returning -1.
     */
    public int remoteGetEncodeCfgJni() {
        int requestId = JniAPI.nativeRemoteGetEncCfg(getDevice().getDeviceHandle(), getChannelId());
        return requestId;
    }

    /**
     * Like remoteGetEncodeCfgJni, this assumes a device is present.
     */
    public int remoteGetShelter() {
        // Local shelters are cleared before the request is issued. They stay cleared even if the
        // native call fails or no reply arrives.
        clearShelters();
        return JniAPI.nativeRemoteGetShelter(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetShelter(int[] camCovers) {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetCameraMode) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteSetShelter(getDevice().getDeviceHandle(), getChannelId(), camCovers);
    }

    /**
     * Three streams are set in one call: main, sub and extra. Each boolean (ms, ss, xs) is
     * followed by that stream's format, volume, rate, width and height.
     */
    public int remoteSetEncodeCfgJni(boolean ms, int fmt, long volume, long rate, int width, int height, boolean ss, int subStreamFormate, long subVolume, long subRate, int subWidth, int subHeight, boolean xs, int exStreamFormate, long exVolume, long exRate, int exWidth, int exHeight) {
        Device device = getDevice();
        int requestId = -1;
        if (device == null) {
            Log.e("Channel", "(remoteSetEncodeCfgJni) --- is null");
        } else {
            requestId = JniAPI.nativeRemoteSetEncCfg(device.getDeviceHandle(), getChannelId(), ms, fmt, volume, rate, width, height, ss, subStreamFormate, subVolume, subRate, subWidth, subHeight, xs, exStreamFormate, exVolume, exRate, exWidth, exHeight);
        }
        return requestId;
    }

    public int remoteGetMotionJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetMotionCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteGetAiCfg() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetAiCfg) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetAiCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * Each element of scope marks one cell of the motion zone. The array is handed to the native
     * layer as is.
     */
    public int remoteSetMotionZoneJni(boolean[] scope) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetMotionJni) --- is null");
        } else {
            requestId = JniAPI.nativeRemoteSetMotionZone(getDevice().getDeviceHandle(), getChannelId(), scope);
        }
        return requestId;
    }

    /**
     * The per-period arrays are parallel: index i of priorities, enables, the start and end times,
     * and sensitivities describe the same period.
     */
    public int remoteSetMotionJni(boolean isEnable, boolean isNewVersion, int defaultVal, int[] priorities, int[] enables, int[] startHour, int[] startMin, int[] endHour, int[] endMin, int[] sensitivities, int[] timeTable, byte[] recordChn, boolean isSendEmail, boolean isAudioWarning, boolean isSendPush, int iUsePir) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetMotionJni) --- is null");
        } else {
            // These flags are set whenever a motion config is sent with a device present, whatever
            // isSendEmail or isAudioWarning hold. They are set before the native call and stay set
            // even if that call fails.
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
            requestId = JniAPI.nativeRemoteSetMotionCfg(getDevice().getDeviceHandle(), getChannelId(), isEnable, isNewVersion, defaultVal, priorities, enables, startHour, startMin, endHour, endMin, sensitivities, timeTable, recordChn, isSendEmail, isAudioWarning, isSendPush, iUsePir);
        }
        return requestId;
    }

    public int remoteSetMotionJni(MDetector tempMDetector) {
        int requestId = -1;
        if(getDevice() == null){
            Log.e("Channel", "(remoteSetMotionJni) --- is null");
        }else if(tempMDetector == null){
            Log.e(getClass().getName(), "(remoteSetMotionJni) --- tempMDetector is null");
        }else {
            // Only the sound flag is set here. The email flag is set by the overload this method
            // calls below.
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
            //获取JNI接口需要的所有数据
            int max = 4;
            int[] startHour = new int[max];
            int[] startMin = new int[max];
            int[] endHour = new int[max];
            int[] endMin = new int[max];

            int[] sensitivities = new int[max];
            int[] eRF_Enable = new int[max];
            int[] priority = new int[max];
            // The detector may hold at most max (4) sensitivity entries, or these writes run past
            // the arrays. Slots beyond its count are sent as zeros, so 2 entries send slots 2 and
            // 3 as all-zero periods.
            for(int i = 0; i < tempMDetector.getSensitivities().size(); i++){
                startHour[i] = ((Sensitivity) tempMDetector.getSensitivities().get(i)).getStartHour();
                startMin[i] = ((Sensitivity) tempMDetector.getSensitivities().get(i)).getStartMin();
                endHour[i] = ((Sensitivity) tempMDetector.getSensitivities().get(i)).getEndHour();
                endMin[i] = ((Sensitivity) tempMDetector.getSensitivities().get(i)).getEndMin();
                sensitivities[i] = ((Sensitivity) tempMDetector.getSensitivities().get(i)).getSensitivity();
                priority[i] = ((Sensitivity) tempMDetector.getSensitivities().get(i)).getPriority();
                // The native side takes each period's enable flag as an int, so true becomes 1 and
                // false becomes 0.
                eRF_Enable[i] = ((Sensitivity) tempMDetector.getSensitivities().get(i)).getIsEnable()?1:0;
            }
            boolean isNewVersion = tempMDetector.getIsNewVersion();
            int defaultValue = tempMDetector.getDefaultValue();
            // Delegates to the array overload, which also sets the email flag. Both flags
            // therefore end up set on this path too.
            requestId = remoteSetMotionJni(tempMDetector.getIsEnable(), isNewVersion, defaultValue,priority,eRF_Enable,startHour,startMin,endHour,endMin,sensitivities,tempMDetector.getTimeTable(),tempMDetector.getRecordChannels(),tempMDetector.getIsSendEmail(), tempMDetector.getIsAudioWarning(),tempMDetector.getIsSendPush(), tempMDetector.getUsePIR() );
        }
        return requestId;
    }

    public int setMotionSoundJni(boolean isOn) {
        int requestId = 0;
        return requestId;
    }

    public int remoteGetLEDJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetLedState(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteSetLEDJni(int eType, int sup_opt, int lvalue) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetLedState(getDevice().getDeviceHandle(), getChannelId(), eType, sup_opt, lvalue);
        }
        return requestId;
    }

    public int remoteGetIspCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetIspCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteGetDefaultIspCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetDefaultIspCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * Sets only the basic picture values and orientation flags. Use the no-argument overload to
     * send the full cached ISP set.
     */
    public int remoteSetChannelIspCfgJni(long bright, long contrast, long lSaturation, long lHue, long lSharpen, int antiFlick, boolean reverse, boolean horizontScreen, boolean portraitScreen) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetIspCfg(getDevice().getDeviceHandle(), getChannelId(), bright, contrast, lSaturation, lHue, lSharpen, antiFlick, reverse, horizontScreen, portraitScreen);
        }
        return requestId;
    }

    /**
     * The type value is passed through to the native layer as is.
     */
    public int remoteSetChannelIspDayNightMode(int type){
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteremoteSetChannelIspDayNightJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetIspDayNightMode(getDevice().getDeviceHandle(), getChannelId(),type);
        }
        return requestId;
    }

    /**
     * Sends the cached ISP values in one call. A prior fetch must have filled getCameraISPData(),
     * or nothing is sent and -1 is returned.
     */
    public int remoteSetChannelIspCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else if (null == getChannelRemoteManager() || null == getChannelRemoteManager().getCameraISPData()) {
            Log.e("Channel", "(remoteSetChannelIspCfgJni) --- null == getChannelRemoteManager() || null == getChannelRemoteManager().getCameraISPData()");
        } else {
            CameraISPData cameraISPData = getChannelRemoteManager().getCameraISPData();
            // The argument order must match the native signature exactly. Several fields are
            // passed as raw public fields rather than through getters.
            requestId = JniAPI.nativeRemoteSetAllIspCfg(getDevice().getDeviceHandle(), getChannelId(),
                    cameraISPData.getBrightness(), cameraISPData.getContrast(), cameraISPData.getSaturation(),
                    cameraISPData.getHue(), cameraISPData.getSharpen(), cameraISPData.getAntiFlick(),
                    cameraISPData.isSupportAdvanced(),
                    cameraISPData.isMirror(), cameraISPData.isFlip(), cameraISPData.eExpType,
                    cameraISPData.gainCtlCurMax, cameraISPData.gainCtlCurMin, cameraISPData.shutterCtlCurMax,
                    cameraISPData.shutterCtlCurMin, cameraISPData.lGainAjust, cameraISPData.eShutterAjust,
                    cameraISPData.eScencMode, cameraISPData.redGainCur, cameraISPData.blueGainCur,
                    cameraISPData.eDayNightMode, cameraISPData.eBLCType, cameraISPData.BLCTargetCur,
                    cameraISPData.DRCTargetCur, cameraISPData.eNR3D, cameraISPData.lDefault);
        }
        return requestId;
    }

    /**
     * There is no device check here, so a missing device throws NullPointerException.
     */
    public int setAntiFlickerJni(int antiFlicker) {
        return JniAPI.nativeRemoteSetAntiFlicker(getDevice().getDeviceHandle(), getChannelId(), antiFlicker);
    }

    public int remoteGetCropCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetCropCfgJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetCropCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * x, y, w and h give the crop region and outW/outH the output size. None are range-checked
     * here.
     */
    public int remoteSetCropCfgJni(int x, int y, int w, int h, int outW, int outH) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetCropCfgJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetCropCfg(getDevice().getDeviceHandle(), getChannelId(), x, y, w, h, outW, outH);
        }
        return requestId;
    }

    /**
     * Despite the name, this issues a crop snapshot request at x, y with the given title.
     */
    public int remoteGetCropSnap(int x, int y, String title) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetCropSnap) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteCropSnap(getDevice().getDeviceHandle(), getChannelId(), x, y, title);
        }
        return requestId;
    }

    public int remoteGetPushTaskInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetPushTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetPushTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * timeTable is passed through unchanged, and its layout is defined by the native layer.
     */
    public int remoteSetPushTaskInfoJni(boolean isEnable, int[] timeTable) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetPushTaskInfoJni) --- is null");
        } else {
            requestId = JniAPI.nativeSetPushTask(getDevice().getDeviceHandle(), getChannelId(), isEnable, timeTable);
        }
        return requestId;
    }

    public int remoteGetEmailTaskInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetEmailTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetEmailTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * The email flag is set only when a device is present, and before the request is sent.
     */
    public int remoteSetEmailTaskInfoJni(boolean isEnable, int[] timeTable) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetEmailTaskInfoJni) --- is null");
        } else {
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
            requestId = JniAPI.nativeSetEmailTask(getDevice().getDeviceHandle(), getChannelId(), isEnable, timeTable);
        }
        return requestId;
    }

    public int remoteGetFtpTaskInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetFtpTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteGetFloodlightTaskJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetFloodlightTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteGetDayNightThresholdJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetDayNightThreshold(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteGetZoomAndFocusInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetZoomAndFocusInfo(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * One call covers both controls: isZoom picks zoom or focus, and val is the target for that
     * control.
     */
    public int remoteSetZoomOrFocusJni(boolean isZoom, int val) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeStartZoomFocus(device.getDeviceHandle(), getChannelId(), isZoom, val);
        }
        return requestId;
    }

    /**
     * isOpen and isAutoOpen are sent together in a single floodlight request.
     */
    public int remoteSetFloodlightTaskJni(boolean isOpen, boolean isAutoOpen) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteSetFloodlightTaskJni) --- device is null");
        } else {
            requestId = JniAPI.nativeSetFloodlightTask(device.getDeviceHandle(), getChannelId(), isOpen, isAutoOpen);
        }
        return requestId;
    }

}
