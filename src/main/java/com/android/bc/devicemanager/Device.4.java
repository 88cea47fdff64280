package com.android.bc.devicemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.remoteConfig.FTPConifgBean;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Wraps one native device handle. Capability queries either read the stored device info or ask the
 * SDK through JniAPI on each call.
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored {

    private FTPConifgBean ftpConfig;
    // 用于UI线程异步接口处理数据的handle
    private Handler mUiHandle = new Handler(Looper.getMainLooper());
    // 保存在线离线状态信息
    private DeviceOnlineInfo mOnlineInfo = new DeviceOnlineInfo();
    // 用于实时保存多通道信息
    private ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * Guards mChannels. Readers take the read lock while iterating the list.
     */
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();
    // 设备是否支持NAS绑定功能,如果支持设备返回数据不为空
    private String mSupportBaseUrl;

    public interface OpenResultCallback {
        void onSuccess();

        void onError(int error);

        void onWrongPassword();
    }

    public boolean getIsSupportNasBindByUpgrade() {
        // Both null and empty URLs mean no support.
        if (!TextUtils.isEmpty(mSupportBaseUrl)) {
            return true;
        } else {
            return false;
        }
    }

    public void openDeviceAsync() {
        BC_DEVICE_STATE_E state = this.getDeviceState();
        Log.d(getClass().getName(), "fortest11 (openDeviceAsync) --- state =" + state);
        // Only states other than OPEN_SUCCEED and OPENING start a forced open. A device that is
        // already open gets nothing posted at all.
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != state &&
                BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != state) {
            // 状态不再为成功,尝试修复状态
            this.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(getClass().getName(), "fortest11 openDeviceAsync(run) --- nativeDeviceForceOpen");
                    JniAPI.nativeDeviceForceOpen(getDeviceHandle(), false);
                }
            });
        } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == state) {
            // The device is already opening, so no second open is started. This task only waits
            // for that open to settle, so tasks posted after it see a settled state.
            this.post(new Runnable() {
                @Override
                public void run() {
                    // At most 100 checks of 100 ms each, so the wait gives up after about 10
                    // seconds even if the device is still opening. Nothing reports the timeout;
                    // the state simply stays OPENING.
                    int count = 100;
                    while (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == getDeviceState()
                            && count-- > 0) {

                        Utility.threadSleep(100);

                    }
                }
            });
        }

    }

    /**
     * The callback may be null, in which case this behaves exactly like openDeviceAsync().
     */
    public void openDeviceAsync(final OpenResultCallback callback) {
        openDeviceAsync();
        if (callback != null) {
            // This is posted after the task queued by openDeviceAsync(). If posted tasks run in
            // order, the state is read only after the forced open or the wait loop has finished.
            this.post(new Runnable() {
                @Override
                public void run() {
                    // 延时获取状态，为了处理此时openDeviceAsync接口未执行完成状态并不可靠的问题
                    final BC_DEVICE_STATE_E s = getDeviceState();
                    Log.d(getClass().getName(), "fortest11 (run) --- after openDeviceAsync s =" + s);
                    // The state is read on the posting thread, but the callback is always
                    // delivered on the main looper through mUiHandle.
                    mUiHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if (s == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                    callback.onSuccess();
                                } else if (s == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
                                    callback.onWrongPassword();
                                } else {
                                    // Every state other than success or wrong password ends up
                                    // here. That includes OPENING after the wait times out, and
                                    // OPEN_FAILED when the state query itself fails.
                                    callback.onError(s.getValue());
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    public boolean getIsSupportPirCfg() {
        // All four must hold: RF version 2 or 4, exactly one RF, no email task support, and an IPC
        // device.
        if ((getRfVersion() == 2 || getRfVersion() == 4) && getDBDeviceInfo().getRfNumbers() == 1 &&
                !isSupportEmailTask() && getIsIPCDevice()) {
            return true;
        }
        return false;
    }

    public Boolean closeDevice() {
        // The read lock is held while live view and playback are stopped on each channel, so
        // writers holding the write lock cannot change mChannels during the loop.
        mListChannelsLock.readLock().lock();
        for (Channel channel : this.mChannels) {
            channel.stopLive();
            channel.closePlayBack();
        }
        mListChannelsLock.readLock().unlock();

        // The force close runs only after the lock is released and every channel has been stopped.
        // It returns true only when the native call returns 0.
        int ret = JniAPI.nativeDeviceForceClose(getDeviceHandle());
        return ret == 0;
    }

    public void closeDeviceAsync() {
        // The boolean result of closeDevice() is dropped here.
        this.post(new Runnable() {
            @Override
            public void run() {
                closeDevice();
            }
        });
    }

    public BC_DEVICE_STATE_E getDeviceState() {
        BC_DEVICE_STATE_E state;
        JniRetData jniRet = new JniRetData();
        // A failed native query is reported as OPEN_FAILED, so callers cannot tell a query failure
        // from a device that really failed to open.
        if (0 > JniAPI.nativeGetDeviceState(getDeviceHandle(), jniRet)) {
            Log.e("Device", "(getDeviceState) --- nativeGetDeviceState failed");
            state = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED;
        } else {
            state = BC_DEVICE_STATE_E.getEnumByValue(jniRet.intValue());
        }

        return state;
    }

    public String getDeviceUIDFromSDK() {
        String uid = null;
        JniRetData jniRet = new JniRetData();
        // A failed lookup yields an empty string instead of null.
        if (0 > JniAPI.nativeGetDeviceUID(getDeviceHandle(), jniRet)) {
            Log.e("Device", "(getDeviceUIDFromSDK) --- nativeGetDeviceLoginType failed");
            uid = "";
        } else {
            uid = jniRet.stringValue();
        }

        return uid;
    }

    public String getDeviceIPFromSDK() {
        String ip = null;
        JniRetData jniRet = new JniRetData();
        // A failed lookup yields an empty string instead of null.
        if (0 > JniAPI.nativeGetDeviceIP(getDeviceHandle(), jniRet)) {
            Log.e("Device", "(getDeviceIPFromSDK) --- nativeGetDeviceLoginType failed");
            ip = "";
        } else {
            ip = jniRet.stringValue();
        }

        return ip;
    }

    @Override
    public DeviceOnlineInfo getOnlineInfo() {
        return mOnlineInfo;
    }

    public Boolean getIsWifiDevice() {
        return getDBDeviceInfo().getIsSupportWifi();
    }

    public Boolean getIsIPCDevice() {
        // A device with exactly one channel always counts as an IPC, whatever its stored IPC flag
        // says.
        return 1 == getDBDeviceInfo().getChannelCount() ?
                Boolean.TRUE : getDBDeviceInfo().getIsIpc();
    }

    public boolean getIsSupportPush() {
        // Unlike isSupportTalk, this does not check mDBDeviceInfo, so the stored device info must
        // be set before calling.
        return mDBDeviceInfo.getIsSupportPush();
    }

    public int getRfVersion() {
        // Requires mDBDeviceInfo to be set. It is not null-checked here.
        return mDBDeviceInfo.getRfVersion();
    }

    public Boolean isSupportTalk() {
        if (null == mDBDeviceInfo) {
            Log.e("Device", "(isSupportTalk) --- mDBDeviceInfo is null");
            return false;
        } else {
            return mDBDeviceInfo.getIsSupportTalk();
        }
    }

    public boolean isHasAbilityData() {
        if (null == mDBDeviceInfo) {
            Log.e("Device", "(isSupportTalk) --- mDBDeviceInfo is null");
            return false;
        } else {
            return mDBDeviceInfo.getIsHasAbilityData();
        }
    }

    public void setHasAbilityData(boolean has) {
        // Requires mDBDeviceInfo to be set. It is not null-checked here.
        mDBDeviceInfo.setIsHasAbilityData(has);
    }

    public Boolean isSupportEmailTask() {
        if (null == mDBDeviceInfo) {
            Log.e("Device", "(isSupportTalk) --- mDBDeviceInfo is null");
            return false;
        } else {
            return mDBDeviceInfo.getIsSupportEmailTask();
        }
    }

    public Boolean isSupportPushTask() {
        if (null == mDBDeviceInfo) {
            Log.e("Device", "(isSupportTalk) --- mDBDeviceInfo is null");
            return false;
        } else {
            return mDBDeviceInfo.getIsSupportPushTask();
        }
    }

    public Boolean isSupportClipUpgrade() {
        // Requires mDBDeviceInfo to be set. Only an exact, case-sensitive match of the hardware
        // version string enables clip upgrade.
        String devModelStr = mDBDeviceInfo.getHardwareVerString();
        if (null == devModelStr || devModelStr.isEmpty()) {
            return false;
        }
        if (devModelStr.equals("IPC_3816M")) {
            return true;
        }

        return false;
    }

    public int getDeviceChannelCountFromSDK() {
        JniRetData jniRetData = new JniRetData();
        // Returns -1 on failure, so callers must check for a negative value before using it as a
        // count.
        if (0 > JniAPI.nativeGetDeviceChannelCount(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceChannelCountFromSDK) --- failed");
            return -1;
        } else {
            return jniRetData.intValue();
        }
    }

    public int getDeviceNormFromSDK() {
        JniRetData jniRetData = new JniRetData();
        // Returns -1 on failure.
        if (0 > JniAPI.nativeGetDeviceNorm(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceNormFromSDK) --- failed");
            return -1;
        } else {
            return jniRetData.intValue();
        }
    }

    private Boolean getIsHasAdminPermissionFromSDK() {
        JniRetData jniRetData = new JniRetData();
        // Every JniRetData boolean query in this class maps a negative native return to false, so
        // "unsupported" and "query failed" look the same.
        if (0 > JniAPI.nativeGetHasAdminPermission(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getIsHasAdminPermissionFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    private Boolean getIsDeviceSupportRFFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportRF(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getIsDeviceSupportRFFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    private int getDeviceRFVersionFromSDK() {
        JniRetData jniRetData = new JniRetData();
        // Returns -1 on failure.
        if (0 > JniAPI.nativeGetRFVersion(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceRFVersionFromSDK) --- failed");
            return -1;
        } else {
            return jniRetData.intValue();
        }
    }

    public int getUserVersionSDK() {
        // The native value is returned as is, with no failure mapping.
        int userVersion = JniAPI.nativeGetUserVersion(getDeviceHandle());
        return userVersion;
    }

    public boolean isSupportUserAddDel() {
        // Needs user version 1 or higher and a device that is not battery powered.
        if (getUserVersionSDK() >= 1 && !isBatteryDevice()) {
            return true;
        } else {
            return false;
        }
    }

    private int getDevicePushTypeFromSDK() {
        JniRetData jniRetData = new JniRetData();
        // Returns -1 on failure.
        if (0 > JniAPI.nativeGetDevicePushType(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDevicePushTypeFromSDK) --- failed");
            return -1;
        } else {
            return jniRetData.intValue();
        }
    }

    private Boolean getIsDeviceSupportPushFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportPush(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getIsDeviceSupportPushFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    private Boolean getIsDeviceSupportReplayFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportReplay(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportReplayFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    private Boolean getIsDeviceSupportReplaySubStreamFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportReplaySubStream(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportReplaySubStreamFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }


    private Boolean isDeviceSupportWifiCfgFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportWiFiCfg(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportWifiFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public Boolean isDeviceSupportWiFiTestFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportWiFiTest(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportWiFiTestFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    /**
     * The native call returns the boolean directly, so there is no separate failure result to
     * check.
     */
    public boolean isDeviceSupportFTPFromSDK() {
        return JniAPI.nativeGetSupportFTP(getDeviceHandle());
    }

    public boolean isDeviceSupportFTPPictureFromSDK() {
        return JniAPI.nativeGetSupportFTPPicture(getDeviceHandle());
    }

    public boolean isDeviceSupportFTPSubstreamFromSDK() {
        return JniAPI.nativeGetSupportFTPSubStream(getDeviceHandle());
    }

    public boolean isDeviceSupportFTPExtentionFromSDK() {
        return JniAPI.nativeGetSupportFTPExtensionStream(getDeviceHandle());
    }

    /**
     * Returns the native call's integer result, not the cached bean. The bean is read with
     * getFtpConfigBean().
     */
    public int getFtpConfig() {
        return JniAPI.nativeGetFTPConfig(getDeviceHandle());
    }

    // FTP配置
    private int setFtpConfig(String server, String username, String password, String remotedir,
                             int iPort, boolean anonymous, int eTransportMode,
                             int iInterval, int iStreamType, int iwFilelen) {
        return JniAPI.nativeSetFtpConfig(getDeviceHandle(), server, username, password, remotedir,
                iPort, anonymous, eTransportMode, iInterval, iStreamType, iwFilelen);
    }


    public int applyFtpConfig() {
        // ftpConfig must be set before this is called, because its fields are read directly. The
        // native status of the set call is returned unchanged.
        FTPConifgBean ftpConifgBean = getFtpConfigBean();
        return setFtpConfig(ftpConifgBean.server, ftpConifgBean.username,
                ftpConifgBean.password, ftpConifgBean.remotedir, ftpConifgBean.iPort,
                ftpConifgBean.anonymous, ftpConifgBean.eTransportMode, ftpConifgBean.iInterval, ftpConifgBean.iStreamType,
                ftpConifgBean.iwFilelen);
    }

    public FTPConifgBean getFtpConfigBean() {
        return ftpConfig;
    }

    public boolean isDeviceSupportFTPTestFromSDK() {
        return JniAPI.nativeGetSupportFTPTest(getDeviceHandle());
    }

    public Boolean isDeviceSupportRTSPFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportRTSP(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportRTSPFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public Boolean isDeviceSupportRTMPFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportRTMP(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportRTMPFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public Boolean isDeviceSupportONVIFFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportONVIF(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportONVIFFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public Boolean isDeviceSupportReplaySeekFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportSeek(getDeviceHandle(), jniRetData)) {
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public Boolean isDeviceSupportIFramePreviewFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportIFramePreview(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportIFramePreview) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public Boolean isDeviceSupportIFrameReplayFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportIFrameReplay(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportIFrameReplay) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public Boolean isDeviceSupportHDDFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportHDD(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportHDD) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public boolean getIsSupportVideoStandardSDK() {
        return JniAPI.nativeGetSupportVideoStandard(getDeviceHandle());
    }

    public boolean getIsSupportRecordSettingsSDK() {
        return JniAPI.nativeGetSupportRecSettings(getDeviceHandle());
    }

    public boolean getIsSupportRecordScheduleSDK() {
        return JniAPI.nativeGetSupportRecSchedule(getDeviceHandle());
    }

    public boolean getIsSupportRecordOverWriteSDK() {
        return JniAPI.nativeGetSupportRecOverWriteCfg(getDeviceHandle());
    }

    public boolean getIsSupportRecordPackDurationSDK() {
        return JniAPI.nativeGetSupportRecPackDurationCfg(getDeviceHandle());
    }

    public boolean getIsSupportPreRecordSDK() {
        return JniAPI.nativeGetSupportRecPreRecordCfg(getDeviceHandle());
    }

    public boolean getIsSupportRecRecordExtensionTimeListSDK() {
        return JniAPI.nativeGetSupportRecRecordExtensionTimeList(getDeviceHandle());
    }


    public boolean getIsSupportRecordExtensionSDK() {
        return JniAPI.nativeGetSupportRecRecordExtensionCfg(getDeviceHandle());
    }

    public boolean getIsSupportEmailIntervalSDK() {
        return JniAPI.nativeGetSupportEmailInterval(getDeviceHandle());
    }

    private Boolean isDeviceSupportSDCardFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportSDCard(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(isDeviceSupportSDCardFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    public int getDeviceTypeFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetDeviceType(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceDeviceTypeFromSDK) --- failed");
            // On failure this falls back to the IPC type value, so a failed query cannot be told
            // apart from a real IPC device.
            return BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_IPC.getValue();
        } else {
            return jniRetData.intValue();
        }
    }

    public Boolean getIsDeviceSupportTimeFormatFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportTimeFormat(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getIsDeviceSupportTalkFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    private boolean getIsDeviceSupportAutoUpdateFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetSupportAutoUpdate(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getIsDeviceSupportAutoUpdateFromSDK) --- failed");
            return false;
        } else {
            return jniRetData.boolValue();
        }
    }

    private boolean getIsSupportRebootSDK() {
        return JniAPI.nativeGetSupportReboot(getDeviceHandle());
    }

    /**
     * Reads the stored device info. getIsSupportInitAPJni asks the SDK instead.
     */
    public boolean getIsSupportInitAP() {
        if (mDBDeviceInfo == null) {
            Log.e(getClass().getName(), "(getIsSupportInitAP) --- mDBDeviceInfo is null");
            return false;
        } else {
            return mDBDeviceInfo.getIsSupportInitAp();
        }
    }

    private boolean getIsSupportInitAPJni() {
        return JniAPI.nativeGetSupportInitAP(getDeviceHandle());
    }

    private boolean getIsSupportReplaySpeedUpSDK() {
        return JniAPI.nativeGetSupportReplaySpeed(getDeviceHandle());
    }

    private boolean getIsSupportShowQrcodeSDK() {
        return JniAPI.nativeGetSupportShowQrcode(getDeviceHandle());
    }
}
