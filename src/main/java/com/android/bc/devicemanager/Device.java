/*
 * Models one remote camera, NVR or base station on top of a native SDK handle, holding its saved
 * database record, its channel list and caches of settings read back from the device. Requests go
 * out through thin wrappers that pass the device handle to JniAPI, most of them posted onto a
 * per-device HandlerThread so they run one at a time in posting order. Replies come back through
 * the callback methods named in the static block. Those callbacks fill the caches, save the record
 * through GlobalAppManager and post a message to UIHandler keyed by the command value. The channel
 * list is guarded by a read-write lock and is mirrored into the native layer whenever the handle
 * or the channel count changes. Push registration, cloud and smart-home firmware checks and
 * profile upload run over HTTP or UDP from the same device thread.
 */
package com.android.bc.devicemanager;

import static com.android.bc.api.BC_CMD_E.*;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.R;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.account.GetSupportCloudFwVerRequest;
import com.android.bc.URLRequest.account.GetSupportSmartHomeFwVerRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.SetSmartHomeRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniApiUtility;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.CollectPlaybackFileCountInformationHelper;
import com.android.bc.remoteConfig.FTPConifgBean;
import com.android.bc.remoteConfig.Model.TimeLapseDownloadInfo;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.Model.TimeLapseVideoPlayerModel;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.device.DeviceAbilityInfo;
import com.android.bc.sdkdata.download.DownloadProgress;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.Push.PushCloseBean;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.MultiUpdateInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudAccountInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudConfigInfo;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiSignalInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.SynchronizeWifiRsp;
import com.android.bc.util.Utility;
import com.bc.greendao.DBDeviceInfo;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves both as the wrapper of the live native handle and as the saved record. Every getter or
 * setter that names a record value reads or writes mDBDeviceInfo. Only the setters that call
 * GlobalAppManager.updateDeviceInDB or DBManager also save it; the plain setters leave saving to
 * the caller.
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored{
    protected static final String TAG = "Device";

    public static final String EDIT_DEVICE_ID_KEY = "EDIT_DEVICE_ID_KEY";

    public static final String COMMAND_DATA_DEVICE_KEY = "COMMAND_DATA_DEVICE_KEY";

    public static final String COMMAND_DATA_DEVICE_ID_KEY = "COMMAND_DATA_DEVICE_ID_KEY";

    public static final String DEVICE_COMMAND_KEY = "DEVICE_COMMAND_KEY";

    /**
     * Seconds without interaction after which timeWithoutInterationReportCallback closes a battery
     * device, as long as no live channel is open and no time-lapse download is running.
     */
    public static final long AUTO_CLOSE_BATTERY_DEVICE_TIME = 120;

    private static final String KEY_UPLOAD_PROFILE_INFO = "KEY_UPLOAD_PROFILE_INFO";

    public static final String DEVICE_HANDLER_THREAD_NAME = "DeviceHandlerThread";

    public static final int DEVICE_SUPPORT_RF = 1;

    public static final int DEVICE_SUPPORT_PUSH_NOT_RF = 2;

    /**
     * Values kept in the record's token-refresh field; setDBDeviceInfo fills a missing value with
     * REFRESH_TOKEN_RSP_NO_REFRESH (-2).
     */
    public static final int REFRESH_TOKEN_RSP_SUCCEED = 0;
    public static final int REFRESH_TOKEN_RSP_FAILED = -1;
    public static final int REFRESH_TOKEN_RSP_NO_REFRESH = -2;

    /**
     * UID type strings that isSupportQRCode treats as QR-capable even when the QR flag in the
     * record is false.
     */
    public static final String UID_QR = "QR";
    public static final String UID_CARD = "CARD";

    /**
     * UID type of the initial record built below; getSongP2PType maps the stored UID type string
     * back to an enum by name.
     */
    public static final String UID_TYPE_OTHER = "UID_TYPE_OTHER";

    public static final int GET_DATA_RESULT_EXIST_IN_JNI_DEVICE_EXTENSION = 10;

    /**
     * Values of mPlaybackHddState chosen by getHddCfgCallback: no disk reported gives
     * PLAYBACK_NO_HDD_STATE, an unformatted disk gives PLAYBACK_HDD_NEED_FORMAT_STATE, anything
     * else gives the default state.
     */
    public static final int PLAYBACK_DEFAULT_HDD_STATE = 0;
    public static final int PLAYBACK_NO_HDD_STATE = 1;
    public static final int PLAYBACK_HDD_NEED_FORMAT_STATE = 2;

    public static final String RECORD_FILE_DAY_CHANGE_KEY = "RECORD_FILE_DAY_CHANGE_KEY";
    public static final String RECORD_FILE_DAY_CHANGE_VALUE = "RECORD_FILE_DAY_CHANGE_VALUE";

    /**
     * Parcels carry only the device ID written by writeToParcel. Reading one does not rebuild any
     * field; it asks GlobalAppManager for the device with that ID, so the result is whatever that
     * registry returns at the time.
     */
    public final static Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }

        @Override
        public Device createFromParcel(Parcel source) {
            // Reads the single int written by writeToParcel, so the read order must stay in step
            // with that one write.
            return GlobalAppManager.getInstance().getDeviceByDeviceID(source.readInt());
        }
    };

    /**
     * Filled by the cloud firmware callback in getNewCloudFw, only for the fixed model list
     * checked there, and only when the server's version differs from the stored firmware version.
     */
    public String mE1ServerVersion;


    /**
     * Current time-lapse download; timeLapseDownloadProgressCallback ignores progress whose file
     * identity does not match this entry.
     */
    private TimeLapseDownloadInfo mTimeLapseDownloadInfo;

    /**
     * Last cover frame built by onTimeLapseVideoCoversCallback; each callback replaces it.
     */
    private YUVFrameData timeLapseCoverTempYUV;

    private boolean isTested = true;

    /**
     * Stream ability and stream setting reported by getNasCfgCallback, both kept as bit masks over
     * the three flags below.
     */
    public static class NasConfig{

        public static int BC_NAS_CFG_STREAM_MAIN = 0x0001;
        public static int BC_NAS_CFG_STREAM_SUB = 0x0002;
        public static int BC_NAS_CFG_STREAM_EXT = 0x0004;

        /**
         * The first argument is the ability mask and the second the configured stream, the reverse
         * of the field order below; getNasCfgCallback passes them in this order.
         */
        public NasConfig(int iStreamAbility, int iStreamCfg) {
            this.streamType = iStreamCfg;
            this.ability = iStreamAbility;
        }

        public boolean isSupportMain()
        {
            // Tests one bit of the ability mask. For example ability 0x0005 supports main (0x0001)
            // and ext (0x0004) but not sub (0x0002).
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
        public int streamType;    /**< 码流配置。主子外*/

        public int ability;    /**< NAS的能力，主子外等 */
    }

    /**
     * Created by the first firmwareUpdateProgressCallback and updated in place afterwards; it
     * stays null until that callback runs.
     */
    public FirmwareUpgradeProgress firmwareUpgradeProgress;

    /**
     * Created by the first downloadCutProgressCallback; holds the latest current and total byte
     * counts.
     */
    private DownloadProgress mDownloadProgress;

    public static final String SNAP_TEMP_PREFIX = "temp";

    /**
     * Disk list rebuilt by getHddCfgCallback and cleared whenever callbackIndex 0 arrives; null
     * until the first disk reply or a call to setHDDInfoList.
     */
    private ArrayList<HDDInfo> mHDDs;
    /**
     * Index of the disk being formatted; -1 means none. It only changes through
     * setGetHddFormattingIndex.
     */
    private int mHddFormattingIndex = -1;

    public boolean isUrgentUpdateAvailable = false;

    public String urgentUpdateTargetVersion = "";

    /**
     * Only stored on this object; nothing in this class reads it.
     */
    public String manualUpdateTargetVersion;

    public static final String NORMAL_DEVICE_UID_PORT = "2018";

    public static final String BATTERY_DEVICE_UID_PORT = "2015";

    /**
     * Handle value meaning no native device; setChannelCount and setDeviceHandle compare against
     * -1 before touching native objects.
     */
    public static final int INVALID_DEVICE_HANDLE = -1;

    /**
     * Login types kept in the record. The initial record below uses LOGIN_TYPE_IP, while
     * setDBDeviceInfo fills a missing value with LOGIN_TYPE_UID.
     */
    public static final int LOGIN_TYPE_UNKNOW = -1;
    public static final int LOGIN_TYPE_IP = 0;
    public static final int LOGIN_TYPE_UID = 1;
    private boolean mIsBuzzerEnable = false;//report buzzer value from device
    private boolean mIsRecordEnable = false;//report record value from device
    private boolean mIsPushEnable = false;//report push value from device
    private boolean mIsEmailEnable = false;//report email value from device
    private boolean mIsFtpEnable = false;//report ftp value from device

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
     * Type name restored by resetDeviceOnLoginInfoChanged and used by setDBDeviceInfo when the
     * record has none; getIsBaseStationDevice compares the stored name against the base type name.
     */
    public static final String DEFAULT_DEVICE_TYPE = BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_IPC.getName();

    /**
     * INVALID_DEVICE_ID works out to -1 - 100 = -101, the same value getDeviceId returns when the
     * record has no ID yet.
     */
    public static final int DEVICE_ID_PRESET = -1;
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

    /**
     * Set to true by realUploadProfileInfoToServer as soon as an upload is scheduled, before the
     * delayed request runs and whether or not it later succeeds.
     */
    public boolean didUploadProfileInfo;

    /**
     * Filled by getFtpConfigCallback or setFtpConfig(FTPConifgBean); applyFtpConfig and
     * testFtpConfig send its fields back to the device and need it to be set first.
     */
    private FTPConifgBean ftpConfig;

    /**
     * Created and registered with UIHandler once, on the first deviceLoginCallback; later login
     * callbacks reuse the same delegate.
     */
    private ICallbackDelegate mDeviceLoginCallback;

    /**
     * Callback for getting the cloud config
     */
    private ICallbackDelegate mGetCloudCfgCallback;

    /**
     * Callback of the cloud firmware check, built once in getNewCloudFw and handed to each new
     * request.
     */
    private GetSupportCloudFwVerRequest.GetVerCallback mGetSupportCloudFwVerCallback;

    /**
     * A non-null request here stops systemCallback and getNewCloudFw from starting another cloud
     * firmware check; the failure callback sets it back to null so a later version report can
     * retry.
     */
    private GetSupportCloudFwVerRequest mGetSupportCloudFwVerRequest;
    /**
     * Callback of the smart-home firmware check, built on the first getNewSmartHomeFw call and
     * reused.
     */
    private GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback mGetSupportSmartHomeFwVerCallback;

    /**
     * Same rule as the cloud request: systemCallback only starts a smart-home firmware check while
     * this is null, and onFailed resets it.
     */
    private GetSupportSmartHomeFwVerRequest mGetSupportSmartHomeFwVerRequest;

    /**
     * Rebuilt by getSmartHomeAbilityCallback whenever index 0 arrives with a positive length.
     */
    private SmartHomeAbilityBean smartHomeAbilityBean;



    //Cache device data
    private DeviceRemoteManager mDeviceRemoteManager;

    /**
     * Main thread handler
     */
    private Handler mUiHandle = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by getDeviceHandler on its own HandlerThread; quitDeviceThread sets it back
     * to null so the next post builds a new thread.
     */
    private Handler mDeviceHandler;
    /** Background handler for device tasks */
    private HandlerThread mDeviceHandlerThread;

    /**
     * Maps unsorted channel index i to display position mIndexArray[i]; getChannelListSorted and
     * getChannelAtIndexSorted only use it when its length fits the channel list.
     */
    private int[] mIndexArray;

    /**
     * Tell if device RF is mute
     */
    private Boolean mIsRfMuteState;

    /**
     * Tell if current device need to send cmd to device to use I frame.
     */
    private boolean mNeedBeSetUseIFrame = false;

    private NasConfig mIpcUploadBaseStreamInfo;

    /**
     * Latest reply of getNasCfgCallback; getIpcUploadBaseStreamInfo and
     * getIpcUploadBaseStreamTypeInfo return it.
     */
    private NasConfig mNasConfig;
    /**
     * True when getSambaCallback last reported the value 1.
     */
    public boolean isSambaEnable;

    /**
     * Created by the first mobile network reply, polled or auto-reported, and overwritten in place
     * by both kinds.
     */
    public MobileNetworkInfo mMobileNetworkInfo;

    /**
     * Whether the device can't support seeking in playback.
     */
    private Boolean mCanNotSupportPlaybackSeek = false;

    /** Store the RF mode of the remote device. */
    private int mRFMode = 1;
    /** Receiving information of this device */
    private ReceiveInfo mReceiveInfo = new ReceiveInfo();
    /** This devices capability */
    private DeviceAbilityInfo mDeviceAbilityInfo = new DeviceAbilityInfo();
    /**
     * Channel objects in unsorted order. setChannelCount changes the list under the write lock,
     * and most readers hold the read lock while they iterate.
     */
    private ArrayList<Channel> mChannels = new ArrayList<Channel>();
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
     * Record file day info, keyed by channelId.
     */
    private HashMap<Integer, ChannelRecordFileDayInfo> mRecordFileDayInfo = new HashMap<>();

    /**
     * If there is a newest firmware for the device
     */
    private boolean mIsHasNewFirmware = false;
    /**
     * Set from the isMultiUpdate flag of hasNewFirmwareCallback.
     */
    private boolean mIsMultiUpdateWay = false;


    /**
     * Created by the single-device branch of upgradeStatusCallback and updated in place by later
     * status replies.
     */
    private SoloUpdateStatusInfo mSoloUpdateStatusInfo;    //Solo版本的固件升级状态

    /**
     * Created by the multi-device branch of upgradeStatusCallback or by
     * updateCameraListStatusElementCallback, whichever runs first.
     */
    private MultiUpdateInfo mMultiUpdateInfo;

    /**
     * Filled by deviceRfGetCallback; remoteSetRfAudioJni resends these values with only the audio
     * flag changed.
     */
    private RFDetector mRFDetector = new RFDetector();

    /**
     * Declare this to notification observer watch any change that have happened in this Class
     */
    private DeviceObservable mObservable = new DeviceObservable(this);

    /**
     * The online information save
     */
    private DeviceOnlineInfo mOnlineInfo = new DeviceOnlineInfo();
    /** Guards lazy creation of the device handler. */
    private Object mLockObject = new Object();

    /**
     * SSID decoded in getApModeInfoCallback; stays empty until a reply carries a name.
     */
    private String mApDeviceSSID = "";

    /**
     * Set by getHddCfgCallback from the disk count and the unformatted flag, or directly through
     * setPlaybackHddState.
     */
    private int mPlaybackHddState = PLAYBACK_DEFAULT_HDD_STATE;
    // 设备是否支持NAS绑定功能,如果支持设备返回数据不为空
    private String mSupportBaseUrl;

    /**
     * Generated on first use by getWifiNVRRandomPw and kept for the life of this object.
     */
    private String mWifiNVRRandomPw;

    /**
     * Generated on first use by getWifiNVRRandomSSID and then reused.
     */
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
     * mRFMode starts at 1, which is DEVICE_RF_MODE_HOME; rfSensorCallback overwrites it with the
     * reported type whenever the sensor is enabled.
     */
    public static final int DEVICE_RF_MODE_ARM = 0;
    public static final int DEVICE_RF_MODE_HOME = 1;
    public static final int DEVICE_RF_MODE_SLEEP = 2;
    /**
     * One pending timeout runnable per command value; addCMDTimeoutCallback replaces an older one
     * for the same command and commonNotifyCallback removes it when the reply arrives.
     */
    private HashMap<Integer, Runnable> mCMDTimeoutCallbackMap = new HashMap<>();
    /**
     * Parsed body of the last successful HTTP push-close response.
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

    static {
        // Tells the native layer, per command, which instance method of this class receives the
        // reply, given as a method name string, so renaming a callback below means changing its
        // string here too. Several commands share one handler: most set commands go to
        // commonNotifyCallback, and connection change, logout, camera state and encode profile all
        // go to deviceStateCallback, which branches on the command value.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CONNECTION_STATE_CHANGE, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LOGIN, Device.class, "deviceLoginCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LOGOUT, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_RECONNECT, Device.class, "deviceReconnectCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CAMERA_STATE, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ENC_PROFILE, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ABILITY, Device.class, "abilityCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_ALARM_REPORT, Device.class, "deviceAlarmReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_FLOODLIGHT_STAT, Device.class, "floodlightReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_VERSION, Device.class, "systemCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_IFRAME_PREVIEW, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_IFRAME_REPLAY, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ADVRECORD, Device.class, "getRecordConfigCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_ADVRECORD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AUTOREBOOT_CFG, Device.class, "getAutoRebootCfgCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL, Device.class, "getEmailConfigCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_EMAILTEST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SYS, Device.class, "generalStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SYS, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DEVICE_NAME, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_DST, Device.class, "dstStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_HDD_CFG, Device.class, "getHddCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_INIT_HDD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_UID, Device.class, "getUIDInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AP_MODE_INFO, Device.class, "getApModeInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_DEVICE_EXCEPTION, Device.class, "reportDeviceExceptionCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PTOP_CFG, Device.class, "getP2PCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RFSENSOR, Device.class, "rfSensorCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_INFO, Device.class, "getWifiInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_INFO_UID_LIST_CALLBACK, Device.class, "wifiUdidListCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_WIFI_INFO, Device.class, "setWifiInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_WIFI_TEST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_SIGNAL, Device.class, "getWifiSignalCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_GET_BIND_INFO, Device.class, "getBindInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_UNBIND, Device.class, "baseUnbindCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_ONLINE_UPDATE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_LOCAL, Device.class, "networkStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RF_CFG, Device.class, "deviceRfGetCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RF_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AUTO_UPDATE, Device.class, "autoUpdateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AUTO_UPDATE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ONLINE_NEW_FIRMWARE, Device.class, "hasNewFirmwareCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ONLINE_UPDATE_STATUS, Device.class, "upgradeStatusCallback");
        JniApiUtility.addJNICallBackMethod(JNI_LIST_MULTI_CAMERA_UPDATE_STATUS_CALLBACK, Device.class, "updateCameraListStatusElementCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RFSENSOR, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_RESTORE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECFILEDATE, Device.class, "getRecordFileDaysCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_USERCFG, Device.class, "deviceGetUserInfoItemCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FORCE_PASSWORD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REBOOT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_START_ALARM_REPORT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_STOP_ALARM_REPORT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PUSH_ADD, Device.class, "pushOpenCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RF_ALARM_STATUS, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LOGIN_INFO_CHANGE, Device.class, "loginInfoChangeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_DOWNLOAD_CUT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_DOWNLOAD_CUT_PROGRESS, Device.class, "downloadCutProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_REPORT_ONLINE_DEVICE, Device.class, "baseReportOnlineDeviceCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_GET_WIFI_QRCODE, Device.class, "getBaseWifiQrCodeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_DELETE_ONLINE_DEVICE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_BATTERY_INFO_LIST, Device.class, "autoReportChargeInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_3G_4G_INFO, Device.class, "getMobileNetworkCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_3G_4G_INFO, Device.class, "autoReportMobileNetworkCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CLOUD_INFO, Device.class, "cloudAccountCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BIND_CLOUD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CLOUD_CFG, Device.class, "cloudConfigCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CLOUD_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_BIND, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SIM_MODULE_INFO, Device.class, "simModuleGetCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SIM_MODULE_INFO, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_UPGRADE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_UPGRADE_PROGRESS, Device.class, "firmwareUpdateProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SIGNATURE_LOGIN_CFG, Device.class, "getSignatureStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, Device.class, "setSignatureStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_USERCFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTPCFG, Device.class, "getFtpConfigCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTPCFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FTP_TEST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_WITHOUT_INTERATION_REPORT, Device.class, "timeWithoutInterationReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BUZZER_ENABLE, Device.class, "getBuzzerEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECORD_ENABLE, Device.class, "getRecordEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PUSH_ENABLE, Device.class, "getPushEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL_ENABLE, Device.class, "getEmailEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTP_ENABLE, Device.class, "getFtpEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_BUZZER_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RECORD_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_PUSH_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTP_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DOWNLOAD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS, Device.class, "timeLapseDownloadProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_FIlE_DELETE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_TASK_DELETE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_FILE_COVER, Device.class, "onTimeLapseVideoCoversCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SMB_CFG, Device.class, "getSambaCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SMB_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_NAS_CFG, Device.class, "getNasCfgCallback");
    }

    /**
     * Starts from Object.clone, which copies every field by reference, then replaces the mutable
     * members one by one with clones of their own. Each early return leaves the later members
     * shared with the original, and an exception is printed and the partly copied clone returned.
     * Fields never replaced, such as the channel lock, the observable, the handlers and the
     * timeout map, stay shared between both objects.
     */
    @Override
    public Object clone() {
        Device deviceClone = null;
        try {
            deviceClone = (Device) super.clone();
            if (null == deviceClone) {
                Log.e("Device", "(clone) --- deviceClone is null");
                return null;
            }

            // Without a record there is nothing else worth copying, so the clone is returned with
            // all later members still shared.
            if (null == deviceClone.mDBDeviceInfo) {
                Log.e("Device", "(clone) --- mDBDeviceInfo is null");
                return deviceClone;
            }
            // setDBDeviceInfo also fills null record fields with defaults and copies the record's
            // ID, so the clone keeps the same device ID as the original.
            deviceClone.setDBDeviceInfo((DBDeviceInfo) mDBDeviceInfo.clone());

            if(getRFDetector() != null) {
                deviceClone.setRFDetector((RFDetector) getRFDetector().clone());
            }

            if(getSoloUpdateStatusInfo() != null) {
                deviceClone.setSoloUpdateStatusInfo((SoloUpdateStatusInfo) getSoloUpdateStatusInfo().clone());
            }

            if(getMultiUpdateInfo() != null) {
                deviceClone.mMultiUpdateInfo = (MultiUpdateInfo) getMultiUpdateInfo().clone();
            }

            if(mDeviceRemoteManager != null) {
                deviceClone.setDeviceRemoteManager((DeviceRemoteManager) mDeviceRemoteManager.clone());
            }

            // Without ability data the channel list, playback time, record days, disks and users
            // all stay shared with the original.
            if (null == mDeviceAbilityInfo) {
                Log.e("Device", "(clone) --- mDeviceAbilityInfo is null");
                return deviceClone;
            }
            deviceClone.setDeviceAbilityInfo((DeviceAbilityInfo) mDeviceAbilityInfo.clone());

            // Clone channels
            ArrayList<Channel> tmpChannelList = new ArrayList<Channel>();
            // Channels are cloned while the original's read lock is held; the clone receives a new
            // list but uses the same lock object, copied by reference.
            mListChannelsLock.readLock().lock();
            for (int i = 0; i < mChannels.size(); ++i) {
                Channel channel = (Channel) mChannels.get(i).clone();
                tmpChannelList.add(channel);
            }
            mListChannelsLock.readLock().unlock();
            deviceClone.setChannelList(tmpChannelList);

            if (null == mCurPlaybackOpenTime) {
                Log.e("Device", "(clone) --- mCurPlaybackOpenCalendar is null");
                return deviceClone;
            }
            deviceClone.setCurPlaybackOpenTime((Calendar) mCurPlaybackOpenTime.clone());

            // Each per-channel record-day entry is cloned, so edits in the copy do not reach the
            // original map.
            if (null != mRecordFileDayInfo) {
                HashMap<Integer, ChannelRecordFileDayInfo> channelRecordFileDayInfoListClone = new HashMap<>();
                Iterator<Map.Entry<Integer, ChannelRecordFileDayInfo>> iterator = mRecordFileDayInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ChannelRecordFileDayInfo> integerChannelRecordFileDayInfoEntry = iterator.next();
                    Integer key = integerChannelRecordFileDayInfoEntry.getKey();
                    ChannelRecordFileDayInfo val = integerChannelRecordFileDayInfoEntry.getValue();
                    ChannelRecordFileDayInfo cloneValue = (ChannelRecordFileDayInfo) val.clone();
                    channelRecordFileDayInfoListClone.put(key, cloneValue);
                }
                deviceClone.setRecordFileDayInfo(channelRecordFileDayInfoListClone);
            }

            if (mMobileNetworkInfo != null) {
                deviceClone.mMobileNetworkInfo = (MobileNetworkInfo)mMobileNetworkInfo.clone();
            }

            // A null disk list in the original becomes an empty list in the clone.
            ArrayList<HDDInfo> cloneHdds = new ArrayList<>();
            ArrayList<HDDInfo> hdds = getHDDList();
            if (hdds != null) {
                for (int i = 0; i < hdds.size(); ++i) {
                    HDDInfo deviceHDD = (HDDInfo) hdds.get(i).clone();
                    cloneHdds.add(deviceHDD);
                }
            }

            deviceClone.setHDDInfoList(cloneHdds);

            // Users are copied only when a list exists, so a null list stays null in the clone.
            if (mUserList != null) {
                ArrayList<BCUser> users = new ArrayList<>();
                for (int i = 0; i < mUserList.size(); i++) {
                    users.add((BCUser) mUserList.get(i).clone());
                }
                deviceClone.setUserList(users);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceClone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the device ID; CREATOR resolves it back through GlobalAppManager.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(getDeviceId());
    }

    public void addObserver(DeviceObserver observer){
        mObservable.addObserver(observer);
    }

    public void deleteObserver(DeviceObserver observer){
        mObservable.deleteObserver(observer);
    }

    public void deleteObservers() {
        mObservable.deleteObservers();
    }

    /**
     * Stops the looper of the device thread and drops the handler; a later post, postDelayed or
     * removeCallbacks goes through getDeviceHandler and starts a new thread. mDeviceHandlerThread
     * itself keeps pointing at the stopped thread until then.
     */
    public void quitDeviceThread() {
        if(mDeviceHandlerThread != null) {
            mDeviceHandlerThread.quit();
            mDeviceHandler = null;
        }
    }

    /**
     * True only for IPC or base station devices, when the product flag asks for a forced change,
     * the user name is admin in any case and the stored password equals getDefaultPassword
     * ignoring case.
     */
    public Boolean getIsUnsafePassword() {
        Boolean isUnSample = false;
        if (getIsIPCDevice() || getIsBaseStationDevice()) {
            if (ProductRelatedInfo.IS_FORCE_CHANGE_UNSAFE_PASSWORD) {
                if("admin".equalsIgnoreCase(getUserName())) {
                    isUnSample = getDefaultPassword().equalsIgnoreCase(getPassword());
                }
            }
        }
        return isUnSample;
    }


    public String getDefaultPassword() {
        if (isBatteryDevice()) {
            return "";
        } else {
            return "";
        }
    }

    public static String getDefaultDeviceName() {
        return Utility.getResString(R.string.common_default_device_name);
    }

    /**
     * Dropping to zero channels removes every Channel and, with a valid handle, its native object;
     * the type falls back to DEFAULT_DEVICE_TYPE and the record is saved.
     */
    public void resetDeviceOnLoginInfoChanged() {
        setChannelCount(0);
        setDeviceType(Device.DEFAULT_DEVICE_TYPE);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void releaseDeviceRemoteExtensionInfoJni() {
        JniAPI.nativeReleaseRemoteExtensionInfo(getDeviceHandle());
    }

    /**
     * Replaces the device's and every channel's remote config cache with empty managers, so later
     * callbacks write into fresh objects.
     */
    public void clearRemoteManagerOfDeviceAndChannels() {
        setDeviceRemoteManager(new DeviceRemoteManager());
        mListChannelsLock.readLock().lock();
        for (int i = 0; i < mChannels.size(); ++i) {
            Channel channel = mChannels.get(i);
            channel.setChannelRemoteManager(new ChannelRemoteManager());
        }
        mListChannelsLock.readLock().unlock();
    }

    /**
     * Unlike clearRemoteManagerOfDeviceAndChannels, each channel rebuilds its own cache through
     * initRemoteCfgInfo rather than getting a plain new manager.
     */
    public void initRemoteManagerOfDeviceAndChannels() {
        // 初始化或更新远程配置信息
        setDeviceRemoteManager(new DeviceRemoteManager());
        initRemoteManagerOfChannels();
    }

    public void initRemoteManagerOfChannels() {
        mListChannelsLock.readLock().lock();
        for (int i = 0; i < mChannels.size(); ++i) {
            Channel channel = mChannels.get(i);
            channel.initRemoteCfgInfo();
        }
        mListChannelsLock.readLock().unlock();
    }

    /**
     * Available means at least one usable channel: bound channels for a base station, all channels
     * otherwise.
     */
    public Boolean getIsAvailable() {
        int availableChannelCount;
        availableChannelCount = getAvailableChannelCount();

        return availableChannelCount > 0;
    }

    /**
     * Returns a new list in display order. Example: with channels A, B, C and mIndexArray {2, 0,
     * 1}, A goes to position 2, B to 0 and C to 1, giving B, C, A. An index array that is missing,
     * empty or longer than the channel list leaves the unsorted order.
     */
    public ArrayList<Channel> getChannelListSorted() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        mListChannelsLock.readLock().lock();
        channels.addAll(mChannels);
        // Each value in mIndexArray must be below the channel count, since it is used as the
        // position passed to set.
        if (null != mIndexArray && mIndexArray.length > 0 && mIndexArray.length <= mChannels.size()) {
            for (int i = 0; i < mIndexArray.length; ++i) {
                channels.set(mIndexArray[i], mChannels.get(i));
            }
        }
        mListChannelsLock.readLock().unlock();
        return channels;
    }

    /**
     * Copy taken under the read lock, so callers can iterate it without holding the lock.
     */
    public ArrayList<Channel> getChannelListUnsorted() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        mListChannelsLock.readLock().lock();
        channels.addAll(mChannels);
        mListChannelsLock.readLock().unlock();
        return channels;
    }

    /**
     * For a base station only channels with a bound camera count; other devices return every
     * channel.
     */
    public ArrayList<Channel> getAvailableChannelListSorted() {
        if (getIsBaseStationDevice()) {
            return getBaseBindChannelList(true);
        } else {
            return getChannelListSorted();
        }
    }

    public ArrayList<Channel> getAvailableChannelListUnSorted() {
        if (getIsBaseStationDevice()) {
            return getBaseBindChannelList(false);
        } else {
            return getChannelListUnsorted();
        }
    }

    /**
     * Picks the first channel in display order that has a camera and whose stored video-loss flag
     * is false; null when none qualifies or the list is empty.
     */
    public Channel getFirstChannelWithCamera() {
        Channel firstChanWithCamera = null;
        ArrayList<Channel> availableChannelList = getAvailableChannelListSorted();
        if(null == availableChannelList || availableChannelList.size() == 0) {
            return null;
        }

        mListChannelsLock.readLock().lock();
        for (Channel channel : availableChannelList) {
            if (channel.getIsHasCamera() && !channel.getIsVideoLossDb()) {
                firstChanWithCamera = channel;
                break;
            }
        }
        mListChannelsLock.readLock().unlock();
        return firstChanWithCamera;
    }

    /**
     * A base station counts its bound channels; other devices use the full channel count.
     */
    public int getAvailableChannelCount() {
        int availableChannelCount;
        if (getIsBaseStationDevice()) {
            availableChannelCount = getAvailableChannelListSorted().size();
        } else {
            availableChannelCount = getChannelCount();
        }
        return availableChannelCount;
    }

    /**
     * Replaces the list reference without taking the lock; clone calls it on the new object before
     * returning it.
     */
    private void setChannelList(ArrayList<Channel> channels) {
        mChannels = channels;
    }

    public int getChannelCount() {
        mListChannelsLock.readLock().lock();
        int count = mChannels.size();
        mListChannelsLock.readLock().unlock();
        return count;
    }

    /**
     * Grows or shrinks the channel list to channelCount and keeps the native layer in step, then
     * stores the count in the record without saving it. Example: going from 2 to 4 creates
     * channels 2 and 3; going from 4 to 1 removes the last three entries one by one from the end.
     */
    public void setChannelCount(int channelCount) {
        mListChannelsLock.writeLock().lock();
        int oldChannelCount = mChannels.size();
        for (int i = oldChannelCount; i < channelCount; ++i) {
            Channel channel = new Channel(this, i);
            mChannels.add(channel);
            // New channels are registered with the native layer only while a handle exists;
            // setDeviceHandle registers all channels once a handle is set.
            if (-1 != mDeviceHandle) {
                JniAPI.nativeSetChannelObj(this.mDeviceHandle, channel.getChannelId(), channel);
            }
        }
        // Removal always takes the last entry, so the channels that remain keep their positions.
        while (mChannels.size() > channelCount) {
            Channel removed = mChannels.remove(mChannels.size() - 1);
            if (-1 != mDeviceHandle) {
                JniAPI.nativeDeleteChannelObj(this.mDeviceHandle, removed.getChannelId());
            }
        }
        mListChannelsLock.writeLock().unlock();
        // Written after the lock is released; a caller that wants the count kept must call
        // updateDeviceInDB itself.
        mDBDeviceInfo.setChannelCount(channelCount);
    }

    /**
     * The count is read through getChannelCount and checked with Utility.isInList before the lock
     * is taken again for the get; an out-of-range index logs and returns null.
     */
    public Channel getChannelAtIndexUnsorted(int index) {
        int size = getChannelCount();
        if(!Utility.isInList(index, size)){
            Log.e("Device", "(getChannelAtPosition) --- out of index, index : " + index);
            return null;
        }

        mListChannelsLock.readLock().lock();
        Channel channel = mChannels.get(index);
        mListChannelsLock.readLock().unlock();
        return channel;
    }

    /**
     * Inverse of the sorted mapping: returns the channel whose mIndexArray entry equals the
     * display index, so with {2, 0, 1} display index 2 returns channel 0. Without a full-length
     * array it indexes mChannels directly, and with an array but no matching entry it returns
     * null.
     */
    public Channel getChannelAtIndexSorted(int index) {
        if(mIndexArray == null || mIndexArray.length != mChannels.size()){
            return mChannels.get(index);
        } else {
            for(int i = 0;i< mIndexArray.length;i++){
                if(mIndexArray[i] == index){
                    return mChannels.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Walks the available channels in display order and keeps those whose selection value equals
     * Channel.IS_SELECTED, skipping null entries.
     */
    public ArrayList<Channel> getSelectedChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        ArrayList<Channel> availableChannels = getAvailableChannelListSorted();
        for (Channel tmpChannel : availableChannels) {
            if (tmpChannel == null) {
                continue;
            }
            int isSelected = tmpChannel.getIsSelected();
            if (isSelected == Channel.IS_SELECTED) {
                channels.add(tmpChannel);
            }
        }

        return channels;
    }

    /**
     * getSelectedChannels always returns a list, so the count is simply its size.
     */
    public int getSelectedChannelCount() {
        ArrayList<Channel> channels;
        channels = getSelectedChannels();
        int count = 0;
        if (channels == null) {
            count = 0;
        } else {
            count = channels.size();
        }
        return count;
    }

    /**
     * True when the native force-open call returns 0; the connection state itself is read
     * separately through getDeviceState.
     */
    public Boolean openDevice() {
        int ret = JniAPI.nativeDeviceForceOpen(getDeviceHandle(), false);
        return ret == 0;
    }

    /**
     * Shorthand that waits up to 8 seconds for the reply and removes the callback after its first
     * firing.
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final Object obj, final ICallbackDelegate delegate) {
        postAsync(command, cmd, obj, delegate, 8, true);
    }

    /**
     *
     * @param command 需要发送的命令和错误回调
     * @param cmd 命令
     * @param delegate 每个命令的回调
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final ICallbackDelegate delegate) {
        // Same defaults, with this device as the object the reply is matched against.
        postAsync(command, cmd, this, delegate, 8, true);
    }

    /**
     * Lets the caller keep the callback for more than one reply by passing once as false.
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final ICallbackDelegate delegate, final boolean once) {
        postAsync(command, cmd, this, delegate, 8, once);
    }

    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final Object obj, final ICallbackDelegate delegate, int timeoutSeconds) {
        postAsync(command, cmd, obj, delegate, timeoutSeconds, true);
    }

    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final ICallbackDelegate delegate, int timeoutSeconds) {
        postAsync(command, cmd, this, delegate, timeoutSeconds, true);
    }

    /**
     * Runs the command on the device thread: it first forces the connection open, then sends only
     * when the state is OPEN_SUCCEED. A send whose code is not a no-callback failure registers
     * delegate with UIHandler for cmd and obj, so the later reply or the timeout reaches it;
     * otherwise onFail runs on the main thread.
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final Object obj, final ICallbackDelegate delegate, int timeoutSeconds, final boolean isOnlyCallbackOnce) {
        post(new Runnable() {
            @Override
            public void run() {
                // 打通与设备的连接通道
                openDevice();
                // 获取当前状态
                final BC_DEVICE_STATE_E deviceState = getDeviceState();
                // Any state other than OPEN_SUCCEED, including OPENING, fails at once with
                // E_BC_RSP_NOT_INIT instead of waiting for the open to finish.
                if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    final int ret = command.sendCommand();
                    // The callback is registered only after sendCommand has returned, still on the
                    // device thread.
                    if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                        UIHandler.getInstance().addCallback(cmd, obj, delegate, isOnlyCallbackOnce, timeoutSeconds);
                    } else {
                        mUiHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                command.onFail(deviceState, ret);
                            }
                        });
                    }
                } else {
                    mUiHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFail(deviceState, BC_RSP_CODE.E_BC_RSP_NOT_INIT.getValue());
                        }
                    });
                }
            }
        });
    }

    /**
     * sendCommand runs on the device thread and returns the native code; onFail runs on the main
     * thread with the device state and either that code or E_BC_RSP_NOT_INIT.
     */
    public interface DeviceCommand {

        void onFail(BC_DEVICE_STATE_E commandState, int additionMsg);
        int sendCommand();
    }

    /**
     * Replaced wholesale here; cloudAccountCallback instead creates one when missing and updates
     * its bind flag.
     */
    public void setCloudAccountInfo(CloudAccountInfo cloudAccountInfo) {
        mCloudAccountInfo = cloudAccountInfo;
    }

    /**
     * Reads the cloud-bind flag kept in the record, which cloudAccountCallback and the bind flow
     * update.
     */
    public boolean getIsBindToAccountDb() {
        return mDBDeviceInfo.getIsCloudBind();
    }

    /**
     * Updates the cloud-bind flag in the record and saves it right away.
     */
    public void setIsBindToAccountDb(boolean isBind) {
        mDBDeviceInfo.setIsCloudBind(isBind);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    /**
     * Needs both the SDK admin permission and the user name exactly admin, case-sensitive, unlike
     * getHasAdminPermission which accepts the name alone.
     */
    public boolean getIsSuperAdmin() {
       return getIsHasAdminPermissionFromSDK() && "admin".equals(getUserName());
    }

    public void setFtpConfig(FTPConifgBean ftpConfig){
        this.ftpConfig = ftpConfig;
    }

    /**
     * Sends the cached FTP settings for a test; ftpConfig has to be filled first by the read
     * callback or setFtpConfig.
     */
    public int testFtpConfig(){
        FTPConifgBean configBean = getFtpConfigBean();
        return JniAPI.nativeTestFtpConfig(getDeviceHandle(),configBean.server,configBean.username,configBean.password,configBean.remotedir,
                configBean.iPort,configBean.anonymous, configBean.iStreamType,configBean.iwFilelen,configBean.eTransportMode,configBean.iInterval);
    }

    public void setIndexArray(int[] indexArray){
        mIndexArray = indexArray;
    }

    /**
     * Kept in the record's createAt column and saved through setCreateAt.
     */
    public void setActivatedAt(long activatedAt) {
        setCreateAt(activatedAt);
    }

    public long getActivatedAt() {
        return getCreateAt();
    }

    /**
     * Only changes the record; nothing is saved here.
     */
    public void setSupportWire(boolean supportWire) {
        this.mDBDeviceInfo.setIsSupportWire(supportWire);
    }

    /**
     * Needs both the wired flag in the record and QR support.
     */
    public boolean isSupportWireAndScanQr() {
        return mDBDeviceInfo.getIsSupportWire() && isSupportQRCode();
    }

    public int remoteGetBuzzerEnableInfo(){
        return JniAPI.nativeRemoteGetBuzzerEnable(getDeviceHandle());
    }
    public int remoteSetBuzzerEnable(boolean enable){
        // The native call receives -1 for enabled and 0 for disabled; the other set-enable
        // wrappers below use the same mapping, and each get request answers through its get-enable
        // callback.
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetBuzzerEnable(getDeviceHandle(), val);
    }

    public int remoteGetRecordEnableInfoJni(){
        return JniAPI.nativeRemoteGetRecordEnable(getDeviceHandle());
    }
    public int remoteSetRecordEnableJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetRecordEnable(getDeviceHandle(), val);
    }

    public int remoteGetPushEnableInfoJni(){
        return JniAPI.nativeRemoteGetPushEnable(getDeviceHandle());
    }
    public int remoteSetPushEnableJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetPushEnable(getDeviceHandle(), val);
    }

    public int remoteGetEmailEnableInfoJni(){
        return JniAPI.nativeRemoteGetEmailEnable(getDeviceHandle());
    }
    public int remoteSetEmailEnableInfoJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetEmailEnable(getDeviceHandle(), val);
    }

    public int remoteGetFtpEnableInfo(){
        return JniAPI.nativeRemoteGetFtpEnable(getDeviceHandle());
    }
    public int remoteSetFtpEnableJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetFtpEnable(getDeviceHandle(), val);
    }

    /**
     * Asks the SDK directly whether a time-lapse download is running;
     * timeWithoutInterationReportCallback uses it to avoid closing during a download.
     */
    public boolean getTimelapseIsDownloading() {
        return JniAPI.nativeGetTimelapseIsDownloading(getDeviceHandle());
    }

    public boolean stopDownloadTimelapse () {
        return JniAPI.stopDownloadTimelapse(getDeviceHandle());
    }

    /**
     * Returns the native state of one config item for a channel, passed straight through.
     */
    public int getRemoteConfigState(int channelId, int configId) {
        return JniAPI.nativeRemoteConfigState(getDeviceHandle(), channelId, configId);
    }


    /**
     * Requests the stream setting; the reply arrives in getNasCfgCallback.
     */
    public int remoteGetIpcUploadBaseStreamType() {
        return JniAPI.nativeGetNasCfg(getDeviceHandle());
    }

    public int remoteSetIpcUploadBaseStreamType(int streamType) {
        return JniAPI.nativeSetNasCfg(getDeviceHandle(), streamType);
    }

    /**
     * Returns the cached reply of getNasCfgCallback, not a fresh query.
     */
    public NasConfig getIpcUploadBaseStreamTypeInfo() {
        return getIpcUploadBaseStreamInfo();
    }

    public String getSupportBaseNewFirmwareUrl() {
        return null;
    }

    /**
     * Stored only; getIsSupportNasBindByUpgrade reads it.
     */
    public void setSupportBaseNewFirmwareUrl(String supportBaseNewFirmwareUrl) {
        mSupportBaseUrl = supportBaseNewFirmwareUrl;
    }

    /**
     * Results of openDeviceAsync(OpenResultCallback), delivered on the main thread.
     */
    public interface OpenResultCallback {
        void onSuccess();

        void onError(int bcErrorCode);

        void onWrongPassword();
    }

    /**
     * True when setSupportBaseNewFirmwareUrl stored a non-empty URL.
     */
    public boolean getIsSupportNasBindByUpgrade() {
        if (!TextUtils.isEmpty(mSupportBaseUrl)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the device is already open. A closed or failed device gets a force-open on
     * the device thread; a device still opening gets a wait of up to 100 polls of 100 ms, about 10
     * seconds, on that thread. Because the device thread runs tasks in posting order, anything
     * posted afterwards runs only after that open request or wait.
     */
    public void openDeviceAsync() {
        BC_DEVICE_STATE_E state = this.getDeviceState();
        Log.d(getClass().getName(), "fortest11 (openDeviceAsync) --- state =" + state);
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
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Blocks the device thread until the state leaves OPENING or the 100 polls are
                    // used up.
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
     * The state check is posted after openDeviceAsync's own task, so it runs once that task is
     * done; the result is then handed to the main thread.
     */
    public void openDeviceAsync(final OpenResultCallback callback) {
        openDeviceAsync();
        if (callback != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // 延时获取状态，为了处理此时openDeviceAsync接口未执行完成状态并不可靠的问题
                    final BC_DEVICE_STATE_E s = getDeviceState();
                    Log.d(getClass().getName(), "fortest11 (run) --- after openDeviceAsync s =" + s);
                    mUiHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any state other than success or wrong password goes to onError with
                            // the state's numeric value as the code.
                            if (callback != null) {
                                if (s == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                    callback.onSuccess();
                                } else if (s == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
                                    callback.onWrongPassword();
                                } else {
                                    callback.onError(s.getValue());
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * True for an IPC whose RF version is 2 or 4, with exactly one RF sensor and no email task
     * support.
     */
    public boolean getIsSupportPirCfg() {
        if ((getRfVersion() == 2 || getRfVersion() == 4) && getDBDeviceInfo().getRfNumbers() == 1 &&
                !isSupportEmailTask() && getIsIPCDevice()) {
            return true;
        }
        return false;
    }

    /**
     * Stops live view and playback on every channel while holding the read lock, and only then
     * asks the SDK to close the device.
     */
    public Boolean closeDevice() {
        mListChannelsLock.readLock().lock();
        for (Channel channel : this.mChannels) {
            channel.stopLive();
            channel.closePlayBack();
        }
        mListChannelsLock.readLock().unlock();

        int ret = JniAPI.nativeDeviceForceClose(getDeviceHandle());
        return ret == 0;
    }

    /**
     * Posts closeDevice to the device thread; close() and the battery idle check use this path.
     */
    public void closeDeviceAsync() {
        this.post(new Runnable() {
            @Override
            public void run() {
                closeDevice();
            }
        });
    }

    /**
     * A failed native query is reported as OPEN_FAILED, so callers see the same state for a failed
     * query and a failed connection.
     */
    public BC_DEVICE_STATE_E getDeviceState() {
        BC_DEVICE_STATE_E state;
        JniRetData jniRet = new JniRetData();
        if (0 > JniAPI.nativeGetDeviceState(getDeviceHandle(), jniRet)) {
            Log.e("Device", "(getDeviceState) --- nativeGetDeviceState failed");
            state = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED;
        } else {
            state = BC_DEVICE_STATE_E.getEnumByValue(jniRet.intValue());
        }

        return state;
    }

    /**
     * Returns an empty string when the SDK query fails.
     */
    public String getDeviceUIDFromSDK() {
        String uid = null;
        JniRetData jniRet = new JniRetData();
        if (0 > JniAPI.nativeGetDeviceUID(getDeviceHandle(), jniRet)) {
            Log.e("Device", "(getDeviceUIDFromSDK) --- nativeGetDeviceLoginType failed");
            uid = "";
        } else {
            uid = jniRet.stringValue();
        }

        return uid;
    }

    /**
     * Returns an empty string when the SDK query fails; abilityCallback only logs the result.
     */
    public String getDeviceIPFromSDK() {
        String ip = null;
        JniRetData jniRet = new JniRetData();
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

    /**
     * Reads the WiFi flag that abilityCallback copied into the record.
     */
    public Boolean getIsWifiDevice() {
        return getDBDeviceInfo().getIsSupportWifi();
    }

    /**
     * A single-channel record always counts as IPC; otherwise the stored IPC flag decides.
     */
    public Boolean getIsIPCDevice() {
        return 1 == getDBDeviceInfo().getChannelCount() ?
                Boolean.TRUE : getDBDeviceInfo().getIsIpc();
    }

    /**
     * Record value set by abilityCallback; setPushInDeviceThread uses it to decide on
     * registration.
     */
    public boolean getIsSupportPush() {
        return mDBDeviceInfo.getIsSupportPush();
    }

    public int getRfVersion() {
        return mDBDeviceInfo.getRfVersion();
    }

    /**
     * These record readers return false when the record is missing instead of throwing.
     */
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

    /**
     * True only when the stored hardware version equals one fixed string; a missing or empty
     * version gives false.
     */
    public Boolean isSupportClipUpgrade() {
        String devModelStr = mDBDeviceInfo.getHardwareVerString();
        if (null == devModelStr || devModelStr.isEmpty()) {
            return false;
        }
        if (devModelStr.equals("IPC_3816M")) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 when the SDK query fails; deviceStateCallback and the login delegate act only on
     * counts above 0.
     */
    public int getDeviceChannelCountFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetDeviceChannelCount(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceChannelCountFromSDK) --- failed");
            return -1;
        } else {
            return jniRetData.intValue();
        }
    }

    public int getDeviceNormFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetDeviceNorm(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceNormFromSDK) --- failed");
            return -1;
        } else {
            return jniRetData.intValue();
        }
    }

    /**
     * The SDK capability getters that follow share one pattern: a failed native call logs and
     * returns false or -1, otherwise the value the SDK placed in JniRetData is returned.
     * abilityCallback reads most of them and copies the results into the record.
     */
    private Boolean getIsHasAdminPermissionFromSDK() {
        JniRetData jniRetData = new JniRetData();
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
        if (0 > JniAPI.nativeGetRFVersion(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceRFVersionFromSDK) --- failed");
            return -1;
        } else {
            return jniRetData.intValue();
        }
    }

    public int getUserVersionSDK() {
        int userVersion = JniAPI.nativeGetUserVersion(getDeviceHandle());
        return userVersion;
    }

    /**
     * User add and delete need user config version 1 or above and a non-battery device.
     */
    public boolean isSupportUserAddDel() {
        if (getUserVersionSDK() >= 1 && !isBatteryDevice()) {
            return true;
        } else {
            return false;
        }
    }

    private int getDevicePushTypeFromSDK() {
        JniRetData jniRetData = new JniRetData();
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
     * These FTP ability getters return the native boolean directly and have no failure value.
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
     * Starts a read of the FTP settings; the reply arrives in getFtpConfigCallback.
     */
    public int getFtpConfig() {
        return JniAPI.nativeGetFTPConfig(getDeviceHandle());
    }

    // FTP配置
    private int setFtpConfig(String server, String username, String password, String remotedir,
                             int iPort, boolean anonymous, int eTransportMode,
                             int iInterval, int iStreamType, int iwFilelen) {
        // The native call takes stream type and file length before transport mode and interval, so
        // this wrapper reorders its own arguments; applyFtpConfig passes them in the wrapper's
        // order.
        return JniAPI.nativeSetFtpConfig(getDeviceHandle(), server, username, password, remotedir,
                iPort, anonymous, iStreamType, iwFilelen, eTransportMode, iInterval);
    }


    /**
     * Sends the cached bean back to the device; ftpConfig must have been filled by the read
     * callback or setFtpConfig first.
     */
    public int applyFtpConfig() {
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

    /**
     * Unlike its neighbours this getter does not log a failure.
     */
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

    /**
     * The recording and video standard getters return the native boolean directly; abilityCallback
     * stores several of them in the record.
     */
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

    /**
     * Failure falls back to the IPC type value, so abilityCallback then stores the IPC type name
     * in the record.
     */
    public int getDeviceTypeFromSDK() {
        JniRetData jniRetData = new JniRetData();
        if (0 > JniAPI.nativeGetDeviceType(getDeviceHandle(), jniRetData)) {
            Log.e("Device", "(getDeviceDeviceTypeFromSDK) --- failed");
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
     * Reads the value abilityCallback copied from the SDK into the record; getIsSupportInitAPJni
     * asks the SDK directly.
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
     * Writes the NVR flag into isNvr[0] only on success; the return value tells whether the query
     * worked, and a false result leaves the array untouched.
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
     * Returns -1 when the SDK query fails.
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
     * Passed through from the SDK with no failure value of its own; abilityCallback stores it as
     * the RF sensor count that getIsSupportPirCfg checks.
     */
    public int getRfNumbersFromSDK() {
        int rfNum = JniAPI.nativeGetRfNumbers(getDeviceHandle());
        Log.d("Device", "(getRfNumbersFromSDK) ---rfNum = " + rfNum);
        return rfNum;
    }

    /**
     * Unlike getAlarmInPortCountFromSDK, a failure here yields 0 instead of -1.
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

    /**
     * Passes this device to the native call along with the handle.
     */
    private boolean getIsSupportSmartHomeSDK() {

        return JniAPI.nativeGetSmarthomeAbility(getDeviceHandle(), this);
    }
    /**********************************************************************************/
    /********************************** Config List  *************************************/
    /**********************************************************************************/

    public int remoteGetRecordInfoFromSDK() {

        // The remote config wrappers below only issue requests and return the native code; the
        // data comes back later through the callback registered for the matching command in the
        // static block.
        int jniRet = JniAPI.nativeRemoteGetRecordGenCfg(getDeviceHandle());
        return jniRet;
    }

    /**
     * Marks recording as set in shared preferences before sending.
     */
    public int remoteSetRecordGenConfigSDK(boolean overWrite, int packageTime, int postRecordTime, boolean preRecord) {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
        int jniRet = JniAPI.nativeRemoteSetRecordGenCfg(getDeviceHandle(),overWrite,packageTime,postRecordTime,preRecord);
        return jniRet;
    }

    public int remoteGetEmailCfgJni() {

        return JniAPI.nativeRemoteGetMailCfg(getDeviceHandle());
    }

    /**
     * Marks email as set in shared preferences before sending the full email setup in one native
     * call.
     */
    public int remoteSetEmailCfgJni(boolean isSSL, String SMTPServer, int SMTPPort, String sendAddr, String password, String recAddr1, String recAddr2, String recAddr3, int attachType, int interval, boolean isTest, int pictureType, String senderNickname) {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
        return JniAPI.nativeSetDeviceEmailInfos(getDeviceHandle(), isSSL, SMTPServer, SMTPPort, sendAddr, password,
                recAddr1, recAddr2, recAddr3, attachType, interval, isTest, pictureType, senderNickname);
    }

    /**
     * Read reply arrives in generalStateCallback; the login delegate also uses it to refresh the
     * device name.
     */
    public int remoteGetSysGeneralCfgJni() {

        return JniAPI.nativeRemoteGetSysGeneralCfg(getDeviceHandle());
    }

    /**
     * Read reply arrives in systemCallback.
     */
    public int remoteGetSystemVersionJni() {

        return JniAPI.nativeRemoteGetVersionInfo(getDeviceHandle());
    }

    public int firmwareUpdateJni(String fileName, long size) {

        return JniAPI.nativeUpgradeFirmware(getDeviceHandle(), fileName, size);
    }

    /**
     * The settings arrive in getWifiInfoCallback and the scanned networks one by one in
     * wifiUdidListCallback.
     */
    public int remoteGetWifiInfoJni() {

        return JniAPI.nativeGetDeviceWifiInfo(getDeviceHandle());
    }

    /**
     * The reply arrives one entry per call in getBindInfoCallback.
     */
    public int remoteGetBaseBindInfo() {
        return JniAPI.nativeGetBindInfo(getDeviceHandle());
    }

    /**
     * cmdIdx comes back in baseUnbindCallback, where it indexes the cached bind list.
     */
    public int remoteUnBind(int cmdIdx, String cDevName, String cUID, String cUserName, String cPassword) {
        return JniAPI.nativeUnBindInfo(getDeviceHandle(), cmdIdx, cDevName, cUID, cUserName, cPassword);
    }

    /**
     * The reply arrives in getWifiSignalCallback.
     */
    public int remoteGetWifiSignalJni() {

        return JniAPI.nativeGetWifiSignal(getDeviceHandle());
    }

    public int remoteSetWifiInfoJni(String cSSID, String cPwd) {

        return JniAPI.nativeSetDeviceWifiInfo(getDeviceHandle(), cSSID, cPwd);
    }

    /**
     * Full-parameter form of the WiFi set; the reply, including sync mode results, arrives in
     * setWifiInfoCallback.
     */
    public int remoteSetWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authMode, int type) {
        return JniAPI.nativeSetDeviceWifiInfoAllParam(getDeviceHandle(), ssid, password, mode, channelIndex, authMode, type);
    }

    public int remoteTestWifiInfoJni(String cSSID, String cPwd) {

        return JniAPI.nativeSetDeviceTest(getDeviceHandle(), cSSID, cPwd);
    }

    public int remoteTestWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authMode, int type) {
        return JniAPI.nativeWifiTestAllParam(getDeviceHandle(), ssid, password, mode, channelIndex, authMode, type);
    }

    /**
     * The reply arrives one disk per call in getHddCfgCallback.
     */
    public int remoteGetHddJni() {

        return JniAPI.nativeRemoteGetHDDCfg(getDeviceHandle());
    }

    public int remoteInitHddJni(int[] initHdds, int selSize, int[] storageTypes) {

        return JniAPI.nativeInitHdd(getDeviceHandle(), initHdds, selSize, storageTypes);
    }

    public int remoteRebootDeviceJni() {

        return JniAPI.nativeRemoteReboot(getDeviceHandle());
    }

    public int remoteRestoreDeviceJni() {

        return JniAPI.nativeFactoryDefault(getDeviceHandle());
    }

    /**
     * The reply arrives in networkStateCallback.
     */
    public int remoteGetNetworkInfoJni() {

        return JniAPI.nativeGetNetworkCfg(getDeviceHandle());
    }

    /**
     * The reply arrives in getMobileNetworkCallback.
     */
    public int remoteGetMobileNetworkJni() {

        return JniAPI.nativeGetMobileNetworkCfg(getDeviceHandle());
    }

    /**
     * The reply arrives in deviceRfGetCallback.
     */
    public int remoteGetRfAlarmCfgJni(int iRfID) {

        return JniAPI.nativeGetRfAlarmCfg(getDeviceHandle(), iRfID);
    }

    public int remoteSetRfAlarmCfgJni(boolean isCopyTo, int iRfID, boolean isEnable, int iInvalid, boolean isSupportAudioWarning, boolean isSendPush, boolean isSendMail, boolean isRecord, int[] puTimeTable, int iSensitivityLevel, int rfSensitivity, boolean isFilterRFAlarm) {

        // An RF alarm change marks recording, sound and email as set in shared preferences, since
        // the one call carries all three switches.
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
        // Returns -1 without any native call when no detector data is cached.
        RFDetector tempRfDetector = getRFDetector();
        if (tempRfDetector == null){
            return -1;
        }
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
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

    /**
     * The reply arrives in rfSensorCallback, which sets the mute flag or the RF mode.
     */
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

    /**
     * The reply arrives in hasNewFirmwareCallback.
     */
    public int remoteGetOnlineNewFwInfoJni() {

        return JniAPI.nativeGetOnlineNewFwInfo(getDeviceHandle());
    }

    /**
     * The reply arrives in autoUpdateCallback.
     */
    public int remoteGetAutoUpdateStateJni() {

        return JniAPI.nativeGetAutoUpdateState(getDeviceHandle());
    }

    public int remoteSetAutoUpdateStateJni(boolean isstate) {

        return JniAPI.nativeSetAutoUpdateState(getDeviceHandle(), isstate);
    }

    /**
     * The reply arrives in upgradeStatusCallback, and for multi-device updates also per camera in
     * updateCameraListStatusElementCallback.
     */
    public int remoteGetOnlineUpdateStatusJni() {

        return JniAPI.nativeGetOnlineUpdateStatus(getDeviceHandle());
    }

    public int remoteOnlineUpdateJni(boolean isForceUpdate) {

        return JniAPI.nativeOnlineUpdate(getDeviceHandle(), isForceUpdate);
    }

    /**
     * Sets all general values in one call; the longer overload also sends the device ID and
     * language.
     */
    public int setGeneralConfigJni(int standard, int timezone, int dateFormat, int timeFormat, int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond, String deviceName) {

        return JniAPI.nativeSetSysGeneralCfg(getDeviceHandle(), standard, timezone, dateFormat, timeFormat, iYear, iMonth, iDay, iHour, iMin, iSecond, deviceName);
    }

    public int setStandard(int stander) {
        return JniAPI.nativeSetStandard(getDeviceHandle(), stander);
    }

    public int setGeneralConfigJni(int standard, int timezone, int dateFormat, int timeFormat, int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond, String deviceName, int iDeviceId, int iLanguage) {
        return JniAPI.nativeSetSysGeneralCfgAllParam(getDeviceHandle(), standard, timezone, dateFormat, timeFormat, iYear, iMonth, iDay, iHour, iMin, iSecond,
                deviceName, iDeviceId, iLanguage);
    }

    /**
     * A null name is refused with -1 before reaching native code.
     */
    public int setGeneralConfigDeviceNameJni(String cDevName) {
        if (cDevName == null) {
            Log.e(getClass().getName(), "(setGeneralConfigDeviceNameJni) --- deviceName is null");
            return -1;
        }
        int ret = JniAPI.nativeSetDeviceName(getDeviceHandle(), cDevName);
        return ret;
    }

    /**
     * The reply arrives in dstStateCallback.
     */
    public int getGeneralDSTJni() {

        return JniAPI.nativeGetDst(getDeviceHandle());
    }

    public int setGeneralDSTConfigJni(int dstEnable, int dstOffset, int dstStartMonth, int dstStartIndex, int dstStartWeekday, int dstStartHour, int dstStartMinute, int dstStartSecond, int dstEndMonth,
                                      int dstEndIndex, int dstEndWeekday, int dstEndHour, int dstEndMinute, int dstEndSecond) {

        return JniAPI.nativeRemoteSetDst(getDeviceHandle(), dstEnable, dstOffset, dstStartMonth, dstStartIndex, dstStartWeekday, dstStartHour, dstStartMinute, dstStartSecond, dstEndMonth, dstEndIndex, dstEndWeekday, dstEndHour, dstEndMinute, dstEndSecond);
    }

    /**
     * Forces a new password for the user name stored in the record.
     */
    public int remoteModifyDevicePassword(String devicePassword) {
        return JniAPI.nativeForceUserPassword(getDeviceHandle(), getUserName(), devicePassword);
    }

    /**********************************************************************************/
    /**
     * set default data to jni
     */
    public void setDeviceAutoOpenSDK(boolean isAuto) {
        // Uses mDeviceHandle directly and only logs the native result.
        int ret = JniAPI.nativeSetDeviceNeedAutoOpen(mDeviceHandle, isAuto);
        Log.d("Device","(setDeviceAutoOpenSDK) --- ret = " + ret + "; mDeviceHandle = " + mDeviceHandle);
    }

    public void setDeviceMaxReconnectCountSDK(int count) {
        int ret = JniAPI.nativeSetDeviceMaxReconnectCount(mDeviceHandle, count);
        Log.d("Device","(setDeviceMaxReconnectCountSDK) --- ret = " + ret + "; mDeviceHandle = " + mDeviceHandle);
    }

    /**
     * Passes the battery flag, QR support and P2P type value so the SDK knows the device class;
     * the P2P type comes from the record's UID type.
     */
    public void setIsBatteryDeviceToSDK() {
        JniAPI.nativeSetAbilityAbout(getDeviceHandle(), isBatteryDevice(), isSupportQRCode(), getSongP2PType().getValue());
    }

    /**********************************************************************************/
    /********************************** user config  *************************************/
    /**********************************************************************************/

    public int getUserCfgJni() {

        // Uses mDeviceHandle directly; the users arrive one per call in
        // deviceGetUserInfoItemCallback.
        return JniAPI.nativeGetUserCfg(mDeviceHandle);
    }

    /**
     * The four arrays are parallel, one entry per user; removeAllUsersExceptSuperAdmin passes
     * operation 2 for each user it removes.
     */
    public int setUserCfgJni(String[] userNameArray, String[] pwArray, int[] setArray, int[] userLevel) {

        return JniAPI.nativeSetUserCfg(mDeviceHandle, userNameArray, pwArray, setArray, userLevel);
    }

    /**
     * Seek the play back to special time.
     *
     * @param seekBcCalendar Calendar who stand for the special time.
     */
    public Boolean seekPlayBack(Calendar seekBcCalendar){
        if (null == seekBcCalendar){
            return false;
        }

        // Without seek support only the stored playback time is updated, and true is returned
        // without any native call.
        if (getCanNotSupportPlaybackSeek()){
            setCurPlaybackOpenTime(seekBcCalendar);
            return true;
        }
        // Calendar months are 0-based, so one is added before passing the date; a seek to 5 March
        // passes month 3.
        int seekRet = JniAPI.nativePlaybackSeek(getDeviceHandle(),
                seekBcCalendar.get(Calendar.YEAR),
                (seekBcCalendar.get(Calendar.MONTH) + 1),
                seekBcCalendar.get(Calendar.DAY_OF_MONTH),
                seekBcCalendar.get(Calendar.HOUR_OF_DAY),
                seekBcCalendar.get(Calendar.MINUTE),
                seekBcCalendar.get(Calendar.SECOND));
        // The stored time only changes when the native seek returns 0 or more.
        if (seekRet >= 0){
            setCurPlaybackOpenTime(seekBcCalendar);
            Log.i("Device","seekPlayBack success!");
        }else {
            Log.e("Device","seekPlayBack failed!");
        }
        return seekRet >= 0;
    }

    /**
     * Get record file day info from device.
     *
     * @param channelId Integer stands for channelIndex(0 1 2 3).
     * @param startTime Calendar who stand for start time.
     * @param endTime Calendar who stand for end time.
     * @param uid String passed to the device with the request.
     */
    public Boolean getRecordFileDayInfo(int channelId, Calendar startTime, Calendar endTime, String uid){
        if (startTime == null || endTime == null){
            Log.e("Device","(getRecordFileDayInfo) ---startTime or endTime is null");
            return false;
        }

        // The channel index is checked against the unsorted list; an unknown index returns false
        // before any request.
        Channel channel = getChannelAtIndexUnsorted(channelId);
        if (channel == null) {
            Log.e("Device","(getRecordFileDayInfo) --- channel is null");
            return false;
        }

        // Drops the cached entry first, so getRecordFileDaysCallback creates a new entry for this
        // range instead of comparing it with the old start day.
        if (mRecordFileDayInfo.get(channelId) != null){
            mRecordFileDayInfo.remove(channelId);
        }

        int startY = startTime.get(Calendar.YEAR);
        int startM = startTime.get(Calendar.MONTH) + 1;
        int startD = startTime.get(Calendar.DAY_OF_MONTH);
        int endY = endTime.get(Calendar.YEAR);
        int endM = endTime.get(Calendar.MONTH) + 1;
        int endD = endTime.get(Calendar.DAY_OF_MONTH);

        // Asks for whole days: the start date from 00:00:00 through the end date at 23:59:59.
        int ret = JniAPI.nativeRemoteGetRecFileDaysByChannel(getDeviceHandle(),
                channelId,
                uid,
                startY, startM, startD, 0, 0, 0,
                endY, endM, endD, 23, 59, 59);
        // Success only means the request went out; the day flags arrive in
        // getRecordFileDaysCallback.
        boolean isFailed = BC_RSP_CODE.isFailedNoCallback(ret);
        if (isFailed){
            Log.e("Device","(getRecordFileDayInfo) --- nativeRemoteGetRecFileDaysByChannel fail ...");
            return false;
        }

       return true;
    }

    /**
     * Send push info to device.
     * 整个过程分为两步:1 设置share
     *                 2 调用底层接口
     */
    public int addPushToServer(boolean force){
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", true);


        // Both the push token and a 32-character serial number are required; if either is missing,
        // -1 is returned without calling the device.
        String refreshedToken = PushManager.getPushAdapter().getToken(GlobalApplication.getInstance());
        String serialNumber = GlobalApplication.getInstance().get32SerialNumber();
        if (null == serialNumber || 32 != serialNumber.length()){
            Log.e("Device","(addPushToServer) --- serialNumber is null");
            return -1;
        }
        if (TextUtils.isEmpty(refreshedToken)) {
            Log.e("Device","(addPushToServer) --- refreshedToken is null");
            return -1;
        }
        Log.d("Device","(addPushToServer) --- serial:"+ serialNumber+" refreshedToken:" + refreshedToken);

        // The reply arrives in pushOpenCallback, which stores the push UID, key, handle and
        // server.
        return JniAPI.nativeRemotePushOpen(getDeviceHandle(),
                serialNumber,
                refreshedToken,
                PushManager.getPushAdapter().getType());
    }

    /**
     * Marks push as set in shared preferences, then runs the HTTP removal with no follow-up
     * action.
     */
    public boolean HTTPRemovePushTokenFromServer(boolean isSuggestOpenNextTime){
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", true);

        return HTTPRemovePushTokenFromServer(null,isSuggestOpenNextTime);
    }

    /**
     * 使用HTTP协议向服务器申请关闭推送服务.
     * @return 是否关闭成功
     */
    public Boolean HTTPRemovePushTokenFromServer(Runnable runnableAfterSuccess, boolean isSuggestOpenNextTime){
        // Falls back to the device UID when no push UID was stored; with neither, nothing is sent
        // and false is returned.
        String pushUID= getPushUID();
        if (null == pushUID || pushUID.isEmpty()){
            Log.e("Device","(HTTPRemovePushTokenFromServer) --- push uid is null or empty");
            pushUID = getDeviceUid();
        }
        if (null == pushUID || pushUID.isEmpty()){
            return false;
        }

        String serialNumber = GlobalApplication.getInstance().get32SerialNumber();
        if (null == serialNumber || 32 != serialNumber.length()){
            Log.e("Device","(HTTPRemovePushTokenFromServer) --- serialNumber is null");
            return false;
        }

        OkHttpClient httpClient = GlobalApplication.getInstance().getGlobalOkHttpClient();
        if (null == httpClient){
            Log.e("Device","(HTTPRemovePushTokenFromServer) --- error http client");
            return false;
        }
        Request request;
        Call call;
        Response response = null;

        try {
            // An empty stored push server is replaced by the default HTTP server and saved before
            // the URL is built.
            String pushServerAddress = getPushServerDb();
            if (TextUtils.isEmpty(pushServerAddress)){
                setPushServer(AppClient.getHTTPPushServerIp());
                GlobalAppManager.getInstance().updateDeviceInDB(this);
                pushServerAddress = getPushServerDb();
            }
            if (null == pushServerAddress){
                Log.e("Device","(HTTPRemovePushTokenFromServer) --- error server address");
                return false;
            }
            String uid = pushUID;
            // The DELETE path combines the server, the push UID and this app's serial number, so
            // only this app's listener entry is named.
            String fendStr = pushServerAddress + "/devices/"+ uid+"/notifications/listeners/" + serialNumber;
            Log.d("Device","(HTTPRemovePushTokenFromServer) --- "+ fendStr );

            request = new Request.Builder()
                    .url(fendStr)
                    .method("DELETE",null)
                    .build();
            call = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
            // Runs synchronously and blocks until the server answers; the callers in this class
            // run it on the device thread.
            response = call.execute();

            if (response.isSuccessful()) {
                String respondContent = response.body().string();

                Gson gson = new Gson();
                mPushCloseBean = gson.fromJson(respondContent,PushCloseBean.class);

                if (mPushCloseBean != null && mPushCloseBean.getStatus() == null){
                    // Todo 添加动作,说明Json解析有异常
                }
                // Status code 0 means the server removed the listener: push is marked off, the
                // next-time suggestion stored, the record saved, PUSH_OFF posted and the optional
                // runnable queued on the UI handler.
                if (0 == mPushCloseBean.getStatus().getCode()){
                    setIsPushOn(false);
                    setPushSuggestOpenNextTime(isSuggestOpenNextTime);
                    GlobalAppManager.getInstance().updateDeviceInDB(this);
                    UIHandler.getInstance().postMessage(this, BC_CMD_E.PUSH_OFF.getValue(),0);//关闭
                    Log.d(getClass().getName(),"fortest (HTTPRemovePushTokenFromServer) --- 0 == mPushCloseBean.getStatus().getCode()");
                    if (null != runnableAfterSuccess) {
                        UIHandler.getInstance().post(runnableAfterSuccess);
                    }
                } else {
                    // Todo 添加动作,说明关闭时失败了
                    Log.e("Device","(HTTPRemovePushTokenFromServer) --- close push failed00");
                }
            } else {
                // Todo 添加动作,说明关闭时失败了
                Log.e("Device","(HTTPRemovePushTokenFromServer) --- close push failed11");
            }
        }catch (Exception e){
            // Any exception while sending or parsing returns false.
            e.printStackTrace();
            return false;
        } finally {
            // The response is closed on every path once it exists.
            if (response != null) {
                response.close();
            }
        }
        // Reports the result through the current push flag, so a device whose push was already off
        // also returns true.
        return !getIsPushOn();
    }

    /**
     * Cancels push registration over UDP, the path makeSurePushOff uses for push type 0. It needs
     * the push UID, handle and UID key, marks push as set in shared preferences, sends an XML
     * cancel request and waits for the reply.
     */
    public Boolean UDPRemovePushFromServer(boolean isNeedSuggestOpenNextTime) {

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", true);

        String pushUID = getPushUID();
        int pushHandle = getPushHandle();
        String UIDKey = getPushUIDKey();

        if (null == pushUID || -1 == pushHandle || null == UIDKey){
            return false;
        }

        boolean isSuccess = false;
        DatagramSocket UDPSocket = null;
        try {
            UDPSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        try {
            // A new random session ID goes into each request.
            UUID random = UUID.randomUUID();
            String session = random.toString();
            StringBuilder sb = new StringBuilder();
            final String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
            sb.append(head);
            sb.append("<pms version=\"1.0\">\n");
            sb.append("<action>cancel</action>\n");
            sb.append("<session>");
            sb.append(session);
            sb.append("</session>\n");
            sb.append("<uid>");
            sb.append(pushUID);
            sb.append("</uid>\n");
            sb.append("<uidkey>");
            sb.append(UIDKey);
            sb.append("</uidkey>\n");
            sb.append("<phone>\n");
            sb.append("<register_handle>");
            sb.append(pushHandle);
            sb.append("</register_handle>\n");
            sb.append("</phone>\n");
            sb.append("</pms>");
            String sendMessage = sb.toString();
            Log.e("Device", "(UDPRemovePushFromServer) --- cancel request, session:" + session);
            if (sendMessage == null)
                return false;
            // The request is encoded natively before being sent to a fixed push host and port.
            InetAddress serverIP = InetAddress.getByName("push.camvendor.example");
            byte[] bytePack = JniAPI.nativeEncodeUDPPacket(sendMessage);
            DatagramPacket queryPacket = new DatagramPacket(bytePack, bytePack.length, serverIP, 9504);
            // Each receive waits at most 3 seconds.
            UDPSocket.setSoTimeout(3000);
            UDPSocket.send(queryPacket);

            // receive packet, resending the request on each timeout
            byte[] byteRecMessage = new byte[1024];
            // Up to three receive attempts: a timeout resends the same packet and tries again,
            // while a received reply is parsed once and ends the loop whatever the result. An XML
            // parse error moves to the next attempt without resending.
            for (int i = 0; i < 3; i++) {
                try {
                    DatagramPacket receivePacket = new DatagramPacket(byteRecMessage, byteRecMessage.length);
                    UDPSocket.receive(receivePacket);
                    byte[] recieveByte = receivePacket.getData();
                    int pakLength = receivePacket.getLength();
                    // Success is decided only by parserRemovePushXMl finding an rspcode of 0 in
                    // the decoded reply; on success push is marked off, saved and PUSH_OFF posted.
                    isSuccess = parserRemovePushXMl(recieveByte, pakLength);
                    if (isSuccess) {
                        setIsPushOn(false);
                        setPushSuggestOpenNextTime(isNeedSuggestOpenNextTime);
                        GlobalAppManager.getInstance().updateDeviceInDB(this);
                        UIHandler.getInstance().postMessage(this, BC_CMD_E.PUSH_OFF.getValue(),0);
                    }
                    break;
                } catch (SocketTimeoutException e1) {
                    Log.d("Device", "timeout , retry ... ... ... " + i);
                    UDPSocket.send(queryPacket);
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                }
            }
            // The socket is closed here and again in finally; closing an already closed
            // DatagramSocket has no effect.
            UDPSocket.close();
            return isSuccess;
        }catch (IOException e){
            e.printStackTrace();
            return isSuccess;
        } finally {
            if (UDPSocket != null) {
                UDPSocket.close();
            }
        }
    }

    public int startDownloadJni(Calendar startTime,
                                Calendar endTime,
                                String destFileName,
                                boolean isUseSubStream,
                                int channelId){
        // Rejects missing times and channel indexes outside the list with -1.
        if (null == startTime || null == endTime || channelId >= getChannelCount() || getChannelAtIndexUnsorted(channelId) == null){
            Log.e("Device","(remoteStartDownloadJni) --- error params");
            return -1;
        }
        // Months are shifted by one for the native call, since Calendar months start at 0.
        int startY = startTime.get(Calendar.YEAR);
        int startM = startTime.get(Calendar.MONTH) + 1;
        int startD = startTime.get(Calendar.DAY_OF_MONTH);
        int startH = startTime.get(Calendar.HOUR_OF_DAY);
        int starMi = startTime.get(Calendar.MINUTE);
        int startS = startTime.get(Calendar.SECOND);
        int endY = endTime.get(Calendar.YEAR);
        int endM = endTime.get(Calendar.MONTH) + 1;
        int endD = endTime.get(Calendar.DAY_OF_MONTH);
        int endH = endTime.get(Calendar.HOUR_OF_DAY);
        int endMi = endTime.get(Calendar.MINUTE);
        int endS = endTime.get(Calendar.SECOND);

        // The native side writes into the app's temp download path and ends at destFileName;
        // stopDownloadJni returns the path it reports.
        String tempPath = GlobalApplication.getInstance().getDownloadTempPath();
        Channel channelAtIndex = getChannelAtIndexUnsorted(channelId);
        String binChannelUID = "";
        // A channel bound to a camera on a base station passes that camera's UID; other channels
        // pass an empty UID.
        if (channelAtIndex.getIsBaseBindingChannel()) {
            binChannelUID = channelAtIndex.getBaseBindingChannelUID();
        }

        /**
         * Download by time in this project.
         * isUseSubStream: sub(true) or main(false)
         */
        return JniAPI.nativeStartDownloadByTime(getDeviceHandle(), channelId, binChannelUID,
                tempPath, destFileName, isUseSubStream,
                startY, startM, startD, startH, starMi, startS,
                endY, endM, endD, endH, endMi, endS);
    }

    /**
     * Stops the running download and returns the path the native side reports, decoded as UTF-8;
     * empty when nothing comes back or decoding fails.
     */
    public String stopDownloadJni(){
        byte[] pathBytes = JniAPI.nativeStopDownload(getDeviceHandle());
        String pathString = "";
        if (pathBytes != null) {
            try {
                pathString = new String(pathBytes, "utf8");
            } catch (Exception e) {
            }
        }
        return pathString;
    }

    public boolean getIsDownloading(){
        return JniAPI.nativeGetIsDownloading(getDeviceHandle());
    }

    public Boolean resetPushAction(PushManager pushManager,String oldToken,String newToken){
        return false;
    }


    private UDPRspInfo UDPAddPushToServer(String UID, String UIDKey,String token) {
        return null;
    }




    /**
     * 解析向服务器申请关闭推送的回复
     */
    public static Boolean parserRemovePushXMl(byte[] receiveByte,int pakLength) throws XmlPullParserException, IOException {
        // Decodes the packet natively, then scans the XML with a pull parser; the first rspcode
        // element whose value is 0 returns true, and reaching the end without one returns false.
        if (receiveByte == null)
            return false;
        byte[] decodeBuffer = JniAPI.nativeDecodeUDPPacket(receiveByte,pakLength);
        String receiveMessage = new String(decodeBuffer, "utf-8");
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        if (null == xmlPullParser) {
            return false;
        }
        StringReader xmlReader = new StringReader(receiveMessage);
        xmlPullParser.setInput(xmlReader);
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                // Start of document.
                case XmlPullParser.START_DOCUMENT:
                    break;
                // Start of element.
                case XmlPullParser.START_TAG:
                    String elementName = xmlPullParser.getName();
                    // Only rspcode elements are looked at; other elements and a non-zero code let
                    // the scan continue.
                    if (elementName.equals("rspcode")) {
                        String rspCodeString = xmlPullParser.nextText();
                        // TODO 服务器返回的是否是字符串
                        int rspCode = Integer.valueOf(rspCodeString);
                        if (rspCode == 0) {
                            return true;
                        }
                    }
                    break;
                // End of document.
                case XmlPullParser.END_DOCUMENT:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return false;
    }

    /**
     * 解析向服务器申请推送的回复
     */
    public static UDPRspInfo parserPushAddXMl(byte[] receiveByte, int pakLength, String session) throws XmlPullParserException, IOException {
        return null;
    }

    /**
     * streams lists the selected stream values; cloudConfigCallback returns the same list as
     * selectedStreamList, which openCloudUploadAfterLoginDevice sends back here.
     */
    public int setCloudCfgJni(int[] streams,boolean isAllstreamAutoUpload){
        return JniAPI.nativeRemoteSetCloudCfg(getDeviceHandle(),streams,isAllstreamAutoUpload);
    }

    public int getCloudCfgJni(){
        return JniAPI.nativeRemoteGetCloudCfg(getDeviceHandle());
    }
    /**
     * The reply arrives in setSignatureStateCallback, which stores the result in the record.
     */
    public int setSignatureLoginCfgJni(boolean isEnable){
        return JniAPI.nativeRemoteSetSignatureLoginCfg(getDeviceHandle(),isEnable);
    }
    public int getSignatureLoginCfgJni(){
        return JniAPI.nativeRemoteGetSignatureLoginCfg(getDeviceHandle());
    }


    public int getSimModuleInfoJni(){
        return JniAPI.nativeRemoteGetSimModuleInfo(getDeviceHandle());
    }

    public int setSimModuleInfo(String phoneNum){
        return JniAPI.nativeRemoteSetSimModuleInfo(getDeviceHandle(), phoneNum);
    }

    public int getCloudAccountJni(){
        return JniAPI.nativeRemoteGetCloudInfo(getDeviceHandle());
    }
    /**
     * authToken is the code returned by the account auth request; the reply is handled by
     * commonNotifyCallback under E_BC_CMD_BIND_CLOUD.
     */
    public int bindAccountJni(String authToken){
        return JniAPI.nativeRemoteBindCloud(getDeviceHandle(),authToken);
    }
    /**
     * Binds the given device to this base using that device's own name, UID and login.
     */
    public int bindToBaseNasJni(Device device){
        return JniAPI.nativeRemoteNasBind(getDeviceHandle(), device.getDeviceName(),
                device.getDeviceUid(), device.getUserName(), device.getPassword());
    }
    public int nasBindJni(String deviceName,String uid,String username,String password){
        return JniAPI.nativeRemoteNasBind(getDeviceHandle(), deviceName, uid, username, password);
    }

    /**
     * 获取当前播放时间TAG 设备是否支持SEEK
     * @param isNotSupportSeek
     */
    public void hasSeekCallback(boolean isNotSupportSeek) {
        // Stores the flag that makes seekPlayBack skip the native seek.
        mCanNotSupportPlaybackSeek = isNotSupportSeek;
    }

    /**
     * FTP冲监听函数
     */
    public void getFtpConfigCallback(int cmdId, String server, String username, String password,
                                     String remoteDir, int iPort, boolean bAnonymous, boolean bSupportTest,
                                     int eTransportMode, int iInterval, int iSupportStreamType,
                                     int iStreamType, int iSupportInterval, int iSupportTransportMode,
                                     int iwFilelen, int[] intervals, int passwordMaxLen) {
        // Copies the native FTP reply into a new bean, replacing the cached one, and then posts
        // the command.
        FTPConifgBean ftpConifgBean = new FTPConifgBean();
        ftpConifgBean.anonymous = bAnonymous;
        ftpConifgBean.bSupportTest = bSupportTest;
        ftpConifgBean.eTransportMode = eTransportMode;
        ftpConifgBean.iInterval = iInterval;
        ftpConifgBean.iPort = iPort;
        ftpConifgBean.iStreamType = iStreamType;
        ftpConifgBean.iSupportInterval = iSupportInterval;
        ftpConifgBean.iSupportStreamType = iSupportStreamType;
        ftpConifgBean.iwFilelen = iwFilelen;
        ftpConifgBean.server = server;
        ftpConifgBean.username = username;
        ftpConifgBean.password = password;
        ftpConifgBean.remotedir = remoteDir;
        ftpConifgBean.iSupportTransportMode = iSupportTransportMode;
        ftpConifgBean.intervals = intervals;
        ftpConifgBean.passwordMaxLen = passwordMaxLen;
        setFtpConfig(ftpConifgBean);

        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    /**
     * 获取Beeper的值
     */
    public void getBuzzerEnableCallback(int cmdId, int respondCode, int IsBuzzerEnable) {
        // Any non-zero native value counts as enabled; the four enable callbacks below follow the
        // same rule.
        mIsBuzzerEnable = (IsBuzzerEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getPushEnableCallback(int cmdId, int respondCode, int IsPushEnable) {
        mIsPushEnable = (IsPushEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getRecordEnableCallback(int cmdId, int respondCode, int IsRecordEnable) {
        mIsRecordEnable = (IsRecordEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getEmailEnableCallback(int cmdId, int respondCode, int IsEmailEnable) {
        mIsEmailEnable = (IsEmailEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getFtpEnableCallback(int cmdId, int respondCode, int IsFtpEnable) {
        mIsFtpEnable = (IsFtpEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    /**
     * Handles the version reply. It decodes the strings, checks for a board upgrade, settles a
     * pending upgrade check, updates the record when hardware, firmware or model changed, may
     * start cloud and smart-home firmware checks, caches a SystemInfo, posts the command and then
     * handles the profile upload. A decoding error leaves the strings not yet decoded empty.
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

        // Runs with the version just reported, before the record is updated.
        checkNeedUpgradeBoard(firmwareVer);

        // A version saved before an upgrade: report whether the running firmware changed
        if (!TextUtils.isEmpty(mDBDeviceInfo.getFwVersionBeforeUpgrade())) {
            boolean isUpgradeSuccess = false;
            int msg = BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED.getValue();
            // The same version as before the upgrade means the upgrade did not take; the message
            // carries 1 for success and 0 for failure, and the saved version is cleared so this
            // check fires once.
            if (firmwareVer.equals(mDBDeviceInfo.getFwVersionBeforeUpgrade())) {
                isUpgradeSuccess = false;
            } else {
                isUpgradeSuccess = true;
            }

            UIHandler.getInstance().postMessage(this, msg, isUpgradeSuccess ? 1 : 0);
            saveFwVersionBeforeUpgradeForCompare("");
        }

        if (mDBDeviceInfo != null) {
            String tempHardwareVer = mDBDeviceInfo.getHardwareVerString();
            // Saves and tells observers only when one of the three values differs from the record,
            // so repeated version replies do not rewrite the database.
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

        // Starts the cloud firmware check only for a fixed list of model names compared ignoring
        // case, and only while no earlier request is kept.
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

        // The smart-home check has no model filter; it only needs no kept request and the same
        // client check.
        if (mGetSupportSmartHomeFwVerRequest == null && AppClient.getIsReolinkClient()) {
            post(new Runnable() {
                @Override
                public void run() {
                    getNewSmartHomeFw();
                    Log.d("Device", "run: getNewSmartHomeFw      ");
                }
            });
        }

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

        // The SystemInfo is cached only while a remote manager exists, but the command is posted
        // either way.
        if (mDeviceRemoteManager != null) {
            mDeviceRemoteManager.setSystemInfo(systemInfo);
        }

        Log.d("Device", "(systemCallback) --- ");
        UIHandler.getInstance().postMessage(this, cmd, respondCode);

        // Fetches the profile from the server when none is stored yet.
        if (getProfileDeviceInfo() == null) {
            new GetProfileDeviceInfoRequest(this, null).sendRequestAsync();
        }

        // Called on every version reply; uploadProfileInfoToServer itself decides whether the
        // version is new for this UID.
        uploadProfileInfoToServer(systemInfo);
    }

    /**
     * 可能会支持云功能的设备
     */
    public boolean isMaySupportCloudFunctionDevice() {
        // True for six P2P types, for one model and hardware pairing, or for a fixed list of model
        // names compared ignoring case.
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

    /**
     * Skips the request when no firmware version is known. The callback is built once and reused,
     * while a new request object is made on every call, cancelled and then sent.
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
                        // Stores whether newer firmware supports smart home and saves the record.
                        mDBDeviceInfo.setIsNewFirmwareSupportSmartHome(isNeedUpdate);
                        GlobalAppManager.getInstance().updateDeviceInDB(Device.this);
                    }

                    @Override
                    public void onFailed(int errorCode, String description) {
                        // Clearing the request lets the next systemCallback try again.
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

    /**
     * Returns true only when a request was sent. It needs a device that may support cloud, a known
     * firmware version and no kept request; a kept request, pending or finished, blocks a new one
     * until the failure callback clears it.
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

                        // The URL is kept only when the server says an update is needed; otherwise
                        // an empty string is stored, which getIsCanUpdateToSupportCloud reads as
                        // no update.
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

                        // For the listed models a server version different from the running one
                        // forces a save even when the URL is unchanged, and that version is stored
                        // in mE1ServerVersion.
                        boolean isNeedRecord = isE1 && !firmwareVer.equals(version);

                        if (isNeedRecord || null == mDBDeviceInfo.getSupportCloudNewFirmwareUrl()
                                || !mDBDeviceInfo.getSupportCloudNewFirmwareUrl().equals(newUrlToSave)) {
                            mDBDeviceInfo.setSupportCloudNewFirmwareUrl(newUrlToSave);
                            GlobalAppManager.getInstance().updateDeviceInDB(Device.this);
                        }

                        if (isNeedRecord) {
                            mE1ServerVersion = version;
                        }

                        // GET_HAS_NEW_CLOUD_FW is posted after 1.5 seconds, with 0 on success and
                        // -1 on failure.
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
     * True once a kept request has reported success.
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
     * A non-empty stored URL means newer firmware with cloud support is available.
     */
    public boolean getIsCanUpdateToSupportCloud() {
        return !TextUtils.isEmpty(getSupportCloudNewFirmwareUrl());
    }

    /**
     * Receives one scanned network per call. The list is reset when index 0 arrives on an existing
     * WiFi info; without a remote manager the entry is dropped, and nothing is posted from here.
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
            // A decoding failure skips only this entry.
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
     * Overwrites the cached WiFi settings while the scanned list from wifiUdidListCallback stays;
     * undecodable SSID or password bytes leave empty strings.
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
     * Replaces the cached stream config; the constructor takes the ability mask first.
     */
    public void getNasCfgCallback(int cmd
            , int respondCode, int iStreamAbility, int iStreamCfg) {
        this.mNasConfig = new NasConfig(iStreamAbility, iStreamCfg);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * Receives one bound-camera entry per call. Index 0 starts a new list sized by size; each
     * entry is appended, and its position in the list decides which channel it describes. The
     * channel list grows to cover that position and the channel's bind flag, name and UID are set
     * from the entry. The command is posted when size is 0 and again at the last index.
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
            // Growing the list with setChannelCount saves the record only for a device
            // GlobalAppManager already knows.
            if (mChannels.size() < baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1) {
                setChannelCount(baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1);
                if (GlobalAppManager.getInstance().isDeviceExist(this)) {
                    GlobalAppManager.getInstance().updateDeviceInDB(this);
                }
            }
            Channel channel = mChannels.get(baseBindInfolist.getBindInfoList().indexOf(bindInfo));
            channel.setIsBaseBindingChannel(iBindStatus == BaseBindInfo.BINDING);
            Log.d("Device", "getBindInfoCallback: mChannels.size = " + mChannels.size());
            if (mChannels.size() < baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1) {
                setChannelCount(baseBindInfolist.getBindInfoList().indexOf(bindInfo) + 1);
                if (GlobalAppManager.getInstance().isDeviceExist(this)) {
                    GlobalAppManager.getInstance().updateDeviceInDB(this);
                }
            }

            channel = mChannels.get(baseBindInfolist.getBindInfoList().indexOf(bindInfo));
            channel.setIsBaseBindingChannel(iBindStatus == BaseBindInfo.BINDING);
            channel.setBaseBindingChannelName(cDevNameStr);
            channel.setBaseBindingChannelUID(cUIDStr);
        }

        if (index == size - 1) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }
    }

    /**
     * cmdIdx indexes the cached bind list; on success that entry is marked unbound. Without any
     * bound entry the reply is dropped and nothing is posted.
     */
    public void baseUnbindCallback(int cmd, int respondCode, int cmdIdx) {
        if (baseBindInfolist == null || baseBindInfolist.getBindingList().size() <= 0) {
            return;
        }

        if (respondCode == BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
            BaseBindInfo baseBindInfo = baseBindInfolist.getBindInfoList().get(cmdIdx);
            baseBindInfo.setiBindStatus(BaseBindInfo.UNBIND);
        }
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * Returns the list rebuilt by getBindInfoCallback; null before the first reply.
     */
    public BaseBindInfoList getBasebindInfo() {
        return baseBindInfolist;
    }

    /**
     * In sync mode the per-channel result array is stored on the remote manager before posting;
     * without a remote manager nothing is posted.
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
     * Replaces the cached base QR WiFi info with the mode, SSID and password from the reply.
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

    /**
     * Saves the signal in the record as well as the remote cache, so the value outlives the remote
     * manager.
     */
    public void getWifiSignalCallback(int result, int errorCode, int signalStrength) {
        DeviceRemoteManager deviceRemoteManager = mDeviceRemoteManager;
        if (deviceRemoteManager == null) {
            Log.e("Device", "(getWifiInfoCallback) --- mDeviceRemoteManager is null");
            return;
        }
        if (deviceRemoteManager.getBCWifiSignalInfo() == null) {
            deviceRemoteManager.setBCWifiSignalInfo(new BCWifiSignalInfo());
        }
        mDBDeviceInfo.setWifiSignal(signalStrength);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
        mDeviceRemoteManager.getBCWifiSignalInfo().setSignal(signalStrength);
        UIHandler uiHandler = UIHandler.getInstance();
        uiHandler.postMessage(this, result, errorCode);
    }

    /**
     * Filters the reported UID and saves it only when it differs from the stored remote UID; an
     * empty result is logged and dropped. Nothing is posted to the UI.
     */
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

    /**
     * Only logs the reported value.
     */
    public void getP2PCfgCallback(int result, int errorCode, int iEnable) {
        Log.d("Device", "(getP2PCfgCallback) --- iEnable =" + iEnable);
    }

    /**
     * A disabled sensor only sets the mute flag; an enabled one stores the reported type as the RF
     * mode. The mute flag is not reset here.
     */
    public void rfSensorCallback(int result, int errorCode, int iEnable, int type) {
        Log.d("Device", "(rfSensorCallback) --- iEnable =" + iEnable + "type=" + type + "; uid = " + getDeviceUid());
        if (iEnable == 0) {
            mIsRfMuteState = true;
        } else {
            setRFMode(type);
        }
        UIHandler.getInstance().postMessage(this, result, errorCode);
    }

    /**
     * Keeps the latest byte counts of the clip download and posts the command so the UI can show
     * progress.
     */
    public void downloadCutProgressCallback(int result, int errorCode, long currentSize, long fileSize) {
        Log.d(this.getClass().getName(), "fortest (downloadCutProgressCallback) --- ");
        if (null == mDownloadProgress) {
            mDownloadProgress = new DownloadProgress();
        }

        mDownloadProgress.currentSize = currentSize;
        mDownloadProgress.totalSize = fileSize;
        UIHandler.getInstance().postMessage(this, result, errorCode);
    }

    /**
     * Keeps the latest byte counts of the firmware upload in the public progress object and posts
     * the command.
     */
    public void firmwareUpdateProgressCallback(int result, int errorCode, long currentSize, long fileSize) {
        if (null == firmwareUpgradeProgress) {
            firmwareUpgradeProgress = new FirmwareUpgradeProgress();
        }

        firmwareUpgradeProgress.currentSize  = currentSize;
        firmwareUpgradeProgress.totalSize = fileSize;
        UIHandler.getInstance().postMessage(this, result, errorCode);
    }

    /**
     * Runs when the device reports its abilities. It reads capabilities from the SDK into
     * mDeviceAbilityInfo and the record, asks each channel for its own abilities, then queues
     * snapshot, push and RF alarm work, saves the record, posts the command and starts follow-up
     * requests for bind info, cloud account and time sync.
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

        // The record takes some values from mDeviceAbilityInfo and others straight from the SDK;
        // both come from the same reply.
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

        // Marked before the channel abilities and follow-up tasks, so later checks such as
        // requestBatteryInfoOnLogin see ability data as present.
        setHasAbilityData(true);

        mListChannelsLock.readLock().lock();
        for (int i = 0; i < mChannels.size(); i++) {
            final Channel channel = mChannels.get(i);
            channel.getChannelAbilityJni();
        }
        mListChannelsLock.readLock().unlock();

        mDeviceAbilityInfo.setIsEverHaveAbility(true);

        IPCSnapInDeviceThread();
        // Push registration is only checked for devices without RF support.
        if (!getIsDeviceSupportRFFromSDK())
            setPushInDeviceThread();

        getRfAlarmInDeviceThread();
        GlobalAppManager.getInstance().updateDeviceInDB(this);

        UIHandler.getInstance().postMessage(this, result, errorCode);

        // Bind info is requested on the device thread only when the SDK reports bind status
        // support.
        if (getIsSupportNasBindStatusInfoSDK()) {
            getDeviceHandler().post(new Runnable() {
                @Override
                public void run() {
                    remoteGetBaseBindInfo();
                }
            });
        }
        mObservable.deviceAbilityChanged();

        // Cloud account, and signature login when supported, are read only for devices with cloud
        // or smart-home support.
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

        if (JniAPI.nativeGetSupportSyncUTCTime(getDeviceHandle())) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Sends the phone's current time in whole seconds since the epoch.
                    JniAPI.nativeRemoteSyncUtcTime(getDeviceHandle(), System.currentTimeMillis() / 1000);
                }
            });
        }
    }

    /**
     * Uploads only for a known P2P type and the admin user. Shared preferences hold a JSON map
     * from device UID to the last uploaded firmware version; an upload runs when this UID is
     * missing or maps to another version. A stored map that fails to parse skips the upload.
     */
    private void uploadProfileInfoToServer(final SystemInfo systemInfo) {
        // 屏蔽P2P_TYPE_none和P2P_TYPE_unknown
        BC_SONG_P2P_TYPE_E songP2PType = getSongP2PType();
        if (songP2PType != BC_SONG_P2P_TYPE_E.NONE &&
                songP2PType != BC_SONG_P2P_TYPE_E.UNKNOWN) {
            if ("admin".equals(getUserName())) {
                String jsonData = Utility.getShareFileData(GlobalApplication.getInstance(),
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

        // Set before the delay, so it is true even if the upload is skipped or fails.
        didUploadProfileInfo = true;

        // Waits 10 seconds on the device thread, then reads four XML blocks from the SDK; if any
        // of them is empty nothing is sent.
        getDeviceHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String devideInfo = JniAPI.nativeGetDeviceInfoXML(getDeviceHandle());
                String deviceAbility = JniAPI.nativeGetDeviceAbilityXML(getDeviceHandle());
                String deviceSupport = JniAPI.nativeGetDeviceSupportXML(getDeviceHandle());
                String deviceEncProfile = JniAPI.nativeGetDeviceEncProfileXML(getDeviceHandle());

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
                                // Only a confirmed upload records UID to firmware version, which
                                // stops repeat uploads for that version; a rejection records
                                // nothing, so the next version reply tries again.
                                try {
                                    String jsonData = Utility.getShareFileData(GlobalApplication.getInstance(),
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

                                    // Refreshes the stored profile after a successful upload.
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
     * Builds the upload body: source name, firmware, hardware and config versions, model, and a
     * features object with the four SDK XML blocks. One app name is replaced by a fixed lower-case
     * tag, others are sent as they are.
     */
    public String getProfileJson(SystemInfo systemInfo) {

        JSONObject jsonObject = new JSONObject();

        try {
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
            // The checksum is the MD5 of ability, support and encode profile joined in that order;
            // the device info block is not part of it.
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
     * Always stores the new features JSON in the record without saving it. When the device has a
     * UID and smart home is on in the cloud, the UI values are resent to the server; no values
     * means no request.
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

    /**
     * Only for devices with upload upgrade support; the check runs on the device thread with the
     * UID and the reported version.
     */
    private void checkNeedUpgradeBoard(final String version) {

        Log.d("Device", "checkNeedUpgradeBoard: getIsSupportUploadUpgradeSDK() = " + getIsSupportUploadUpgradeSDK());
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
     * Saves directly through DBManager rather than through GlobalAppManager.
     */
    public void saveIgnoreUrgentUploadUpdateFilePathDb(final String path) {
        mDBDeviceInfo.setIgnoreUrgentUploadUpdateFilePath(path);
        DBManager.getInstance().updateDevice(getDBDeviceInfo());
    }

    public String getIgnoreUrgentUploadUpdateFilePath() {
        return mDBDeviceInfo.getIgnoreUrgentUploadUpdateFilePath();
    }

    /**
     * Saves only when isSaveDb is true.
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
     * Read back by systemCallback, where a non-empty value triggers the upgrade result check and
     * is then cleared.
     */
    public void saveFwVersionBeforeUpgradeForCompare(final String ver) {
        mDBDeviceInfo.setFwVersionBeforeUpgrade(ver);
        DBManager.getInstance().updateDevice(getDBDeviceInfo());
    }

    /**
     * Stores QR and battery flags and the P2P type in the record without saving; a base P2P type
     * also switches the device type to base.
     */
    public void songDeviceInfoCallback(int isSupportQRCode, int isBatteryDevice, int songP2PType) {
        Log.d(this.getClass().getName(), " (songDeviceInfoCallback) --- " + "songP2PType = " + songP2PType + ";  isBatteryDevice = " + isBatteryDevice);

        mDBDeviceInfo.setIsSupportQRCode(isSupportQRCode == 1);
        mDBDeviceInfo.setIsBatteryDevice(isBatteryDevice > 0);
        setSongP2PType(BC_SONG_P2P_TYPE_E.getEnumByValue(songP2PType));
        if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE == getSongP2PType()) {
            Log.d(this.getClass().getName(), "fortest (songDeviceInfoCallback) --- is base uid");
            setDeviceType(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName());
        }
    }

    /**
     * Reads RF alarm config for sensor 0 on the device thread, only for IPC devices with RF
     * version 2 or 4.
     */
    private void getRfAlarmInDeviceThread() {
        if (getIsIPCDevice() && ((2 == getDeviceAbilityInfo().getRfVersion()) || (4 == getDeviceAbilityInfo().getRfVersion()))) {
            post(new Runnable() {
                @Override
                public void run() {
                    remoteGetRfAlarmCfgJni(0);
                }
            });
        }
    }

    /**
     * Registers push on the device thread when push is unsupported and off, or when push is on but
     * the stored token differs from the adapter's current token.
     */
    private void setPushInDeviceThread() {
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

    // Requests a remote snapshot for the base-bound channels and for the IPC channel.
    private void IPCSnapInDeviceThread() {
        // Runs on the device thread and posts one more task per channel to snap.
        getDeviceHandler().post(new Runnable() {
            @Override
            public void run() {
                // Base stations snap every bound channel and IPC devices snap channel 0; a device
                // that counts as both does both.
                if (getIsBaseStationDevice()) { // Save base camera snapshot
                    ArrayList<Channel> channelList = getBaseBindChannelList(false);
                    for (Channel channel : channelList) {
                        nativeRemoteSnap(channel);
                    }
                }

                if (getIsIPCDevice()) { // Save IPC camera snapshot
                    Channel theOnlyChannel = getChannelAtIndexUnsorted(0);
                    if (theOnlyChannel == null) {
                        Log.e("Device", "(IPCSnapInDeviceThread) --- theOnlyChannel is null");
                        return;
                    }

                    nativeRemoteSnap(theOnlyChannel);
                }
            }
        });
    }

    /**
     * Requests a snapshot only when no temp file, saved file, memory-cached bitmap or disk-cached
     * image exists for the channel, so an existing picture is not fetched again.
     */
    private void nativeRemoteSnap(Channel channel) {
        post(new Runnable() {
            @Override
            public void run() {
                String channelSnapTempPath = channel.getChannelLastFrameTempPath();
                String channelSnapPath = channel.getChannelLiveSnapPath();
                File tempFile = new File(channelSnapTempPath);
                File file = new File(channelSnapPath);
                Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(channelSnapPath);
                File ImageLoaderFile = ImageLoader.getInstance().getDiskCache().get("file://" + channelSnapPath);
                if (!tempFile.exists() && !file.exists() && null == bitmap && !ImageLoaderFile.exists()) {
                    // The channel's position in mChannels is passed as its index.
                    JniAPI.nativeRemoteSnap(getDeviceHandle(), mChannels.indexOf(channel), channelSnapTempPath);
                }
            }
        });
    }

    /**
     * The three arrays hold one flag per channel index, and non-zero means an alarm of that kind.
     * Only a null alarm array stops the call, so the other two must be at least as long as the
     * channel list.
     */
    public void deviceAlarmReportCallback(int cmd, int respondCode, int[] alarmReports, int[] peopleDetectReports, int[] vehicleDetectReports) {
        Log.d("Device", "deviceAlarmReportCallback: ");
        if (alarmReports == null) {
            Log.e("Device", "(deviceAlarmReportCallback) --- alarmReports is null");
            return;
        }

        for (int i = 0; i < getChannelCount(); i++) {
            Channel movingChannel = getChannelAtIndexUnsorted(i);
            if (movingChannel == null) {
                Log.e("Device", "(deviceAlarmReportCallback) movingChannel--- is null");
                continue;
            }

            boolean haveAlarm = false;
            boolean havePeopleAlarm = false;
            if (alarmReports[i] != 0) {
                haveAlarm = true;

            }
            if (peopleDetectReports[i] != 0) {
                havePeopleAlarm = true;

            }
            boolean haveVehicleAlarm = vehicleDetectReports[i] != 0;

            movingChannel.setIsSomethingMovingInLive(haveAlarm, havePeopleAlarm, haveVehicleAlarm);
        }
    }

    /**
     * lit equal to 1 means on; an unknown channel index is logged and ignored.
     */
    public void floodlightReportCallback(int cmd, int respondCode, int channelIndex, int lit) {
        Log.d("Device", "floodlightReportCallback: device name = " + getDeviceName() + " channelIndex = " + channelIndex + " lit = " + lit);
        Channel channel = getChannelAtIndexUnsorted(channelIndex);
        if (channel == null) {
            Log.e("Device", "(deviceAlarmReportCallback) movingChannel--- is null");
            return;
        }

        channel.onFloodlightReport(lit == 1);
    }

    /**
     * Receives one user per call. Index 0 clears the list and each entry is appended. The last
     * index posts the command and, when the login still uses the default credentials and more than
     * one user exists, removes the others. A decoding error drops only that entry.
     */
    public void deviceGetUserInfoItemCallback(int cmd, int respondCode, int userIndex, int userNum, byte[] userName, byte[] password, byte[] localRight, byte[] oldIpcRight, byte[] userIp, byte[] macAddr, int magicNum, int priority, int loginState, int uerSetState, int bootPwd) {
        if (mUserList == null) {
            this.setUserList(new ArrayList<BCUser>());
        }

        ArrayList<BCUser> userList = mUserList;
        if (userIndex == 0) {
            userList.clear();
        }

        try {
            String userNameTmp = new String(userName, "utf8");
            String passwordTmp = new String(password, "utf8");
            String localRightTmp = new String(localRight, "utf8");
            String oldIpcRightTmp = new String(oldIpcRight, "utf8");
            String userIpTmp = new String(userIp, "utf8");
            String macAddrTmp = new String(macAddr, "utf8");

            BCUser bcUser = new BCUser();
            bcUser.setUserName(userNameTmp);
            bcUser.setPassword(passwordTmp);
            bcUser.setLocalRight(localRightTmp);
            bcUser.setOldIpcRight(oldIpcRightTmp);
            bcUser.setMagicNum(magicNum);
            bcUser.setUserIp(userIpTmp);
            bcUser.setMacAddr(macAddrTmp);
            bcUser.setPriority(priority);
            bcUser.setUerSetState(uerSetState);
            bcUser.setBootPwd(bootPwd);

            userList.add(bcUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userIndex == userNum - 1) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);

            if (isDeviceUsernamePasswordDefault()) {
                if (mUserList != null && mUserList.size() > 1) {
                    removeAllUsersExceptSuperAdmin();
                }
            }
        }
    }

    private void removeAllUsersExceptSuperAdmin() {
        getDeviceHandler().post(new Runnable() {
            @Override
            public void run() {
                // Every user who is not super admin goes into the parallel arrays with operation 2
                // and their own priority; the super admin is left out.
                List<String> usernameList = new ArrayList<>();
                List<String> pwList = new ArrayList<>();
                List<Integer> operationList = new ArrayList<>(); // 2 = delete user
                List<Integer> userLevelList = new ArrayList<>(); // the level of user
                ArrayList<BCUser> userList = mUserList;

                for (int i = 0; i < userList.size(); i++) {
                    BCUser user = userList.get(i);

                    if (!user.getIsSuperAdmin()) {
                        usernameList.add(userList.get(i).getUserName());
                        pwList.add(userList.get(i).getPassword());
                        userLevelList.add(userList.get(i).getPriority());
                        operationList.add(2);
                    }
                }
                String[] usernameArray = new String[usernameList.size()];
                final String[] usernameArray1 = usernameList.toArray(usernameArray);

                String[] pwArray = new String[pwList.size()];
                final String[] pwArray1 = pwList.toArray(pwArray);

                int[] operationArray = new int[usernameArray1.length];
                int[] userLevelArray = new int[usernameArray1.length];

                for (int i = 0; i < usernameArray1.length; i++) {
                    operationArray[i] = operationList.get(i);
                    userLevelArray[i] = userLevelList.get(i);
                }

                // One native call carries all removals; its reply reaches commonNotifyCallback
                // through E_BC_CMD_SET_USERCFG.
                setUserCfgJni(usernameArray1, pwArray1, operationArray, userLevelArray);
            }
        });
    }

    /**
     * Stores the current push token whatever the result. On success push is marked on, the handle,
     * UID and key stored and the server chosen: the reported host with https, else the default
     * HTTP server for HTTP push types, else a fixed host for type 0. The record is saved, and the
     * command posted only for push-capable devices.
     */
    public void pushOpenCallback(int cmd, int respondCode, int registerHandle, byte[] uid, byte[] uidKey, byte[] server) {
        getDBDeviceInfo().setFCMPushToken(PushManager.getPushAdapter().getToken(GlobalApplication.getInstance()));
        if (0 == respondCode) {
            setIsPushOn(true);
            setPushHandle(registerHandle);

            try {
                if (uid != null && uidKey != null) {
                    String stringUID = new String(uid, "utf8");
                    String stringUIDkey = new String(uidKey, "utf8");
                    String stringServer = new String(server, "utf8");
                    setPushUID(stringUID);
                    setPushUIDKey(stringUIDkey);
                    if (!TextUtils.isEmpty(stringServer)) {
                        setPushServer(String.format("https://%s", stringServer));
                    } else if (getIsHttpPushType()) {
                        setPushServer(AppClient.getHTTPPushServerIp());
                    } else if (this.getPushType() == 0) {
                        setPushServer("push.camera-vendor.example");
                    }
                } else {
                    Log.e("Device", "(pushOpenCallback) --- error uid or error uidkey");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null push UID or key after the update turns a success into code 19.
            if ((getPushUID() == null) || (getPushUIDKey()) == null) {
                respondCode = 19;
            }
        } else {
            Log.e("Device", "(pushOpenCallback) --- failed, respond code: " + respondCode);
        }

        GlobalAppManager.getInstance().updateDeviceInDB(this);
        if (getIsSupportPush()) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }
    }

    /**
     * Shared reply for most set commands: cancels the timeout armed by addCMDTimeoutCallback for
     * this command and posts the code with cmdIndex under CMD_INDEX_KEY.
     */
    public void commonNotifyCallback(int cmd, int respondCode, int cmdIndex) {
        if (BC_CMD_E.E_BC_CMD_SET_SYS.getValue() == cmd) {
        }

        removeCMDTimeoutCallback(cmd);
        Bundle bundle = new Bundle();
        bundle.putInt("CMD_INDEX_KEY", cmdIndex);
        UIHandler.getInstance().postMessage(this, cmd, respondCode, bundle);
    }

    /**
     * Compares each value with the record: IP and port exactly, UID ignoring case, and a null
     * stored value counts as changed. Changed values are set in the record, then the device is
     * rewritten in database and SDK on the device thread.
     */
    public void loginInfoChangeCallback(int cmd, int respondCode, boolean useP2P, String cIp, int port, String cUID) {
        Log.d("Device", "(loginInfoChangeCallback) --- useP2P = " + useP2P + "; cIp = " + cIp + "; port = " + port + "; cUID =" + cUID);

        boolean isIpChanged = (getDeviceIp() != null && getDeviceIp().equals(cIp)) ? false : true;
        boolean isUIDChanged = (getDeviceUid() != null && getDeviceUid().equalsIgnoreCase(cUID)) ? false : true;
        // The port arrives as an int and is compared as its decimal string, so 9000 matches a
        // stored "9000".
        boolean isPortChanged = (getDevicePort() != null && getDevicePort().equals("" + port)) ? false : true;

        if (isIpChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- isIpChanged");
            setDeviceIp(cIp);
        }
        if (isUIDChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- isUIDChanged");
            setDeviceUid(cUID);
        }

        if (isPortChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- isPortChanged");
            setDevicePort("" + port);
        }

        if (isIpChanged || isUIDChanged || isPortChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- modifyDeviceInDBAndSDK");
            post(new Runnable() {
                @Override
                public void run() {
                    GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(Device.this);
                }
            });
        }
    }

    /**
     * Dispatches on the command. Connection change, logout and reconnect update online state and
     * channels; camera state refreshes per-channel video loss and preview status; an encode
     * profile reply recomputes the I-frame setting.
     */
    public void deviceStateCallback(int cmd, int state) {
        if (BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue() == cmd ||
                BC_CMD_E.E_BC_CMD_LOGOUT.getValue() == cmd ||
                BC_CMD_E.E_BC_CMD_RECONNECT.getValue() == cmd) {

            if (BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue() == cmd) {
                Log.d(getClass().getName(), "fortest11 (deviceStateCallback) --- state " + state);

                // On a successful open the channel count is taken from the SDK when it is above 0
                // and differs, the record saved for a registered device, and OSD read on the
                // device thread for every channel with a camera.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getValue() == state) {
                    int count = getDeviceChannelCountFromSDK();
                    if (count > 0 && getChannelCount() != count) {
                        setChannelCount(count);
                        if (GlobalAppManager.getInstance().isDeviceExist(this)) {
                            GlobalAppManager.getInstance().updateDeviceInDB(this);
                        }
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListChannelsLock.readLock().lock();
                            for (Channel channel : mChannels) {
                                if (channel.getIsHasCamera()) {
                                    channel.remoteGetOSDJni();
                                }
                            }
                            mListChannelsLock.readLock().unlock();
                        }
                    });

                    // Marks the device online with the open time; battery devices start the idle
                    // timeout monitor, and pending time-lapse downloads for this device continue.
                    mOnlineInfo.mIsOnline = true;
                    mOnlineInfo.mLastOpenMillis = System.currentTimeMillis();

                    if (isBatteryDevice()) {
                        TimeoutMonitor.getInstance().startMonitor(this);
                    }

                    TimeLapseVideoPlayerModel.continueDownloadTimeLapseVideo(getDeviceId());
                } else {
                    // Any other state marks the device offline and stops the battery monitor.
                    mOnlineInfo.mIsOnline = false;
                    if (isBatteryDevice()) {
                        TimeoutMonitor.getInstance().cancelMonitor(this);
                    }
                }
                // Failure, timeout, closing and closed states tell every channel it lost the
                // connection.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED.getValue() == state ||
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT.getValue() == state ||
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSING.getValue() == state ||
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED.getValue() == state) {
                    mListChannelsLock.readLock().lock();
                    for (Channel channel : mChannels) {
                        channel.onDeviceNotConnected();
                    }
                    mListChannelsLock.readLock().unlock();
                }

                // A password error turns push off on the server side.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR.getValue() == state) {
                    makeSurePushOff();
                }

                // Collects playback file counts for the first channel in display order; errors are
                // only printed.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getValue() == state) {
                    try {
                        CollectPlaybackFileCountInformationHelper helper = new CollectPlaybackFileCountInformationHelper(Utility.getApplicationContext());
                        // just collect recordings for first channel
                        Channel firstChannel = this.getChannelAtIndexSorted(0);
                        helper.collectInformation(Calendar.getInstance(), firstChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only a connection state change notifies observers, while the command is posted for
            // logout and reconnect as well.
            if (BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue() == cmd) {
                mObservable.deviceLoginStateChanged();
            }

            UIHandler.getInstance().postMessage(this, cmd, 0);

        } else if (BC_CMD_E.E_BC_CMD_CAMERA_STATE.getValue() == cmd) {
            // Compares each channel's stored video-loss flag with the SDK, stores changes, and
            // saves the record once if any changed.
            mListChannelsLock.readLock().lock();
            boolean isVideoLossChange = false;
            for (Channel channel : mChannels) {
                boolean isVideoLossBefore = channel.getIsVideoLossDb();
                if (isVideoLossBefore != channel.getIsVideoLostFromSDK()) {
                    channel.setIsVideoLossDb(channel.getIsVideoLostFromSDK());
                    Log.d(getClass().getName(), "fortest (deviceStateCallback) --- channel.getDBChannelInfo().setIsVideoLoss");
                    isVideoLossChange = true;
                }
                // A channel without a camera shows video lost, or camera unbound on a base station
                // when the channel is not bound; a channel with a camera that was showing video
                // lost goes back to closed.
                if (!channel.getIsHasCamera()) {
                    channel.setPreviewStatus(
                            getIsBaseStationDevice() ?
                                    (channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND) :
                                    Channel.PREVIEW_STATUS_VIDEO_LOST
                    );

                } else if (Channel.PREVIEW_STATUS_VIDEO_LOST == channel.getPreviewStatus()) {
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                }

                channel.reloadSupportExtenStream();
            }

            if (isVideoLossChange) {
                GlobalAppManager.getInstance().updateDeviceInDB(this);
            }
            mListChannelsLock.readLock().unlock();
            mObservable.deviceCameraStateChanged();
        } else if (BC_CMD_E.E_BC_CMD_GET_ENC_PROFILE.getValue() == cmd) {
            innerResetDeviceIFrameInfos();
        } else {
            Log.e("Device", "(deviceStateCallback) --- to do:" + cmd);
        }
    }

    /**
     * Checks the push flag twice, before posting and again on the device thread. Type 0 uses UDP
     * when UID, handle and key are all present, HTTP types use the HTTP removal, and any other
     * type is only logged.
     */
    private void makeSurePushOff() {
        if (getIsPushOn()) {
            getDeviceHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getIsPushOn()) {
                        if (getPushType() == 0) {
                            if (getPushUID() != null
                                    && !getPushUID().isEmpty()
                                    && -1 != getPushHandle()
                                    && getPushUIDKey() != null
                                    && !getPushUIDKey().isEmpty()) {
                                UDPRemovePushFromServer(true);
                            }
                        } else {
                            if (getIsHttpPushType()) {
                                HTTPRemovePushTokenFromServer(true);
                            } else {
                                Log.e("Device", "(makeSurePushOff) --- error device push type");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only forwards the reconnect result to the UI.
     */
    public void deviceReconnectCallback(int cmd, int respondCode) {
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * Creates one login delegate for all login replies on the first call and registers it with
     * UIHandler before the message below is posted.
     */
    public void deviceLoginCallback(int cmd, int result) {
        if (mDeviceLoginCallback == null) {
            mDeviceLoginCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    // Acts only for this device and only when the SDK reports at least one
                    // channel: it syncs the channel count, loads encode tables, then queues alarm
                    // report, name, battery, I-frame, push secret, UID info and cloud upload
                    // steps.
                    if (callbackObj != null && callbackObj instanceof Device && callbackObj.equals(Device.this)) {
                        int count = getDeviceChannelCountFromSDK();
                        Log.d("Device", "deviceLoginCallback: getDeviceChannelCountFromSDK = " + count + " uid = " + getDeviceUid());
                        if (count > 0) {
                            if (getChannelCount() != count) {
                                setChannelCount(count);
                                if (GlobalAppManager.getInstance().getDeviceList().contains(Device.this)) {
                                    GlobalAppManager.getInstance().updateDeviceInDB(Device.this);
                                }
                            }

                            mListChannelsLock.readLock().lock();
                            for (int i = 0; i < mChannels.size(); i++) {
                                Channel channel = mChannels.get(i);
                                channel.getEncodeTableFromSDK();
                            }
                            mListChannelsLock.readLock().unlock();

                            startAlarmReportInDeviceThread();

                            requestDeviceName();

                            requestBatteryInfoOnLogin();

                            // Base stations skip the I-frame check here; deviceStateCallback runs
                            // it when encode profiles arrive.
                            if (!getIsBaseStationDevice()) {
                                innerResetDeviceIFrameInfos();
                            }

                            syncPushSecretKeyWithBoardEnd();

                            JniAPI.nativeGetDeviceUIDInfos(getDeviceHandle());

                            openCloudUploadAfterLoginDevice();
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    if (callbackObj != null && callbackObj instanceof Device && !callbackObj.equals(this)) {

                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    if (callbackObj != null && callbackObj instanceof Device && !callbackObj.equals(this)) {

                    }
                }
            };

            UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_LOGIN, mDeviceLoginCallback);
        }

        UIHandler.getInstance().postMessage(this, cmd, result);
    }



    /**
     * Only for devices in the cloud-bound list. It reads the cloud config on the device thread
     * and, once the reply is in, turns auto upload on with the currently selected streams if it is
     * off.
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
                // The callback is registered only when the read request went out, and is removed
                // after one firing or 8 seconds.
                if(!BC_RSP_CODE.isFailedNoCallback(ret)) {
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
     * Compares the device's push secret with the stored one. When push is on with a stored secret
     * that differs, HTTP push types remove the old token and store the new secret only after that
     * succeeds. When push is off or nothing is stored, the device's secret is stored at once;
     * equal secrets and an empty device secret change nothing.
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
     * Only runs before any ability data was received and only for battery devices; it asks every
     * non-chargeable channel for its battery info on the device thread.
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

    /**
     * Reading the general config on the device thread lets generalStateCallback update the stored
     * device name.
     */
    private void requestDeviceName() {
        post(new Runnable() {
            @Override
            public void run() {
                remoteGetSysGeneralCfgJni();
            }
        });
    }

    /**
     * Starts alarm reports on the device thread; the reports arrive in deviceAlarmReportCallback.
     */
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
     * Sets the I-frame flag when any channel has no encode profiles or a main profile above 1920
     * wide or 1080 high; a 2560 x 1440 profile sets it, 1920 x 1080 does not. The flag is only
     * ever set to true here, and the result is then sent to the device.
     */
    private void innerResetDeviceIFrameInfos() {
        mListChannelsLock.readLock().lock();
        for(int i= 0 ; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            ArrayList<EncodeProfile> profiles = channel.getEncodeProfiles();
            if(profiles == null || profiles.size() == 0) {
                mNeedBeSetUseIFrame = true;
                break;
            }
            for(EncodeProfile profile: profiles) {
                if(profile.getMainProfile().getWidth() > 1920 || profile.getMainProfile().getHeight() > 1080) {
                    mNeedBeSetUseIFrame = true;
                    break;
                }
            }
        }
        mListChannelsLock.readLock().unlock();
        updateDevicesUseIFrameInfo();
    }

    /**
     * Preview and replay both get the same value: all I-frame only when the flag is set and
     * hardware decoding is off. Example: flag true with hardware decoding on sends false to both.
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
	 * Creates the cached record config if missing and overwrites every field; without a remote
	 * manager the reply is dropped and nothing posted.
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
     * Stores addressing details on the remote cache; without a remote manager nothing is posted.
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

    /**
     * Any non-zero value means auto update is on; without a remote manager nothing is stored or
     * posted.
     */
    public void autoUpdateCallback(int cmd, final int respondCode, final int isEnable) {

        if(getDeviceRemoteManager() == null) {
            Log.e("Device","(autoUpdateCallback) --- getDeviceRemoteManager() is null");
            return;
        }
        if(getDeviceRemoteManager().getAutoUpgradeInfo() == null) {
            getDeviceRemoteManager().setAutoUpgradeInfo(new AutoUpgradeInfo());
        }

        getDeviceRemoteManager().getAutoUpgradeInfo().setIsAutoUpgrade(isEnable == 0 ? false : true);

        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }


    /**
     * Stores the new-firmware and multi-update flags on this object, yet needs a remote manager
     * first; without it nothing is stored or posted.
     */
    public void hasNewFirmwareCallback(final int cmd, final int respondCode, final int hasNewFirmware,
                                       final int isMultiUpdate) {
        if(getDeviceRemoteManager() == null) {
            Log.e("Device","(hasNewFirmwareCallback) --- getDeviceRemoteManager() is null");
            return;
        }

        Log.d(getClass().getName()," hasNewFirmwareCallback: hasNewFirmware = " + hasNewFirmware);
        setIsHasNewFirmware(hasNewFirmware != 0);

        setIsMultiUpdateWay(isMultiUpdate != 0);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }


    public void upgradeStatusCallback(int cmd, final int respondCode, final int upgradeStatus,
                                            final int packetSize, final int downloadSize,
                                            final int iIsMultiDeviceUpdate, final int baseDeviceUpdateState, final int baseDownloadSize,
                                            final int basePacketSize, final int multiCameraSize) {
        // A flag of 0 is a single-device update; anything else updates several devices.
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
            // A camera count of 0 clears the per-camera list; otherwise
            // updateCameraListStatusElementCallback fills it.
            if(multiCameraSize == 0) {
                mMultiUpdateInfo.updatableCameraInfoList.clear();
            }
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }
    }


    /**
     * One camera per call; index 0 clears the list first. Nothing is posted here, the status reply
     * does that.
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
     * Copies the reply into mRFDetector, stores the enable flag in the record and saves it.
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
     * Only logs the reply; nothing is stored or posted.
     */
    public void getAutoRebootCfgCallBack(final int cmd, final int respondCode, boolean isEnabled,
                                         int day, int hour, int min, int second) {
        Log.e("Device", "(getAutoRebootCfgCallBack) --- isEnabled=" + isEnabled + "day" + day + "hour" + hour + "min" + min + "second" + second);
    }

    /**
     * Fills the cached email info; the port is stored as a string and undecodable nickname bytes
     * give an empty nickname.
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
     * A device name that differs from the record is saved and announced with DEVICE_NAME_CHANGE
     * even when the remote cache is missing; the general settings are cached and the command
     * posted only when it exists.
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

        if (!getDeviceName().equals(deviceNameString)) {
            Log.d(getClass().getName(),"generalStateCallback: deviceName change " + deviceNameString);
            setDeviceName(deviceNameString);

            GlobalAppManager.getInstance().updateDeviceInDB(this);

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

    /**
     * Fills the cached DST data and marks it available; a non-zero enable means on.
     */
    public void dstStateCallback(int cmd, int rspCode, int enable, int dstOffset, int startMon, int startWeek,
                                 int startWday, int startHour, int startMin, int startSec, int endMon, int endWeek,
                                 int endWday, int endHour, int endMin, int endSec, int version) {
        if (getDeviceRemoteManager() == null) {
            Log.e("Device", "(dstStateCallback) --- getDeviceRemoteManager() is null");
        } else {
            Log.d(getClass().getName(), "fortest (dstStateCallback) --- dstOffset = " + dstOffset);
            if (getDeviceRemoteManager().getGeneralDSTData() == null) {
                getDeviceRemoteManager().setGeneralDSTData(new BCDSTData());
            }
            getDeviceRemoteManager().getGeneralDSTData().mEnable = enable == 0 ? false : true;
            getDeviceRemoteManager().getGeneralDSTData().mOffset = dstOffset;
            getDeviceRemoteManager().getGeneralDSTData().mStartMonth = startMon;
            getDeviceRemoteManager().getGeneralDSTData().mStartWeek = startWeek;
            getDeviceRemoteManager().getGeneralDSTData().mStartHour = startHour;
            getDeviceRemoteManager().getGeneralDSTData().mStartMinute = startMin;
            getDeviceRemoteManager().getGeneralDSTData().mStartSecond = startSec;
            getDeviceRemoteManager().getGeneralDSTData().mEndMonth = endMon;
            getDeviceRemoteManager().getGeneralDSTData().mEndWeek = endWeek;
            getDeviceRemoteManager().getGeneralDSTData().mEndHour = endHour;
            getDeviceRemoteManager().getGeneralDSTData().mEndMinute = endMin;
            getDeviceRemoteManager().getGeneralDSTData().mEndSecond = endSec;
            getDeviceRemoteManager().getGeneralDSTData().mVersion = version;
            getDeviceRemoteManager().getGeneralDSTData().mStartWeekDay = startWday;
            getDeviceRemoteManager().getGeneralDSTData().mEndWeekDay = endWday;
            getDeviceRemoteManager().getGeneralDSTData().makeDstDataAvailable();
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        }
    }

    /**
     * Receives one disk per call. It sets the playback disk state, clears the list at index 0,
     * converts sizes and appends the disk, posting the command at the last index or at once when
     * no disk exists.
     */
    public void getHddCfgCallback(int cmd, int rspCode, int iNumber, int iCapacityG, int iCapacityM, boolean bFormat,
                                  boolean bMount, int iRemainSizeG, int iRemainSizeM, int size, int callbackIndex,
                                  boolean bHaveUnformat, int storageType) {
        Log.d("Device", "getHddCfgCallback:  " + getDeviceName() + " hddSize = " + size);

        // 1: no disk, 2: all disks need formatting, 0: playback available
        if (size == 0) {
            mPlaybackHddState = PLAYBACK_NO_HDD_STATE;
        } else if (bHaveUnformat) {
            mPlaybackHddState = PLAYBACK_HDD_NEED_FORMAT_STATE;
        } else {
            mPlaybackHddState = PLAYBACK_DEFAULT_HDD_STATE;
        }

        if (getHDDList() == null) {
            setHDDInfoList(new ArrayList<>());
        }
        if (callbackIndex == 0) {
            getHDDList().clear();
        }

        if (size == 0) {
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        } else {
            HDDInfo deviceHDD = new HDDInfo();
            String szLabel;
            // Disk numbers above 100 are labelled eSATA, others by their number.
            if (iNumber > 100) {
                szLabel = "eSATA";
            } else {
                szLabel = String.valueOf(iNumber);
            }
            // A capacityM of -1 counts as one more GB
            if(iCapacityM == -1 && iCapacityG > 0){
                iCapacityG += 1;
            }
            // Free space never exceeds the capacity
            if (iRemainSizeG > iCapacityG) {
                iRemainSizeG = iCapacityG;
                iRemainSizeM = iCapacityM;
            } else if (iRemainSizeG == iCapacityG) {
                if (iRemainSizeM > iCapacityM) {
                    iRemainSizeG = iCapacityG;
                    iRemainSizeM = iCapacityM;
                }
            }
            // Sizes combine whole G units times 1024 * 1024 plus M units times 1024, so 931 G and
            // 512 M give 931 * 1048576 + 512 * 1024 = 976748544. Free space is clamped first, so
            // 1000 G free on a 931 G disk becomes 931 G with the capacity's M value.
            long freespace = iRemainSizeG * 1024 * 1024L + iRemainSizeM * 1024;
            long capacity = iCapacityG * 1024 * 1024L + iCapacityM * 1024;
            deviceHDD.setHDDLabel(szLabel);
            deviceHDD.setHDDCapacity(capacity);
            deviceHDD.setHDDFormat(bFormat);
            deviceHDD.setHDDMount(bMount);
            deviceHDD.setHDDFreeSpace(freespace);
            deviceHDD.setINumber(iNumber);
            deviceHDD.setStorageType(storageType);
            getHDDList().add(deviceHDD);

            if (callbackIndex == size - 1) {
                UIHandler.getInstance().postMessage(this, cmd, rspCode);
            }
        }
    }

    /**
     * Stores per-day record types for one channel and posts the command. The day count comes from
     * the day-of-month fields, so day 1 to day 30 gives 30 entries, capped by the array length. A
     * new channel entry is created; an existing one only takes the types when its start day
     * matches, otherwise nothing is posted.
     */
    public void getRecordFileDaysCallback(int cmd, int rspCode, int channel, int startYear, int startMonth,
                                          int startDay, int endYear, int endMonth, int endDay, int[] fileTypeArray) {
        Calendar startTime = Calendar.getInstance();
        startTime.set(startYear, startMonth - 1, startDay);
        if (startTime == null) {
            Log.e("Device", "(run) --- startCalendar is null");
        } else {
            Calendar endTime = Calendar.getInstance();
            endTime.set(endYear, endMonth - 1, endDay);
            if (endTime == null) {
                Log.e("Device", "(run) --- endCalendar is null");
            } else if (mRecordFileDayInfo == null) {
                Log.e("Device", "(run) ---mRecordFileDayInfo is null");
            } else if (fileTypeArray == null) {
                Log.e("Device", "(run) --- is null");
            } else {
                // An end day before the start day gives no entries and nothing is posted.
                int daySize = endTime.get(Calendar.DATE) - startTime.get(Calendar.DATE) + 1;
                if (daySize > 0) {
                    ArrayList<Integer> fileTypes = new ArrayList<Integer>();
                    for (int i = 0; i < daySize && i < fileTypeArray.length; ++i) {
                        fileTypes.add(fileTypeArray[i]);
                    }

                    if (mRecordFileDayInfo.get(channel) == null) {// no entry for this channel yet
                        ChannelRecordFileDayInfo recordFileDayInfo = new ChannelRecordFileDayInfo();
                        recordFileDayInfo.setEndTime(endTime);
                        recordFileDayInfo.setStartTime(startTime);
                        recordFileDayInfo.setRecordFileTypes(fileTypes);
                        mRecordFileDayInfo.put(channel, recordFileDayInfo);
                    } else {
                        // only update the types if the start day is unchanged
                        ChannelRecordFileDayInfo recordFileDayInfo = mRecordFileDayInfo.get(channel);
                        if (!Utility.isSameDay(recordFileDayInfo.getStartTime(), startTime)) {
                            Log.d("Device", "(getRecordFileDaysCallback) --- current month " + "change FileTypes");
                            return;
                        }
                        recordFileDayInfo.setRecordFileTypes(fileTypes);
                    }

                    UIHandler.getInstance().postMessage(this, cmd, rspCode);
                }
            }
        }
    }

    /**
     * Posts only when the device says AP setup is needed; the SSID is stored either way.
     */
    public void getApModeInfoCallback(int cmd, int rspCode, int needAP, byte[] name) {
        if (name != null) {
            try {
                mApDeviceSSID = new String(name, "utf8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needAP != 0) {
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        }
    }

    /**
     * Only channel 0 is updated, and any non-zero code marks its battery abnormal.
     */
    public void reportDeviceExceptionCallback(int cmd, int rspCode, int exceptionCode) {
        Log.d("Device", "(reportDeviceExceptionCallback) --- iExceptionCode = " + exceptionCode);

        ArrayList<Channel> channelList = getChannelListUnsorted();
        if (channelList.size() > 0) {
            // Consider the else case as battery power supply normal
            channelList.get(0).updateIsBatteryAbnormal(exceptionCode != 0);
        }
    }

    /**
     * Updates one channel per call and notifies that channel with BATTERY_INFO_CHANGE; the record
     * is saved and the command posted at the last index. An unknown channel skips both, even at
     * the last index.
     */
    public void autoReportChargeInfoCallback(int cmd, int rspCode, int channelIndex, int voltage, int current,
                                             int temperature, int batteryPower, int iLowPowerFlag, int chargeStatus,
                                             int powerAdapterStatus, int batteryType, int exceptionCode, int callbackIndex, int callbackSize) {
        Log.d(getClass().getName(), "fortest (autoReportChargeInfoCallback) --- channelId = " + channelIndex
                + ";  iBatteryPercent = " + batteryPower + ";  " + "eChargeStatus = " + chargeStatus);
        Channel channelAtIndex = getChannelAtIndexUnsorted(channelIndex);
        if (channelAtIndex == null) {
            Log.e(getClass().getName(), "(autoReportChargeInfoCallback) --- channelAtIndex is null");
        } else {
            channelAtIndex.updateBatteryChargeSDKInfo(voltage, current, temperature, batteryPower,
                    iLowPowerFlag, chargeStatus, powerAdapterStatus, batteryType, exceptionCode);

            UIHandler.getInstance().postMessage(channelAtIndex, BC_CMD_E.BATTERY_INFO_CHANGE.getValue(), 0);

            if (callbackIndex == callbackSize - 1) {
                GlobalAppManager.getInstance().updateDeviceInDB(this);
                UIHandler.getInstance().postMessage(this, cmd, rspCode);
            }
        }

    }

    /**
     * Polled and auto-reported mobile network replies store the same four values into one shared
     * object.
     */
    public void getMobileNetworkCallback(int cmd, int rspCode, int iSignalIntensity, int iSignalLevel,
                                         int mode, int iMobileOperator) {
        if (mMobileNetworkInfo == null) {
            mMobileNetworkInfo = new MobileNetworkInfo();
        }
        mMobileNetworkInfo.iSignalIntensity = iSignalIntensity;
        mMobileNetworkInfo.iSignalLevel = iSignalLevel;
        mMobileNetworkInfo.eMode = MobileNetworkInfo.BC_3G4G_MODE_E.getEnumByValue(mode);
        mMobileNetworkInfo.iMobileOperator = iMobileOperator;
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    public void autoReportMobileNetworkCallback(int cmd, int rspCode, int iSignalIntensity, int iSignalLevel,
                                                int mode, int iMobileOperator) {
        if (mMobileNetworkInfo == null) {
            mMobileNetworkInfo = new MobileNetworkInfo();
        }
        Log.d(getClass().getName(), "fortest (autoReportMobileNetworkCallback) --- eMode = " + mode
                + ";  device = " + getDeviceUid());
        mMobileNetworkInfo.iSignalIntensity = iSignalIntensity;
        mMobileNetworkInfo.iSignalLevel = iSignalLevel;
        mMobileNetworkInfo.eMode = MobileNetworkInfo.BC_3G4G_MODE_E.getEnumByValue(mode);
        mMobileNetworkInfo.iMobileOperator = iMobileOperator;
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    public CloudAccountInfo getCloudAccountInfo() {
        return mCloudAccountInfo;
    }

    /**
     * Stores the cloud bind state and saves it; when the device is not bound locally but the cloud
     * list says it is, a bind attempt starts.
     */
    public void cloudAccountCallback(int cmd, int rspCode, boolean isAssociated) {
        if (mCloudAccountInfo == null) {
            mCloudAccountInfo = new CloudAccountInfo();
        }
        mCloudAccountInfo.isBinded = isAssociated;
        setIsBindToAccountDb(isAssociated);
        if (!getIsBindToAccountDb()
                && BindDeviceListManager.getBindStateOnCloud(getDeviceUid())) {
            bindDeviceOnStateOfBindDifferentBetweenLocalAndServer();
        }
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    /**
     * Binds the device when the cloud lists it as bound but the local record does not
     */
    private void bindDeviceOnStateOfBindDifferentBetweenLocalAndServer() {
        // Queries the account's device list, finds this UID, and binds only when the server marks
        // it associated, the local flag is still false, the device supports account binding and
        // the login is not the default one.
        new BindDeviceListManager().queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> data) {
                if (data == null || data.size() == 0) {
                    return;
                }
                for (UserDeviceListItemInfo itemInfo : data) {
                    if (getDeviceUid().equalsIgnoreCase(itemInfo.uid)
                            && itemInfo.getIsAssociated()) {
                        if (!getIsBindToAccountDb() && getIsSupportAccountBind()
                                && !isDeviceUsernamePasswordDefault()) {
                            Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: bind ");
                            // The auth request returns a code that is sent to the device as the
                            // bind token, waiting up to 30 seconds for the reply.
                            DeviceAuthRequest deviceAuthRequest = new DeviceAuthRequest(getDeviceUid(), new BaseRequest.Delegate() {

                                @Override
                                public void onConfirm(String response) {
                                    try {
                                        ICallbackDelegate mBindDeviceCallback = new ICallbackDelegate() {
                                            @Override
                                            public void successCallback(Object obj, int msgType) {
                                                // After a successful bind the local flag and stored
                                                // cloud state are set; a smart-home device whose
                                                // cloud smart home is off gets signature login
                                                // turned on.
                                                if (obj instanceof Device) {
                                                    Log.d(getClass().getName(),
                                                            "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer (successCallback) ---mBindDeviceCallback ");
                                                    Device device = (Device) obj;
                                                    device.setIsBindToAccountDb(true);
                                                    BindDeviceListManager.updateStateOfBindOnSp(device, true);
                                                    if (device.getIsSupportSmartHome()
                                                            && !getIsSmartHomeOpenOnCloud()) {
                                                        device.setSignatureLoginCfgJni(true);
                                                        Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: open signature login ");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void failCallback(Object obj, int msgType) {
                                                Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: open signature login  ret = " + msgType);
                                            }

                                            @Override
                                            public void timeoutCallback(Object obj, int msgType) {
                                                Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: open signature login ret " + msgType);
                                            }
                                        };
                                        JSONObject jsonObject = new JSONObject(response);
                                        String code = jsonObject.getString("code");
                                        Log.d(getClass().getName(),
                                                "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer (onConfirm)" +
                                                        " DeviceAuthRequest--- code = " + code);
                                        postAsync(new DeviceCommand() {
                                            @Override
                                            public int sendCommand() {
                                                Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: bind device ");
                                                return bindAccountJni(code);
                                            }

                                            @Override
                                            public void onFail(BC_DEVICE_STATE_E retState, int errorCode) {

                                            }
                                        }, BC_CMD_E.E_BC_CMD_BIND_CLOUD, mBindDeviceCallback, 30);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onReject(int code, String msg) {

                                }
                            });
                            deviceAuthRequest.sendRequestAsync();
                            Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: get token ");
                        }
                        break;
                    }

                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    /**
     * Unlike most callbacks this one creates a missing remote manager instead of dropping the
     * reply.
     */
    public void cloudConfigCallback(int cmd, int respondCode, int autoUpload, int streamAbilitySize,
                                    int[] streamAbilityArray, int selectedSize, int[] selectedStreamArray) {
        if (mDeviceRemoteManager == null) {
            mDeviceRemoteManager = new DeviceRemoteManager();
        }
        if (mDeviceRemoteManager.cloudConfigInfo == null) {
            mDeviceRemoteManager.cloudConfigInfo = new CloudConfigInfo();
        }
        mDeviceRemoteManager.cloudConfigInfo.isAutoUpload = autoUpload != 0;
        mDeviceRemoteManager.cloudConfigInfo.streamAbilitySize = streamAbilitySize;
        mDeviceRemoteManager.cloudConfigInfo.streamAbilityList = streamAbilityArray;
        mDeviceRemoteManager.cloudConfigInfo.selectedStreamSize = selectedSize;
        mDeviceRemoteManager.cloudConfigInfo.selectedStreamList = selectedStreamArray;
        UIHandler.getInstance().postMessage(this, cmd, respondCode);


    }

    /**
     * Both signature callbacks store the reported value in the record and save it; the set reply
     * stores its success flag as the open state.
     */
    public void getSignatureStateCallback(int cmd, int rspCode, boolean isOpen) {
        Log.d(getClass().getName(), "fortest (getSmartHomeStateCallback) --- ");
        setIsSignatureOpenDb(isOpen);
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    public void setSignatureStateCallback(int cmd, int rspCode, boolean isSuccess) {
        Log.d(getClass().getName(), "fortest (setSmartHomeStateCallback) --- ");
        setIsSignatureOpenDb(isSuccess);
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    /**
     * Ignores progress for any file other than the current download.
     */
    public void timeLapseDownloadProgressCallback(int cmd, int rspCode, boolean isFinish, String fileIdentity,
                                                  long currentSize, long totalSize) {
        if (mTimeLapseDownloadInfo != null
                && TextUtils.equals(fileIdentity, mTimeLapseDownloadInfo.getFileIdentity())) {
            mTimeLapseDownloadInfo.setCurrentDownloadSize(currentSize);
            mTimeLapseDownloadInfo.setFileSize(totalSize);
            Log.d("Device", "timeLapseDownloadProgressCallback: postMessage");
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        }
    }

    public void timeWithoutInterationReportCallback(int msgType, int rspCode, int timeSecond) {
        // Only battery devices with no time-lapse download and no open live channel are considered
        // for closing.
        if (isBatteryDevice() && !getTimelapseIsDownloading()) {
            for (Channel channel : getChannelListUnsorted()) {
                if (channel.isLiveOpen()) {
                    return;
                }
            }

            // close an idle battery device after 120 seconds without interaction
            if (AUTO_CLOSE_BATTERY_DEVICE_TIME < timeSecond) {
                closeDeviceAsync();
            }
        }
    }

    /**
     * Receives one smart-home item per call. Index 0 with a positive length starts a new bean; an
     * index out of range or a length that differs from the bean is dropped. At the last index the
     * bean becomes JSON: a changed value goes through fixSmartHomeState, an equal one is only
     * stored.
     */
    public void getSmartHomeAbilityCallback(int nIndex, int nLen, String name, int abilityValue, int version) {

        Log.d(getClass().getName(), "fortest (getSmartHomeAbilityCallback) " +
                "Java_com_android_bc_api_JniAPI_nativeGetSmarthomeAbility--- " + "name = " + abilityValue + "; name=" + name);
        if (nIndex == 0) {
            if (nLen <= 0) {
                Log.e("Device", "(getSmartHomeAbilityCallback) --- invalid nLen = " + nLen);
                return;
            }
            smartHomeAbilityBean = new SmartHomeAbilityBean(nLen);
        }

        if (smartHomeAbilityBean == null || smartHomeAbilityBean.smartHomeItems == null
                || nLen != smartHomeAbilityBean.smartHomeItems.length
                || nIndex < 0 || nIndex >= smartHomeAbilityBean.smartHomeItems.length) {
            Log.e("Device", "(getSmartHomeAbilityCallback) --- invalid nIndex = " + nIndex + "; nLen = " + nLen);
            return;
        }

        smartHomeAbilityBean.smartHomeItems[nIndex].cName = name;
        smartHomeAbilityBean.smartHomeItems[nIndex].uiValue = abilityValue;

        if (nIndex == nLen - 1) {
            smartHomeAbilityBean.iSize = nLen;
            smartHomeAbilityBean.iVersion = version;

            String json = smartHomeAbilityBean.beanToJson();
            if (json != null) {
                if (!json.equals(getSmartHomeFeatures())) {
                    fixSmartHomeState(json);
                } else {
                    mDBDeviceInfo.setSmartHomeFeatures(json);
                }
            }
        }
    }

    //===================================================
    //               JNI API
    //===================================================
    public void simModuleGetCallback(int device, int result, String sIMEI,
                                     String sICCID, String sPhoneNumber) {
        Log.d("Device", "(simModuleGetCallback) --- ");
        // Without a remote manager the reply is dropped and nothing posted.
        if (mDeviceRemoteManager != null) {
            if (mDeviceRemoteManager.simModuleInfo == null) {
                mDeviceRemoteManager.simModuleInfo = new SimModuleInfo();
            }
            mDeviceRemoteManager.simModuleInfo.cIMEI = sIMEI;
            mDeviceRemoteManager.simModuleInfo.cICCID = sICCID;
            mDeviceRemoteManager.simModuleInfo.cPhoneNum = sPhoneNumber;
            UIHandler.getInstance().postMessage(this, device, result);
        }
    }

    public int getDeviceHandle() {
        return mDeviceHandle;
    }

    /**
     * Moves native registration to the new handle: the old handle's channel and device objects are
     * deleted, then the device and every channel are registered under the new one. -1 on either
     * side skips that half, and the same handle does nothing.
     */
    public void setDeviceHandle(int deviceHandle) {
        if(deviceHandle != mDeviceHandle){
            if(-1 != mDeviceHandle){
                mListChannelsLock.readLock().lock();
                for(Channel channel : mChannels){
                    JniAPI.nativeDeleteChannelObj(mDeviceHandle,channel.getChannelId());
                }
                mListChannelsLock.readLock().unlock();
                JniAPI.nativeDeleteDeviceObj(mDeviceHandle);
            }
            if(-1 != deviceHandle){
                JniAPI.nativeSetDeviceObj(deviceHandle, this);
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
     * Fills every null field with a default before adopting the record, so getters that unbox
     * these values do not meet null. The device ID is then copied from the record's ID, which must
     * be set by this point.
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
            String devicePassword = this.getDefaultPassword();
            dbDeviceInfo.setDevicePassword(devicePassword);
        }
        if (dbDeviceInfo.getChannelCount() == null) {
            dbDeviceInfo.setChannelCount(0);
        }
        if (dbDeviceInfo.getLoginType() == null) {
            dbDeviceInfo.setLoginType(LOGIN_TYPE_UID);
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
            dbDeviceInfo.setPushHandle(-1);
        }
        if (dbDeviceInfo.getPushUIDKey() == null) {
            dbDeviceInfo.setPushUIDKey("");
        }
        if (dbDeviceInfo.getDeviceType() == null) {
            dbDeviceInfo.setDeviceType(DEFAULT_DEVICE_TYPE);
        }
        if (dbDeviceInfo.getTokenRefreshRsp() == null) {
            dbDeviceInfo.setTokenRefreshRsp(REFRESH_TOKEN_RSP_NO_REFRESH);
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
        // The record is adopted as given, not copied, so later edits through it show up here.
        mDBDeviceInfo = dbDeviceInfo;
        setDeviceId(mDBDeviceInfo.getId().intValue());
    }

    public boolean isSupportNasBind(){
        return mDBDeviceInfo.getIsSupportNasBind();
    }

    /**
     * Returns -101, matching INVALID_DEVICE_ID, when the record has no ID yet.
     */
    public int getDeviceId() {
        return (null == mDBDeviceInfo.getId()) ?
                -101 : mDBDeviceInfo.getId().intValue();
    }

    public void setDeviceId(int deviceId) {
        mDBDeviceInfo.setId((long)deviceId);
    }

    /**
     * Default credentials mean user admin and a stored password equal to getDefaultPassword.
     */
    public boolean isDeviceUsernamePasswordDefault() {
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
     * Resets the delayed close count before closing on the device thread.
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

    /**
     * Upper-cases the stored UID with the default locale.
     */
    public String getDeviceUidUpperCase() {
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

    /**
     * Push types 1 and 2 use HTTP; type 0 uses the UDP path in makeSurePushOff.
     */
    public boolean getIsHttpPushType() {
        return ((1 == getPushType()) || (2 == getPushType()));
    }

    private void setPushType(int pushType) {
        mDBDeviceInfo.setPushType(pushType);
    }

    /**
     * Record value set by the push callbacks and removal paths; none of these setters save by
     * themselves.
     */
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
     * Smart home counts as on only when all five conditions hold; each condition is also logged.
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
     * Falls back to false when the record or its value is missing.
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

    /**
     * Read by HTTPRemovePushTokenFromServer, which fills an empty value with the default HTTP
     * server.
     */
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

    public boolean getIsSupportCloud(){
        return mDBDeviceInfo.getIsSupportCloud();
    }

    /**
     * Account binding applies to devices with cloud or smart-home support.
     */
    public boolean getIsSupportAccountBind() {
        return getIsSupportCloud() || getIsSupportSmartHome();
    }

    public String getModel() {
        return mDBDeviceInfo.getModel();
    }

    /**
     * Spaces in a known model become %20, so "A B" gives "A%20B"; without a model a name is picked
     * from the P2P type, and unknown types give an empty string.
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
     * Same fallback as getModelNameForWebUrl, but with plain spaces and some longer names.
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
     * Replaces + with plus and then URL-encodes, so "X+ 2" becomes "Xplus 2" and then "Xplus+2".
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
     * Stores the push secret and saves the record at once.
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
     * Builds the device thread once, under mLockObject with a second check inside, and names it
     * after the device ID; every post goes through here.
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

    /**
     * post, removeCallbacks and postDelayed all use the lazily created device handler, so calling
     * them after quitDeviceThread starts a new thread.
     */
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
     * True when the record says battery or the P2P type is one of nine battery types; a missing
     * record gives false.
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
     * Non-IPC devices check their available channels for a battery camera; IPC devices use
     * isBatteryDevice.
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
        // Parses ALMCHN as a decimal number and returns the channels whose bits are set, in
        // unsorted order, for at most 32 channels. Example: "5" is binary 101, giving channels 0
        // and 2. A non-number, zero or negative value returns an empty list.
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
     * True when the record flag is set or the UID type is QR or CARD; a missing record gives
     * false.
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
     * Stores the live battery life and saves the record.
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
     * Base stations check only their bound channels.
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
     * A valid UID has 10 to 20 characters, all ASCII letters or digits. "ABC123DEF4" passes,
     * "ABC-123DEF" fails on the dash, and a 9-character string fails on length.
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
     * Queries the SDK each time rather than using the cached online flag.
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
     * The admin user always has permission; other users rely on the flag abilityCallback stored.
     */
    public boolean getHasAdminPermission() {
        String user = getUserName();
        if (user != null && user.equals("admin")) {
            return true;
        } else {
            return mDBDeviceInfo.getIsHasAdminPermission();
        }
    }

    public String getApDeviceSSID() {
        return mApDeviceSSID;
    }

    public void setApDeviceSSID(String apDeviceSSID) {
        this.mApDeviceSSID = apDeviceSSID;
    }


    /**
     * Cached after first use. Without a UID the name is WIFI_NVR_AP plus a number from 0 to 998
     * padded to at least two digits, so 7 gives WIFI_NVR_AP07; with a UID the UID itself is used.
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
     * Cached after first use: a SecureRandom number from 0 to 99999998 padded to at least seven
     * digits, so 42 gives 0000042 while 12345678 stays eight digits.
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
     * The P2P type is kept as the UID type name in the record; setSongP2PType writes the enum's
     * UID type name and ignores null.
     */
    public BC_SONG_P2P_TYPE_E getSongP2PType() {
        return BC_SONG_P2P_TYPE_E.getEnumByName(mDBDeviceInfo.getDeviceUidType());
    }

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
     * Keeps disks of HDD or unknown storage type; mHDDs must be filled first.
     */
    public ArrayList<HDDInfo> getOnlyHddList() {
        ArrayList<HDDInfo> onlyHDDs = new ArrayList<>();
        for(HDDInfo oneHDDInfo : mHDDs) {
            if (HDDInfo.BC_STORAGE_TYPE_HDD == oneHDDInfo.getStorageType() || oneHDDInfo.getStorageType() == HDDInfo.BC_STORAGE_TYPE_UNKNOWN ) {
                onlyHDDs.add(oneHDDInfo);
            }
        }

        return onlyHDDs;
    }

    /**
     * Keeps only SD card entries; mHDDs must be filled first.
     */
    public ArrayList<HDDInfo> getOnlySdCardList() {
        ArrayList<HDDInfo> onlySDCardList = new ArrayList<>();
        for(HDDInfo oneHDDInfo : mHDDs) {
            if (HDDInfo.BC_STORAGE_TYPE_SD_CARD == oneHDDInfo.getStorageType()) {
                onlySDCardList.add(oneHDDInfo);
            }
        }

        return onlySDCardList;
    }

    public void setHDDInfoList(ArrayList<HDDInfo> hdds) {
        this.mHDDs = hdds;
    }


    /**
     * True when any cached disk reports it should be formatted; no cached disks gives false.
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
     * Arms a timeout on the device thread that posts E_BC_RSP_TIMEOUT for the command, replacing
     * any earlier one for the same command; commonNotifyCallback cancels it. A timeout of 5
     * seconds is posted with a 5000 ms delay.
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
        postDelayed(runnable, timeoutInSecs * 1000);
        mCMDTimeoutCallbackMap.put(cmdValue, runnable);
    }

    /**
     * Cancels and forgets the pending timeout for the command, if there is one.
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

    /**
     * 基站上报连接的设备的回调，会返回当前基站下所有绑定的摄像头设备，并且区别绑定摄像头通道
     */
    public void baseReportOnlineDeviceCallback(int cmd, int respondCode, int onlineSize, int index, int channel, byte[] channelName, byte[] uid) {
        Log.d(getClass().getName(), "baseReportOnlineDeviceCallback: online channelSize = " + onlineSize + ";  baseChannelId = " + channel);

        // The bind map is built from current state on the first report, before any flag is
        // cleared, so the first comparison runs against what the channels held beforehand.
        if (mBaseBindUidMap == null) {
            initBaseBindUidMap();
        }

        // The first entry of a report, or an empty report, clears every channel's bind data;
        // entries then mark their own channel, so channels missing from the report end up unbound.
        if (onlineSize == 0 || index == 0) {
            mListChannelsLock.readLock().lock();
            for (Channel channel1 : mChannels) {
                channel1.setIsBaseBindingChannel(false);
                channel1.setBaseBindingChannelUID("");
                channel1.setBaseBindingChannelName("");
            }
            mListChannelsLock.readLock().unlock();
        }

        if (onlineSize == 0) {
            handleBindChannelChange();
        } else {
            try {
                String channelNameString = new String(channelName, "utf-8");
                String uidString = new String(uid, "utf-8");
                mListChannelsLock.readLock().lock();
                // A channel number past the list is rejected and the lock released before
                // returning.
                if (channel > mChannels.size() - 1) {
                    Log.e(getClass().getName(), "(baseReportOnlineDeviceCallback) --- illegal params");
                    mListChannelsLock.readLock().unlock();
                    return;
                }

                mChannels.get(channel).setBaseBindingChannelName(channelNameString);
                mChannels.get(channel).setBaseBindingChannelUID(uidString);
                mChannels.get(channel).setIsBaseBindingChannel(true);

                Log.d("Device", "(baseReportOnlineDeviceCallback) --- baseChannelNameString = " + channelNameString +
                        ";  baseChannelUidString = " + uidString);

                mListChannelsLock.readLock().unlock();

                //最后一个绑定通道上报后统一处理一次
                if (index == onlineSize - 1) {
                    handleBindChannelChange();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records channel ID to bound UID for the channels available now.
     */
    private void initBaseBindUidMap() {
        mBaseBindUidMap = new LinkedHashMap<>();
        ArrayList<Channel> channelListSorted = getAvailableChannelListSorted();

        Map<Integer, String> baseBindUidMap = new LinkedHashMap<>();
        for (Channel channel : channelListSorted) {
            baseBindUidMap.put(channel.getChannelId(), channel.getBaseBindingChannelUID());
        }
        mBaseBindUidMap = baseBindUidMap;
    }

    /**
     * Compares the bound channels now with mBaseBindUidMap. Channels with an unknown or no P2P
     * type, new channels and changed UIDs get their type queried; channels that dropped out or
     * changed UID have their data cleared. The map is replaced before the change check, and any
     * change saves the record and posts the online-device command.
     */
    private void handleBindChannelChange() {
        //需要查两个状态：1、绑定通道变化；2、新增通道；
        //以map方式区分，查到数据与map原始数据进行比较，key为channel值；
        Map<Integer, String> baseBindUidMap = new LinkedHashMap<>();
        ArrayList<Channel> channelListSorted = getAvailableChannelListSorted();
        List<Channel> queryTypeChannels = new ArrayList<>();

        for (Channel channel : channelListSorted) {
            baseBindUidMap.put(channel.getChannelId(), channel.getBaseBindingChannelUID());

            int key = channel.getChannelId();
            if (channel.getSongUidType() == BC_SONG_P2P_TYPE_E.UNKNOWN || channel.getSongUidType() == BC_SONG_P2P_TYPE_E.NONE ||
                    !mBaseBindUidMap.containsKey(key) || !channel.getBaseBindingChannelUID().equals(mBaseBindUidMap.get(key))) {
                //songuidtype为unknown或none、新增通道、uid变化都需要查uid对应的songtype
                queryTypeChannels.add(channel);
                Log.d(getClass().getName(), " (handleBindChannelChange) --- query uid = " + channel.getBaseBindingChannelUID() + ";  type = " + channel.getSongUidType());
            }
        }

        //如果绑定的通道前后不一致，则直接清除原有通道数据；更新map值
        Map<Integer, String> oldBaseBindUidMap = mBaseBindUidMap;
        List<Channel> clearChannelData = new ArrayList<>();
        for (Iterator<Map.Entry<Integer, String>> iterator = oldBaseBindUidMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, String> next = iterator.next();
            if (baseBindUidMap.get(next.getKey()) == null || !next.getValue().equals(baseBindUidMap.get(next.getKey()))) {
                //之前有的通道号在最新筛选的channel上被清除了，或是有uid变化
                clearChannelData.add(getChannelAtIndexUnsorted(next.getKey()));
            }
        }
        for (Channel channel : clearChannelData) {
            Log.d(getClass().getName(), "fortest (handleBindChannelChange) ---clearChannelData channel = " + channel.getChannelId());
            channel.clearChannelData();
        }
        mBaseBindUidMap = baseBindUidMap;

        //判断base绑定的通道是否变化
        boolean isBindCamerasChange = false;
        // Same size with every old key mapping to the same UID counts as no change.
        if (oldBaseBindUidMap.size() == baseBindUidMap.size()) {
            for (Iterator<Map.Entry<Integer, String>> iterator = oldBaseBindUidMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Integer, String> next = iterator.next();
                //对照原来的map的key和value在新的baseBindMap中是否存在，不存在则有变化
                if (baseBindUidMap.get(next.getKey()) == null || !next.getValue().equals(baseBindUidMap.get(next.getKey()))) {
                    isBindCamerasChange = true;
                    break;
                }
            }
        } else {
            isBindCamerasChange = true;
        }

        if (isBindCamerasChange) {
            GlobalAppManager.getInstance().updateDeviceInDB(this);//update local device info
            UIHandler.getInstance().postMessage(this, BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE.getValue(), 0);
            Log.d(getClass().getName(), " (handleBindChannelChange) --- bind channel change");
        }

        // Type queries run in an AsyncTask.
        if (queryTypeChannels.size() > 0) {
            QuerySongUidTypeAsyncTask querySongUidTypeAsyncTask = new QuerySongUidTypeAsyncTask(queryTypeChannels);
            querySongUidTypeAsyncTask.execute();//提交任务
        }
    }

    /**
     * 返回base绑定的通道列表
     */
    public ArrayList<Channel> getBaseBindChannelList(boolean isSorted) {
        // Filters the sorted or unsorted list to channels flagged as bound.
        ArrayList<Channel> baseBindChannel = new ArrayList<>();
        ArrayList<Channel> listChannel;
        if (isSorted) {
            listChannel = getChannelListSorted();
        } else {
            listChannel = getChannelListUnsorted();
        }
        for (Channel channel : listChannel) {
            if (channel.getIsBaseBindingChannel()) {
                baseBindChannel.add(channel);
            }
        }
        return baseBindChannel;
    }

    /**
     * Decided by the stored device type name, which abilityCallback and songDeviceInfoCallback
     * set.
     */
    public boolean getIsBaseStationDevice() {
        return BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName().equals(getDeviceType());
    }

    public boolean getIsSignatureOpen() {
        return mDBDeviceInfo.getIsSignatureOpen();
    }

    /**
     * Stores the signature state and saves the record.
     */
    public void setIsSignatureOpenDb(boolean isSignatureOpen) {
        mDBDeviceInfo.setIsSignatureOpen(isSignatureOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public boolean getIsSupportSignatureOnDB() {
        return mDBDeviceInfo.getIsSupportSignature();
    }


    /**
     * 是否开启智能家居（数据库中缓存的值）
     */
    public boolean getIsSmartHomeOpenOnCloud() {
        return mDBDeviceInfo.getIsSmartHomeOpen();
    }

    public boolean getIsHaveShowEmailTipsOnDB() {
        return mDBDeviceInfo.getIsHaveShowEmailTips();
    }

    /**
     * The setters in this block that end with updateDeviceInDB save the record right away.
     */
    public void setIsHaveShowEmailTipsDb(boolean isHaveShowEmailTips) {
        mDBDeviceInfo.setIsHaveShowEmailTips(isHaveShowEmailTips);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void setIsSmartHomeOpenOnCloud(boolean isSmartHomeOpen) {
        mDBDeviceInfo.setIsSmartHomeOpen(isSmartHomeOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public String getSmartHomeFeatures() {
        return mDBDeviceInfo.getSmartHomeFeatures();
    }

    public boolean isPreviewOnPictureInPicture() {
        return mIsPreviewOnPictureInPicture;
    }

    public void setIsPreviewOnPictureInPicture(boolean isPreviewOnPictureInPicture) {
        mIsPreviewOnPictureInPicture = isPreviewOnPictureInPicture;
    }

    /**
     * True only when the record flag is set and the device counts as IPC.
     */
    public boolean getIsSupportPlaybackCover() {
        return mDBDeviceInfo.getIsSupportPlaybackCover() && getIsIPCDevice() && (getIsIPCDevice() || getIsBaseStationDevice());
    }

    public Long getDeviceAddTimeDB() {
        return mDBDeviceInfo.getDeviceAddTime();
    }

    public void setDeviceAddTimeDB(Long addTime) {
        mDBDeviceInfo.setDeviceAddTime(addTime);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public Long getFakeDeviceAddTimeDB() {
        return mDBDeviceInfo.getDeviceFakeAddTime();
    }

    public void setFakeDeviceAddTimeDB(Long fakeAddTime) {
        mDBDeviceInfo.setDeviceFakeAddTime(fakeAddTime);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    /**
     * createAt backs the activatedAt accessors; setting it saves the record.
     */
    private long getCreateAt() {
        return mDBDeviceInfo.getCreateAt();
    }

    private void setCreateAt(long createAt) {
        mDBDeviceInfo.setCreateAt(createAt);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void setProfileDeviceInfoDB(String profileDeviceInfo) {
        mDBDeviceInfo.setProfileDeviceInfo(profileDeviceInfo);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public String getProfileDeviceInfoDB() {
        return mDBDeviceInfo.getProfileDeviceInfo();
    }

    /**
     * Parses the stored JSON; a parse error is printed and null returned.
     */
    public ProfileDeviceInfoBean getProfileDeviceInfo() {
        ProfileDeviceInfoBean profileDeviceInfoBean = null;
        try {
            Gson gson = new Gson();
            profileDeviceInfoBean = gson.fromJson(getProfileDeviceInfoDB(), ProfileDeviceInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileDeviceInfoBean;
    }

    public boolean isSupportEmailEnable() {
        return mDBDeviceInfo.getIsSupportEmailEnable();
    }

    public boolean isSupportRecordEnable() {
        return mDBDeviceInfo.getIsSupportRecordEnable();
    }

    public boolean isSupportFtpEnable() {
        return mDBDeviceInfo.getIsSupportFtpEnable();
    }

    public boolean isSupportBuzzerEnable() {
        return mDBDeviceInfo.getIsSupportBuzzerEnable();
    }

    public boolean isSupportBuzzerTask() {
        return mDBDeviceInfo.getIsSupportBuzzerTask();
    }

    public boolean isSupportPushEnable() {
        return mDBDeviceInfo.getIsSupportPushEnable();
    }

    /**
     * Needs email, record and buzzer enable support in the record plus an NVR answer from the SDK.
     */
    public boolean isNewNvr() {
        return isSupportEmailEnable()
                && isSupportRecordEnable()
                && isSupportBuzzerEnable()
                && getIsNVRFromSDK();
    }

    /**
     * These enable values come from the get-enable callbacks and stay false until the first reply.
     */
    public boolean getBuzzerEnable() {
        return mIsBuzzerEnable;
    }

    public void setBuzzerEnable(boolean isBuzzerEnable) {
        mIsBuzzerEnable = isBuzzerEnable;
    }

    public boolean getRecordEnable() {
        return mIsRecordEnable;
    }

    public void setRecordEnable(boolean isRecordEnable) {
        mIsRecordEnable = isRecordEnable;
    }

    public boolean isPushEnable() {
        return mIsPushEnable;
    }

    public void setIsPushEnable(boolean isPushEnable) {
        this.mIsPushEnable = isPushEnable;
    }

    public boolean isEmailEnable() {
        return mIsEmailEnable;
    }

    public void setIsEmailEnable(boolean isEmailEnable) {
        this.mIsEmailEnable = isEmailEnable;
    }

    public boolean isFtpEnable() {
        return mIsFtpEnable;
    }

    public void setIsFtpEnable(boolean isFtpEnable) {
        mIsFtpEnable = isFtpEnable;
    }

    public TimeLapseDownloadInfo getTimeLapseDownloadInfo() {
        return mTimeLapseDownloadInfo;
    }

    public void setTimeLapseDownloadInfo(TimeLapseDownloadInfo timeLapseDownloadInfo) {
        mTimeLapseDownloadInfo = timeLapseDownloadInfo;
    }

    /**
     * Downloads one video into a cache path built from the device ID and the task index.
     */
    public int downloadTimeLapseVideo(FileInfo fileInfo, String taskIndex) {
        String downloadFileName = fileInfo.getFileName();
        String downloadFileIdentity = fileInfo.getIdentity();
        long downloadFileSize = fileInfo.getFileSize();

        String cacheFilePath = fileInfo.getVideoCacheFilePath(false, getSubTimeLapseSubPath(taskIndex));

        int downloadResult = JniAPI.nativeDownloadTimeLapseFile(getDeviceHandle(), true,
                downloadFileName, downloadFileIdentity, downloadFileSize, fileInfo.getVideoDuration(),
                cacheFilePath);
        return downloadResult;
    }

    /**
     * Device 7 with index "3" gives "7_3".
     */
    public String getSubTimeLapseSubPath(String downLoadsubPath) {
        return getDeviceId() + "_" + downLoadsubPath;
    }

    /**
     * isThumbnail picks the thumbnail's name, identity and size; videos and pictures use different
     * cache paths.
     */
    public int downloadTimeLapseFile(FileInfo fileInfo, boolean isVideo, boolean isThumbnail) {
        String downloadFileName = fileInfo.getFileName(isThumbnail);
        String downloadFileIdentity = fileInfo.getIdentity(isThumbnail);
        long downloadFileSize = fileInfo.getFileSize(isThumbnail);

        String cacheFilePath;
        if (isVideo) {
            cacheFilePath = fileInfo.getVideoCacheFilePath(isThumbnail, "");
        } else {
            cacheFilePath = fileInfo.getPictureCacheFilePath(isThumbnail);
        }

        int downloadResult = JniAPI.nativeDownloadTimeLapseFile(getDeviceHandle(), isVideo,
                downloadFileName, downloadFileIdentity, downloadFileSize, fileInfo.getVideoDuration(), cacheFilePath);

        return downloadResult;
    }

    public int getTimeLapseMp4Cover(String videoDownloadDirectory, String videoFileName, TimeLapseTaskData currentTimeLapseTask) {

        int covertResult = JniAPI.nativeGetVideoTimeLapseCovers(getDeviceHandle(), videoDownloadDirectory, videoFileName, currentTimeLapseTask);

        return covertResult;
    }

    /**
     * Builds parallel arrays for the native delete: each file adds one entry, and a file with a
     * thumbnail adds a second entry right after it with the same duration. Two files where only
     * the first has a thumbnail give three entries.
     */
    public int deleteTimeLapseFileJni(ArrayList<FileInfo> fileDeleteArray, boolean deleteVideo) {
        ArrayList<Integer> durationArray = new ArrayList<>();
        ArrayList<Long> fileSizeArray = new ArrayList<>();
        ArrayList<String> identityArray = new ArrayList<>();
        ArrayList<String> fileNameArray = new ArrayList<>();
        for (int i = 0; i < fileDeleteArray.size(); i++) {
            durationArray.add(fileDeleteArray.get(i).getVideoDuration());
            fileSizeArray.add(fileDeleteArray.get(i).getFileSize());
            identityArray.add(fileDeleteArray.get(i).getIdentity());
            fileNameArray.add(fileDeleteArray.get(i).getFileName());
            if (fileDeleteArray.get(i).isIsHaveThumbnail()) {
                durationArray.add(fileDeleteArray.get(i).getVideoDuration());
                fileSizeArray.add(fileDeleteArray.get(i).getFileSize(true));
                identityArray.add(fileDeleteArray.get(i).getThumbnailId());
                fileNameArray.add(fileDeleteArray.get(i).getThumbnailName());
            }
        }

        // File sizes are unboxed by hand into a long array; durations go through ArrayUtils.
        long[] fileSizeArray_primityType = new long[fileSizeArray.size()];
        for (int i = 0; i < fileSizeArray.size(); i++) {
            fileSizeArray_primityType[i] = fileSizeArray.get(i);
        }

        int couldDeleteFileRetrurnValue = JniAPI.nativeDeleteTimeLapseFile(getDeviceHandle(), getDeviceUid(), deleteVideo, identityArray.size(), ArrayUtils.toPrimitiveArray(durationArray),
                fileSizeArray_primityType, identityArray.toArray(new String[identityArray.size()]), fileNameArray.toArray(new String[fileNameArray.size()]));
        return couldDeleteFileRetrurnValue;
    }

    public YUVFrameData getTimeLapseCoverTempYUV() {
        return timeLapseCoverTempYUV;
    }

    public void setTimeLapseCoverTempYUV(YUVFrameData timeLapseCoverTempYUV) {
        this.timeLapseCoverTempYUV = timeLapseCoverTempYUV;
    }

    /**
     * Wraps the Y and UV planes in a YUVFrameData with the frame's timestamp and posts repCode
     * rather than the last argument.
     */
    public void onTimeLapseVideoCoversCallback(int cmd, int repCode, boolean dataeof, byte[] y, byte[] uv, int width, int height, long stamp, long usrtag, int reprsoncode) {
        Log.d("Device", " check time onTimeLapseVideoCoversCallback: width = " + width + "height = " + height + "y length = " + y.length + "uv length = " + uv.length + " repCode = " + reprsoncode);
        YUVFrameData yuvData = new YUVFrameData(width, height);
        yuvData.setPts(stamp);
        yuvData.putYUVData(y, uv);

        timeLapseCoverTempYUV = yuvData;
        UIHandler.getInstance().postMessage(this, cmd, repCode);
    }


    /**
     * The value 1 means enabled; anything else means disabled.
     */
    public void getSambaCallback(int cmd, int repCode, int isSambaEnable) {
        Log.d("Device", "getSambaCallback: aaaa");
        this.isSambaEnable = isSambaEnable == 1 ? true : false;
        UIHandler.getInstance().postMessage(this, cmd, repCode);
    }

    public int deleteTimeLapseTask(boolean isVideo, String videoFileName, String taskPropBit) {
        return JniAPI.nativeDeleteTimeLapseTask(getDeviceHandle(), getDeviceUid(), isVideo, videoFileName, taskPropBit);
    }

    public int stopTimeLapseDownload() {
        return JniAPI.nativeStopTimeLapseDownLoad(getDeviceHandle());
    }

    /*
     * 硬盘格式化的序号，默认是-1
     * */
    public int getHddFormattingIndex() {
        return mHddFormattingIndex;
    }

    public void setGetHddFormattingIndex(int getHddFormattingIndex) {
        this.mHddFormattingIndex = getHddFormattingIndex;
    }


    public NasConfig getIpcUploadBaseStreamInfo() {
        return mNasConfig;
    }

    public void setIpcUploadBaseStreamInfo(NasConfig ipcUploadBaseStreamInfo) {
        mIpcUploadBaseStreamInfo = ipcUploadBaseStreamInfo;
    }

    /**
     * Looks up the P2P type for each channel with a bound UID in the background; onPostExecute
     * does nothing, so the results are whatever querySongUidType leaves on each channel.
     */
    public class QuerySongUidTypeAsyncTask extends AsyncTask<Integer, Integer, String> {
        List<Channel> channelList;

        public QuerySongUidTypeAsyncTask(List<Channel> channelList) {
            this.channelList = channelList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            if (channelList == null || channelList.size() == 0) {
                return "";
            }

            //只查询有绑定uid的通道
            for (Channel channel : channelList) {
                // Channels without a bound UID are skipped.
                if (channel.getBaseBindingChannelUID() == null || channel.getBaseBindingChannelUID().isEmpty()) {
                    continue;
                }
                channel.querySongUidType();
            }

            return "";
        }


        @Override
        protected void onPostExecute(String s) {
        }
    }


}
