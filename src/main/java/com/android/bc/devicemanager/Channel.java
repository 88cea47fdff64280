/*
 * Models one video channel of a Device and routes every per-channel native SDK operation through
 * JniAPI, using the owning device's handle plus this channel's index. Requests return at once with
 * a request id or error code. The native layer later calls back into the methods registered in the
 * static block, which copy results into ChannelRemoteManager, ChannelAbilityInfo or plain fields
 * and then post the command and response code to UIHandler. Persistent settings and capability
 * flags live in a DBChannelInfo row, while live and playback frames, audio, search results and
 * battery state stay in memory. Frame and audio buffers are guarded by separate lock objects, and
 * preview, playback, snapshot and talk observers are told of each change.
 */
package com.android.bc.devicemanager;

import static com.android.bc.api.BC_CMD_E.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniApiUtility;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.database.DBManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.GetPlaybackCoversCallBack;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.realplay.PREVIEW_DEF;
import com.android.bc.remoteConfig.CustomTimeLapseFragment;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneFileInfo;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.Battery;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.DayNightThresholdInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.RF.BaseChannelRFDetector;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Parcels as only the device id and channel index, so unparceling returns the existing instance
 * held by the owning Device rather than a new copy. Cloning copies selected state and shares the
 * rest with the original.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private final String TAG = "Channel";

    public static final String EDIT_CHANNEL_KEY = "EDIT_CHANNEL_KEY";

    public static final String EDIT_CHANNEL_ID_KEY = "EDIT_CHANNEL_ID_KEY";

    public static final String CHANNEL_PRESET_ID_KEY = "CHANNEL_PRESET_ID_KEY";

    public static final String FILE_PREFIX = "file://";

    public static final String BATTERY_URL_BEGIN_STRING = "https://api.vendor.example/v1.0/devices/";

    public static final String BATTERY_TEST_URL_BEGIN_STRING = "http://203.0.113.10:8088/v1.0/devices/";

    public static final String DEVICE_LIST_DATA_CHANGE_SNAP_PHOTO = "DEVICE_LIST_DATA_CHANGE_SNAP";

    public static final String MSG_VALUE_KEY_SNAP_FILE_NAME_KEY = "MSG_VALUE_KEY_SNAP_FILE_NAME_KEY";

    public static final int MAX_CHANNEL_COUNT = 32;

    /**
     * Values stored in the DBChannelInfo isSel column through setIsSelected; init starts every
     * channel at IS_NOT_SELECTED.
     */
    public static final int IS_SELECTED           = 1;
    public static final int IS_NOT_SELECTED            = 0;

    /**
     * Ten seconds in milliseconds. previewFrameCallback writes the same window inline as 10 * 1000
     * and waits that long before it gives a delay or no-delay verdict.
     */
    private static final long DELAY_TIMEOUT = 10 * 1000;

    /**
     * 码流类型：流畅
     */
    public static final int CHANNEL_STREAM_FLUENT = 0;
    /**
     * 码流类型：平衡
     */
    public static final int CHANNEL_STREAM_BALANCE = 1;
    /**
     * 码流类型：清晰
     */
    public static final int CHANNEL_STREAM_CLEAR = 2;
    /**
     * 码流类型：自定义
     */
    public static final int CHANNEL_STREAM_CUSTOM = 3;
    /**
     * 码流类型：裁剪版本
     */
    public static final int CHANNEL_STREAM_CROP = 4;

    public static final int RECORD_TYPE_PREVIEW = 0;
    public static final int RECORD_TYPE_PLAYBACK = 1;

    /**
     * Shared-preference key. getSpAntiFlickerData and storeSpAntiFlicker spell the same string
     * inline, so renaming the constant alone does not change the stored key.
     */
    public static final String ANTI_FLICKER_SP_KEY = "ANTI_FLICKER_SP_KEY";
    /**
     * Parts of the snapshot file names. The three path getters spell them inline, so device 3
     * channel 0 gives temp3_0.jpg, 3_0.jpg and 3_0_playback.jpg under the snapshot cache
     * directory.
     */
    public static final String SNAP_TEMP_PREFIX = "temp";
    public static final String SNAP_FILE_NAME_SEPARATOR = "_";
    public static final String SNAP_FORMAT = ".jpg";

    /**
     * requestBatteryInfo compares the first four characters of the uppercased UID with this same
     * literal to choose the alternate endpoint base.
     */
    public static final String UID_TEST_HEADER = "TEST";

    /**
     * 无
     */
    public static final int PREVIEW_STATUS_NONE = -1;
    /**
     * 打开中
     */
    public static final int PREVIEW_STATUS_OPENING = -2;
    /**
     * 打开成功
     */
    public static final int PREVIEW_STATUS_OPEN_SUCCESS = -3;
    /**
     * 打开失败
     */
    public static final int PREVIEW_STATUS_OPEN_FAILED = -4;
    /**
     * 重连中
     */
    public static final int PREVIEW_STATUS_RECONNECT = -5;
    /**
     * 打开超时
     */
    public static final int PREVIEW_STATUS_OPEN_TIME_OUT = -6;
    /**
     * 被关闭
     */
    public static final int PREVIEW_STATUS_CLOSE = -7;
    /**
     * 等待流
     */
    public static final int PREVIEW_STATUS_WAITING_STREAM = -8;
    /**
     * 视频丢失
     */
    public static final int PREVIEW_STATUS_VIDEO_LOST = -9;
    /**
     * camera被解绑
     */
    public static final int PREVIEW_STATUS_CAMERA_UNBIND = -10;
    /**
     * 回放状态 - 无
     */
    public static final int PLAYBACK_STATUS_NONE = 1;
    /**
     * 回放状态 - 正在打开
     */
    public static final int PLAYBACK_STATUS_OPENING = 2;
    /**
     * 回放状态 - 已关闭
     */
    public static final int PLAYBACK_STATUS_CLOSE = 3;
    /**
     * 回放状态 - 打开超时
     */
    public static final int PLAYBACK_STATUS_OPEN_TIME_OUT = 4;
    /**
     * 回放状态 - 打开失败
     */
    public static final int PLAYBACK_STATUS_OPEN_FAILED = 5;
    /**
     * 回放状态 - 打开成功
     */
    public static final int PLAYBACK_STATUS_OPEN_SUCCESS = 6;
    /**
     * 回放状态 - 等待流
     */
    public static final int PLAYBACK_STATUS_WAITING_STREAM = 7;

    /**
     * Playback status that setPlaybackStatus forces whenever a base-station channel has no bound
     * camera. Preview statuses run from -1 to -10 and playback statuses from 1 to 8, so a value
     * from one set is never mistaken for the other.
     */
    public static final int PLAYBACK_STATUS_CAMERA_UNBNID = 8;
    private final Object mLock = new Object();

    /**
     * Owning device, fixed at construction. Nearly every native call reads its handle, and many
     * methods dereference it without a null check, so it must stay set for the channel's lifetime.
     */
    private Device mDevice;


    /**
     * Privacy-cover rectangles reported by getShelterCallback. The list stays null until the first
     * report, and remoteGetShelter empties it before each fetch because the callback only appends.
     */
    private List<Shelter> shelters;

    //通道类型（版本回调中返回的字符串）
    public String mChannelType;

    /**
     * Preview state shown to observers, always one of the negative PREVIEW_STATUS values.
     * setPreviewStatus may replace the requested value with VIDEO_LOST or CAMERA_UNBIND.
     */
    private int mPreviewStatus = PREVIEW_STATUS_CLOSE;
    /**
     * Presentation timestamp of the previous preview frame, with -1 meaning no frame yet.
     * previewFrameCallback measures the gap from it and stopLive resets it for the next session.
     */
    private long mPreviewLastPts = -1L;
    /**
     * Wall-clock times stamped by setIsPreviewRecord and setIsPlaybackRecord on every flag change,
     * whether recording starts or stops.
     */
    private long mPreviewRecordStartMillis;
    private long mPlaybackRecordStartMillis;
    /**
     * Playback state, one of the positive PLAYBACK_STATUS values; it starts as CLOSE.
     */
    private int mPlaybackStatus = PLAYBACK_STATUS_CLOSE;

    /**
     * Stored and returned unchanged by setLastSteamType and getLastSteamType; -1 means the value
     * was never set.
     */
    private int mLastSteamType = -1;
    /**
     * While true, getStreamType reports CHANNEL_STREAM_CROP whatever preview type is stored in the
     * row.
     */
    private boolean mIsPreviewCropping;
    /**
     * True while incoming preview frames report a delay above 2000. Each flip restarts
     * mPreviewDelayStart, so previewFrameCallback can measure how long the current delayed or
     * undelayed phase has lasted.
     */
    private boolean mIsPreviewDelay;

    /**
     * Mirrored to the device and to the application-wide flag by setIsPreviewOnPictureInPicture.
     */
    private boolean mIsPreviewOnPictureInPicture = false;

    //<!-------------------Preview DelayState Start-------------------!>
    private PREVIEW_DEF.DELAY_STATE mPreviewDelayState;
    /**
     * Wall-clock start of the current delayed or undelayed phase. previewFrameCallback uses it to
     * set mPreviewDelayState, declared above, to DELAY, NODELAY or UNKNOW.
     */
    private long mPreviewDelayStart;

    /**
     * Low-battery flag from the latest HTTP or SDK battery report, whether or not the battery is
     * charging.
     */
    public boolean mIsLowPower;


    /**
     * Charging flag from the same reports. The HTTP path derives it from the plug-in type and the
     * SDK path from the battery type, so the two sources may disagree.
     */
    public boolean mIsCharging;


    /**
     * Low battery while not charging. It changes through updateLowPowerWithoutCharge, which posts
     * a UI message only on a real change; clearChannelData is the one place that resets it
     * directly.
     */
    private boolean mIsLowPowerWithoutCharge;

    /**
     * Whether to prompt for low battery without charging
     */
    private boolean mIsNotifyLowPower;

    /**
     * Floodlight state. onFloodlightReport notifies preview observers only when the value changes,
     * while setIsFloodlightOpen never notifies.
     */
    private boolean mIsFloodlightOpen;

    /**
     * Live alarm flags, written together by setIsSomethingMovingInLive, which notifies preview
     * observers on every call.
     */
    private boolean mIsSomethingMovingInLive;
    private boolean mIsHavePeopleAlarm;
    private boolean mIsHaveVehicleAlarm;
    //定时摄像(相关)
    public TimeLapse mTimeLapse;

    //Time lapse photography
    private TimeLapseInfoData mTimeLapseInfo;

    /**
     * Recording flags kept as Boolean objects. init sets both to false before any recording method
     * can unbox them.
     */
    private Boolean mIsPlaybackRecord;
    private Boolean mIsPreviewRecord;

    /**
     * Created and registered with UIHandler once, on the first playback state callback. It reacts
     * only to messages whose object is this channel.
     */
    private ICallbackDelegate mPlaybackOpenCallbackDelegate;

    /**
     * Registered lazily in the same way by liveStateCallBack, for the realplay command.
     */
    private ICallbackDelegate mLiveOpenCallbackDelegate;

    /**
     * Encode capability table with one EncodeProfile per channelAbilityCallback call. A call
     * reporting iEncodeCount 0 clears it first.
     */
    private ArrayList<EncodeProfile> mEncodeProfiles;

    /**
     * Talk audio parameters. talkOpen reads, and talkAbilityCallBack writes, only the first entry
     * of its audio config table.
     */
    private TalkAbility mTalkAbilityInfo;

    /**
     * Separate locks for preview video and preview audio, so storing an audio chunk never waits on
     * a frame copy.
     */
    private Object mPreviewFrameLock;
    private Object mPreviewAudioLock;


    //回放视频同步锁
    private Object mPlaybackFrameLock;
    /**
     * Playback audio lock, paired with mPlaybackFrameLock declared above for playback video.
     */
    private Object mPlaybackAudioLock;

    /**
     * Serialises talk open, send and close, so a send cannot interleave with closing the native
     * talk session.
     */
    private Object mTalkLockObject;

    //Frame
    private YUVFrameData mPreviewFrameData;

    /**
     * Preview audio, created on the first audio callback and dropped by stopLive.
     * mPreviewFrameData above is the video counterpart and is recreated whenever the frame size
     * changes.
     */
    private BCAudioData mPreviewAudioData;

    /**
     * Playback video frame, recreated on a size change and registered with the native layer.
     */
    private YUVFrameData mPlaybackFrameData;

    /**
     * Playback audio, created lazily by playbackAudioCallback and dropped by closePlayBack.
     */
    private BCAudioData mPlaybackAudioData;

    // this is used to hold search result
    private PlaybackSearchInfo mFileBuffer;

    /**
     * Published search result read by the UI getters. mFileBuffer above holds the search that
     * playbackRFSCallback is filling, and consumePlaybackBuffer or usePartialPlaybackFile move it
     * here. remoteAppendSearch points both fields at the same object.
     */
    private PlaybackSearchInfo mPlaybackSearchInfo;
    /**
     * Number of days in the battery remain timetable; getBatRemainTimetable copies exactly this
     * many entries.
     */
    private int mDays;

    /**
     * SDK battery snapshot, created by the first updateBatteryChargeSDKInfo and then updated in
     * place.
     */
    private BatteryInfo mBatteryInfo;

    /**
     * Parsed HTTP battery statistics, replaced on every response that reaches parsing.
     */
    private BatteryAnalysisBean mBatteryAnalysisBean;

    /**
     * Sixty-four preset names indexed by preset id, with "" for an empty slot; presetGetCallback
     * fills them.
     */
    private ArrayList<String> mPTZPresetInfoList;
    //<editor-fold desc="Params">
    private DBChannelInfo mDBChannelInfo;


    /**
     * Last cruise reported by getCruiseCallback, created in init so it is never null before the
     * first reply.
     */
    private CruiseInfo mCruiseInfo;

    /**
     * Replaced by a new object on every getFtpTaskCallback instead of living in the remote manager
     * like the other task settings.
     */
    private FtpTaskInfo ftpTaskInfoBean;

    /**
     * Timetable array from getBatteryAnalysisCallback, kept as the reference the callback
     * received.
     */
    private int[] mBatRemainTimetable;

    // jni data
    private ChannelAbilityInfo mChannelAbilityInfo;


    /**
     * Battery-abnormal flag. updateIsBatteryAbnormal posts a UI message only when it flips.
     */
    private boolean mIsBatteryAbnormal;

    /**
     * Crop settings, filled in place by getCropCfgCallback. The field is final in practice, so
     * callers can keep the reference.
     */
    private CropInfo mCropInfo = new CropInfo();

    /**
     * Observables, each created with this channel in init and the target of the matching
     * addObserver and deleteObserver overloads.
     */
    private ChannelPlaybackObservable mPlaybackObservable;

    //Observables
    private ChannelPreviewObservable mPreviewObservable;

    private ChannelSnapObservable mSnapObservable;

    private ChannelTalkStateObservable mTalkStateObservable;

    // bc remote data
    private ChannelRemoteManager mChannelRemoteManager;
    //</editor-fold>

    private DeviceOnlineInfo mOnlineInfo;

    /**
     * Alarm-video search results, refilled by remoteAlarmFileSearch and playbackAlarmFSCallback.
     * Unlike mChannelRemoteManager above, which most callbacks check for null, this buffer is
     * created with the field and never replaced.
     */
    private AlarmInScheduleSearchInfo mAlarmBuffer = new AlarmInScheduleSearchInfo();
    /**
     * One executor shared by all channels. getExecutor creates it lazily under the class lock, and
     * it runs snapshot writes and deletes off the caller's thread.
     */
    private static ExecutorService mSnapFixedThreadPool = null;

    /**
     * Reverses writeToParcel by reading the device id and then the channel index, and looks up the
     * existing Channel, so a parcel carries a reference to live state rather than a copy.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }

        @Override
        public Channel createFromParcel(Parcel source) {
            // Read order must match writeToParcel: device id first, then channel index.
            int deviceId = source.readInt();
            int channelIndex = source.readInt();
            Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
            // Looks up by raw channel index through the unsorted accessor, matching the value
            // writeToParcel stored.
            return device.getChannelAtIndexUnsorted(channelIndex);
        }
    };

    /**
     * One rectangular cover region. It is a non-static inner class, so each Shelter keeps a
     * reference to its Channel.
     */
    public class Shelter {
        public int x;
        public int y;
        public int width;
        public int height;

        Shelter(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    static {
        // Maps each native command to the name of the method in this class that receives its
        // result, so the strings must match the method names below exactly. Many set commands
        // share commonNotifyCallback, both playback-open commands share playbackStateCallBack, the
        // current and default ISP reads share cameraIspCallback, and the MP4 and one-shot JPG
        // time-lapse searches share timeLapseFileSearchCallback.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REALPLAY,
                Channel.class, "liveStateCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_DIRECT_BUF,
                Channel.class, "previewDirectBufferCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_VIDEO_DATA,
                Channel.class, "previewFrameCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_AUDIO_DATA,
                Channel.class, "previewAudioCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACKBYNAME,
                Channel.class, "playbackStateCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACKBYTIME,
                Channel.class, "playbackStateCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACK_DIRECT_BUF,
                Channel.class, "playbackDirectBufferCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACK_VIDEO_DATA,
                Channel.class, "playbackFrameCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PLAYBACK_AUDIO_DATA,
                Channel.class, "playbackAudioCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CHANNEL_ENCODE_TABLE,
                Channel.class, "channelAbilityCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TALK_OPEN,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TALK_CLOSE,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_TALK_ABILITY,
                Channel.class, "talkAbilityCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_COMPRESS,
                Channel.class, "currentEncodeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_COMPRESS,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_OSD,
                Channel.class, "OSDCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_OSD,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CAMERA_CFG,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_MOTION,
                Channel.class, "mdCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_MOTION,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PRESET,
                Channel.class, "presetGetCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_PRESET,
                Channel.class, "presetChangeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GOTO_PRESET,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_LED_STATE,
                Channel.class, "getLedCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_LED_STATE,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SNAP,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CAMERA_CFG,
                Channel.class, "getCameraModeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_COVER,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_COVER,
                Channel.class, "getShelterCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CAMERA,
                Channel.class, "cameraIspCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_DEFAULT_CAMERA,
                Channel.class, "cameraIspCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CAMERA,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CROP_CFG,
                Channel.class, "getCropCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CROP_CFG,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CROP_SNAP,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SEARCH_RECFILES,
                Channel.class, "playbackRFSCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SEARCH_ALARM_VIDEOS,
                Channel.class, "playbackAlarmFSCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_STOPPLAYBACKBYTIME,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_RECORD_INFO,
                Channel.class, "recordInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL_TASK,
                Channel.class, "getEmailTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTPTASK,
                Channel.class, "getFtpTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL_TASK,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTPTASK,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PUSH_TASK,
                Channel.class, "getPushTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_PUSH_TASK,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AUDIO_TASK,
                Channel.class, "getAudioTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AUDIO_TASK,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_BUZZER_TASK,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECORDSCHED,
                Channel.class, "getRecordScheduleCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RECORDSCHED,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_GET_RF_CFG,
                Channel.class, "getBaseChannelRfCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_SET_RF_CFG,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_SET_RF_ALARM_STATUS,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BATTERY_INFO,
                Channel.class, "batteryChargeInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_ISP_DAY_NIGHT_MODE,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BATTERY_ANALYSIS,
                Channel.class, "getBatteryAnalysisCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RINGTONE_FILE_INFO,
                Channel.class, "getRingtoneFileInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RINGTONE_CFG,
                Channel.class, "getRingtoneCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RINGTONE_ABILITY,
                Channel.class, "getRingtoneAbilityCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_IMPORT_RINGTONE,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SAVE_RINGTONE,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_MANUAL_RING_DOWN,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RINGTONE_CFG,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_MUTE_ALARM_AUDIO,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CRUISE,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CRUISE,
                Channel.class, "getCruiseCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FLOODLIGHT_TASK,
                Channel.class, "getFloodlightCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FLOODLIGHT_TASK,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FLOODLIGHT_MANUAL,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_DAY_NIGHT_THRESHOLD,
                Channel.class, "getDayNightThresholdCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ZOOM_FOCUS_INFO,
                Channel.class, "getZoomAndFocusInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DAY_NIGHT_THRESHOLD,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_START_ZOOM_FOCUS,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_COVER_PREVIEW,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_TIMELAPSE_CFG,
                Channel.class, "timeLapseCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CHN_VERSION,
                Channel.class, "getChannelVersionCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_TIMELAPSE_CFG,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_TASK_SEARCH,
                Channel.class, "timeLapseTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AI_CFG,
                Channel.class, "remoteGetAiCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AI_CFG,
                Channel.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BUZZER_TASK,
                Channel.class, "getBuzzerTaskCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DATE_SEARCH,
                Channel.class, "timeLapseDateSearchCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_MP4_SEARCH,
                Channel.class, "timeLapseFileSearchCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE,
                Channel.class, "timeLapseFileSearchCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN,
                Channel.class, "timeLapseFileSearchOpenCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_CLOSE,
                Channel.class, "commonNotifyCallback");
    }

    /**
     * Keeps the owning device and builds default state for the given channel index.
     */
    public Channel(Device device, int channelId) {
        mDevice = device;
        // The device must be set before init runs, because every native call takes its handle from
        // getDevice.
        init(device.getDeviceId(), channelId);
    }

    /**
     * Null-safe: returns null until a time-lapse info object exists.
     */
    public TimeLapseTaskData getCurrentTimeLapseTask() {
        return mTimeLapseInfo == null ? null : mTimeLapseInfo.getCurrentTimeLapseTask();
    }

    /**
     * Builds a default database row and the in-memory helpers for one channel; the row id is the
     * channel index.
     */
    private void init(int deviceId, int channelId) {
        // Database attributes
        mDBChannelInfo = new DBChannelInfo((long) channelId, deviceId, channelId, "",
                0, 0, 0, false,
                false, false, false, false,
                false, false, false, false,
                false, 0, false, false,
                false, false, "", "",
                0L, false, false, false,
                false, BC_SONG_P2P_TYPE_E.UNKNOWN.getValue(), 0, 0,
                false, 100, 0, 0,
                0, false, false, false,
                false, false, Utility.getResString(R.string.common_clarity_stream_clear),
                false, false, false, false, false,
                false, false, false, 0,
                false, false, false, false,
                false, false);

        // Selection, alarm selection and stream selection all start at 0. streamSel packs the
        // preview type in bits 0-7 and the full-screen type in bits 8-15, so 0 means
        // CHANNEL_STREAM_FLUENT for both.
        mDBChannelInfo.setIsSel(0);
        mDBChannelInfo.setIsAlarmSel(0);
        mDBChannelInfo.setStreamSel(0);

        mIsSomethingMovingInLive = false;
        mIsFloodlightOpen = false;

        // The locks are created before the observables and before any callback can arrive, since
        // the frame, audio and talk paths synchronise on them.
        mPreviewFrameLock = new Object();
        mPlaybackFrameLock = new Object();
        mPreviewAudioLock = new Object();
        mPlaybackAudioLock = new Object();
        mTalkLockObject = new Object();

        // Observables
        mPreviewObservable = new ChannelPreviewObservable(this);
        mPlaybackObservable = new ChannelPlaybackObservable(this);
        mSnapObservable = new ChannelSnapObservable(this);
        mTalkStateObservable = new ChannelTalkStateObservable(this);

        // These Boolean boxes must be set here because closePlayBack and pausePlayback unbox
        // mIsPlaybackRecord directly.
        mIsPreviewRecord = false;
        mIsPlaybackRecord = false;

        mChannelAbilityInfo = new ChannelAbilityInfo();
        mEncodeProfiles = new ArrayList<>();
        // mPTZPresetInfoList must exist before initPresetInfoList clears it and fills its 64
        // slots.
        mPTZPresetInfoList = new ArrayList<>();
        mTalkAbilityInfo = new TalkAbility();
        mCruiseInfo = new CruiseInfo();
        initPresetInfoList();

        // The published search info starts non-null, so getSearchInfo, getLastSearchInfo and
        // commonNotifyCallback work before any search has run.
        mPlaybackSearchInfo = new PlaybackSearchInfo();

        // Fresh remote-config holder; each callback creates its own result object inside it on
        // first use.
        mChannelRemoteManager = new ChannelRemoteManager();
    }

    /**
     * Shallow super.clone, then fresh copies of the talk ability, database row, encode profiles,
     * remote manager and preset names. The device, locks, observables, frame buffers and search
     * state stay shared with the original. The method returns null if super.clone fails, and a
     * partly copied clone if a later step throws, since the exception is only printed.
     */
    @Override
    public Object clone() {
        Channel channel = null;
        try {
            channel = (Channel) super.clone();
            if (mTalkAbilityInfo != null) {
                channel.setTalkAbilityInfo((TalkAbility) mTalkAbilityInfo.clone());
            }
            if (mDBChannelInfo != null) {
                channel.setDBChannelInfo((DBChannelInfo) mDBChannelInfo.clone());
            }

            ArrayList<EncodeProfile> encodeProfilesClone = new ArrayList<>();
            for (int i = 0; i < this.getEncodeProfiles().size(); i++) {
                EncodeProfile encodeProfile = this.getEncodeProfiles().get(i);
                EncodeProfile clone = (EncodeProfile) encodeProfile.clone();
                encodeProfilesClone.add(clone);
            }
            channel.setEncodeProfiles(encodeProfilesClone);

            if (this.getChannelRemoteManager() != null) {
                channel.setChannelRemoteManager((ChannelRemoteManager) this.getChannelRemoteManager().clone());
            }

            // Preset names are immutable strings, so copying the references into a new list fully
            // separates the two channels' preset lists.
            ArrayList<String> PTZPresetInfoListTemp = new ArrayList<>();
            for (int i = 0; i < this.getPTZPresetInfoList().size(); i++) {
                String PTZPresetInfo = this.getPTZPresetInfoList().get(i);
                PTZPresetInfoListTemp.add(PTZPresetInfo);
            }
            channel.setPTZPresetInfoList(PTZPresetInfoListTemp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the two keys CREATOR needs; everything else is recovered from the live object
     * after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getDeviceId());
        dest.writeInt(getChannelId());
    }
    //<!-------------------Preview DelayState End-------------------!>

    //<!---------Notify Channel Observers Start---------!>
    public void addObserver(ChannelPreviewObserver observer) {
        // Registration is split by observer type, and each overload forwards to its own
        // observable.
        mPreviewObservable.addObserver(observer);
    }

    public void addObserver(ChannelPlaybackObserver observer) {
        mPlaybackObservable.addObserver(observer);
    }

    public void addObserver(ChannelSnapObserver observer) {
        mSnapObservable.addObserver(observer);
    }

    public void addObserver(ChannelTalkStateObserver observer) {
        mTalkStateObservable.addObserver(observer);
    }

    public void deleteObserver(ChannelPreviewObserver observer) {
        mPreviewObservable.deleteObserver(observer);
    }

    public void deleteObserver(ChannelPlaybackObserver observer) {
        mPlaybackObservable.deleteObserver(observer);
    }

    public void deleteObserver(ChannelSnapObserver observer) {
        mSnapObservable.deleteObserver(observer);
    }

    public void deleteObserver(ChannelTalkStateObserver channelTalkStateObserver) {
        mTalkStateObservable.deleteObserver(channelTalkStateObserver);
    }

    /**
     * Removes observers of all four kinds at once.
     */
    public void deleteObservers() {
        mPreviewObservable.deleteObservers();
        mPlaybackObservable.deleteObservers();
        mSnapObservable.deleteObservers();
        mTalkStateObservable.deleteObservers();
    }
    //<!---------Notify Channel Observers End---------!>

    //<!--------------------Live Start---------------------!>

    /**
     * Start live
     */
    public boolean startLive() {
        // Opens the live stream only when getIsHasCamera passes, which queries the SDK for video
        // loss on each call. Returns true only when the native open returns 0.
        boolean startLiveSucceed = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(startLive) --- device is null");
        } else {
            if (this.getIsHasCamera()) {
                // The default feature 1 also covers CHANNEL_STREAM_CUSTOM and any unlisted type,
                // because the switch has no case for them. For example, balance (1) sends 4, clear
                // (2) sends 0 and crop (4) sends 2.
                int iFeature = 1;
                int nStreamType = this.getStreamType();

                // map the app stream type to the SDK stream type
                switch (nStreamType) {
                    case CHANNEL_STREAM_FLUENT:
                        iFeature = 1;
                        break;

                    case CHANNEL_STREAM_BALANCE:
                        iFeature = 4;
                        break;

                    case CHANNEL_STREAM_CLEAR:
                        iFeature = 0;
                        break;

                    case CHANNEL_STREAM_CROP:
                        iFeature = 2;
                        break;
                }

                // The return code is used twice: -103 triggers an immediate native close, and only
                // 0 counts as success, so a -103 still returns false.
                int iRet = JniAPI.nativeLiveOpen(dev.getDeviceHandle(), this.getChannelId(), iFeature);
                Log.d("Channel",
                        "(nativeLiveOpen) --- device handle: " + dev.getDeviceHandle() + " channel: " + this.getChannelId() + (",ret = ") + iRet);
                if (-103 == iRet) {
                    JniAPI.nativeLiveClose(dev.getDeviceHandle(), this.getChannelId());
                }
                if(iRet == 0){
                    startLiveSucceed = true;
                }
            }
        }
        return startLiveSucceed;
    }

    /**
     * Start display
     */
    public boolean startDisplayLive() {
        // Opens live with feature 1 whatever stream is selected, and without the camera check that
        // startLive makes.
        boolean startLiveSucceed = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(startLive) --- device is null");
        } else {
            int iRet = JniAPI.nativeLiveOpen(dev.getDeviceHandle(), this.getChannelId(), 1);
            if (iRet == 0) {
                startLiveSucceed = true;
            }
        }
        return startLiveSucceed;
    }

    /**
     * Stop live
     */
    public boolean stopLive() {
        // Tears down live only when the SDK reports it open. Recording stops first, then the
        // stream closes, the last frame is saved as the channel's live snapshot, and all
        // per-session preview state is reset. Returns true only for a close code of 0.
        boolean bResult = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(stopLive) --- device is null");
        } else {
            // When live is already closed nothing is torn down and false is returned.
            if (this.isLiveOpen()) {
                // Recording must stop before the stream closes, since the recording is taken from
                // that stream.
                if (this.getIsLiveRecord()) {
                    stopLiveRecord();
                }
                Log.d("Channel",
                        "(nativeLiveClose) --- device handle: " + dev.getDeviceHandle() + " channel: " + this.getChannelId());

                int nRetCode = JniAPI.nativeLiveClose(dev.getDeviceHandle(), this.getChannelId());
                // Both 0 and -104 skip the error log, but bResult below is true only for 0.
                if (nRetCode == 0 || nRetCode == -104) {
                    // -104 is not reported as a failure
                } else {
                    Log.e("Channel",
                            "(stopLive) --- stopLive failed ... device handle: " + dev.getDeviceHandle() + " channel: " + this.getChannelId());
                }
                // Held while the frame is saved, cleared and the native frame object deleted, so
                // previewFrameCallback cannot swap in a new frame mid-way. The bitmap conversion
                // runs under this lock; only scaling and the file write go to the pool.
                synchronized (mPreviewFrameLock) {
                    saveYUVFrameDataToDisk(mPreviewFrameData, getChannelLiveSnapPath());
                    mPreviewFrameData = null;
                    JniAPI.nativeDeleteChannelPreviewFrameObj(dev.getDeviceHandle(), this.getChannelId());
                }
                synchronized (mPreviewAudioLock) {
                    mPreviewAudioData = null;
                }

                // Delay tracking restarts for the next session: state UNKNOW, no delayed phase,
                // and pts -1 so the first frame of the next session gives a zero delta.
                mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.UNKNOW;

                mIsPreviewDelay = false;

                mPreviewLastPts = -1;

                bResult = 0 == nRetCode;
            }
        }

        return bResult;
    }

    /**
     * Asks the SDK whether live is open; a negative result or a missing device reads as closed.
     */
    public boolean isLiveOpen() {
        boolean isLive = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(deleteSDKChannelObj) --- device is null");
        } else {
            JniRetData retValue = new JniRetData();
            int result = JniAPI.nativeGetIsLiveOpen(dev.getDeviceHandle(), this.getChannelId(), retValue);
            if (result >= 0) {
                isLive = retValue.boolValue();
            }
        }
        return isLive;
    }

    /**
     * Returns the native code, or -1 when there is no device.
     */
    public int setLiveMute(Boolean isMute) {
        int result = -1;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(deleteSDKChannelObj) --- device is null");
        } else {
            result = JniAPI.nativeLiveMute(dev.getDeviceHandle(), this.getChannelId(), isMute);
        }
        return result;
    }

    /**
     * The SDK record path must be set first; if that fails, false is returned before the device is
     * touched.
     */
    public Boolean startLiveRecord() {

        boolean result = GlobalApplication.getInstance().setRecordPathSDK();
        if (!result) {
            return Boolean.valueOf(false);
        }

        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(startLiveRecord) --- device is null");
            return Boolean.valueOf(false);
        } else {
            int retStartRecord = JniAPI.nativeStartLiveRecord(dev.getDeviceHandle(), this.getChannelId());
            // The flag follows the native result. Setting it also stamps the start time and
            // notifies preview observers, even when the start failed.
            this.setIsPreviewRecord(retStartRecord == 0);
            return Boolean.valueOf(retStartRecord == 0);
        }
    }

    /**
     * Clears the recording flag whatever the native stop returns; the return value only reports
     * whether the stop code was 0.
     */
    public Boolean stopLiveRecord() {
        boolean result = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(stopLiveRecord) --- device is null");
            result = false;
        } else {
            int retStopRecord = JniAPI.nativeStopLiveRecord(dev.getDeviceHandle(), this.getChannelId());
            this.setIsPreviewRecord(false);
            result = retStopRecord == 0;
        }
        return result;
    }

    //<!--------------------Live End---------------------!>

    //<!--------------------Playback Start---------------------!>

    /**
     * Open play back
     */
    public Boolean openPlayback(String id, String filename, Calendar startTime, boolean isUseSubStream, float speed) {
        // Opens and starts playback of one file or id from startTime. Both native steps must
        // succeed, and a negative code from either sets PLAYBACK_STATUS_OPEN_FAILED; a positive
        // start code returns false without changing the status.
        boolean result = false;
        if (startTime == null) {
            Log.e("Channel", "startTime time is null!");
            return false;
        }
        // The app data directory must exist before the native layer writes its playback cache file
        // there.
        result = Utility.ensureDirectoryExist(GlobalApplication.getInstance().getAndroidDataAppPath());
        if (!result) {
            return false;
        }
        Device dev = this.getDevice();
        if (dev == null) {
            return false;
        }
        // Sub-stream playback is requested only when the device supports it; otherwise 0 is sent
        // whatever isUseSubStream says.
        int substreamSel = 0;

        if (dev.getIsSupportSubStreamPlayback()) {
            if (isUseSubStream)
                substreamSel = 1;
            else
                substreamSel = 0;
        }

        // The device's playback position is moved to startTime before the open.
        dev.seekPlayBack(startTime);

        // Base-station channels bound to a camera pass that camera's UID; all other channels pass
        // an empty string.
        int retOpenPlayback = JniAPI.nativeBasePlaybackOpen(this.getDevice().getDeviceHandle(), this.getChannelId(),
                this.getIsBaseBindingChannel() ? this.getBaseBindingChannelUID() : "",
                id, filename, GlobalApplication.getInstance().getPlaybackCacheFile(), substreamSel, speed);
        if (retOpenPlayback < 0) {
            this.setPlaybackStatus(PLAYBACK_STATUS_OPEN_FAILED);
            Log.e("Channel", "(openPlayback) --- open playback failed");
        } else {
            int retPlaybackStart = JniAPI.nativePlaybackStart(this.getDevice().getDeviceHandle(), this.getChannelId());
            if (retPlaybackStart < 0) {
                this.setPlaybackStatus(PLAYBACK_STATUS_OPEN_FAILED);
                Log.e("Channel", "(openPlayback) --- start playback failed.");
            }
            result = (retPlaybackStart == 0);
        }
        return result;
    }

    /**
     * Requests cover thumbnails between two moments, each given as year, month, day, hour, minute
     * and second parts. The callback object receives them; the return is the native code, or -1
     * with no device.
     */
    public int getPlaybackCovers(GetPlaybackCoversCallBack callback, int sy, int sm, int sd, int sh, int sn, int ss, int ey, int em, int ed, int eh, int en, int es) {
        int nRet = -1;
        Log.d("Channel", String.format("getPlaybackCovers: %d %d %d %d %d %d   %d %d %d %d %d %d", sy, sm, sd, sh, sn, ss, ey, em, ed, eh, en, es));

        Device dev = this.getDevice();
        if (dev == null) {
            Log.d("Channel", "getPlaybackCovers: device = null");
            return nRet;
        } else {
            nRet = JniAPI.nativeGetCovers(this.getDevice().getDeviceHandle(), this.getChannelId(), callback,
                    sy, sm, sd, sh, sn, ss,
                    ey, em, ed, eh, en, es,
                    GlobalApplication.getInstance().getPlaybackCoversCacheFile());
            return nRet;
        }

    }

    /**
     * Stops any recording, then stops and closes native playback in that order, saves the last
     * frame as the playback snapshot and drops the frame and audio objects. Always returns true.
     */
    public Boolean closePlayBack() {
        if (mIsPlaybackRecord) {
            stopPlaybackRecord();
        }

        JniAPI.nativePlaybackStop(this.getDevice().getDeviceHandle(), this.getChannelId());
        JniAPI.nativePlaybackClose(this.getDevice().getDeviceHandle(), this.getChannelId());
        synchronized (mPlaybackFrameLock) {
            saveYUVFrameDataToDisk(mPlaybackFrameData, getChannelPlaybackSnapPath());
            mPlaybackFrameData = null;
            JniAPI.nativeDeleteChannelPlaybackFrameObj(this.getDevice().getDeviceHandle(), this.getChannelId());
        }
        synchronized (mPlaybackAudioLock) {
            mPlaybackAudioData = null;
        }

        return true;
    }

    /**
     * Recording stops before the pause. Observers are notified whatever the native pause returns.
     */
    public Boolean pausePlayback() {
        if (mIsPlaybackRecord) {
            stopPlaybackRecord();
        }

        int retPausePlayback = JniAPI.nativePlaybackPause(this.getDevice().getDeviceHandle(), this.getChannelId());
        mPlaybackObservable.playbackStatusChanged();
        return retPausePlayback == 0 ? true : false;
    }

    /**
     * Resumes only from the SDK's paused state; any other state returns false without a native
     * call.
     */
    public Boolean resumePlayback() {
        if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED != getPlaybackStateJni()) {
            return Boolean.FALSE;
        }

        int retStartPlay = JniAPI.nativePlaybackStart(this.getDevice().getDeviceHandle(), this.getChannelId());
        mPlaybackObservable.playbackStatusChanged();
        return retStartPlay == 0 ? true : false;
    }

    /**
     * State values the enum does not know map to BCSDK_MEDIA_STATE_NONE, so callers never receive
     * null.
     */
    public PLAYBACK_DEF.PLAYBACK_STATE getPlaybackStateJni() {
        JniRetData retData = new JniRetData();
        JniAPI.nativeGetPlaybackState(this.getDevice().getDeviceHandle(), this.getChannelId(), retData);
        PLAYBACK_DEF.PLAYBACK_STATE result = PLAYBACK_DEF.PLAYBACK_STATE.getEnumByValue(retData.intValue());
        if (result == null) {
            result = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE;
        }
        return result;
    }

    /**
     * Returns -1 for a null flag or a missing device, otherwise the native code.
     */
    public int setPlaybackMute(Boolean isMute) {
        int retSetSoundMute = -1;
        if (isMute == null) {
            Log.e("Channel", "(setPlaybackSoundMute) --- isMute is null");
        } else if (this.getDevice() == null) {
            Log.e("Channel", "(setPlaybackMute) --- getDevice() is null");
        } else {
            retSetSoundMute = JniAPI.nativePlaybackMute(this.getDevice().getDeviceHandle(), this.getChannelId(), isMute);
        }
        return retSetSoundMute;
    }

    /**
     * Unlike startLiveRecord, the flag is set only on success, so a failed start leaves observers
     * untouched.
     */
    public Boolean startPlaybackRecord() {

        boolean result = GlobalApplication.getInstance().setRecordPathSDK();
        if (!result) {
            return Boolean.valueOf(false);
        }

        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(startPlaybackRecord) --- device is null");
            return Boolean.valueOf(false);
        } else {
            int retStartRecord = JniAPI.nativeStartPlaybackRecord(dev.getDeviceHandle(), this.getChannelId());
            if (retStartRecord == 0) {
                this.setIsPlaybackRecord(true);
            }
            return Boolean.valueOf(retStartRecord == 0);
        }
    }

    /**
     * Returns true without a native call when nothing is recording. Otherwise the flag is cleared
     * whatever the native stop returns.
     */
    public Boolean stopPlaybackRecord() {
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(stopPlaybackRecord) --- device is null");
            return Boolean.valueOf(false);
        } else {
            if (!mIsPlaybackRecord) {
                return Boolean.valueOf(true);
            }
            int retStopRecord = JniAPI.nativeStopPlaybackRecord(dev.getDeviceHandle(), this.getChannelId());

            this.setIsPlaybackRecord(false);

            return Boolean.valueOf(retStopRecord == 0);
        }
    }
    //<!--------------------Playback End---------------------!>

    //<!--------------------Remote Search Start---------------------!>
    public int remoteAppendSearch(Calendar startDataTime, Calendar endDataTime) {
        // Continues the current search by appending to the published search info. mFileBuffer is
        // pointed at mPlaybackSearchInfo, so results land directly in what the UI reads, tagged
        // with the append sequence. Returns -1 for missing times.
        int iRet = -1;
        if (startDataTime == null || endDataTime == null) {
            iRet = -1;
        } else {
            // An end equal to the start is rejected as well as one before it.
            if (!endDataTime.after(startDataTime)) {
                iRet = -1;
            } else {
                int subTypeIndex = 0;
                int streamType = this.getPlaybackStreamSel();

                // Unlike remoteFileSearchStart, no new buffer is made; the status and files of the
                // published search are kept and extended.
                mFileBuffer = mPlaybackSearchInfo;
                int iSendSequence = mFileBuffer.getSearchAppendSequence();

                // stream selection 0 searches with file type 1, any other with 0
                if (streamType == 0) {
                    subTypeIndex = 1;
                }
                // Calendar months are zero-based, so each month is sent plus one; March arrives as
                // Calendar.MONTH 2 and is sent as 3. The empty string means no bound-camera UID.
                iRet = JniAPI.nativeRecordFilesSearch(
                        this.getDevice().getDeviceHandle(), this.getChannelId(), "",
                        subTypeIndex,
                        startDataTime.get(Calendar.YEAR),
                        startDataTime.get(Calendar.MONTH) + 1,
                        startDataTime.get(Calendar.DATE),
                        startDataTime.get(Calendar.HOUR_OF_DAY),
                        startDataTime.get(Calendar.MINUTE),
                        startDataTime.get(Calendar.SECOND),
                        endDataTime.get(Calendar.YEAR),
                        endDataTime.get(Calendar.MONTH) + 1,
                        endDataTime.get(Calendar.DATE),
                        endDataTime.get(Calendar.HOUR_OF_DAY),
                        endDataTime.get(Calendar.MINUTE),
                        endDataTime.get(Calendar.SECOND),
                        iSendSequence);
            }
        }
        return iRet;
    }

    /**
     * Starts listing time-lapse tasks; results arrive one by one in timeLapseTaskCallback.
     */
    public int remoteTimelapseTaskSearch() {
        int ret = JniAPI.nativeTimelapseTaskSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), "");
        return ret;
    }

    /**
     * Starts a fresh recording search into a new buffer with a new sequence, leaving the published
     * results in place until the buffer is moved. Returns -1 for bad times, otherwise the native
     * code.
     */
    private int remoteFileSearchStart(Calendar startDataTime, Calendar endDataTime, String baseUID) {
        int iRet = -1;
        if (startDataTime == null || endDataTime == null) {
            iRet = -1;
        } else {
            if (!endDataTime.after(startDataTime)) {
                iRet = -1;
            } else {
                int subTypeIndex = 0;
                int streamType = this.getPlaybackStreamSel();

                // A fresh buffer gets a new sequence, so late results of an older search fail the
                // sequence check in playbackRFSCallback.
                mFileBuffer = new PlaybackSearchInfo();
                mFileBuffer.refreshSearchSequence();
                mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SEARCHING);
                mFileBuffer.clearFiles();
                mFileBuffer.setStreamType(streamType);
                mFileBuffer.setStartCalendar(startDataTime);
                mFileBuffer.setEndCalendar(endDataTime);

                // stream selection 0 searches with file type 1, any other with 0
                if (streamType == 0) {
                    subTypeIndex = 1;
                }

                int iSendSequence = mFileBuffer.getSearchSequence();
                iRet = JniAPI.nativeRecordFilesSearch(
                        this.getDevice().getDeviceHandle(), this.getChannelId(),
                        baseUID,
                        subTypeIndex,
                        startDataTime.get(Calendar.YEAR),
                        startDataTime.get(Calendar.MONTH) + 1,
                        startDataTime.get(Calendar.DATE),
                        startDataTime.get(Calendar.HOUR_OF_DAY),
                        startDataTime.get(Calendar.MINUTE),
                        startDataTime.get(Calendar.SECOND),
                        endDataTime.get(Calendar.YEAR),
                        endDataTime.get(Calendar.MONTH) + 1,
                        endDataTime.get(Calendar.DATE),
                        endDataTime.get(Calendar.HOUR_OF_DAY),
                        endDataTime.get(Calendar.MINUTE),
                        endDataTime.get(Calendar.SECOND),
                        iSendSequence);

                // A failed request marks the buffer FAILED and drops it, so isSearchFinished
                // reports true at once.
                if (iRet < 0) {
                    mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
                    mFileBuffer = null;
                }
            }
        }
        return iRet;
    }

    /**
     * Passes the bound camera's UID for base-station channels and an empty string otherwise.
     */
    public int remoteFileSearchStart(Calendar startDataTime, Calendar endDataTime) {
        return remoteFileSearchStart(startDataTime, endDataTime,
                this.getIsBaseBindingChannel() ? this.getBaseBindingChannelUID() : "");
    }

    /**
     * Restarts the alarm-video search on the shared alarm buffer. Unlike remoteFileSearchStart,
     * only null times are rejected; the end is not required to follow the start.
     */
    public int remoteAlarmFileSearch(Calendar startDataTime, Calendar endDataTime) {
        int iRet = -1;
        if (startDataTime == null || endDataTime == null) {
            iRet = -1;
        } else {
            // The alarm buffer is cleared and marked SEARCHING before the request, so files of the
            // previous search disappear at once.
            mAlarmBuffer.clear();
            mAlarmBuffer.setStatus(AlarmInScheduleSearchInfo.SEARCH_STATUS.SEARCHING);
            mAlarmBuffer.setStartCalendar(startDataTime);
            int subTypeIndex = 0;
            int streamType = this.getPlaybackStreamSel();
            // stream selection 0 searches with file type 1, any other with 0
            if (streamType == 0) {
                subTypeIndex = 1;
            }
            // The sequence returned here is the one playbackAlarmFSCallback compares against to
            // drop stale results.
            int iSendSequence = mAlarmBuffer.refreshAlarmSearchSequence();
            iRet = JniAPI.nativeAlarmFilesSearch(
                    this.getDevice().getDeviceHandle(), this.getChannelId(),
                    subTypeIndex,
                    startDataTime.get(Calendar.YEAR),
                    startDataTime.get(Calendar.MONTH) + 1,
                    startDataTime.get(Calendar.DATE),
                    startDataTime.get(Calendar.HOUR_OF_DAY),
                    startDataTime.get(Calendar.MINUTE),
                    startDataTime.get(Calendar.SECOND),
                    endDataTime.get(Calendar.YEAR),
                    endDataTime.get(Calendar.MONTH) + 1,
                    endDataTime.get(Calendar.DATE),
                    endDataTime.get(Calendar.HOUR_OF_DAY),
                    endDataTime.get(Calendar.MINUTE),
                    endDataTime.get(Calendar.SECOND),
                    iSendSequence);
        }
        return iRet;
    }
    //<!--------------------Remote Search End---------------------!>

    //<!--------------------Talk Start---------------------!>
    public boolean talkOpen() {
        // Opens two-way talk with the first audio configuration of the talk ability, and only when
        // the row says talk is supported. Success is any non-negative native code.
        boolean talkOpenSucceed = false;
        if (!this.getIsSupportTalk()) {
            Log.e("Channel", "(handlerMessage) --- not support talk");
            return false;
        }
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(talkOpen) --- device is null");
        } else {
            synchronized (mTalkLockObject) {
                // Reads index 0 only, the entry talkAbilityCallBack keeps up to date; the talk
                // ability must be fetched first for the format to be right.
                TalkAbility.AudioConfig audioCfg = mTalkAbilityInfo.getAudioConfigTable().getAudioConfigs()[0];
                int retOpenTalk = JniAPI.nativeAudioTalkOpen(dev.getDeviceHandle(),
                        this.getChannelId(),
                        audioCfg.getAudioType(),
                        audioCfg.getSampleRate(),
                        audioCfg.getSamplePrecision(),
                        audioCfg.getLengthPerEncoder(),
                        audioCfg.getSoundTrack());
                // Talk-state observers are notified before the result is judged, so they also hear
                // of failed opens.
                mTalkStateObservable.talkStateChange(this);
                talkOpenSucceed = (retOpenTalk >= 0);
            }
        }
        return talkOpenSucceed;
    }

    /**
     * Sends one audio buffer under the talk lock; true for a non-negative native code, false with
     * no device.
     */
    public boolean talkSend(byte[] frameBuffer, int frameBufLength, float volume) {
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(talkSend) --- device is null");
        } else {
            synchronized (mTalkLockObject) {
                int retTalkSend = JniAPI.nativeAudioTalkSendStream(dev.getDeviceHandle(),
                        this.getChannelId(),
                        frameBuffer,
                        frameBufLength,
                        volume);
                if (retTalkSend >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes talk under the talk lock and notifies talk-state observers; returns the native code,
     * or -1 with no device.
     */
    public int talkClose() {
        int retTalkClose = -1;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(talkClose) --- device is null");
        } else {
            synchronized (mTalkLockObject) {
                retTalkClose = JniAPI.nativeAudioTalkClose(dev.getDeviceHandle(),
                        this.getChannelId());
                mTalkStateObservable.talkStateChange(this);
            }
        }
        return retTalkClose;
    }

    /**
     * Gives CLOSED with no device, NOTREADY when the query fails, and otherwise the SDK's value
     * mapped to the enum.
     */
    public BC_TALK_STATE_E getTalkStateFromSDK() {
        BC_TALK_STATE_E result = BC_TALK_STATE_E.CLOSED;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(getTalkStateFromSDK) --- device is null");
        } else {
            JniRetData retData = new JniRetData();
            int retTalkState = JniAPI.nativeGetAudioTalkState(dev.getDeviceHandle(),
                    this.getChannelId(), retData);
            if (retTalkState < 0) {
                result = BC_TALK_STATE_E.NOTREADY;
            } else {
                result = BC_TALK_STATE_E.getEnumByValue(retData.intValue());
            }
        }
        return result;
    }
    //<!--------------------Talk End------------------------!>

    public void setSupportDayNightMode(boolean supportDayNight) {
        // Stored in the row only; nothing here writes the row to the database.
        mDBChannelInfo.setSupportDayNightType(supportDayNight);
    }

    public boolean isSupportDayNightMode() {
        return mDBChannelInfo.getSupportDayNightType();
    }

    //callback from jni
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void talkAbilityCallBack(
            int serialNum,
            int errCode,
            int enAudioType,
            int iSampleRate,
            int iSamplePrecision,
            int iLengthPerEncoder,
            int enSoundTrack) {

        // Overwrites the first audio config in place with the reported format. serialNum and
        // errCode are ignored and no UI message is posted.
        if (null == mTalkAbilityInfo) {
            Log.e("Channel", "(talkAbilityCallBack) --- mTalkAbilityInfois null");
            return;
        }

        TalkAbility.AudioConfig audioConfig = mTalkAbilityInfo.getAudioConfigTable().getAudioConfigs()[0];
        audioConfig.setAudioType(enAudioType);
        audioConfig.setSampleRate(iSampleRate);
        audioConfig.setSamplePrecision(iSamplePrecision);
        audioConfig.setLengthPerEncoder(iLengthPerEncoder);
        audioConfig.setSoundTrack(enSoundTrack);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////


    public PlaybackSearchInfo getSearchInfo() {
        // The published result, which may be the same object as the in-progress buffer after
        // remoteAppendSearch or usePartialPlaybackFile.
        return mPlaybackSearchInfo;
    }

    /**
     * An empty new list when nothing has been published, otherwise the file list the published
     * info returns.
     */
    public List<RemoteFileInfo> getRemoteFiles() {
        List<RemoteFileInfo> remoteFiles = new ArrayList<RemoteFileInfo>();

        if (null != mPlaybackSearchInfo) {
            remoteFiles = mPlaybackSearchInfo.getRemoteFiles();
        }

        return remoteFiles;
    }


    /**
     * Files of the chosen types and AI categories, but only when calendar falls on the same day as
     * the search start. A different day, a null calendar or no search gives an empty list.
     */
    public List<RemoteFileInfo> getRemoteFilesOfSelectedTypes(int selectedFileTypes, Calendar calendar, SelectedMotionTypeModel selectedAiTypes) {
        List<RemoteFileInfo> remoteFilesOfSelectedTypes = new ArrayList<RemoteFileInfo>();

        if (null != calendar && null != mPlaybackSearchInfo) {
            // The year and the day of the year are compared.
            if (calendar.get(Calendar.YEAR) != mPlaybackSearchInfo.getStartCalendar().get(Calendar.YEAR)
                    || calendar.get(Calendar.DAY_OF_YEAR) != mPlaybackSearchInfo.getStartCalendar().get(Calendar.DAY_OF_YEAR)) {
                return remoteFilesOfSelectedTypes;
            }

            remoteFilesOfSelectedTypes = mPlaybackSearchInfo.getRemoteFilesOfSelectedTypes(selectedFileTypes, selectedAiTypes);
        }

        return remoteFilesOfSelectedTypes;
    }

    /**
     * Synchronised on this, the same monitor the search callbacks hold while they add files.
     */
    synchronized public List<RemoteFileInfo> getRemoteFilesOfAlarmInSchedule() {
        return mAlarmBuffer.getFiles();
    }

    /**
     * Replaces the alarm-search file list as a whole.
     */
    public void setRemoteFilesOfAlarmInSchedule(List<RemoteFileInfo> files){
        mAlarmBuffer.setFiles(files);
    }

    /**
     * Reports the published info's state, unlike isSearching, which looks at the in-progress
     * buffer.
     */
    public boolean getIsSearchingFiles() {
        if (null == mPlaybackSearchInfo) {
            return false;
        }

        return mPlaybackSearchInfo.isSearching();
    }

    /**
     * Hands out a clone of the published info rather than the object itself.
     */
    public PlaybackSearchInfo getLastSearchInfo() {
        return (PlaybackSearchInfo) mPlaybackSearchInfo.clone();
    }

    /**
     * The ringtone and alarm wrappers below call native directly with the device handle; their
     * replies reach the ringtone callbacks registered in the static block.
     */
    public int getRingtoneCfgJni() {
        Device device = getDevice();
        return JniAPI.nativeRemoteGetRingtoneCfg(device.getDeviceHandle(), getChannelId());
    }

    public int setRingtoneCfgJni(int iTimeout, int iRingtoneSelect) {
        // Records in shared preferences that a sound setting was changed before sending the new
        // ringtone config; muteAlarmAudioJni and saveRingtoneJni write the same flag.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        Device device = getDevice();
        return JniAPI.nativeRemoteSetRingtoneCfg(device.getDeviceHandle(), getChannelId(), iTimeout, iRingtoneSelect);
    }

    public int muteAlarmAudioJni(boolean isMute) {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        Device device = getDevice();
        return JniAPI.nativeRemoteMuteAlarmAudio(device.getDeviceHandle(),getChannelId(),isMute);
    }

    public int getRingtoneFileInfoJni() {
        Device device = getDevice();
        return JniAPI.nativeRemoteGetRingtoneFileInfo(device.getDeviceHandle(), getChannelId());
    }

    public int getRingtoneAbilityJni() {
        Device device = getDevice();
        return JniAPI.nativeRemoteGetRingtoneAbility(device.getDeviceHandle(), getChannelId());
    }

    /**
     * Same native call as getChannelVersion; the reply reaches getChannelVersionCallback.
     */
    public int getChannelVersionInfoJni() {
        Device device = getDevice();
        return JniAPI.nativeRemoteGetChannelVersionInfo(device.getDeviceHandle(), getChannelId());
    }

    public int importRingtoneJni(String strSourceFileName, String strAdpcmFileName) {
        Device device = getDevice();
        return JniAPI.nativeRemoteImportRingtone(device.getDeviceHandle(), getChannelId(), strSourceFileName, strAdpcmFileName);
    }

    public int saveRingtoneJni() {
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        Device device = getDevice();
        return JniAPI.nativeRemoteSaveRingtone(device.getDeviceHandle(), getChannelId());
    }

    public int testManualRingDownJni() {
        Device device = getDevice();
        return JniAPI.nativeRemoteTestManualRingDown(device.getDeviceHandle(), getChannelId());
    }

    public int manualAlarmJni() {
        Device device = getDevice();
        return JniAPI.nativeRemoteManualAlarm(device.getDeviceHandle(), getChannelId());
    }

    /**
     * False with no device, otherwise the SDK's answer; getChannelAbilityJni stores it in the row.
     */
    public boolean getSupportCustomRingtoneSDK() {
        Device device = getDevice();
        if (null == device) {
            return false;
        }

        return JniAPI.nativeGetSupportCustomRingtone(device.getDeviceHandle(), getChannelId());
    }

    /**
     * Its answer fills the row's manual-alarm column in getChannelAbilityJni, which
     * getSupportManualAlarm then reads.
     */
    public boolean getSupportManualRingDownSDK() {
        Device device = getDevice();
        if (null == device) {
            return false;
        }

        return JniAPI.nativeGetSupportManualRingDown(device.getDeviceHandle(), getChannelId());
    }

    /**
     * Read from the row, which getChannelAbilityJni fills from getSupportManualRingDownSDK.
     */
    public boolean getSupportManualAlarm() {
        if (null == mDBChannelInfo)
            return false;
        else
            return mDBChannelInfo.getIsSupportManualAlarm();
    }

    //callback from jni
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void getRingtoneFileInfoCallback(int serialNum, int errCode, int iChannel, int iFileSize, String strSourceFileName, String strAdpcmFileName) {
        // Ignores replies for another channel index. Otherwise it fills the ringtone file info,
        // creating it on first use, and posts the serial number with the error code.
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRingtoneFileInfoCallback) --- mChannelRemoteManager is null");
            return;
        }

        if (iChannel != getChannelId()) {
            Log.e(this.getClass().getName(), "(getRingtoneFileInfoCallback) --- illegal channel");
            return;
        }

        if (null == mChannelRemoteManager.mRingtoneFileInfo) {
            mChannelRemoteManager.mRingtoneFileInfo = new RingtoneFileInfo();
        }

        mChannelRemoteManager.mRingtoneFileInfo.fileSize = iFileSize;
        mChannelRemoteManager.mRingtoneFileInfo.sourceFileName = strSourceFileName;
        mChannelRemoteManager.mRingtoneFileInfo.adpcmFileName = strAdpcmFileName;
        UIHandler.getInstance().postMessage(this, serialNum, errCode);
    }

    //callback from jni
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void remoteGetAiCfgCallback(int serialNum, int errCode, String validField, int iSmartTrack, boolean isAllType, boolean isPeopleType, boolean isVehicleType) {
        // Fills the AI settings, creating them on first use. Unlike the ringtone callbacks, no
        // channel index is checked.
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRingtoneFileInfoCallback) --- mChannelRemoteManager is null");
            return;
        }


        if (null == mChannelRemoteManager.mAiCfgInfo) {
           mChannelRemoteManager.mAiCfgInfo = new AiCfgInfo();
        }

        mChannelRemoteManager.mAiCfgInfo.setValidField(validField);
        mChannelRemoteManager.mAiCfgInfo.setSmartTrack(iSmartTrack);
        mChannelRemoteManager.mAiCfgInfo.setIsAllType(isAllType);
        mChannelRemoteManager.mAiCfgInfo.setIsPeopleType(isPeopleType);
        mChannelRemoteManager.mAiCfgInfo.setIsVehicleType(isVehicleType);
        UIHandler.getInstance().postMessage(this, serialNum, errCode);
    }

    //callback from jni
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void getRingtoneCfgCallback(int serialNum, int errCode, int iChannel, int iTimeout, int iRingtoneSelect) {
        // Stores timeout and ringtone selection for this channel only, creating the config object
        // on first use.
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRingtoneCfgCallback) --- mChannelRemoteManager is null");
            return;
        }

        if (iChannel != getChannelId()) {
            Log.e(this.getClass().getName(), "(getRingtoneCfgCallback) --- illegal channel");
            return;
        }

        if (null == mChannelRemoteManager.mRingtoneCfg) {
            mChannelRemoteManager.mRingtoneCfg = new RingtoneCfg();
        }

        mChannelRemoteManager.mRingtoneCfg.iTimeout = iTimeout;
        mChannelRemoteManager.mRingtoneCfg.iRingtoneSelect = iRingtoneSelect;
        UIHandler.getInstance().postMessage(this, serialNum, errCode);
    }

    //callback from jni
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void getRingtoneAbilityCallback(int serialNum, int errCode,
                                           int iChannel,
                                           int iMaxCapacity,
                                           int eAudioType,
                                           int iSampleRate,
                                           int iSamplePrecision,
                                           int iLengthPerEncoder,
                                           int eSoundTrack) {
        // Stores the ringtone capacity and audio format for this channel only, creating the
        // ability object on first use.
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRingtoneAbilityCallback) --- mChannelRemoteManager is null");
            return;
        }

        if (iChannel != getChannelId()) {
            Log.e(this.getClass().getName(), "(getRingtoneAbilityCallback) --- illegal channel");
            return;
        }

        if (null == mChannelRemoteManager.mRingtoneAbility) {
            mChannelRemoteManager.mRingtoneAbility = new RingtoneAbility();
        }

        mChannelRemoteManager.mRingtoneAbility.iMaxCapacity = iMaxCapacity;
        mChannelRemoteManager.mRingtoneAbility.eAudioType = eAudioType;
        mChannelRemoteManager.mRingtoneAbility.iSampleRate = iSampleRate;
        mChannelRemoteManager.mRingtoneAbility.iSamplePrecision = iSamplePrecision;
        mChannelRemoteManager.mRingtoneAbility.iLengthPerEncoder = iLengthPerEncoder;
        mChannelRemoteManager.mRingtoneAbility.eSoundTrack = eSoundTrack;
        UIHandler.getInstance().postMessage(this, serialNum, errCode);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 保存帧数据到SD卡
     * @param realPath 截图路劲
     */
    private boolean saveYUVFrameDataToDisk(final YUVFrameData frameData, final String realPath) {
        // Saves a frame as a snapshot at realPath. The bitmap is made on the caller's thread, then
        // scaled, written to a temp file and renamed on the shared pool. Returns true once the
        // write is queued, not when it finishes, and false for no frame, a cropped-stream frame or
        // a failed conversion.
        if (null == frameData || frameData.getStreamType() == CHANNEL_STREAM_CROP)
        {
            return false;
        }
        // A one-element array lets the anonymous task replace the bitmap with its scaled copy
        // while the captured variable stays final.
        final Bitmap[] currentBitmap = {null};
        try {
            // An OutOfMemoryError during conversion is swallowed and treated like having no
            // bitmap.
            currentBitmap[0] = frameData.getBitmap();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (null == currentBitmap[0]) {
            return false;
        }

        // scale, compress and save the bitmap on a worker thread
        ExecutorService executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //scale the bitmap to below than 480P
                if (currentBitmap[0].getHeight() > 480) {
                    // Frames taller than 480 rows are scaled to 360 rows, keeping the aspect
                    // ratio. A 1920x1080 frame gives scale 360/1080 = 0.333 and a 640x360 bitmap,
                    // and the original bitmap is recycled.
                    float scale = 360f / currentBitmap[0].getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale,scale);
                    Bitmap oriBitmap = currentBitmap[0];
                    currentBitmap[0] = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
                    oriBitmap.recycle();
                }

                String channelSnapRealPath = realPath;
                // Both paths must resolve; the temp file sits in the same snapshot directory as
                // the final file.
                String channelSnapTempPath = getChannelLastFrameTempPath();
                if (null == channelSnapRealPath || null == channelSnapTempPath) {
                    Log.e("Channel", "(saveLastFrame) ---null == channelSnapRealPath || null == channelSnapTempPath");
                    return;
                }

                Log.d("Channel", "(saveLiveFrameToDisk) --- channelSnapTempFile = " + channelSnapTempPath);

                File channelSnapTempFile = new File(channelSnapTempPath);
                // Any old temp file is removed so the write starts from an empty file.
                if (null != channelSnapTempFile && channelSnapTempFile.exists()) {
                    channelSnapTempFile.delete();
                }

                boolean success = false;

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(channelSnapTempFile);
                    // Compressed as PNG, for which the quality argument has no effect. If compress
                    // returns false the task ends without renaming.
                    if (true == currentBitmap[0].compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                        fos.flush();

                        //rename the temp file to real name
                        File channelRealSnapFile = new File(channelSnapRealPath);
                        // Writing to a temp file and renaming it afterwards keeps readers from
                        // ever loading a partly written image; the old file is deleted first so
                        // the rename can take its name.
                        if (null != channelRealSnapFile && channelRealSnapFile.exists()) {
                            channelRealSnapFile.delete();
                        }

                        if (null != channelSnapTempFile && channelSnapTempFile.exists()) {
                            success = channelSnapTempFile.renameTo(channelRealSnapFile);
                        }

                        // After a successful rename, cached copies under the file URI are evicted
                        // and snapshot observers are told to reload.
                        if (success) {
                            Log.d("Channel", "(saveLastFrame) --- success");
                            //Clear memory and disk cache
                            clearImageLoaderSnapCache(channelSnapRealPath);
                            // tell ui to reload snap
                            mSnapObservable.snapFileChanged();
                        } else {
                            Log.e("Channel", "saveChannelFrameToLocal: failed to rename temp file");
                        }

                    } else {
                        Log.e("Channel", "(SaveChannelFrameToLocal) ---channelSnapBitmap.compress failed");
                        return;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs even on failure, so the bitmap made for this snapshot is always
                    // released.
                    currentBitmap[0].recycle();
                }
            }
        });
        return true;
    }

    private ExecutorService getExecutor() {
        // Locked on the class because the pool is static and shared by every channel; it has at
        // most three threads.
        synchronized (Channel.class) {
            if (null == mSnapFixedThreadPool) {
                mSnapFixedThreadPool = Executors.newFixedThreadPool(3);
            }

            return mSnapFixedThreadPool;
        }
    }

    public void clearImageLoaderSnapCache(String realPath)
    {
        if (null == realPath || realPath.isEmpty()){
            return;
        }

        String uriForFile = "file://"+realPath;
        MemoryCacheUtils.removeFromCache(uriForFile,ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(uriForFile,ImageLoader.getInstance().getDiskCache());
    }

    /**
     * Deletes the live and playback snapshot files on the shared pool; files that do not exist are
     * skipped.
     */
    public void deleteChannelSnapInDisk() {
        ExecutorService executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // delete channel snap file
                String snapPath = getChannelLiveSnapPath();
                File channelSnapFile = new File(snapPath);
                if (channelSnapFile.exists()) {
                    channelSnapFile.delete();
                }

                snapPath = getChannelPlaybackSnapPath();
                channelSnapFile = new File(snapPath);
                if (channelSnapFile.exists()) {
                    channelSnapFile.delete();
                }
            }
        });
    }

    /**
     * Converts the current preview frame to a bitmap. The getter takes the lock only to read the
     * reference, and getBitmap runs outside it. Null when no frame exists.
     */
    public Bitmap getLiveCaptureBitmap()
    {
        YUVFrameData frameData = getPreviewFrameData();
        if (null == frameData) {
            return null;
        }

        return frameData.getBitmap();
    }

    public Bitmap getPlaybackCaptureBitmap()
    {
        YUVFrameData frameData = getPlaybackFrameData();
        if (null == frameData) {
            return null;
        }

        return frameData.getBitmap();
    }

    /**
     * Asks for the encode table; the static block routes its result to channelAbilityCallback.
     * Returns -1 with no device.
     */
    public int getEncodeTableFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getEncodeTableFromSDK) --- device is null");
            return -1;
        }

        return JniAPI.nativeGetEncodeTable(device.getDeviceHandle(), getChannelId());
    }

    /**
     * A failed query or a missing device reads as video present, so getIsHasCamera then reports a
     * camera.
     */
    public Boolean getIsVideoLostFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getIsVideoLostFromSDK) --- device is null");
            return false;
        }

        JniRetData jniRetData = new JniRetData();
        int ret = JniAPI.nativeGetIsVideoLoss(device.getDeviceHandle(), getChannelId(), jniRetData);
        if (ret < 0) {
            return false;
        }

        return jniRetData.boolValue();
    }

    /**
     * Stored video-loss flag, false when there is no row.
     */
    public boolean getIsVideoLossDb()
    {
        if (null == mDBChannelInfo)
            return false;
        else
            return mDBChannelInfo.getIsVideoLoss();
    }

    public void setIsVideoLossDb(boolean inIsVideoLoss)
    {
        if (null != mDBChannelInfo)
            mDBChannelInfo.setIsVideoLoss(inIsVideoLoss);
    }

    /**
     * Pattern shared by the capability queries below: the answer comes back through a JniRetData
     * out-parameter, and a missing device or negative return reads as unsupported.
     */
    public boolean getIsSupportCameraModeFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getIsSupportCameraModeFromSDK) --- device is null");
            return false;
        }

        JniRetData jniRetData = new JniRetData();
        int ret = JniAPI.nativeGetSupportCameraMode(device.getDeviceHandle(), getChannelId(), jniRetData);
        if (ret < 0) {
            Log.e("Channel", "(getIsSupportCameraModeFromSDK) --- failed");
            return false;
        }

        return jniRetData.boolValue();
    }

    /**
     * Feeds the row's extended-stream column in getChannelAbilityJni and reloadSupportExtenStream.
     */
    private boolean getIsSupportExtenStreamFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getIsSupportExtenStreamFromSDK) --- device is null");
            return false;
        }

        JniRetData jniRetData = new JniRetData();
        int ret = JniAPI.nativeGetSupportExtenStream(device.getDeviceHandle(), getChannelId(), jniRetData);
        if (ret < 0) {
            Log.e("Channel", "(getIsSupportExtenStreamFromSDK) --- failed");
            return false;
        }

        return jniRetData.boolValue();
    }

    /**
     * Feeds the LED-control ability and the row's LED column in getChannelAbilityJni.
     */
    public boolean getIsSupportLEDControlFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getIsSupportLEDControlFromSDK) --- device is null");
            return false;
        }

        JniRetData jniRetData = new JniRetData();
        int ret = JniAPI.nativeGetSupportLEDControl(device.getDeviceHandle(), getChannelId(), jniRetData);
        if (ret < 0) {
            Log.e("Channel", "(getIsSupportLEDControlFromSDK) --- failed");
            return false;
        }

        return jniRetData.boolValue();
    }

    /**
     * Public PTZ-speed query; getChannelAbilityJni does not call it, so its answer is never
     * stored.
     */
    public boolean getIsSupportPTZSpeedFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getIsSupportPTZSpeedFromSDK) --- device is null");
            return false;
        }

        JniRetData jniRetData = new JniRetData();
        int ret = JniAPI.nativeGetSupportPtzSpeed(device.getDeviceHandle(), getChannelId(), jniRetData);
        if (ret < 0) {
            Log.e("Channel", "(getIsSupportPTZSpeedFromSDK) --- failed");
            return false;
        }

        return jniRetData.boolValue();
    }

    /**
     * Feeds the row's cruise column, which isSupportCruise reads.
     */
    private boolean getIsSupportPTZCruiseFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getIsSupportPTZCruiseFromSDK) --- device is null");
            return false;
        }

        JniRetData jniRetData = new JniRetData();
        int ret = JniAPI.nativeGetSupportPtzCruise(device.getDeviceHandle(), getChannelId(), jniRetData);
        if (ret < 0) {
            Log.e("Channel", "(getIsSupportPTZCruiseFromSDK) --- failed");
            return false;
        }

        return jniRetData.boolValue();
    }

    /**
     * Read from the row, written by getChannelAbilityJni.
     */
    public boolean isSupportCruise() {

        if (null == mDBChannelInfo) {
            Log.e(this.getClass().getName(), "(isSupportCruise) --- mDBChannelInfo is null");
            return false;
        }

        return mDBChannelInfo.getIsSupportCruise();
    }

    /**
     * Same request as getChannelVersionInfoJni; it returns the native code, and the version string
     * arrives in getChannelVersionCallback.
     */
    public int getChannelVersion(){
        Device device = getDevice();
        return JniAPI.nativeRemoteGetChannelVersionInfo(device.getDeviceHandle(), getChannelId()) ;
    }

    /**
     * Feeds the preset ability and the row's preset column; negative returns read as unsupported.
     */
    public boolean getIsSupportPTZPresetFromSDK() {
        int succ;
        Device withChannel;
        boolean isSupportPtzPreset = false;
        JniRetData ret;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTZPresetFromSDK) --- device is null");
        } else {
            ret = new JniRetData();
            succ = JniAPI.nativeGetSupportPtzPreset(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (succ < 0) {
                Log.e("Channel", "(getIsSupportPTZPresetFromSDK) --- failed");
            } else {
                isSupportPtzPreset = ret.boolValue();
            }
        }
        return isSupportPtzPreset;
    }

    /**
     * Feeds the pan-tilt ability and the row's PT column.
     */
    public boolean getIsSupportPTFromSDK() {
        int succ;
        Device withChannel;
        boolean isSupportPt = false;
        JniRetData ret;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            ret = new JniRetData();
            succ = JniAPI.nativeGetSupportPt(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (succ < 0) {
                Log.e("Channel", "(getIsSupportPTFromSDK) --- failed");
            } else {
                isSupportPt = ret.boolValue();
            }
        }
        return isSupportPt;
    }

    private boolean getIsSupportPTAutoSDK() {
        // Unlike the JniRetData queries, this native call returns the answer directly; the result
        // feeds the row's auto-scan column.
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            isSupport = JniAPI.nativeGetSupportAutoPt(withChannel.getDeviceHandle(), getChannelId());
           }
        return isSupport;
    }

    //audioAlarm start
    /**
     * Get audioAlarm is support from SDK
     *
     * @return true if the device supports buzzer alarm
     */
    private boolean getIsSupportAudioAlarmEnableFromSDK() {
        // Answer returned directly by native; it feeds the row's audio-alarm-enable column, read
        // through getIsSupportAudioTaskEnable.
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            isSupport = JniAPI.nativeGetSupportAudioAlarmEnable(withChannel.getDeviceHandle(), getChannelId());
        }
        return isSupport;
    }

    /**
     * Get audioAlarmSchedule is support
     *
     * @return true if the device supports buzzer alarm schedule
     */
    private boolean getIsSupportAudioAlarmScheduleFromSDK() {
        // Answer returned directly by native; it feeds the row's audio-alarm-schedule column.
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            isSupport = JniAPI.nativeGetSupportAudioAlarmSchedule(withChannel.getDeviceHandle(), getChannelId());
        }
        return isSupport;
    }

    /**
     * Get auto focus is support from SDK
     *
     * @return true if the device supports auto focus
     */
    public boolean getIsSupportAutoFocusFromSDK() {
        // Feeds the auto-focus ability; it is kept in memory and not copied into the row.
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportPTFromSDK) --- device is null");
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportAutoFocus(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportPTFromSDK) --- failed");
            } else {
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }
    /**
     * check device support crop snap or not
     *
     * @return true if support
     */
    public boolean getIsSupportCropSnapFromSDK() {
        // Crop-snap support. getChannelAbilityJni also uses this same answer for the clip flag.
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportPTFromSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportCropSnap(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * check device support extended stream configuration or not
     *
     * @return true if support
     */
    public boolean getIsSupportExtenCfgFromSDK() {
        // Extended stream configuration support; currentEncodeCallback counts extended-stream
        // audio only when the row holds true here.
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportPTFromSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportExtenStreamCfg(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * check device support day night mode configuration or not
     *
     * @return true if support
     */
    public boolean nativeGetSupportDayNightMode()  {
        // A Java wrapper despite its native-style name. Its answer drives setSupportDayNightMode
        // and decides whether getChannelAbilityJni queues an ISP fetch.
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportPTFromSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportDayNightMode(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * Get zoom focus is support from SDK
     *
     * @return support zoom focus
     */
    public boolean getIsSupportZoomAndFocusFromSDK() {
        // Feeds the zoom-and-focus ability and the matching row column.
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- device is null");
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportZoomAndFocus(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- failed");
            } else {
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }

    /**
     * Get single slider zoom focus is support from SDK
     *
     * @return support zoom focus
     */
    public boolean getIsSupportZoomAndFocusSliderFromSDK() {
        // Separate single-slider variant, stored in its own row column and read by
        // isSupportZoomAndFocusSliderDb.
        Device withChannel;
        boolean isSupport = false;
        withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- device is null");
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportZoomAndFocusSlider(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportZoomAndFocusFromSDK) --- failed");
            } else {
                Log.d("Channel", "channel name = " + getChannelName() + " getIsSupportZoomAndFocusSliderFromSDK: isSupport = " + ret.boolValue());
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }

    /**
     * Check whether IPC supports audio
     * @return  support = true;
     */
    public boolean getIsSupportAudioFromSDK() {
        // Unlike its neighbours, a missing device returns false without logging.
        boolean isSupport = false;
        Device withChannel = getDevice();
        if (withChannel != null) {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportAudio(withChannel.getDeviceHandle(), getChannelId(), ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsSupportAudioFromSDK) --- failed");
            } else {
                isSupport = ret.boolValue();
            }
        }
        return isSupport;
    }

    /**
     * Check whether the device supports motion detection
     * @return  support = true;
     */
    public boolean getSupportMotionSDK() {
        // Feeds the row's motion column, which getIsSupportMotion and getIsShowMdPushToggle read.
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return  JniAPI.nativeGetSupportMD(device.getDeviceHandle(),this.getChannelId());
    }

    /**
     * Check whether the device supports charging
     * @return  support = true;
     */
    public boolean getSupportChargeSDK() {
        // Feeds the row's charge column, read by getIsChargeableCamera.
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetIsCharge(device.getDeviceHandle(), this.getChannelId());
    }

    /**
     * Whether it is a battery camera
     */
    private boolean getIsBatteryCameraSDK() {
        // Feeds the row's battery-camera column, read by isBatteryCamera.
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return JniAPI.nativeGetIsBatteryCamera(device.getDeviceHandle(), this.getChannelId());
    }


    /**
     * check device support Indicator Light or not
     * @return true if support
     */
    public boolean getIsSupportIndicatorLightFromSDK() {
        // Feeds the row's indicator-light column, read by getIsSupportIndicatorLight.
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportIndicatorLightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportIndicatorLight(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * check device support Floodlight or not
     * @return true if support
     */
    public boolean getIsSupportFloodlightFromSDK() {
        // Feeds the row's floodlight column, read by getIsSupportFloodlight.
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportFloodlightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportFloodlight(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * check device support Floodlight or not by preview
     * @return true if support
     */
    public boolean getIsSupportFloodlightAutoByPreview() {
        // Public query that getChannelAbilityJni does not store; callers ask the SDK each time.
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportFloodlightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportFloodlightAutoByPreview(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * check device support day night Threshold or not
     * @return true if support
     */
    public boolean getIsSupportDayNightThresholdFromSDK() {
        // Feeds the row's day-night threshold column.
        if (null == getDevice()) {
            Log.e("Channel", "(getIsSupportFloodlightFromSDK) ---" + "getDevice is null");
            return false;
        }
        return JniAPI.nativeGetSupportDayNightThreshold(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * Get talk is support from SDK
     * @return true if the device supports talk
     */
    private Boolean getIsSupportTalkFromSDK() {
        // Feeds the row's talk column, which talkOpen checks before opening.
        boolean talkSupport = false;
        Device withChannel = getDevice();
        if (withChannel == null) {
            Log.e("Channel", "(getIsDeviceSupportTalkFromSDK) --- device is null");
            return talkSupport;
        } else {
            JniRetData ret = new JniRetData();
            int errorCode = JniAPI.nativeGetSupportTalk(withChannel.getDeviceHandle(),getChannelId(),ret);
            if (errorCode < 0) {
                Log.e("Channel", "(getIsDeviceSupportTalkFromSDK) --- failed");
                return talkSupport;
            } else {
                talkSupport = ret.boolValue();
            }
        }
        return talkSupport;
    }

    /**
     * Checks if the device supports the OSD function.
     *
     * @return support = true;
     */
    public boolean getSupportOsdWaterMaskSDK() {
        // Feeds the OSD watermark ability in getChannelAbilityJni.
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(GetSupportOsdWaterMaskSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportOsdWaterMark(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     * Checks if the device supports the edge distance configuration.
     *
     * @return support = true;
     */
    public boolean getSupportOsdPaddingSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportOsdPaddingSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportOsdPadding(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     *  support motion trigger record
     * @return isSupport true or else false
     */
    public boolean getSupportMDTriggerRecordSDK() {
        // Public query not stored by getChannelAbilityJni; each call reaches the SDK.
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportMDTriggerRecordSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportMDTriggerRecord(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     *  get support shelter
     * @return isSupport true or else false
     */
    public boolean getSupportShelter() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportMDTriggerRecordSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportShelterCfg(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }


    /**
     * support motion detection with PIR
     * @return isSupport true or else false
     */
    public boolean getSupportMDWithPIRSDK() {
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportOsdPaddingSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportMDWithPIR(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    /**
     *  support motion detection triggered audio
     * @return isSupport true or else false
     */
    public boolean getSupportMDTriggerAudioSDK() {
        // Feeds the row's motion-triggered-audio column, read through isSupportMdAudio.
        boolean isSupport = false;
        if (null == getDevice()) {
            Log.e("Channel", "(getSupportOsdPaddingSDK) ---" + "getDevice is null");
            return isSupport;
        }
        isSupport = JniAPI.nativeGetSupportMDTriggerAudio(getDevice().getDeviceHandle(), getChannelId());
        return isSupport;
    }

    public BatteryAnalysisBean getBatteryAnalysisBean() {
        return mBatteryAnalysisBean;
    }

    /**
     * Returns the device uid used to request the battery level, null if it is not a battery device or base station device.
     */
    public String getRequestBatteryUid() {
        // Battery devices use their own UID, base-station devices the bound camera's UID (which
        // may be empty), and any other device null.
        String uid = null;
        if (getDevice() == null) {
            Log.e(getClass().getName(), "(getRequestBatteryUid) --- getDevice() is null");
        } else if (getDevice().isBatteryDevice()) {
            uid = getDevice().getDeviceUid();
        } else if (getDevice().getIsBaseStationDevice()) {
            uid = getBaseBindingChannelUID();
        }
        return uid;
    }

    public void requestBatteryInfo() {
        // Builds a 28-day window. The start goes back 27 days and is set to 00:00:00, and the end
        // is today set to 23:59:59.
        Calendar calendarEnd = Calendar.getInstance();
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.add(Calendar.DAY_OF_YEAR, -27);
        calendarStart.set(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH),0,0,0);
        calendarEnd.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH),23,59,59);

        Log.d("Channel", "(requestBatteryInfo) --- startTime = " + calendarStart.getTimeInMillis());
        // Both ends are sent as epoch seconds and joined with a hyphen, as <start>-<end>.
        String currentTimeString = "" + calendarEnd.getTimeInMillis() / 1000;
        String beginTimeString = "" + calendarStart.getTimeInMillis() / 1000;
        String timeString = beginTimeString + "-" + currentTimeString;

        Log.d("Channel", "(requestBatteryInfo) --- beginTimeString" + beginTimeString + "; currentTimeString :" + currentTimeString + " timeString : " + timeString);
        // Nothing is requested without a UID; null and empty are treated alike.
        String uid = getRequestBatteryUid();
        if (uid == null || TextUtils.isEmpty(uid)) {
            Log.e("Channel", "(requestBatteryInfo) --- uid is null or empty");
            return;
        }
        String encryptUid = uid;
        // Uppercased before the test-prefix comparison and before it is placed in the URL.
        try {
            encryptUid = uid.toUpperCase();
        } catch (Exception e) {
        }
        String baseUrl = "https://api.vendor.example/v1.0/devices/";
        //dev
        if("TEST".equals(encryptUid.substring(0, 4))){
            // Only UIDs starting with the test header use the alternate base.
            baseUrl = "http://203.0.113.10:8088/v1.0/devices/";
        }

        // The request path is the base, the uppercased UID and /events/statistics with the time
        // window as the date query value.
        String url = baseUrl + encryptUid + "/events/statistics?date=" + timeString;
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Asynchronous: both callbacks run on OkHttp's worker threads, so results reach the UI
        // only through UIHandler messages. A failure posts E_BC_GET_BATTERY_INFO_HTTP with code
        // -19.
        GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Channel", "(onFailure) --- " + call.toString());
                UIHandler.getInstance().postMessage(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), -19);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Both flags are sampled before parsing, so the code below can tell whether this
                // response changed them.
                boolean lowPowerBefore = isLowPowerNotCharging();
                boolean excessAlarmBefore = isNotifyExcessAlarm();

                String responStr = response.body().string();

                try {
                    Gson gson = new Gson();
                    // Replaces any earlier statistics, even when the new response lacks battery
                    // data.
                    mBatteryAnalysisBean = gson.fromJson(responStr, BatteryAnalysisBean.class);
                    // Save the battery information:
                    getDevice();
                    if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null
                            && mBatteryAnalysisBean.getData().getBattery() != null) {
                        // Battery fields are read only when data and battery are both present;
                        // otherwise only the duration update and the final messages run.
                        Battery bateryInfo = mBatteryAnalysisBean.getData().getBattery();

                        int state = bateryInfo.getState();//abnormal battery state

                        // Base-station channels skip the percent, plug-in and low-power updates.
                        if (!getIsBaseChannel()) {

                            int percent = bateryInfo.getPercent();
                            int type = bateryInfo.getPluginType();
                            // Out-of-range percents are ignored, and the device is written to the
                            // database only when the percent or plug-in type actually changed.
                            if ((percent >= 0 && percent <= 100) && (percent != getBatteryPercent() || type != getBatteryPluginType())) {
                                setBatteryPercent(percent);
                                setBatteryPluginType(type);
                                GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
                            }

                            boolean isLowPower = false;
                            // Both 0 and -1 mean not low; any other value means low power.
                            if (bateryInfo.getLow() != 0 && bateryInfo.getLow() != -1) {
                                isLowPower = true;
                            }
                            boolean isCharging = false;
                            // Charging needs adapter power together with a charging or full
                            // status. An adapter with a full status counts as charging; a charging
                            // status with another plug-in type does not.
                            if (bateryInfo.getPluginType() == Battery.ADAPTER_PLUGIN && (bateryInfo.getChargeStatus() == Battery.CHARGING || bateryInfo.getChargeStatus() == Battery.CHARGE_FULL)) {
                                isCharging = true;//Charging
                            }
                            boolean isLowPowerNotCharging = false;
                            if (isLowPower && !isCharging) {
                                isLowPowerNotCharging = true;
                            }
                            // The three flags are updated before the BATTERY_INFO_CHANGE message,
                            // so listeners read the new values.
                            setLowPower(isLowPower);
                            updateLowPowerWithoutCharge(isLowPowerNotCharging);
                            setIsCharging(isCharging);
                            UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.BATTERY_INFO_CHANGE.getValue());

                            // State values other than the exception and normal constants leave the
                            // abnormal flag as it was.
                            if (state == Battery.BATTERY_EXCEPTION_STATE) {
                                updateIsBatteryAbnormal(true);

                            } else if (state == Battery.BATTERY_NORMAL_STATE) {
                                updateIsBatteryAbnormal(false);
                            }
                        }
                    }
                    // Runs for every parsed response, including base-station ones.
                    updateLiveDurationToDB();
                    boolean lowPowerNow = isLowPowerNotCharging();
                    boolean excessAlarmNow = isNotifyExcessAlarm();
                    boolean lowPowerStateChanged = false;
                    boolean excessAlarmStateChanged = false;
                    // Only a change in the low-power-not-charging result updates the prompt flag.
                    // A NOTIFY_BATTERY_MSG_STATE_CHANGE goes out if either compared flag changed.
                    if (lowPowerBefore != lowPowerNow) {
                        setIsShowLowPower(lowPowerNow);
                        lowPowerStateChanged = true;
                    }
                    if (excessAlarmBefore != excessAlarmNow) {
                        excessAlarmStateChanged = true;
                    }
                    if (lowPowerStateChanged || excessAlarmStateChanged) {
                        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE.getValue());
                    }
                    // Success is posted after all state updates. An exception while parsing skips
                    // it, so neither a success nor a failure message is posted.
                    UIHandler.getInstance().postMessage(Channel.this, BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP.getValue(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the battery duration for live view from the statistics' max battery life value,
     * divided by 1000 and then by 60 with integer division. So 7,200,000 becomes 120, and anything
     * under 60,000 becomes 0 and is not saved.
     */
    private void updateLiveDurationToDB() {
        int duration = 0;
        if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null && mBatteryAnalysisBean.getData().getMaxBatteryLife() != null) {
            duration = mBatteryAnalysisBean.getData().getMaxBatteryLife().getColor() / 1000 / 60;
        }

        if (duration != 0) {
            // Battery devices keep the value on the device; other devices put it in this channel's
            // row and then rewrite the device.
            if (isFromBatteryDevice()) {
                Device device = getDevice();
                if (device != null) {
                    device.saveBatteryLiveDurationToDB(duration);
                }
            } else {
                mDBChannelInfo.setBatteryDurationForLive(duration);
                GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
            }
        }
    }

    /**
     * Whether it is a battery camera, obtained from the database
     */
    public boolean isBatteryCamera() {
        // Stored flag written by getChannelAbilityJni, not a live query.
        if (mDBChannelInfo == null) {
            return false;
        }
        return mDBChannelInfo.getIsBatteryCamera();
    }

    /**
     * Returns whether it is low battery without charging
     */
    public boolean isLowPowerNotCharging() {
        // Maintained by updateLowPowerWithoutCharge from both the HTTP and SDK battery paths.
        return mIsLowPowerWithoutCharge;
    }

    /**
     * Whether excessive wake-up alarms are prompted
     */
    public boolean isNotifyExcessAlarm() {
        return false;
    }

    /**
     * set Show Low Power
     *
     * @param isShow
     */
    public void setIsShowLowPower(boolean isShow) {
        // Set by the HTTP battery path whenever the low-power-not-charging state changes.
        mIsNotifyLowPower = isShow;
    }

    /**
     * Whether to prompt low battery without charging
     */
    public boolean getIsNotifyLowPower() {
        return mIsNotifyLowPower;
    }

    /**
     * Whether the channel is from a battery device
     */
    private boolean isFromBatteryDevice() {
        // False when there is no device.
        boolean isFromBat = true;
        Device device = getDevice();
        if (device == null) {
            Log.e(getClass().getName(), "(isFromBatteryDevice) --- device is null");
            isFromBat = false;
        } else {
            isFromBat = device.isBatteryDevice();
        }
        return isFromBat;
    }


    /**
     * update database time
     *
     * @param lastDataTime
     */
    public void setExcessPIRLastReadTimeDB(long lastDataTime) {
        // Written to the row and persisted at once by rewriting the device.
        mDBChannelInfo.setExcessPIREventLastReadTime(lastDataTime);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    /**
     * Save battery level
     *
     * @param batteryPercent
     */
    private void setBatteryPercent(int batteryPercent) {
        // Guarded against a missing row; both callers range-check the percent before calling.
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPercent(batteryPercent);
        }
    }

    /**
     * Get Battery
     */
    public int getBatteryPercent() {
        // Assumes a row exists; setDBChannelInfo guarantees the column is non-null and defaults it
        // to 100.
        return mDBChannelInfo.getBatteryPercent();
    }

    /**
     * Type of power supply
     *
     * @param type
     */
    public void setBatteryPluginType(int type) {
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPluginType(type);
        }
    }

    /**
     * Get power supply type
     */
    public int getBatteryPluginType() {
        return mDBChannelInfo.getBatteryPluginType();
    }

    /**
     * Set whether it is charging
     *
     * @param isCharging
     */
    private void setIsCharging(boolean isCharging) {
        mIsCharging = isCharging;
    }

    /**
     * Returns whether the battery is abnormal
     */
    public boolean isBatteryAbnormal() {
        return mIsBatteryAbnormal;
    }

    /**
     * Update whether the battery is abnormal
     *
     * @param isBatteryAbnormal true Abnormal battery, false Battery is normal
     */
    public void updateIsBatteryAbnormal(boolean isBatteryAbnormal) {
        if (mIsBatteryAbnormal != isBatteryAbnormal) {//Refresh the state only when the battery is abnormal from no to yes or from yes to no, not when the battery is abnormal multiple times.
            mIsBatteryAbnormal = isBatteryAbnormal;
            // Posts BATTERY_ABNORMAL_STATE_CHANGE with code 0; listeners read the new value
            // through isBatteryAbnormal.
            UIHandler.getInstance().postMessage(this, BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE.getValue(), 0);
        }
    }

    private void updateLowPowerWithoutCharge(boolean isLowPowerWithoutCharge) {
        Log.d(getClass().getName(), "fortest (updateLowPowerWithoutCharge) --- isLowPowerWithoutCharge =" + isLowPowerWithoutCharge);
        if (mIsLowPowerWithoutCharge != isLowPowerWithoutCharge) {//Refresh the state only when the low power state changes
            mIsLowPowerWithoutCharge = isLowPowerWithoutCharge;
            // Posts BATTERY_LOW_POWER_STATE_CHANGE with code 0; listeners read the new value
            // through isLowPowerNotCharging.
            UIHandler.getInstance().postMessage(this, BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE.getValue(), 0);
        }
    }

    private void setLowPower(boolean isLowPower) {
        mIsLowPower = isLowPower;
    }



    /**
     * Asks for the battery remain timetable, which getBatteryAnalysisCallback receives. Returns -1
     * with no device.
     */
    public int getBatteryRemainTimetableJni() {
        Device tDevice = getDevice();
        if (tDevice == null) {
            Log.e("Channel","(getBatteryInfoCfgJni) --- device is null");
            return -1;
        } else {
            int errorCode = JniAPI.nativeRemoteGetBatteryAnalysis(tDevice.getDeviceHandle(),getChannelId());
            return errorCode;
        }
    }

    /**
     * Copies the first mDays entries into a new array. getBatteryAnalysisCallback must have stored
     * a table at least that long before this is called.
     */
    public int[] getBatRemainTimetable() {
        int []dst = new int[mDays];
        System.arraycopy(mBatRemainTimetable, 0, dst, 0, mDays);
        return dst;
    }

    /**
     * Keeps the timetable and day count for getBatRemainTimetable, then posts the command with
     * ret. The channel argument is not checked.
     */
    public void getBatteryAnalysisCallback(int command,int ret,int days,int channel,int[] timetable) {
        mBatRemainTimetable = timetable;
        mDays = days;
        UIHandler.getInstance().postMessage(this,command,ret);
    }

    /**
     * 0 when there is no device; getChannelAbilityJni stores the value in the row for
     * getIsSupportChannelRfCfg.
     */
    public int getChannelRfVersionFromSDK() {
        int version = 0;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(getChannelRfVersionFromSDK) --- device is null");
        } else {
            version = JniAPI.nativeGetBaseRfVersion(device.getDeviceHandle(), getChannelId());
        }
        return version;
    }

    public int getBaseChannelRfNumSDK() {
        int num = 0;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(getBaseChannelRfNumSDK) --- device is null");
        } else {
            num = JniAPI.nativeGetBaseRfNumbers(device.getDeviceHandle(), getChannelId());
        }
        return num;
    }

    /**
     * Requests the RF alarm settings for one detector index; the reply reaches
     * getBaseChannelRfCallback.
     */
    public int getBaseChannelRfCfgJni(int index) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(getBaseChannelRfCfg) --- device is null");
        } else {
            requestId = JniAPI.nativeGetBaseRfAlarmCfg(device.getDeviceHandle(), getChannelId(), index);
        }
        return requestId;
    }

    /**
     * True only for RF version 2 with exactly one detector. Version 2 with two detectors, or
     * version 4 with one, gives false.
     */
    public boolean getIsSupportChannelRfCfg() {
        boolean isSupport = false;
        if (null == mDBChannelInfo) {
            Log.e(getClass().getName(), "(getIsSupportChannelRfCfg) --- mDBChannelInfo is null");
        } else {
            isSupport = mDBChannelInfo.getChannelRfVersion() == 2 && mDBChannelInfo.getChannelRfNum() == 1;
        }
        return isSupport;
    }

    /**
     * Sends the whole RF alarm config for one detector; returns -1 with no device.
     */
    public int remoteSetBaseChannelRfCfgJni(boolean isCopyTo, int rfId, boolean isEnable, int invalid, boolean isAudioWarning, boolean isPushOpen, boolean isSendEmail, boolean isRecord, int[] timeTable, int sensitivityMode) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteSetRfAlarmCfgJni) --- device is null");
        } else {
            requestId = JniAPI.nativeSetBaseChannelRfAlarmCfg(device.getDeviceHandle(), getChannelId(), isCopyTo, rfId, isEnable, invalid, isAudioWarning, isPushOpen, isSendEmail, isRecord, timeTable, sensitivityMode);
        }
        return requestId;
    }

    /**
     * Fills the base-channel RF detector, creating it on first use, and reads a non-zero
     * isSupportSensitivity as true. The enabled state is saved to the database even when the
     * remote manager is null, and the post passes cmdId with requestId in the code position.
     */
    public void getBaseChannelRfCallback(int cmdId, int requestId, boolean isCopyTo, int rfId, boolean isEnable, int invalid, boolean isAudioWarning, boolean isPushOpen, boolean isSendEmail,boolean isRecord, int[] timeTable,int isSupportSensitivity,int sensitivityMode) {
        if (mChannelRemoteManager != null) {
            Log.d(getClass().getName(), "fortest (getBaseChannelRfCallback) --- ");
            if (mChannelRemoteManager.getBaseChannelRFDetector() == null) {
                mChannelRemoteManager.setBaseChannelRFDetector(new BaseChannelRFDetector());
            }
            BaseChannelRFDetector baseChannelRFDetector = mChannelRemoteManager.getBaseChannelRFDetector();
            baseChannelRFDetector.setIsEnable(isEnable);
            baseChannelRFDetector.setRfId(rfId);
            baseChannelRFDetector.setIsCopyTo(isCopyTo);
            baseChannelRFDetector.setInvalid(invalid);
            baseChannelRFDetector.setIsAudioWarning(isAudioWarning);
            baseChannelRFDetector.setIsSendPush(isPushOpen);
            baseChannelRFDetector.setIsSendEmail(isSendEmail);
            baseChannelRFDetector.setIsRecord(isRecord);
            baseChannelRFDetector.setTimeTable(timeTable);
            baseChannelRFDetector.setIsSupportSensitivity(isSupportSensitivity!=0);
            baseChannelRFDetector.setSensitivityMode(sensitivityMode);
        }
        saveBaseChannelRfOpenStateToDB(isEnable);

        UIHandler.getInstance().postMessage(this, cmdId, requestId);
    }

    /**
     * Persists by rewriting the owning device in the database.
     */
    public void saveBaseChannelRfOpenStateToDB(boolean isOpen) {
        mDBChannelInfo.setIsBaseChannelPIROpen(isOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    /**
     * Returns -1 with no device; the reply arrives in OSDCallback.
     */
    public int remoteGetOSDJni() {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetOSDJni) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteGetOsdCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * The name travels as raw bytes; positions and flags are passed unchanged.
     */
    public int remoteSetOSDJni(byte[] byChlName, boolean bShowName, int nameX, boolean bShowTime, int timeX, boolean bShowLogo, boolean bShowWeek) {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetOSDJni) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteSetOsdCfg(getDevice().getDeviceHandle(), getChannelId(), byChlName, bShowName, nameX, bShowTime, timeX, bShowLogo, bShowWeek);
    }

    /**
     * The reply arrives in getCameraModeCallback, which keeps only modes 0, 1 and 2.
     */
    public int remoteGetCameraMode() {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetCameraMode) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteGetCameraCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetCameraMode(int cameraMode) {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetCameraMode) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteSetCameraCfg(getDevice().getDeviceHandle(), getChannelId(), cameraMode);
    }

    /**
     * Queued by channelAbilityCallback after each encode profile arrives.
     */
    public int remoteGetEncodeCfgJni() {
        int requestId = JniAPI.nativeRemoteGetEncCfg(getDevice().getDeviceHandle(), getChannelId());
        return requestId;
    }

    /**
     * Empties the local list first because getShelterCallback appends one rectangle per call.
     */
    public int remoteGetShelter() {
        clearShelters();
        return JniAPI.nativeRemoteGetShelter(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * Sends the cover array unchanged; returns -1 with no device.
     */
    public int remoteSetShelter(int[] camCovers) {
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetCameraMode) --- getDevice is null");
            return -1;
        }
        return JniAPI.nativeRemoteSetShelter(getDevice().getDeviceHandle(), getChannelId(), camCovers);
    }

    /**
     * Sends main, sub and extended stream settings in one call; returns -1 with no device.
     */
    public int remoteSetEncodeCfgJni(boolean ms, int fmt, long volume, long rate, int width, int height, boolean ss, int subStreamFormate, long subVolume, long subRate, int subWidth, int subHeight, boolean xs, int exStreamFormate, long exVolume, long exRate, int exWidth, int exHeight) {
        Device device = getDevice();
        int requestId = -1;
        if (device == null) {
            Log.e("Channel", "(remoteSetEncodeCfgJni) --- is null");
        } else {
            requestId = JniAPI.nativeRemoteSetEncCfg(device.getDeviceHandle(), getChannelId(), ms, fmt, volume, rate, width, height, ss, subStreamFormate, subVolume, subRate, subWidth, subHeight, xs, exStreamFormate, exVolume, exRate, exWidth, exHeight);
        }
        return requestId;
    }

    /**
     * The reply reaches mdCallback, which rebuilds the cached motion detector.
     */
    public int remoteGetMotionJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetMotionCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * The reply reaches remoteGetAiCfgCallback.
     */
    public int remoteGetAiCfg() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetAiCfg) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetAiCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteSetMotionZoneJni(boolean[] scope) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetMotionJni) --- is null");
        } else {
            requestId = JniAPI.nativeRemoteSetMotionZone(getDevice().getDeviceHandle(), getChannelId(), scope);
        }
        return requestId;
    }

    /**
     * Marks both the sound and the email settings as changed in shared preferences before sending
     * the full motion config.
     */
    public int remoteSetMotionJni(boolean isEnable, boolean isNewVersion, int defaultVal, int[] priorities, int[] enables, int[] startHour, int[] startMin, int[] endHour, int[] endMin, int[] sensitivities, int[] timeTable, byte[] recordChn, boolean isSendEmail, boolean isAudioWarning, boolean isSendPush, int iUsePir) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetMotionJni) --- is null");
        } else {
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
            requestId = JniAPI.nativeRemoteSetMotionCfg(getDevice().getDeviceHandle(), getChannelId(), isEnable, isNewVersion, defaultVal, priorities, enables, startHour, startMin, endHour, endMin, sensitivities, timeTable, recordChn, isSendEmail, isAudioWarning, isSendPush, iUsePir);
        }
        return requestId;
    }

    /**
     * Flattens an MDetector into the parallel four-slot arrays the native call expects. Slots past
     * the detector's period list stay 0, and each period's enable becomes 1 or 0. A null device or
     * detector returns -1.
     */
    public int remoteSetMotionJni(MDetector tempMDetector) {
        int requestId = -1;
        if(getDevice() == null){
            Log.e("Channel", "(remoteSetMotionJni) --- is null");
        }else if(tempMDetector == null){
            Log.e(getClass().getName(), "(remoteSetMotionJni) --- tempMDetector is null");
        }else {
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);
            //获取JNI接口需要的所有数据
            int max = 4;
            int[] startHour = new int[max];
            int[] startMin = new int[max];
            int[] endHour = new int[max];
            int[] endMin = new int[max];

            int[] sensitivities = new int[max];
            int[] eRF_Enable = new int[max];
            int[] priority = new int[max];
            for(int i = 0; i < tempMDetector.getSensitivities().size(); i++){
                startHour[i] = tempMDetector.getSensitivities().get(i).getStartHour();
                startMin[i] = tempMDetector.getSensitivities().get(i).getStartMin();
                endHour[i] = tempMDetector.getSensitivities().get(i).getEndHour();
                endMin[i] = tempMDetector.getSensitivities().get(i).getEndMin();
                sensitivities[i] = tempMDetector.getSensitivities().get(i).getSensitivity();
                priority[i] = tempMDetector.getSensitivities().get(i).getPriority();
                eRF_Enable[i] = tempMDetector.getSensitivities().get(i).getIsEnable()?1:0;
            }
            boolean isNewVersion = tempMDetector.getIsNewVersion();
            int defaultValue = tempMDetector.getDefaultValue();
            requestId = remoteSetMotionJni(tempMDetector.getIsEnable(), isNewVersion, defaultValue,priority,eRF_Enable,startHour,startMin,endHour,endMin,sensitivities,tempMDetector.getTimeTable(),tempMDetector.getRecordChannels(),tempMDetector.getIsSendEmail(), tempMDetector.getIsAudioWarning(),tempMDetector.getIsSendPush(), tempMDetector.getUsePIR() );
        }
        return requestId;
    }

    public int setMotionSoundJni(boolean isOn) {
        int requestId = 0;
        return requestId;
    }

    /**
     * The reply arrives in getLedCallback.
     */
    public int remoteGetLEDJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetLedState(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteSetLEDJni(int eType, int sup_opt, int lvalue) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetLedState(getDevice().getDeviceHandle(), getChannelId(), eType, sup_opt, lvalue);
        }
        return requestId;
    }

    /**
     * The reply arrives in cameraIspCallback, which also handles the default-config request below.
     */
    public int remoteGetIspCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetIspCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteGetDefaultIspCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetDefaultIspCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * Sends the basic image settings only; the advanced fields go through the no-argument
     * overload.
     */
    public int remoteSetChannelIspCfgJni(long bright, long contrast, long lSaturation, long lHue, long lSharpen, int antiFlick, boolean reverse, boolean horizontScreen, boolean portraitScreen) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetIspCfg(getDevice().getDeviceHandle(), getChannelId(), bright, contrast, lSaturation, lHue, lSharpen, antiFlick, reverse, horizontScreen, portraitScreen);
        }
        return requestId;
    }

    /**
     * Changes only the day-night mode; the reply goes to commonNotifyCallback.
     */
    public int remoteSetChannelIspDayNightMode(int type){
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteremoteSetChannelIspDayNightJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetIspDayNightMode(getDevice().getDeviceHandle(), getChannelId(),type);
        }
        return requestId;
    }

    /**
     * Resends every ISP field cached by cameraIspCallback, so a fetch must come first. Without
     * cached data it returns -1. The argument order must match the native signature.
     */
    public int remoteSetChannelIspCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetMotionJni) ---getDevice() is null");
        } else if (null == getChannelRemoteManager() || null == getChannelRemoteManager().getCameraISPData()) {
            Log.e("Channel", "(remoteSetChannelIspCfgJni) --- null == getChannelRemoteManager() || null == getChannelRemoteManager().getCameraISPData()");
        } else {
            CameraISPData cameraISPData = getChannelRemoteManager().getCameraISPData();
            requestId = JniAPI.nativeRemoteSetAllIspCfg(getDevice().getDeviceHandle(), getChannelId(),
                    cameraISPData.getBrightness(), cameraISPData.getContrast(), cameraISPData.getSaturation(),
                    cameraISPData.getHue(), cameraISPData.getSharpen(), cameraISPData.getAntiFlick(),
                    cameraISPData.isSupportAdvanced(),
                    cameraISPData.isMirror(), cameraISPData.isFlip(), cameraISPData.eExpType,
                    cameraISPData.gainCtlCurMax, cameraISPData.gainCtlCurMin, cameraISPData.shutterCtlCurMax,
                    cameraISPData.shutterCtlCurMin, cameraISPData.lGainAjust, cameraISPData.eShutterAjust,
                    cameraISPData.eScencMode, cameraISPData.redGainCur, cameraISPData.blueGainCur,
                    cameraISPData.eDayNightMode, cameraISPData.eBLCType, cameraISPData.BLCTargetCur,
                    cameraISPData.DRCTargetCur, cameraISPData.eNR3D, cameraISPData.lDefault);
        }
        return requestId;
    }

    /**
     * Sends anti-flicker alone, unlike the full ISP setters.
     */
    public int setAntiFlickerJni(int antiFlicker) {
        return JniAPI.nativeRemoteSetAntiFlicker(getDevice().getDeviceHandle(), getChannelId(), antiFlicker);
    }

    /**
     * The reply arrives in getCropCfgCallback, which fills mCropInfo.
     */
    public int remoteGetCropCfgJni() {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteGetCropCfgJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteGetCropCfg(getDevice().getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteSetCropCfgJni(int x, int y, int w, int h, int outW, int outH) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetCropCfgJni) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteSetCropCfg(getDevice().getDeviceHandle(), getChannelId(), x, y, w, h, outW, outH);
        }
        return requestId;
    }

    /**
     * This issues a crop snapshot request of width by height, written to fileName.
     */
    public int remoteCropSnap(int width, int height, String fileName) {
        // Requests a cropped snapshot of the given size, written to fileName; returns -1 with no
        // device.
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteCropSnap) ---getDevice() is null");
        } else {
            requestId = JniAPI.nativeRemoteCropSnap(getDevice().getDeviceHandle(), getChannelId(), width, height, fileName);
        }
        return requestId;
    }

    /**
     * The reply arrives in getPushTaskCallback.
     */
    public int remoteGetPushTaskInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetPushTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetPushTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    public int remoteSetPushTaskInfoJni(boolean isEnable, int[] timeTable) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetPushTaskInfoJni) --- is null");
        } else {
            requestId = JniAPI.nativeSetPushTask(getDevice().getDeviceHandle(), getChannelId(), isEnable, timeTable);
        }
        return requestId;
    }

    /**
     * The reply arrives in getEmailTaskCallback.
     */
    public int remoteGetEmailTaskInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetEmailTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetEmailTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * Marks the email setting as changed in shared preferences before sending.
     */
    public int remoteSetEmailTaskInfoJni(boolean isEnable, int[] timeTable) {
        int requestId = -1;
        if (getDevice() == null) {
            Log.e("Channel", "(remoteSetEmailTaskInfoJni) --- is null");
        } else {
            Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
            requestId = JniAPI.nativeSetEmailTask(getDevice().getDeviceHandle(), getChannelId(), isEnable, timeTable);
        }
        return requestId;
    }

    /**
     * The reply arrives in getFtpTaskCallback, which keeps the result on the channel rather than
     * in the remote manager.
     */
    public int remoteGetFtpTaskInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetFtpTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * The reply arrives in getFloodlightCallback.
     */
    public int remoteGetFloodlightTaskJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetFloodlightTask(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * The reply arrives in getDayNightThresholdCallback.
     */
    public int remoteGetDayNightThresholdJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetDayNightThreshold(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * The reply arrives in getZoomAndFocusInfoCallback.
     */
    public int remoteGetZoomAndFocusInfoJni() {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeGetZoomAndFocusInfo(device.getDeviceHandle(), getChannelId());
        }
        return requestId;
    }

    /**
     * Moves zoom or focus, chosen by isZoom, with val passed unchanged.
     */
    public int remoteSetZoomOrFocusJni(boolean isZoom, int val) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteGetFtpTaskInfoJni) --- device is null");
        } else {
            requestId = JniAPI.nativeStartZoomFocus(device.getDeviceHandle(), getChannelId(), isZoom, val);
        }
        return requestId;
    }

    public int remoteSetFloodlightTaskJni(boolean isOpen, boolean isAutoOpen) {
        int requestId = -1;
        Device device = getDevice();
        if (device == null) {
            Log.e("Channel", "(remoteSetFloodlightTaskJni) --- device is null");
        } else {
            requestId = JniAPI.nativeSetFloodlightTask(device.getDeviceHandle(), getChannelId(), isOpen, isAutoOpen);
        }
        return requestId;
    }

    /**
     * Returns -1 with no device, otherwise the native code.
     */
    public int remoteSetDayNightThresholdJni(final int iLuxThreshold,
                                             final int iTaskState) {

        int retCode;
        final Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(remoteSetFloodlightTaskJni) --- device is null");
            retCode = -1;
        } else {
            Log.d("Channel", "(remoteSetFloodlightTaskJni) --- mode = " + iTaskState);
            retCode = JniAPI.nativeSetDayNightThreshold(device.getDeviceHandle(), getChannelId(), iLuxThreshold, iTaskState);
        }

        return retCode;
    }


    public int remoteSetFloodlightManualJni(final int iLightingTime,
                                             final boolean isEnable) {

        int retCode;
        final Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(remoteSetFloodlightTaskJni) --- device is null");
            retCode = -1;
        } else {
            retCode = JniAPI.nativeSetFloodlightManual(device.getDeviceHandle(), getChannelId(), isEnable, iLightingTime);
        }

        return retCode;
    }

    /**
     * The FTP setter writes no preference flag, unlike the email, audio and record setters.
     */
    public int remoteSetFtpTaskInfoJni(final boolean isSet, final int[] timeArray) {
        int retCode;
        if (null == getDevice()) {
            Log.e("Channel", "(remoteSetEmailTaskInfoJni) --- is null");
            retCode = -1;
        } else {

            retCode = JniAPI.nativeSetFtpTask(
                    getDevice().getDeviceHandle(),
                    getChannelId(),
                    isSet,
                    timeArray);
        }
        return retCode;
    }

    /**
     * The reply arrives in getAudioTaskCallback.
     */
    public int remoteGetAudioTaskInfoJni() {
        int retCode;
        final Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(remoteGetAudioTaskInfoJni) --- device is null");
            retCode = -1;
        } else {
            retCode = JniAPI.nativeGetAudioTask(device.getDeviceHandle(), getChannelId());
        }

        return retCode;
    }

    /**
     * Marks the sound setting as changed in shared preferences before sending the schedule.
     */
    public int remoteSetAudioTaskInfoJni(final boolean isSet, final int[] timeArray) {
        int retCode;
        if (null == getDevice()) {
            Log.e("Channel", "(remoteSetAudioTaskInfoJni) --- is null");
            retCode = -1;
        } else {
            Utility.setShareFileData(Utility.getApplicationContext(),
                    "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

            retCode = JniAPI.nativeSetAudioTask(getDevice().getDeviceHandle(),
                    getChannelId(),
                    isSet,
                    timeArray);
        }
        return retCode;
    }

    /**
     * Toggle-only variant: sets the sound flag and sends just the enable state, with no schedule.
     */
    public int remoteSetAudioTaskInfoJni(final boolean isSet) {
        int retCode;
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        retCode = JniAPI.nativeRemoteSetAudioTask(getDevice().getDeviceHandle(),
                getChannelId(),
                isSet);
        return retCode;
    }


    /**
     * Toggle-only variant for email: sets the email flag and sends just the enable state.
     */
    public int remoteSetEmailTaskInfoJni(final boolean isSet) {
        int retCode;
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
        retCode = JniAPI.nativeRemoteSetEmailTask(getDevice().getDeviceHandle(),
                getChannelId(),
                isSet);
        return retCode;
    }

    /**
     * Toggle-only variant for recording: sets the record flag and sends just the enable state.
     */
    public int remoteSetRecordTaskInfoJni(final boolean isSet) {
        int retCode;
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
        retCode = JniAPI.nativeRemoteSetRecordSchedule(getDevice().getDeviceHandle(),
                getChannelId(),
                isSet);
        return retCode;
    }

    /**
     * The reply arrives in getRecordScheduleCallback.
     */
    public int remoteGetRecordTaskInfoJni() {
        int retCode = 0;
        final Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(nativeGetRecordSchedule) --- device is null");
            retCode = -1;
        } else {
            retCode = JniAPI.nativeGetRecordSchedule(device.getDeviceHandle(), getChannelId());
        }

        return retCode;
    }

    /**
     * Marks the record setting as changed in shared preferences before sending the schedule.
     */
    public int remoteSetRecordSchedule(final boolean isSet, final int[] timeArray) {
        int retCode;
        if (null == getDevice()) {
            Log.e("Channel", "(remoteSetRecordSchedule) --- is null");
            retCode = -1;
        } else {
            Utility.setShareFileData(Utility.getApplicationContext(),
                    "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
            retCode = JniAPI.nativeSetRecordSchedule(getDevice().getDeviceHandle(), getChannelId(), isSet, timeArray);
        }
        return retCode;
    }

    /**
     * The buzzer setter writes no preference flag; the buzzer reply arrives in
     * getBuzzerTaskCallback.
     */
    public int remoteSetBuzzerTaskInfoJni(final Boolean isSet,
                                final int[] timeArray) {
        int retCode;
        if (null == getDevice()) {
            Log.e("Channel", "(remoteSetBuzzerSchedule) --- is null");
            retCode = -1;
        } else {

            retCode = JniAPI.nativeSetBuzzerSchedule(getDevice().getDeviceHandle(),
                    getChannelId(),
                    isSet,
                    timeArray);
        }

        return retCode;
    }

    /////////////////////////////////////////////////////
    // PTZ JNI interface
    /////////////////////////////////////////////////////
    public Boolean ptzStop() {
        // Each PTZ wrapper below returns true only for a native code of 0 and passes the speed
        // unchanged.
        return JniAPI.nativePTZStop(getDevice().getDeviceHandle(), getChannelId()) == 0;
    }

    public Boolean ptzUp(final int iSpeed) {
        return JniAPI.nativePTZUp(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzUpLeft(final int iSpeed) {
        return JniAPI.nativePTZUpLeft(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzLeft(final int iSpeed) {
        return JniAPI.nativePTZLeft(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzUpRight(final int iSpeed) {
        return JniAPI.nativePTZUpRight(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzDown(final int iSpeed) {
        return JniAPI.nativePTZDown(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzDownLeft(final int iSpeed) {
        return JniAPI.nativePTZDownLeft(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzDownRight(final int iSpeed) {
        return JniAPI.nativePTZDownRight(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzRight(final int iSpeed) {
        return JniAPI.nativePTZRight(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzFocusFar(final int iSpeed) {
        return JniAPI.nativePTZFocusFar(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzFocusNear(final int iSpeed) {
        return JniAPI.nativePTZFocusNear(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzIrisOpen(final int iSpeed) {
        return JniAPI.nativePTZIrisOpen(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzIrisClose(final int iSpeed) {
        return JniAPI.nativePTZIrisClose(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzScanAuto(final int iSpeed) {
        return JniAPI.nativePTZScanAuto(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzZoomIn(final int iSpeed) {
        return JniAPI.nativePTZZoomIn(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    public Boolean ptzZoomOut(final int iSpeed) {
        return JniAPI.nativePTZZoomOut(getDevice().getDeviceHandle(),
                getChannelId(), iSpeed)
                == 0;
    }

    /**
     * Resets all 64 names to "" before requesting, so presets the device does not report stay
     * empty. A return of 0 or -113 both count as success.
     */
    public Boolean ptzPresetGet() {
        initPresetInfoList();
        final int iRet;
        iRet = JniAPI.nativeRemoteGetPresets(getDevice().getDeviceHandle(), getChannelId());
        return (iRet == 0) || (-113 == iRet);
    }

   /**
    * @func:  Set device PTZ preset list Point
    * @param: point         from 0
    *
    * @param: presetName    preset name
    *
    * @return  0:成功， 其它:失败
    *
    */
    public int ptzPresetSet(final int point, final String presetName) {
        // Ids above 63 are rejected with -1 before any native call, matching the 64 name slots.
        return point > 63
                ? -1
                : JniAPI.nativeRemoteSetPreset(getDevice().getDeviceHandle(),
                    getChannelId(), point, presetName);
    }

   /**
    * @func:  Delete the preset name in preset list point
    * @param: point        from 0
    *
    * @return  true: 成功， false:失败
    *
    */
    public Boolean ptzPresetDelete(final int point) {
        // Rejects ids above 63. The list check fails only when there is no list, since empty slots
        // hold "" rather than null. Success is judged by BC_RSP_CODE.isFailedNoCallback on the
        // native code.
        if (point > 63) {
            return false;
        }
        if (mPTZPresetInfoList == null
                || mPTZPresetInfoList.get(point) == null) {
            Log.e("Channel", "(ptzPresetDelete) --- mPTZPresetInfoList error");
            return false;
        }

        final int ret =
            JniAPI.nativeRemoteRemovePreset(
                    getDevice().getDeviceHandle(), getChannelId(), point);
        return !BC_RSP_CODE.isFailedNoCallback(ret);
    }

    /**
     * @func:  Invoke the preset name in preset list point
     * @param: point        from 0
     *
     * @return  true: 成功， false:失败
     *
     */
     public Boolean ptzPresetInvoke(final int point) {
         // Same guards as delete, but success here means a native code of exactly 0.
         if (point > 63) {
             return false;
         }
         if (mPTZPresetInfoList == null
                 || mPTZPresetInfoList.get(point) == null) {
             Log.e("Channel", "(ptzPresetInvoke) --- mPTZPresetInfoList error");
             return false;
         }

         final int ret =
             JniAPI.nativeRemotePresetInvoke(
                     getDevice().getDeviceHandle(), getChannelId(), point);
         return ret == 0;
     }
    /////////////////////////////////////////////////////
    // end of PTZ JNI interface
    /////////////////////////////////////////////////////

    public int getCruiseInfoJni() {
        // The reply arrives in getCruiseCallback.
        return JniAPI.nativeRemoteGetCruises(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * The point, time and speed arrays are parallel, one entry per cruise point.
     */
    public int setCruiseInfoJni(int[] cruisPointList, int[] cruisTimeList, int[] cruisSpeedList,
                         String cruisName, int isCruisStared) {
        return JniAPI.nativeRemoteSetCruises(getDevice().getDeviceHandle(),
                getChannelId(),
                cruisPointList,
                cruisTimeList,
                cruisSpeedList,
                cruisName,
                isCruisStared);
    }

    public int invokeCruiseJni() {
        return JniAPI.nativeRemoteCruiseInvoke(getDevice().getDeviceHandle(), getChannelId());
    }

    public int stopCruiseJni() {
        return JniAPI.nativeRemoteCruiseStop(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * Receives the live socket state. On the first call it registers one delegate for all realplay
     * results, which moves this channel's preview from OPENING to WAITING_STREAM, OPEN_FAILED or
     * OPEN_TIME_OUT and leaves other states alone. A state other than 2 queues stopLive, and the
     * post carries 0 for state 2 and -1 otherwise.
     */
    public void liveStateCallBack(final int channelState) {
        int ret;

        Log.d("Channel", "(liveStateCallBack) --- channel " + getChannelId()
                + " state: " + channelState);
        if (mLiveOpenCallbackDelegate == null) {
            mLiveOpenCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(final Object callbackObj, final int ret) {
                    // The delegate receives realplay messages for every channel, so it first
                    // compares the message object with this channel.
                    if (callbackObj.equals(Channel.this)) {
                        if (PREVIEW_STATUS_OPENING == getPreviewStatus()) {
                            setPreviewStatus(PREVIEW_STATUS_WAITING_STREAM);
                        }
                    }
                }

                @Override
                public void failCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (PREVIEW_STATUS_OPENING == getPreviewStatus()) {
                            setPreviewStatus(PREVIEW_STATUS_OPEN_FAILED);
                        }
                    }
                }

                @Override
                public void timeoutCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (PREVIEW_STATUS_OPENING == getPreviewStatus()) {
                            setPreviewStatus(PREVIEW_STATUS_OPEN_TIME_OUT);
                        }
                    }
                }
            };

            UIHandler.getInstance().
                    addCallbackToAll(BC_CMD_E.E_BC_CMD_REALPLAY, mLiveOpenCallbackDelegate);
        }

        // stop live unless the socket state is success (2)
        if (2 != channelState) {
            // stopLive is queued through the device's post rather than run inside this callback.
            getDevice().post(new Runnable() {
                @Override
                public void run() {
                    stopLive();
                }
            });
        }

        ret = 2 == channelState ? 0 : -1;

        UIHandler.getInstance().postMessage(this, BC_CMD_E.E_BC_CMD_REALPLAY.getValue(), ret);
    }

    /**
     * Makes a frame object matching a new width and height and registers it through
     * nativeSetChannelPreviewFrameObj. Non-positive or unchanged sizes do nothing.
     */
    public void previewDirectBufferCallback(final int width, final int height) {
        if (width > 0 && height > 0
                && (mPreviewFrameData == null || width != mPreviewFrameData.getWidth()
                || height != mPreviewFrameData.getHeight())) {
            mPreviewFrameData = new YUVFrameData(width, height);
            mPreviewFrameData.setStreamType(getStreamType());
            JniAPI.nativeSetChannelPreviewFrameObj(getDevice().getDeviceHandle(),
                    getChannelId(), mPreviewFrameData);
        }
    }

    /**
     * Handles each preview frame: copies pixel data when asked, records type and pts, updates the
     * delay verdict and notifies preview observers.
     */
    public void previewFrameCallback(final boolean isCopyFrame,
                              final byte[] rawYUV, final byte[] UVData,
                              final int YUVType, final int width, final int height,
                              final long pts, final long delay) {
        // Pixel data is copied only when isCopyFrame is set and both planes are present; otherwise
        // only type and pts change on the existing frame object.
        if (isCopyFrame && rawYUV != null && UVData != null) {
            synchronized (mPreviewFrameLock) {
                // A size change replaces the frame object, tagged with the current preview stream
                // type.
                if (mPreviewFrameData == null || width != mPreviewFrameData.getWidth()
                        || height != mPreviewFrameData.getHeight()) {
                    mPreviewFrameData = new YUVFrameData(width, height);
                    mPreviewFrameData.setStreamType(getStreamType());
                }

                mPreviewFrameData.putYUVData(rawYUV, UVData);
            }
        }

        // Type and pts are set outside the frame lock on whichever frame object is current.
        mPreviewFrameData.setYUVType(YUVType);
        mPreviewFrameData.setPts(pts);

        // The first frame, or a pts that runs backwards, resets the baseline so the delta is 0
        // rather than negative.
        if (mPreviewLastPts < 0 || mPreviewLastPts > pts) {
            mPreviewLastPts = pts;
        }
        final long deltaPts = pts - mPreviewLastPts;
        mPreviewLastPts = pts;
        // A pts jump above 2500 marks DELAY at once. Otherwise a delay above 2000 must last more
        // than ten seconds of wall time to become DELAY, and a delay at or below 2000 must last as
        // long to become NODELAY; until then the state is UNKNOW. For example, pts 1000 then 4000
        // gives delta 3000 and DELAY, and a steady delay of 2500 reads UNKNOW for ten seconds,
        // then DELAY.
        if (deltaPts > 2500L) {
            mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.DELAY;
        } else if (delay > 2000L) {
            // Entering a delayed phase stamps its start once; later delayed frames keep that
            // start.
            if (!mIsPreviewDelay) {
                mIsPreviewDelay = true;
                mPreviewDelayStart = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - mPreviewDelayStart > 10 * 1000) {
                mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.DELAY;
            } else {
                mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.UNKNOW;
            }
        } else {
            // Leaving a delayed phase restarts the clock, so NODELAY needs ten seconds of
            // recovery.
            if (mIsPreviewDelay) {
                mIsPreviewDelay = false;
                mPreviewDelayStart = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - mPreviewDelayStart > 10 * 1000) {
                mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.NODELAY;
            } else {
                mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.UNKNOW;
            }
        }
        // Observers are notified on every frame, whether or not pixels were copied.
        mPreviewObservable.previewVideoDataChanged();
    }

    /**
     * Stores each audio chunk with its sample rate and channel count under the audio lock, then
     * notifies observers outside the lock.
     */
    public void previewAudioCallback(final byte[] audioData, final int dataLen,
                              final int nSamplesPerSec, final int nChannels) {
        synchronized (mPreviewAudioLock) {
            if (null == mPreviewAudioData) {
                mPreviewAudioData = new BCAudioData();
            }
            mPreviewAudioData.putDataWithByteBuffer(audioData, dataLen);
            mPreviewAudioData.setSampleRate(nSamplesPerSec);
            mPreviewAudioData.setChannels(nChannels);
        }
        mPreviewObservable.previewAudioDateChanged();
    }

    /**
     * True when no search is being buffered, or the buffer finished with files or with none; a
     * buffer still searching gives false.
     */
    public boolean isSearchFinished() {
        return null == mFileBuffer
                || PlaybackSearchInfo.SEARCH_STATUS.SUCCEED == mFileBuffer.getStatus()
                || PlaybackSearchInfo.SEARCH_STATUS.NO_FILE == mFileBuffer.getStatus();
    }

    public boolean isSearching() {
        return !isSearchFinished();
    }

    /**
     * Receives one recording-search result per call, or an end marker. Results from other
     * sequences are dropped, an error drops the buffer, the end marker settles the status, and
     * each valid file is added under the channel's monitor. Every handled call posts cmd and
     * respondCode.
     */
    public void playbackRFSCallback(final int cmd, final int respondCode,
            final String sFileName, final String id, final int iFileType,
            final String sStartTime, final String sEndTime,
            final int iFileSize, final int iStreamType,
            final int iSearchSequence, final boolean isMdAlarm,
            final boolean isPeopleAlarm, final boolean isVehicleAlarm) {
        if (null == mFileBuffer) {
            return;
        }

        // The expected sequence comes from the in-progress buffer, not from the published result.
        final int realSequence = mFileBuffer.getSearchSequence();
        // Accepts the buffer's own sequence or that sequence plus 1024; any other value belongs to
        // an earlier search.
        if (!(realSequence == iSearchSequence || realSequence + 1024 == iSearchSequence)) {
            // This result is from an old operation, abandon it
            return;
        }

        // Error happen, return directly
        if (0 != respondCode) {
            // An error drops the buffer, so isSearchFinished reports true, and the error code is
            // posted.
            mFileBuffer = null;
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
            return;
        }

        // A missing name or time, or a size of 0, marks the end of results.
        if (sFileName == null || sStartTime == null || sEndTime == null || iFileSize == 0) {
            Log.e("Channel", "(playbackRFSCallback) --- search over ");
            // With files the buffer becomes SUCCEED and is cached. With none it becomes NO_FILE,
            // except for append searches, which keep the status of the data they extend.
            if (null != mFileBuffer
                    && mFileBuffer.getRemoteFiles().size() > 0) {
                mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SUCCEED);
                cachePlaybackFiles();
            } else if (null != mFileBuffer
                    && !PlaybackSearchInfo.getIsAppendSequence(iSearchSequence)) {
                mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.NO_FILE);
            }

            // Append searches are published here. A fresh search stays in mFileBuffer until
            // consumePlaybackBuffer or usePartialPlaybackFile moves it.
            if (PlaybackSearchInfo.getIsAppendSequence(iSearchSequence)) {
                consumePlaybackBuffer();
            }

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
            return;
        }

        // Monitor shared with getRemoteFilesOfAlarmInSchedule and playbackAlarmFSCallback.
        synchronized (this) {
            final Calendar startCalendar = Utility.getCalendarByString(sStartTime);
            final Calendar endCalendar = Utility.getCalendarByString(sEndTime);

            // Entries whose times cannot be parsed are dropped without a post.
            if (startCalendar == null || endCalendar == null) {
                return;
            }

            final RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
            remoteFileInfo.setFileName(sFileName);
            remoteFileInfo.setID(id);
            remoteFileInfo.setFileType(iFileType);
            remoteFileInfo.setFileSize(iFileSize);
            remoteFileInfo.setFileStartTime(startCalendar);
            remoteFileInfo.setFileEndTime(endCalendar);
            remoteFileInfo.setStreamType(iStreamType);
            remoteFileInfo.setChannelId(getChannelId());
            remoteFileInfo.setDeviceId(getDeviceId());
            remoteFileInfo.setIsSupportPlaybackCover(getDevice().getIsSupportPlaybackCover());
            remoteFileInfo.setIsMdAlarm(isMdAlarm);
            remoteFileInfo.setIsPeopleAlarm(isPeopleAlarm);
            remoteFileInfo.setIsVehicleAlarm(isVehicleAlarm);
            remoteFileInfo.setIsAiType(getIsSupportAi());

            Log.d("Channel", "playbackRFSCallback: isPeopleAlarm = " + isPeopleAlarm + " isVehicleAlarm = "
                    + isVehicleAlarm + " type = " + iFileType);

            if (null != mFileBuffer) {
                mFileBuffer.addRemoteFile(remoteFileInfo);
            }
        }

        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * Receives alarm-video results under the channel monitor. Errors post at once; a finish flag
     * of 1 sets SUCCEED or NO_FILE by file count and posts; results whose sequence differs from
     * the current alarm search are dropped silently.
     */
    public void playbackAlarmFSCallback(final int cmd, final int respondCode,
                                 final String id, final String fileName, final String startTime,
                                 final String endTime, final int sequence, final int fileNum,
                                 final int isFinish, final boolean isMdAlarm,
                                 final boolean isPeopleAlarm, final boolean isVehicleAlarm) {
        synchronized (this) {
            if (respondCode != 0 || mAlarmBuffer == null) {
                UIHandler.getInstance().postMessage(this, cmd,
                        respondCode);
                return;
            }

            final int callingSeq = mAlarmBuffer.getAlarmSearchSequence();

            // The finish flag is checked before the sequence, so a finish report settles the
            // status whichever search sent it.
            if (isFinish == 1) {
                mAlarmBuffer.setStatus(mAlarmBuffer.getFiles().size() > 0 ? AlarmInScheduleSearchInfo.SEARCH_STATUS.SUCCEED : AlarmInScheduleSearchInfo.SEARCH_STATUS.NO_FILE);
                UIHandler.getInstance().postMessage(this, cmd,
                        respondCode);

                return;
            }

            if (sequence != callingSeq) {
                return;
            }
            if (startTime == null || endTime == null || fileName == null) {
                return;
            }
            final Calendar startCalendar = Utility.getCalendarByString(startTime);
            final Calendar endCalendar = Utility.getCalendarByString(endTime);
            Log.d("Channel","playbackAlarmFSCallback: startCalendar : " + startTime + " endTime = " + endTime + " fileName = " + fileName);
            if (startCalendar == null || endCalendar == null) {
                return;
            }
            final RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
            remoteFileInfo.setFileName(fileName);
            remoteFileInfo.setID(id);
            remoteFileInfo.setFileStartTime(startCalendar);
            remoteFileInfo.setFileEndTime(endCalendar);
            // Every alarm file is stored with file type 4.
            remoteFileInfo.setFileType(4);
            remoteFileInfo.setIsMdAlarm(isMdAlarm);
            remoteFileInfo.setIsPeopleAlarm(isPeopleAlarm);
            remoteFileInfo.setIsVehicleAlarm(isVehicleAlarm);
            remoteFileInfo.setIsAiType(getIsSupportAi());
            Log.d("Channel", "playbackAlarmFSCallback: isMdAlarm = " + isMdAlarm + "isPeopleAlarm = " + isPeopleAlarm + " isVehicleAlarm = " + isVehicleAlarm);
            mAlarmBuffer.addRemoteAlarmFile(remoteFileInfo);
        }

        UIHandler.getInstance().postMessage(this, cmd,
                respondCode);
    }

    /**
     * On the first call, registers one delegate for playback-by-name results that moves this
     * channel from OPENING to WAITING_STREAM, OPEN_FAILED or OPEN_TIME_OUT. It then posts 0 for
     * state 2 and -1 otherwise.
     */
    public void playbackStateCallBack(final int channelState) {
        if (mPlaybackOpenCallbackDelegate == null) {
            mPlaybackOpenCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (PLAYBACK_STATUS_OPENING == getPlaybackStatus()) {
                            setPlaybackStatus(PLAYBACK_STATUS_WAITING_STREAM);
                        }
                    }
                }

                @Override
                public void failCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (PLAYBACK_STATUS_OPENING == getPlaybackStatus()) {
                            setPlaybackStatus(PLAYBACK_STATUS_OPEN_FAILED);
                        }
                    }
                }

                @Override
                public void timeoutCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (PLAYBACK_STATUS_OPENING == getPlaybackStatus()) {
                            setPlaybackStatus(PLAYBACK_STATUS_OPEN_TIME_OUT);
                        }
                    }
                }
            };

            UIHandler.getInstance().
                    addCallbackToAll(BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME,
                            mPlaybackOpenCallbackDelegate);
        }

        // This method is also registered for playback by time, but it always posts the by-name
        // command value.
        final int ret =
                2 == channelState ? 0 : -1;

        UIHandler.getInstance().
                postMessage(this, BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME.getValue(), ret);
    }

    // 回放视频分辨率和流库数保存 - 原始数据

    public void playbackDirectBufferCallback(int width, int height) {
        // Playback counterpart of previewDirectBufferCallback; the frame takes the playback stream
        // selection instead of the preview stream type.
        if (width <= 0 || height <= 0) {

            // 过滤无效重置分辨率
            return;
        }

       //第二个条件保证了只有当播放视频分辨率发变化时，实例mPlaybackFrameData才会重新创建
        if (mPlaybackFrameData == null || width != mPlaybackFrameData.getWidth() || height != mPlaybackFrameData.getHeight()) {

            // 初始化数据大小
            mPlaybackFrameData = new YUVFrameData(width, height);
            mPlaybackFrameData.setStreamType(getPlaybackStreamSel());

            // 保存到Native层
            JniAPI.nativeSetChannelPlaybackFrameObj(getDevice().getDeviceHandle(), getChannelId(), mPlaybackFrameData);
        }
    }

    /**
     * 播放帧数据回调
     *
     * @param haveNewFrame   是否需要拷贝新的帧数据
     * @param y              y
     * @param u              uv
     * @param yuvType        YUV类型
     * @param width          W
     * @param height         H
     * @param pts            时间戳
     */
    public void playbackFrameCallback(final boolean haveNewFrame, final byte[] y, final byte[] u, final int yuvType, final int width, final int height, final long pts) {
        // Copies playback pixels when haveNewFrame is set and both planes exist, replacing the
        // frame object on a size change. Type and pts are set on every call before playback
        // observers are told.
        Log.d("Channel", "playbackFrameCallback: aaaa");
        // 设置新的帧
        if (haveNewFrame && y != null && u != null) {

            // 保存帧数据
            synchronized (mPlaybackFrameLock) {

                // 是否初始化完成
                if (mPlaybackFrameData != null && width == mPlaybackFrameData.getWidth() && height == mPlaybackFrameData.getHeight()) {

                    // 更新帧数据
                    mPlaybackFrameData.putYUVData(y, u);

                } else {

                    // 初始化保存播放视频数据列表
                    mPlaybackFrameData = new YUVFrameData(width, height);
                    mPlaybackFrameData.setStreamType(getPlaybackStreamSel());

                    mPlaybackFrameData.putYUVData(y, u);
                }
            }

        }//if (y != null)


        mPlaybackFrameData.setYUVType(yuvType);
        // 用于获取帧绘制时间
        mPlaybackFrameData.setPts(pts);


        mPlaybackObservable.playbackVideoDataChanged();
    }

    /**
     * 播放音频数据回调
     *
     * @param frameData  音频数据
     * @param frameSize  音频数据大小
     * @param sampleRate 采样率
     * @param channel    channel
     */
    public void playbackAudioCallback(final byte[] frameData, final int frameSize, final int sampleRate, final int channel) {
        // 保存帧数据
        synchronized (mPlaybackAudioLock) {
            // Created on the first chunk and dropped by closePlayBack.
            if (mPlaybackAudioData == null) {
                mPlaybackAudioData = new BCAudioData();
            }

            mPlaybackAudioData.putDataWithByteBuffer(frameData, frameSize);

            //传递采样率
            mPlaybackAudioData.setSampleRate(sampleRate);

            //传递声道数channel
            mPlaybackAudioData.setChannels(channel);

        }

        // 通知播放

        mPlaybackObservable.playbackAudioDateChanged();

    }


    // 扩展属性 - OSD


    /**
     * 通道OSD回调
     */

    public void OSDCallback(int msgType, int msgId, byte[] channerNameBytes, boolean isDisPlayOsdName,
                            int nameLocaltion, boolean isDisPlayDate, int dateLocaltion, boolean isUseBackground, boolean watermark,
                            int watermarkLocaltion) {
        // Decodes the channel name as UTF-8, leaving "" if decoding fails, and saves it as the OSD
        // name before checking the remote manager, so the name is stored even when no OSD data can
        // be kept. With a manager, every OSD field is copied and msgType with msgId is posted;
        // without one nothing is posted.
        String channelName = "";
        try {
            channelName = new String(channerNameBytes, "utf8");

        } catch (Exception e) {

        }

        //将名字保存到数据库当中
        setOsdName(channelName);


        if (mChannelRemoteManager == null) {

            Log.e("Channel", "(OSDCallback) --- mChannelRemoteManager is null");

        } else {

            // 生成OSD数据
            if (mChannelRemoteManager.getOSDData() == null) {

                mChannelRemoteManager.setOSDData(new OSDData());
            }

            // 保存返回数据
            mChannelRemoteManager.getOSDData().setChannelName(channelName);
            mChannelRemoteManager.getOSDData().setIsDisplayName(isDisPlayOsdName);
            mChannelRemoteManager.getOSDData().setNamePosition(nameLocaltion);
            mChannelRemoteManager.getOSDData().setIsDisPlayDate(isDisPlayDate);
            mChannelRemoteManager.getOSDData().setDatePosition(dateLocaltion);
            mChannelRemoteManager.getOSDData().setIsUseBackground(isUseBackground);
            mChannelRemoteManager.getOSDData().setIsWaterMask(watermark);
            mChannelRemoteManager.getOSDData().setWaterMaskPosition(watermarkLocaltion);


            // 通知界面
            UIHandler.getInstance().postMessage(this, msgType, msgId);


        }
    }


    /**
     * Non-null, because setDBChannelInfo defaults the column to "".
     */
    private String getOsdName() {

        return mDBChannelInfo.getOsdName();
    }


    /**
     * Writes the row to the database only when the name differs; database errors are swallowed.
     */
    private void setOsdName(String channelName) {

        // 如果有修改，新赋值并保存，否则不处理

        if (!mDBChannelInfo.getOsdName().equals(channelName)) {

            mDBChannelInfo.setOsdName(channelName);

            //将它写入到数据库当中
            try {
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);

            } catch (Exception e) {

            }
        }
    }



    /**
     * LED getLed状态回调
     *
     * @param msgId          msgId
     * @param errorId        errorId
     * @param version        version
     * @param irLedStatus    红外灯状态
     * @param mainLedStatus  指示灯状态
     */

    public void getLedCallback(int msgId, int errorId, int version, int irLedStatus, int mainLedStatus) {

        // Stores the infrared and indicator light states and the version, creating the LED state
        // on first use.
        if (mChannelRemoteManager == null) {

            Log.e("Channel", "(getLedCallback) ---mChannelRemoteManager is null");

        } else {

            if (mChannelRemoteManager.getLedState() == null) {

                mChannelRemoteManager.setLedState(new LedState());

            }

            LedState ledInfo = mChannelRemoteManager.getLedState();

            // 保存先状态
            ledInfo.setInfraredLightState(irLedStatus);
            ledInfo.setVersion(version);
            ledInfo.setIndicatorLightState(mainLedStatus);

            // 通知界面
            UIHandler.getInstance().postMessage(this, msgId, errorId);

        }
    }


    /**
     * 获取设备动检状态回调
     *
     * @param enable             是否使能
     * @param isNew              是否新版本
     * @param defaultSensitivity 默认灵敏度
     * @param enables            各时段是否使能
     * @param priorities         各时段优先级
     * @param startHour          各时段开始小时
     * @param startMin           各时段开始分钟
     * @param endHour            各时段结束小时
     * @param endMin             各时段结束分钟
     * @param sensitivities      各时段灵敏度
     * @param timeTable          时间表
     * @param recordChannels     录像通道
     * @param isSendEmail        是否发送邮件
     * @param isAudioWarning     是否声音报警
     * @param isSendPush         是否推送
     * @param width              区域宽
     * @param height             区域高
     */
    public void mdCallback(int msgId, int errorId, boolean enable, boolean isNew, int defaultSensitivity, byte[] enables, byte[] priorities, byte[] startHour, byte[] startMin, byte[] endHour, byte[] endMin, byte[] sensitivities, int[] timeTable, byte[] recordChannels, boolean isSendEmail, boolean isAudioWarning, boolean isSendPush, int invalid, int usePIR, boolean[] scopes, int width, int height) {

        // Rebuilds the motion-detection settings from the reply. Unlike most callbacks, it creates
        // the remote manager when it is missing instead of returning.
        if (mChannelRemoteManager == null) {

            Log.e("Channel", "(mdCallback) --- mChannelRemoteManager is null");

            mChannelRemoteManager = new ChannelRemoteManager();
        }

        if (mChannelRemoteManager.getMDDetector() == null) {

            mChannelRemoteManager.setMDDetector(new MDetector());

        }

        // 获取动检状态
        MDetector detector = mChannelRemoteManager.getMDDetector();

        detector.setIsEnable(enable);

        detector.setIsSendEmail(isSendEmail);

        detector.setIsAudioWarning(isAudioWarning);

        detector.setIsSendPush(isSendPush);

        // 生成动检时段列表
        detector.getSensitivities().clear();

        // The period count is the shortest of the seven per-period arrays, so one short array
        // limits all of them; lengths 4, 4, 4, 4, 4, 4 and 3 give 3 periods.
        int sensitivityCount = Math.min(Math.min(Math.min(startHour.length, startMin.length), Math.min(endHour.length, endMin.length)),
                Math.min(sensitivities.length, Math.min(enables.length, priorities.length)));
        for (int i = 0; i < sensitivityCount; i++) {

            Sensitivity sensitivity = new Sensitivity();

            sensitivity.setStartHour(startHour[i]);

            sensitivity.setStartMin(startMin[i]);

            sensitivity.setEndHour(endHour[i]);

            sensitivity.setEndMin(endMin[i]);

            sensitivity.setSensitivity(sensitivities[i]);

            // Only a byte of exactly 1 enables a period.
            sensitivity.setIsEnable(enables[i] == 1);

            sensitivity.setPriority(priorities[i]);

            detector.getSensitivities().add(sensitivity);
        }

        // 设置版本
        detector.setIsNewVersion(isNew);

        detector.setDefaultValue(defaultSensitivity);

        // 录像通道
        detector.setRecordChannels(recordChannels);

        detector.setTimeTable(timeTable);

        detector.setInvalid(invalid);

        detector.setUsePIR(usePIR);

        // The scope mask is kept with its grid width and height so the zone can be redrawn.
        detector.setScopeMask(scopes);
        detector.setscopeWidth(width);
        detector.setscopeHeight(height);

        UIHandler.getInstance().postMessage(this, msgId, errorId);



    }

    /**
     * 获取邮件推送回调
     *
     * @param isEnable 是否使能
     */
    public void getEmailTaskCallback(int msgId, int errorId, boolean isEnable, int xmlVer, int[] timeTable, int alarmInTypes) {

        // Stores email task version, enable, schedule and alarm-input types, creating the info on
        // first use; nothing is posted without a manager.
        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(getEmailTaskCallback) --- mChannelRemoteManager is null");
        } else {

            if (mChannelRemoteManager.getEmailTaskInfo() == null) {
                mChannelRemoteManager.setEmailTaskInfo(new EmailTaskInfo());
            }

            EmailTaskInfo emailTaskInfo = mChannelRemoteManager.getEmailTaskInfo();
            emailTaskInfo.setXmlVer(xmlVer);
            emailTaskInfo.setIsEnable(isEnable);
            emailTaskInfo.setTimeTable(timeTable);
            emailTaskInfo.setAlarmInTypes(alarmInTypes);

            Log.d("Channel", "getEmailTaskCallback: alarmInTypes = " + alarmInTypes);
            UIHandler.getInstance().postMessage(this, msgId, errorId);
        }

    }




    /**
     * 获取蜂鸣器推送配置回调
     *
     * @param isEnable     是否使能
     */
    public void getBuzzerTaskCallback(int msgId, int errorId, boolean isEnable, int[] timeTable, int alarmInTypes) {
        // Same pattern for the buzzer task, which has no version field.
        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(getEmailTaskCallback) --- mChannelRemoteManager is null");
        } else {
            if (mChannelRemoteManager.getBuzzerTaskInfo() == null) {
                mChannelRemoteManager.setBuzzerTaskInfo(new BuzzerTaskInfo());
            }
            BuzzerTaskInfo buzzerTaskInfo = mChannelRemoteManager.getBuzzerTaskInfo();
            buzzerTaskInfo.setIsEnable(isEnable);
            buzzerTaskInfo.setTimeTable(timeTable);
            buzzerTaskInfo.setAlarmInTypes(alarmInTypes);

            UIHandler.getInstance().postMessage(this, msgId, errorId);
        }
    }

    /**
     * Builds a new FTP info on each call and keeps it on the channel rather than in the remote
     * manager, so it is posted even without a manager.
     */
    public void getFtpTaskCallback(int msgId, int errorId, boolean isEnable, int xmlVer, int[] timeTable) {


        FtpTaskInfo ftpTaskInfo = new FtpTaskInfo();
        ftpTaskInfo.setXmlVer(xmlVer);
        ftpTaskInfo.setIsEnable(isEnable);
        ftpTaskInfo.setTimeTable(timeTable);

        // 保存Ftp配置
        setFtpTaskInfoBean(ftpTaskInfo);
        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }



    /**
     * 获取推送配置回调
     *
     * @param isEnable 是否使能
     * @param alarmInTypes 报警输入类型
     */
    public void getPushTaskCallback(int msgId, int errorId, boolean isEnable, int version, int[] timeKey, int alarmInTypes) {
        // Stores push task version, enable, schedule and alarm-input types, creating the info on
        // first use.
        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(getPushTaskCallback) --- mChannelRemoteManager is null");
        } else {
            if (mChannelRemoteManager.getPushTaskInfo() == null) {
                mChannelRemoteManager.setPushTaskInfo(new PushTaskInfo());
            }

            PushTaskInfo pushTaskInfo = mChannelRemoteManager.getPushTaskInfo();
            pushTaskInfo.setXmlVer(version);
            pushTaskInfo.setIsEnable(isEnable);
            pushTaskInfo.setTimeTable(timeKey);
            pushTaskInfo.setAlarmInTypes(alarmInTypes);

            UIHandler.getInstance().postMessage(this, msgId, errorId);
        }
    }


    //获取通道版本号回调
    public void getChannelVersionCallback(int msgId, int errorId, String type) {

        //保存通道类型
        mChannelType = type;

        // The channel type string is stored in mChannelType before this post.
        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }


    //获取特定通道的定时摄影配置
    public void timeLapseCallback(int msgId, int errorId, int channel, int number, int enable, int type, String id, String property, int streamType, int frameRate, int interval, int isNeverEnd,
                                  int fYear, int fMonth, int fDay, int fHour, int fMinute, int fSecond,
                                  int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond,
                                  int[] valid, int[] startHour, int[] startMinute, int[] startSecond, int[] endHour, int[] endMinute, int[] endSecond, boolean isOverlay, int maxFileNum) {
        // 将获取的定时摄影配置保存到定时摄影对象当中
        TimeLapse timeLapse = new TimeLapse();

        // Converts the reported start and end into Calendars, subtracting one from each month
        // because Calendar months start at 0.
        Calendar from = Calendar.getInstance();
        from.set(fYear, fMonth - 1, fDay, fHour, fMinute, fSecond);
        Calendar to = Calendar.getInstance();
        to.set(nYear, nMonth - 1, nDay, nHour, nMinute, nSecond);

        ArrayList<TimeLapse.Duration> durationList = new ArrayList<>();
        // Schedule periods are limited to the shortest of the seven arrays.
        int durationCount = Math.min(Math.min(Math.min(valid.length, startHour.length), Math.min(startMinute.length, startSecond.length)),
                Math.min(endHour.length, Math.min(endMinute.length, endSecond.length)));
        for (int i = 0; i < durationCount; i++) {
            // A period is valid only for a flag of exactly 1.
            TimeLapse.Duration duration = new TimeLapse.Duration(startHour[i], startMinute[i], startSecond[i], endHour[i], endMinute[i], endSecond[i], valid[i] == 1);
            durationList.add(duration);
        }

        // Integer flags become booleans only for exactly 1, and the new object replaces mTimeLapse
        // as a whole.
        timeLapse.framRate = frameRate;
        timeLapse.number = number;
        timeLapse.from = from;
        timeLapse.to = to;
        timeLapse.durationList = durationList;
        timeLapse.isEnable = enable == 1;
        timeLapse.type = type;
        timeLapse.id = id;
        timeLapse.property = property;
        timeLapse.streamType = streamType;
        timeLapse.interval = interval;
        timeLapse.isNeverEnd = isNeverEnd == 1;
        timeLapse.overwrite = isOverlay;
        timeLapse.maxFileNum = maxFileNum;


        //对于定时摄影的配置，只存在于内存当中
        mTimeLapse = timeLapse;

        //发送信息更新UI
        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }

    // 获取定时摄影任务回调，接收所有的TimeLapseTaskData，加入到TimeLapseInfoData当中
    public void timeLapseTaskCallback(int msgId, int errorId, String id, String name, int type, int currentIndex) {
        // Collects time-lapse tasks one call at a time. Index 0 clears the list, an end marker of
        // type -1 with an empty id reverses the list and posts, and every other call appends.
        // Tasks A, B and C at indices 0, 1 and 2 followed by the marker leave C, B, A.
        if (mTimeLapseInfo == null) {
            mTimeLapseInfo = new TimeLapseInfoData();
        }

        // 判断一次回调的开始
        if (currentIndex == 0) {
            // If the marker itself arrives with index 0, the list is cleared first and an empty
            // list is posted.
            mTimeLapseInfo.getTimeLapseTaskDataList().clear();
        }

        // 判断一次回调的结束.如果结束，刷新UI
        if (type == -1 && TextUtils.isEmpty(id)) {

            // The list is reversed only at the end, so during collection it keeps arrival order.
            Collections.reverse(mTimeLapseInfo.getTimeLapseTaskDataList());

            UIHandler.getInstance().postMessage(this, msgId, errorId);

        } else {

            Log.d("Channel", "timeLapseTaskCallback: add TimeLapseTaskData"
                    + " channel = " + this
                    + "&list = " + mTimeLapseInfo.getTimeLapseTaskDataList());
            // 保存定时摄影任务
            mTimeLapseInfo.getTimeLapseTaskDataList().add(new TimeLapseTaskData(id, name, type));
        }
    }

    // 获取定时摄影相册日期回调
    public void timeLapseDateSearchCallback(int msgId, int errorId, int year, int[] divideDate, boolean isFinish, String taskId) {
        // For the task with a matching id, turns a 372-slot day map into dates. Each call clears
        // that task's dates first, and the finishing call reverses them and posts.
        if (mTimeLapseInfo.getTimeLapseTaskDataList() != null) {
            // 通过对应的taskId找到对应的任务
            for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
                if (TextUtils.equals(task.getId(), taskId)) { // 清空之前的数据
                    task.clearDateInfo();

                    // 通过divideDate，计算时间
                    for (int i = 0; i < 372 && i < divideDate.length; i++) {  // 12个月 * 31天
                        if (divideDate[i] != 0) { // 计算month
                            // Slot i gives month i / 31, counting from 0, and day i % 31 + 1, so
                            // slot 40 gives month 1, day 10.
                            int month = i / 31;
                            int day = i % 31 + 1; // 添加到id相符的定时摄影任务当中
                            task.addDateInfo(new TimeLapseTaskData.CalenderInfo(year, month, day));
                            Log.d("Channel", "timeLapseDateSearchCallback: " + year + "/" + month + "/" + day);
                        }
                    }

                    // 判断一次回调的结束
                    if (isFinish) {

                        // Only the finishing call posts, after reversing the collected dates.
                        Collections.reverse(task.getCalenderInfoList());
                        UIHandler.getInstance().postMessage(this, msgId, errorId);
                    }
                }
            }
        }
    }

    // 定时摄影查询回调
    public void timeLapseFileSearchCallback(int msgId, int errorId, int seq, int channel, int mSearchHandle, boolean isFinish, String devId, String taskId,
                                            boolean isMp4, int totalSize, int fromIndex, boolean hasThumb, int duration, int originalFileSize, String originalFileIdentity, String originalFileName,
                                            String thumbFileIdentity, String thumbFileName, int currentIndex, long thumbFileSize) {
        // 查询对应的定时摄影任务
        for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            // Places one time-lapse file in the matching task's list: MP4 files go to the task's
            // own list, photos to the list of the day at index seq. A seq of -1 ends the search
            // quietly.
            if (TextUtils.equals(task.getId(), taskId)) {
                // 最后一个定时摄影任务的最后一个定时摄影查询的回调 或 查询失败
                if (-1 == seq) {
                    return;
                }

                // 根据是否为视频分别保存到当前的查询任务中的CalenderInfo 或 TimeLapseTaskData的fileInfoList中
                ArrayList<FileInfo> fileInfoList = null;
                // For photos, seq doubles as the index of the day list in the task's calendar
                // info.
                if (isMp4) {
                    fileInfoList = task.getFileInfoList();
                } else if (seq < task.getCalenderInfoList().size()) {
                    fileInfoList = task.getCalenderInfoList().get(seq).getFileInfoList();
                }

                Log.d("Channel", "timeLapseFileSearchCallback: isFinish = " + isFinish + " isVideoType = " + isMp4 + " duration = " + duration);

                // 创建新的定时摄影文件信息
                FileInfo fileInfo = new FileInfo(
                        duration,
                        originalFileName, originalFileIdentity,
                        originalFileSize,
                        hasThumb,
                        thumbFileIdentity, thumbFileName, currentIndex, mSearchHandle,
                        thumbFileSize);

                // 无效位置、没有列表或已存在时结束
                if (currentIndex < 0 || fileInfoList == null || fileInfoList.contains(fileInfo)) {
                    // An invalid index, a missing list or an equal FileInfo already present ends
                    // the loop without posting.
                    break;
                }

                // 保存到列表
                if (isMp4) {
                    // MP4 files are inserted at their index, shifting later ones. Photos replace
                    // the placeholder at their index, so index 3 in a ten-slot list fills slot 3.
                    // Past the end, both kinds append.
                    if (currentIndex <= fileInfoList.size()) {
                        fileInfoList.add(currentIndex, fileInfo);
                    } else {
                        fileInfoList.add(fileInfo);
                    }
                } else {
                    if (currentIndex < fileInfoList.size()) {
                        fileInfoList.set(currentIndex, fileInfo);
                    } else {
                        fileInfoList.add(fileInfo);
                    }
                }

                // 判断一次回调的结束
                if (isFinish) {
                    Log.d("Channel", "timeLapseFileSearchCallback:  postMessage");
                    UIHandler.getInstance().postMessage(this, msgId, errorId);
                }
            }
        }
    }

    // 打开定时摄影查询回调，获取查询到的文件总个数
    public void timeLapseFileSearchOpenCallback(int msgId, int errorId, String id, int searchHandle, int videoFileTotalNum, int position) {
        // For the first task with this id, stores the search handle and, for a valid day position,
        // the total file count. A day without a list gets one pre-filled with that many nulls, so
        // photo results can later be set by index; a total of 5 gives five nulls, and a negative
        // total gives an empty list. Only a valid position posts.
        for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            if (TextUtils.equals(task.getId(), id)) {
                // 保存查询句柄
                mTimeLapseInfo.setSearchHandle(searchHandle);

                // 保存总数
                if (position >= 0 && position < task.getCalenderInfoList().size()) {
                    TimeLapseTaskData.CalenderInfo calenderInfo = task.getCalenderInfoList().get(position);
                    calenderInfo.setFileTotalSize(videoFileTotalNum);
                    // 申请总容量的列表
                    if (calenderInfo.getFileInfoList() == null) {
                        // The list is created only once; an existing list keeps its entries and
                        // length.
                        calenderInfo.setFileInfoList(new ArrayList<>(Math.max(videoFileTotalNum, 0)));
                        for (int i = 0; i < videoFileTotalNum; i++) {
                            calenderInfo.getFileInfoList().add(null);
                        }
                    }

                    UIHandler.getInstance().postMessage(this, msgId, errorId);
                }
                break;
            }
        }
    }

    // 定时摄影下载回调
    public void timeLapseDownloadProgressCallback(int msgId, int errorId, boolean isMp4, String downloadfilename, long downloadOffSet, long filesize) {
        // Only forwards the message; the progress fields are not stored.
        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }

    // 获取定时摄影配置信息
    public int getTimeLapseConfig() {
        // The reply arrives in timeLapseCallback.
        return JniAPI.nativeGetDeviceTimeLapse(getDevice().getDeviceHandle(), getChannelId());
    }

    // 设置定时摄影配置信息，设置到设备当中
    public int setTimeLapse(TimeLapse timeLapse, String DpSerName) {
        // Flattens a TimeLapse into native arguments: months plus one, the schedule in four fixed
        // slots, and flags as 1 or 0.
        Calendar from = timeLapse.from;
        int fYear = from.get(Calendar.YEAR);
        int fMonth = from.get(Calendar.MONTH) + 1;
        int fDay = from.get(Calendar.DAY_OF_MONTH);
        int fHour = from.get(Calendar.HOUR_OF_DAY);
        int fMinute = from.get(Calendar.MINUTE);
        int fSecond = from.get(Calendar.SECOND);

        Calendar to = timeLapse.to;
        int nYear = to.get(Calendar.YEAR);
        int nMonth = to.get(Calendar.MONTH) + 1;
        int nDay = to.get(Calendar.DAY_OF_MONTH);
        int nHour = to.get(Calendar.HOUR_OF_DAY);
        int nMinute = to.get(Calendar.MINUTE);
        int nSecond = to.get(Calendar.SECOND);

        int durationSize = timeLapse.durationList.size();
        int[] valid = new int[4];
        int[] startHour = new int[4];
        int[] startMinute = new int[4];
        int[] startSecond = new int[4];
        int[] endHour = new int[4];
        int[] endMinute = new int[4];
        int[] endSecond = new int[4];
        int i;
        // Copies the configured periods into the first slots; the loop after it zeroes the rest.
        for (i = 0; i < durationSize; i++) {
            valid[i] = timeLapse.durationList.get(i).valid ? 1 : 0;
            startHour[i] = timeLapse.durationList.get(i).startHour;
            startMinute[i] = timeLapse.durationList.get(i).startMinute;
            startSecond[i] = timeLapse.durationList.get(i).startSecond;
            endHour[i] = timeLapse.durationList.get(i).endHour;
            endMinute[i] = timeLapse.durationList.get(i).endMinute;
            endSecond[i] = timeLapse.durationList.get(i).endSecond;
        }
        for (; i < 4; i++) {
            valid[i] = 0;
            startHour[i] = 0;
            startMinute[i] = 0;
            startSecond[i] = 0;
            endHour[i] = 0;
            endMinute[i] = 0;
            endSecond[i] = 0;
        }

        // 非码流1且每天帧数小于最大照片数时为true
        boolean isTb = !(timeLapse.streamType == TimeLapse.E_BC_STREAM_SUB || CustomTimeLapseFragment.getFrameCountADay(timeLapse) >= timeLapse.getMaxPhotoCount(getDevice()));


        // A non-empty name rebuilds the property as "v1_", the start time in epoch seconds, "_"
        // and the converted name; a start of 1000 seconds gives v1_1000_<name>. The TimeLapse
        // passed in is modified too, and an empty name keeps the existing property.
        if (!TextUtils.isEmpty(DpSerName)) {  // 生成property（开始时间秒数 + 名字）
            DpSerName = TimeLapse.convertName(DpSerName);
            timeLapse.property = String.format(Locale.US, "v1_%d_%s", Long.valueOf(from.getTime().getTime() / 1000L), DpSerName);
        }
        // The final argument is isTb, computed above from the stream type and the daily frame
        // count.
        return JniAPI.nativeRemoteSetTimelapseCfg(getDevice().getDeviceHandle(), getChannelId(), timeLapse.number, timeLapse.isEnable ? 1 : 0, timeLapse.type, timeLapse.id,
                timeLapse.property, timeLapse.streamType, timeLapse.framRate, timeLapse.interval, timeLapse.isNeverEnd ? 1 : 0,
                fYear, fMonth, fDay, fHour, fMinute, fSecond, nYear, nMonth, nDay, nHour, nMinute, nSecond, valid, startHour, startMinute, startSecond, endHour, endMinute, endSecond,
                timeLapse.overwrite ? 1 : 0, isTb);
    }

    // 定时摄影日历查询
    public int timeLapseDateSearch(String id, String properties, boolean isVideo) {
        // The reply arrives in timeLapseDateSearchCallback.
        return JniAPI.nativeTimelapseDateSearch(getDevice().getDeviceHandle(), getChannelId(), getDevice().getDeviceUid(), id, properties, isVideo);
    }



    // 设置传递的定时摄影任务实体
    public void setCurrentTimeLapseTask(TimeLapseTaskData task) {
        // Needs mTimeLapseInfo to exist; it is created on the first task callback or by
        // setTimeLapseInfo.
        mTimeLapseInfo.setCurrentLapseTask(task);
    }

    // 定时摄影文件查询(videoFile)
    public int getVideoTimeLapseFileInfo(String id, int fYear, int fMonth, int fDay, int fHour, int fMinute, int fSecond, int nYear, int nMonth,
                                         int nDay, int nHour, int nMinute, int nSecond, int mResultNum) {
        // 清空当前查询任务的文件列表
        for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            // Empties the matching task's MP4 list first, because timeLapseFileSearchCallback
            // inserts results by index.
            if (TextUtils.equals(task.getId(), id)) {
                task.getFileInfoList().clear();
            }
        }

        // 传递到Native层
        return JniAPI.nativeTimeLapseVideoFileSearch(getDevice().getDeviceHandle(), getChannelId(), getDevice().getDeviceUid(), id, fYear, fMonth, fDay, fHour, fMinute, fSecond, nYear, nMonth,
                nDay, nHour, nMinute, nSecond, mResultNum);
    }



    /**
     * The reply arrives in timeLapseFileSearchOpenCallback, which sizes the day's list to the
     * total count.
     */
    public int openTimeLapsePhotoFileSearch(final String callId, final int preset_year, final int preset_month, final int preset_day, final int preset_hour, final int preset_min, final int preset_sec,
                                             final int finish_year, final int finish_month, final int finish_day, final int finish_hour, final int finish_min, final int finish_sec, final int iFileType) {
        return JniAPI.nativeTimeLapsePhotoFileSearchOpen(getDevice().getDeviceHandle(), getChannelId(), getDevice().getDeviceUid(), callId, preset_year, preset_month, preset_day, preset_hour, preset_min, preset_sec, finish_year, finish_month, finish_day, finish_hour, finish_min, finish_sec, iFileType);

    }

    /**
     * Results arrive in timeLapseFileSearchCallback, which uses its seq argument as the index of
     * the day list.
     */
    public int TimeLapsePhotoFileSearch(final String callId,final int searchHandle,final int fromIndex,final int seq){

        return JniAPI.nativeTimeLapsePhotoFileSearch(getDevice().getDeviceHandle(), getChannelId(),getDevice().getDeviceUid(),callId,seq,searchHandle,fromIndex);
    }

    /**
     * The stored handle is reset to -1 before the native close.
     */
    public int closeTimeLapsePhotoFileSearch(final int searchHandle){
        getTimeLapseData().setSearchHandle(-1);
        return JniAPI.nativeCloseTimeLapsePhotoFileSearch(getDevice().getDeviceHandle(),getChannelId(),getDevice().getDeviceUid(),searchHandle);
    }




    /**
     * 获取录音任务回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iFuncEnable
     * @param iVer
     * @param iTimeTable
     * @param iAlarmInType
     */
    public void getAudioTaskCallback(int cmd, int respondCode, final boolean iFuncEnable, int iVer, final int[] iTimeTable, final int iAlarmInType) {

        // Stores audio task version, enable, schedule and alarm-input types, creating the info on
        // first use.
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getAudioTaskCallback) --- mChannelRemoteManager is null");
            return;
        }
        AudioTaskInfo audioTaskInfo = mChannelRemoteManager.getAudioTaskInfo();
        if (null == audioTaskInfo) {
            audioTaskInfo = new AudioTaskInfo();
            mChannelRemoteManager.setAudioTaskInfo(audioTaskInfo);
        }
        audioTaskInfo.setXmlVer(iVer);
        audioTaskInfo.setIsEnable(iFuncEnable);
        audioTaskInfo.setTimeTable(iTimeTable);
        audioTaskInfo.setAlarmInTypes(iAlarmInType);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * 获取录像任务回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iFuncEnable
     * @param iVer
     * @param iTimeTable
     * @param iAlarmInType
     */
    public void getRecordScheduleCallback(int cmd, int respondCode, final boolean iFuncEnable, int iVer, final int[] iTimeTable, final int iAlarmInType) {

        // Same pattern for the record schedule.
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRecordScheduleCallback) --- mChannelRemoteManager is null");
            return;
        }
        RecordTaskInfo recordScheduleInfo = mChannelRemoteManager.getRecordTaskInfo();
        if (null == recordScheduleInfo) {
            recordScheduleInfo = new RecordTaskInfo();
            mChannelRemoteManager.setRecordTaskInfo(recordScheduleInfo);
        }
        recordScheduleInfo.setXmlVer(iVer);
        recordScheduleInfo.setIsEnable(iFuncEnable);
        recordScheduleInfo.setTimeTable(iTimeTable);
        recordScheduleInfo.setAlarmInTypes(iAlarmInType);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * 接口 获取通道能力回调函数
     *
     * @param cmd
     * @param szMainEncodeRes
     * @param szSubEncodeRes
     * @param szExtStreamRes
     * @param iMainRes
     * @param iSubEncodeRes
     * @param iExtEncodeRes
     * @param iMainDefFramesRate
     * @param iMainDefBitrate
     * @param iMainFramesLis
     * @param iMainBitrateSize
     * @param iMainW
     * @param iMainH
     * @param iSubDefFramesRate
     * @param iSubDefBitrate
     * @param iSubFramesLis
     * @param iSubBitrateSize
     * @param iSubW
     * @param iSubH
     * @param iExtDefFramesRate
     * @param iExtDefBitrate
     * @param iExtFramesLis
     * @param iExtBitrateSize
     * @param iExtW
     * @param iExtH
     */
    public void channelAbilityCallback(int cmd, String szMainEncodeRes, String szSubEncodeRes, String szExtStreamRes, int iMainRes, int iSubEncodeRes, int iExtEncodeRes, long iMainDefFramesRate, long iMainDefBitrate, long[] iMainFramesLis, long[] iMainBitrateSize, int iMainW, int iMainH, long iSubDefFramesRate, long iSubDefBitrate, long[] iSubFramesLis, long[] iSubBitrateSize, int iSubW, int iSubH, long iExtDefFramesRate, long iExtDefBitrate, long[] iExtFramesLis, long[] iExtBitrateSize, int iExtW, int iExtH, int iEncodeCount) {

        // Adds one EncodeProfile built from the main, sub and extended stream capabilities, after
        // dropping replies whose main or sub lists or names are missing or empty. Each call then
        // queues remoteGetEncodeCfgJni on the device; no UI message is posted here.
        if ((iMainFramesLis == null) || (iMainBitrateSize == null) || (iSubFramesLis == null) || (iSubBitrateSize == null) || (szMainEncodeRes == null) || (szSubEncodeRes == null)) {
            Log.e("Channel", "something is null;");
            return;
        }

        if (TextUtils.isEmpty(szMainEncodeRes) || TextUtils.isEmpty(szSubEncodeRes)) {
            return;
        }

        // An iEncodeCount of 0 clears the table first, so replies with later counts append to it.
        if (0 == iEncodeCount) {
            getEncodeProfiles().clear();
        }

        ArrayList<Long> mainFrameLis = new ArrayList<>();
        ArrayList<Long> mainBitLis = new ArrayList<>();
        ArrayList<Long> subFrameLis = new ArrayList<>();
        ArrayList<Long> subBitLis = new ArrayList<>();
        ArrayList<Long> extFrameLis = new ArrayList<>();
        ArrayList<Long> extBitLis = new ArrayList<>();

        // Each primitive array is boxed into a list for ResolutionProfile.
        for (int i = 0; i < iMainFramesLis.length; i++) {
            mainFrameLis.add(iMainFramesLis[i]);
        }

        for (int i = 0; i < iMainBitrateSize.length; i++) {
            mainBitLis.add(iMainBitrateSize[i]);
        }

        for (int i = 0; i < iSubFramesLis.length; i++) {
            subFrameLis.add(iSubFramesLis[i]);
        }

        for (int i = 0; i < iSubBitrateSize.length; i++) {
            subBitLis.add(iSubBitrateSize[i]);
        }

        for (int i = 0; i < iExtFramesLis.length; i++) {
            extFrameLis.add(iExtFramesLis[i]);
        }

        for (int i = 0; i < iExtBitrateSize.length; i++) {
            extBitLis.add(iExtBitrateSize[i]);
        }


        EncodeProfile.ResolutionProfile mainProfile = new EncodeProfile.ResolutionProfile(iMainRes, szMainEncodeRes, iMainDefFramesRate, iMainDefBitrate, mainFrameLis, mainBitLis, iMainW, iMainH);
        EncodeProfile.ResolutionProfile subProfile = new EncodeProfile.ResolutionProfile(iSubEncodeRes, szSubEncodeRes, iSubDefFramesRate, iSubDefBitrate, subFrameLis, subBitLis, iSubW, iSubH);
        EncodeProfile.ResolutionProfile extProfile = new EncodeProfile.ResolutionProfile(iExtEncodeRes, szExtStreamRes, iExtDefFramesRate, iExtDefBitrate, extFrameLis, extBitLis, iExtW, iExtH);
        EncodeProfile encode = new EncodeProfile(mainProfile, subProfile,extProfile);
        getEncodeProfiles().add(encode);

        // The current encode settings are fetched again after each profile is added.
        getDevice().post(new Runnable() {
            @Override
            public void run() {
                remoteGetEncodeCfgJni();
            }
        });
    }

    /**
     * 获取通道当前编码信息
     *
     * @param cmd
     * @param respondCode
     * @param iMainEncodeRes
     * @param iMainEncodeFrame
     * @param iMainEncodeBitrate
     * @param bMainEncodeAudioEnable
     * @param iSubEncodeRes
     * @param iSubEncodeFrame
     * @param iSubEncodeBitrate
     * @param bSubEncodeAudioEnable
     * @param iExtEncodeRes
     * @param iExtEncodeFrame
     * @param iExtEncodeBitrate
     * @param bExtEncodeAudioEnable
     * @param bRestartWhenResChanged
     */
    public void currentEncodeCallback(int cmd, int respondCode, int iMainEncodeRes, int iMainEncodeFrame, int iMainEncodeBitrate, boolean bMainEncodeAudioEnable, int iSubEncodeRes, int iSubEncodeFrame, int iSubEncodeBitrate, boolean bSubEncodeAudioEnable, int iExtEncodeRes, int iExtEncodeFrame, int iExtEncodeBitrate, boolean bExtEncodeAudioEnable, boolean bRestartWhenResChanged) {


        // Looks up the profile that matches the three current resolution ids and stores its main
        // resolution name as the clear-stream label when it changed. Then it copies the current
        // main, sub and extended settings into the remote manager and saves whether any stream
        // encodes audio.
        EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), iMainEncodeRes, iSubEncodeRes, iExtEncodeRes);
        if (encodeProfile != null) {
            // The label is written to the database only when it differs from the stored one.
            String currentClearName = encodeProfile.getMainProfile().getResolutionName();
            if (!mDBChannelInfo.getClearStreamRes().equals(currentClearName)) {
                mDBChannelInfo.setClearStreamRes(currentClearName);
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
            }
        }

        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(currentEncodeCallback) --- mChannelRemoteManager is null");
            return;
        }
        EncodeCurrentSel encodeCurrentSel;
        if (null == mChannelRemoteManager.getEncodeCurrentSel()) {
            encodeCurrentSel = new EncodeCurrentSel();
            mChannelRemoteManager.setEncodeCurrentSel(encodeCurrentSel);
        } else {
            encodeCurrentSel = mChannelRemoteManager.getEncodeCurrentSel();
        }

        // Each stream's resolution, frame rate, bit rate and audio flag is overwritten in place.
        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setResolutionID(iMainEncodeRes);
        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setFrameRate(iMainEncodeFrame);
        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setBitRate(iMainEncodeBitrate);
        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setAudio(bMainEncodeAudioEnable);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setResolutionID(iSubEncodeRes);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setFrameRate(iSubEncodeFrame);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setBitRate(iSubEncodeBitrate);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setAudio(bSubEncodeAudioEnable);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setResolutionID(iExtEncodeRes);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(iExtEncodeFrame);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setBitRate(iExtEncodeBitrate);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setAudio(bExtEncodeAudioEnable);
        encodeCurrentSel.setRestartWhenResChanged(bRestartWhenResChanged);

        // Extended-stream audio counts only when extended configuration is supported. Main off,
        // sub off and extended on without that support gives false. The result is saved on every
        // call.
        boolean isEncodeAudio = bMainEncodeAudioEnable || bSubEncodeAudioEnable
                || (getIsSupportExtendCfg() && bExtEncodeAudioEnable);
        mDBChannelInfo.setIsEncodeAudio(isEncodeAudio);
        DBManager.getInstance().updateChannelInfo(mDBChannelInfo);


        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * 获取通道预置点名称列表回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iPresetId
     * @param szPresetName
     * @param bExisted
     */
    public void presetGetCallback(int cmd, int respondCode, int iPresetId, byte[] szPresetName, boolean bExisted) {

        /**
         * 预瞄点名称做保护
         */
        if ((iPresetId >= 0) && (iPresetId < 64)) {
            // Stores the name for ids 0 to 63 only, decoded as UTF-8 and trimmed. trim also strips
            // NUL padding, since it removes every character up to U+0020. Other ids are ignored.
            String str = "";
            try {
                str = new String(szPresetName, "utf8");
                str = str.trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Writes the slot whether or not the preset exists, so missing presets keep an empty
            // name.
            getPTZPresetInfoList().set(iPresetId, str);

        }

        // A post happens only when bExisted is true, so absent presets update their slot silently.
        if (bExisted) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 调用、设置、删除回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iPreset
     */
    public void presetChangeCallback(int cmd, int respondCode, int iPreset) {

        // Posts only for ids 0 to 63, with the id in the bundle under the same key as
        // CHANNEL_PRESET_ID_KEY; other ids post nothing.
        Log.d(this.getClass().getName(), "fortest (presetChangeCallback) --- presetId = " + iPreset);
        if ((iPreset >= 0) && (iPreset < 64)) {
            Bundle b = new Bundle();
            b.putInt("CHANNEL_PRESET_ID_KEY", iPreset);
            UIHandler.getInstance().postMessage(this, cmd, respondCode, b);
        }
    }


    /**
     * 获取巡航点信息
     *
     * @param cmd
     * @param respondCode
     * @param szName
     * @param iPreset
     * @param iTime
     * @param iSpeed
     * @param iStarting
     * @param iValid
     * @param iSize
     */
    public void getCruiseCallback(int cmd, int respondCode, String szName, int[] iPreset, int[] iTime, int[] iSpeed, int iStarting, int iValid, int iSize) {

        // Stores the cruise, creating it if missing, and posts.
        if (mCruiseInfo == null) {
            mCruiseInfo = new CruiseInfo();
        }

        mCruiseInfo.name = szName;
        mCruiseInfo.setPresetId(iPreset);
        mCruiseInfo.setTime(iTime);
        mCruiseInfo.setSpeed(iSpeed);
        mCruiseInfo.iStarting = iStarting;
        mCruiseInfo.iValid = iValid;
        mCruiseInfo.iValidSize = iSize;

        UIHandler.getInstance().postMessage(this, cmd, respondCode);

    }

    /**
     * 回调函数 获取设备工作模式回调
     *
     * @param cmd
     * @param respondCode
     * @param cameraMode
     */
    public void getCameraModeCallback(int cmd, int respondCode, int cameraMode) {

        // Modes other than 0, 1 and 2 are ignored and no UI message is posted.
        if (null == getChannelRemoteManager()) {
            Log.e("Channel", "(getCameraModeCallback) --- getChannelRemoteManager() is null");
            return;
        }

        if (cameraMode == 0 || cameraMode == 2 || cameraMode == 1) {

            if (getChannelRemoteManager().getCameraModeInfo() == null) {
                getChannelRemoteManager().setCameraModeInfo(new CameraModeInfo());
            }
            getChannelRemoteManager().getCameraModeInfo().setCameraMode(cameraMode);
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 通用的回调函数。
     *
     * @param cmd
     * @param respondCode
     * @param index
     */
    public void commonNotifyCallback(int cmd, int respondCode, int index) {

        // Shared reply for set and control commands. A search-files reply marks the published
        // search FAILED, a successful snap moves the temp frame into the live snapshot, and the
        // device's timeout for the command is cancelled.
        if (BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue() == cmd) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
        }

        if (BC_CMD_E.E_BC_CMD_SNAP.getValue() == cmd) {
            // Only an OK response triggers saveSnap.
            if (respondCode == BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
                saveSnap();
            }
        }

        if (null != getDevice()) {
            // Cancels the device's pending timeout for this command, so a late timeout does not
            // follow the reply.
            getDevice().removeCMDTimeoutCallback(cmd);
        }

        Bundle b = new Bundle();
        b.putInt("CMD_INDEX_KEY", index);

        // The index travels in a bundle under CMD_INDEX_KEY.
        UIHandler.getInstance().postMessage(this, cmd, respondCode, b);
        // Runs after the post, so talk-state observers hear of talk open and close replies after
        // the UI message.
        notifyObservers(cmd);
    }

    /**
     * Repeats currentEncodeCallback's label update from the cached current selection, and skips
     * when either the selection or the profiles are missing.
     */
    public void updateClearName() {
        if ((null == mChannelRemoteManager) ||
                (null == mChannelRemoteManager.getEncodeCurrentSel()) ||
                (null == getEncodeProfiles())) {
            return;
        }
        EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), mChannelRemoteManager.getEncodeCurrentSel());
        if (encodeProfile != null) {
            String currentClearName = encodeProfile.getMainProfile().getResolutionName();
            if (!mDBChannelInfo.getClearStreamRes().equals(currentClearName)) {
                mDBChannelInfo.setClearStreamRes(currentClearName);
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
            }
        }
    }


    /**
     * Only talk open and close commands notify; other commands reach listeners only through the UI
     * message.
     */
    private void notifyObservers(int cmd){

        if ((BC_CMD_E.E_BC_CMD_TALK_OPEN.getValue() == cmd)
                || (BC_CMD_E.E_BC_CMD_TALK_CLOSE.getValue() == cmd)){
            mTalkStateObservable.talkStateChange(this);
        }

    }
    /**
     * 回调函数 回放状态回调
     *
     */
    public void recordInfoCallback(int cmd, int respondCode, int iRecState, byte[] path) {

        // Posts the decoded path as the message object with result 0 when the record state is 0
        // and a path exists, whatever respondCode was. The bytes decode in the platform default
        // charset.
        String szPath = path != null ? new String(path) : null;
        Log.d("Channel", "(recordInfoCallback) --- " + szPath);
        if ((iRecState == 0) && (path != null)) {
            UIHandler.getInstance().postMessage(szPath, cmd, 0);
        }

    }



    /**
     * 获取灯光信息回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iBvalid
     * @param iAutoByPreview
     */
    public void getFloodlightCallback(final int cmd, int respondCode, int iBvalid, int iAutoByPreview) {

        // Flags of exactly 1 read as true; nothing is posted without a remote manager.
        boolean isFloodlightTaskOpen = (1 == iBvalid);
        boolean isAutoByPreview = (1 == iAutoByPreview);

        if (null != getChannelRemoteManager()) {
            if (null == getChannelRemoteManager().getFloodlightInfo()) {
                getChannelRemoteManager().setFloodlightInfo(new FloodlightInfo());
            }
            FloodlightInfo floodlightInfo = getChannelRemoteManager().getFloodlightInfo();
            floodlightInfo.setIsFloodlightTaskOpen(isFloodlightTaskOpen);
            floodlightInfo.setIsAutoByPreview(isAutoByPreview);

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /*
* 回调函数 红外灯模式回调
*/
    public void getDayNightThresholdCallback(int cmd, int respondCode, int curState, int curMode) {

        // Stores the current state and mode, creating the info on first use; nothing is posted
        // without a manager.
        if (null != getChannelRemoteManager()) {
            if (null == getChannelRemoteManager().getDayNightThresholdInfo()) {
                getChannelRemoteManager().setDayNightThresholdInfo(new DayNightThresholdInfo());
            }

            getChannelRemoteManager().getDayNightThresholdInfo().setCurrentState(curState);
            getChannelRemoteManager().getDayNightThresholdInfo().setCurrentMode(curMode);

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 订阅回调函数 获取变倍焦信息回调
     *
     * @param cmd
     * @param respondCode
     * @param ZoomCurrent
     * @param ZoomMin
     * @param ZoomMax
     * @param FocusCurrent
     * @param FocusMin
     * @param FocusMax
     */
    public void getZoomAndFocusInfoCallback(int cmd, int respondCode, int ZoomCurrent, int ZoomMin, int ZoomMax, int FocusCurrent, int FocusMin, int FocusMax) {

        // Stores current, minimum and maximum zoom and focus positions, creating the info on first
        // use.
        if (null != getChannelRemoteManager()) {
            if (null == getChannelRemoteManager().getZoomAndFocusInfo()) {
                getChannelRemoteManager().setZoomAndFocusInfo(new ZoomAndFocusInfo());
            }

            getChannelRemoteManager().getZoomAndFocusInfo().setCurrentZoomPos(ZoomCurrent);
            getChannelRemoteManager().getZoomAndFocusInfo().setMinZoomPos(ZoomMin);
            getChannelRemoteManager().getZoomAndFocusInfo().setMaxZoomPos(ZoomMax);

            getChannelRemoteManager().getZoomAndFocusInfo().setCurrentFocusPos(FocusCurrent);
            getChannelRemoteManager().getZoomAndFocusInfo().setMinFocusPos(FocusMin);
            getChannelRemoteManager().getZoomAndFocusInfo().setMaxFocusPos(FocusMax);

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 获取是日夜模式
     *
     * @return
     */
    public int getDayNightMode() {
        // Stored in the row by cameraIspCallback; nothing here persists it.
        return mDBChannelInfo.getDayNightType();
    }

    /**
     * 设置日夜模式
     * @param dayNightMode
     */
    public void setDayNightMode(int dayNightMode) {
        mDBChannelInfo.setDayNightType(dayNightMode);
    }



    /**
     * Rebuilds a motion config from caller-supplied times and sensitivities, but takes version,
     * default value, priorities and enables from the cached detector, which must exist and hold at
     * least four periods. The Boolean arguments are unboxed.
     */
    public int remoteSetMotionJni(Boolean bEnable, int[] uStartHour, int[] uStartMin,
                                   int[] uEndHour, int[] uEndMin, int[] iSensitive,
                                   int[] iIsUsedDefenceAres, byte[] ctAlarmOut,
                                   boolean bIsAlarmOutOpen, Boolean isEnableAudioWarning,
                                   Boolean isUsedCloud,int iPIR) {

        MDetector mdDetector = getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> sensitivies = mdDetector.getSensitivities();

        int[] iSensPriority = new int[4];
        int[] iSensEnables = new int[4];
        // The priorities and enables of the first four cached periods are copied into new arrays.
        for(int i = 0; i < 4; i++) {
            iSensPriority[i] = sensitivies.get(i).getPriority();
            iSensEnables[i] = sensitivies.get(i).getIsEnable() ? 1 : 0;
        }

        return remoteSetMotionJni(bEnable.booleanValue(), mdDetector.getIsNewVersion(), mdDetector.getDefaultValue(),
                iSensPriority, iSensEnables,
                uStartHour, uStartMin, uEndHour, uEndMin, iSensitive, iIsUsedDefenceAres,
                ctAlarmOut, bIsAlarmOutOpen, isEnableAudioWarning.booleanValue(), isUsedCloud.booleanValue(), iPIR);
    }

    /**
     * The postAsync overloads hand the command to the device; the forms without an attach object
     * pass this channel.
     */
    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e,ICallbackDelegate delegate){
        getDevice().postAsync(runnable, e, this,delegate);
    }


    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e, Object attach,ICallbackDelegate delegate){
        getDevice().postAsync(runnable, e, attach,delegate);
    }


    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e,Object attach, ICallbackDelegate delegate, int maxRetryDelay){
        getDevice().postAsync(runnable, e,attach, delegate,maxRetryDelay);
    }

    /**
     * This form passes this channel, a fixed 8 and isOnce to the device.
     */
    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e, ICallbackDelegate delegate,boolean isOnce){
        getDevice().postAsync(runnable, e,this, delegate,8,isOnce);
    }

    /**
     * Sends the AI settings held by the remote manager; they must have been fetched or built
     * first.
     */
    public int remoteSetAiCfg() {

        AiCfgInfo info = getChannelRemoteManager().getAiCfg();
        return JniAPI.nativeRemoteSetAiCfgJni(getDevice().getDeviceHandle(), getChannelId(),
                info.getValidField(), info.getSmartTrack(),
                info.isAllType(),info.isPeopleType(),info.isVehicleType());
    }

    /**
     * The reply arrives in getBuzzerTaskCallback.
     */
    public int remoteGetBuzzerTaskInfo() {
        return JniAPI.nativeRemoteGetBuzzerTask(getDevice().getDeviceHandle(),getChannelId());
    }
    /**
     * Null until the first cover reply.
     */
    public List<Shelter> getShelters() {
        return shelters;
    }
    public void clearShelters() {
        if (shelters != null)
            shelters.clear();
    }

    /**
     * 获取遮蔽区域的数据
     * @param cmd
     * @param respondCode
     * @param x
     * @param y
     * @param width
     * @param height
     * @param isFinish
     */
    public void getShelterCallback(int cmd, int respondCode, int x,int y,int width,int height,boolean isFinish){
        // Appends one rectangle per call and posts only when isFinish is set.
        if (shelters == null) {
            shelters = new ArrayList<>();
        }
        shelters.add(new Shelter(x,y,width,height));
        if(isFinish){
            UIHandler.getInstance().postMessage(this, cmd, respondCode);

        }
    }

    /**
     * Fills ISP data for both the current and the default ISP requests. The day-night mode is
     * stored in the row and GET_COLOR_MODE posted first, so that message goes out even without a
     * remote manager. With one, every field is copied and iResCmd is posted as a second message.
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

        // This first message carries iResult under the GET_COLOR_MODE command, before the ISP data
        // below is filled.
        UIHandler.getInstance().postMessage(this, BC_CMD_E.GET_COLOR_MODE.getValue(), iResult);

        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(cameraIspCallback) --- mChannelRemoteManager is null");
        } else {
            // remote data, posted to the UI after it is filled in
            if (mChannelRemoteManager.getCameraISPData() == null) {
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

            UIHandler.getInstance().postMessage(this, iResCmd, iResult);
        }
    }

    /**
     * Stores the crop window and stream sizes. A sub-stream size of 0 falls back to the crop size,
     * so a 640x360 crop with sub width and height 0 records 640x360.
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
        // Refreshes every capability from the SDK: some go into mChannelAbilityInfo and are then
        // copied into the row, others go straight to the row, and the ISP abilities stay in memory
        // only. Nothing is written to the database here.
        mChannelAbilityInfo.setIsSupportPtzPreset(getIsSupportPTZPresetFromSDK());
        mChannelAbilityInfo.setIsSupportPt(getIsSupportPTFromSDK());
        mChannelAbilityInfo.setIsSupportAutoFocus(getIsSupportAutoFocusFromSDK());
        mChannelAbilityInfo.setIsSupportLedControl(getIsSupportLEDControlFromSDK());
        mChannelAbilityInfo.setIsSupportZoomAndFocus(getIsSupportZoomAndFocusFromSDK());
        mChannelAbilityInfo.setIsSupportExtenCfg(getIsSupportExtenCfgFromSDK());
        mChannelAbilityInfo.setIsSupportCameraMode(getIsSupportCameraModeFromSDK());
        mChannelAbilityInfo.setIsSupportAudio(getIsSupportAudioFromSDK());
        // Clip support is taken from the same crop-snap query as crop snap itself.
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
        // The extended-stream column comes from its own query rather than from the ability object.
        mDBChannelInfo.setIsSupportExtenStream(getIsSupportExtenStreamFromSDK());
        mDBChannelInfo.setIsSupportExtenStreamCfg(mChannelAbilityInfo.isSupportExtenCfg());
        mDBChannelInfo.setIsSupportCameraMode(mChannelAbilityInfo.isSupportCameraMode());
        mDBChannelInfo.setIsSupportAudio(mChannelAbilityInfo.isSupportAudio());
        mDBChannelInfo.setIsSupportClip(mChannelAbilityInfo.isSupportClip());
        mDBChannelInfo.setIsSupportIndicatorLight(getIsSupportIndicatorLightFromSDK());
        mDBChannelInfo.setIsSupportFloodLight(getIsSupportFloodlightFromSDK());
        mDBChannelInfo.setIsSupportDayNightThreshold(getIsSupportDayNightThresholdFromSDK());
        // Talk support stored here is what talkOpen checks before opening.
        mDBChannelInfo.setIsSupportTalk(getIsSupportTalkFromSDK());
        mDBChannelInfo.setIsSupportMotion(getSupportMotionSDK());
        mDBChannelInfo.setIsCharge(getSupportChargeSDK());
        mDBChannelInfo.setChannelRfVersion(getChannelRfVersionFromSDK());
        mDBChannelInfo.setChannelRfNum(getBaseChannelRfNumSDK());
        mDBChannelInfo.setIsBatteryCamera(getIsBatteryCameraSDK());
        mDBChannelInfo.setIsSupportAudioAlarmSchedule(getIsSupportAudioAlarmScheduleFromSDK());
        mDBChannelInfo.setIsSupportAudioAlarmEnable(getIsSupportAudioAlarmEnableFromSDK());
        mDBChannelInfo.setIsSupportPtAuto(getIsSupportPTAutoSDK());
        // The manual-alarm column takes the manual ring-down answer.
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

        // When day-night mode is supported, an ISP fetch is queued so cameraIspCallback records
        // the current mode.
        boolean supportDayNightMode = nativeGetSupportDayNightMode();
        setSupportDayNightMode(supportDayNightMode);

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
     * The AI and ISP helpers below return Boolean false with no device, and otherwise the SDK's
     * answer directly.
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

    /**
     * Clears the list and refills 64 empty names, so ids 0 to 63 can be set by index.
     */
    private void initPresetInfoList() {
        mPTZPresetInfoList.clear();
        for (int i = 0; i < 64; i++) {
            mPTZPresetInfoList.add("");
        }
    }

    public ArrayList<String> getPTZPresetInfoList() {
        return mPTZPresetInfoList;
    }

    /**
     * Adopts the given list as is, without copying.
     */
    public void setPTZPresetInfoList(ArrayList<String> PTZPresetInfoList) {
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
        // Replaces the remote manager, discarding every cached remote setting.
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
        JniAPI.nativeGetIsPlaybackOpen(getDevice().getDeviceHandle(), getChannelId(), jniRetData);
        return jniRetData.boolValue();
    }

    public boolean getIsPlaybackInOpen() {
        // playback status codes that count as opening or open
        return mPlaybackStatus == PLAYBACK_STATUS_OPENING
                || mPlaybackStatus == PLAYBACK_STATUS_WAITING_STREAM
                || mPlaybackStatus == PLAYBACK_STATUS_OPEN_SUCCESS;
    }

    /**
     * getter
     */
    public int getDeviceId() {
        // The row stores the device id as a long; it is narrowed to int here.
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

    /**
     * Name priority: the bound camera name for a base-station binding channel, then a non-empty
     * OSD name, then the localized label with the one-based index in two digits, so channel 0
     * becomes "<label> 01" and channel 11 becomes "<label> 12".
     */
    public String getChannelName() {
        String channelName;

        if (getIsBaseBindingChannel()) {
            channelName = getBaseBindingChannelName();
        } else if (!TextUtils.isEmpty(getOsdName())) {
            channelName = getOsdName();
        } else {
            String formatedChannelIndex = String.format("%02d", getChannelId() + 1);
            String channel_choose = GlobalApplication.getInstance().getBaseContext().getResources()
                    .getString(R.string.remote_config_channel_choose_page_item);
            channelName = channel_choose + " " + formatedChannelIndex;
        }

        return channelName;
    }

    /**
     * The getters below take the matching lock only to read the reference; callers use the object
     * after the lock is released.
     */
    public BCAudioData getPreviewAudioData() {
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

    /**
     * Replaces every null column with a default before adopting the row, so the getters that unbox
     * these columns cannot throw. The passed object itself is modified.
     */
    public void setDBChannelInfo(DBChannelInfo dbChannelInfo) {
        // Id and channel index default to -1 so a missing value is visible rather than colliding
        // with channel 0.
        if (dbChannelInfo.getId() == null) {
            Log.e("Channel", "(setDBChannelInfo) --- channle id is null");
            dbChannelInfo.setId(-1L);
        }

        if (dbChannelInfo.getChannelIndex() == null) {
            Log.e("Channel", "(setDBChannelInfo) --- channle index is null");
            dbChannelInfo.setChannelIndex(-1);
        }

        if (dbChannelInfo.getIsSel() == null) {
            dbChannelInfo.setIsSel(0);
        }

        if (dbChannelInfo.getIsAlarmSel() == null) {
            dbChannelInfo.setIsAlarmSel(0);
        }

        if (dbChannelInfo.getStreamSel() == null) {
            dbChannelInfo.setStreamSel(0);
        }

        if (dbChannelInfo.getIsSupportPtzPreset() == null) {
            dbChannelInfo.setIsSupportPtzPreset(false);
        }

        if (dbChannelInfo.getIsSupportPt() == null) {
            dbChannelInfo.setIsSupportPt(false);
        }

        if (dbChannelInfo.getIsSupportZoomAndFocus() == null) {
            dbChannelInfo.setIsSupportZoomAndFocus(false);
        }

        if (dbChannelInfo.getIsSupportLEDCtr() == null) {
            dbChannelInfo.setIsSupportLEDCtr(false);
        }

        if (dbChannelInfo.getIsSupportCropSnap() == null) {
            dbChannelInfo.setIsSupportCropSnap(false);
        }

        if (dbChannelInfo.getIsSupportCameraMode() == null) {
            dbChannelInfo.setIsSupportCameraMode(false);
        }

        if (dbChannelInfo.getIsSupportAudio() == null) {
            dbChannelInfo.setIsSupportAudio(false);
        }

        if (dbChannelInfo.getIsSupportExtenStreamCfg() == null) {
            dbChannelInfo.setIsSupportExtenStreamCfg(false);
        }

        if (dbChannelInfo.getIsSupportClip() == null) {
            dbChannelInfo.setIsSupportClip(false);
        }

        if (dbChannelInfo.getIsSupportExtenStream() == null) {
            dbChannelInfo.setIsSupportExtenStream(false);
        }

        if (dbChannelInfo.getIsUserDeselected() == null) {
            dbChannelInfo.setIsUserDeselected(false);
        }

        if (dbChannelInfo.getPlaybackStreamSel() == null) {
            dbChannelInfo.setPlaybackStreamSel(0);
        }

        if (dbChannelInfo.getIsSupportIndicatorLight() == null) {
            dbChannelInfo.setIsSupportIndicatorLight(false);
        }

        if (dbChannelInfo.getIsSupportTalk() == null) {
            dbChannelInfo.setIsSupportTalk(false);
        }

        if (dbChannelInfo.getIsOnlineChannelOfBase() == null) {
            dbChannelInfo.setIsOnlineChannelOfBase(false);
        }

        if (dbChannelInfo.getBaseOnlineChannelUID() == null) {
            dbChannelInfo.setBaseOnlineChannelUID("");
        }

        if (dbChannelInfo.getBaseOnlineChannelName() == null) {
            dbChannelInfo.setBaseOnlineChannelName("");
        }

        if (dbChannelInfo.getExcessPIREventLastReadTime() == null) {
            dbChannelInfo.setExcessPIREventLastReadTime(0L);
        }

        if (dbChannelInfo.getIsBaseChannelPIROpen() == null) {
            dbChannelInfo.setIsBaseChannelPIROpen(false);
        }

        if (dbChannelInfo.getIsSupportMotion() == null) {
            dbChannelInfo.setIsSupportMotion(false);
        }

        if (dbChannelInfo.getIsCharge() == null) {
            dbChannelInfo.setIsCharge(false);
        }

        if (dbChannelInfo.getSongUidType() == null) {
            dbChannelInfo.setSongUidType(BC_SONG_P2P_TYPE_E.UNKNOWN.getValue());
        }

        if (dbChannelInfo.getChannelRfVersion() == null) {
            dbChannelInfo.setChannelRfVersion(0);
        }

        if (dbChannelInfo.getChannelRfNum() == null) {
            dbChannelInfo.setChannelRfNum(0);
        }

        if (dbChannelInfo.getIsBatteryCamera() == null) {
            dbChannelInfo.setIsBatteryCamera(false);
        }

        // Battery percent defaults to 100, the same value clearChannelData restores.
        if (dbChannelInfo.getBatteryPercent() == null) {
            dbChannelInfo.setBatteryPercent(100);
        }

        if (dbChannelInfo.getBatteryPluginType() == null) {
            dbChannelInfo.setBatteryPluginType(0);
        }

        if (dbChannelInfo.getDayNightType() == null) {
            dbChannelInfo.setDayNightType(0);
        }

        if (dbChannelInfo.getSupportDayNightType() == null) {
            dbChannelInfo.setSupportDayNightType(false);
        }

        if (dbChannelInfo.getBatteryDurationForLive() == null) {
            dbChannelInfo.setBatteryDurationForLive(0);
        }

        if (dbChannelInfo.getIsSupportAudioAlarmEnable() == null) {
            dbChannelInfo.setIsSupportAudioAlarmEnable(false);
        }

        if (dbChannelInfo.getIsSupportAudioAlarmSchedule() == null) {
            dbChannelInfo.setIsSupportAudioAlarmSchedule(false);
        }

        if (dbChannelInfo.getIsSupportPtAuto() == null) {
            dbChannelInfo.setIsSupportPtAuto(false);
        }

        if (dbChannelInfo.getIsSupportManualAlarm() == null) {
            dbChannelInfo.setIsSupportManualAlarm(false);
        }

        if (dbChannelInfo.getOsdName() == null) {
            dbChannelInfo.setOsdName("");
        }

        if (dbChannelInfo.getIsSupportCruise() == null) {
            dbChannelInfo.setIsSupportCruise(false);
        }

        if (dbChannelInfo.getClearStreamRes() == null) {
            // The clear-stream label defaults to the localized clear-stream string, which
            // getClearMainStreamResName also falls back to.
            dbChannelInfo.setClearStreamRes(Utility.getResString(R.string.common_clarity_stream_clear));
        }

        if (dbChannelInfo.getSupportMDTriggerAudio() == null) {
            dbChannelInfo.setSupportMDTriggerAudio(false);
        }

        if (dbChannelInfo.getSupportCustomRingtone() == null) {
            dbChannelInfo.setSupportCustomRingtone(false);
        }

        if (dbChannelInfo.getIsVideoLoss() == null) {
            dbChannelInfo.setIsVideoLoss(false);
        }

        if (dbChannelInfo.getIsSupportFloodLight() == null) {
            dbChannelInfo.setIsSupportFloodLight(false);
        }

        if (dbChannelInfo.getIsSupportDayNightThreshold() == null) {
            dbChannelInfo.setIsSupportDayNightThreshold(false);
        }

        if (dbChannelInfo.getIsSupportZoomAndFocusSlider() == null) {
            dbChannelInfo.setIsSupportZoomAndFocusSlider(false);
        }

        if (dbChannelInfo.getIsHaveReportCruiseInfo() == null) {
            dbChannelInfo.setIsHaveReportCruiseInfo(false);
        }

        if (dbChannelInfo.getNumberOfUsingCruise() == null) {
            dbChannelInfo.setNumberOfUsingCruise(0);
        }

        if (dbChannelInfo.getIsHaveCollectPlaybackFileCountInfo() == null) {
            dbChannelInfo.setIsHaveCollectPlaybackFileCountInfo(false);
        }

        if (dbChannelInfo.getIsEncodeAudio() == null) {
            dbChannelInfo.setIsEncodeAudio(false);
        }

        if (dbChannelInfo.getIsSupportAi() == null) {
            dbChannelInfo.setIsSupportAi(false);
        }

        if (dbChannelInfo.getIsSupportAiPeople() == null) {
            dbChannelInfo.setIsSupportAiPeople(false);
        }

        if (dbChannelInfo.getIsSupportAiVehicle() == null) {
            dbChannelInfo.setIsSupportAiVehicle(false);
        }

        if (dbChannelInfo.getIsSupportAiFace() == null) {
            dbChannelInfo.setIsSupportAiFace(false);
        }

        if (dbChannelInfo.getIsSupportAiAnimal() == null) {
            dbChannelInfo.setIsSupportAiAnimal(false);
        }

        // The row is adopted only after every default is in place.
        this.mDBChannelInfo = dbChannelInfo;
    }

    /**
     * Save the last frame as the snapshot
     */
    private void saveSnap() {
        // Queued on the device: deletes the live snapshot, renames the temp frame file onto it and
        // evicts the cached image. A missing temp file or a failed rename ends the task early.
        // Unlike saveYUVFrameDataToDisk, snapshot observers are not notified.
        Log.d("Channel", "saveSnap: ");

        Device ipcDevice = getDevice();

        if (ipcDevice == null) {
            Log.e("Channel", "(successCallback) --- ipcDevice is null");
            return;
        }
        ipcDevice.post(new Runnable() {
            @Override
            public void run() {

                final String snapPath = getChannelLiveSnapPath();
                String tempPath = getChannelLastFrameTempPath();
                File snapFile = new File(snapPath);
                File tempFile = new File(tempPath);


                // The existing snapshot is deleted first so the rename can take its name.
                if (snapFile.exists()) {
                    snapFile.delete();
                }

                boolean rename = false;

                if (tempFile.exists()) {
                    rename = tempFile.renameTo(snapFile);
                }

                if (false == rename) {
                    Log.e("Channel", "(successCallback) --- rename fail");
                    return;
                }

                // Evicted only after a successful rename, so the next load reads the new file.
                clearImageLoaderSnapCache(snapPath);
            }
        });
    }

    /**
     * Refreshes only the extended-stream column from the SDK.
     */
    public void reloadSupportExtenStream() {
        mDBChannelInfo.setIsSupportExtenStream(getIsSupportExtenStreamFromSDK());
    }

    public Boolean getIsSupportExtenStream() {
        return mDBChannelInfo.getIsSupportExtenStream();
    }

    public Boolean getIsSupportPT() {
        return mDBChannelInfo.getIsSupportPt();
    }

    public boolean getIsSupportAutoScan() {
        return mDBChannelInfo.getIsSupportPtAuto();
    }

    public Boolean getIsSupportZoomAndFocus() {
        return mDBChannelInfo.getIsSupportZoomAndFocus();
    }

    public Boolean getIsSupportPreset() {
        return mDBChannelInfo.getIsSupportPtzPreset();
    }

    public Boolean getIsSupportClip() {
        return mDBChannelInfo.getIsSupportClip();
    }

    public boolean getIsSupportAudio() {
        return mDBChannelInfo.getIsSupportAudio();
    }

    public Boolean getIsSupportExtendCfg() {
        return mDBChannelInfo.getIsSupportExtenStreamCfg();
    }

    public boolean getIsSupportFloodlight() {
        return mDBChannelInfo.getIsSupportFloodLight();
    }

    public boolean getIsSupportDayNightThreshold() {
        return mDBChannelInfo.getIsSupportDayNightThreshold();
    }

    /**
     * Queries the SDK for video loss on each call. A base-station channel also needs a bound
     * camera; other channels only need video present.
     */
    public Boolean getIsHasCamera() {
        return getIsBaseChannel()
                ? getIsBaseBindingChannel() && !getIsVideoLostFromSDK()
                : !getIsVideoLostFromSDK();
    }

    public boolean getIsSupportTalk() {
        return mDBChannelInfo.getIsSupportTalk();
    }

    public boolean getIsSupportCameraMode() {
        return mDBChannelInfo.getIsSupportCameraMode();
    }

    public boolean getIsSupportAudioTaskEnable() {
        return mDBChannelInfo.getIsSupportAudioAlarmEnable();
    }

    public boolean getIsSupportAudioAlarmSchedule() {
        return mDBChannelInfo.getIsSupportAudioAlarmSchedule();
    }

    // only IPC devices with RF version 2 or 4 and PIR config support
    public boolean getIsSupportPirAudioToggle() {
        return getDevice() != null && getDevice().getIsIPCDevice()
             && (2 == getDevice().getRfVersion()
                  || 4 == getDevice().getRfVersion())
             && getDevice().getIsSupportPirCfg();
    }


    public boolean getIsSupportCustomRingtone() {
        return getDBChannelInfo().getSupportCustomRingtone();
    }

    public boolean isSupportMdAudio() {
        return getDBChannelInfo().getSupportMDTriggerAudio();
    }

    /**
     * Any of the three sound sources allows the audio alarm toggle.
     */
    public boolean isSupportAudioAlarmToggle() {
        return getIsSupportAudioTaskEnable() || isSupportMdAudio() || getIsSupportPirAudioToggle();
    }

    /**
     * Stamps the time on both start and stop, and notifies preview observers.
     */
    public void setIsPreviewRecord(Boolean isPreviewRecord) {
        mIsPreviewRecord = isPreviewRecord;
        mPreviewRecordStartMillis = System.currentTimeMillis();
        mPreviewObservable.previewRecordStateChanged();
    }

    public Boolean getIsLiveRecord() {
        return mIsPreviewRecord;
    }

    public long getPreviewRecordStartMillis() {
        return mPreviewRecordStartMillis;
    }


    public void setIsPlaybackRecord(Boolean isRecording) {
        mIsPlaybackRecord = isRecording;
        mPlaybackRecordStartMillis = System.currentTimeMillis();
        mPlaybackObservable.playbackRecordStateChanged();
    }

    public Boolean getIsPlaybackRecord() {
        return mIsPlaybackRecord;
    }

    public long getPlaybackRecordStartMillis() {
        return mPlaybackRecordStartMillis;
    }

    /**
     * Acts only on a change. With no camera the status becomes VIDEO_LOST, and an unbound
     * base-station channel ends as CAMERA_UNBIND because that check runs last; requesting OPENING
     * on an unbound base channel stores CAMERA_UNBIND.
     */
    public void setPreviewStatus(int previewStatus) {
        if (previewStatus != mPreviewStatus) {
            mPreviewStatus = previewStatus;
            // no camera on this channel
            if (!getIsHasCamera()) {
                // getIsHasCamera queries the SDK, so this check costs a native call on every
                // status change.
                mPreviewStatus = PREVIEW_STATUS_VIDEO_LOST;
            }
            // base channel without a bound channel
            if (getIsBaseChannel() && !getIsBaseBindingChannel()) {
                mPreviewStatus = PREVIEW_STATUS_CAMERA_UNBIND;
            }
            mPreviewObservable.previewStatusChanged();
        }
    }

    public int getPreviewStatus() {
        return mPreviewStatus;
    }

    /**
     * Unbound base-station channels always store PLAYBACK_STATUS_CAMERA_UNBNID, whatever status
     * was requested.
     */
    public void setPlaybackStatus(int playbackStatus) {
        if (mPlaybackStatus != playbackStatus) {
            mPlaybackStatus = playbackStatus;
            if (getIsBaseChannel() && !getIsBaseBindingChannel()) {
                mPlaybackStatus = PLAYBACK_STATUS_CAMERA_UNBNID;
            }
            mPlaybackObservable.playbackStatusChanged();
        }
    }

    public int getPlaybackStatus() {
        return mPlaybackStatus;
    }

    public void setIsSelected(int isSelect) {
        mDBChannelInfo.setIsSel(isSelect);
    }

    public int getIsSelected() {
        if (mDBChannelInfo == null) {
            Log.d("Channel", "(getIsSelected) --- mDBChannelInfo is null");
        }

        return mDBChannelInfo.getIsSel();
    }

    public boolean getIsSupportIndicatorLight() {
        if (null == mDBChannelInfo) {
            Log.e("Channel", "(getIsSupportIndicatorLight) --- mDBChannelInfo is null");
            return false;
        }

        return mDBChannelInfo.getIsSupportIndicatorLight();
    }

    public boolean getIsSupportInfraredLed() {
        if (null == mDBChannelInfo) {
            Log.e(getClass().getName(), "(getIsSupportInfraredLed) --- mDBChannelInfo is null");
            return false;
        }

        return mDBChannelInfo.getIsSupportLEDCtr();
    }

    /**
     * Maps some resolution strings to megapixel labels: 2560*1440 becomes 4MP and 2592*1944
     * becomes 5MP. Unlisted strings such as 1920*1080 are returned as stored, and an empty value
     * or a missing row gives the localized clear label.
     */
    public String getClearMainStreamResName() {
        if (null == mDBChannelInfo) {
            Log.e(getClass().getName(), "(getClearMainStreamResName) --- mDBChannelInfo is null");
            return Utility.getResString(R.string.common_clarity_stream_clear);
        }

        String clearStreamResName = mDBChannelInfo.getClearStreamRes();

        if (TextUtils.isEmpty(clearStreamResName)) {
            clearStreamResName = Utility.getResString(R.string.common_clarity_stream_clear);
        } else {
            switch (clearStreamResName) {
                case "2560*1440":
                case "2512*1520":
                    clearStreamResName = "4MP";
                    break;
                case "2560*1920":
                case "2592*1944":
                case "3072*1728":
                    clearStreamResName = "5MP";
                    break;
                case "2048*1536":
                case "2304*1296":
                    clearStreamResName = "3MP";
                    break;
                default:
                    break;
            }
        }

        return clearStreamResName;
    }

    /**
     * Device 3, channel 1 gives temp3_1.jpg in the snapshot cache directory.
     */
    String getChannelLastFrameTempPath() {
        return GlobalApplication.getInstance().getSnapCachePath() +
                "temp" + getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    /**
     * Device 3, channel 1 gives 3_1.jpg; saveSnap and stopLive write here.
     */
    public String getChannelLiveSnapPath() {
        return GlobalApplication.getInstance().getSnapCachePath() +
                getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    /**
     * Device 3, channel 1 gives 3_1_playback.jpg; closePlayBack writes here.
     */
    public String getChannelPlaybackSnapPath() {
        return GlobalApplication.getInstance().getSnapCachePath() +
                getDeviceId() + "_" + getChannelId() + "_playback" + ".jpg";
    }

    public CropInfo getCropInfo() {
        return mCropInfo;
    }

    public void setIsAlarmSelected(int isAlarmSelect) {
        mDBChannelInfo.setIsAlarmSel(isAlarmSelect);
    }

    public int getIsAlarmSelected() {
        return mDBChannelInfo.getIsAlarmSel();
    }

    /**
     * Whether the channel was deselected by the user
     */
    public boolean getIsUserDeselected() {
        return mDBChannelInfo.getIsUserDeselected();
    }

    public void setIsUserDeselected(boolean isUserDeselected) {
        mDBChannelInfo.setIsUserDeselected(isUserDeselected);
    }

    public ArrayList<EncodeProfile> getEncodeProfiles() {
        return mEncodeProfiles;
    }

    public void setEncodeProfiles(ArrayList<EncodeProfile> encodeProfiles) {
        mEncodeProfiles = encodeProfiles;
    }

    public boolean isSomethingMovingInLive() {
        return mIsSomethingMovingInLive;
    }

    public void setIsSomethingMovingInLive(boolean moving, boolean peopleAlarm, boolean vehicleAlarm) {
        mIsSomethingMovingInLive = moving;
        mIsHavePeopleAlarm = peopleAlarm;
        mIsHaveVehicleAlarm = vehicleAlarm;
        Log.d("Channel", "setIsSomethingMovingInLive: md = " + mIsSomethingMovingInLive + " people = " + mIsHavePeopleAlarm + " vehicle = " + mIsHaveVehicleAlarm);
        mPreviewObservable.previewAlarmReportChanged();
    }

    public boolean isHavePeopleAlarm() {
        return mIsHavePeopleAlarm;
    }

    public boolean isHaveVehicleAlarm() {
        return mIsHaveVehicleAlarm;
    }

    public boolean isFloodlightOpen() {
        return mIsFloodlightOpen;
    }

    public void setIsFloodlightOpen(boolean isFloodlightOpen) {
        this.mIsFloodlightOpen = isFloodlightOpen;
    }

    public void onFloodlightReport(boolean isFloodlightOpen) {
        if (this.mIsFloodlightOpen != isFloodlightOpen) {
            this.mIsFloodlightOpen = isFloodlightOpen;
            mPreviewObservable.previewFloodlightStateChanged();
        }
    }

    /**
     * The full-screen type sits in bits 8-15 of streamSel, so 0x0201 gives 2.
     */
    public int getFullScreenStreamType() {
        int fullScreenPreviewStreamType = mDBChannelInfo.getStreamSel();
        return (fullScreenPreviewStreamType >> 8) & 0xFF;
    }

    /**
     * Rewrites only bits 8-15 and persists the row; 0x0201 with type 0 becomes 0x0001.
     */
    public void setFullScreenStreamType(int streamType) {
        int fullScreenPreviewStreamType = mDBChannelInfo.getStreamSel();
        fullScreenPreviewStreamType = (fullScreenPreviewStreamType & (~0xFF00)) | ((streamType & 0xFF) << 8);
        mDBChannelInfo.setStreamSel(fullScreenPreviewStreamType);
        GlobalAppManager.getInstance().updateChannelInfoInDB(mDBChannelInfo);
    }

    /**
     * Rewrites only bits 0-7 and notifies preview observers; this change is not persisted here.
     */
    public void setStreamType(int streamType) {
        int previewStreamType = mDBChannelInfo.getStreamSel();
        previewStreamType = (previewStreamType & (~0xFF)) | (streamType & 0xFF);
        mDBChannelInfo.setStreamSel(previewStreamType);
        mPreviewObservable.previewStreamTypeChanged();
    }

    public int getStreamType() {
        // The preview type is the low byte of streamSel, so 0x0201 gives 1, unless cropping forces
        // 4.
        int streamType;
        if (mIsPreviewCropping) {
            // cropped preview uses stream type 4
            streamType = CHANNEL_STREAM_CROP;
        } else {
            int previewStreamType = mDBChannelInfo.getStreamSel();
            streamType = previewStreamType & 0xFF;
        }
        return streamType;
    }

    public void setIsPreviewCropping(boolean isCropping) {
        mIsPreviewCropping = isCropping;
    }

    public PREVIEW_DEF.DELAY_STATE getPreviewDelayState() {
        return mPreviewDelayState;
    }

    public int getPlaybackStreamSel() {
        return mDBChannelInfo.getPlaybackStreamSel();
    }

    public void setPlaybackStreamSel(int streamSel) {
        mDBChannelInfo.setPlaybackStreamSel(streamSel);
    }

    public TalkAbility getTalkAbilityInfo() {
        return mTalkAbilityInfo;
    }

    private void setTalkAbilityInfo(TalkAbility talkAbilityInfo) {
        mTalkAbilityInfo = talkAbilityInfo;
    }

    public boolean getIsSupportMotion() {
        return mDBChannelInfo.getIsSupportMotion();
    }

    /**
     * catch the error of calculating record file size
     *
     * @param startTime Calendar the select time range start
     * @param endTime   Calendar the select time range end
     * @return float total size of time range
     */
    public float getFileSizeBySelectedTimeRange(Calendar startTime, Calendar endTime) {
        // Estimates the size of published recordings inside [startTime, endTime] by prorating each
        // overlapping file by the share of its duration that falls in range. A 600-unit file from
        // 10:00 to 10:10 with a range from 10:05 to 10:20 overlaps 5 of 10 minutes and adds 300.
        // Non-overlapping and zero-length files add nothing.
        float totalFileSize = 0;
        List<RemoteFileInfo> files = getRemoteFiles();
        if (files == null || files.size() == 0) {
            return totalFileSize;
        }
        for (RemoteFileInfo fileInfo : files) {
            // each file not in selected time range
            if (!(endTime.compareTo(fileInfo.getFileStartTime()) > 0 && startTime.compareTo(fileInfo.getFileEndTime()) < 0)) {
                totalFileSize += 0;
                continue;
            }
            // count the file size by the percent of selected time range duration in to the whole duration
            Calendar fileSelectedStartTime = startTime.compareTo(fileInfo.getFileStartTime()) >= 0 ? startTime : fileInfo.getFileStartTime();
            // The overlap starts at the later of the two starts and ends at the earlier of the two
            // ends.
            Calendar fileSelectedEndTime = endTime.compareTo(fileInfo.getFileEndTime()) >= 0 ? fileInfo.getFileEndTime() : endTime;

            // error record file, the record file's info has time overflow, we just ignore it
            if (!(fileSelectedEndTime.compareTo(fileSelectedStartTime) > 0) || !(fileInfo.getFileEndTime().compareTo(fileInfo.getFileStartTime()) > 0))
            {
                totalFileSize += 0;
                continue;
            }

            long fileSelectedTimeRange = fileSelectedEndTime.getTimeInMillis() - fileSelectedStartTime.getTimeInMillis();
            long fileWholeTimeRange = fileInfo.getFileEndTime().getTimeInMillis() - fileInfo.getFileStartTime().getTimeInMillis();

            // Float division gives a fraction between 0 and 1 of the file's length.
            float percent = fileSelectedTimeRange / 1.0f / fileWholeTimeRange;
            totalFileSize += fileInfo.getFileSize() * percent;
            Log.d("Channel", "(getFileSizeBySelectedTimeRange) --- " +
                    "fileSelectedTimeRange = " + fileSelectedTimeRange + ";  " +
                    "fileWholeTimeRange  = " + fileWholeTimeRange + ";  " +
                    "percent = " + percent + ";  " +
                    "fileInfo.getFileSize() = " + fileInfo.getFileSize() + "selected file size = " + fileInfo.getFileSize() * percent);
        }
        return totalFileSize;
    }

    //<editor-fold desc="Implements">
    public void onDeviceNotConnected() {
        // 如果正在查询录像文件，则停止
        if (getIsSearchingFiles()) {
            // An active search is abandoned by clearing results and posting a search-files message
            // with code 0; the live alarm flags are reset as well.
            clearRemoteFiles();
            UIHandler.getInstance().postMessage(this, BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue(), 0);
        }

        setIsSomethingMovingInLive(false, false, false);
    }

    /**
     * Alarm results are cleared only when published search info exists.
     */
    private void clearRemoteFiles() {
        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.getRemoteFiles().clear();
            mAlarmBuffer.clear();
        }
    }
    //</editor-fold desc="Implements">

    //<editor-fold desc="Anti Flicker">
    public static Integer getSpAntiFlickerData(Context context) {
        // -1 is the stored default and is returned as null, meaning no anti-flicker value was
        // saved.
        Integer antiFlickerDataFromSP = ((Integer) Utility.getShareFileData(context, "ANTI_FLICKER_SP_KEY", -1));
        if (-1 == antiFlickerDataFromSP) {
            antiFlickerDataFromSP = null;
        }
        return antiFlickerDataFromSP;
    }

    public static void storeSpAntiFlicker(Context context, int antiFlick) {
        Utility.setShareFileData(context, "ANTI_FLICKER_SP_KEY", antiFlick);
    }
    //</editor-fold desc="Anti Flicker">

    //<editor-fold desc="Base Control">
    //<editor-fold desc="Base Binding">
    public Boolean getIsBaseBindingChannel() {
        // The bound-camera fields below live in the row; getIsHasCamera, setPreviewStatus and the
        // playback and search UIDs depend on them.
        return mDBChannelInfo.getIsOnlineChannelOfBase();
    }

    public void setIsBaseBindingChannel(Boolean isOnlineChannelOfBase) {
        mDBChannelInfo.setIsOnlineChannelOfBase(isOnlineChannelOfBase);
    }

    public String getBaseBindingChannelUID() {
        return mDBChannelInfo.getBaseOnlineChannelUID();
    }

    public void setBaseBindingChannelUID(String baseOnlineChannelUID) {
        mDBChannelInfo.setBaseOnlineChannelUID(baseOnlineChannelUID);
    }

    public String getBaseBindingChannelName() {
        return mDBChannelInfo.getBaseOnlineChannelName();
    }

    public void setBaseBindingChannelName(String baseOnlineChannelName) {
        mDBChannelInfo.setBaseOnlineChannelName(baseOnlineChannelName);
    }
    //</editor-fold desc="Base Binding">
    //</editor-fold desc="Base Control">

    //<editor-fold desc="Online Info">
    public boolean getIsBaseChannel() {
        // True only when a device exists and is a base station.
        Device device = getDevice();
        return device != null && device.getIsBaseStationDevice();
    }

    public void setOnlineInfo(DeviceOnlineInfo info) {
        this.mOnlineInfo = info;
    }

    @Override
    public DeviceOnlineInfo getOnlineInfo() {
        return mOnlineInfo;
    }

    @Override
    public String getName() {
        return getChannelName();
    }

    /**
     * Resets the online delay counter, then closes the owning device asynchronously rather than
     * just this channel; online info must be set first.
     */
    @Override
    public void close() {
        // 首先把延时计数清零
        getOnlineInfo().delayCloseTimes = 0;
        Device device = getDevice();
        if (null != device) {
            device.closeDeviceAsync();
        }
    }
    //</editor-fold desc="Online Info">

    //<editor-fold desc="Song UI Type">
    public boolean querySongUidType(){
        // Asks for song device info of the bound camera UID, passing this channel as the reply
        // target. Returns true only when the native send returns 0, and false without a UID.
        boolean isSendSuc = false;
        String baseOnlineChannelUID = mDBChannelInfo.getBaseOnlineChannelUID();
        if ((baseOnlineChannelUID!= null)&&(!baseOnlineChannelUID.isEmpty())) {
            int ret = JniAPI.nativeGetSongDeviceInfo(baseOnlineChannelUID, this);
            if (ret == 0) {
                isSendSuc = true;
            } else {
                isSendSuc = false;
            }
        }
        else{
            isSendSuc = false;
            Log.e(this.getClass().getName(),"(querySongUidType) --- baseOnlineChannelUID");
        }
        return isSendSuc;
    }
    //<editor-fold desc="Standard UI Type">
    public void songDeviceInfoCallback(int isSupportQRCode, int isBatteryDevice, int songP2PType){
        // Stores the song P2P type in the row and persists the device only when it changed; the
        // other arguments are only logged.
        Log.d(this.getClass().getName()," (songDeviceInfoCallback) --- songP2PType = " + songP2PType + "; isBatteryDevice = " +isBatteryDevice +"; channel = "+getBaseBindingChannelUID() +"; id = "+ this.getChannelId());

        int songP2pOld = mDBChannelInfo.getSongUidType();
        //更新Channel的数据库
        mDBChannelInfo.setSongUidType(songP2PType);
        if(songP2pOld != songP2PType){
            Device device = this.getDevice();
            if (null != device) {
                //将UI标准的改变同步到数据库中
                GlobalAppManager.getInstance().updateDeviceInDB(device);
            }
        }
    }
    /**
     * Resets runtime and capability state to defaults: selections, live and recording flags, talk
     * ability, search status and stored capabilities. Row changes are not persisted here, and the
     * snapshot cache eviction is queued on the device.
     */
    public void clearChannelData() {
        setPlaybackStreamSel(0);
        setStreamType(CHANNEL_STREAM_FLUENT);
        setIsSomethingMovingInLive(false, false, false);
        setIsPreviewRecord(false);
        setIsPlaybackRecord(false);
        mTalkAbilityInfo = new TalkAbility();
        mIsLowPowerWithoutCharge = false;

        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.NO_FILE);
            mPlaybackSearchInfo.setStreamType(2);
            mAlarmBuffer.clear();
        }

        mDBChannelInfo.setSongUidType(BC_SONG_P2P_TYPE_E.UNKNOWN.getValue());
        mDBChannelInfo.setChannelRfNum(0);
        mDBChannelInfo.setChannelRfVersion(0);
        mDBChannelInfo.setIsSupportCropSnap(false);
        mDBChannelInfo.setIsSupportPtzPreset(false);
        mDBChannelInfo.setIsSupportPt(false);
        mDBChannelInfo.setIsSupportLEDCtr(false);
        mDBChannelInfo.setIsSupportZoomAndFocus(false);
        mDBChannelInfo.setIsSupportExtenStream(false);
        mDBChannelInfo.setIsSupportExtenStreamCfg(false);
        mDBChannelInfo.setIsSupportCameraMode(false);
        mDBChannelInfo.setIsSupportAudio(false);
        mDBChannelInfo.setIsSupportClip(false);
        mDBChannelInfo.setIsSupportIndicatorLight(false);
        mDBChannelInfo.setIsSupportTalk(false);
        mDBChannelInfo.setIsSupportMotion(false);
        mDBChannelInfo.setIsCharge(false);
        mDBChannelInfo.setExcessPIREventLastReadTime(0L);
        mDBChannelInfo.setIsBaseChannelPIROpen(false);
        mDBChannelInfo.setIsBatteryCamera(false);
        mDBChannelInfo.setBatteryPercent(100);
        mDBChannelInfo.setBatteryPluginType(0);
        // Cache eviction runs through the device's post, after the row has been reset.
        getDevice().post(new Runnable() {
            @Override
            public void run() {
                clearImageLoaderSnapCache(getChannelLiveSnapPath());
            }
        });
    }

    /**
     * Battery IPC devices report their own type; other devices use the channel row, and no device
     * gives UNKNOWN.
     */
    public BC_SONG_P2P_TYPE_E getSongUidType(){
        Device device = this.getDevice();
        if(device == null){
            return BC_SONG_P2P_TYPE_E.UNKNOWN;
        }else if(device.isBatteryDevice() && device.getIsIPCDevice()){
            return device.getSongP2PType();
        }else{
            int songTypeValue = mDBChannelInfo.getSongUidType();
            return BC_SONG_P2P_TYPE_E.getEnumByValue(songTypeValue);
        }
    }

    //</editor-fold desc="Standard UI Type">
    //</editor-fold desc="Song UI Type">

    //<editor-fold desc="Battery Charge Info">
    public BatteryInfo getBatteryInfo() {
        return mBatteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.mBatteryInfo = batteryInfo;
    }

    /**
     * The reply arrives in batteryChargeInfoCallback.
     */
    public int getBatteryInfoCfgJni(){
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getBatteryInfoCfgJni) --- device is null");
            return -1;
        }
        return JniAPI.nativeRemoteGetBatteryInfo(device.getDeviceHandle(), getChannelId());
    }

    public boolean getIsChargeableCamera(){
        if(null == mDBChannelInfo){
            Log.e(this.getClass().getName(),"(getIsChargeableCamera) --- mDBChannelInfo is null");
            return false;
        }
        return mDBChannelInfo.getIsCharge();
    }

    /**
     * Applies an SDK battery report, persists the device when percent or adapter status differs
     * from the previous values, then posts the command and a BATTERY_INFO_CHANGE state message.
     */
    public void batteryChargeInfoCallback(int cmd, int bcRspCode,
                                          int iVoltage, int iCurrent, int iTemperature, int iBatteryPercent,
                                          int iLowPowerFlag, int eChargeStatus, int eAdapterStatus,
                                          int eBatteryType, int iExceptionCode){
        int oldPercent = this.getBatteryPercent();
        int oldPluginType = this.getBatteryPluginType();
        updateBatteryChargeSDKInfo(iVoltage,iCurrent,iTemperature,iBatteryPercent,iLowPowerFlag,eChargeStatus,eAdapterStatus,eBatteryType,iExceptionCode);

        if((oldPercent != iBatteryPercent)||(oldPluginType != eAdapterStatus))
        {
            GlobalAppManager.getInstance().updateDeviceInDB(this.getDevice());
        }
        //发送消息
        UIHandler.getInstance().postMessage(this, cmd, bcRspCode);
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.BATTERY_INFO_CHANGE.getValue());
    }

    /**
     * Stores every field, marks the battery abnormal for a non-zero exception code, keeps the
     * percent only within 0 to 100, and derives charging from battery type 1 with a charging or
     * full status. A low flag of 1 with type 1 and a full status means low power but charging, so
     * low-without-charge is false.
     */
    public void updateBatteryChargeSDKInfo(int iVoltage, int iCurrent, int iTemperature, int iBatteryPercent,
                                            int iLowPowerFlag, int eChargeStatus, int eAdapterStatus,
                                            int eBatteryType, int iExceptionCode){
        if (mBatteryInfo == null) {
            mBatteryInfo = new BatteryInfo();
        }

        // save it
        mBatteryInfo.iVoltage = iVoltage;
        mBatteryInfo.iCurrent = iCurrent;
        mBatteryInfo.iTemperature = iTemperature;
        mBatteryInfo.iBatteryPercent = iBatteryPercent;
        mBatteryInfo.iLowPowerFlag = iLowPowerFlag;
        mBatteryInfo.eChargeStatus = eChargeStatus;
        mBatteryInfo.eAdapterStatus = eAdapterStatus;
        mBatteryInfo.eBatteryType = eBatteryType;
        mBatteryInfo.iExceptionCode = iExceptionCode;

        updateIsBatteryAbnormal(iExceptionCode != 0);

        Log.d(this.getClass().getName()," (updateBatteryChargeSDKInfo) --- iBatteryPercent = " + iBatteryPercent
                + ", getRequestBatteryUid = " + this.getRequestBatteryUid()
                + ",eAdapterStatus = "+eAdapterStatus
        );

        //设置电池电量和是否插电
        if(iBatteryPercent>=0 && iBatteryPercent<=100) {//防止百分比错乱
            // Out-of-range percents leave the stored value unchanged; the adapter status is always
            // stored.
            setBatteryPercent(iBatteryPercent);
        }
        setBatteryPluginType(eAdapterStatus);

        // is charging
        boolean isCharging = (eBatteryType == 1)
                && (eChargeStatus == Battery.CHARGING
                        || eChargeStatus == Battery.CHARGE_FULL);
        setIsCharging(isCharging);

        // is low power
        boolean isLowPower = (iLowPowerFlag != 0);
        // Low-without-charge goes through updateLowPowerWithoutCharge, so a UI message follows
        // only a real change.
        boolean isLowPowerWithoutCharge = isLowPower && !isCharging;
        setLowPower(isLowPower);
        updateLowPowerWithoutCharge(isLowPowerWithoutCharge);
    }
    //</editor-fold desc="Battery Charge Info">

    //<editor-fold desc="Copy Information">
    /**
     * 拷贝对象能力信息
     * @param channel 待拷贝对象
     */
    public void copyAbilityInfo(Channel channel){
        // Copies ability data from another channel: its database row, talk ability, encode
        // profiles and remote manager are cloned, but preset names are not. The source row
        // replaces this channel's row as a whole, passing through setDBChannelInfo's defaults.
        if(channel == null){
            Log.e(this.getClass().getName(),"(copyAbilityInfo) --- channel is null");
            return;
        }
        // 拷贝mDBChannelInfo(数据库ORM对象)
        this.setDBChannelInfo((DBChannelInfo)channel.getDBChannelInfo().clone());

        //mTalkAbilityInfo(通道Talk能力)
        if(channel.getTalkAbilityInfo()!=null){
            this.setTalkAbilityInfo((TalkAbility)channel.getTalkAbilityInfo().clone());
        }

        // EncodeProfile 列表的各个能力
        ArrayList<EncodeProfile> encodeProfileArray = new ArrayList<>();
        for(int i=0;i< channel.getEncodeProfiles().size();i++){
            EncodeProfile source = channel.getEncodeProfiles().get(i);
            EncodeProfile destination = (EncodeProfile)source.clone();
            encodeProfileArray.add(destination);
        }
        this.setEncodeProfiles(encodeProfileArray);

        // 配置类ChannelRemoteManager
        if(channel.getChannelRemoteManager()!=null){
            this.setChannelRemoteManager((ChannelRemoteManager)channel.getChannelRemoteManager().clone());
        }
    }
    //</editor-fold desc="Copy Information">

    private void setFtpTaskInfoBean(FtpTaskInfo bean) {
        this.ftpTaskInfoBean = bean;
    }

    public FtpTaskInfo getFtpTaskInfoBean() {
        return ftpTaskInfoBean;
    }

    /**
     * Caches the in-progress buffer through the device; nothing happens without a buffer.
     */
    public void cachePlaybackFiles() {
        if(mFileBuffer != null) {
            mFileBuffer.cache(getDevice(), this);
        }
    }
    public void setPlaybackFiles(PlaybackSearchInfo cache) {
        mPlaybackSearchInfo = cache;
    }

    /**
     * Shown only for motion-capable channels on devices without email tasks whose alarm type, from
     * Utility.getDeviceAlarmType, is 1 or 2.
     */
    public boolean getIsShowMdPushToggle() {
        boolean isShowFunction = false;
        Device selDevice = getDevice();
        if (null == selDevice) {
            Log.e("Channel", "(refreshDataAndItems) --- is null");
            return isShowFunction;
        }

        if (getIsSupportMotion()) {
            if (selDevice.isSupportEmailTask()) {
                isShowFunction = false;
            } else {
                if (selDevice.getDeviceAbilityInfo() != null) {
                    int pushAlarm = selDevice.getDeviceAbilityInfo().getPushAlarm();
                    int type = Utility.getDeviceAlarmType(pushAlarm, selDevice.getIsSupportRf(), selDevice.getIsSupportPush());
                    if (type == 0) {
                        isShowFunction = false;
                    } else if (1 == type || 2 == type) {
                        isShowFunction = true;
                    } else {
                        isShowFunction = false;
                    }

                } else {
                    isShowFunction = false;
                }
            }
        }
        return isShowFunction;
    }

    /**
     * Publishes the finished buffer and clears it, so isSearchFinished reports true.
     */
    public void consumePlaybackBuffer() {
        mPlaybackSearchInfo = mFileBuffer;
        mFileBuffer = null;
    }

    /**
     * Publishes the buffer while it keeps filling; both fields then name the same object.
     */
    public void usePartialPlaybackFile() {
        mPlaybackSearchInfo = mFileBuffer;
    }

    /**
     * get alarm Search Finished flag
     *
     * @return true when the alarm search succeeded or found no file
     */
    public boolean isAlarmSearchFinished() {
        // Failed or still-running alarm searches give false.
        return mAlarmBuffer.getStatus() == AlarmInScheduleSearchInfo.SEARCH_STATUS.SUCCEED
                || mAlarmBuffer.getStatus() == AlarmInScheduleSearchInfo.SEARCH_STATUS.NO_FILE;
    }

    public boolean isPreviewOnPictureInPicture() {
        return mIsPreviewOnPictureInPicture;
    }

    /**
     * Also mirrored to the device and the application-wide window flag.
     */
    public void setIsPreviewOnPictureInPicture(boolean mIsPreviewOnPictureInPicture) {
        this.mIsPreviewOnPictureInPicture = mIsPreviewOnPictureInPicture;
        getDevice().setIsPreviewOnPictureInPicture(mIsPreviewOnPictureInPicture);
        GlobalApplication.getInstance().setIsHasPipWindow(mIsPreviewOnPictureInPicture);
    }

    public void setLastSteamType(int type) {
        this.mLastSteamType = type;
    }

    public int getLastSteamType() {
        return this.mLastSteamType;
    }

    public Long getId() {
        return mDBChannelInfo.getId();
    }

    /**
     * Returns null when the device has no day info for this channel. Otherwise each positive entry
     * at index i becomes day i + 1 of the start month, so [0, 2, 0, 1] gives days 2 and 4.
     */
    public List<CalendarDay> getRecordFileDayList() {
        List<CalendarDay> tmpDayList = new ArrayList<CalendarDay>();
        HashMap<Integer, ChannelRecordFileDayInfo> channelRecordFile = this.getDevice().getRecordFileDayInfo();
        ChannelRecordFileDayInfo channelRecordFileDayInfo = channelRecordFile.get(this.getChannelId());
        if (null == channelRecordFileDayInfo) {
            tmpDayList = null;
        } else {
            ArrayList<Integer> recordTypeList = channelRecordFileDayInfo.getRecordFileTypes();
            Calendar startDate = channelRecordFileDayInfo.getStartTime();
            for (int i = 0; i < recordTypeList.size(); i++) {
                if (recordTypeList.get(i) > 0) {
                    Calendar curDate = (Calendar) startDate.clone();
                    curDate.set(Calendar.DAY_OF_MONTH, i + 1);
                    CalendarDay day = CalendarDay.from(curDate);
                    tmpDayList.add(day);
                }
            }
        }
        return tmpDayList;
    }

    public boolean isSupportZoomAndFocusSliderDb(){
        if(mDBChannelInfo == null){
            Log.e(this.getClass().getName(),"(isSupportZoomAndFocusSliderDb) --- mDBChannelInfo is null");
            return false;
        }
        return mDBChannelInfo.getIsSupportZoomAndFocusSlider();
    }

    /**
     * The cruise and playback-count setters write the row and then rewrite the device in the
     * database.
     */
    public void setIsHaveReportCruiseDataDB(boolean b){
        mDBChannelInfo.setIsHaveReportCruiseInfo(b);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsHaveReportCruiseDataDB(){
        return mDBChannelInfo.getIsHaveReportCruiseInfo();
    }

    public void setNumberOfUsingCruiseDB(int numberOfUsingCruise){
        mDBChannelInfo.setNumberOfUsingCruise(numberOfUsingCruise);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsHaveCollectedPlaybackFileCountInfo(){
        return mDBChannelInfo.getIsHaveCollectPlaybackFileCountInfo();
    }

    public void setIsHaveCollectedPlaybackFileCountInfo(boolean b){
        mDBChannelInfo.setIsHaveCollectPlaybackFileCountInfo(b);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsSupportAi() {
        return mDBChannelInfo.getIsSupportAi();
    }

    /**
     * A live SDK query on every call, not stored in the row.
     */
    public boolean isSupportTimeLapse() {
        return JniAPI.nativeGetSupportTimeLapse(getDevice().getDeviceHandle(), getChannelId());
    }

    public boolean getIsSupportAiPeople() {
        return mDBChannelInfo.getIsSupportAiPeople();
    }

    public boolean getIsSupportAiVehicle() {
        return mDBChannelInfo.getIsSupportAiVehicle();
    }

    public boolean getIsSupportAiFace() {
        return mDBChannelInfo.getIsSupportAiFace();
    }

    public boolean getIsSupportAiAnimal() {
        return mDBChannelInfo.getIsSupportAiAnimal();
    }

    public int getNumberOfUsingCruiseDB() {
        return mDBChannelInfo.getNumberOfUsingCruise();
    }

    public TimeLapseInfoData getTimeLapseInfo() {
        return this.mTimeLapseInfo;
    }

    public ArrayList<TimeLapseTaskData> getTimeLapseTaskData() {
        return mTimeLapseInfo.getTimeLapseTaskDataList();
    }

    public void setTimeLapseTaskData(ArrayList<TimeLapseTaskData> mTimeLapseTaskData) {
        mTimeLapseInfo.setTimeLapseTaskDataList(mTimeLapseTaskData);
    }

    public TimeLapseInfoData getTimeLapseData() {
        return this.mTimeLapseInfo;
    }

    public void setTimeLapseInfo(TimeLapseInfoData info) {
        this.mTimeLapseInfo = info;
    }

}
