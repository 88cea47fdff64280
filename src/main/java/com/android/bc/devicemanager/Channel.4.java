package com.android.bc.devicemanager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniRetData;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneFileInfo;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Channel implements Cloneable, Parcelable, OnlineMonitored
{
    private static ExecutorService mSnapFixedThreadPool = null;

    private TalkAbility mTalkAbilityInfo;

    //playback search info
    private PlaybackSearchInfo mPlaybackSearchInfo;

    private ChannelRemoteManager mChannelRemoteManager;

    private AlarmInScheduleSearchInfo mAlarmBuffer;

    private DBChannelInfo mDBChannelInfo;

    private ChannelSnapObservable mSnapObservable;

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

        // A callback that arrives before mTalkAbilityInfo is set is dropped.
        if (null == mTalkAbilityInfo) {
            Log.e("Channel", "(talkAbilityCallBack) --- mTalkAbilityInfois null");
            return;
        }

        // Only the first audio config is overwritten; other entries in the table keep their
        // values. Unlike the remote callbacks, nothing is posted to the UI.
        TalkAbility.AudioConfig audioConfig = mTalkAbilityInfo.getAudioConfigTable().getAudioConfigs()[0];
        audioConfig.setAudioType(enAudioType);
        audioConfig.setSampleRate(iSampleRate);
        audioConfig.setSamplePrecision(iSamplePrecision);
        audioConfig.setLengthPerEncoder(iLengthPerEncoder);
        audioConfig.setSoundTrack(enSoundTrack);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////


    public PlaybackSearchInfo getSearchInfo() {
        return mPlaybackSearchInfo;
    }

    /**
     * Returns a new empty list when no search has been made.
     */
    public List<RemoteFileInfo> getRemoteFiles() {
        List<RemoteFileInfo> remoteFiles = new ArrayList<RemoteFileInfo>();

        if (null != mPlaybackSearchInfo) {
            remoteFiles = mPlaybackSearchInfo.getRemoteFiles();
        }

        return remoteFiles;
    }


    /**
     * Returns an empty list when calendar is null or no search has been made.
     */
    public List<RemoteFileInfo> getRemoteFilesOfSelectedTypes(int selectedFileTypes, Calendar calendar, SelectedMotionTypeModel selectedAiTypes) {
        List<RemoteFileInfo> remoteFilesOfSelectedTypes = new ArrayList<RemoteFileInfo>();

        if (null != calendar && null != mPlaybackSearchInfo) {
            // Only the day of the year is compared, not the year itself. A date with the same day
            // number in a different year still passes this check.
            if (calendar.get(Calendar.DAY_OF_YEAR) != mPlaybackSearchInfo.getStartCalendar().get(Calendar.DAY_OF_YEAR)) {
                // A day other than the one last searched gives an empty list, never null.
                return remoteFilesOfSelectedTypes;
            }

            remoteFilesOfSelectedTypes = mPlaybackSearchInfo.getRemoteFilesOfSelectedTypes(selectedFileTypes, selectedAiTypes);
        }

        return remoteFilesOfSelectedTypes;
    }

    synchronized public List<RemoteFileInfo> getRemoteFilesOfAlarmInSchedule() {
        return mAlarmBuffer.getFiles();
    }

    public void setRemoteFilesOfAlarmInSchedule(List<RemoteFileInfo> files){
        mAlarmBuffer.setFiles(files);
    }

    public boolean getIsSearchingFiles() {
        if (null == mPlaybackSearchInfo) {
            return false;
        }

        return mPlaybackSearchInfo.isSearching();
    }

    public PlaybackSearchInfo getLastSearchInfo() {
        // Requires a completed search; mPlaybackSearchInfo is dereferenced without a null check.
        // The caller gets a clone.
        return (PlaybackSearchInfo) mPlaybackSearchInfo.clone();
    }

    public int getRingtoneCfgJni() {
        // Requires the channel to have a device. Unlike the getSupport... methods, the device is
        // not null-checked.
        Device device = getDevice();
        return JniAPI.nativeRemoteGetRingtoneCfg(device.getDeviceHandle(), getChannelId());
    }

    public int setRingtoneCfgJni(int iTimeout, int iRingtoneSelect) {
        // The flag is stored before the device call, so it is set even if the call fails.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        Device device = getDevice();
        return JniAPI.nativeRemoteSetRingtoneCfg(device.getDeviceHandle(), getChannelId(), iTimeout, iRingtoneSelect);
    }

    public int muteAlarmAudioJni(boolean isMute) {
        // The flag is set whether or not the mute succeeds.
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

    public int getChannelVersionInfoJni() {
        Device device = getDevice();
        return JniAPI.nativeRemoteGetChannelVersionInfo(device.getDeviceHandle(), getChannelId());
    }

    public int importRingtoneJni(String strSourceFileName, String strAdpcmFileName) {
        Device device = getDevice();
        return JniAPI.nativeRemoteImportRingtone(device.getDeviceHandle(), getChannelId(), strSourceFileName, strAdpcmFileName);
    }

    public int saveRingtoneJni() {
        // The flag is set before the save is attempted.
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

    public boolean getSupportCustomRingtoneSDK() {
        Device device = getDevice();
        if (null == device) {
            return false;
        }

        return JniAPI.nativeGetSupportCustomRingtone(device.getDeviceHandle(), getChannelId());
    }

    public boolean getSupportManualRingDownSDK() {
        Device device = getDevice();
        if (null == device) {
            return false;
        }

        return JniAPI.nativeGetSupportManualRingDown(device.getDeviceHandle(), getChannelId());
    }

    /**
     * Comes from the database entry, not the SDK; false when there is no entry.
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
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRingtoneFileInfoCallback) --- mChannelRemoteManager is null");
            return;
        }

        // Replies for another channel are dropped without posting, so a UI waiting on serialNum
        // gets no message.
        if (iChannel != getChannelId()) {
            Log.e(this.getClass().getName(), "(getRingtoneFileInfoCallback) --- illegal channel");
            return;
        }

        // The info object is created on the first reply and reused afterwards, so each field keeps
        // the last value received.
        if (null == mChannelRemoteManager.mRingtoneFileInfo) {
            mChannelRemoteManager.mRingtoneFileInfo = new RingtoneFileInfo();
        }

        mChannelRemoteManager.mRingtoneFileInfo.fileSize = iFileSize;
        mChannelRemoteManager.mRingtoneFileInfo.sourceFileName = strSourceFileName;
        mChannelRemoteManager.mRingtoneFileInfo.adpcmFileName = strAdpcmFileName;
        // Posted after every field is written, so a UI handler reading mRingtoneFileInfo sees the
        // new values.
        UIHandler.getInstance().postMessage(this, serialNum, errCode);
    }

    //callback from jni
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void remoteGetAiCfgCallback(int serialNum, int errCode, String validField, int iSmartTrack, boolean isAllType, boolean isPeopleType, boolean isVehicleType) {
        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRingtoneFileInfoCallback) --- mChannelRemoteManager is null");
            return;
        }


        // This callback has no channel check; any reply updates this channel's AI config.
        if (null == mChannelRemoteManager.mAiCfgInfo) {
           mChannelRemoteManager.mAiCfgInfo = new AiCfgInfo();
        }

        mChannelRemoteManager.mAiCfgInfo.setValidField(validField);
        mChannelRemoteManager.mAiCfgInfo.setSmartTrack(iSmartTrack);
        mChannelRemoteManager.mAiCfgInfo.setIsAllType(isAllType);
        mChannelRemoteManager.mAiCfgInfo.setIsPeopleType(isPeopleType);
        mChannelRemoteManager.mAiCfgInfo.setIsVehicleType(isVehicleType);
        // Posted after every setter so the UI reads a complete config.
        UIHandler.getInstance().postMessage(this, serialNum, errCode);
    }

    //callback from jni
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void getRingtoneCfgCallback(int serialNum, int errCode, int iChannel, int iTimeout, int iRingtoneSelect) {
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
        // Returns false when there is no frame or its stream type is 4; nothing is queued in
        // either case.
        if (null == frameData || frameData.getStreamType() == 4)
        {
            return false;
        }
        // A one-element array so the worker Runnable can swap in the scaled bitmap; a plain local
        // would have to be effectively final.
        final Bitmap[] currentBitmap = {null};
        try {
            currentBitmap[0] = frameData.getBitmap();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (null == currentBitmap[0]) {
            return false;
        }

        // scale, compress and save the bitmap on a worker thread
        ExecutorService executor = getExecutor();
        // Scaling, compression and file I/O run on the shared snap pool, so this method returns
        // before the file exists.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //scale the bitmap to below than 480P
                if (currentBitmap[0].getHeight() > 480) {
                    float scale = 360f / currentBitmap[0].getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale,scale);
                    Bitmap oriBitmap = currentBitmap[0];
                    currentBitmap[0] = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
                    // The source is recycled only after createBitmap has produced the scaled copy;
                    // recycling it earlier would invalidate the input.
                    oriBitmap.recycle();
                }

                String channelSnapRealPath = realPath;
                // The PNG is written to a temp path first and then renamed, so a reader of the
                // real path never sees a partly written file.
                String channelSnapTempPath = getChannelLastFrameTempPath();
                if (null == channelSnapRealPath || null == channelSnapTempPath) {
                    Log.e("Channel", "(saveLastFrame) ---null == channelSnapRealPath || null == channelSnapTempPath");
                    return;
                }

                Log.d("Channel", "(saveLiveFrameToDisk) --- channelSnapTempFile = " + channelSnapTempPath);

                File channelSnapTempFile = new File(channelSnapTempPath);
                if (null != channelSnapTempFile && channelSnapTempFile.exists()) {
                    channelSnapTempFile.delete();
                }

                boolean success = false;

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(channelSnapTempFile);
                    // The 90 quality value has no effect for PNG, which Android writes lossless.
                    if (true == currentBitmap[0].compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                        fos.flush();

                        //rename the temp file to real name
                        File channelRealSnapFile = new File(channelSnapRealPath);
                        if (null != channelRealSnapFile && channelRealSnapFile.exists()) {
                            channelRealSnapFile.delete();
                        }

                        if (null != channelSnapTempFile && channelSnapTempFile.exists()) {
                            success = channelSnapTempFile.renameTo(channelRealSnapFile);
                        }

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
                        // This early return still runs the finally block, so the stream is closed
                        // and the bitmap is recycled.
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
                    // The bitmap is recycled on every path, including failures, so it must not be
                    // used after this task starts.
                    currentBitmap[0].recycle();
                }
            }
        });
        // True means the save was queued, not that it succeeded. Completion is reported only
        // through mSnapObservable.
        return true;
    }

    /**
     * One static pool of 3 threads is shared by all Channel instances and created on first use.
     * Tasks from different channels, or repeated saves of one channel, can run at the same time.
     */
    private ExecutorService getExecutor() {
        if (null == mSnapFixedThreadPool) {
            mSnapFixedThreadPool = Executors.newFixedThreadPool(3);
        }

        return mSnapFixedThreadPool;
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

    public void deleteChannelSnapInDisk() {
        ExecutorService executor = getExecutor();
        // This runs on the same 3-thread pool as the snapshot saves. A save queued earlier can
        // still finish after this delete and recreate the file.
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
     * Null when there is no preview frame.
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

    public int getEncodeTableFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getEncodeTableFromSDK) --- device is null");
            // -1 means there is no device. Otherwise the native return value is passed through.
            return -1;
        }

        return JniAPI.nativeGetEncodeTable(device.getDeviceHandle(), getChannelId());
    }

    /**
     * Returns a boxed Boolean, but it is never null on the paths shown.
     */
    public Boolean getIsVideoLostFromSDK() {
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getIsVideoLostFromSDK) --- device is null");
            return false;
        }

        JniRetData jniRetData = new JniRetData();
        int ret = JniAPI.nativeGetIsVideoLoss(device.getDeviceHandle(), getChannelId(), jniRetData);
        // A negative native result is reported as "no video loss" rather than as an error.
        if (ret < 0) {
            return false;
        }

        return jniRetData.boolValue();
    }

    /**
     * Reads the value cached in the database entry, not the device state; false when there is no
     * entry.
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
        // Ignored when there is no database entry, so the value is not kept.
        if (null != mDBChannelInfo)
            mDBChannelInfo.setIsVideoLoss(inIsVideoLoss);
    }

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

    public boolean isSupportCruise() {

        if (null == mDBChannelInfo) {
            Log.e(this.getClass().getName(), "(isSupportCruise) --- mDBChannelInfo is null");
            return false;
        }

        return mDBChannelInfo.getIsSupportCruise();
    }

    public int getChannelVersion(){
        // Same native call as getChannelVersionInfoJni, also with no device null check.
        Device device = getDevice();
        return JniAPI.nativeRemoteGetChannelVersionInfo(device.getDeviceHandle(), getChannelId()) ;
    }

}
