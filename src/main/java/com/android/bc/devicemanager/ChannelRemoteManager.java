/*
 * Holds the remote configuration objects fetched for one camera channel, such as OSD, LED, motion
 * detection, encoding, image, alarm-out tasks, presets, floodlight, zoom and AI settings. Callers
 * read and replace each object through getters and setters. A few fields are public and set
 * directly. clone() gives a copy in which only some of these objects are copied in their own
 * right. A static helper turns an OSD position code into localized display text.
 */
package com.android.bc.devicemanager;

import android.content.res.Resources;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneFileInfo;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.DayNightThresholdInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.PTZPresetInfo;
import com.android.bc.sdkdata.remoteConfig.RF.BaseChannelRFDetector;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

/**
 * Each config field starts as null and stays null until a caller stores an object. Callers must
 * therefore check getters for null.
 */
public class ChannelRemoteManager implements Cloneable {
    private static final String TAG = "ChannelRemoteManager";

    private OSDData mOSDData = null;
    private LedState mLedState = null;
    private MDetector mMDDetector = null;
    private EncodeCurrentSel mEncodeCurrentSel = null;
    private CameraISPData mCameraISPData = null;
    private CameraModeInfo mCameraModeInfo = null;
    private EmailTaskInfo mEmailTaskInfo = null;
    private BuzzerTaskInfo mBuzzerTaskInfo = null;
    private PushTaskInfo mPushTaskInfo = null;
    private AudioTaskInfo mAudioTaskInfo = null;
    private RecordTaskInfo mRecordScheduleInfo = null;
    private PTZPresetInfo mPTZPresetInfo = null;
    private FloodlightInfo mFloodlightInfo = null;
    private DayNightThresholdInfo mDayNightThresholdInfo = null;
    private ZoomAndFocusInfo mZoomAndFocusInfo = null;
    /**
     * Public with no setter, so callers assign it directly; getAiCfg() only reads it.
     */
    public AiCfgInfo mAiCfgInfo = null;

    private BaseChannelRFDetector mBaseChannelRFDetector;

    /**
     * The three ringtone fields are public and assigned directly; clone() copies their references,
     * so a copy shares them with the original.
     */
    public RingtoneCfg mRingtoneCfg = null;
    public RingtoneFileInfo mRingtoneFileInfo = null;
    public RingtoneAbility mRingtoneAbility = null;

    /**
     * super.clone() first copies every field by reference. The block then replaces eleven of those
     * fields with their own clones, each only when non-null: OSD, motion detector, encode
     * selection, LED, ISP, email, buzzer, push, audio, record and RF detector. Camera mode,
     * preset, floodlight, day/night threshold, zoom/focus, AI and ringtone objects stay shared, so
     * editing them through the copy also changes the original. If a nested clone throws, the copy
     * made so far is still returned.
     */
    @Override
    public Object clone() {
        ChannelRemoteManager clone = null;
        try {
            clone = (ChannelRemoteManager) super.clone();
            //add other object you have add it into this class
            if (getOSDData() != null) {
                clone.setOSDData((OSDData) getOSDData().clone());
            }

            if (getMDDetector() != null) {
                clone.setMDDetector((MDetector) getMDDetector().clone());
            }

            if (getEncodeCurrentSel() != null) {
                clone.setEncodeCurrentSel((EncodeCurrentSel) getEncodeCurrentSel().clone());
            }

            if (getLedState() != null) {
                clone.setLedState((LedState) getLedState().clone());
            }

            if (getCameraISPData() != null) {
                clone.setCameraISPData((CameraISPData) getCameraISPData().clone());
            }

            if (getEmailTaskInfo() != null) {
                clone.setEmailTaskInfo((EmailTaskInfo) getEmailTaskInfo().clone());
            }

            if (getBuzzerTaskInfo() != null) {
                clone.setBuzzerTaskInfo((BuzzerTaskInfo) getBuzzerTaskInfo().clone());
            }

            if (getPushTaskInfo() != null) {
                clone.setPushTaskInfo((PushTaskInfo) getPushTaskInfo().clone());
            }

            if (getAudioTaskInfo() != null) {
                clone.setAudioTaskInfo((AudioTaskInfo) getAudioTaskInfo().clone());
            }

            if (getRecordTaskInfo() != null) {
                clone.setRecordTaskInfo((RecordTaskInfo) getRecordTaskInfo().clone());
            }

            // Reads the field directly instead of through the getter; the effect is the same as
            // the other checks.
            if (mBaseChannelRFDetector != null) {
                clone.setBaseChannelRFDetector((BaseChannelRFDetector) mBaseChannelRFDetector.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    public OSDData getOSDData() {
        return mOSDData;
    }

    public void setOSDData(OSDData mOSDData) {
        this.mOSDData = mOSDData;
    }

    public LedState getLedState() {
        return mLedState;
    }

    public void setLedState(LedState mLedState) {
        this.mLedState = mLedState;
    }

    public MDetector getMDDetector() {
        return mMDDetector;
    }

    public void setMDDetector(MDetector mMDDetector) {
        this.mMDDetector = mMDDetector;
    }

    public EncodeCurrentSel getEncodeCurrentSel() {
        return mEncodeCurrentSel;
    }

    public void setEncodeCurrentSel(EncodeCurrentSel mEncodeCurrentSel) {
        this.mEncodeCurrentSel = mEncodeCurrentSel;
    }

    public CameraISPData getCameraISPData() {
        return mCameraISPData;
    }

    public void setCameraISPData(CameraISPData mCameraISPData) {
        this.mCameraISPData = mCameraISPData;
    }

    public CameraModeInfo getCameraModeInfo() {
        return mCameraModeInfo;
    }

    public void setCameraModeInfo(CameraModeInfo mCameraModeInfo) {
        this.mCameraModeInfo = mCameraModeInfo;
    }

    public EmailTaskInfo getEmailTaskInfo() {
        return mEmailTaskInfo;
    }

    public void setEmailTaskInfo(EmailTaskInfo mEmailTaskInfo) {
        this.mEmailTaskInfo = mEmailTaskInfo;
    }

    public BuzzerTaskInfo getBuzzerTaskInfo() {
        return mBuzzerTaskInfo;
    }

    public void setBuzzerTaskInfo(BuzzerTaskInfo buzzerTaskInfo) {
        this.mBuzzerTaskInfo = buzzerTaskInfo;
    }

    public PushTaskInfo getPushTaskInfo() {
        return mPushTaskInfo;
    }

    public void setPushTaskInfo(PushTaskInfo mPushTaskInfo) {
        this.mPushTaskInfo = mPushTaskInfo;
    }

    public AudioTaskInfo getAudioTaskInfo() {
        return mAudioTaskInfo;
    }

    public void setAudioTaskInfo(AudioTaskInfo mAudioTaskInfo) {
        this.mAudioTaskInfo = mAudioTaskInfo;
    }

    /**
     * Backed by mRecordScheduleInfo, which is also the field that clone() replaces for record
     * tasks.
     */
    public RecordTaskInfo getRecordTaskInfo() {
        return mRecordScheduleInfo;
    }

    public void setRecordTaskInfo(RecordTaskInfo mRecordScheduleInfo) {
        this.mRecordScheduleInfo = mRecordScheduleInfo;
    }

    public BaseChannelRFDetector getBaseChannelRFDetector() {
        return mBaseChannelRFDetector;
    }

    public void setBaseChannelRFDetector(BaseChannelRFDetector baseChannelRFDetector) {
        this.mBaseChannelRFDetector = baseChannelRFDetector;
    }

    /**
     * Codes 0 to 5 are the only values getPositionString maps to their own text; any other value
     * falls back.
     */
    public final static int DISPLAY_POSITION_TOP_LEFT = 0;
    public final static int DISPLAY_POSITION_TOP_CENTER = 1;
    public final static int DISPLAY_POSITION_TOP_RIGHT = 2;
    public final static int DISPLAY_POSITION_BOTTOM_LEFT = 3;
    public final static int DISPLAY_POSITION_BOTTOM_CENTER = 4;
    public final static int DISPLAY_POSITION_BOTTOM_RIGHT = 5;
    /**
     * Camera mode codes, kept here as plain int constants next to the position codes.
     */
    public final static int CAMERA_MODE_AUTO = 0;
    public final static int CAMERA_MODE_TVI = 1;
    public final static int CAMERA_MODE_AHD = 2;

    public final static int PRESET_SPOT_SIZE = 64;

    /**
     * Reads the localized string through the global application's Resources, so the application
     * instance must already exist. For example, position 4 returns the bottom-center text.
     * Position 9 logs an error and returns the top-center text.
     */
    public static String getPositionString(int position) {
        Resources resources = GlobalApplication.getInstance().getResources();
        // Preloaded as the fallback, so an unknown code still yields a usable label instead of
        // null.
        String result = resources.getString(R.string.osd_position_page_top_center);
        switch (position) {
            case DISPLAY_POSITION_TOP_LEFT:
                result = resources.getString(R.string.osd_position_page_top_left);
                break;
            case DISPLAY_POSITION_TOP_CENTER:
                result = resources.getString(R.string.osd_position_page_top_center);
                break;
            case DISPLAY_POSITION_TOP_RIGHT:
                result = resources.getString(R.string.osd_position_page_top_right);
                break;
            case DISPLAY_POSITION_BOTTOM_LEFT:
                result = resources.getString(R.string.osd_position_page_bottom_left);
                break;
            case DISPLAY_POSITION_BOTTOM_CENTER:
                result = resources.getString(R.string.osd_position_page_bottom_center);
                break;
            case DISPLAY_POSITION_BOTTOM_RIGHT:
                result = resources.getString(R.string.osd_position_page_bottom_right);
                break;
            default:
                Log.e(TAG, "(getPositionString) --- error position");
                break;
        }
        return result;
    }

    public FloodlightInfo getFloodlightInfo() {
        return mFloodlightInfo;
    }

    public void setFloodlightInfo(FloodlightInfo floodlightInfo) {
        this.mFloodlightInfo = floodlightInfo;
    }

    public DayNightThresholdInfo getDayNightThresholdInfo() {
        return mDayNightThresholdInfo;
    }

    public void setDayNightThresholdInfo(DayNightThresholdInfo dayNightThresholdInfo) {
        this.mDayNightThresholdInfo = dayNightThresholdInfo;
    }

    public ZoomAndFocusInfo getZoomAndFocusInfo() {
        return mZoomAndFocusInfo;
    }

    public void setZoomAndFocusInfo(ZoomAndFocusInfo zoomAndFocusInfo) {
        this.mZoomAndFocusInfo = zoomAndFocusInfo;
    }

    /**
     * Returns the public mAiCfgInfo field, which may be null if nothing assigned it.
     */
    public AiCfgInfo getAiCfg() {
        return mAiCfgInfo;
    }
}
