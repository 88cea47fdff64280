package com.android.bc.devicemanager;

import android.os.Parcelable;
import android.util.Log;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.JniAPI;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.bc.greendao.DBDeviceInfo;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Device implements Parcelable, Cloneable, OnlineMonitored{
    /**
     * Used by setDBDeviceInfo when a stored record has no device type.
     */
    public static final String DEFAULT_DEVICE_TYPE = BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_IPC.getName();
    private ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * Guards mChannels while setDeviceHandle walks it to bind or unbind channels on the native
     * side.
     */
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();
    /**
     * -1 means no native device object is bound to this instance.
     */
    private int mDeviceHandle = -1;
    private DeviceRemoteManager mDeviceRemoteManager;

    //===================================================
    //               JNI API
    //===================================================
    public void simModuleGetCallback(int device, int result, String sIMEI,
                                     String sICCID, String sPhoneNumber) {
        Log.d("Device", "(simModuleGetCallback) --- ");
        // Without a remote manager the SIM data is dropped and no message is posted to the UI. A
        // SimModuleInfo is created on first use. IMEI, ICCID and phone number are then overwritten
        // on every callback, even with null.
        if (mDeviceRemoteManager != null) {
            if (mDeviceRemoteManager.simModuleInfo == null) {
                mDeviceRemoteManager.simModuleInfo = new SimModuleInfo();
            }
            mDeviceRemoteManager.simModuleInfo.cIMEI = sIMEI;
            mDeviceRemoteManager.simModuleInfo.cICCID = sICCID;
            mDeviceRemoteManager.simModuleInfo.cPhoneNum = sPhoneNumber;
            // The UI is notified only after all three fields are stored, so a handler reading
            // simModuleInfo sees the new values.
            UIHandler.getInstance().postMessage(this, device, result);
        }
    }

    public int getDeviceHandle() {
        return mDeviceHandle;
    }

    /**
     * Rebinds the native side when the handle changes, in a fixed order: first the device and each
     * channel are detached from the old handle, then attached to the new one, and only then is the
     * field updated. -1 means no native handle, so nothing is deleted when leaving -1 and nothing
     * is registered when moving to -1. Setting the current handle again does nothing.
     */
    public void setDeviceHandle(int deviceHandle) {
        if(deviceHandle != mDeviceHandle){
            if(-1 != mDeviceHandle){
                // The read lock keeps mChannels from being changed while it is walked, so every
                // channel deleted here is the same set that was registered.
                mListChannelsLock.readLock().lock();
                for(Channel channel : mChannels){
                    JniAPI.nativeDeleteChannelObj(mDeviceHandle,channel.getChannelId());
                }
                mListChannelsLock.readLock().unlock();
                JniAPI.nativeDeleteDeviceObj(mDeviceHandle);
            }
            if(-1 != deviceHandle){
                JniAPI.nativeSetDeviceObj(deviceHandle, this);
                // Channels are registered only after the device object, under the same lock, so
                // the new handle gets exactly the channels present at this moment.
                mListChannelsLock.readLock().lock();
                for(Channel channel : mChannels){
                    JniAPI.nativeSetChannelObj(deviceHandle,channel.getChannelId(),channel);
                }
                mListChannelsLock.readLock().unlock();
            }
            mDeviceHandle = deviceHandle;
        }
    }

    //===================================================
    //               数据库相关
    //===================================================
    public DBDeviceInfo getDBDeviceInfo() {
        return this.mDBDeviceInfo;
    }

    /**
     * Replaces every null column with a default before the record is kept. Getters such as
     * getLoginType, getPushType and getIsSupportCloud unbox these values and would throw on null.
     * The passed object itself is changed. Its id must already be set, because the last line reads
     * it with intValue().
     */
    public void setDBDeviceInfo(DBDeviceInfo dbDeviceInfo) {
        if (dbDeviceInfo.getFCMPushToken() == null) {
            dbDeviceInfo.setFCMPushToken("");
        }
        if (dbDeviceInfo.getDeviceName() == null) {
            dbDeviceInfo.setDeviceName(Device.getDefaultDeviceName());
        }
        if (dbDeviceInfo.getDeviceIp() == null) {
            dbDeviceInfo.setDeviceIp("");
        }
        if (dbDeviceInfo.getDevicePort() == null) {
            // The port is stored as a string, so the default is "9000" rather than a number.
            dbDeviceInfo.setDevicePort("9000");
        }
        if (dbDeviceInfo.getDeviceUid() == null) {
            dbDeviceInfo.setDeviceUid("");
        }
        if (dbDeviceInfo.getDeviceEmail() == null) {
            dbDeviceInfo.setDeviceEmail("");
        }
        if (dbDeviceInfo.getDeviceUserName() == null) {
            dbDeviceInfo.setDeviceUserName("admin");
        }
        if (dbDeviceInfo.getDevicePassword() == null) {
            // Uses the same default that isDeviceUsernamePasswordDefault compares against.
            String devicePassword = this.getDefaultPassword();
            dbDeviceInfo.setDevicePassword(devicePassword);
        }
        if (dbDeviceInfo.getChannelCount() == null) {
            dbDeviceInfo.setChannelCount(0);
        }
        if (dbDeviceInfo.getLoginType() == null) {
            // A missing login type becomes 1, not 0.
            dbDeviceInfo.setLoginType(1);
        }
        if (dbDeviceInfo.getIsPushOn() == null) {
            dbDeviceInfo.setIsPushOn(false);
        }
        if (dbDeviceInfo.getArmType() == null) {
            dbDeviceInfo.setArmType(0);
        }
        if (dbDeviceInfo.getPushType() == null) {
            dbDeviceInfo.setPushType(0);
        }
        if (dbDeviceInfo.getPushUID() == null) {
            dbDeviceInfo.setPushUID("");
        }
        if (dbDeviceInfo.getPushHandle() == null) {
            // A missing push handle becomes -1, the same value the device handle uses for none.
            dbDeviceInfo.setPushHandle(-1);
        }
        if (dbDeviceInfo.getPushUIDKey() == null) {
            dbDeviceInfo.setPushUIDKey("");
        }
        if (dbDeviceInfo.getDeviceType() == null) {
            // Falls back to the IPC type name held in DEFAULT_DEVICE_TYPE.
            dbDeviceInfo.setDeviceType(DEFAULT_DEVICE_TYPE);
        }
        if (dbDeviceInfo.getTokenRefreshRsp() == null) {
            // A missing token refresh response becomes -2.
            dbDeviceInfo.setTokenRefreshRsp(-2);
        }
        if (dbDeviceInfo.getIsSupportRF() == null) {
            dbDeviceInfo.setIsSupportRF(false);
        }
        if (dbDeviceInfo.getIsSupportPush() == null) {
            dbDeviceInfo.setIsSupportPush(false);
        }
        if (dbDeviceInfo.getIsSupportWifi() == null) {
            dbDeviceInfo.setIsSupportWifi(false);
        }
        if (dbDeviceInfo.getRfVersion() == null) {
            dbDeviceInfo.setRfVersion(-1);
        }
        if (dbDeviceInfo.getIsSupportAutoUpdate() == null) {
            dbDeviceInfo.setIsSupportAutoUpdate(false);
        }
        if (dbDeviceInfo.getIsSupportAudioTask() == null) {
            dbDeviceInfo.setIsSupportAudioTask(false);
        }
        if (dbDeviceInfo.getIsSupportEmailTask() == null) {
            dbDeviceInfo.setIsSupportEmailTask(false);
        }
        if (dbDeviceInfo.getIsSupportPushTask() == null) {
            dbDeviceInfo.setIsSupportPushTask(false);
        }
        if (dbDeviceInfo.getIsSupportWifiTest() == null) {
            dbDeviceInfo.setIsSupportWifiTest(false);
        }
        if (dbDeviceInfo.getIsSupportTimeFormat() == null) {
            dbDeviceInfo.setIsSupportTimeFormat(false);
        }
        if(dbDeviceInfo.getIsSupportSDCard() == null){
            dbDeviceInfo.setIsSupportSDCard(false);
        }
        if(dbDeviceInfo.getIsIpc() == null){
            // Unlike most flags here, a missing value means the device is treated as an IPC.
            dbDeviceInfo.setIsIpc(true);
        }
        if(dbDeviceInfo.getIsWifiIpc() == null){
            dbDeviceInfo.setIsWifiIpc(false);
        }
        if(dbDeviceInfo.getIsHasAdminPermission() == null){
            dbDeviceInfo.setIsHasAdminPermission(false);
        }
        if(dbDeviceInfo.getIsSupportPlayback() == null){
            dbDeviceInfo.setIsSupportPlayback(false);
        }
        if(dbDeviceInfo.getIsRfAlarmOpen() == null){
            dbDeviceInfo.setIsRfAlarmOpen(false);
        }
        if(dbDeviceInfo.getBatteryPageLastReadTime() == null){
            // Time columns default to 0L rather than null, so they can be compared without a null
            // check.
            dbDeviceInfo.setBatteryPageLastReadTime(0L);
        }

        if(dbDeviceInfo.getIsSupportTalk() == null){
            dbDeviceInfo.setIsSupportTalk(false);
        }

        if(dbDeviceInfo.getIsHasAbilityData() == null){
            dbDeviceInfo.setIsHasAbilityData(false);
        }

        if(dbDeviceInfo.getDeviceBatteryLifeForLive() == null){
            dbDeviceInfo.setDeviceBatteryLifeForLive(0);
        }

        if(dbDeviceInfo.getIsShowSetupWizard() == null){
            dbDeviceInfo.setIsShowSetupWizard(false);
        }

        if(dbDeviceInfo.getIsSupportQRCode() == null){
            dbDeviceInfo.setIsSupportQRCode(false);
        }

        if(dbDeviceInfo.getIsBatteryDevice() == null){
            dbDeviceInfo.setIsBatteryDevice(false);
        }

        if(dbDeviceInfo.getIsSupportSubStreamPlayback() == null){
            // Sub-stream playback is assumed supported when the value is missing.
            dbDeviceInfo.setIsSupportSubStreamPlayback(true);
        }

        if(dbDeviceInfo.getIsSupportHdd() == null){
            dbDeviceInfo.setIsSupportHdd(false);
        }

        if(dbDeviceInfo.getIsSupportRecordConfig() == null){
            dbDeviceInfo.setIsSupportRecordConfig(false);
        }

        if(dbDeviceInfo.getIsSupportVideoStandardConfig() == null){
            dbDeviceInfo.setIsSupportVideoStandardConfig(false);
        }

        if(dbDeviceInfo.getIsSupportReboot() == null){
            dbDeviceInfo.setIsSupportReboot(false);
        }

        if(dbDeviceInfo.getIsSupportRecordSchedule() == null){
            dbDeviceInfo.setIsSupportRecordSchedule(false);
        }

        if(dbDeviceInfo.getIsSupportReplaySpeedUp() == null) {
            dbDeviceInfo.setIsSupportReplaySpeedUp(false);
        }

        if(dbDeviceInfo.getFirmwareVersion() == null){
            dbDeviceInfo.setFirmwareVersion("");
        }

        if (dbDeviceInfo.getModel() == null) {
            dbDeviceInfo.setModel("");
        }

        if(dbDeviceInfo.getIsSupportCloud() == null) {
            dbDeviceInfo.setIsSupportCloud(false);
        }
        if(dbDeviceInfo.getIsCloudBind() == null) {
            dbDeviceInfo.setIsCloudBind(false);
        }
        if(dbDeviceInfo.getSupportCloudNewFirmwareUrl() == null) {
            dbDeviceInfo.setSupportCloudNewFirmwareUrl("");
        }
        if(dbDeviceInfo.getIsSupportInitAp() == null) {
            dbDeviceInfo.setIsSupportInitAp(false);
        }
        if(dbDeviceInfo.getIsSupportQrCodeSyncAp() == null) {
            dbDeviceInfo.setIsSupportQrCodeSyncAp(false);
        }
        if(dbDeviceInfo.getIsSupportNasBind() == null) {
            dbDeviceInfo.setIsSupportNasBind(false);
        }
        if(dbDeviceInfo.getPushSecretKey() == null){
            dbDeviceInfo.setPushSecretKey("");
        }
        if(dbDeviceInfo.getPushSuggestOpenNextTime() == null) {
            // A missing value means the push suggestion is shown again next time.
            dbDeviceInfo.setPushSuggestOpenNextTime(true);
        }
        if(dbDeviceInfo.getRfNumbers() == null) {
            dbDeviceInfo.setRfNumbers(0);
        }
        if(dbDeviceInfo.getRemoteUid()==null){
            dbDeviceInfo.setRemoteUid("");
        }

        if(dbDeviceInfo.getDeviceUidType()==null){
            dbDeviceInfo.setDeviceUidType("");
        }

        if(dbDeviceInfo.getIndexMap()==null){
            dbDeviceInfo.setIndexMap("");
        }

        if(dbDeviceInfo.getIsCloudServiceActive()==null){
            dbDeviceInfo.setIsCloudServiceActive(false);
        }

        //智能家居
        if(dbDeviceInfo.getIsSupportSmartHome()==null){
            dbDeviceInfo.setIsSupportSmartHome(false);
        }

        if(dbDeviceInfo.getIsSmartHomeOpen()==null){
            dbDeviceInfo.setIsSmartHomeOpen(false);
        }

        if(dbDeviceInfo.getIsSupportSignature()==null){
            dbDeviceInfo.setIsSupportSignature(false);
        }

        if(dbDeviceInfo.getIsSignatureOpen()==null){
            dbDeviceInfo.setIsSignatureOpen(false);
        }

        if(dbDeviceInfo.getSmartHomeFeatures()==null){
            dbDeviceInfo.setSmartHomeFeatures("");
        }

        if(dbDeviceInfo.getIgnoreUrgentUploadUpdateFilePath()==null){
            dbDeviceInfo.setIgnoreUrgentUploadUpdateFilePath("");
        }

        if(dbDeviceInfo.getUrgentUploadUpdateFilePath()==null){
            dbDeviceInfo.setUrgentUploadUpdateFilePath("");
        }

        if(dbDeviceInfo.getIsNewFirmwareSupportSmartHome()==null){
            dbDeviceInfo.setIsNewFirmwareSupportSmartHome(false);
        }

        if(dbDeviceInfo.getFwVersionBeforeUpgrade() == null) {
            dbDeviceInfo.setFwVersionBeforeUpgrade("");
        }

        if(dbDeviceInfo.getIsSupportChinese()==null){
            dbDeviceInfo.setIsSupportChinese(false);
        }

        if(dbDeviceInfo.getDevicePushServer()==null){
            dbDeviceInfo.setDevicePushServer("");
        }

        if(dbDeviceInfo.getIsHaveShowEmailTips()==null){
            dbDeviceInfo.setIsHaveShowEmailTips(false);
        }

        if(dbDeviceInfo.getIsSupportPlaybackCover() == null){
            dbDeviceInfo.setIsSupportPlaybackCover(false);
        }

        if(dbDeviceInfo.getDeviceAddTime() == null){
            dbDeviceInfo.setDeviceAddTime(0L);
        }

        if(dbDeviceInfo.getDeviceFakeAddTime() == null){
            dbDeviceInfo.setDeviceFakeAddTime(0L);
        }

        if(dbDeviceInfo.getCreateAt() == null){
            dbDeviceInfo.setCreateAt(0L);
        }

        if(dbDeviceInfo.getProfileDeviceInfo() == null){
            dbDeviceInfo.setProfileDeviceInfo("");
        }

        if(dbDeviceInfo.getIsSupportRecordEnable() == null){
            dbDeviceInfo.setIsSupportRecordEnable(false);
        }

        if(dbDeviceInfo.getIsSupportFtpEnable() == null){
            dbDeviceInfo.setIsSupportFtpEnable(false);
        }

        if(dbDeviceInfo.getIsSupportEmailEnable() == null){
            dbDeviceInfo.setIsSupportEmailEnable(false);
        }

        if(dbDeviceInfo.getIsSupportPushEnable() == null){
            dbDeviceInfo.setIsSupportPushEnable(false);
        }

        if(dbDeviceInfo.getIsSupportBuzzerEnable() == null){
            dbDeviceInfo.setIsSupportBuzzerEnable(false);
        }

        if(dbDeviceInfo.getIsSupportBuzzerTask() == null){
            dbDeviceInfo.setIsSupportBuzzerTask(false);
        }

        if(dbDeviceInfo.getIsSupportWire() == null){
            dbDeviceInfo.setIsSupportWire(false);
        }

        if(dbDeviceInfo.getWifiSignal() == null) {
            dbDeviceInfo.setWifiSignal(0);
        }
        // The field must be assigned before setDeviceId, which writes through mDBDeviceInfo.
        mDBDeviceInfo = dbDeviceInfo;
        // Writes the id back as a long built from its int value.
        setDeviceId(mDBDeviceInfo.getId().intValue());
    }

    public boolean isSupportNasBind(){
        return mDBDeviceInfo.getIsSupportNasBind();
    }

    public int getDeviceId() {
        // -101 is returned when the record has no id yet. setDBDeviceInfo itself cannot produce
        // this case, because it reads the id directly.
        return (null == mDBDeviceInfo.getId()) ?
                -101 : mDBDeviceInfo.getId().intValue();
    }

    public void setDeviceId(int deviceId) {
        mDBDeviceInfo.setId((long)deviceId);
    }

    public boolean isDeviceUsernamePasswordDefault() {
        // "admin" is the same user name setDBDeviceInfo fills in for a null one. The password is
        // compared against getDefaultPassword, the same source used for a null password.
        return "admin".equals(getUserName()) && getDefaultPassword().equals(mDBDeviceInfo.getDevicePassword());
    }

    public int getLoginType() {
        return mDBDeviceInfo.getLoginType();
    }

    public void setLoginType(int loginType) {
        mDBDeviceInfo.setLoginType(loginType);
    }

    @Override
    public String getName() {
        return getDeviceName();
    }

    /**
     * The delay counter is reset before the close starts, so the asynchronous close begins from
     * zero.
     */
    @Override
    public void close() {
        getOnlineInfo().delayCloseTimes = 0;
        closeDeviceAsync();
    }

    public String getDeviceName() {
        return mDBDeviceInfo.getDeviceName();
    }

    public void setDeviceName(String deviceName) {
        mDBDeviceInfo.setDeviceName(deviceName);
    }

    public String getDeviceIp() {
        return mDBDeviceInfo.getDeviceIp();
    }

    public void setDeviceIp(String deviceIp) {
        mDBDeviceInfo.setDeviceIp(deviceIp);
    }

    public String getDevicePort() {
        return mDBDeviceInfo.getDevicePort();
    }

    public void setDevicePort(String devicePort) {
        mDBDeviceInfo.setDevicePort(devicePort);
    }

    public String getPassword() {
        return mDBDeviceInfo.getDevicePassword();
    }

    public void setPassword(String password) {
        mDBDeviceInfo.setDevicePassword(password);
    }

    public String getUserName() {
        return mDBDeviceInfo.getDeviceUserName();
    }

    public void setUserName(String userName) {
        mDBDeviceInfo.setDeviceUserName(userName);
    }

    public String getDeviceUid() {
        return mDBDeviceInfo.getDeviceUid();
    }

    public String getDeviceUidUpperCase() {
        // toUpperCase without an argument follows the default locale. A record passed through
        // setDBDeviceInfo never holds a null uid here.
        return mDBDeviceInfo.getDeviceUid().toUpperCase();
    }

    public void setDeviceUid(String deviceUid) {
        mDBDeviceInfo.setDeviceUid(deviceUid);
    }

    public String getDeviceEmail() {
        return mDBDeviceInfo.getDeviceEmail();
    }

    public void setDeviceEmail(String deviceEmail) {
        mDBDeviceInfo.setDeviceEmail(deviceEmail);
    }

    public int getPushType() {
        return mDBDeviceInfo.getPushType();
    }

    public boolean getIsHttpPushType() {
        // Push types 1 and 2 both count as HTTP push. The stored default of 0 does not.
        return ((1 == getPushType()) || (2 == getPushType()));
    }

    private void setPushType(int pushType) {
        mDBDeviceInfo.setPushType(pushType);
    }

    public Boolean getIsPushOn() {
        return mDBDeviceInfo.getIsPushOn();
    }

    public void setIsPushOn(Boolean isPushOn) {
        mDBDeviceInfo.setIsPushOn(isPushOn);
    }

    public void setPushSuggestOpenNextTime(Boolean isPushSuggestOpenNextTime) {
        mDBDeviceInfo.setPushSuggestOpenNextTime(isPushSuggestOpenNextTime);
    }

    public Boolean getPushSuggestOpenNextTime() {
        return mDBDeviceInfo.getPushSuggestOpenNextTime();
    }

    /**
     * Smart home counts as open only when all five conditions hold. The && stops at the first
     * false one. The log lines below call each getter again, so the bind state on the cloud is
     * looked up a second time.
     */
    public Boolean getIsSmartHomeOpen(){
        //只有当设备开启智能家居，且在云端已绑定，且signature已开启，且已绑定到账号并支持智能家居，才被认为智能家居功能被开启
        boolean isSmartHomeOpen = getIsSmartHomeOpenOnCloud()
                && BindDeviceListManager.getBindStateOnCloud(getDeviceUid())
                && getIsSignatureOpen()
                && getIsBindToAccountDb()
                && getIsSupportSmartHome();

        Log.d("Device","getIsSmartHomeOpen:isSmartHomeOpenInCloud "+getIsSmartHomeOpenOnCloud());
        Log.d("Device","getIsSmartHomeOpen:getBindStateOnCloud "+ BindDeviceListManager.getBindStateOnCloud(getDeviceUid()));
        Log.d("Device","getIsSmartHomeOpen:getIsSignatureOpen "+getIsSignatureOpen());
        Log.d("Device","getIsSmartHomeOpen:getIsBindToAccountDb "+getIsBindToAccountDb());
        Log.d("Device","getIsSmartHomeOpen:getIsSupportSmartHome "+getIsSupportSmartHome());
        return isSmartHomeOpen;
    }

    /**
     * Unlike the other getters, this one tolerates a missing record or a null flag and returns
     * false, so getIsSupportAccountBind can fall back on it.
     */
    public boolean getIsSupportSmartHome() {
        if (mDBDeviceInfo != null && mDBDeviceInfo.getIsSupportSmartHome() != null) {
            return mDBDeviceInfo.getIsSupportSmartHome();
        }else{
            return false;
        }
    }

    public String getPushUID() {
        return mDBDeviceInfo.getPushUID();
    }

    public void setPushUID(String pushUID) {
        mDBDeviceInfo.setPushUID(pushUID);
    }

    public int getPushHandle() {
        return mDBDeviceInfo.getPushHandle();
    }

    public void setPushHandle(int pushHandle) {
        mDBDeviceInfo.setPushHandle(pushHandle);
    }

    public String getPushUIDKey() {
        return mDBDeviceInfo.getPushUIDKey();
    }

    public void setPushUIDKey(String pushUIDKey) {
        mDBDeviceInfo.setPushUIDKey(pushUIDKey);
    }

    public String getPushServerDb() {
        return mDBDeviceInfo.getDevicePushServer();
    }

    public void setPushServer(String pushServer) {
        mDBDeviceInfo.setDevicePushServer(pushServer);
    }

    public int getArmType() {
        return mDBDeviceInfo.getArmType();
    }

    public void setArmType(int armType) {
        mDBDeviceInfo.setArmType(armType);
    }

    public int getRefreshTokenRsp() {
        return mDBDeviceInfo.getTokenRefreshRsp();
    }

    public void setRefreshTokenRsp(int refreshTokenRsp) {
        mDBDeviceInfo.setTokenRefreshRsp(refreshTokenRsp);
    }

    public String getDeviceType() {
        return mDBDeviceInfo.getDeviceType();
    }

    public String getFirmwareVer() {
        return mDBDeviceInfo.getFirmwareVersion();
    }

    /**
     * Relies on setDBDeviceInfo having replaced a null flag with false. Otherwise unboxing would
     * throw.
     */
    public boolean getIsSupportCloud(){
        return mDBDeviceInfo.getIsSupportCloud();
    }

    /**
     * Either cloud support or smart home support is enough for binding to an account.
     */
    public boolean getIsSupportAccountBind() {
        return getIsSupportCloud() || getIsSupportSmartHome();
    }

    public String getModel() {
        return mDBDeviceInfo.getModel();
    }


}
