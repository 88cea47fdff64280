package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;

/**
 * One channel of a device. It holds the DB record, abilities read from the SDK, remote config data
 * and the latest preview and playback audio and frames, each guarded by its own lock.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    // bc gui data
    private Device mDevice;
    private DBChannelInfo mDBChannelInfo;
    private int mPlaybackStatus;
    private CruiseInfo mCruiseInfo;

    private ArrayList<String> mPTZPresetInfoList;

    private BCAudioData mPreviewAudioData;
    /**
     * Each audio and frame field has its own lock, so preview and playback reads do not wait on
     * each other.
     */
    private Object mPreviewAudioLock;
    private YUVFrameData mPreviewFrameData;
    private Object mPreviewFrameLock;

    private BCAudioData mPlaybackAudioData;
    private Object mPlaybackAudioLock;
    private YUVFrameData mPlaybackFrameData;
    private Object mPlaybackFrameLock;

    // bc remote data
    private ChannelRemoteManager mChannelRemoteManager;

    // jni data
    private ChannelAbilityInfo mChannelAbilityInfo;
    private CropInfo mCropInfo;

    /**
     * Native callback carrying the channel's ISP settings. The day-night mode is applied first,
     * regardless of the remote manager. The remaining values are copied into the remote manager's
     * CameraISPData, which is created on first use.
     */
    public void cameraIspCallback(int iResCmd, int iResult, long lBrightness, long lContrast, long lSaturation,
                                  long lHue, long lSharpen, boolean bSupportAdvanced, boolean bMirror,
                                  boolean bFlip, int eAntiFlick, int eExpType, long gainCtlDefMax,
                                  long gainCtlDefMin, long gainCtlCurMax, long gainCtlCurMin,
                                  long shutterCtlDefMax, long shutterCtlDefMin, long shutterCtlCurMax,
                                  long shutterCtlCurMin, long lGainAjust, int eShutterAjust,
                                  long lIspVersion, int eScencMode, long redGainMax, long redGainMin,
                                  long redGainCur, long blueGainMax, long blueGainMin, long blueGainCur,
                                  int eDayNightMode, int eBLCType, long BLCTargetMax, long BLCTargetMin,
                                  long BLCTargetCur, long DRCTargetMax, long DRCTargetMin, long DRCTargetCur,
                                  long lSupportNR3D, int eNR3D, long lDefault) {
        Log.d("Channel", "(cameraIspCallback) --- ");
        // jni gui data, and can set data directly
        setDayNightMode(eDayNightMode);

        // This is posted before the null check, so the UI always gets the color mode result code
        // even when the ISP values below are dropped.
        UIHandler.getInstance().postMessage(this, BC_CMD_E.GET_COLOR_MODE.getValue(), iResult);

        // With no remote manager, the ISP values are discarded and iResCmd is never posted. Only
        // the day-night mode and the color mode message above take effect.
        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(cameraIspCallback) --- mChannelRemoteManager is null");
        } else {
            // remote data, posted to the UI after it is filled in
            if (mChannelRemoteManager.getCameraISPData() == null) {
                // It is created lazily, so the first callback fills a fresh object and later
                // callbacks overwrite the same instance.
                mChannelRemoteManager.setCameraISPData(new CameraISPData());
            }

            CameraISPData cameraISPData = mChannelRemoteManager.getCameraISPData();
            cameraISPData.setBrightness(lBrightness);
            cameraISPData.setContrast(lContrast);
            cameraISPData.setSaturation(lSaturation);
            cameraISPData.setHue(lHue);
            cameraISPData.setSharpen(lSharpen);
            cameraISPData.setIsSupportAdvanced(bSupportAdvanced);
            cameraISPData.setIsMirror(bMirror);
            cameraISPData.setIsFlip(bFlip);
            cameraISPData.setAntiFlick(eAntiFlick);
            cameraISPData.eExpType = eExpType;
            cameraISPData.gainCtlDefMax = gainCtlDefMax;
            cameraISPData.gainCtlDefMin = gainCtlDefMin;
            cameraISPData.gainCtlCurMax = gainCtlCurMax;
            cameraISPData.gainCtlCurMin = gainCtlCurMin;
            cameraISPData.shutterCtlDefMax = shutterCtlDefMax;
            cameraISPData.shutterCtlDefMin = shutterCtlDefMin;
            cameraISPData.shutterCtlCurMax = shutterCtlCurMax;
            cameraISPData.shutterCtlCurMin = shutterCtlCurMin;
            cameraISPData.lGainAjust = lGainAjust;
            cameraISPData.eShutterAjust = eShutterAjust;
            cameraISPData.lIspVersion = lIspVersion;
            cameraISPData.eScencMode = eScencMode;
            cameraISPData.redGainMax = redGainMax;
            cameraISPData.redGainMin = redGainMin;
            cameraISPData.redGainCur = redGainCur;
            cameraISPData.blueGainMax = blueGainMax;
            cameraISPData.blueGainMin = blueGainMin;
            cameraISPData.blueGainCur = blueGainCur;
            cameraISPData.eDayNightMode = eDayNightMode;
            cameraISPData.eBLCType = eBLCType;
            cameraISPData.BLCTargetMax = BLCTargetMax;
            cameraISPData.BLCTargetMin = BLCTargetMin;
            cameraISPData.BLCTargetCur = BLCTargetCur;
            cameraISPData.DRCTargetMax = DRCTargetMax;
            cameraISPData.DRCTargetMin = DRCTargetMin;
            cameraISPData.DRCTargetCur = DRCTargetCur;
            cameraISPData.lSupportNR3D = lSupportNR3D;
            cameraISPData.eNR3D = eNR3D;
            cameraISPData.lDefault = lDefault;

            // This is posted only after every field is written, so a listener reading the
            // CameraISPData sees the whole set from this callback.
            UIHandler.getInstance().postMessage(this, iResCmd, iResult);
        }
    }

    /**
     * Native callback with the crop config. mCropInfo must already be set, since it is written
     * without a null check.
     */
    public void getCropCfgCallback(int iResCmd, int iResult, int iTopLeftX, int iTopLeftY, int iCropWidth,
                                   int iCropHeight, int iMainStreamWidth, int iMainStreamHeight, int iSubStreamWidth,
                                   int iSubStreamHeight, int iVersion) {
        // jni config data, and can set data directly
        mCropInfo.topLeftX = iTopLeftX;
        mCropInfo.topLeftY = iTopLeftY;
        mCropInfo.cropWidth = iCropWidth;
        mCropInfo.cropHeight = iCropHeight;
        mCropInfo.mainStreamWidth = iMainStreamWidth;
        mCropInfo.mainStreamHeight = iMainStreamHeight;
        // A zero sub-stream size falls back to the crop size, so width 0 with a crop width of 1280
        // stores 1280. A non-zero value is kept as given. Main-stream sizes get no such fallback.
        mCropInfo.subStreamWidth = iSubStreamWidth == 0 ? iCropWidth : iSubStreamWidth;
        mCropInfo.subStreamHeight = iSubStreamHeight == 0 ? iCropHeight : iSubStreamHeight;
        mCropInfo.iVersion = iVersion;

        UIHandler.getInstance().postMessage(this, iResCmd, iResult);
    }

    /**
     * updating channel ability is from jni
     */
    public void getChannelAbilityJni() {
        // jni gui data, and can set data directly
        mChannelAbilityInfo.setIsSupportCropSnap(getIsSupportCropSnapFromSDK());
        mChannelAbilityInfo.setIsSupportPtzPreset(getIsSupportPTZPresetFromSDK());
        mChannelAbilityInfo.setIsSupportPt(getIsSupportPTFromSDK());
        mChannelAbilityInfo.setIsSupportAutoFocus(getIsSupportAutoFocusFromSDK());
        mChannelAbilityInfo.setIsSupportLedControl(getIsSupportLEDControlFromSDK());
        mChannelAbilityInfo.setIsSupportZoomAndFocus(getIsSupportZoomAndFocusFromSDK());
        mChannelAbilityInfo.setIsSupportExtenCfg(getIsSupportExtenCfgFromSDK());
        mChannelAbilityInfo.setIsSupportCameraMode(getIsSupportCameraModeFromSDK());
        mChannelAbilityInfo.setIsSupportAudio(getIsSupportAudioFromSDK());
        mChannelAbilityInfo.setIsSupportClip(getIsSupportCropSnapFromSDK());
        mChannelAbilityInfo.setIsSupportZoomAndFocusSlider(getIsSupportZoomAndFocusSliderFromSDK());
        mChannelAbilityInfo.setIsSupportOsdWaterMask(getSupportOsdWaterMaskSDK());

        // jni data, and need update to db
        mDBChannelInfo.setIsSupportCropSnap(mChannelAbilityInfo.isSupportCropSnap());
        mDBChannelInfo.setIsSupportPtzPreset(mChannelAbilityInfo.isSupportPtzPreset());
        mDBChannelInfo.setIsSupportPt(mChannelAbilityInfo.isSupportPt());
        mDBChannelInfo.setIsSupportLEDCtr(mChannelAbilityInfo.isSupportLedControl());
        mDBChannelInfo.setIsSupportZoomAndFocus(mChannelAbilityInfo.isSupportZoomAndFocus());
        mDBChannelInfo.setIsSupportZoomAndFocusSlider(mChannelAbilityInfo.isIsSupportZoomAndFocusSlider());
        // From here on, several flags go only to the DB record and are not held in the ability
        // info.
        mDBChannelInfo.setIsSupportExtenStream(getIsSupportExtenStreamFromSDK());
        mDBChannelInfo.setIsSupportExtenStreamCfg(mChannelAbilityInfo.isSupportExtenCfg());
        mDBChannelInfo.setIsSupportCameraMode(mChannelAbilityInfo.isSupportCameraMode());
        mDBChannelInfo.setIsSupportAudio(mChannelAbilityInfo.isSupportAudio());
        mDBChannelInfo.setIsSupportClip(mChannelAbilityInfo.isSupportClip());
        mDBChannelInfo.setIsSupportIndicatorLight(getIsSupportIndicatorLightFromSDK());
        mDBChannelInfo.setIsSupportFloodLight(getIsSupportFloodlightFromSDK());
        mDBChannelInfo.setIsSupportDayNightThreshold(getIsSupportDayNightThresholdFromSDK());
        mDBChannelInfo.setIsSupportTalk(getIsSupportTalkFromSDK());
        mDBChannelInfo.setIsSupportMotion(getSupportMotionSDK());
        mDBChannelInfo.setIsCharge(getSupportChargeSDK());
        mDBChannelInfo.setChannelRfVersion(getChannelRfVersionFromSDK());
        mDBChannelInfo.setChannelRfNum(getBaseChannelRfNumSDK());
        mDBChannelInfo.setIsBatteryCamera(getIsBatteryCameraSDK());
        mDBChannelInfo.setIsSupportAudioAlarmSchedule(getIsSupportAudioAlarmScheduleFromSDK());
        mDBChannelInfo.setIsSupportAudioAlarmEnable(getIsSupportAudioAlarmEnableFromSDK());
        mDBChannelInfo.setIsSupportPtAuto(getIsSupportPTAutoSDK());
        mDBChannelInfo.setIsSupportManualAlarm(getSupportManualRingDownSDK());
        mDBChannelInfo.setIsSupportCruise(getIsSupportPTZCruiseFromSDK());
        mDBChannelInfo.setSupportMDTriggerAudio(getSupportMDTriggerAudioSDK());
        mDBChannelInfo.setSupportCustomRingtone(getSupportCustomRingtoneSDK());
        mDBChannelInfo.setIsSupportAi(getSupportAiSDK());
        mDBChannelInfo.setIsSupportAiPeople(getSupportAiPeopleSDK());
        mDBChannelInfo.setIsSupportAiVehicle(getSupportAiVehicleSDK());
        mDBChannelInfo.setIsSupportAiFace(getSupportAiFaceSDK());
        mDBChannelInfo.setIsSupportAiAnimal(getSupportAiAnimalSDK());

        // isp attr support detail ability
        mChannelAbilityInfo.setSupportIspAntiFlick(getSupportIspAntiFlickFromSDK());
        mChannelAbilityInfo.setIsSupportIspExposureMode(getSupportIspExposureModeFromSDK());
        mChannelAbilityInfo.setIsSupportIspWhiteBalance(getSupportIspWhiteBalanceFromSDK());
        mChannelAbilityInfo.setIsSupportIspBacklight(getSupportIspBacklightFromSDK());
        mChannelAbilityInfo.setIsSupportIsp3dnr(getSupportIsp3dnrFromSDK());
        mChannelAbilityInfo.setIsSupportIspMirror(getSupportIspMirrorFromSDK());
        mChannelAbilityInfo.setIsSupportIspFlip(getSupportIspFlipFromSDK());
        mChannelAbilityInfo.setIsSupportIspBright(getSupportIspBrightFromSDK());
        mChannelAbilityInfo.setIsSupportIspContrast(getSupportIspContrastFromSDK());
        mChannelAbilityInfo.setIsSupportIspSatruation(getSupportIspSatruationFromSDK());
        mChannelAbilityInfo.setIsSupportIspHue(getSupportIspHueFromSDK());
        mChannelAbilityInfo.setIsSupportIspSharpen(getSupportIspSharpenFromSDK());

        // This is read directly through nativeGetSupportDayNightMode, not through one of the
        // device-checked getters below.
        boolean supportDayNightMode = nativeGetSupportDayNightMode();
        setSupportDayNightMode(supportDayNightMode);

        // The ISP config is fetched only when day-night mode is supported. The fetch is posted to
        // the device rather than run inside this call, and nothing is posted when the device is
        // null.
        if (supportDayNightMode) {
            // isp cfg to get day night mode, so we can set icrmode isp directly
            Device device = getDevice();
            if (device != null) {
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteGetIspCfgJni();
                    }
                });
            }
        }
    }

    /**
     * This is the pattern shared by the SDK getters below. With no device, the SDK is not queried,
     * an error is logged and false is returned.
     */
    private Boolean getSupportAiAnimalSDK() {
        Boolean isSupportAiAnimal = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportAiAnimalSDK) ---getDevice is null");
        } else {
            isSupportAiAnimal = JniAPI.nativeGetSupportAiAnimalFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportAiAnimal;
    }

    private Boolean getSupportAiFaceSDK() {
        Boolean isSupportAiFace = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportAiFaceSDK) ---getDevice is null");
        } else {
            isSupportAiFace = JniAPI.nativeGetSupportAiFaceFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportAiFace;
    }

    private Boolean getSupportAiVehicleSDK() {
        Boolean isSupportAiVehicle = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportAiVehicleSDK) ---getDevice is null");
        } else {
            isSupportAiVehicle = JniAPI.nativeGetSupportAiVehicleFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportAiVehicle;
    }

    private Boolean getSupportAiPeopleSDK() {
        Boolean isSupportAiPeople = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportAiPeopleSDK) ---getDevice is null");
        } else {
            isSupportAiPeople = JniAPI.nativeGetSupportAiPeopleFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportAiPeople;
    }

    private Boolean getSupportAiSDK() {
        Boolean isSuppoterAi = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportAiSDK) ---getDevice is null");
        } else {
            isSuppoterAi = JniAPI.nativeGetSupportAiFromSDK(getDevice().getDeviceHandle(), getChannelId());
        }
        return isSuppoterAi;
    }

    public ChannelAbilityInfo getmChannelAbilityInfo() {
        return mChannelAbilityInfo;
    }

    private Boolean getSupportIspSharpenFromSDK() {
        Boolean issupportispsharpen = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspSharpenFromSDK) ---getDevice is null");
        } else {
            issupportispsharpen = JniAPI.nativeGetSupportIspSharpenFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return issupportispsharpen;
    }

    private Boolean getSupportIspHueFromSDK() {
        Boolean issupportisphue = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspHueFromSDK) ---getDevice is null");
        } else {
            issupportisphue = JniAPI.nativeGetSupportIspHueFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return issupportisphue;
    }

    private Boolean getSupportIspSatruationFromSDK() {
        Boolean issupportispsatruation = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspSatruationFromSDK) ---getDevice is null");
        } else {
            issupportispsatruation = JniAPI.nativeGetSupportIspSatruationFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return issupportispsatruation;
    }

    private Boolean getSupportIspContrastFromSDK() {
        Boolean issupportispcontrast = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspContrastFromSDK) ---getDevice is null");
        } else {
            issupportispcontrast = JniAPI.nativeGetSupportIspContrastFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return issupportispcontrast;
    }

    private Boolean getSupportIspBrightFromSDK() {
        Boolean issupportispbright = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspBrightFromSDK) ---getDevice is null");
        } else {
            issupportispbright = JniAPI.nativeGetSupportIspBrightFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return issupportispbright;
    }

    private Boolean getSupportIspFlipFromSDK() {
        Boolean issupportispflip = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspFlipFromSDK) ---getDevice is null");
        } else {
            issupportispflip = JniAPI.nativeGetSupportIspFlipFromSDK(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return issupportispflip;
    }

    private Boolean getSupportIspMirrorFromSDK() {
        Boolean isSupportMirror = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspMirrorFromSDK) ---getDevice is null");
        } else {
            isSupportMirror = JniAPI.nativeGetSupportIspMirror(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportMirror;
    }

    private Boolean getSupportIsp3dnrFromSDK() {
        Boolean isSupportIsp3dnr = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIsp3dnrFromSDK) ---getDevice is null");
        } else {
            isSupportIsp3dnr = JniAPI.nativeGetSupportIsp3dnr(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportIsp3dnr;
    }

    private Boolean getSupportIspBacklightFromSDK() {
        Boolean isSupportIspBacklight = false;
        if (getDevice() == null) {
            Log.e("Channel", "(GetSupportIspBacklightFromSDK) ---getDevice is null");
        } else {
            isSupportIspBacklight = JniAPI.nativeGetSupportIspBacklight(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportIspBacklight;
    }

    private Boolean getSupportIspWhiteBalanceFromSDK() {
        Boolean isSupportWhiteBalance = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspExposureModeSDK) ---getDevice is null");
        } else {
            isSupportWhiteBalance = JniAPI.nativeGetSupportIspWhiteBalance(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportWhiteBalance;
    }

    private Boolean getSupportIspExposureModeFromSDK() {
        Boolean isSupportExposureMode = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspExposureModeSDK) ---getDevice is null");
        } else {
            isSupportExposureMode = JniAPI.nativeGetSupportIspExposureMode(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportExposureMode;
    }

    private Boolean getSupportIspAntiFlickFromSDK() {
        Boolean isSupportAntiFlick = false;
        if (getDevice() == null) {
            Log.e("Channel", "(getSupportIspAntiFlickSDK) ---getDevice is null");
        } else {
            isSupportAntiFlick = JniAPI.nativeGetSupportIspAntiFlick(getDevice().getDeviceHandle(),
                    getChannelId());
        }
        return isSupportAntiFlick;
    }

    private void initPresetInfoList() {
        // Clearing first keeps a repeat call from growing the list. Afterwards it always holds
        // exactly 64 entries, each an empty string.
        mPTZPresetInfoList.clear();
        for (int i = 0; i < 64; i++) {
            mPTZPresetInfoList.add("");
        }
    }

    public ArrayList<String> getPTZPresetInfoList() {
        // This returns the live list, so changes made by the caller affect this channel.
        return mPTZPresetInfoList;
    }

    public void setPTZPresetInfoList(ArrayList<String> PTZPresetInfoList) {
        // This replaces the reference without copying, so the caller's list becomes this channel's
        // list. Passing null leaves the getter returning null.
        mPTZPresetInfoList = PTZPresetInfoList;
    }

    public CruiseInfo getCruiseInfo() {
        return mCruiseInfo;
    }

    public void setChannelRemoteManager(ChannelRemoteManager remoteCfgInfo) {
        mChannelRemoteManager = remoteCfgInfo;
    }

    /**
     * remote config info
     */
    public void initRemoteCfgInfo() {
        // This replaces any existing manager, so CameraISPData filled in earlier is lost until the
        // next ISP callback.
        setChannelRemoteManager(new ChannelRemoteManager());
    }

    public ChannelRemoteManager getChannelRemoteManager() {
        return mChannelRemoteManager;
    }

    /**
     * playback methods
     */
    public Boolean getIsPlayBackOpenJNI() {
        JniRetData jniRetData = new JniRetData();
        // There is no device check here, unlike the SDK getters, so a null device throws
        // NullPointerException. The result is read back from the JniRetData filled in by the
        // native call.
        JniAPI.nativeGetIsPlaybackOpen(getDevice().getDeviceHandle(), getChannelId(), jniRetData);
        return jniRetData.boolValue();
    }

    public boolean getIsPlaybackInOpen() {
        // playback status codes that count as opening or open
        return mPlaybackStatus == 2
                || mPlaybackStatus == 7
                || mPlaybackStatus == 6;
    }

    /**
     * getter
     */
    public int getDeviceId() {
        // The device ID is narrowed to int on read. setDeviceId only ever takes an int.
        return (int) mDBChannelInfo.getDeviceID();
    }

    public void setDeviceId(int deviceID) {
        mDBChannelInfo.setDeviceID(deviceID);
    }

    public Device getDevice() {
        return mDevice;
    }

    public int getChannelId() {
        return mDBChannelInfo.getChannelIndex();
    }

    public String getChannelName() {
        String channelName;

        // Name priority is the base binding name, then a non-empty OSD name, then a localized
        // label with an index.
        if (getIsBaseBindingChannel()) {
            channelName = getBaseBindingChannelName();
        } else if (!TextUtils.isEmpty(getOsdName())) {
            channelName = getOsdName();
        } else {
            // The label index is one-based and zero-padded to two digits: index 0 gives "01" and
            // index 11 gives "12". Index 99 and above give three digits.
            String formatedChannelIndex = String.format("%02d", getChannelId() + 1);
            String channel_choose = GlobalApplication.getInstance().getBaseContext().getResources()
                    .getString(R.string.remote_config_channel_choose_page_item);
            channelName = channel_choose + " " + formatedChannelIndex;
        }

        return channelName;
    }

    public BCAudioData getPreviewAudioData() {
        // The lock guards only reading the field. The returned object is used after the lock is
        // released.
        synchronized (mPreviewAudioLock) {
            return mPreviewAudioData;
        }
    }

    public YUVFrameData getPreviewFrameData() {
        synchronized (mPreviewFrameLock) {
            return mPreviewFrameData;
        }
    }

    public BCAudioData getPlaybackAudioData() {
        synchronized (mPlaybackAudioLock) {
            return mPlaybackAudioData;
        }
    }

    public YUVFrameData getPlaybackFrameData() {
        synchronized (mPlaybackFrameLock) {
            return mPlaybackFrameData;
        }
    }

    public DBChannelInfo getDBChannelInfo() {
        return mDBChannelInfo;
    }

}
