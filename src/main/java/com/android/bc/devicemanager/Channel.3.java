package com.android.bc.devicemanager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.GlobalApplication;
import com.android.bc.playback.GetPlaybackCoversCallBack;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.realplay.PREVIEW_DEF;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * channels
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private DBChannelInfo mDBChannelInfo;

    private Object mPreviewFrameLock;
    private Object mPreviewAudioLock;
    private Object mPlaybackFrameLock;
    private Object mPlaybackAudioLock;
    private Object mTalkLockObject;

    //Observables
    private ChannelPreviewObservable mPreviewObservable;
    private ChannelPlaybackObservable mPlaybackObservable;
    private ChannelSnapObservable mSnapObservable;
    private ChannelTalkStateObservable mTalkStateObservable;

    //Frame
    private YUVFrameData mPreviewFrameData;
    private BCAudioData mPreviewAudioData;
    private YUVFrameData mPlaybackFrameData;
    private BCAudioData mPlaybackAudioData;
    private TalkAbility mTalkAbilityInfo;

    //Playback and search
    private Boolean mIsPlaybackRecord;
    private PlaybackSearchInfo mFileBuffer;
    private PlaybackSearchInfo mPlaybackSearchInfo;
    private AlarmInScheduleSearchInfo mAlarmBuffer;

    /**
     * Copies the channel and gives the copy its own talk ability, database record, encode
     * profiles, remote manager and PTZ preset list. The frame data, locks and observables are not
     * re-created here, so the copy shares whatever super.clone() copied across. Any exception is
     * only printed. If super.clone() throws, this returns null. If a later step throws, it returns
     * a partly copied channel.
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

            // Only the list is new. The preset strings are shared, which is harmless because
            // String is immutable.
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
     * Only the device id and the channel id are written, in that order. A reader has to read them
     * in the same order and look the channel up again, because no other state travels through the
     * parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getDeviceId());
        dest.writeInt(getChannelId());
    }

    //<!-------------------Preview DelayState Start-------------------!>
    private PREVIEW_DEF.DELAY_STATE mPreviewDelayState;
    private boolean mIsPreviewDelay;
    private long mPreviewLastPts;
    //<!-------------------Preview DelayState End-------------------!>

    //<!---------Notify Channel Observers Start---------!>
    public void addObserver(ChannelPreviewObserver observer) {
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
        boolean startLiveSucceed = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(startLive) --- device is null");
        } else {
            // A channel without a camera never opens live, and the method returns false.
            if (this.getIsHasCamera()) {
                int iFeature = 1;
                int nStreamType = this.getStreamType();

                // map the app stream type to the SDK stream type
                switch (nStreamType) {
                    case 0:
                        iFeature = 1;
                        break;

                    case 1:
                        iFeature = 4;
                        break;

                    case 2:
                        iFeature = 0;
                        break;

                    case 4:
                        iFeature = 2;
                        break;
                }

                int iRet = JniAPI.nativeLiveOpen(dev.getDeviceHandle(), this.getChannelId(), iFeature);
                Log.d("Channel",
                        "(nativeLiveOpen) --- device handle: " + dev.getDeviceHandle() + " channel: " + this.getChannelId() + (",ret = ") + iRet);
                // A -103 result is followed by a close of the channel. The method still reports
                // failure, because only 0 counts as success.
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
        boolean startLiveSucceed = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(startLive) --- device is null");
        } else {
            // Unlike startLive, this skips the camera check and the stream-type mapping and always
            // opens with feature 1.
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
        boolean bResult = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(stopLive) --- device is null");
        } else {
            // Does nothing and returns false when the SDK reports live as not open.
            if (this.isLiveOpen()) {
                // Recording is stopped before the stream is closed.
                if (this.getIsLiveRecord()) {
                    stopLiveRecord();
                }
                Log.d("Channel",
                        "(nativeLiveClose) --- device handle: " + dev.getDeviceHandle() + " channel: " + this.getChannelId());

                int nRetCode = JniAPI.nativeLiveClose(dev.getDeviceHandle(), this.getChannelId());
                // The result is only used to decide whether to log. -104 is not logged, but
                // bResult is still false for it, because only 0 returns true.
                if (nRetCode == 0 || nRetCode == -104) {
                    // -104 is not reported as a failure
                } else {
                    Log.e("Channel",
                            "(stopLive) --- stopLive failed ... device handle: " + dev.getDeviceHandle() + " channel: " + this.getChannelId());
                }
                // The last preview frame is saved as the channel snapshot before it is dropped.
                // The native frame object is then deleted under the same lock, so a frame writer
                // holding this lock cannot run in between.
                synchronized (mPreviewFrameLock) {
                    saveYUVFrameDataToDisk(mPreviewFrameData, getChannelLiveSnapPath());
                    mPreviewFrameData = null;
                    JniAPI.nativeDeleteChannelPreviewFrameObj(dev.getDeviceHandle(), this.getChannelId());
                }
                synchronized (mPreviewAudioLock) {
                    mPreviewAudioData = null;
                }

                mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.UNKNOW;

                mIsPreviewDelay = false;

                // -1 means no preview timestamp has been seen since the stream closed.
                mPreviewLastPts = -1;

                bResult = 0 == nRetCode;
            }
        }

        return bResult;
    }

    public boolean isLiveOpen() {
        boolean isLive = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(deleteSDKChannelObj) --- device is null");
        } else {
            JniRetData retValue = new JniRetData();
            int result = JniAPI.nativeGetIsLiveOpen(dev.getDeviceHandle(), this.getChannelId(), retValue);
            // A negative SDK result is treated as not open.
            if (result >= 0) {
                isLive = retValue.boolValue();
            }
        }
        return isLive;
    }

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

    public Boolean startLiveRecord() {

        // The SDK record path must be set before recording starts. If setting it fails, no native
        // call is made.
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
            // The recording flag follows the native result, so a failed start leaves it false.
            this.setIsPreviewRecord(retStartRecord == 0);
            return Boolean.valueOf(retStartRecord == 0);
        }
    }

    public Boolean stopLiveRecord() {
        boolean result = false;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(stopLiveRecord) --- device is null");
            result = false;
        } else {
            int retStopRecord = JniAPI.nativeStopLiveRecord(dev.getDeviceHandle(), this.getChannelId());
            // The flag is cleared even when the native stop fails.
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
        boolean result = false;
        if (startTime == null) {
            Log.e("Channel", "startTime time is null!");
            return false;
        }
        result = Utility.ensureDirectoryExist(GlobalApplication.getInstance().getAndroidDataAppPath());
        if (!result) {
            return false;
        }
        Device dev = this.getDevice();
        if (dev == null) {
            return false;
        }
        // The sub stream is used only when the device supports sub-stream playback. Otherwise
        // isUseSubStream is ignored and the main stream (0) is used.
        int substreamSel = 0;

        if (dev.getIsSupportSubStreamPlayback()) {
            if (isUseSubStream)
                substreamSel = 1;
            else
                substreamSel = 0;
        }

        // The device seek position is set before the playback is opened.
        dev.seekPlayBack(startTime);

        // Bound channels pass their base binding UID. Other channels pass an empty string.
        int retOpenPlayback = JniAPI.nativeBasePlaybackOpen(this.getDevice().getDeviceHandle(), this.getChannelId(),
                this.getIsBaseBindingChannel() ? this.getBaseBindingChannelUID() : "",
                id, filename, GlobalApplication.getInstance().getPlaybackCacheFile(), substreamSel, speed);
        // Any non-negative open result counts as opened. After a failed open or start, the
        // playback status is set to 5.
        if (retOpenPlayback < 0) {
            this.setPlaybackStatus(5);
            Log.e("Channel", "(openPlayback) --- open playback failed");
        } else {
            int retPlaybackStart = JniAPI.nativePlaybackStart(this.getDevice().getDeviceHandle(), this.getChannelId());
            if (retPlaybackStart < 0) {
                this.setPlaybackStatus(5);
                Log.e("Channel", "(openPlayback) --- start playback failed.");
            }
            // Only a start result of exactly 0 is success. A positive start result returns false
            // without setting status 5.
            result = (retPlaybackStart == 0);
        }
        return result;
    }

    /**
     * The s* arguments are the start date-time fields and the e* arguments the end fields, each in
     * year, month, day, hour, minute, second order. They are passed to the SDK unchanged. Returns
     * -1 when there is no device.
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
     * Recording is stopped first, then playback is stopped and then closed. The last frame is
     * saved as the playback snapshot before it is dropped. Always returns true, whatever the
     * native calls return.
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
     * Recording is stopped before pausing. Observers are notified even when the pause fails.
     */
    public Boolean pausePlayback() {
        if (mIsPlaybackRecord) {
            stopPlaybackRecord();
        }

        int retPausePlayback = JniAPI.nativePlaybackPause(this.getDevice().getDeviceHandle(), this.getChannelId());
        mPlaybackObservable.playbackStatusChanged();
        return retPausePlayback == 0 ? true : false;
    }

    public Boolean resumePlayback() {
        // Resume only works from the paused state. In any other state it returns FALSE without a
        // native call.
        if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED != getPlaybackStateJni()) {
            return Boolean.FALSE;
        }

        int retStartPlay = JniAPI.nativePlaybackStart(this.getDevice().getDeviceHandle(), this.getChannelId());
        mPlaybackObservable.playbackStatusChanged();
        return retStartPlay == 0 ? true : false;
    }

    public PLAYBACK_DEF.PLAYBACK_STATE getPlaybackStateJni() {
        JniRetData retData = new JniRetData();
        // The native return code is ignored. A value with no matching state is reported as NONE.
        JniAPI.nativeGetPlaybackState(this.getDevice().getDeviceHandle(), this.getChannelId(), retData);
        PLAYBACK_DEF.PLAYBACK_STATE result = PLAYBACK_DEF.PLAYBACK_STATE.getEnumByValue(retData.intValue());
        if (result == null) {
            result = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE;
        }
        return result;
    }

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
     * The flag is set only on a successful start. A failure leaves the previous value in place.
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

    public Boolean stopPlaybackRecord() {
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(stopPlaybackRecord) --- device is null");
            return Boolean.valueOf(false);
        } else {
            // Returns true without a native call when no playback recording is running.
            if (!mIsPlaybackRecord) {
                return Boolean.valueOf(true);
            }
            int retStopRecord = JniAPI.nativeStopPlaybackRecord(dev.getDeviceHandle(), this.getChannelId());

            // The flag is cleared even when the native stop fails.
            this.setIsPlaybackRecord(false);

            return Boolean.valueOf(retStopRecord == 0);
        }
    }
    //<!--------------------Playback End---------------------!>

    //<!--------------------Remote Search Start---------------------!>
    public int remoteAppendSearch(Calendar startDataTime, Calendar endDataTime) {
        int iRet = -1;
        if (startDataTime == null || endDataTime == null) {
            iRet = -1;
        } else {
            if (!endDataTime.after(startDataTime)) {
                iRet = -1;
            } else {
                int subTypeIndex = 0;
                int streamType = this.getPlaybackStreamSel();

                // Reuses the current search info as the buffer, together with its append sequence,
                // instead of starting a fresh buffer as remoteFileSearchStart does.
                mFileBuffer = mPlaybackSearchInfo;
                int iSendSequence = mFileBuffer.getSearchAppendSequence();

                // stream selection 0 searches with file type 1, any other with 0
                if (streamType == 0) {
                    subTypeIndex = 1;
                }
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

    public int remoteTimelapseTaskSearch() {
        int ret = JniAPI.nativeTimelapseTaskSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), "");
        return ret;
    }

    /**
     * Starts a new search. The range rules are the same as in remoteAppendSearch: both ends
     * non-null and the end strictly after the start, otherwise -1.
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

                // Each new search gets a fresh buffer with a new sequence, the SEARCHING status,
                // the stream type and the range. The sequence is read after the refresh, so the
                // request carries the new one.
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

                // A failed request marks the buffer FAILED and then drops it, so mFileBuffer is
                // null after a failure.
                if (iRet < 0) {
                    mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
                    mFileBuffer = null;
                }
            }
        }
        return iRet;
    }

    public int remoteFileSearchStart(Calendar startDataTime, Calendar endDataTime) {
        return remoteFileSearchStart(startDataTime, endDataTime,
                this.getIsBaseBindingChannel() ? this.getBaseBindingChannelUID() : "");
    }

    /**
     * There is no end-after-start check here, unlike the file searches. Only the start time is
     * stored in the alarm buffer.
     */
    public int remoteAlarmFileSearch(Calendar startDataTime, Calendar endDataTime) {
        int iRet = -1;
        if (startDataTime == null || endDataTime == null) {
            iRet = -1;
        } else {
            // The same alarm buffer is reused, so it is cleared before every search. The search
            // sequence is refreshed for every request.
            mAlarmBuffer.clear();
            mAlarmBuffer.setStatus(AlarmInScheduleSearchInfo.SEARCH_STATUS.SEARCHING);
            mAlarmBuffer.setStartCalendar(startDataTime);
            int subTypeIndex = 0;
            int streamType = this.getPlaybackStreamSel();
            // stream selection 0 searches with file type 1, any other with 0
            if (streamType == 0) {
                subTypeIndex = 1;
            }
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
                // Always uses the first audio config. This needs mTalkAbilityInfo to be set with
                // at least one config entry.
                TalkAbility.AudioConfig audioCfg = mTalkAbilityInfo.getAudioConfigTable().getAudioConfigs()[0];
                int retOpenTalk = JniAPI.nativeAudioTalkOpen(dev.getDeviceHandle(),
                        this.getChannelId(),
                        audioCfg.getAudioType(),
                        audioCfg.getSampleRate(),
                        audioCfg.getSamplePrecision(),
                        audioCfg.getLengthPerEncoder(),
                        audioCfg.getSoundTrack());
                // Observers are notified whether or not the open worked. Any non-negative result
                // counts as success.
                mTalkStateObservable.talkStateChange(this);
                talkOpenSucceed = (retOpenTalk >= 0);
            }
        }
        return talkOpenSucceed;
    }

    public boolean talkSend(byte[] frameBuffer, int frameBufLength, float volume) {
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(talkSend) --- device is null");
        } else {
            // Sending shares the talk lock with open and close, so a frame is never sent while the
            // talk session is being opened or closed.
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

    public int talkClose() {
        int retTalkClose = -1;
        Device dev = this.getDevice();
        if (dev == null) {
            Log.e("Channel", "(talkClose) --- device is null");
        } else {
            synchronized (mTalkLockObject) {
                retTalkClose = JniAPI.nativeAudioTalkClose(dev.getDeviceHandle(),
                        this.getChannelId());
                // Observers are notified even when the close fails.
                mTalkStateObservable.talkStateChange(this);
            }
        }
        return retTalkClose;
    }

    public BC_TALK_STATE_E getTalkStateFromSDK() {
        // Returns CLOSED when there is no device, and NOTREADY when the SDK call fails.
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
        // Needs mDBChannelInfo to be set. The value is stored in the channel's database record.
        mDBChannelInfo.setSupportDayNightType(supportDayNight);
    }

    public boolean isSupportDayNightMode() {
        return mDBChannelInfo.getSupportDayNightType();
    }

}
