package com.android.bc.devicemanager;

import android.os.Parcelable;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.PREVIEW_DEF;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    /**
     * An instance field, not static, so it must be assigned in every constructor, and each Channel
     * carries its own copy.
     */
    private final String TAG;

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
     * Selection is stored as an int flag rather than a boolean.
     */
    public static final int IS_SELECTED           = 1;
    public static final int IS_NOT_SELECTED            = 0;

    /**
     * 10 * 1000 is computed as an int, 10000, then widened to long.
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

    /**
     * Record types are 0 and 1, separate from the preview and playback status codes.
     */
    public static final int RECORD_TYPE_PREVIEW = 0;
    public static final int RECORD_TYPE_PLAYBACK = 1;

    public static final String ANTI_FLICKER_SP_KEY = "ANTI_FLICKER_SP_KEY";
    public static final String SNAP_TEMP_PREFIX = "temp";
    public static final String SNAP_FILE_NAME_SEPARATOR = "_";
    public static final String SNAP_FORMAT = ".jpg";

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
     * Playback codes run from 1 to 8 and preview codes from -1 to -10, so the two sets never share
     * a value.
     */
    public static final int PLAYBACK_STATUS_CAMERA_UNBNID = 8;

    /**
     * Final, so every caller synchronizes on the same monitor. If it could be reassigned, threads
     * could end up locking different objects.
     */
    private final Object mLock;

    private Device mDevice;
    private List<Shelter> shelters;
    public String mChannelType;
    private int mPreviewStatus;
    private long mPreviewLastPts;
    private long mPreviewRecordStartMillis;
    private long mPlaybackRecordStartMillis;
    private int mPlaybackStatus;
    private int mLastSteamType;
    private boolean mIsPreviewCropping;
    private boolean mIsPreviewDelay;
    private boolean mIsPreviewOnPictureInPicture;
    private PREVIEW_DEF.DELAY_STATE mPreviewDelayState;
    private long mPreviewDelayStart;
    public boolean mIsLowPower;
    public boolean mIsCharging;
    private boolean mIsLowPowerWithoutCharge;
    private boolean mIsNotifyLowPower;

    private boolean mIsFloodlightOpen;
    private boolean mIsSomethingMovingInLive;
    private boolean mIsHavePeopleAlarm;
    private boolean mIsHaveVehicleAlarm;

    public TimeLapse mTimeLapse;
    private TimeLapseInfoData mTimeLapseInfo;

    /**
     * Boxed, so this can be null as well as true or false. Unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean mIsPlaybackRecord;
    private Boolean mIsPreviewRecord;

    private ICallbackDelegate mPlaybackOpenCallbackDelegate;
    private ICallbackDelegate mLiveOpenCallbackDelegate;

    private ArrayList<EncodeProfile> mEncodeProfiles;
    private TalkAbility mTalkAbilityInfo;

    private Object mPreviewFrameLock;
    private Object mPreviewAudioLock;
    private Object mPlaybackFrameLock;
    private Object mPlaybackAudioLock;
    private Object mTalkLockObject;

    private YUVFrameData mPreviewFrameData;
    private BCAudioData mPreviewAudioData;
    private YUVFrameData mPlaybackFrameData;
    private BCAudioData mPlaybackAudioData;

    private PlaybackSearchInfo mFileBuffer;
    private PlaybackSearchInfo mPlaybackSearchInfo;
    private int mDays;
    private BatteryInfo mBatteryInfo;
    private BatteryAnalysisBean mBatteryAnalysisBean;
    private ArrayList<String> mPTZPresetInfoList;
    private DBChannelInfo mDBChannelInfo;
    private CruiseInfo mCruiseInfo;
    private FtpTaskInfo ftpTaskInfoBean;
    private int[] mBatRemainTimetable;
    private ChannelAbilityInfo mChannelAbilityInfo;
    private boolean mIsBatteryAbnormal;
    private CropInfo mCropInfo;

    private ChannelPlaybackObservable mPlaybackObservable;
    private ChannelPreviewObservable mPreviewObservable;
    private ChannelSnapObservable mSnapObservable;
    private ChannelTalkStateObservable mTalkStateObservable;

    private ChannelRemoteManager mChannelRemoteManager;
    private DeviceOnlineInfo mOnlineInfo;
    private AlarmInScheduleSearchInfo mAlarmBuffer;

    /**
     * Static, so one executor is shared by every Channel instance rather than one per channel.
     */
    private static ExecutorService mSnapFixedThreadPool;

    /**
     * Android finds the unmarshalling factory by this exact public static field name, so renaming
     * it or making it non-public breaks reading a Channel back from a Parcel.
     */
    public static final Parcelable.Creator<Channel> CREATOR;

    /**
     * Non-static inner class: every Shelter holds a reference to the Channel that created it and
     * cannot be built without one. The constructor is package-private.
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

}
