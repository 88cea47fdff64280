package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.MultiUpdateInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the channels and the cached remote config for one device. Native callbacks fill the cache
 * and then post cmd and response code to UIHandler.
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored {

    private ICallbackDelegate mGetCloudCfgCallback;


    private SoloUpdateStatusInfo mSoloUpdateStatusInfo;    //Solo版本的固件升级状态
    private boolean mNeedBeSetUseIFrame = false;              //是否需要设置使用全I帧解码



    //Cache device data
    private DeviceRemoteManager mDeviceRemoteManager;


    //Device keeps multi channels
    private ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * Guards mChannels; readers must take the read lock.
     */
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();

    private MultiUpdateInfo mMultiUpdateInfo;

    private RFDetector mRFDetector = new RFDetector();



    /**
     * Only devices in the cloud-bound list qualify; a null list counts as not bound. The callback
     * is registered only when getCloudCfgJni does not report a failure. On success it turns auto
     * upload on when it is off, keeping the currently selected streams.
     */
    private void openCloudUploadAfterLoginDevice() {

        List<String> cloudDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
        //Only bcCloud Bound device should be considered
        boolean isAssociateWithCloud = (cloudDeviceList != null) && cloudDeviceList.contains(getDeviceUid());
        if(!isAssociateWithCloud) {
            Log.d("Device","fail: mGetCloudCfgCallback not associated");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {

                int ret = getCloudCfgJni();
                if(!BC_RSP_CODE.isFailedNoCallback(ret)) {
                    // The delegate is created once and reused on later logins.
                    if (mGetCloudCfgCallback == null) {
                        mGetCloudCfgCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                boolean isAutoUpload = getDeviceRemoteManager().cloudConfigInfo.isAutoUpload;
                                if(!isAutoUpload) {

                                    //open cloud upload when it is off
                                    setCloudCfgJni(getDeviceRemoteManager().cloudConfigInfo.selectedStreamList, true);

                                    Log.d("Device", "successCallback: mGetCloudCfgCallback and open auto upload");
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d("Device", "failCallback: mGetCloudCfgCallback ");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d("Device", "timeoutCallback: mGetCloudCfgCallback ");
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG, Device.this, mGetCloudCfgCallback, true, 8);
                }
            }
        });
    }

    /**
     * Reconciles the board's push secret code with the local one. If the board returns an empty
     * code, nothing happens. If push is off or the local code is empty, the board's code is
     * adopted directly. If push is on, the codes differ and push goes over HTTP, the token is
     * removed from the server first. Equal codes change nothing.
     */
    private void syncPushSecretKeyWithBoardEnd() {
        Log.d(getClass().getName(),"fortest (syncPushSecretKeyWithBoardEnd) --- ");
        final String secretCode = JniAPI.nativeGetPushSecretCode(getDeviceHandle());
        final String localPushSecretCode = getPushSecretCode();
        if(!TextUtils.isEmpty(secretCode)) {
            if(getIsPushOn() && !TextUtils.isEmpty(localPushSecretCode)) {
                //unbind unused app push Token
                if(!secretCode.equals(localPushSecretCode) && getIsHttpPushType()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            //offline Token for unbind
                            Runnable successRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    setPushSecretCodeDb(secretCode);
                                }
                            };
                            // The board's code is stored only through successRunnable passed here,
                            // not right after the call.
                            HTTPRemovePushTokenFromServer(successRunnable, true);
                        }
                    });

                }
            }
            else {
                setPushSecretCodeDb(secretCode);
            }
        }

    }

    /**
     * Runs only when ability data is absent and this is a battery device. On the device thread it
     * requests battery info for every channel not flagged as chargeable.
     */
    private void requestBatteryInfoOnLogin() {
        if(!isHasAbilityData()){
        if(isBatteryDevice()) {
            post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Channel> channelList = getChannelListUnsorted();
                    for(Channel channel:channelList) {
                        if(!channel.getIsChargeableCamera()){
                            channel.requestBatteryInfo();
                        }
                    }
                }
            });
        }
        }
    }

    private void requestDeviceName() {
        post(new Runnable() {
            @Override
            public void run() {
                remoteGetSysGeneralCfgJni();
            }
        });
    }

    private void startAlarmReportInDeviceThread() {
        post(new Runnable() {
            @Override
            public void run() {
                //Open AlarmReport for Push
                JniAPI.nativeRemoteStartAlarmReport(getDeviceHandle());
            }
        });
    }

    /**
     * Sets the all-I-frame flag when any channel has no encode profiles, or any main profile is
     * wider than 1920 or taller than 1080. A 2560x1440 profile sets it; exactly 1920x1080 does
     * not. This method only ever sets the flag to true, and it always pushes the result to the
     * native side afterwards.
     */
    private void innerResetDeviceIFrameInfos() {
        // The read lock keeps the channel list from changing while it is walked. It is released
        // before updateDevicesUseIFrameInfo, so the post there runs without holding the lock.
        mListChannelsLock.readLock().lock();
        for(int i= 0 ; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            ArrayList<EncodeProfile> profiles = channel.getEncodeProfiles();
            if(profiles == null || profiles.size() == 0) {
                mNeedBeSetUseIFrame = true;
                // A channel with no profiles settles the result, so the remaining channels are not
                // inspected.
                break;
            }
            for(EncodeProfile profile: profiles) {
                if(profile.getMainProfile().getWidth() > 1920 || profile.getMainProfile().getHeight() > 1080) {
                    mNeedBeSetUseIFrame = true;
                    // This break leaves only the profile loop. The outer loop goes on to the next
                    // channel, but that cannot clear a flag that is already set.
                    break;
                }
            }
        }
        mListChannelsLock.readLock().unlock();
        updateDevicesUseIFrameInfo();
    }

    /**
     * Decides one value and applies it to both preview and replay on the device thread.
     * All-I-frame is used only when the flag is set and hardware decoding is off. Flag true with
     * hardware decoding off gives true; every other combination gives false.
     */
    public void updateDevicesUseIFrameInfo() {
        final boolean iFrame;
        if(mNeedBeSetUseIFrame) {
            iFrame = true;
        }
        else {
            iFrame = false;
        }
        //当打开硬解码时，不使用全I帧开关
        boolean isHardwareDecodeOpen = GlobalApplication.getInstance().getIsHardwareDecodeOpen();
        final boolean frame = !isHardwareDecodeOpen && iFrame;
        post(new Runnable() {
            @Override
            public void run() {
               JniAPI.nativeSetDeviceIFramePreview(getDeviceHandle(), frame);
                JniAPI.nativeSetDeviceIFrameReplay(getDeviceHandle(), frame);
            }
        });
    }

	/**
	 * Creates Record if absent, then overwrites all of its fields and notifies the UI with the
	 * original cmd. When the manager is null it returns without posting any message.
	 */
	public void getRecordConfigCallback(int cmd, final int respondCode, final boolean bOverWrite,
                                        final int iPackageTime, final int iPostRecordTime, final boolean bPreRecord, final int[] timeList) {
        if (mDeviceRemoteManager == null) {
            Log.e("Device", "(getRecordConfigCallBack) --- mDeviceRemoteManager is null");
            return;
        }
        Log.e("Device", "(getRecordConfigCallBack) --- bOverWrite:" + bOverWrite + ";iPackageTime=" + iPackageTime + "; iPostRecordTime =" + iPostRecordTime + ";bPreRecord=" + bPreRecord);
        if (mDeviceRemoteManager.getRecord() == null) {
            Log.e("Device", "(getRecordConfigCallBack) ---record is null");
            mDeviceRemoteManager.setRecord(new Record());
        }

        Record record = mDeviceRemoteManager.getRecord();
        record.setIsOverWrite(bOverWrite);
        record.setIsPreRecord(bPreRecord); //preRecord
        record.setPostRecord(iPostRecordTime);
        record.setRecordDur(iPackageTime);
        record.setTimeList(timeList);

        UIHandler.getInstance().postMessage(this, cmd, respondCode);
        return;
    }


    /**
     * When the manager is null it only logs, and no UI message is posted.
     */
    public void networkStateCallback(int cmd, final int respondCode,
                                     final int ipObtain, final int autoDns, final String ip, final String mask,
                                     final String gateway, final String mac, final String dns1, final String dns2) {
        Log.d("Device", "(networkStateCallback) --- ");
        if (getDeviceRemoteManager() == null) {
            Log.e("Device", "(networkStateCallback) --- getDeviceRemoteManager() is null");
        }
        else {
            if (getDeviceRemoteManager().getNetworkStateInfo() == null) {
                getDeviceRemoteManager().setNetworkStateInfo(new NetworkStateInfo());
            }
            getDeviceRemoteManager().getNetworkStateInfo().setIpObtain(ipObtain);
            getDeviceRemoteManager().getNetworkStateInfo().setAutodns(autoDns);
            getDeviceRemoteManager().getNetworkStateInfo().setIp(ip);
            getDeviceRemoteManager().getNetworkStateInfo().setMask(mask);
            getDeviceRemoteManager().getNetworkStateInfo().setGateway(gateway);
            getDeviceRemoteManager().getNetworkStateInfo().setMac(mac);
            getDeviceRemoteManager().getNetworkStateInfo().setDns1(dns1 );
            getDeviceRemoteManager().getNetworkStateInfo().setDns2(dns2 );

            UIHandler.getInstance().postMessage(this,cmd,respondCode);
        }
        return;
    }

    public void autoUpdateCallback(int cmd, final int respondCode, final int isEnable) {

        if(getDeviceRemoteManager() == null) {
            Log.e("Device","(autoUpdateCallback) --- getDeviceRemoteManager() is null");
            return;
        }
        if(getDeviceRemoteManager().getAutoUpgradeInfo() == null) {
            getDeviceRemoteManager().setAutoUpgradeInfo(new AutoUpgradeInfo());
        }

        // Any nonzero value means enabled; for example 2 counts as true.
        getDeviceRemoteManager().getAutoUpgradeInfo().setIsAutoUpgrade(isEnable == 0 ? false : true);

        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }


    public void hasNewFirmwareCallback(final int cmd, final int respondCode, final int hasNewFirmware,
                                       final int isMultiUpdate) {
        if(getDeviceRemoteManager() == null) {
            Log.e("Device","(hasNewFirmwareCallback) --- getDeviceRemoteManager() is null");
            return;
        }

        Log.d(getClass().getName()," hasNewFirmwareCallback: hasNewFirmware = " + hasNewFirmware);
        // Any nonzero value counts as true, the same for the multi-update flag below.
        setIsHasNewFirmware(hasNewFirmware != 0);

        setIsMultiUpdateWay(isMultiUpdate != 0);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }


    /**
     * A zero iIsMultiDeviceUpdate takes the solo path, which uses upgradeStatus, packetSize and
     * downloadSize and ignores the station fields. A nonzero value takes the multi path, which
     * uses the station fields and the camera count and ignores the solo fields.
     */
    public void upgradeStatusCallback(int cmd, final int respondCode, final int upgradeStatus,
                                            final int packetSize, final int downloadSize,
                                            final int iIsMultiDeviceUpdate, final int baseDeviceUpdateState, final int baseDownloadSize,
                                            final int basePacketSize, final int multiCameraSize) {
        if(iIsMultiDeviceUpdate == 0) { //solo update
            if(mSoloUpdateStatusInfo == null) {
                mSoloUpdateStatusInfo = new SoloUpdateStatusInfo();
            }

            //保存旧FwVer号用来校验
            if(mSoloUpdateStatusInfo.getUpgradeStatus() == 3
                && upgradeStatus == 4) {
                saveFwVersionBeforeUpgradeForCompare(getFirmwareVer());
            }

            mSoloUpdateStatusInfo.setUpgradeStatus(upgradeStatus);
            mSoloUpdateStatusInfo.setPacketSize(packetSize);
            mSoloUpdateStatusInfo.setDownloadSize(downloadSize);

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        } else { //multi update
            if(mMultiUpdateInfo == null) {
                mMultiUpdateInfo = new MultiUpdateInfo();
            }
            mMultiUpdateInfo.isMultiDeviceUpdate = true;
            mMultiUpdateInfo.stationUpdateStatus = baseDeviceUpdateState;
            mMultiUpdateInfo.stationPacketSize = basePacketSize;
            mMultiUpdateInfo.stationDownloadSize = baseDownloadSize;

            mMultiUpdateInfo.updateCameraSize = multiCameraSize;
            // A zero camera count empties the per-camera list. Otherwise that list is rebuilt only
            // by updateCameraListStatusElementCallback.
            if(multiCameraSize == 0) {
                mMultiUpdateInfo.updatableCameraInfoList.clear();
            }
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }
    }


    /**
     * Camera elements arrive one per call. Index 0 starts a new list and later indices append in
     * arrival order. No UI message is posted here. The constructor takes the packet size before
     * the download size, the reverse of this method's parameter order.
     */
    public void updateCameraListStatusElementCallback(final int cmd, final int bcRspCode, final int channelId,
                                                      final int channelUpdateState, final int iDownloadSize, final int iPacketSize,
                                                      final int listSize, final int index) {
        if(mMultiUpdateInfo == null) {
            mMultiUpdateInfo = new MultiUpdateInfo();
        }
        if(index == 0) {
            mMultiUpdateInfo.updatableCameraInfoList.clear();
        }
        mMultiUpdateInfo.updatableCameraInfoList.add(mMultiUpdateInfo.new CameraUpdateInfo(channelId,
                channelUpdateState, iPacketSize, iDownloadSize));
    }


    /**
     * Copies every RF detector field, treating a nonzero isSupportSensitivity as true. The enable
     * state is also written to the DB record before the UI is notified.
     */
    public void deviceRfGetCallback(int cmd, final int respondCode,
                                    final boolean isCopyTo, final int rfId,
                                    final boolean enable, final int invalid, final boolean isAudioWarning,
                                    final boolean isPushOpen, boolean isSendEmail, final boolean isRecord,
                                    final int[] timeTable, int isSupportSensitivity, int sensitivityMode
        ,int iSensitivityValue, boolean bReduceFalseAlarm)
    {
        mRFDetector.setIsEnable(enable);
        mRFDetector.setRfId(rfId);
        mRFDetector.setIsCopyTo(isCopyTo);
        mRFDetector.setInvalid(invalid);
        mRFDetector.setIsAudioWarning(isAudioWarning);
        mRFDetector.setIsSendPush(isPushOpen);
        mRFDetector.setIsSendEmail(isSendEmail);
        mRFDetector.setIsRecord(isRecord);
        mRFDetector.setTimeTable(timeTable);

        mRFDetector.setIsSupportSensitivity(isSupportSensitivity == 0? false : true);
        mRFDetector.setSensitivityMode(sensitivityMode);
        mRFDetector.setSensitivityValue(iSensitivityValue);
        mRFDetector.setIsReduceFalseAlarm(bReduceFalseAlarm);

        getDBDeviceInfo().setIsRfAlarmOpen(enable);
        GlobalAppManager.getInstance().updateDeviceInDB(this);

        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * Only logs; it caches nothing and posts no UI message.
     */
    public void getAutoRebootCfgCallBack(final int cmd, final int respondCode, boolean isEnabled,
                                         int day, int hour, int min, int second) {
        Log.e("Device", "(getAutoRebootCfgCallBack) --- isEnabled=" + isEnabled + "day" + day + "hour" + hour + "min" + min + "second" + second);
    }

    /**
     * Creates EmailInfo if absent, then overwrites every field. The port is stored as text, for
     * example 465 becomes "465".
     */
    public void getEmailConfigCallBack(int cmd, final int respondCode,
                                       String account,
                                       String password, int emailAddressMaxLength, String receiverOne, String receiverTwo, String
                                               receiverThree, String smtpServer,
                                       boolean bSSL, int iSmtpPort, int iAttachment, boolean bSupportVideo,
                                       boolean bSupportTextType, int iWithText,int iMailInterval, byte[] senderNickName,
                                       int senderPasswordMaxLen)
    {
        if (mDeviceRemoteManager == null) {
            Log.e("Device", "(getEmailConfigCallBack) --- mDeviceRemoteManager is null");
            return;
        }

        if (mDeviceRemoteManager.getEmailInfo() == null) {
            mDeviceRemoteManager.setEmailInfo(new EmailInfo());
        }

        String nickname = "";
        try {
            // A null byte array throws here and is caught, leaving the nickname empty.
            nickname = new String(senderNickName, "utf8");
        } catch (Exception e) {
        }

        EmailInfo emailInfo = mDeviceRemoteManager.getEmailInfo();

        emailInfo.setSenderAddress(account);
        emailInfo.setPassword(password);
        emailInfo.setEmailAddressMaxLength(emailAddressMaxLength);
        emailInfo.setRecAdd1(receiverOne);
        emailInfo.setRecAdd2(receiverTwo);
        emailInfo.setRecAdd3(receiverThree);
        emailInfo.setSMTPServer(smtpServer);
        emailInfo.setSMTPPort(String.valueOf(iSmtpPort));
        emailInfo.setIsEnableSSl(bSSL);
        emailInfo.setAttachType(iAttachment);
        emailInfo.setInterval(iMailInterval);
        emailInfo.setIsSupportTextType(bSupportTextType);
        emailInfo.setPictureAttachType(iWithText);
        emailInfo.setSenderNickname(nickname);
        emailInfo.setIsSupportVideoAttachment(bSupportVideo);
        emailInfo.setSenderPasswordMaxLen(senderPasswordMaxLen);
        Log.d(getClass().getName(),"fortest (getEmailConfigCallBack) --- ");
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }


    /**
     * The name change is handled before the manager check. The rename is therefore stored in the
     * DB and DEVICE_NAME_CHANGE is posted even when the remote manager is null. dateFormat is
     * received but not stored.
     */
    public void generalStateCallback(int cmd, final int respondCode,
                                      final int standard, final int timezone, final int dateFormat, final int timeFormat,
                                      final int iYear, final int iMonth, final int iDay, final int iHour,
                                      final int iMin, final int iSecond, final byte[] deviceName, final int deviceId, final int language) {


        String deviceNameString = "";
        try {
            deviceNameString = new String(deviceName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requires getDeviceName() to be non-null.
        if (!getDeviceName().equals(deviceNameString)) {
            Log.d(getClass().getName(),"generalStateCallback: deviceName change " + deviceNameString);
            setDeviceName(deviceNameString);

            GlobalAppManager.getInstance().updateDeviceInDB(this);

            // This is a separate message from the cmd reply, so name-change listeners are notified
            // on their own.
            UIHandler.getInstance().postMessage(this, BC_CMD_E.DEVICE_NAME_CHANGE.getValue(), BC_RSP_CODE.E_BC_RSP_OK.getValue());//通知页面更新
        }

        if (getDeviceRemoteManager() == null) {
            Log.e("Device", "(generalStateCallback) --- getDeviceRemoteManager() is null");
        }
        else {
            if (getDeviceRemoteManager().getSysGeneral() == null) {
                getDeviceRemoteManager().setSysGeneral(new BCSYSGeneral());
            }

            getDeviceRemoteManager().getSysGeneral().mVideStandard = BCSYSGeneral.BC_TVSYSTEM_E.enumForValue(standard);
            getDeviceRemoteManager().getSysGeneral().mTimezone = timezone;
            getDeviceRemoteManager().getSysGeneral().mTimeFormat = BCSYSGeneral.BC_TIME_FMT_E.enumForValue(timeFormat);

            getDeviceRemoteManager().getSysGeneral().mYear = iYear;
            getDeviceRemoteManager().getSysGeneral().mMonth = iMonth;
            getDeviceRemoteManager().getSysGeneral().mDay = iDay;
            getDeviceRemoteManager().getSysGeneral().mHour = iHour;
            getDeviceRemoteManager().getSysGeneral().mMin = iMin;
            getDeviceRemoteManager().getSysGeneral().mSecond = iSecond;
            getDeviceRemoteManager().getSysGeneral().mDeviceName = deviceNameString;
            getDeviceRemoteManager().getSysGeneral().mDeviceId = deviceId;
            getDeviceRemoteManager().getSysGeneral().mLanguage = language;

            UIHandler.getInstance().postMessage(this, cmd,respondCode);
        }

        return;
    }
}
