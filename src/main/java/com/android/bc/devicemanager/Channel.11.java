package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.realplay.PREVIEW_DEF;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Per-channel state that combines persisted settings in DBChannelInfo with live preview and
 * playback state. Preview and playback changes are reported through their own observables.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {
    private ChannelPreviewObservable mPreviewObservable;
    private ChannelPlaybackObservable mPlaybackObservable;
    private DBChannelInfo mDBChannelInfo;
    private boolean mIsPreviewCropping;

    private ArrayList<EncodeProfile> mEncodeProfiles;
    private TalkAbility mTalkAbilityInfo;

    private Boolean mIsPreviewRecord;
    private Boolean mIsPlaybackRecord;
    private long mPreviewRecordStartMillis;
    private long mPlaybackRecordStartMillis;
    private boolean mIsSomethingMovingInLive;
    private boolean mIsHavePeopleAlarm;
    private boolean mIsHaveVehicleAlarm;
    private boolean mIsFloodlightOpen;

    private int mPreviewStatus;
    private int mPlaybackStatus;

    private PREVIEW_DEF.DELAY_STATE mPreviewDelayState;
    private CropInfo mCropInfo;

    /**
     * Replaces every null field of the given record with a default before storing it. The object
     * passed in is changed in place. The primitive getters below, such as getIsSupportAudio or
     * getIsSelected, unbox these wrappers, so a record stored without this step would throw on the
     * first read of a missing field.
     */
    public void setDBChannelInfo(DBChannelInfo dbChannelInfo) {
        // A missing id or index is logged and set to -1 rather than rejected, so the channel still
        // loads.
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

        if (dbChannelInfo.getBatteryPercent() == null) {
            // A missing battery level reads as full (100) rather than 0.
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
            // The default is a localized label, not a resolution like the values
            // getClearMainStreamResName converts.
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

        this.mDBChannelInfo = dbChannelInfo;
    }

    /**
     * Save the last frame as the snapshot
     */
    private void saveSnap() {
        // Moves the last-frame temp file over the live snapshot. The work runs on the device's
        // posted task, not on the caller's thread.
        Log.d("Channel", "saveSnap: ");

        Device ipcDevice = getDevice();

        // Without a device there is nowhere to post the work, so the snapshot stays as it was.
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


                // The old snapshot is removed first because File.renameTo does not promise to
                // replace an existing target.
                if (snapFile.exists()) {
                    snapFile.delete();
                }

                boolean rename = false;

                if (tempFile.exists()) {
                    rename = tempFile.renameTo(snapFile);
                }

                // A missing temp file also ends here, because rename stays false.
                if (false == rename) {
                    Log.e("Channel", "(successCallback) --- rename fail");
                    return;
                }

                // Clearing the cached image for this path lets the new file show instead of a
                // stale bitmap.
                clearImageLoaderSnapCache(snapPath);
            }
        });
    }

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

    public Boolean getIsHasCamera() {
        // A base channel counts as having a camera only when it is bound and reports no video
        // loss. Any other channel only needs no video loss.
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

    public boolean isSupportAudioAlarmToggle() {
        // Audio alarm can be toggled if any one of the three sources supports it.
        return getIsSupportAudioTaskEnable() || isSupportMdAudio() || getIsSupportPirAudioToggle();
    }

    public void setIsPreviewRecord(Boolean isPreviewRecord) {
        mIsPreviewRecord = isPreviewRecord;
        // The start time is reset on every call, including when recording is turned off.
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
        // Same rule as preview: the time is stamped whether recording starts or stops.
        mPlaybackRecordStartMillis = System.currentTimeMillis();
        mPlaybackObservable.playbackRecordStateChanged();
    }

    public Boolean getIsPlaybackRecord() {
        return mIsPlaybackRecord;
    }

    public long getPlaybackRecordStartMillis() {
        return mPlaybackRecordStartMillis;
    }

    public void setPreviewStatus(int previewStatus) {
        // Listeners are notified only when the incoming value differs from the stored one. After
        // an override below, the stored value is the override, so sending the same incoming status
        // again still counts as a change.
        if (previewStatus != mPreviewStatus) {
            mPreviewStatus = previewStatus;
            // no camera on this channel
            if (!getIsHasCamera()) {
                // -9 marks a channel with no camera and replaces whatever status was passed in.
                mPreviewStatus = -9;
            }
            // base channel without a bound channel
            if (getIsBaseChannel() && !getIsBaseBindingChannel()) {
                mPreviewStatus = -10;
            }
            mPreviewObservable.previewStatusChanged();
        }
    }

    public int getPreviewStatus() {
        return mPreviewStatus;
    }

    public void setPlaybackStatus(int playbackStatus) {
        if (mPlaybackStatus != playbackStatus) {
            mPlaybackStatus = playbackStatus;
            if (getIsBaseChannel() && !getIsBaseBindingChannel()) {
                mPreviewStatus = 8;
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

    public String getClearMainStreamResName() {
        if (null == mDBChannelInfo) {
            Log.e(getClass().getName(), "(getClearMainStreamResName) --- mDBChannelInfo is null");
            return Utility.getResString(R.string.common_clarity_stream_clear);
        }

        String clearStreamResName = mDBChannelInfo.getClearStreamRes();

        // Null or empty falls back to the localized "clear" label. Known resolutions become a
        // megapixel label, e.g. "2560*1440" gives "4MP" and "2048*1536" gives "3MP". Any other
        // value, e.g. "1920*1080", is returned as stored.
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
     * Kept in the same cache folder as the live snapshot, with a "temp" prefix, so saveSnap can
     * rename it in place. Device 3, channel 0 gives "temp3_0.jpg".
     */
    String getChannelLastFrameTempPath() {
        return GlobalApplication.getInstance().getSnapCachePath() +
                "temp" + getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    /**
     * Device 3, channel 0 gives "3_0.jpg" in the snapshot cache folder.
     */
    public String getChannelLiveSnapPath() {
        return GlobalApplication.getInstance().getSnapCachePath() +
                getDeviceId() + "_" + getChannelId() + ".jpg";
    }

    /**
     * Device 3, channel 0 gives "3_0_playback.jpg", so it never collides with the live snapshot.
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

    /**
     * All three flags are set together, and listeners are notified on every call, even when
     * nothing changed.
     */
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

    /**
     * Sets the state without notifying listeners. Device reports go through onFloodlightReport
     * instead.
     */
    public void setIsFloodlightOpen(boolean isFloodlightOpen) {
        this.mIsFloodlightOpen = isFloodlightOpen;
    }

    public void onFloodlightReport(boolean isFloodlightOpen) {
        // Listeners hear only about real changes in the reported state.
        if (this.mIsFloodlightOpen != isFloodlightOpen) {
            this.mIsFloodlightOpen = isFloodlightOpen;
            mPreviewObservable.previewFloodlightStateChanged();
        }
    }

    /**
     * StreamSel packs two stream types into one int. Bits 0-7 hold the preview stream and bits
     * 8-15 hold the full-screen stream. For example, 0x0102 gives full-screen 1 and preview 2.
     */
    public int getFullScreenStreamType() {
        int fullScreenPreviewStreamType = mDBChannelInfo.getStreamSel();
        return (fullScreenPreviewStreamType >> 8) & 0xFF;
    }

    public void setFullScreenStreamType(int streamType) {
        int fullScreenPreviewStreamType = mDBChannelInfo.getStreamSel();
        // Only bits 8-15 are replaced. Setting 3 on 0x0102 gives 0x0302, and the preview byte
        // stays 2. Values above 255 are cut to their low byte.
        fullScreenPreviewStreamType = (fullScreenPreviewStreamType & (~0xFF00)) | ((streamType & 0xFF) << 8);
        mDBChannelInfo.setStreamSel(fullScreenPreviewStreamType);
        // The full-screen choice is written to the database right away. setStreamType below only
        // notifies preview listeners.
        GlobalAppManager.getInstance().updateChannelInfoInDB(mDBChannelInfo);
    }

    public void setStreamType(int streamType) {
        int previewStreamType = mDBChannelInfo.getStreamSel();
        // Only the low byte is replaced. Setting 0 on 0x0302 gives 0x0300, and the full-screen
        // byte stays 3.
        previewStreamType = (previewStreamType & (~0xFF)) | (streamType & 0xFF);
        mDBChannelInfo.setStreamSel(previewStreamType);
        mPreviewObservable.previewStreamTypeChanged();
    }

    public int getStreamType() {
        int streamType;
        // While cropping, the stored preview stream type is ignored but kept unchanged, so it
        // applies again once cropping ends.
        if (mIsPreviewCropping) {
            // cropped preview uses stream type 4
            streamType = 4;
        } else {
            int previewStreamType = mDBChannelInfo.getStreamSel();
            // Only the low byte is read, e.g. 0x0302 gives 2.
            streamType = previewStreamType & 0xFF;
        }
        return streamType;
    }

    public void setIsPreviewCropping(boolean isCropping) {
        // Changing this flag changes what getStreamType returns but notifies no listener.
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
}
