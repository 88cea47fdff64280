/*
 * Describes one recorded file on a device channel and drives fetching its playback cover frames.
 * It holds the file's start and end times, a bit mask of file types, stream, size, detection flags
 * and a sequence number, and it is sorted and matched by its times. It picks one of two list-row
 * layouts depending on cover support. For covers, addCommandToTheQueue hands the object to
 * PlaybackCoverHelper, and getPlaybackPreviewImages posts a cover-preview command to the device.
 * JNI then feeds frames into onCoversCallback, and the success callback turns the collected frames
 * into a GIF cache entry and notifies the registered delegates. Every exit of the fetch reports to
 * finishCommandAndStartNextCommand.
 */
package com.android.bc.devicemanager;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniApiUtility;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.PlaybackFileHolder;
import com.android.bc.deviceList.viewholder.PlaybackFileWithCoverHolder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.GetPlaybackCoversCallBack;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.PlaybackCoverHelper;
import com.android.bc.util.PlaybackGifCacheHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as list item, sort key and JNI cover receiver at once, so the cover state below lives on
 * each file object.
 */
public class RemoteFileInfo implements Comparable, Viewable, Serializable , GetPlaybackCoversCallBack {
    private static final String TAG = "RemoteFileInfo";

    public static final int FILE_MAIN_STREAM_TYPE = 0; //main stream
    public static final int FILE_SUB_STREAM_TYPE = 1;  //sub stream

    private String mFileName;

    /**
     * Bit mask of file types: addFileType ORs bits in and fileTypeIsContain tests them, so each
     * type needs its own bit.
     */
    private Integer mFileType;

    private Calendar mFileStartTime;

    private Calendar mFileEndTime;

    private int mFileSize;

    private int mStreamType;

    /**
     * Both ids start at -1 until set; together they locate the Channel through GlobalAppManager
     * for cover fetching and name the cache file.
     */
    private int mChannelId;
    private int mDeviceId;

    /**
     * Decides both the row layout and whether addCommandToTheQueue queues a cover fetch at all.
     */
    private boolean mIsSupportPlaybackCover;

    /**
     * Built lazily on the first fetch and then reused, so removeCoverCallback removes the same
     * delegate instance that was posted.
     */
    private ICallbackDelegate mGetPlaybackCoversCallback;

    private String ID;

    //AI recognition flags
    private boolean mIsPeopleAlarm;
    private boolean mIsVehicleAlarm;
    private boolean mIsMdAlarm;
    private boolean mIsAiType;

    /**
     * Both times default to the current moment; -1 ids and empty strings mark a file not yet
     * filled in.
     */
    public RemoteFileInfo() {
        mFileName = "";
        mFileType = 0;
        mFileStartTime = Calendar.getInstance();
        mFileEndTime = Calendar.getInstance();
        mFileSize = 0;
        mStreamType = 0;

        mChannelId = -1;
        mDeviceId = -1;

        mIsSupportPlaybackCover = false;
        ID = "";
        mIsMdAlarm = false;
        mIsPeopleAlarm = false;
        mIsVehicleAlarm = false;
        mIsAiType = false;
    }

    /**
     * The times are cloned so that editing the copy's calendars leaves the source untouched. The
     * callback and delegates are not copied and stay null, and the copy gets its own empty frame
     * list from the field initializer.
     */
    public RemoteFileInfo(RemoteFileInfo remoteFileInfo) {
        mFileName = remoteFileInfo.mFileName;
        mFileType = remoteFileInfo.mFileType;
        mFileStartTime = (Calendar) remoteFileInfo.mFileStartTime.clone();
        mFileEndTime = (Calendar) remoteFileInfo.mFileEndTime.clone();
        mFileSize = remoteFileInfo.mFileSize;
        mStreamType = remoteFileInfo.mStreamType;

        mChannelId = remoteFileInfo.mChannelId;
        mDeviceId = remoteFileInfo.mDeviceId;

        mIsSupportPlaybackCover = remoteFileInfo.mIsSupportPlaybackCover;
        mIsMdAlarm = remoteFileInfo.isMdAlarm();
        mIsPeopleAlarm = remoteFileInfo.isPeopleAlarm();
        mIsVehicleAlarm = remoteFileInfo.isVehicleAlarm();
        ID= remoteFileInfo.ID;
        mIsAiType = remoteFileInfo.isAiType();
        mSequence = remoteFileInfo.mSequence;
    }

    /**
     * Both ends are inclusive: with start 10:00:00 and end 10:05:00, a time of 10:05:00 gives
     * true. A null time is logged and gives false.
     */
    public Boolean isTimeInFile(Calendar time) {
        Boolean isTimeInFile = false;
        if (time == null) {
            Log.e(TAG, "(isInTimeInFile) --- calendar is null");
        } else {

            if (time.compareTo(mFileStartTime) >= 0 && time.compareTo(mFileEndTime) <= 0) {
                isTimeInFile = true;
            }
        }

        return isTimeInFile;
    }

    public boolean isAiType() {
        return mIsAiType;
    }

    public void setIsAiType(boolean mAiType) {
        this.mIsAiType = mAiType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public Integer getFileType() {
        return mFileType;
    }

    public void setFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    /**
     * Example: a type of 1 with addFileType(4) becomes 5, after which fileTypeIsContain(4) and
     * fileTypeIsContain(1) are true and fileTypeIsContain(2) is false.
     */
    public void addFileType(int fileType) {
        this.mFileType = this.mFileType | fileType;
    }

    public boolean fileTypeIsContain(int fileType) {
        return (mFileType & fileType) != 0;

    }

    public Calendar getFileStartTime() {
        return mFileStartTime;
    }

    /**
     * Keeps the passed Calendar object itself, so later changes to that object also move this
     * file's start time.
     */
    public void setFileStartTime(Calendar mFileStartTime) {
        this.mFileStartTime = mFileStartTime;
    }

    public Calendar getFileEndTime() {
        return mFileEndTime;
    }

    public void setFileEndTime(Calendar mFileEndTime) {
        this.mFileEndTime = mFileEndTime;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int mStreamType) {
        this.mStreamType = mStreamType;
    }

    /**
     * Orders by start time in milliseconds only, and the end time is ignored. Any object that is
     * not a RemoteFileInfo compares as smaller, giving -1.
     */
    @Override
    public int compareTo(Object another) {
        int result = -1;
        if (another instanceof RemoteFileInfo) {
            RemoteFileInfo fileInfo = (RemoteFileInfo) another;
            if (this.getFileStartTime().getTimeInMillis() > fileInfo.getFileStartTime().getTimeInMillis()) {
                return 1;
            } else if (this.getFileStartTime().getTimeInMillis() == fileInfo.getFileStartTime().getTimeInMillis()) {
                return 0;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof RemoteFileInfo) {
            RemoteFileInfo fileInfo = (RemoteFileInfo) o;
            if ((mFileStartTime == null || mFileStartTime.equals(fileInfo.mFileStartTime))
                    && (mFileEndTime == null || mFileEndTime.equals(fileInfo.mFileEndTime))) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int layoutID() {
        if (mIsSupportPlaybackCover) {
            return R.layout.playback_file_with_cover_layout;
        } else {
            return R.layout.playback_file;
        }
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        if (R.layout.playback_file == layoutID) {
            return new PlaybackFileHolder(view);
        } else if (R.layout.playback_file_with_cover_layout == layoutID) {
            return new PlaybackFileWithCoverHolder(view);
        }

        return null;
    }

    /**
     * Copied by the copy constructor; isSelected compares it with the shared
     * FileListSeekBar.sSequence.
     */
    private int mSequence;

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    /**
     * True only while this file's sequence equals the value currently held in the shared static,
     * so changing that value deselects every other file.
     */
    public boolean isSelected() {
        Log.d(TAG, "isSelected: mSequence = " + mSequence + " FileListSeekBar.sSequence = " + FileListSeekBar.sSequence.get());
        return mSequence == FileListSeekBar.sSequence.get();
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int mChannelId) {
        this.mChannelId = mChannelId;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public boolean isIsSupportPlaybackCover() {
        return mIsSupportPlaybackCover;
    }

    public void setIsSupportPlaybackCover(boolean isSupportPlaybackCover) {
        mIsSupportPlaybackCover = isSupportPlaybackCover;
    }

    /**
     * Without a channel or device the command is finished as failed at once, so the helper can
     * move on to its next command.
     */
    public void getPlaybackPreviewImages() {
        final Channel channel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(getDeviceId(), getChannelId());
        if (channel == null) {
            PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(this,false);
            return;
        }
        Device device = channel.getDevice();

        if (device == null) {
            PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(this,false);
            return;
        }

        if (mGetPlaybackCoversCallback == null) {
            mGetPlaybackCoversCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int msgId) {
                    Log.d(TAG, " check time mGetPlaybackCoversCallback successCallback:  " + RemoteFileInfo.this.getFileName());

                    // Handling runs on the cover thread. The command is finished before the GIF is
                    // built, so the next queued fetch is not held up by encoding.
                    PlaybackCoverHelper.getInstance().runOnCoverThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                            boolean getYuvSuccessfully = false;

                            if (previewYUVList != null && previewYUVList.size() > 0) {
                                getYuvSuccessfully = true;
                            }

                            PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(RemoteFileInfo.this,getYuvSuccessfully);

                            if (getYuvSuccessfully) {
                                // The GIF is stored under getCacheFileName, then the list is
                                // dropped to free the frames before the views are notified.
                                PlaybackGifCacheHelper.getGifBytesFormYuvList(RemoteFileInfo.this.getCacheFileName(), RemoteFileInfo.this.previewYUVList);
                                previewYUVList = null;
                                notifyPlaybackCoverObserver();
                            }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }

                @Override
                public void failCallback(Object callbackObj, int msgId) {
                    Log.d(TAG, "mGetPlaybackCoversCallback failCallback:  filename = " + RemoteFileInfo.this.getFileName());
                    // Clears instead of nulling, so the same object can collect frames again on a
                    // retry.
                    if (previewYUVList != null) {
                        previewYUVList.clear();
                    }
                    PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(RemoteFileInfo.this,false);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int msgId) {
                    Log.d(TAG, "mGetPlaybackCoversCallback timeoutCallback:  filename = " + RemoteFileInfo.this.getFileName());
                    if (previewYUVList != null) {
                        previewYUVList.clear();
                    }
                    PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(RemoteFileInfo.this,false);
                }
            };
        }

        // Months are sent one-based because Calendar.MONTH counts from 0; a March start time, for
        // example, is read as 2 and sent as 3.
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(TAG, "check time sendCommand: " + "filename = " + RemoteFileInfo.this.getFileName());
                return channel.getPlaybackCovers(RemoteFileInfo.this, RemoteFileInfo.this.getFileStartTime().get(Calendar.YEAR), RemoteFileInfo.this.getFileStartTime().get(Calendar.MONTH) + 1, RemoteFileInfo.this.getFileStartTime().get(Calendar.DAY_OF_MONTH),
                        RemoteFileInfo.this.getFileStartTime().get(Calendar.HOUR_OF_DAY), RemoteFileInfo.this.getFileStartTime().get(Calendar.MINUTE), RemoteFileInfo.this.getFileStartTime().get(Calendar.SECOND),
                        RemoteFileInfo.this.getFileEndTime().get(Calendar.YEAR), RemoteFileInfo.this.getFileEndTime().get(Calendar.MONTH) + 1, RemoteFileInfo.this.getFileEndTime().get(Calendar.DAY_OF_MONTH),
                        RemoteFileInfo.this.getFileEndTime().get(Calendar.HOUR_OF_DAY), RemoteFileInfo.this.getFileEndTime().get(Calendar.MINUTE), RemoteFileInfo.this.getFileEndTime().get(Calendar.SECOND));
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int rep) {
                PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(RemoteFileInfo.this,false);
            }
        }, BC_CMD_E.E_BC_CMD_COVER_PREVIEW, channel,mGetPlaybackCoversCallback);
    }

    /**
     * Unhooks the delegate from UIHandler for this channel, so later results for the command no
     * longer reach this object.
     */
    public void removeCoverCallback() {
        final Channel channel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(getDeviceId(), getChannelId());
        UIHandler.getInstance().removeCallback(channel, mGetPlaybackCoversCallback);
    }

    /**
     * Only files that support covers are queued; other files are ignored here.
     */
    public void addCommandToTheQueue() {
        if (isIsSupportPlaybackCover()) {
           PlaybackCoverHelper.getInstance().addCommand(this);
        }
    }

    /**
     * Hands this file to the helper for removal from its pending commands.
     */
    public void removeCommandInTheQueue() {
        PlaybackCoverHelper.getInstance().removeCommandWhichNotHappened(this);
    }



    //file name + dev id + channel id uniquely identify a file
    public String getCacheFileName() {
        // Device id, channel id and name are joined with underscores. For example, device 1,
        // channel 23 and "a.mp4" give "1_23_a.mp4". A null name gives "".
        return mFileName == null ? "" : String.format(Locale.ENGLISH, "%d_%d_%s", mDeviceId, mChannelId, mFileName);
    }

    /**
     * Written by onCoversCallback and read in the cover-thread runnable; a copy-on-write list lets
     * iteration and additions happen without locking.
     */
    private CopyOnWriteArrayList<YUVFrameData> previewYUVList = new CopyOnWriteArrayList<>();

    //register onCoversCallback as the JNI callback for playback covers
    static {
        // Registration is per class and by method name, so renaming onCoversCallback breaks
        // delivery of cover frames.
        JniApiUtility.addJNICallBackMethod(BC_CMD_E.E_BC_GET_PLAYBACK_COVERS,
                RemoteFileInfo.class,
                "onCoversCallback");
    }

    /*
     * CallbackMethod
     * Called with each cover frame's data
     */
    @Override
    public void onCoversCallback(boolean needCopy, byte[] yData, byte[] uvData, int width, int height, long pts, long delay, int rspCode) {
        Log.d(TAG, " check time onCoversCallback: " + "width = " + width + "height = " + height + "y length = " + yData.length + "uv length = " + uvData.length + " repCode = " + rspCode + " filename = " + getFileName());
        if (previewYUVList != null) {
            // Each call wraps one frame with its size and pts and appends it. Once the list has
            // been nulled after a success, later frames are ignored.
            YUVFrameData mPlaybackFrameData = new YUVFrameData(width, height);

            mPlaybackFrameData.setPts(pts);

            mPlaybackFrameData.putYUVData(yData, uvData);
            previewYUVList.add(mPlaybackFrameData);
        }
    }

    /**
     * Called from the cover-thread runnable after the GIF is cached; each of the three view
     * delegates is notified only if it is set.
     */
    private void notifyPlaybackCoverObserver() {
        if (mFileListSeekPlayBackCoversDelegate != null) {
            mFileListSeekPlayBackCoversDelegate.notifyPlaybackCovers();
        }

        if (mListModePlayBackCoversDelegate != null) {
            mListModePlayBackCoversDelegate.notifyPlaybackCovers();
        }

        if (mLandscapePlayBackCoversDelegate != null) {
            mLandscapePlayBackCoversDelegate.notifyPlaybackCovers();
        }
    }

    /**
     * One slot per playback view; each setter replaces its slot, and passing null stops that
     * view's notifications.
     */
    private PlaybackCoversDelegate mFileListSeekPlayBackCoversDelegate; //file list seek bar in playback
    private PlaybackCoversDelegate mListModePlayBackCoversDelegate;  //list Mode in playback
    private PlaybackCoversDelegate mLandscapePlayBackCoversDelegate;  //Landscape in playback

    public void setFileListSeekPlayBackCoversDelegate(PlaybackCoversDelegate fileListSeekPlayBackCoversDelegate) {
        mFileListSeekPlayBackCoversDelegate = fileListSeekPlayBackCoversDelegate;
    }

    public void setLandscapeFilePlayBackCoversDelegate(PlaybackCoversDelegate landscapePlayBackCoversDelegate) {
        mLandscapePlayBackCoversDelegate = landscapePlayBackCoversDelegate;
    }

    public void setListModePlayBackCoversDelegateDelegate(PlaybackCoversDelegate listModePlayBackCoversDelegate) {
        mListModePlayBackCoversDelegate = listModePlayBackCoversDelegate;
    }


    /**
     * Implemented by views that redraw when this file's cover GIF becomes available.
     */
    public interface PlaybackCoversDelegate {
        void notifyPlaybackCovers();
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {

        return ID;
    }

    public boolean isPeopleAlarm() {
        return mIsPeopleAlarm;
    }

    public void setIsPeopleAlarm(boolean mPeopleAlarm) {
        this.mIsPeopleAlarm = mPeopleAlarm;
    }

    public boolean isMdAlarm() {
        return mIsMdAlarm;
    }

    public void setIsMdAlarm(boolean mMdAlarm) {
        this.mIsMdAlarm = mMdAlarm;
    }

    public boolean isVehicleAlarm() {
        return mIsVehicleAlarm;
    }

    public void setIsVehicleAlarm(boolean mVehicleAlarm) {
        this.mIsVehicleAlarm = mVehicleAlarm;
    }
}
