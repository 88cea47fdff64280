package com.android.bc.devicemanager;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.URLRequest.account.GetSupportCloudFwVerRequest;
import com.android.bc.URLRequest.account.GetSupportSmartHomeFwVerRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.SynchronizeWifiRsp;
import java.util.ArrayList;

public class Device implements OnlineMonitored, Parcelable, Cloneable {

    /**
     * Handles the device's system-info reply. Each byte array is decoded as UTF-8. If one decode
     * throws, the fields after it keep "" and the rest of the method still runs with those empty
     * values.
     */
    public void systemCallback(int cmd, int respondCode, byte[] cName,
                               byte[] cType, byte[] cSerialNo, byte[] cBuildDay, byte[] cHardwareVer,
                               byte[] cCfgVer, byte[] cFirmwareVer, byte[] cDetail, byte[] CC3200Ver,
                               byte[] cSpVer) {
        String name = "";
        String type = "";
        String buildDay = "";
        String hardWareVer = "";
        String cfgVer = "";
        String firmwareVer = "";
        String detail = "";
        String cc32000ver = "";
        String spVer = "";

        try {
            name = new String(cName, "utf-8");
            type = new String(cType, "utf-8");
            new String(cSerialNo, "utf-8");
            buildDay = new String(cBuildDay, "utf-8");
            hardWareVer = new String(cHardwareVer, "utf-8");
            cfgVer = new String(cCfgVer, "utf-8");
            firmwareVer = new String(cFirmwareVer, "utf-8");
            detail = new String(cDetail, "utf-8");
            cc32000ver = new String(CC3200Ver, "utf-8");
            spVer = new String(cSpVer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called with the newly reported firmware version before the stored versions are
        // overwritten below.
        checkNeedUpgradeBoard(firmwareVer);

        // A version saved before an upgrade: report whether the running firmware changed
        if (!TextUtils.isEmpty(mDBDeviceInfo.getFwVersionBeforeUpgrade())) {
            boolean isUpgradeSuccess = false;
            int msg = BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED.getValue();
            if (firmwareVer.equals(mDBDeviceInfo.getFwVersionBeforeUpgrade())) {
                isUpgradeSuccess = false;
            } else {
                isUpgradeSuccess = true;
            }

            // The message code is the same either way, and only the argument tells the results
            // apart: 1 for success, 0 for failure. For example, if the saved version and the
            // reported version are both "2.0.1", 0 is posted. Clearing the saved version
            // afterwards means later replies do not report again.
            UIHandler.getInstance().postMessage(this, msg, isUpgradeSuccess ? 1 : 0);
            saveFwVersionBeforeUpgradeForCompare("");
        }

        if (mDBDeviceInfo != null) {
            String tempHardwareVer = mDBDeviceInfo.getHardwareVerString();
            // The DB row is written and ability observers notified only when hardware version,
            // firmware version or model changed, so repeated identical replies cause no write. A
            // null stored hardware version counts as a change.
            if (null == tempHardwareVer
                    || !tempHardwareVer.equals(hardWareVer)
                    || !firmwareVer.equals(mDBDeviceInfo.getFirmwareVersion())
                    || !type.equals(mDBDeviceInfo.getModel())) {
                mDBDeviceInfo.setHardwareVerString(new String(hardWareVer));
                mDBDeviceInfo.setFirmwareVersion(firmwareVer);
                mDBDeviceInfo.setModel(type);
                GlobalAppManager.getInstance().updateDeviceInDB(this);
                mObservable.deviceAbilityChanged();
            }
        }

        // A cloud firmware check is queued only while no request object exists. onFailed resets it
        // to null, so a failed check is tried again on the next system reply and a successful one
        // is not repeated.
        if (mGetSupportCloudFwVerRequest == null && AppClient.getIsReolinkClient()) {
            String deviceModel = getModel();
            if ("E1-Zoom".equalsIgnoreCase(deviceModel)
                    || "E1 Zoom".equalsIgnoreCase(deviceModel)
                    || "E1-Pro".equalsIgnoreCase(deviceModel)
                    || "E1 Pro".equalsIgnoreCase(deviceModel)
                    || "E1".equalsIgnoreCase(deviceModel)) {

                post(new Runnable() {
                    @Override
                    public void run() {
                        getNewCloudFw();
                    }
                });
            }
        }

        // The smart-home firmware check follows the same rule: only onFailed clears the request,
        // allowing a later retry.
        if (mGetSupportSmartHomeFwVerRequest == null && AppClient.getIsReolinkClient()) {
            post(new Runnable() {
                @Override
                public void run() {
                    getNewSmartHomeFw();
                    Log.d("Device", "run: getNewSmartHomeFw      ");
                }
            });
        }

        // The system info is built from the same decoded strings and handed to the remote manager
        // before the UI message is posted.
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setDeviceName(name);
        systemInfo.setModel(type);
        systemInfo.setBuildNo(buildDay);
        systemInfo.setHwNo(hardWareVer);
        systemInfo.setCfgVer(cfgVer);
        systemInfo.setFwVer(firmwareVer);
        systemInfo.setDetails(detail);
        systemInfo.setCC3200Ver(cc32000ver);
        systemInfo.setCSpVer(spVer);

        if (mDeviceRemoteManager != null) {
            mDeviceRemoteManager.setSystemInfo(systemInfo);
        }

        Log.d("Device", "(systemCallback) --- ");
        UIHandler.getInstance().postMessage(this, cmd, respondCode);

        // The profile request is sent only while profile info is missing, but the upload below
        // runs on every reply.
        if (getProfileDeviceInfo() == null) {
            new GetProfileDeviceInfoRequest(this, null).sendRequestAsync();
        }

        uploadProfileInfoToServer(systemInfo);
    }

    /**
     * 可能会支持云功能的设备
     */
    public boolean isMaySupportCloudFunctionDevice() {
        // Returns true for the listed P2P types and for the listed model names in any letter case.
        // The one model compared together with its hardware version matches only when both strings
        // are equal exactly, case included.
        BC_SONG_P2P_TYPE_E songP2PTYPE = getSongP2PType();

        String deviceModel = getModel();

        boolean isC1 = "C1-Pro".equals(deviceModel);

        boolean isE1;

        String hardwareVer = getHardwareVer();

        boolean isC1Pro = isC1 && "IPC_3816MPT".equals(hardwareVer);

        isE1 = "E1-Zoom".equalsIgnoreCase(deviceModel)
                || "E1 Zoom".equalsIgnoreCase(deviceModel)
                || "E1-Pro".equalsIgnoreCase(deviceModel)
                || "E1 Pro".equalsIgnoreCase(deviceModel)
                || "E1".equalsIgnoreCase(deviceModel);

        return BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT == songP2PTYPE
                || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO == songP2PTYPE
                || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BATTERY_CARD == songP2PTYPE
                || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_2 == songP2PTYPE
                || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_3 == songP2PTYPE
                || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_PRO == songP2PTYPE
                || isC1Pro
                || isE1;
    }

    private GetSupportSmartHomeFwVerRequest mGetSupportSmartHomeFwVerRequest;
    private GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback mGetSupportSmartHomeFwVerCallback;

    /**
     * Without a firmware version nothing is sent and the call is only logged. The callback is
     * created once and reused, while every call builds a new request object.
     */
    private void getNewSmartHomeFw() {
        String fwVer = getFirmwareVer();
        if (TextUtils.isEmpty(fwVer)) {
            Log.d(getClass().getName(), " (getNewCloudFw) --- "
                    + "firmwareVer is empty but it is a param to get newer version");
        } else {
            if (null == mGetSupportSmartHomeFwVerCallback) {
                mGetSupportSmartHomeFwVerCallback = new GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback() {
                    @Override
                    public void onSuccess(boolean isNeedUpdate, String url, int size, String version) {
                        // Persists whether newer firmware with smart-home support exists. The
                        // request field stays set, so no further checks run until a failure clears
                        // it.
                        mDBDeviceInfo.setIsNewFirmwareSupportSmartHome(isNeedUpdate);
                        GlobalAppManager.getInstance().updateDeviceInDB(Device.this);
                    }

                    @Override
                    public void onFailed(int errorCode, String description) {
                        mGetSupportSmartHomeFwVerRequest = null;

                    }
                };
            }
            mGetSupportSmartHomeFwVerRequest = new GetSupportSmartHomeFwVerRequest(getDeviceUid(),
                    fwVer, mGetSupportSmartHomeFwVerCallback);
            mGetSupportSmartHomeFwVerRequest.cancelTask();
            mGetSupportSmartHomeFwVerRequest.sendRequestAsync();
            Log.d("Device", "getNewSmartHomeFw: ");
        }
    }

    private GetSupportCloudFwVerRequest mGetSupportCloudFwVerRequest;
    private GetSupportCloudFwVerRequest.GetVerCallback mGetSupportCloudFwVerCallback;

    public String mE1ServerVersion;

    /**
     * Returns true only when a request was sent. It returns false for devices that cannot support
     * cloud functions, for an empty firmware version, and while a request object already exists.
     */
    public boolean getNewCloudFw() {
        boolean isRequestIssuedSuccessfully = false;

        if (!isMaySupportCloudFunctionDevice()) {
            return isRequestIssuedSuccessfully;
        }

        String firmwareVer = getFirmwareVer();
        if (TextUtils.isEmpty(firmwareVer)) {
            Log.d(getClass().getName(), " (getNewCloudFw) --- "
                    + "firmwareVer is empty but it is a param to get newer version");
        } else {

            if (null == mGetSupportCloudFwVerRequest) {
                mGetSupportCloudFwVerCallback = new GetSupportCloudFwVerRequest.GetVerCallback() {
                    @Override
                    public void onSuccess(boolean isNeedUpdate, String url, int size, String version) {

                        // The URL is stored only when an update is needed. Otherwise "" overwrites
                        // any earlier URL, which makes getIsCanUpdateToSupportCloud false.
                        String newUrlToSave = "";
                        if (isNeedUpdate) {
                            newUrlToSave = url;
                        }

                        String deviceModel = getModel();
                        boolean isE1 = "E1-Zoom".equalsIgnoreCase(deviceModel)
                                || "E1 Zoom".equalsIgnoreCase(deviceModel)
                                || "E1-Pro".equalsIgnoreCase(deviceModel)
                                || "E1 Pro".equalsIgnoreCase(deviceModel)
                                || "E1".equalsIgnoreCase(deviceModel);

                        // firmwareVer is the value captured when the request was built. For the
                        // listed models, a server version different from it forces a DB write even
                        // when the URL is unchanged, and that version is kept in mE1ServerVersion.
                        boolean isNeedRecord = isE1 && !firmwareVer.equals(version);

                        if (isNeedRecord || null == mDBDeviceInfo.getSupportCloudNewFirmwareUrl()
                                || !mDBDeviceInfo.getSupportCloudNewFirmwareUrl().equals(newUrlToSave)) {
                            mDBDeviceInfo.setSupportCloudNewFirmwareUrl(newUrlToSave);
                            GlobalAppManager.getInstance().updateDeviceInDB(Device.this);
                        }

                        if (isNeedRecord) {
                            mE1ServerVersion = version;
                        }

                        // The result is posted 1500 ms later with argument 0. onFailed posts -1
                        // after the same delay.
                        UIHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UIHandler.getInstance().postMessage(Device.this
                                        , BC_CMD_E.GET_HAS_NEW_CLOUD_FW.getValue(), 0);
                            }
                        }, 1500);
                    }

                    @Override
                    public void onFailed(int errorCode, String description) {
                        // Clearing the request lets the next getNewCloudFw call send again and
                        // makes isHasGetCloudFwNewVerSuccess return false.
                        mGetSupportCloudFwVerRequest = null;

                        UIHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UIHandler.getInstance().postMessage(Device.this
                                        , BC_CMD_E.GET_HAS_NEW_CLOUD_FW.getValue(), -1);
                            }
                        }, 1500);
                    }
                };

                if (null == mGetSupportCloudFwVerRequest) {
                    mGetSupportCloudFwVerRequest = new GetSupportCloudFwVerRequest(firmwareVer,
                            getDeviceUid(), mGetSupportCloudFwVerCallback);
                } else {
                    mGetSupportCloudFwVerRequest.setGetVerCallback(mGetSupportCloudFwVerCallback);
                    mGetSupportCloudFwVerRequest.setCurrentFwVer(firmwareVer);
                }
                mGetSupportCloudFwVerRequest.cancelTask();
                mGetSupportCloudFwVerRequest.sendRequestAsync();
                isRequestIssuedSuccessfully = true;
            }
        }

        return isRequestIssuedSuccessfully;
    }

    /**
     * Returns false before any request is made and after a failure, because onFailed clears the
     * request.
     */
    public boolean isHasGetCloudFwNewVerSuccess() {
        return null != mGetSupportCloudFwVerRequest && mGetSupportCloudFwVerRequest.isHasCallbackSuccess;
    }

    public String getSupportCloudNewFirmwareUrl() {
        return mDBDeviceInfo.getSupportCloudNewFirmwareUrl();
    }

    public void setSupportCloudNewFirmwareUrl(String supportCloudNewFirmwareUrl) {
        mDBDeviceInfo.setSupportCloudNewFirmwareUrl(supportCloudNewFirmwareUrl);
    }

    public boolean getIsNewFirmwareSupportSmartHome() {
        return mDBDeviceInfo.getIsNewFirmwareSupportSmartHome();
    }

    public void setIsNewFirmwareSupportSmartHome(boolean b) {
        this.mDBDeviceInfo.setIsNewFirmwareSupportSmartHome(b);
    }

    /**
     * True only when a non-empty update URL is stored.
     */
    public boolean getIsCanUpdateToSupportCloud() {
        return !TextUtils.isEmpty(getSupportCloudNewFirmwareUrl());
    }

    /**
     * Called once per scanned network. Index 0 starts a fresh list. When no wifi info exists yet,
     * a new BCWifiInfo is created instead and entries are appended to its list. A decode failure
     * drops only that entry. Both flags are true only for the value 1.
     */
    public void wifiUdidListCallback(int cmd
            , int bcRspCode, byte[] udid, int signal, int index
            , int isEncrypt, int isSupportEncrypt) {

        if (null == mDeviceRemoteManager) {
            Log.e("Device", "(wifiUdidListCallback) --- mDeviceRemoteManager is null");
            return;
        }

        if (null == mDeviceRemoteManager.getWifiInfo()) {
            mDeviceRemoteManager.setWifiInfo(new BCWifiInfo());
        } else if (index == 0) {
            mDeviceRemoteManager.getWifiInfo().setUdidList(new ArrayList<>());
        }

        try {
            String tmpUdid = new String(udid, "utf8");
            BCWifiInfo bcWifiInfo = mDeviceRemoteManager.getWifiInfo();
            BCUdid bcUdid = new BCUdid();
            bcUdid.setSignal(signal);
            bcUdid.setUdid(tmpUdid);
            bcUdid.setIsEncrypt(isEncrypt == 1);
            bcUdid.setIsSupportEncrypt(isSupportEncrypt == 1);
            bcWifiInfo.getUdidList().add(bcUdid);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decode failures leave ssid and password as "" without any log. The existing wifi info is
     * updated in place, so the scanned list is kept.
     */
    public void getWifiInfoCallback(int cmd, int respondCode, int mode
            , byte[] cSsid, int channelindex, int authMode
            , int type, byte[] password, int listSize) {

        if (null == mDeviceRemoteManager) {
            Log.e("Device", "(getWifiInfoCallback) --- mDeviceRemoteManager is null");
            return;
        }

        if (null == mDeviceRemoteManager.getWifiInfo()) {
            mDeviceRemoteManager.setWifiInfo(new BCWifiInfo());
        }

        String ssid = "";
        String password2String = "";
        try {
            ssid = new String(cSsid, "utf8");
            password2String = new String(password, "utf8");
        } catch (Exception e) {
        }

        BCWifiInfo bcWifiInfo = mDeviceRemoteManager.getWifiInfo();
        bcWifiInfo.setMode(mode);
        bcWifiInfo.setSSid(ssid);
        bcWifiInfo.setChannelIndex(channelindex);
        bcWifiInfo.setAuthmod(authMode);
        bcWifiInfo.setEncryptType(type);
        bcWifiInfo.setPassword(password2String);
        bcWifiInfo.setListSize(listSize);

        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * ability is a bit mask: 0x01 main, 0x02 sub, 0x04 ext. For example, ability 5 supports main
     * and ext but not sub. streamType is stored unchanged.
     */
    public static class NasConfig {
        public int ability;
        public int streamType;
        public static int BC_NAS_CFG_STREAM_MAIN = 0x01;
        public static int BC_NAS_CFG_STREAM_SUB = 0x02;
        public static int BC_NAS_CFG_STREAM_EXT = 0x04;

        public NasConfig(int iStreamAbility, int iStreamCfg) {
            this.streamType = iStreamCfg;
            this.ability = iStreamAbility;
        }

        public boolean isSupportMain() {
            return (ability & BC_NAS_CFG_STREAM_MAIN) > 0;
        }

        public boolean isSupportSub() {
            return (ability & BC_NAS_CFG_STREAM_SUB) > 0;
        }

        public boolean isSupportExt() {
            return (ability & BC_NAS_CFG_STREAM_EXT) > 0;
        }
    }

    public void getNasCfgCallback(int cmd
            , int respondCode, int iStreamAbility, int iStreamCfg) {
        this.mNasConfig = new NasConfig(iStreamAbility, iStreamCfg);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    //BaseBindInfo List
    private BaseBindInfoList baseBindInfolist;

    private BCWifiInfo mBaseWifiQrCode;

    /**
     * Entries arrive one per call with index 0 to size-1, and index 0 replaces the list. With size
     * 0 the list is emptied and the message is posted once from the check below. With size > 0 it
     * is posted after the last entry.
     */
    public void getBindInfoCallback(int cmd, int respondCode, byte[] cDevName, byte[] cUID
            , int iBindStatus, int index, int size) {

        String cDevNameStr = "";
        String cUIDStr = "";
        try {
            cDevNameStr = new String(cDevName, "utf8");
            cUIDStr = new String(cUID, "utf8");
        } catch (Exception e) {
        }

        if (index == 0) {
            baseBindInfolist = new BaseBindInfoList();
            baseBindInfolist.setiSize(size);
        }

        BaseBindInfo bindInfo = new BaseBindInfo();
        bindInfo.setcDevName(cDevNameStr);
        bindInfo.setcUID(cUIDStr);
        bindInfo.setiBindStatus(iBindStatus);

        if (0 == size) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

        if (size > 0) {
            baseBindInfolist.getBindInfoList().add(bindInfo);
            Log.d("Device", "getBindInfoCallback: mChannels.size = " + mChannels.size());
            // Grows the channel count to cover this entry's position. For example, the third entry
            // with 2 channels sets the count to 3. The DB is updated only if the device is already
            // stored.
            if (mChannels.size() < baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1) {
                setChannelCount(baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1);
                if (GlobalAppManager.getInstance().isDeviceExist(this)) {
                    GlobalAppManager.getInstance().updateDeviceInDB(this);
                }
            }
            Channel channel = mChannels.get(baseBindInfolist.getBindInfoList().indexOf(bindInfo));
            channel.setIsBaseBindingChannel(iBindStatus == 1);
            Log.d("Device", "getBindInfoCallback: mChannels.size = " + mChannels.size());
            if (mChannels.size() < baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1) {
                setChannelCount(baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1);
                if (GlobalAppManager.getInstance().isDeviceExist(this)) {
                    GlobalAppManager.getInstance().updateDeviceInDB(this);
                }
            }

            channel = mChannels.get(baseBindInfolist.getBindInfoList().indexOf(bindInfo));
            channel.setIsBaseBindingChannel(iBindStatus == 1);
            channel.setBaseBindingChannelName(cDevNameStr);
            channel.setBaseBindingChannelUID(cUIDStr);
        }

        if (index == size - 1) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }
    }

    /**
     * cmdIdx indexes the bind list. On success only the local entry is marked unbound (status 0).
     * The message is posted on failure too, but not when no list is held.
     */
    public void baseUnbindCallback(int cmd, int respondCode, int cmdIdx) {
        if (baseBindInfolist == null || baseBindInfolist.getBindingList().size() <= 0) {
            return;
        }

        if (respondCode == BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
            BaseBindInfo baseBindInfo = baseBindInfolist.getBindInfoList().get(cmdIdx);
            baseBindInfo.setiBindStatus(0);
        }
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    public BaseBindInfoList getBasebindInfo() {
        return baseBindInfolist;
    }

    /**
     * In sync mode the per-channel sync states are stored on the remote manager's response object,
     * which is created if missing. Without a remote manager nothing is posted.
     */
    public void setWifiInfoCallback(int cmd, int respondCode
            , int[] channelSyncState, boolean isSyncMode) {
        if (!isSyncMode) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        } else {
            if (null == mDeviceRemoteManager) {
                Log.e("Device", "(getWifiInfoCallback) --- mDeviceRemoteManager is null");
                return;
            }
            SynchronizeWifiRsp synchronizeWifiRsp = mDeviceRemoteManager.synchronizeWifiRsp;
            if (synchronizeWifiRsp == null) {
                synchronizeWifiRsp = mDeviceRemoteManager.synchronizeWifiRsp
                        = new SynchronizeWifiRsp();
            }
            synchronizeWifiRsp.channelSyncRsp = channelSyncState;
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }
    }

    public BCWifiInfo getBaseWifiQrCode() {
        return mBaseWifiQrCode;
    }

    /**
     * Replaces the stored QR-code wifi info as a whole. Only mode, ssid and password are set on
     * it.
     */
    public void getBaseWifiQrCodeCallback(int cmd, int respondCode
            , int iMode, String cSsid, String cPassword) {

        BCWifiInfo bcWifiInfo = new BCWifiInfo();
        bcWifiInfo.setMode(iMode);
        bcWifiInfo.setSSid(cSsid);
        bcWifiInfo.setPassword(cPassword);

        mBaseWifiQrCode = bcWifiInfo;
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    private ArrayList<Channel> mChannels = new ArrayList<>();

    private DeviceRemoteManager mDeviceRemoteManager;

    private NasConfig mNasConfig;

    private DeviceObservable mObservable = new DeviceObservable(this);
}
