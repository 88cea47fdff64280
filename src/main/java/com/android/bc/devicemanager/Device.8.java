package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.view.SetSmartHomeRequest;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.database.DBManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.DeviceAbilityInfo;
import com.android.bc.sdkdata.download.DownloadProgress;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiSignalInfo;
import com.android.bc.util.Utility;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-device state that native callbacks fill in: ability flags, the stored DB record and the
 * channel list. Most callbacks end by posting the result and error code to the UI handler.
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored {

    private DeviceObservable mObservable = new DeviceObservable(this);

    private DownloadProgress mDownloadProgress;
    public FirmwareUpgradeProgress firmwareUpgradeProgress;
    private DeviceAbilityInfo mDeviceAbilityInfo = new DeviceAbilityInfo();
    private DeviceRemoteManager mDeviceRemoteManager;

    private Boolean mIsRfMuteState;

    private ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * Guards mChannels. Iterating the list takes the read lock, so writers holding the write lock
     * cannot change it during the loop.
     */
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();

    public boolean didUploadProfileInfo;

    public void getWifiSignalCallback(int result, int errorCode, int signalStrength) {
        // Work on a local copy of the manager. The callback returns early when no remote manager
        // exists yet.
        DeviceRemoteManager deviceRemoteManager = mDeviceRemoteManager;
        if (deviceRemoteManager == null) {
            Log.e("Device", "(getWifiInfoCallback) --- mDeviceRemoteManager is null");
            return;
        }
        // Create the signal holder on first use so the setSignal call below has an object to write
        // into.
        if (deviceRemoteManager.getBCWifiSignalInfo() == null) {
            deviceRemoteManager.setBCWifiSignalInfo(new BCWifiSignalInfo());
        }
        // The signal is written to the DB record and persisted before the in-memory info is
        // updated and the UI is told.
        mDBDeviceInfo.setWifiSignal(signalStrength);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
        mDeviceRemoteManager.getBCWifiSignalInfo().setSignal(signalStrength);
        UIHandler uiHandler = UIHandler.getInstance();
        uiHandler.postMessage(this, result, errorCode);
    }

    public void getUIDInfoCallback(int result, int errorCode, byte[] buf) {
        try {
            String UIDString = new String(buf, "utf8");
            if (null != UIDString) {
                String flitUid = Utility.flitUID(UIDString);
                if (flitUid == null || TextUtils.isEmpty(flitUid)) {
                    Log.e("Device", "flitUid error ");
                } else if (getRemoteUid() == null || !getRemoteUid().equals(flitUid)) {
                    setRemoteUid(flitUid);
                    GlobalAppManager.getInstance().updateDeviceInDB(Device.this);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void getP2PCfgCallback(int result, int errorCode, int iEnable) {
        Log.d("Device", "(getP2PCfgCallback) --- iEnable =" + iEnable);
    }

    public void rfSensorCallback(int result, int errorCode, int iEnable, int type) {
        Log.d("Device", "(rfSensorCallback) --- iEnable =" + iEnable + "type=" + type + "; uid = " + getDeviceUid());
        // A zero iEnable only records the mute state. The type argument is applied as the RF mode
        // only when iEnable is non-zero.
        if (iEnable == 0) {
            mIsRfMuteState = true;
        } else {
            setRFMode(type);
        }
        UIHandler.getInstance().postMessage(this, result, errorCode);
    }

    public void downloadCutProgressCallback(int result, int errorCode, long currentSize, long fileSize) {
        Log.d(this.getClass().getName(), "fortest (downloadCutProgressCallback) --- ");
        // The progress object is created on the first callback and reused. Each later callback
        // overwrites both sizes.
        if (null == mDownloadProgress) {
            mDownloadProgress = new DownloadProgress();
        }

        mDownloadProgress.currentSize = currentSize;
        mDownloadProgress.totalSize = fileSize;
        UIHandler.getInstance().postMessage(this, result, errorCode);
    }

    public void firmwareUpdateProgressCallback(int result, int errorCode, long currentSize, long fileSize) {
        if (null == firmwareUpgradeProgress) {
            firmwareUpgradeProgress = new FirmwareUpgradeProgress();
        }

        firmwareUpgradeProgress.currentSize  = currentSize;
        firmwareUpgradeProgress.totalSize = fileSize;
        UIHandler.getInstance().postMessage(this, result, errorCode);
    }

    /**
     * Order matters here. The ability info is filled first because the DB block below copies
     * several values from it. The DB record is saved only after every field is set, and observers
     * are told last.
     */
    public void abilityCallback(int result, int errorCode) {
        mDeviceAbilityInfo.setHasSubStreamRecord(getIsDeviceSupportReplaySubStreamFromSDK());
        mDeviceAbilityInfo.setRfAlarmAbility(getIsDeviceSupportRFFromSDK());
        mDeviceAbilityInfo.setRfVersion(getDeviceRFVersionFromSDK());
        mDeviceAbilityInfo.setIsSupportWifi(isDeviceSupportWifiCfgFromSDK());
        mDeviceAbilityInfo.setIsSupportPush(getIsDeviceSupportPushFromSDK());
        mDeviceAbilityInfo.setPushType(getDevicePushTypeFromSDK());
        mDeviceAbilityInfo.setIsSupportAutoUpdate(getIsDeviceSupportAutoUpdateFromSDK());
        mDeviceAbilityInfo.setIsSupportEmailTask(getIsSupportEmailTaskFromSDK());
        mDeviceAbilityInfo.setIsSupportPushTask(getIsSupportPushTaskFromSDK());
        mDeviceAbilityInfo.setIsSupportPlaybackCover(getIsSupportPlaybackCoverFromSDK());
        mDeviceAbilityInfo.setIsSupportSDCard(isDeviceSupportSDCardFromSDK());
        mDeviceAbilityInfo.setIsIPCDevice(getIsIPCFromSDK());
        mDeviceAbilityInfo.setIsWifiIPC((getIsWifiIPCFromSDK()));
        mDeviceAbilityInfo.setIsHasAdminPermission(getIsHasAdminPermissionFromSDK());

        Log.d("Device", "(abilityCallback) --- UID: " + getDeviceUIDFromSDK() + " IP:" + getDeviceIPFromSDK());

        mDBDeviceInfo.setIsSupportPlayback(getIsDeviceSupportReplayFromSDK());
        mDBDeviceInfo.setIsSupportRF(mDeviceAbilityInfo.getRfAlarmAbility());
        mDBDeviceInfo.setPushType(mDeviceAbilityInfo.getPushType());
        mDBDeviceInfo.setIsSupportPush(mDeviceAbilityInfo.isSupportPush());
        mDBDeviceInfo.setIsSupportWifi(mDeviceAbilityInfo.isSupportWifi());
        mDBDeviceInfo.setRfVersion(mDeviceAbilityInfo.getRfVersion());
        mDBDeviceInfo.setIsSupportAutoUpdate(mDeviceAbilityInfo.isSupportAutoUpdate());
        mDBDeviceInfo.setIsSupportSDCard(mDeviceAbilityInfo.isSupportSDCard());
        mDBDeviceInfo.setIsWifiIpc(mDeviceAbilityInfo.isWifiIPC());
        mDBDeviceInfo.setIsHasAdminPermission(mDeviceAbilityInfo.isHasAdminPermission());
        mDBDeviceInfo.setIsIpc(mDeviceAbilityInfo.isIPCDevice());
        mDBDeviceInfo.setDeviceType(BC_DEVICE_TYPE_E.getEnumByValue(getDeviceTypeFromSDK()).getName());
        mDBDeviceInfo.setIsSupportEmailTask(mDeviceAbilityInfo.isSupportEmailTask());
        mDBDeviceInfo.setIsSupportPushTask(mDeviceAbilityInfo.isSupportPushTask());
        mDBDeviceInfo.setIsSupportPlaybackCover(mDeviceAbilityInfo.isIsSupportPlaybackCover());
        mDBDeviceInfo.setIsSupportSubStreamPlayback(getIsDeviceSupportReplaySubStreamFromSDK());
        mDBDeviceInfo.setIsSupportHdd(isDeviceSupportHDDFromSDK());
        mDBDeviceInfo.setIsSupportRecordConfig(getIsSupportRecordSettingsSDK());
        mDBDeviceInfo.setIsSupportVideoStandardConfig(getIsSupportVideoStandardSDK());
        mDBDeviceInfo.setIsSupportReboot(getIsSupportRebootSDK());
        mDBDeviceInfo.setIsSupportRecordSchedule(getIsSupportRecordScheduleSDK());
        mDBDeviceInfo.setIsSupportReplaySpeedUp(getIsSupportReplaySpeedUpSDK());
        mDBDeviceInfo.setIsSupportCloud(getIsSupportCloudJni());
        mDBDeviceInfo.setIsSupportInitAp(getIsSupportInitAPJni());
        mDBDeviceInfo.setIsSupportQrCodeSyncAp(getIsSupportShowQrcodeSDK());
        mDBDeviceInfo.setIsSupportNasBind(getIsSupportNasBindSDK());
        mDBDeviceInfo.setRfNumbers(getRfNumbersFromSDK());
        mDBDeviceInfo.setIsSupportSignature(getIsSupportCloudSignatureLoginCfgSDK());
        mDBDeviceInfo.setIsSupportSmartHome(getIsSupportSmartHomeSDK());
        mDBDeviceInfo.setIsSupportChinese(getIsSupportChinese());
        mDBDeviceInfo.setIsSupportRecordEnable(getIsDeviceSupportRecordEnableFromSDK());
        mDBDeviceInfo.setIsSupportEmailEnable(getIsDeviceSupportEmailEnableFromSDK());
        mDBDeviceInfo.setIsSupportPushEnable(getIsDeviceSupportPushEnableFromSDK());
        mDBDeviceInfo.setIsSupportFtpEnable(getIsDeviceSupportFtpEnableFromSDK());
        mDBDeviceInfo.setIsSupportBuzzerEnable(getIsDeviceSupportBuzzerEnableFromSDK());
        mDBDeviceInfo.setIsSupportBuzzerTask(getIsDeviceSupportBuzzerTaskFromSDK());

        setHasAbilityData(true);

        // Each channel refreshes its own ability while the read lock keeps the list from changing.
        mListChannelsLock.readLock().lock();
        for (int i = 0; i < mChannels.size(); i++) {
            final Channel channel = mChannels.get(i);
            channel.getChannelAbilityJni();
        }
        mListChannelsLock.readLock().unlock();

        mDeviceAbilityInfo.setIsEverHaveAbility(true);

        IPCSnapInDeviceThread();
        // Push setup is started here only for devices that report no RF ability.
        if (!getIsDeviceSupportRFFromSDK())
            setPushInDeviceThread();

        getRfAlarmInDeviceThread();
        GlobalAppManager.getInstance().updateDeviceInDB(this);

        UIHandler.getInstance().postMessage(this, result, errorCode);

        // Bind info is fetched on the device handler so the callback thread is not blocked.
        if (getIsSupportNasBindStatusInfoSDK()) {
            getDeviceHandler().post(new Runnable() {
                @Override
                public void run() {
                    remoteGetBaseBindInfo();
                }
            });
        }
        mObservable.deviceAbilityChanged();

        if (getIsSupportAccountBind()) {
            post(new Runnable() {
                @Override
                public void run() {
                    getCloudAccountJni();
                    if (getIsSupportCloudSignatureLoginCfgSDK()) {
                        getSignatureLoginCfgJni();
                    }
                }
            });
        }

        // The device gets whole seconds since the epoch, for example 1700000000123 ms becomes
        // 1700000000 s.
        if (JniAPI.nativeGetSupportSyncUTCTime(getDeviceHandle())) {
            post(new Runnable() {
                @Override
                public void run() {
                    JniAPI.nativeRemoteSyncUtcTime(getDeviceHandle(), System.currentTimeMillis() / 1000);
                }
            });
        }
    }

    /**
     * Uploads happen only for a known P2P type, not NONE or UNKNOWN, and only for the "admin"
     * user. The stored JSON maps a device UID to the firmware version last uploaded. A device with
     * {"X":"v1"} stored and a current firmware of "v2" is uploaded again. A matching version is
     * skipped.
     */
    private void uploadProfileInfoToServer(final SystemInfo systemInfo) {
        // 屏蔽P2P_TYPE_none和P2P_TYPE_unknown
        BC_SONG_P2P_TYPE_E songP2PType = getSongP2PType();
        if (songP2PType != BC_SONG_P2P_TYPE_E.NONE &&
                songP2PType != BC_SONG_P2P_TYPE_E.UNKNOWN) {
            if ("admin".equals(getUserName())) {
                String jsonData = (String) Utility.getShareFileData(GlobalApplication.getInstance(),
                        "KEY_UPLOAD_PROFILE_INFO", "");
                if (TextUtils.isEmpty(jsonData)) {
                    // 本地没有存储过，直接上传
                    realUploadProfileInfoToServer(systemInfo);
                } else {
                    // 本地数据已存在，判断是否与systemInfo有差池，如果没有，则不重复上传，若有，则重新上传
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (!jsonObject.has(getDeviceUid()) || !jsonObject.get(getDeviceUid()).equals(systemInfo.getFwVer())) {
                            realUploadProfileInfoToServer(systemInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 延迟10秒后上传profile信息给接口
     */
    private void realUploadProfileInfoToServer(final SystemInfo systemInfo) {

        // This is set before the delayed task runs. It stays true even if the XML is empty or the
        // request is rejected.
        didUploadProfileInfo = true;

        // The device XML is read on the device handler 10 * 1000 ms = 10 s after the upload is
        // requested.
        getDeviceHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String devideInfo = JniAPI.nativeGetDeviceInfoXML(getDeviceHandle());
                String deviceAbility = JniAPI.nativeGetDeviceAbilityXML(getDeviceHandle());
                String deviceSupport = JniAPI.nativeGetDeviceSupportXML(getDeviceHandle());
                String deviceEncProfile = JniAPI.nativeGetDeviceEncProfileXML(getDeviceHandle());

                // If any of the four XML blocks is empty, the upload is dropped. The stored
                // version map is left as it was, so a later call tries again.
                if (TextUtils.isEmpty(devideInfo)
                        || TextUtils.isEmpty(deviceAbility)
                        || TextUtils.isEmpty(deviceSupport)
                        || TextUtils.isEmpty(deviceEncProfile)) {
                    return;
                }

                /**
                 * 上传profile信息给接口
                 */
                new PutJsonRequest(){
                    @Override
                    protected String getUrl() {
                        return String.format("%s/devices/%s/profile/", "https://apis.vendor.example/v1.0",
                                getDeviceUid());
                    }

                    @Override
                    protected Delegate getDelegate() {
                        return new Delegate() {
                            @Override
                            public void onConfirm(String responseJson) {
                                // The UID-to-firmware entry is recorded only after the server
                                // confirms. Existing entries for other devices are kept by merging
                                // into the stored object.
                                try {
                                    String jsonData = (String) Utility.getShareFileData(GlobalApplication.getInstance(),
                                            "KEY_UPLOAD_PROFILE_INFO", "");
                                    JSONObject jsonObject = null;
                                    if (TextUtils.isEmpty(jsonData)) {
                                        jsonObject = new JSONObject();
                                    } else {
                                        jsonObject = new JSONObject(jsonData);
                                    }

                                    jsonObject.put(getDeviceUid(), systemInfo.getFwVer());
                                    Utility.setShareFileData(GlobalApplication.getInstance(),
                                            "KEY_UPLOAD_PROFILE_INFO", jsonObject.toString());

                                    // After a successful upload, the profile info is fetched back
                                    // from the server for this device.
                                    GetProfileDeviceInfoRequest getProfileDeviceInfoRequest = new GetProfileDeviceInfoRequest(Device.this, null);
                                    getProfileDeviceInfoRequest.sendRequestAsync();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReject(int errorCode, String errorMessage) {
                            }
                        };
                    }

                    @Override
                    protected String getJson() {
                        return getProfileJson(systemInfo);
                    }

                    @Override
                    protected Map<String, String> getHeadersMap() {
                        return null;
                    }
                }.sendRequestAsync();
            }
        }, 10 * 1000);
    }

    /**
     * This builds the profile body. If a JSONException occurs, the object built so far is still
     * returned.
     */
    public String getProfileJson(SystemInfo systemInfo) {

        JSONObject jsonObject = new JSONObject();

        try {
            // One app name is sent as a fixed lower-case source token. All other app names are
            // sent unchanged.
            if ("Uniden Solo".equals(AppClient.getAppName())) {
                jsonObject.put("source", "unidensolo");
            } else {
                jsonObject.put("source", AppClient.getAppName());
            }
            jsonObject.put("firmwareVersion", systemInfo.getFwVer());
            jsonObject.put("hardwareVersion", systemInfo.getHwNo());
            jsonObject.put("configureVersion", systemInfo.getCfgVer());
            jsonObject.put("model", systemInfo.getModel());

            JSONObject features = new JSONObject();
            String devideInfo = JniAPI.nativeGetDeviceInfoXML(getDeviceHandle());
            String deviceAbility = JniAPI.nativeGetDeviceAbilityXML(getDeviceHandle());
            String deviceSupport = JniAPI.nativeGetDeviceSupportXML(getDeviceHandle());
            String deviceEncProfile = JniAPI.nativeGetDeviceEncProfileXML(getDeviceHandle());
            features.put("deviceInfo", devideInfo);
            features.put("ability", deviceAbility);
            features.put("support", deviceSupport);
            features.put("encProfile", deviceEncProfile);
            // The checksum is MD5 over ability, support and encProfile joined in that order. The
            // deviceInfo block is not part of it.
            String validation = Utility.getMD5(deviceAbility + deviceSupport + deviceEncProfile);
            features.put("checksum", validation);

            jsonObject.put("features", features);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private boolean getIsSupportChinese() {
        return JniAPI.nativeGetSupportChinese(getDeviceHandle());
    }

    /**
     * The new features are always set on the in-memory DB record. The server is updated only when
     * the UID is non-empty, smart home is open on the cloud, and UI values can be built.
     */
    private void fixSmartHomeState(String newFeatures) {

        mDBDeviceInfo.setSmartHomeFeatures(newFeatures);

        if (getDeviceUid() == null
                || getDeviceUid().length() == 0
                || !getIsSmartHomeOpenOnCloud()) {
            return;
        }

        int[] smartIntArray = SmartHomeAbilityBean.getUiValues(this);
        if (smartIntArray == null) {
            return;
        }
        // 修复时 在服务端也更新
        new SetSmartHomeRequest(null, getDeviceUidUpperCase(), true,
                smartIntArray).sendRequestAsync();
        Log.d("Device", "fixSmartHomeState: ");
    }

    private void checkNeedUpgradeBoard(final String version) {

        Log.d("Device", "checkNeedUpgradeBoard: getIsSupportUploadUpgradeSDK() = " + getIsSupportUploadUpgradeSDK());
        // The online upgrade check is queued on the device thread only when the SDK reports
        // upload-upgrade support.
        if (!getIsSupportUploadUpgradeSDK()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                CheckUpgradeBoardManager.getInstance().checkIfNeedOnlineUpgrade(getDeviceUid(), version);
            }
        });
    }

    /**
     * The path is persisted to the DB immediately.
     */
    public void saveIgnoreUrgentUploadUpdateFilePathDb(final String path) {
        mDBDeviceInfo.setIgnoreUrgentUploadUpdateFilePath(path);
        DBManager.getInstance().updateDevice(getDBDeviceInfo());
    }

    public String getIgnoreUrgentUploadUpdateFilePath() {
        return mDBDeviceInfo.getIgnoreUrgentUploadUpdateFilePath();
    }

    /**
     * With isSaveDb false, only the in-memory record changes, and the value is lost unless
     * something saves the device later.
     */
    public void saveUrgentUploadUpdateFilePath(final String path, boolean isSaveDb) {
        mDBDeviceInfo.setUrgentUploadUpdateFilePath(path);
        if (isSaveDb) {
            DBManager.getInstance().updateDevice(getDBDeviceInfo());
        }
    }

    public String getUrgentUploadUpdateFilePath() {
        return mDBDeviceInfo.getUrgentUploadUpdateFilePath();
    }

    /**
     * The firmware version before upgrade is stored and persisted so it can be compared after the
     * upgrade.
     */
    public void saveFwVersionBeforeUpgradeForCompare(final String ver) {
        mDBDeviceInfo.setFwVersionBeforeUpgrade(ver);
        DBManager.getInstance().updateDevice(getDBDeviceInfo());
    }

    public void songDeviceInfoCallback(int isSupportQRCode, int isBatteryDevice, int songP2PType) {
        Log.d(this.getClass().getName(), " (songDeviceInfoCallback) --- " + "songP2PType = " + songP2PType + ";  isBatteryDevice = " + isBatteryDevice);

        // Only exactly 1 counts as QR code support. Any positive value marks a battery device.
        mDBDeviceInfo.setIsSupportQRCode(isSupportQRCode == 1);
        mDBDeviceInfo.setIsBatteryDevice(isBatteryDevice > 0);
        setSongP2PType(BC_SONG_P2P_TYPE_E.getEnumByValue(songP2PType));
        // A BASE P2P type forces the device type to the base name. Other types leave the device
        // type unchanged.
        if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE == getSongP2PType()) {
            Log.d(this.getClass().getName(), "fortest (songDeviceInfoCallback) --- is base uid");
            setDeviceType(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName());
        }
    }

    private void getRfAlarmInDeviceThread() {
        // The RF alarm config for channel 0 is requested only for IPC devices with RF version 2 or
        // 4.
        if (getIsIPCDevice() && ((2 == getDeviceAbilityInfo().getRfVersion()) || (4 == getDeviceAbilityInfo().getRfVersion()))) {
            post(new Runnable() {
                @Override
                public void run() {
                    remoteGetRfAlarmCfgJni(0);
                }
            });
        }
    }

    private void setPushInDeviceThread() {
        // Push is re-registered in two cases: push is unsupported and off, or push is on but the
        // stored FCM token no longer matches the current one.
        if ((!getIsSupportPush() && !getIsPushOn())
                || (getIsPushOn() && !getDBDeviceInfo().getFCMPushToken()
                .equals(PushManager.getPushAdapter().getToken(GlobalApplication.getInstance())))
        ) {
            getDeviceHandler().post(new Runnable() {
                @Override
                public void run() {
                    addPushToServer(false);
                }
            });
        }
    }
}
