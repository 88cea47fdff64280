package com.android.bc.devicemanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.device.DeviceAbilityInfo;
import com.android.bc.sdkdata.download.DownloadProgress;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.MultiUpdateInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Holds per-device state: capability flags read through mDBDeviceInfo, playback, HDD, upgrade and
 * RF state, and a background thread that runs device tasks and command timeouts.
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored {
    private ArrayList<BCUser> mUserList;

    private Boolean mCanNotSupportPlaybackSeek = false;

    /** Store the RF mode of the remote device. */
    private int mRFMode = 1;
    /** Receiving information of this device */
    private ReceiveInfo mReceiveInfo = new ReceiveInfo();
    /** This devices capability */
    private DeviceAbilityInfo mDeviceAbilityInfo = new DeviceAbilityInfo();
    /** Current open playback open time */
    private Calendar mCurPlaybackOpenTime = Calendar.getInstance();

    /* Pager position */
    private int mPagerPosition = 0;
    private HashMap<Integer, ChannelRecordFileDayInfo> mRecordFileDayInfo = new HashMap<>();
    private ArrayList<HDDInfo> mHDDs;
    private SoloUpdateStatusInfo mSoloUpdateStatusInfo;
    private MultiUpdateInfo mMultiUpdateInfo;

    /** Is a firmware update available */
    private boolean mIsHasNewFirmware = false;
    private boolean mIsMultiUpdateWay = false;
    private RFDetector mRFDetector = new RFDetector();

    private DeviceRemoteManager mDeviceRemoteManager;
    /** Background handler for device tasks */
    private HandlerThread mDeviceHandlerThread;
    private Handler mDeviceHandler;
    /** Guards lazy creation of the device handler. */
    private Object mLockObject = new Object();

    private int mPlaybackHddState = 0;
    private DownloadProgress mDownloadProgress;
    /**
     * Maps a command value to its pending timeout runnable so a later reply or a later
     * registration can cancel it.
     */
    private HashMap<Integer, Runnable> mCMDTimeoutCallbackMap = new HashMap<>();

    /**
     * A non-empty model name has only its spaces replaced by "%20"; other characters are kept as
     * they are. Without a model name, a fixed name is chosen from the P2P type, and any type not
     * listed gives "".
     */
    public String getModelNameForWebUrl() {
        String modelName = getModel();
        if(!TextUtils.isEmpty(modelName)) {
            modelName = modelName.replaceAll(" ", "%20");
        } else {
            final BC_SONG_P2P_TYPE_E songP2PType = getSongP2PType();
            switch (songP2PType) {
                case BC_SONG_P2P_TYPE_ARGUS_2:
                    modelName = "Argus%202";
                    break;
                case BC_SONG_P2P_TYPE_KEEN:
                    modelName = "Keen";
                    break;
                case BC_SONG_P2P_TYPE_BATTERY_CARD:
                    modelName = "Argus";
                    break;
                case BC_SONG_P2P_TYPE_GO:
                    modelName = "GO";
                    break;
                case BC_SONG_P2P_TYPE_GO_PT:
                    modelName = "Reolink Go PT";
                    break;
                case BC_SONG_P2P_TYPE_ARGUS_PRO:
                    modelName = "Argus%20Pro";
                    break;
                case BC_SONG_P2P_TYPE_KEEN_2:
                    modelName = "Argus%20PT";
                    break;
                case BC_SONG_P2P_TYPE_B16:
                    modelName = "Argus%20Eco";
                    break;
                default:
                    modelName = "";
                    break;
            }
        }
        return modelName;
    }

    /**
     * The same fallback as getModelNameForWebUrl, but the names are unescaped, and some differ
     * from the web URL names for the same type.
     */
    public String getModelNameForImageUrlNotEncode() {
        String modelName = getModel();
        if (TextUtils.isEmpty(modelName)) {
            final BC_SONG_P2P_TYPE_E songP2PType = getSongP2PType();
            switch (songP2PType) {
                case BC_SONG_P2P_TYPE_ARGUS_2:
                    modelName = "Argus 2";
                    break;
                case BC_SONG_P2P_TYPE_KEEN:
                    modelName = "Keen";
                    break;
                case BC_SONG_P2P_TYPE_BATTERY_CARD:
                    modelName = "Argus";
                    break;
                case BC_SONG_P2P_TYPE_GO:
                    modelName = "GO";
                    break;
                case BC_SONG_P2P_TYPE_GO_PT:
                    modelName = "Reolink Go PT";
                    break;
                case BC_SONG_P2P_TYPE_ARGUS_PRO:
                    modelName = "Argus Pro";
                    break;
                case BC_SONG_P2P_TYPE_KEEN_2:
                    modelName = "Reolink Argus PT";
                    break;
                case BC_SONG_P2P_TYPE_B16:
                    modelName = "Reolink Argus Eco";
                    break;
                default:
                    modelName = "";
                    break;
            }
        }
        return modelName;
    }

    /**
     * '+' is turned into "plus" before encoding because URLEncoder would turn it into "%2B", while
     * spaces become '+'. For example, "X 2+" becomes "X+2plus". If the encoding throws, the name
     * is returned with the '+' replacement but without encoding.
     */
    public String getModelNameForImageUrl() {
        String modelName = getModelNameForImageUrlNotEncode();
        try {
            modelName = modelName.replace("+", "plus");
            modelName = URLEncoder.encode(modelName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return modelName;
    }

    public String getHardwareVer() {
        return mDBDeviceInfo.getHardwareVerString();
    }

    public void setDeviceType(String deviceType) {
        mDBDeviceInfo.setDeviceType(deviceType);
    }

    public String getPushSecretCode() {
        return mDBDeviceInfo.getPushSecretKey();
    }

    public String getRemoteUid () {
        return mDBDeviceInfo.getRemoteUid ();
    }

    public void setRemoteUid (String remoteUid) {
        mDBDeviceInfo.setRemoteUid (remoteUid);
    }

    /**
     * Unlike the other setters that write to mDBDeviceInfo, this one also saves the device to the
     * database right away.
     */
    public void setPushSecretCodeDb(String pushSecretCode) {
        mDBDeviceInfo.setPushSecretKey(pushSecretCode);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public int getRFMode() {
        return mRFMode;
    }

    public void setRFMode(int RFMode) {
        this.mRFMode = RFMode;
    }

    public Boolean getCanNotSupportPlaybackSeek() {
        return mCanNotSupportPlaybackSeek;
    }

    /**
     * The thread is created on first use, at most once per device, and named after the device id.
     * The second null check inside the lock stops two racing callers from each starting a thread.
     */
    private Handler getDeviceHandler() {
        if(mDeviceHandler == null) {
            synchronized (mLockObject) {
                if(mDeviceHandler == null) {
                    mDeviceHandlerThread = new HandlerThread("DeviceHandlerThread"
                            + getDeviceId());
                    mDeviceHandlerThread.start();
                    mDeviceHandler = new Handler(mDeviceHandlerThread.getLooper());
                }
            }
        }
        return mDeviceHandler;
    }

    public boolean post(Runnable run){
        return getDeviceHandler().post(run);
    }

    public void removeCallbacks(Runnable run){
        getDeviceHandler().removeCallbacks(run);
    }

    public boolean postDelayed(Runnable run, long delay){
        return getDeviceHandler().postDelayed(run, delay);
    }

    public DeviceRemoteManager getDeviceRemoteManager() {
        return mDeviceRemoteManager;
    }

    public void setDeviceRemoteManager(DeviceRemoteManager deviceRemoteManager) {
        this.mDeviceRemoteManager = deviceRemoteManager;
    }

    public ReceiveInfo getReceiveInfo() {
        return mReceiveInfo;
    }

    public void setReceiveInfo(ReceiveInfo receiveInfo) {
        this.mReceiveInfo = receiveInfo;
    }

    public DeviceAbilityInfo getDeviceAbilityInfo() {
        return mDeviceAbilityInfo;
    }

    public void setDeviceAbilityInfo(DeviceAbilityInfo deviceAbilityInfo) {
        this.mDeviceAbilityInfo = deviceAbilityInfo;
    }

    public Calendar getCurPlaybackOpenTime() {
        return mCurPlaybackOpenTime;
    }

    public void setCurPlaybackOpenTime(Calendar curPlaybackOpenCalendar) {
        this.mCurPlaybackOpenTime = curPlaybackOpenCalendar;
    }

    public static String getTAG() {
        return "Device";
    }

    public int getPagerPosition() {
        return mPagerPosition;
    }

    public void setPagerPosition(int pagerPosition) {
        this.mPagerPosition = pagerPosition;
    }

    public HashMap<Integer, ChannelRecordFileDayInfo> getRecordFileDayInfo() {
        return mRecordFileDayInfo;
    }

    public void setRecordFileDayInfo(HashMap<Integer, ChannelRecordFileDayInfo> recordFileDayInfo) {
        this.mRecordFileDayInfo = recordFileDayInfo;
    }


    /**
     * Returns false and logs when mDBDeviceInfo is null. Otherwise the device counts as
     * battery-powered if the stored flag says so or if its P2P type is one of the listed battery
     * types; either one is enough.
     */
    public boolean isBatteryDevice() {
        boolean ret = false;
        boolean mJudgeIsBatteryDeviceSource = false;
        if (mDBDeviceInfo == null) {
            Log.e("Device", "(isBatteryDevice) ---" + "mDBDeviceInfo is null");
        } else {
            BC_SONG_P2P_TYPE_E songP2PType = getSongP2PType();
            if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_KEEN == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BATTERY_CARD == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_2 == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_3 == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_PRO == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_KEEN_2 == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_B16 == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO == songP2PType
                    || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT == songP2PType) {
                mJudgeIsBatteryDeviceSource = true;
            } else {
                mJudgeIsBatteryDeviceSource = false;
            }

            if (mDBDeviceInfo.getIsBatteryDevice()
                    || mJudgeIsBatteryDeviceSource) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * For a non-IPC device, the answer is true if any available channel is a battery camera, and
     * false if there are no channels. For an IPC device, the device itself is checked.
     */
    public boolean isHasBatteryCamera() {
        if(!getIsIPCDevice()) {
            boolean isHasBatteryCamera = false;
            for(Channel channel : getAvailableChannelListSorted()) {
                if(channel.isBatteryCamera()) {
                    isHasBatteryCamera = true;
                    break;
                }
            }
            return isHasBatteryCamera;
        } else {
            return isBatteryDevice();
        }
    }

    /** ALMCHN is a bitmask of the alarming channel indexes. */
    public ArrayList<Channel> getPushChannels(String ALMCHN) {
        ArrayList<Channel> alarmChannelList = new ArrayList<Channel>();
        int alarmChannels = 0;
        if (ALMCHN != null && ALMCHN.length() > 0) {
            try {
                alarmChannels = Integer.parseInt(ALMCHN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (alarmChannels > 0) {
                List<Channel> channels = this.getChannelListUnsorted();
                if (channels != null) {
                    // An int holds only 32 bits, so no more than 32 channels can be addressed.
                    for (int i = 0; i < channels.size() && i < 32; i++) {
                        int channelMask = 1 << i;
                        if ((channelMask & alarmChannels) > 0) {
                            if (i < channels.size()) {
                                Log.d(getClass().getName(), "fortest (getPushChannels) --- " + "i = " + i);
                                alarmChannelList.add(channels.get(i));
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return alarmChannelList;
    }

    /**
     * True if the stored flag is set or the UID type is "QR" or "CARD". Returns false and logs
     * when mDBDeviceInfo is null.
     */
    public boolean isSupportQRCode() {
        boolean ret = false;
        if (mDBDeviceInfo == null) {
            Log.e("Device", "(isSupportQRCode) --- " + "mDBDeviceInfo is null");
        } else {
            boolean isQrType = "QR".equals(mDBDeviceInfo.getDeviceUidType())
                    || "CARD".equals(mDBDeviceInfo.getDeviceUidType());
            if (mDBDeviceInfo.getIsSupportQRCode() || isQrType) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Saves to the database right away, like setPushSecretCodeDb.
     */
    void saveBatteryLiveDurationToDB(int batteryLife) {
        mDBDeviceInfo.setDeviceBatteryLifeForLive(batteryLife);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public ArrayList<BCUser> getUserList() {
        return mUserList;
    }

    public void setUserList(ArrayList<BCUser> userList) {
        this.mUserList = userList;
    }

    /**
     * A base station checks its bound channel list; any other device checks the unsorted channel
     * list. An empty list gives false.
     */
    public boolean getIsAnyChannelSupportMotion() {
        boolean isAnyChannelSupportMotion = false;
        ArrayList<Channel> channelArrayList;
        if(getIsBaseStationDevice()) {
            channelArrayList = getBaseBindChannelList(false);
        } else {
            channelArrayList = this.getChannelListUnsorted();
        }

        for (Channel channel : channelArrayList) {
            if(channel.getIsSupportMotion()){
                isAnyChannelSupportMotion = true;
                break;
            }
        }

        return isAnyChannelSupportMotion;
    }

    public boolean getIsWifiIpc() {
        return getDBDeviceInfo().getIsWifiIpc();
    }

    public boolean getIsSupportRf() {
        return mDBDeviceInfo.getIsSupportRF();
    }

    public boolean getIsSupportSDCard() {
        return mDBDeviceInfo.getIsSupportSDCard();
    }

    public boolean getIsSupportPlayback() {
        return mDBDeviceInfo.getIsSupportPlayback();
    }

    public boolean getIsSupportSubStreamPlayback() {
        return mDBDeviceInfo.getIsSupportSubStreamPlayback();
    }

    public boolean getIsSupportAutoUpdate() {
        return mDBDeviceInfo.getIsSupportAutoUpdate();
    }

    public boolean getIsSupportWifi() {
        return mDBDeviceInfo.getIsSupportWifi();
    }

    public boolean getIsSupportHDD() {
        return mDBDeviceInfo.getIsSupportHdd();
    }

    public boolean getIsSupportReboot() {
        return mDBDeviceInfo.getIsSupportReboot();
    }

    public boolean getIsSupportVideoStandard() {
        return mDBDeviceInfo.getIsSupportVideoStandardConfig();
    }

    public boolean getIsSupportRecordConfig() {
        return mDBDeviceInfo.getIsSupportRecordConfig();
    }

    public boolean getIsSupportRecordScheduleConfig() {
        return mDBDeviceInfo.getIsSupportRecordSchedule();
    }

    public boolean getIsSupportReplaySpeedUp() {
        return mDBDeviceInfo.getIsSupportReplaySpeedUp();
    }

    public boolean getIsSupportQrCodeSyncAp() {
        return mDBDeviceInfo.getIsSupportQrCodeSyncAp();
    }

    /**
     * Accepts only 10 to 20 ASCII letters or digits. Null, a wrong length, or any other character
     * such as '-' or a non-ASCII letter gives false.
     */
    public static boolean isValidUid(String scanResult) {
        boolean ret = false;
        if (scanResult == null) {
            Log.e("Device", "(isValidUid) --- " + "scanResult is null");
        } else if (scanResult.length() < 10 || scanResult.length() > 20) {
            ret = false;
        } else {
            int loopIndex = 0;
            char loopChar = 0;
            for (loopIndex = 0; loopIndex < scanResult.length(); loopIndex++) {
                loopChar = scanResult.charAt(loopIndex);
                if (loopChar >= 'A' && loopChar <= 'Z' || loopChar >= 'a' && loopChar <= 'z'
                        || loopChar >= '0' && loopChar <= '9') {
                    ret = true;
                } else {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Only BC_DEVICE_STATE_OPEN_SUCCEED counts as open; every other state, including ones in
     * progress, gives false.
     */
    public boolean isDeviceOpen() {
        if (getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHasNewFirmware() {
        return mIsHasNewFirmware;
    }

    public void setIsHasNewFirmware(boolean isHasNewFirmware) {
        this.mIsHasNewFirmware = isHasNewFirmware;
    }

    public boolean isMultiUpdateWay() {
        return mIsMultiUpdateWay;
    }

    public void setIsMultiUpdateWay(boolean isMultiUpdateWay) {
        this.mIsMultiUpdateWay = isMultiUpdateWay;
    }

    public RFDetector getRFDetector() {
        return mRFDetector;
    }

    public void setRFDetector(RFDetector rFDetector) {
        this.mRFDetector = rFDetector;
    }

    /**
     * A user named exactly "admin" (case-sensitive) always has admin permission. Any other user,
     * including null, falls back to the stored flag.
     */
    public boolean getHasAdminPermission() {
        String user = getUserName();
        if (user != null && user.equals("admin")) {
            return true;
        } else {
            return mDBDeviceInfo.getIsHasAdminPermission();
        }
    }

    private String mApDeviceSSID = "";

    public String getApDeviceSSID() {
        return mApDeviceSSID;
    }

    public void setApDeviceSSID(String apDeviceSSID) {
        this.mApDeviceSSID = apDeviceSSID;
    }

    private String mWifiNVRRandomSSID;
    private String mWifiNVRRandomPw;


    /**
     * The value is computed once and cached for the life of this object. The device UID is used
     * when present. Otherwise nextInt(999) gives 0..998, formatted with at least two digits: 5
     * gives "WIFI_NVR_AP05" and 123 gives "WIFI_NVR_AP123".
     */
    public String getWifiNVRRandomSSID() {
        if (this.mWifiNVRRandomSSID != null) {
            return mWifiNVRRandomSSID;
        }

        if (TextUtils.isEmpty(getDeviceUid())) {
            Random random = new Random();
            int index = random.nextInt(999);
            DecimalFormat df = new DecimalFormat("00");
            String temRandom = df.format(index);
            this.mWifiNVRRandomSSID = "WIFI_NVR_AP" + temRandom;
        } else {
            this.mWifiNVRRandomSSID = getDeviceUid();
        }
        return mWifiNVRRandomSSID;
    }

    /**
     * The value is cached after the first call and drawn from SecureRandom. nextInt(99999999)
     * gives 0..99999998, padded to at least seven digits: 42 gives "0000042", while 12345678 stays
     * eight digits.
     */
    public String getWifiNVRRandomPw() {
        if (this.mWifiNVRRandomPw != null) {
            return mWifiNVRRandomPw;
        }
        Random random = new SecureRandom();
        int index = random.nextInt(99999999);
        DecimalFormat df = new DecimalFormat("0000000");
        String temRandom = df.format(index);
        this.mWifiNVRRandomPw = temRandom;

        return mWifiNVRRandomPw;
    }

    /**
     * Whether the setup wizard should be shown for this device.
     */
    public boolean getIsShowSetupWizard() {
        return isDeviceUsernamePasswordDefault();
    }

    /**
     * The P2P type is not stored on its own; it is read from the device UID type name. Changing
     * one changes the other.
     */
    public BC_SONG_P2P_TYPE_E getSongP2PType() {
        return BC_SONG_P2P_TYPE_E.getEnumByName(mDBDeviceInfo.getDeviceUidType());
    }

    /**
     * A null type is logged and ignored, leaving the stored UID type unchanged.
     */
    public void setSongP2PType(BC_SONG_P2P_TYPE_E songP2PType) {
        if (songP2PType == null) {
            Log.e(getClass().getName(), "(setSongP2PType) --- songP2PType is null");
        } else {
            mDBDeviceInfo.setDeviceUidType(songP2PType.getUidTypeName());
        }
    }

    public int getPlaybackHddState() {
        return mPlaybackHddState;
    }

    public void setPlaybackHddState(int state) {
        mPlaybackHddState = state;
    }

    public DownloadProgress getDownloadProgress() {
        return mDownloadProgress;
    }

    public SoloUpdateStatusInfo getSoloUpdateStatusInfo() {
        return mSoloUpdateStatusInfo;
    }

    public void setSoloUpdateStatusInfo(SoloUpdateStatusInfo soloUpdateStatusInfo) {
        this.mSoloUpdateStatusInfo = soloUpdateStatusInfo;
    }

    public MultiUpdateInfo getMultiUpdateInfo() {
        return mMultiUpdateInfo;
    }

    public ArrayList<HDDInfo> getHDDList() {
        return mHDDs;
    }

    /**
     * Storage types 0 and 1 are treated as HDD and type 2 as SD card. Any other type appears in
     * neither list. Precondition: setHDDInfoList has been given a non-null list.
     */
    public ArrayList<HDDInfo> getOnlyHddList() {
        ArrayList<HDDInfo> onlyHDDs = new ArrayList<>();
        for(HDDInfo oneHDDInfo : mHDDs) {
            if (1 == oneHDDInfo.getStorageType() || oneHDDInfo.getStorageType() == 0 ) {
                onlyHDDs.add(oneHDDInfo);
            }
        }

        return onlyHDDs;
    }

    public ArrayList<HDDInfo> getOnlySdCardList() {
        ArrayList<HDDInfo> onlySDCardList = new ArrayList<>();
        for(HDDInfo oneHDDInfo : mHDDs) {
            if (2 == oneHDDInfo.getStorageType()) {
                onlySDCardList.add(oneHDDInfo);
            }
        }

        return onlySDCardList;
    }

    public void setHDDInfoList(ArrayList<HDDInfo> hdds) {
        this.mHDDs = hdds;
    }


    /**
     * Null and empty lists both give false.
     */
    public boolean isHasAnyNeedFormatHDD() {
        if(mHDDs == null || mHDDs.size() == 0 )
            return false;

        for (HDDInfo hddInfo :mHDDs) {
            if (hddInfo.getIsShouldFormat()) {
               return true;
            }
        }
        return false;
    }

    /**
     * Keeps at most one pending timeout per command value: a new registration cancels the earlier
     * runnable before posting its own. When it fires, the callback object gets the command value
     * with E_BC_RSP_TIMEOUT, posted through UIHandler.
     */
    public void addCMDTimeoutCallback(final Object callbackObj, final int cmdValue,
                                      int timeoutInSecs) {
        Runnable runnable = mCMDTimeoutCallbackMap.get(cmdValue);
        if(runnable != null) {
            removeCallbacks(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                UIHandler.getInstance().postMessage(callbackObj, cmdValue, BC_RSP_CODE.E_BC_RSP_TIMEOUT.getValue());
            }
        };
        // The delay is in milliseconds, so 30 seconds becomes 30000. The runnable runs on the
        // device handler thread, not on the UI thread.
        postDelayed(runnable, timeoutInSecs * 1000);
        mCMDTimeoutCallbackMap.put(cmdValue, runnable);
    }

    /**
     * Call this when the reply for cmdValue arrives so the pending timeout cannot also be
     * delivered. An unknown cmdValue does nothing.
     */
    public void removeCMDTimeoutCallback(int cmdValue) {
        if(mCMDTimeoutCallbackMap == null) {
            Log.e("Device", "(removeCMDTimeoutCallback) --- mCMDTimeoutCallbackMap is null");
        } else {
            Runnable runnable = mCMDTimeoutCallbackMap.get(cmdValue);
            if(runnable != null) {
                removeCallbacks(runnable);
                mCMDTimeoutCallbackMap.remove(cmdValue);
            }
        }
    }

}
