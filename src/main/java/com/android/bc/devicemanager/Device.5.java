package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

public class Device implements Parcelable, Cloneable, OnlineMonitored {

    /**
     * -1 until a handle is assigned. No method here checks the handle before making a native call.
     */
    private int mDeviceHandle = -1;

    /**********************************************************************************/
    /********************************** Get Capabilities from JNI  *************************************/
    /**********************************************************************************/

    private boolean getIsSupportNasBindSDK() {

        return JniAPI.nativeGetSupportNasBind(getDeviceHandle());
    }

    private boolean getIsSupportNasBindStatusInfoSDK() {

        return JniAPI.nativeGetSupportNasBindStatusInfo(getDeviceHandle());
    }

    public boolean getIsSupportDateFormat() {
        return JniAPI.nativeGetSupportDateFormat(getDeviceHandle());
    }

    private boolean getIsSupportEmailTaskFromSDK() {

        return JniAPI.nativeGetSupportEmailTask(getDeviceHandle());
    }

    public boolean getIsSupportUploadUpgradeSDK() {

        return JniAPI.nativeGetSupportUpgrade(getDeviceHandle());
    }

    private boolean getIsDeviceSupportRecordEnableFromSDK() {
        return JniAPI.nativeGetIsSupportDeviceRecordEnable(getDeviceHandle());
    }

    private boolean getIsDeviceSupportEmailEnableFromSDK() {

        return JniAPI.nativeGetIsSupportDeviceEmailEnable(getDeviceHandle());
    }

    private boolean getIsDeviceSupportPushEnableFromSDK() {

        return JniAPI.nativeGetIsSupportDevicePushEnable(getDeviceHandle());
    }

    private boolean getIsDeviceSupportFtpEnableFromSDK() {

        return JniAPI.nativeGetIsSupportDeviceFtpEnable(getDeviceHandle());
    }

    private boolean getIsDeviceSupportBuzzerEnableFromSDK() {

        return JniAPI.nativeGetIsSupportDeviceBuzzerEnable(getDeviceHandle());
    }

    public boolean getIsDeviceSupportChannelVersion() {

        return JniAPI.nativeGetSupportChannelVersion(getDeviceHandle());
    }

    private boolean getIsDeviceSupportBuzzerTaskFromSDK() {

        return JniAPI.nativeGetIsSupportDeviceBuzzerTask(getDeviceHandle());
    }

    private boolean getIsSupportPushTaskFromSDK() {

        return JniAPI.nativeGetSupportPushTask(getDeviceHandle());
    }

    public boolean getIsSupporAlarmVideoMark() {

        return JniAPI.nativeGetSupportAlarmVideoMark(getDeviceHandle());
    }

    public boolean getIsSupportPlaybackCoverFromSDK() {

        return JniAPI.nativeGetSupportCoverPreview(getDeviceHandle());
    }

    public boolean getIsSupportTimingRecordFromSDK() {

        return JniAPI.nativeGetSupportTimingRecord(getDeviceHandle());
    }

    /**
     * A negative status means failure; zero or above means jniRet holds the answer. Failure
     * returns false, so it reads the same as "not supported". The boxed result is never null.
     */
    public Boolean getIsSupportTimeFormatFromSDK() {
        JniRetData jniRet = new JniRetData();
        Boolean mIsSupportTimeFormat;
        int iRet = JniAPI.nativeGetSupportTimeFormat(getDeviceHandle(), jniRet);
        if (iRet < 0) {
            Log.e("Device", "(getIsSupportTimeFormatFromSDK) --- failed");
            mIsSupportTimeFormat = false;
        }else {
            mIsSupportTimeFormat = jniRet.boolValue();
        }
        return mIsSupportTimeFormat;
    }

    public Boolean isDeviceSupportOutputFromSDK() {
        JniRetData jniRet = new JniRetData();
        Boolean isSupport;
        int iRet = JniAPI.nativeGetSupportOutput(getDeviceHandle(), jniRet);
        if (iRet < 0) {
            Log.e("Device", "(isDeviceSupportOutputFromSDK) --- failed");
            isSupport = false;
        }else {
            isSupport = jniRet.boolValue();
        }
        return isSupport;
    }

    public Boolean isDeviceSupportVideoLostFromSDK() {
        JniRetData jniRet = new JniRetData();
        Boolean isSupport;
        int iRet = JniAPI.nativeGetSupportVideoLost(getDeviceHandle(), jniRet);
        if (iRet < 0) {
            Log.e("Device", "(isDeviceSupportVideoLostFromSDK) --- failed");
            isSupport = false;
        }else {
            isSupport = jniRet.boolValue();
        }
        return isSupport;
    }

    public Boolean isDeviceSupportPTZSettingFromSDK() {
        JniRetData jniRet = new JniRetData();
        Boolean isSupport;
        int iRet = JniAPI.nativeGetSupportPTZSetting(getDeviceHandle(), jniRet);
        if (iRet < 0) {
            Log.e("Device", "(isDeviceSupportPTZSettingFromSDK) --- failed");
            isSupport = false;
        }else {
            isSupport = jniRet.boolValue();
        }
        return isSupport;
    }

    public Boolean getIsWifiIPCFromSDK() {
        JniRetData jniRet = new JniRetData();
        Boolean isWifiIPC;
        int iRet = JniAPI.nativeGetIsWifiIPC(getDeviceHandle(), jniRet);
        // The log tag names isWifiIPC rather than this method's name.
        if (iRet < 0) {
            Log.e("Device", "(isWifiIPC) --- failed");
            isWifiIPC = false;
        }else {
            isWifiIPC = jniRet.boolValue();
        }
        return isWifiIPC;
    }

    public Boolean getIsIPCFromSDK() {
        JniRetData jniRet = new JniRetData();
        Boolean isIPC;
        int ret = JniAPI.nativeGetIsIPC(getDeviceHandle(), jniRet);
        if (ret < 0) {
            Log.e("Device", "(getIsIPCFromSDK) --- failed");
            isIPC = false;
        }else {
            isIPC = jniRet.boolValue();
        }
        return isIPC;
    }

    /**
     * On native failure this returns false, so "not an NVR" and "query failed" look the same. The
     * array overload below tells them apart.
     */
    public Boolean getIsNVRFromSDK() {
        JniRetData jniRet = new JniRetData();
        Boolean isNVR;
        int ret = JniAPI.nativeGetIsNVR(getDeviceHandle(), jniRet);
        if (ret < 0) {
            Log.e("Device", "(getIsNVRFromSDK) --- failed");
            isNVR = false;
        }else {
            isNVR = jniRet.boolValue();
        }
        return isNVR;
    }

    /**
     * Out-parameter variant. isNvr must have at least one element. isNvr[0] is written only on
     * success and left untouched on failure, so the boolean result is the only reliable failure
     * signal.
     */
    public boolean getIsNVRFromSDK(boolean[] isNvr) {
        boolean ret = true;
        JniRetData jniRet = new JniRetData();
        int releaseRet = JniAPI.nativeGetIsNVR(getDeviceHandle(), jniRet);
        if (releaseRet < 0) {
            Log.e("Device", "(getIsNVRFromSDK) --- failed");
            ret = false;
        } else {
            isNvr[0] = jniRet.boolValue();
        }
        return ret;
    }

    /**
     * -1 signals failure; callers must check for it before using the value as a mode.
     */
    public int getPTZModeFromSDK() {
        JniRetData jniRet = new JniRetData();
        int ret = JniAPI.nativeGetPTZMode(getDeviceHandle(), jniRet);
        if (ret < 0) {
            Log.e("Device", "(getPTZModeFromSDK) --- failed");
            return -1;
        }
        return jniRet.intValue();
    }

    /**
     * Returns -1 on failure, which is distinct from a real count of zero.
     */
    public int getAlarmInPortCountFromSDK() {
        JniRetData jniRet = new JniRetData();
        int ret = JniAPI.nativeGetAlarmInPortCount(getDeviceHandle(), jniRet);
        if (ret < 0) {
            Log.e("Device", "(getAlarmInPortCountFromSDK) --- failed");
            return -1;
        } else {
            return jniRet.intValue();
        }
    }

    public int getAlarmOutPortCountFromSDK() {
        JniRetData jniRet = new JniRetData();
        int ret = JniAPI.nativeGetAlarmOutPortCount(getDeviceHandle(), jniRet);
        if (ret < 0) {
            Log.e("Device", "(getAlarmOutPortCountFromSDK) --- failed");
            return -1;
        } else {
            return jniRet.intValue();
        }
    }

    public int getDdnsVersionFromSDK() {
        JniRetData jniRet = new JniRetData();
        int ret = JniAPI.nativeGetDdnsVersion(getDeviceHandle(), jniRet);
        if (ret < 0) {
            Log.e("Device", "(getDdnsVersionFromSDK) --- failed");
            return -1;
        }
        return jniRet.intValue();
    }

    /**
     * There is no failure check. The native value is logged and returned unchanged, so an error
     * code comes back as if it were a count.
     */
    public int getRfNumbersFromSDK() {
        int rfNum = JniAPI.nativeGetRfNumbers(getDeviceHandle());
        Log.d("Device", "(getRfNumbersFromSDK) ---rfNum = " + rfNum);
        return rfNum;
    }

    /**
     * Unlike getAlarmInPortCountFromSDK, a failure here returns 0 and logs nothing, so a failure
     * reads as "no ports".
     */
    public int getAlarmInPortCount() {
        JniRetData jniRet = new JniRetData();
        int ret = JniAPI.nativeGetAlarmInPortCount(getDeviceHandle(), jniRet);
        if (ret < 0) {
            return 0;
        } else {
            return jniRet.intValue();
        }
    }
    public boolean getIsSupportEmailNickName() {

        return JniAPI.nativeGetSupportEmailNickName(getDeviceHandle());
    }

    public boolean getIsSupportCloudJni() {

        return JniAPI.nativeGetSupportCloud(getDeviceHandle());
    }

    public boolean getIsSupportCloudConfig() {

        return JniAPI.nativeGetSupportCloudCfg(getDeviceHandle());
    }

    public boolean getIsSupportServerControlStreamType() {

        return JniAPI.nativeGetSupportServerControlStreamType(getDeviceHandle());
    }

    private boolean getIsSupportCloudSignatureLoginCfgSDK() {

        return JniAPI.nativeGetSupportCloudSignatureLoginCfg(getDeviceHandle());
    }

    private boolean getIsSupportSmartHomeSDK() {

        // Unlike the other capability queries, this passes this Device to the native side as well
        // as the handle.
        return JniAPI.nativeGetSmarthomeAbility(getDeviceHandle(), this);
    }
    /**********************************************************************************/
    /********************************** Config List  *************************************/
    /**********************************************************************************/

    public int remoteGetRecordInfoFromSDK() {

        // The native status is returned unchanged.
        int jniRet = JniAPI.nativeRemoteGetRecordGenCfg(getDeviceHandle());
        return jniRet;
    }

    public int remoteSetRecordGenConfigSDK(boolean overWrite, int packageTime, int postRecordTime, boolean preRecord) {
        // The flag is stored before the native call and whatever its result, so it stays true even
        // when the call fails.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
        int jniRet = JniAPI.nativeRemoteSetRecordGenCfg(getDeviceHandle(),overWrite,packageTime,postRecordTime,preRecord);
        return jniRet;
    }

    public int remoteGetEmailCfgJni() {

        return JniAPI.nativeRemoteGetMailCfg(getDeviceHandle());
    }

    public int remoteSetEmailCfgJni(boolean isSSL, String SMTPServer, int SMTPPort, String sendAddr, String password, String recAddr1, String recAddr2, String recAddr3, int attachType, int interval, boolean isTest, int pictureType, String senderNickname) {
        // The flag is stored before the native call, whatever the call returns.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
        return JniAPI.nativeSetDeviceEmailInfos(getDeviceHandle(), isSSL, SMTPServer, SMTPPort, sendAddr, password,
                recAddr1, recAddr2, recAddr3, attachType, interval, isTest, pictureType, senderNickname);
    }

    public int remoteGetSysGeneralCfgJni() {

        return JniAPI.nativeRemoteGetSysGeneralCfg(getDeviceHandle());
    }

    public int remoteGetSystemVersionJni() {

        return JniAPI.nativeRemoteGetVersionInfo(getDeviceHandle());
    }

    public int firmwareUpdateJni(String fileName, long size) {

        return JniAPI.nativeUpgradeFirmware(getDeviceHandle(), fileName, size);
    }

    public int remoteGetWifiInfoJni() {

        return JniAPI.nativeGetDeviceWifiInfo(getDeviceHandle());
    }

    public int remoteGetBaseBindInfo() {
        return JniAPI.nativeGetBindInfo(getDeviceHandle());
    }

    public int remoteUnBind(int cmdIdx, String cDevName, String cUID, String cUserName, String cPassword) {
        return JniAPI.nativeUnBindInfo(getDeviceHandle(), cmdIdx, cDevName, cUID, cUserName, cPassword);
    }

    public int remoteGetWifiSignalJni() {

        return JniAPI.nativeGetWifiSignal(getDeviceHandle());
    }

    public int remoteSetWifiInfoJni(String cSSID, String cPwd) {

        return JniAPI.nativeSetDeviceWifiInfo(getDeviceHandle(), cSSID, cPwd);
    }

    /**
     * Full-parameter form. The two-argument overload above calls a different native entry that
     * takes only SSID and password.
     */
    public int remoteSetWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authMode, int type) {
        return JniAPI.nativeSetDeviceWifiInfoAllParam(getDeviceHandle(), ssid, password, mode, channelIndex, authMode, type);
    }

    public int remoteTestWifiInfoJni(String cSSID, String cPwd) {

        return JniAPI.nativeSetDeviceTest(getDeviceHandle(), cSSID, cPwd);
    }

    /**
     * Full-parameter test. The two-argument overload above uses a different native entry with SSID
     * and password only.
     */
    public int remoteTestWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authMode, int type) {
        return JniAPI.nativeWifiTestAllParam(getDeviceHandle(), ssid, password, mode, channelIndex, authMode, type);
    }

    public int remoteGetHddJni() {

        return JniAPI.nativeRemoteGetHDDCfg(getDeviceHandle());
    }

    /**
     * selSize is passed as given, not taken from initHdds.length.
     */
    public int remoteInitHddJni(int[] initHdds, int selSize, int[] storageTypes) {

        return JniAPI.nativeInitHdd(getDeviceHandle(), initHdds, selSize, storageTypes);
    }

    public int remoteRebootDeviceJni() {

        return JniAPI.nativeRemoteReboot(getDeviceHandle());
    }

    public int remoteRestoreDeviceJni() {

        return JniAPI.nativeFactoryDefault(getDeviceHandle());
    }

    public int remoteGetNetworkInfoJni() {

        return JniAPI.nativeGetNetworkCfg(getDeviceHandle());
    }

    public int remoteGetMobileNetworkJni() {

        return JniAPI.nativeGetMobileNetworkCfg(getDeviceHandle());
    }

    public int remoteGetRfAlarmCfgJni(int iRfID) {

        return JniAPI.nativeGetRfAlarmCfg(getDeviceHandle(), iRfID);
    }

    public int remoteSetRfAlarmCfgJni(boolean isCopyTo, int iRfID, boolean isEnable, int iInvalid, boolean isSupportAudioWarning, boolean isSendPush, boolean isSendMail, boolean isRecord, int[] puTimeTable, int iSensitivityLevel, int rfSensitivity, boolean isFilterRFAlarm) {

        // All three flags are set because this config carries recording, audio warning and email
        // settings. As in the other setters, they are stored before the native call, whatever it
        // returns.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);

        return JniAPI.nativeSetRfAlarmCfg(getDeviceHandle(), isCopyTo, iRfID, isEnable, iInvalid,
                isSupportAudioWarning, isSendPush, isSendMail, isRecord, puTimeTable, iSensitivityLevel, rfSensitivity, isFilterRFAlarm);
    }

    /**
     * Resends the current RF detector settings with only the audio warning flag changed.
     */
    public int remoteSetRfAudioJni(boolean isOpen) {
        RFDetector tempRfDetector = getRFDetector();
        // With no detector there are no other fields to resend. This returns -1, and neither the
        // sound flag write nor the native call happens.
        if (tempRfDetector == null){
            return -1;
        }
        // Set only once a detector was found, and before the native call, so it is recorded even
        // if that call fails.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
        // Arguments follow the same order as in remoteSetRfAlarmCfgJni. isOpen takes the
        // isSupportAudioWarning slot, and every other value comes from the detector returned by
        // getRFDetector(), so the device gets whatever that object holds right now.
        return JniAPI.nativeSetRfAlarmCfg(getDeviceHandle(),
                tempRfDetector.isCopyTo(),
                tempRfDetector.getRfId(),
                tempRfDetector.getIsEnable(),
                tempRfDetector.getInvalid(),
                isOpen, tempRfDetector.getIsSendPush(),
                tempRfDetector.getIsSendEmail(),
                tempRfDetector.getIsRecord(),
                tempRfDetector.getTimeTable(),
                tempRfDetector.getSensitivityMode(),
                tempRfDetector.getSensitivityValue(),
                tempRfDetector.isReduceFalseAlarm());
    }

    public int remoteSetRfAlarmStatusJni(int iRfID, boolean isEnable) {

        return JniAPI.nativeSetRfAlarmStatus(getDeviceHandle(), iRfID, isEnable);
    }

    public int remoteGetRFSensorJni() {

        return JniAPI.nativeGetArmType(getDeviceHandle());
    }

    public int remoteSetOutArmJni() {

        return JniAPI.nativeSetOutArm(getDeviceHandle());
    }

    public int remoteSetHomeArmJni() {

        return JniAPI.nativeSetHomeArm(getDeviceHandle());
    }

    public int remoteSetSleepArmJni() {

        return JniAPI.nativeSetSleepArm(getDeviceHandle());
    }

    public int remoteSetDisarmJni() {

        return JniAPI.nativeSetDisarm(getDeviceHandle());
    }

    public int remoteGetOnlineNewFwInfoJni() {

        return JniAPI.nativeGetOnlineNewFwInfo(getDeviceHandle());
    }

    public int remoteGetAutoUpdateStateJni() {

        return JniAPI.nativeGetAutoUpdateState(getDeviceHandle());
    }

    public int remoteSetAutoUpdateStateJni(boolean isstate) {

        return JniAPI.nativeSetAutoUpdateState(getDeviceHandle(), isstate);
    }

    public int remoteGetOnlineUpdateStatusJni() {

        return JniAPI.nativeGetOnlineUpdateStatus(getDeviceHandle());
    }

    public int remoteOnlineUpdateJni(boolean isForceUpdate) {

        return JniAPI.nativeOnlineUpdate(getDeviceHandle(), isForceUpdate);
    }

    public int setGeneralConfigJni(int standard, int timezone, int dateFormat, int timeFormat, int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond, String deviceName) {

        return JniAPI.nativeSetSysGeneralCfg(getDeviceHandle(), standard, timezone, dateFormat, timeFormat, iYear, iMonth, iDay, iHour, iMin, iSecond, deviceName);
    }

    public int setStandard(int stander) {
        return JniAPI.nativeSetStandard(getDeviceHandle(), stander);
    }

    /**
     * Adds device id and language and calls the AllParam native entry; the shorter overload leaves
     * those two out.
     */
    public int setGeneralConfigJni(int standard, int timezone, int dateFormat, int timeFormat, int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond, String deviceName, int iDeviceId, int iLanguage) {
        return JniAPI.nativeSetSysGeneralCfgAllParam(getDeviceHandle(), standard, timezone, dateFormat, timeFormat, iYear, iMonth, iDay, iHour, iMin, iSecond,
                deviceName, iDeviceId, iLanguage);
    }

    public int setGeneralConfigDeviceNameJni(String cDevName) {
        // Only null is rejected here; an empty name still goes to the native call.
        if (cDevName == null) {
            Log.e(getClass().getName(), "(setGeneralConfigDeviceNameJni) --- deviceName is null");
            return -1;
        }
        int ret = JniAPI.nativeSetDeviceName(getDeviceHandle(), cDevName);
        return ret;
    }

    public int getGeneralDSTJni() {

        return JniAPI.nativeGetDst(getDeviceHandle());
    }

    public int setGeneralDSTConfigJni(int dstEnable, int dstOffset, int dstStartMonth, int dstStartIndex, int dstStartWeekday, int dstStartHour, int dstStartMinute, int dstStartSecond, int dstEndMonth,
                                      int dstEndIndex, int dstEndWeekday, int dstEndHour, int dstEndMinute, int dstEndSecond) {

        return JniAPI.nativeRemoteSetDst(getDeviceHandle(), dstEnable, dstOffset, dstStartMonth, dstStartIndex, dstStartWeekday, dstStartHour, dstStartMinute, dstStartSecond, dstEndMonth, dstEndIndex, dstEndWeekday, dstEndHour, dstEndMinute, dstEndSecond);
    }

    public int remoteModifyDevicePassword(String devicePassword) {
        // The password is set for the account named by getUserName(), not for a user chosen by the
        // caller.
        return JniAPI.nativeForceUserPassword(getDeviceHandle(), getUserName(), devicePassword);
    }

    /**********************************************************************************/
    /**
     * set default data to jni
     */
    public void setDeviceAutoOpenSDK(boolean isAuto) {
        // Reads the field directly instead of calling getDeviceHandle(). The native result is only
        // logged, so the caller cannot see a failure.
        int ret = JniAPI.nativeSetDeviceNeedAutoOpen(mDeviceHandle, isAuto);
        Log.d("Device","(setDeviceAutoOpenSDK) --- ret = " + ret + "; mDeviceHandle = " + mDeviceHandle);
    }

    public void setDeviceMaxReconnectCountSDK(int count) {
        // The native result is only logged; a failure is not reported to the caller.
        int ret = JniAPI.nativeSetDeviceMaxReconnectCount(mDeviceHandle, count);
        Log.d("Device","(setDeviceMaxReconnectCountSDK) --- ret = " + ret + "; mDeviceHandle = " + mDeviceHandle);
    }

    public void setIsBatteryDeviceToSDK() {
        // Despite the name, this sends three values in one call: the battery flag, the QR-code
        // flag and the P2P type value. The native result is ignored.
        JniAPI.nativeSetAbilityAbout(getDeviceHandle(), isBatteryDevice(), isSupportQRCode(), getSongP2PType().getValue());
    }

    /**********************************************************************************/
    /********************************** user config  *************************************/
    /**********************************************************************************/

    public int getUserCfgJni() {

        // Uses the field directly rather than getDeviceHandle(), as setUserCfgJni does too.
        return JniAPI.nativeGetUserCfg(mDeviceHandle);
    }

    /**
     * The four arrays are passed as given; no length check is made here.
     */
    public int setUserCfgJni(String[] userNameArray, String[] pwArray, int[] setArray, int[] userLevel) {

        return JniAPI.nativeSetUserCfg(mDeviceHandle, userNameArray, pwArray, setArray, userLevel);
    }

}
