package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.PREVIEW_DEF;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One channel of a Device. Its methods pass the device handle and channel id to JniAPI and receive
 * the preview, search and state callbacks for that channel.
 */
public class Channel
        implements Parcelable, Cloneable, OnlineMonitored {

    private ICallbackDelegate mLiveOpenCallbackDelegate;
    private ICallbackDelegate mPlaybackOpenCallbackDelegate;

    private ChannelPreviewObservable mPreviewObservable;

    // this is used to hold search result
    private PlaybackSearchInfo mFileBuffer;

    // this is used to hold the alarm file result
    private AlarmInScheduleSearchInfo mAlarmBuffer;

    private ArrayList<String> mPTZPresetInfoList;

    private YUVFrameData mPreviewFrameData;
    private Object mPreviewFrameLock;
    private BCAudioData mPreviewAudioData;
    private Object mPreviewAudioLock;

    private PREVIEW_DEF.DELAY_STATE mPreviewDelayState;
    private boolean mIsPreviewDelay;
    private long mPreviewDelayStart;
    /**
     * A negative value means no frame has been seen yet. Otherwise it holds the pts of the last
     * frame, used for the gap check.
     */
    private long mPreviewLastPts;

    /**
     * The remote setters and getters return -1 without a native call when there is no device.
     * Otherwise they return the native result unchanged.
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

    public int remoteSetAudioTaskInfoJni(final boolean isSet, final int[] timeArray) {
        int retCode;
        if (null == getDevice()) {
            Log.e("Channel", "(remoteSetAudioTaskInfoJni) --- is null");
            retCode = -1;
        } else {
            // The shared flag is set before the native call, so it stays set even when the call
            // fails.
            Utility.setShareFileData(Utility.getApplicationContext(),
                    "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

            retCode = JniAPI.nativeSetAudioTask(getDevice().getDeviceHandle(),
                    getChannelId(),
                    isSet,
                    timeArray);
        }
        return retCode;
    }

    public int remoteSetAudioTaskInfoJni(final boolean isSet) {
        int retCode;
        // This overload records the flag and sends the request without building a schedule array.
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        retCode = JniAPI.nativeRemoteSetAudioTask(getDevice().getDeviceHandle(),
                getChannelId(),
                isSet);
        return retCode;
    }


    public int remoteSetEmailTaskInfoJni(final boolean isSet) {
        int retCode;
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);
        retCode = JniAPI.nativeRemoteSetEmailTask(getDevice().getDeviceHandle(),
                getChannelId(),
                isSet);
        return retCode;
    }

    public int remoteSetRecordTaskInfoJni(final boolean isSet) {
        int retCode;
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
        retCode = JniAPI.nativeRemoteSetRecordSchedule(getDevice().getDeviceHandle(),
                getChannelId(),
                isSet);
        return retCode;
    }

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
        // Each PTZ command returns true only when the native call returns exactly 0.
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

    public Boolean ptzPresetGet() {
        initPresetInfoList();
        final int iRet;
        iRet = JniAPI.nativeRemoteGetPresets(getDevice().getDeviceHandle(), getChannelId());
        // Besides 0, the return code -113 is also treated as success. The preset list is reset
        // before the request is sent.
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
        // Points above 63 are rejected with -1 and never reach the native call.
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
        if (point > 63) {
            return false;
        }
        // Delete and invoke require the preset list to be loaded, through ptzPresetGet, and to
        // hold an entry at point.
        if (mPTZPresetInfoList == null
                || mPTZPresetInfoList.get(point) == null) {
            Log.e("Channel", "(ptzPresetDelete) --- mPTZPresetInfoList error");
            return false;
        }

        final int ret =
            JniAPI.nativeRemoteRemovePreset(
                    getDevice().getDeviceHandle(), getChannelId(), point);
        // Success here is judged by BC_RSP_CODE.isFailedNoCallback, not by comparing with 0 as
        // invoke does.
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
        return JniAPI.nativeRemoteGetCruises(getDevice().getDeviceHandle(), getChannelId());
    }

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

    public void liveStateCallBack(final int channelState) {
        int ret;

        Log.d("Channel", "(liveStateCallBack) --- channel " + getChannelId()
                + " state: " + channelState);
        if (mLiveOpenCallbackDelegate == null) {
            // The delegate is created and registered for E_BC_CMD_REALPLAY once, on the first
            // state callback, and reused afterwards.
            mLiveOpenCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(final Object callbackObj, final int ret) {
                    // Registration is for all objects, so each delegate ignores callbacks for
                    // other channels.
                    if (callbackObj.equals(Channel.this)) {
                        // Only a preview still in status -2 is moved to -8, -4 or -6. A status
                        // that has already moved on is not overwritten by a late callback.
                        if (-2 == getPreviewStatus()) {
                            setPreviewStatus(-8);
                        }
                    }
                }

                @Override
                public void failCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (-2 == getPreviewStatus()) {
                            setPreviewStatus(-4);
                        }
                    }
                }

                @Override
                public void timeoutCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (-2 == getPreviewStatus()) {
                            setPreviewStatus(-6);
                        }
                    }
                }
            };

            UIHandler.getInstance().
                    addCallbackToAll(BC_CMD_E.E_BC_CMD_REALPLAY, mLiveOpenCallbackDelegate);
        }

        // stop live unless the socket state is success (2)
        if (2 != channelState) {
            getDevice().post(new Runnable() {
                @Override
                public void run() {
                    stopLive();
                }
            });
        }

        // Only state 2 maps to 0. Every other state is reported as -1.
        ret = 2 == channelState ? 0 : -1;

        UIHandler.getInstance().postMessage(this, BC_CMD_E.E_BC_CMD_REALPLAY.getValue(), ret);
    }

    public void previewDirectBufferCallback(final int width, final int height) {
        // The frame object is replaced and registered with the native side only for a positive
        // size that differs from the current one. Repeated calls with the same size keep the
        // existing object.
        if (width > 0 && height > 0
                && (mPreviewFrameData == null || width != mPreviewFrameData.getWidth()
                || height != mPreviewFrameData.getHeight())) {
            mPreviewFrameData = new YUVFrameData(width, height);
            mPreviewFrameData.setStreamType(getStreamType());
            JniAPI.nativeSetChannelPreviewFrameObj(getDevice().getDeviceHandle(),
                    getChannelId(), mPreviewFrameData);
        }
    }

    public void previewFrameCallback(final boolean isCopyFrame,
                              final byte[] rawYUV, final byte[] UVData,
                              final int YUVType, final int width, final int height,
                              final long pts, final long delay) {
        // The frame is copied only when the native side asks for it and both planes are present.
        // The lock guards the size check and the copy, so a reader holding mPreviewFrameLock never
        // sees a half-replaced frame.
        if (isCopyFrame && rawYUV != null && UVData != null) {
            synchronized (mPreviewFrameLock) {
                if (mPreviewFrameData == null || width != mPreviewFrameData.getWidth()
                        || height != mPreviewFrameData.getHeight()) {
                    mPreviewFrameData = new YUVFrameData(width, height);
                    mPreviewFrameData.setStreamType(getStreamType());
                }

                mPreviewFrameData.putYUVData(rawYUV, UVData);
            }
        }

        mPreviewFrameData.setYUVType(YUVType);
        mPreviewFrameData.setPts(pts);

        // A negative last pts means no earlier frame. A pts that went backwards, such as a stream
        // restart, also resets the baseline, so this frame's delta is 0 and cannot trigger DELAY
        // on its own.
        if (mPreviewLastPts < 0 || mPreviewLastPts > pts) {
            mPreviewLastPts = pts;
        }
        final long deltaPts = pts - mPreviewLastPts;
        mPreviewLastPts = pts;
        // A gap above 2500 between consecutive pts sets DELAY at once. For example, last 1000 and
        // now 4000 gives a delta of 3000, which is DELAY, without the 10 s wait used below.
        if (deltaPts > 2500L) {
            mPreviewDelayState = PREVIEW_DEF.DELAY_STATE.DELAY;
        } else if (delay > 2000L) {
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
            // Symmetrically, NODELAY needs more than 10 s of delay at or below 2000 since the last
            // switch. A single late frame restarts this window, so the state falls back to UNKNOW
            // for 10 s.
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
        mPreviewObservable.previewVideoDataChanged();
    }

    public void previewAudioCallback(final byte[] audioData, final int dataLen,
                              final int nSamplesPerSec, final int nChannels) {
        // The audio buffer is created on first use and filled under mPreviewAudioLock. The
        // observers are notified after the lock is released.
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
     * No buffer counts as finished, so before any search isSearching is false.
     */
    public boolean isSearchFinished() {
        return null == mFileBuffer
                || PlaybackSearchInfo.SEARCH_STATUS.SUCCEED == mFileBuffer.getStatus()
                || PlaybackSearchInfo.SEARCH_STATUS.NO_FILE == mFileBuffer.getStatus();
    }

    public boolean isSearching() {
        return !isSearchFinished();
    }

    public void playbackRFSCallback(final int cmd, final int respondCode,
            final String sFileName, final String id, final int iFileType,
            final String sStartTime, final String sEndTime,
            final int iFileSize, final int iStreamType,
            final int iSearchSequence, final boolean isMdAlarm,
            final boolean isPeopleAlarm, final boolean isVehicleAlarm) {
        if (null == mFileBuffer) {
            return;
        }

        final int realSequence = mFileBuffer.getSearchSequence();
        // Results whose sequence is neither the current search sequence nor that value plus 1024
        // come from an earlier search and are dropped without posting anything. For example, with
        // sequence 5, only 5 and 1029 are accepted.
        if (!(realSequence == iSearchSequence || realSequence + 1024 == iSearchSequence)) {
            // This result is from an old operation, abandon it
            return;
        }

        // Error happen, return directly
        if (0 != respondCode) {
            // Clearing the buffer on error makes isSearchFinished report true, so callers stop
            // waiting. Later callbacks then return at the null check above.
            mFileBuffer = null;
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
            return;
        }

        // A null name or time, or a zero size, marks the end of the result stream rather than a
        // file. With files collected, the status becomes SUCCEED. With none, it becomes NO_FILE,
        // but only for a non-append sequence. An empty append leaves the status as it was.
        if (sFileName == null || sStartTime == null || sEndTime == null || iFileSize == 0) {
            Log.e("Channel", "(playbackRFSCallback) --- search over ");
            if (null != mFileBuffer
                    && mFileBuffer.getRemoteFiles().size() > 0) {
                mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SUCCEED);
                cachePlaybackFiles();
            } else if (null != mFileBuffer
                    && !PlaybackSearchInfo.getIsAppendSequence(iSearchSequence)) {
                mFileBuffer.setStatus(PlaybackSearchInfo.SEARCH_STATUS.NO_FILE);
            }

            // Append sequences hand their results on after the end marker, whether or not any file
            // arrived.
            if (PlaybackSearchInfo.getIsAppendSequence(iSearchSequence)) {
                consumePlaybackBuffer();
            }

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
            return;
        }

        synchronized (this) {
            final Calendar startCalendar = Utility.getCalendarByString(sStartTime);
            final Calendar endCalendar = Utility.getCalendarByString(sEndTime);

            // A start or end time that cannot be parsed drops this file, and no message is posted
            // for it.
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

            // mFileBuffer is checked again here because an error or a new search can replace it
            // between the checks above and this point.
            if (null != mFileBuffer) {
                mFileBuffer.addRemoteFile(remoteFileInfo);
            }
        }

        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    public void playbackAlarmFSCallback(final int cmd, final int respondCode,
                                 final String id, final String fileName, final String startTime,
                                 final String endTime, final int sequence, final int fileNum,
                                 final int isFinish, final boolean isMdAlarm,
                                 final boolean isPeopleAlarm, final boolean isVehicleAlarm) {
        // The search callbacks synchronize on this, so adding files and changing status do not
        // interleave.
        synchronized (this) {
            if (respondCode != 0 || mAlarmBuffer == null) {
                UIHandler.getInstance().postMessage(this, cmd,
                        respondCode);
                return;
            }

            final int callingSeq = mAlarmBuffer.getAlarmSearchSequence();

            // The finish flag is handled before the sequence check. Any finish sets SUCCEED or
            // NO_FILE from the files collected so far and posts the result.
            if (isFinish == 1) {
                mAlarmBuffer.setStatus(mAlarmBuffer.getFiles().size() > 0 ? AlarmInScheduleSearchInfo.SEARCH_STATUS.SUCCEED : AlarmInScheduleSearchInfo.SEARCH_STATUS.NO_FILE);
                UIHandler.getInstance().postMessage(this, cmd,
                        respondCode);

                return;
            }

            // A result from another sequence, or with missing or unparsable fields, is dropped
            // without posting a message.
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
            // Every alarm result is stored with file type 4, whatever the device reports.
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

    public void playbackStateCallBack(final int channelState) {
        if (mPlaybackOpenCallbackDelegate == null) {
            // As with live, this delegate is registered once for E_BC_CMD_PLAYBACKBYNAME. It only
            // moves playback status 2 to 7, 5 or 4. Unlike live, a failed state does not stop
            // playback here.
            mPlaybackOpenCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (2 == getPlaybackStatus()) {
                            setPlaybackStatus(7);
                        }
                    }
                }

                @Override
                public void failCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (2 == getPlaybackStatus()) {
                            setPlaybackStatus(5);
                        }
                    }
                }

                @Override
                public void timeoutCallback(final Object callbackObj, final int ret) {
                    if (callbackObj.equals(Channel.this)) {
                        if (2 == getPlaybackStatus()) {
                            setPlaybackStatus(4);
                        }
                    }
                }
            };

            UIHandler.getInstance().
                    addCallbackToAll(BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME,
                            mPlaybackOpenCallbackDelegate);
        }

        final int ret =
                2 == channelState ? 0 : -1;

        UIHandler.getInstance().
                postMessage(this, BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME.getValue(), ret);
    }

}
