package com.android.bc.devicemanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import com.android.bc.URLRequest.account.GetSupportCloudFwVerRequest;
import com.android.bc.URLRequest.account.GetSupportSmartHomeFwVerRequest;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.FTPConifgBean;
import com.android.bc.remoteConfig.Model.TimeLapseDownloadInfo;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.DeviceAbilityInfo;
import com.android.bc.sdkdata.download.DownloadProgress;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.Push.PushCloseBean;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.MultiUpdateInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudAccountInfo;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.bc.greendao.DBDeviceInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds one device's state. Being Parcelable lets it travel in an Intent or Bundle, and Cloneable
 * lets callers copy it.
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored{
    protected static final String TAG = "Device";

    public static final String EDIT_DEVICE_ID_KEY = "EDIT_DEVICE_ID_KEY";

    public static final String COMMAND_DATA_DEVICE_KEY = "COMMAND_DATA_DEVICE_KEY";

    public static final String COMMAND_DATA_DEVICE_ID_KEY = "COMMAND_DATA_DEVICE_ID_KEY";

    public static final String DEVICE_COMMAND_KEY = "DEVICE_COMMAND_KEY";

    public static final long AUTO_CLOSE_BATTERY_DEVICE_TIME = 120;

    private static final String KEY_UPLOAD_PROFILE_INFO = "KEY_UPLOAD_PROFILE_INFO";

    public static final String DEVICE_HANDLER_THREAD_NAME = "DeviceHandlerThread";

    public static final int DEVICE_SUPPORT_RF = 1;

    public static final int DEVICE_SUPPORT_PUSH_NOT_RF = 2;

    /**
     * Zero means success and the negative values are the two non-success outcomes, so a check for
     * "> 0" never matches.
     */
    public static final int REFRESH_TOKEN_RSP_SUCCEED = 0;
    public static final int REFRESH_TOKEN_RSP_FAILED = -1;
    public static final int REFRESH_TOKEN_RSP_NO_REFRESH = -2;

    public static final String UID_QR = "QR";
    public static final String UID_CARD = "CARD";

    public static final String UID_TYPE_OTHER = "UID_TYPE_OTHER";

    public static final int GET_DATA_RESULT_EXIST_IN_JNI_DEVICE_EXTENSION = 10;

    public static final int PLAYBACK_DEFAULT_HDD_STATE = 0;
    public static final int PLAYBACK_NO_HDD_STATE = 1;
    public static final int PLAYBACK_HDD_NEED_FORMAT_STATE = 2;

    public static final String RECORD_FILE_DAY_CHANGE_KEY = "RECORD_FILE_DAY_CHANGE_KEY";
    public static final String RECORD_FILE_DAY_CHANGE_VALUE = "RECORD_FILE_DAY_CHANGE_VALUE";

    /**
     * Android looks this field up by name through reflection when unparcelling, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Device> CREATOR;

    public String mE1ServerVersion;

    private TimeLapseDownloadInfo mTimeLapseDownloadInfo;

    private YUVFrameData timeLapseCoverTempYUV;

    private boolean isTested = true;

    /**
     * Pairs a stream ability bitmask with a chosen stream type. The flags are single bits (1, 2,
     * 4), so an ability of 5 supports main and ext but not sub.
     */
    public static class NasConfig{
        public static int BC_NAS_CFG_STREAM_MAIN = 1;
        public static int BC_NAS_CFG_STREAM_SUB = 2;
        public static int BC_NAS_CFG_STREAM_EXT = 4;

        /**
         * Ability comes first and the configured stream second, the reverse of the field order
         * below, so callers must not swap them.
         */
        public NasConfig(int iStreamAbility, int iStreamCfg)
        {
            streamType = iStreamCfg;
            ability = iStreamAbility;
        }

        public boolean isSupportMain()
        {
            // Each flag is a single positive bit, so a nonzero AND means the bit is set.
            return (ability & BC_NAS_CFG_STREAM_MAIN) > 0;
        }

        public boolean isSupportSub()
        {
            return (ability & BC_NAS_CFG_STREAM_SUB) > 0;
        }

        public boolean isSupportExt()
        {
            return (ability & BC_NAS_CFG_STREAM_EXT) > 0;
        }

        public int streamType;
        public int ability;
    }

    public FirmwareUpgradeProgress firmwareUpgradeProgress;

    private DownloadProgress mDownloadProgress;

    public static final String SNAP_TEMP_PREFIX = "temp";

    private ArrayList<HDDInfo> mHDDs;
    /**
     * -1 can never be a list index, so this starts out pointing at no disk.
     */
    private int mHddFormattingIndex = -1;

    public boolean isUrgentUpdateAvailable = false;

    /**
     * This starts empty rather than null, while manualUpdateTargetVersion starts null, so the two
     * need different checks for "no target".
     */
    public String urgentUpdateTargetVersion = "";

    public String manualUpdateTargetVersion;

    public static final String NORMAL_DEVICE_UID_PORT = "2018";

    public static final String BATTERY_DEVICE_UID_PORT = "2015";

    public static final int INVALID_DEVICE_HANDLE = -1;

    public static final int LOGIN_TYPE_UNKNOW = -1;
    public static final int LOGIN_TYPE_IP = 0;
    public static final int LOGIN_TYPE_UID = 1;

    private boolean mIsBuzzerEnable = false;
    private boolean mIsRecordEnable = false;
    private boolean mIsPushEnable = false;
    private boolean mIsEmailEnable = false;
    private boolean mIsFtpEnable = false;

    private boolean mIsPreviewOnPictureInPicture = false;

    /**
     * The device info that saved in database
     */
    private DBDeviceInfo mDBDeviceInfo = new DBDeviceInfo((long)INVALID_DEVICE_ID,
            getDefaultDeviceName(),
            "",
            DEFAULT_DEVICE_PORT,
            "",
            "",
            DEFAULT_DEVICE_USER_NAME,
            "",
            LOGIN_TYPE_IP,
            1,
            false,
            0,
            0,
            "",
            -1,
            "",
            UID_TYPE_OTHER,
            -2,
            false,
            false,
            false,
            -1,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            "",
            false,
            false,
            (long) 0,
            false,
            false,
            0,
            false,
            false,
            false,
            true,
            "",
            false,
            false,
            false,
            false,
            false,
            false,
            "",
            "",
            false,
            false,
            "",
            false,
            false,
            false,
            "",
            "",
            true,
            0,
            "",
            "",
            false,
            false,
            false,
            false,
            false,
            "",
            "",
            "",
            false,
            "",
            false,
            "",
            false,
            false,
            (long) 0,
            (long) 0,
            (long) 0,
            "",
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            0);

    /**
     * Default port is 9000
     */
    public static final String DEFAULT_DEVICE_PORT = "9000";

    /**
     * Default device user name is admin
     */
    public static final String DEFAULT_DEVICE_USER_NAME = "admin";

    /**
     * Resolved once when the class loads, from the IPC entry of the device type enum.
     */
    public static final String DEFAULT_DEVICE_TYPE = BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_IPC.getName();

    public static final int DEVICE_ID_PRESET = -1;
    /**
     * -1 - 100 = -101, which keeps an unsaved device's id apart from DEVICE_ID_PRESET. Static
     * fields are set before any instance exists, so the database info above can use this value
     * even though it is declared later.
     */
    public static final int INVALID_DEVICE_ID = DEVICE_ID_PRESET - 100;

    public static final int PASSWORD_LENGTH = 31;

    /**
     *  Normal UDP timeout 3s
     */
    public static final long UDP_SEND_TIMEOUT = 3000;

    /**
     * Users of the device
     */
    private ArrayList<BCUser> mUserList;

    public boolean didUploadProfileInfo;

    private FTPConifgBean ftpConfig;

    private ICallbackDelegate mDeviceLoginCallback;

    /**
     * Callback for getting the cloud config
     */
    private ICallbackDelegate mGetCloudCfgCallback;

    private GetSupportCloudFwVerRequest.GetVerCallback mGetSupportCloudFwVerCallback;
    private GetSupportCloudFwVerRequest mGetSupportCloudFwVerRequest;
    private GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback mGetSupportSmartHomeFwVerCallback;
    private GetSupportSmartHomeFwVerRequest mGetSupportSmartHomeFwVerRequest;

    private SmartHomeAbilityBean smartHomeAbilityBean;

    private DeviceRemoteManager mDeviceRemoteManager;

    /**
     * Main thread handler
     */
    private Handler mUiHandle = new Handler(Looper.getMainLooper());

    private Handler mDeviceHandler;

    private HandlerThread mDeviceHandlerThread;

    private int[] mIndexArray;

    /**
     * Tell if device RF is mute
     */
    private Boolean mIsRfMuteState;

    /**
     * Tell if current device need to send cmd to device to use I frame.
     */
    private boolean mNeedBeSetUseIFrame = false;

    /**
     * Both use the NasConfig bitmask above. Either may be null until it is assigned.
     */
    private NasConfig mIpcUploadBaseStreamInfo;
    private NasConfig mNasConfig;
    public boolean isSambaEnable;
    public MobileNetworkInfo mMobileNetworkInfo;

    /**
     * Whether the device can't support seeking in playback.
     */
    private Boolean mCanNotSupportPlaybackSeek = false;

    /**
     * The initial RF mode
     */
    private int mRFMode = 1;

    /**
     * {@link ReceiveInfo}
     */
    private ReceiveInfo mReceiveInfo = new ReceiveInfo();

    private DeviceAbilityInfo mDeviceAbilityInfo = new DeviceAbilityInfo();

    /**
     * All channels' info of the device
     */
    private ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * Lets many readers walk the channel list together, while a writer holds it alone.
     */
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();


    /**
     * The last open time of playback click-in channel
     */
    private Calendar mCurPlaybackOpenTime = Calendar.getInstance();

    /**
     * The last pager position
     */
    private int mPagerPosition = 0;

    /**
     * The device handle, -1 while invalid
     */
    private int mDeviceHandle = INVALID_DEVICE_HANDLE;

    /**
     * The record file day info
     */
    private HashMap<Integer, ChannelRecordFileDayInfo> mRecordFileDayInfo
            = new HashMap<>();

    /**
     * If there is a newest firmware for the device
     */
    private boolean mIsHasNewFirmware = false;
    private boolean mIsMultiUpdateWay = false;
    private SoloUpdateStatusInfo mSoloUpdateStatusInfo;
    private MultiUpdateInfo mMultiUpdateInfo;

    private RFDetector mRFDetector = new RFDetector();

    /**
     * Declare this to notification observer watch any change that have happened in this Class
     */
    private DeviceObservable mObservable = new DeviceObservable(this);

    /**
     * The online information save
     */
    private DeviceOnlineInfo mOnlineInfo = new DeviceOnlineInfo();

    private Object mLockObject = new Object();

    private String mApDeviceSSID = "";

    /**
     * 0 is the same as PLAYBACK_DEFAULT_HDD_STATE.
     */
    private int mPlaybackHddState = 0;

    private String mSupportBaseUrl;

    private String mWifiNVRRandomPw;
    private String mWifiNVRRandomSSID;

    /**
     * Bind info of the base
     */
    private BaseBindInfoList baseBindInfolist;

    /**
     * The qr code of base
     */
    private BCWifiInfo mBaseWifiQrCode;

    public static final int DEVICE_NO_ARM = 0;

    /**
     * ARM has the value 0, the same as DEVICE_NO_ARM, so the two can't be told apart by value
     * alone. The RF mode field starts at 1, which is DEVICE_RF_MODE_HOME.
     */
    public static final int DEVICE_RF_MODE_ARM = 0;
    public static final int DEVICE_RF_MODE_HOME = 1;
    public static final int DEVICE_RF_MODE_SLEEP = 2;

    private HashMap<Integer, Runnable> mCMDTimeoutCallbackMap = new HashMap<>();

    /**
     * Current devices whether opening push messages
     */
    private PushCloseBean mPushCloseBean;

    /**
     * Uids bound to the base
     */
    private Map<Integer, String> mBaseBindUidMap;

    /**
     * Cloud Account Info
     */
    private CloudAccountInfo mCloudAccountInfo;


}
