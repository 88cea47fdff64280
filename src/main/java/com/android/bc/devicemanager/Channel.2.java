package com.android.bc.devicemanager;

import static com.android.bc.api.BC_CMD_E.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniApiUtility;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;

/**
 * A channel of a Device. It is parcelled by identity, not by value, and receives native SDK
 * callbacks through the method names registered in the static block.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private final String TAG = "Channel";
    private final Object mLock = new Object();

    private int mPreviewStatus = -7;
    private long mPreviewLastPts = -1L;
    private int mPlaybackStatus = 3;

    private boolean mIsFloodlightOpen;

    private AlarmInScheduleSearchInfo mAlarmBuffer = new AlarmInScheduleSearchInfo();

    private boolean mIsSomethingMovingInLive;

    private CropInfo mCropInfo = new CropInfo();
    private TalkAbility mTalkAbilityInfo;
    private CruiseInfo mCruiseInfo;

    private ChannelRemoteManager mChannelRemoteManager;

    private int mLastSteamType = -1;

    static {
        // Each string must match a method declared on Channel, so renaming a callback method means
        // changing its string here too. The block runs once, when the class is first initialized,
        // so every binding is in place before any Channel exists.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REALPLAY,
                Channel.class, "liveStateCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_DIRECT_BUF,
                Channel.class, "previewDirectBufferCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_VIDEO_DATA,
                Channel.class, "previewFrameCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LIVE_AUDIO_DATA,
                Channel.class, "previewAudioCallback");
        // Playback by name and playback by time share one state handler, so that handler must cope
        // with both kinds of request.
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
        // Commands whose only result is a status, mostly the SET ones, all share
        // commonNotifyCallback. That handler must tell them apart by command, not by the method it
        // was reached through.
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
        // The one-off JPG search shares the MP4 result handler. The open search has its own
        // handler, and closing it reports only a status.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE,
                Channel.class, "timeLapseFileSearchCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN,
                Channel.class, "timeLapseFileSearchOpenCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_JPG_SEARCH_CLOSE,
                Channel.class, "commonNotifyCallback");
    }

    /**
     * mDevice is assigned before init(), although init() itself never reads it.
     */
    public Channel(Device device, int channelId) {
        mDevice = device;
        init(device.getDeviceId(), channelId);
    }

    /**
     * Returns null until mTimeLapseInfo is assigned, because init() leaves it unset.
     */
    public TimeLapseTaskData getCurrentTimeLapseTask() {
        return mTimeLapseInfo == null ? null : mTimeLapseInfo.getCurrentTimeLapseTask();
    }

    /**
     * The DB record uses channelId both as its long key and as its channel field, so two channels
     * of one device never share a key. The stream clarity default comes from a string resource, so
     * resources must be loadable when a Channel is built.
     */
    private void init(int deviceId, int channelId) {
        // Database attributes
        mDBChannelInfo = new DBChannelInfo((long) channelId, deviceId, channelId, "",
                0, 0, 0, false, false,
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

        // Selection and stream choice are reset to 0 after the record is built, whatever the
        // constructor arguments set.
        mDBChannelInfo.setIsSel(0);
        mDBChannelInfo.setIsAlarmSel(0);
        mDBChannelInfo.setStreamSel(0);

        mIsSomethingMovingInLive = false;
        mIsFloodlightOpen = false;

        // These are distinct monitors, so video, audio and talk paths for preview and playback
        // never block one another. Each must be created before any callback can lock on it.
        mPreviewFrameLock = new Object();
        mPlaybackFrameLock = new Object();
        mPreviewAudioLock = new Object();
        mPlaybackAudioLock = new Object();
        mTalkLockObject = new Object();

        // Observables
        mPreviewObservable = new ChannelPreviewObservable(this);
        // Every observable here, including the preview one above, receives this before init() has
        // finished. At that point ability info, encode profiles, preset list and the remote
        // manager are still null, so observable constructors must not read them.
        mPlaybackObservable = new ChannelPlaybackObservable(this);
        mSnapObservable = new ChannelSnapObservable(this);
        mTalkStateObservable = new ChannelTalkStateObservable(this);

        mIsPreviewRecord = false;
        mIsPlaybackRecord = false;

        mChannelAbilityInfo = new ChannelAbilityInfo();
        mEncodeProfiles = new ArrayList<>();
        mPTZPresetInfoList = new ArrayList<>();
        mTalkAbilityInfo = new TalkAbility();
        mCruiseInfo = new CruiseInfo();
        // This must come after mPTZPresetInfoList is created, since that list starts out null.
        initPresetInfoList();

        mPlaybackSearchInfo = new PlaybackSearchInfo();

        mChannelRemoteManager = new ChannelRemoteManager();
    }

    /**
     * No channel state crosses the parcel. Reading it back returns the existing Channel held by
     * the owning Device, so the result is the same instance, not a copy.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }

        @Override
        public Channel createFromParcel(Parcel source) {
            // The writer must put the device id first and the channel index second, in exactly
            // this order.
            int deviceId = source.readInt();
            int channelIndex = source.readInt();
            // This requires the device to still be registered with GlobalAppManager in the reading
            // process. Otherwise there is no Device to ask for the channel.
            Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
            // The index is looked up in unsorted order, so the writer must write the unsorted
            // index, not a sorted position.
            return device.getChannelAtIndexUnsorted(channelIndex);
        }
    };

    /**
     * The fields from here on have no initializers. They get their values in init(), which runs
     * after all field initializers, so nothing here overwrites what init() sets.
     */
    private PlaybackSearchInfo mPlaybackSearchInfo;

    private Object mTalkLockObject;

    private Object mPlaybackFrameLock;
    private Object mPreviewFrameLock;

    private Object mPreviewAudioLock;
    private Object mPlaybackAudioLock;

    private DBChannelInfo mDBChannelInfo;

    private ChannelPreviewObservable mPreviewObservable;
    private ChannelPlaybackObservable mPlaybackObservable;
    private ChannelSnapObservable mSnapObservable;
    private ChannelTalkStateObservable mTalkStateObservable;
    private ChannelAbilityInfo mChannelAbilityInfo;

    private ArrayList<EncodeProfile> mEncodeProfiles;

    private ArrayList<String> mPTZPresetInfoList;
    /**
     * These are boxed, but init() sets both to false, so they are non-null after construction.
     */
    private Boolean mIsPreviewRecord;
    private Boolean mIsPlaybackRecord;

    private boolean mIsPreviewOnPictureInPicture = false;

    //Time lapse photography
    private TimeLapseInfoData mTimeLapseInfo;

    /**
     * This is a back-reference to the owning Device. Its device id is what identifies the channel
     * across a parcel.
     */
    private Device mDevice;

}
