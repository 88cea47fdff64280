/*
 * Downloads one time-lapse picture or thumbnail from the device and shows it in an image holder
 * once the file is complete. downLoadImageAndShow records the expected identity and size on the
 * device, registers a progress listener, then posts the download command. Completion is seen
 * either by a progress event reaching the full size or by the download command's success. A shared
 * flag lets only the first of these load the image, trim the cache and report success. isFinish is
 * set on success, failure and timeout of the download, and the owning queue reads it before
 * removing the head.
 */
package com.android.bc.remoteConfig.Model;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseBaseImageHolder;
import com.android.bc.remoteConfig.TimeLapse.TimeLapsePictureCacheHelper;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class TimeLapsePictureDownLoadCommand
{
    private static final String TAG = "TimeLapsePictureDownLoadCommand";
    private TimeLapseBaseImageHolder    mImageHolder;
    private Channel                     mChannel;
    /**
     * Holder sequence captured at creation; if the holder is rebound later its sequence differs
     * and the image is not loaded into it.
     */
    private volatile int                mHolderSeq;
    private FileInfo                    mFileInfo;
    private boolean                     mIsThumbnail;
    /**
     * The queue's doNext removes the head only after this is true.
     */
    private boolean isFinish = false;


    public TimeLapsePictureDownLoadCommand(TimeLapseBaseImageHolder imageHolder
            , Channel channel
            , int holderSeq
            , FileInfo fileInfo
            , boolean isThumbnail)
    {
        this.mImageHolder = imageHolder;
        this.mChannel = channel;
        this.mHolderSeq = holderSeq;
        this.mFileInfo = fileInfo;
        this.mIsThumbnail = isThumbnail;
    }

    /**
     * Returns without any callback when the channel or holder is null or the file name is empty,
     * so a caller waiting on the callback gets no signal.
     */
    public void downLoadImageAndShow(M2PCallback<Object> m2PCallback)
    {
        if (mChannel == null || mImageHolder == null)
            return;
        if (TextUtils.isEmpty(mFileInfo.getFileName()))
            return;

        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS);

        String identity = mFileInfo.getIdentity(mIsThumbnail);
        long fileSize = mFileInfo.getFileSize(mIsThumbnail);
        // Lets only the first of the progress and download success paths show and report.
        final boolean[] isHandled = {false};

        // Seeds the device's download record with the task id, identity, expected size and a
        // downloaded size of 0; the progress listener compares against these values.
        mChannel.getDevice().setTimeLapseDownloadInfo(new TimeLapseDownloadInfo(mChannel.getCurrentTimeLapseTask().getId(),
                identity,
                fileSize,
                0L));

        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS, mChannel.getDevice(), new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object o, int i)
            {
                // Only the first of the progress path and the download success path shows the image
                // and reports success. Locking on the command keeps their steps from interleaving.
                synchronized (TimeLapsePictureDownLoadCommand.this)
                {
                    Log.d(TAG, "successCallback: progress "
                            + mChannel.getDevice().getTimeLapseDownloadInfo().getCurrentDownloadSize()
                            + "/" + mChannel.getDevice().getTimeLapseDownloadInfo().getFileSize());

                    // Complete when the current size reaches the expected size, e.g. 20480/20480
                    // bytes. With an expected size of 0, the first progress event already counts
                    // as complete.
                    if (!isHandled[0] && mChannel.getDevice().getTimeLapseDownloadInfo() != null
                            && mChannel.getDevice().getTimeLapseDownloadInfo().getCurrentDownloadSize() >= mChannel.getDevice().getTimeLapseDownloadInfo().getFileSize())
                    {
                        // The sequence check only decides whether the image is shown; the finish
                        // flag, cache trim and success callback below run either way.
                        if (mHolderSeq == mImageHolder.getSeq())
                        {
                            // Glide's disk cache is skipped, so the picture is read from the cache
                            // file each time.
                            Glide.with(mImageHolder.getImageView())
                                    .load(new File(mFileInfo.getPictureCacheFilePath(mIsThumbnail)))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(mImageHolder.getImageView());
                        }
                        isFinish = true;
                        isHandled[0] = true;
                        // Trims the picture cache after each completed download.
                        TimeLapsePictureCacheHelper.deleteFileIfCacheOversize();
                        if (m2PCallback != null)
                            m2PCallback.onSuccess(o);
                    }
                }
            }

            @Override
            public void failCallback(Object o, int i)
            {
                Log.d(TAG, "failCallback:  progress");
            }

            @Override
            public void timeoutCallback(Object o, int i)
            {
                Log.d(TAG, "timeoutCallback:  progress");
            }
        }, false, 8);

        // Posted after the progress listener is registered, so progress from this download has a
        // listener to reach.
        mChannel.getDevice().postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                Log.d(TAG, "sendCom mand: downloadTimeLapseFile "
                        + " seq = " + mHolderSeq);

                return mChannel.getDevice().downloadTimeLapseFile(mFileInfo, false, mIsThumbnail);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int i)
            {
                Log.d(TAG, "onFail: downLoadImageAndShow rep = " + i);
                // A post failure ends the command; setting isFinish lets the queue's doNext remove
                // it when onFailed triggers it.
                isFinish = true;
                if (m2PCallback != null)
                    m2PCallback.onFailed(i);
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD, new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object object, int rep)
            {
                Log.d(TAG, "successCallback: downLoadImageAndShow");
                synchronized (TimeLapsePictureDownLoadCommand.this)
                {
                    // The progress path already showed the image and reported success; returning
                    // here avoids a second image load and a second onSuccess.
                    if (isHandled[0])
                        return;
                    if (mHolderSeq == mImageHolder.getSeq())
                    {
                        Glide.with(mImageHolder.getImageView())
                                .load(new File(mFileInfo.getPictureCacheFilePath(mIsThumbnail)))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(mImageHolder.getImageView());
                    }
                    isFinish = true;
                    isHandled[0] = true;
                    TimeLapsePictureCacheHelper.deleteFileIfCacheOversize();
                    if (m2PCallback != null)
                        m2PCallback.onSuccess(object);
                }
            }

            @Override
            public void failCallback(Object object, int rep)
            {
                Log.d(TAG, "failCallback: downLoadImageAndShow ret = " + rep);
                // Failure and timeout do not set isHandled, so a later progress event reaching the
                // full size can still load the image and call onSuccess.
                isFinish = true;
                if (m2PCallback != null)
                    m2PCallback.onFailed(rep);
            }

            @Override
            public void timeoutCallback(Object object, int rep)
            {
                isFinish = true;
                Log.d(TAG, "timeoutCallback: downLoadImageAndShow");
                if (m2PCallback != null)
                    m2PCallback.onTimeout(rep);
            }
        });
    }

    public boolean isFinish()
    {
        return isFinish;
    }

    public void setFinish(boolean finish)
    {
        isFinish = finish;
    }

    public FileInfo getFileInfo()
    {
        return mFileInfo;
    }

    public boolean isThumbnail()
    {
        return mIsThumbnail;
    }

    public int getHolderSeq()
    {
        return mHolderSeq;
    }
}
