/*
 * Downloads a list of time-lapse video files from one device, one file at a time, and reports
 * overall percent progress to a remote listener. startDownload resets the counters and sums every
 * file's size into the total. It then drops files already cached locally at full size, asks the
 * device for the first remaining file, arms a 30-minute stop timer and registers for progress
 * reports. Each progress report turns bytes done into a percentage, and when the current file is
 * complete it is removed and the next one is requested. Finishing, failing, or losing the device
 * login partway through a file all unregister the callbacks, cancel the timer and release the
 * listener.
 */
package com.android.bc.deviceconfig;

import android.os.RemoteException;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapseDownloadInfo;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IProgressListener;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTimeLapseVideoManager extends DeviceObserver
{

    /**
     * Single shared instance; the constructor is private, so all download state lives in this one
     * object across tasks.
     */
    private static DownloadTimeLapseVideoManager sInstance = new DownloadTimeLapseVideoManager();
    private ArrayList<FileInfo> fileInfoList;
    private Device mDevice;
    /**
     * Sum of the sizes of every file passed to startDownload, including those later found cached;
     * it is the denominator for progress.
     */
    private long totalSize;
    /**
     * Bytes of files already counted as complete: the cached ones plus each file finished during
     * this task.
     */
    private long curr;
    /**
     * Handed to the device before each file request; progress reports read the current byte count
     * from this same object.
     */
    private TimeLapseDownloadInfo mDownloadInfo;
    private IProgressListener mListener;
    private ICallbackDelegate mProgressListener;
    private String mTaskId;
    private FileInfo mCurrFileInfo;
    /**
     * Ignores success and timeout of the download command itself, because progress and completion
     * arrive through the separate progress callback, so only a failure matters here.
     */
    private ICallbackDelegate mDownloadDelegate = new ICallbackDelegate()
    {
        @Override
        public void successCallback(Object callbackObj, int ret)
        {
        }

        @Override
        public void failCallback(Object callbackObj, int ret)
        {
            onDownloadFail();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret)
        {
        }
    };
    /**
     * Armed for 30 minutes when a download starts and cancelled on finish or failure; it asks
     * whichever device is current when it fires to stop.
     */
    private Runnable mTimeoutCancelRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            stopDownload(mDevice.getDeviceId());
        }
    };

    public static DownloadTimeLapseVideoManager getInstance()
    {
        return sInstance;
    }

    private DownloadTimeLapseVideoManager()
    {

    }

    public void startDownload(int deviceID, List<FileInfo> fileInfoList, String taskId, IProgressListener progressListener)
    {
        // Detach from the previous task's device so its state changes no longer reach this
        // manager.
        if (mDevice != null)
        {
            mDevice.deleteObserver(this);
        }
        mDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceID);
        mDevice.addObserver(this);
        mListener = progressListener;
        mTaskId = taskId;
        // Copied so that removals during the task leave the caller's list untouched.
        this.fileInfoList = new ArrayList<>(fileInfoList);
        curr = 0;
        // The total is computed before cached files are removed, so cached bytes stay in the
        // denominator and are credited through curr; files of 100 and 200 with the first cached
        // give total 300 and curr 100, so progress starts at 33.
        calculateTotalSize();
        removeFileInfoIfExisted();
        // Everything was already cached: report 100 and clean up without contacting the device.
        if (this.fileInfoList.isEmpty())
        {
            onDownloadFinish();
            return;
        }
        downloadRemainedFiles();
        // Remove any timer from an earlier task before arming a new one.
        UIHandler.getInstance().removeCallbacks(mTimeoutCancelRunnable);
        UIHandler.getInstance().postDelayed(mTimeoutCancelRunnable, 30 * 60 * 1000);
        listenProgress();
    }

    private void downloadRemainedFiles()
    {
        mDevice.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // Always takes the head of the list; the progress callback removes a finished file
                // before requesting the next one.
                mCurrFileInfo = fileInfoList.get(0);
                // Fresh info with zero bytes done, so the completion check compares against this
                // file's own size.
                mDownloadInfo = new TimeLapseDownloadInfo(mTaskId, mCurrFileInfo.getIdentity(), mCurrFileInfo.getFileSize(), 0L);
                mDevice.setTimeLapseDownloadInfo(mDownloadInfo);
                return mDevice.downloadTimeLapseVideo(mCurrFileInfo, mTaskId);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
            {
                onDownloadFail();
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD, mDownloadDelegate);
    }

    private void onDownloadFinish()
    {
        // Callbacks and timer are removed before the final 100 is sent, and the listener is
        // dropped afterwards so later reports reach no one.
        UIHandler.getInstance().removeCallbackToAll(mProgressListener);
        UIHandler.getInstance().removeCallbackToAll(mDownloadDelegate);
        UIHandler.getInstance().removeCallbacks(mTimeoutCancelRunnable);
        if (mListener != null)
        {
            try
            {
                mListener.onProgressChange(100);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        mListener = null;
        mProgressListener = null;
    }

    private void onDownloadFail()
    {
        if (mListener != null)
        {
            try
            {
                // Tells the listener the task stopped, then tears down the same callbacks and
                // timer as a finish does.
                mListener.onStop();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        mListener = null;
        UIHandler.getInstance().removeCallbackToAll(mProgressListener);
        UIHandler.getInstance().removeCallbackToAll(mDownloadDelegate);
        UIHandler.getInstance().removeCallbacks(mTimeoutCancelRunnable);
        mProgressListener = null;
    }

    private void listenProgress()
    {
        // The delegate is kept in mProgressListener so that finish and failure can unregister it.
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS, mDevice, mProgressListener = new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object callbackObj, int ret)
            {
                // A late report of a file already counted in curr (its next one not yet asked
                // for) would count that file twice and end the task early: it adds nothing.
                if (!fileInfoList.contains(mCurrFileInfo))
                {
                    return;
                }
                long currentDownloadSize = mDownloadInfo.getCurrentDownloadSize();
                if (mListener != null)
                {
                    try
                    {
                        // Whole-task percent with integer division: curr 100, current 50 and total
                        // 300 give 150*100/300 = 50.
                        int progress = (int) ((curr + currentDownloadSize) * 100 / totalSize);
                        // Keeps 100 only when the byte count has reached the total; otherwise it
                        // caps at 99 so that finish is not signalled early.
                        if (progress >= 100)
                        {
                            if (curr + currentDownloadSize >= totalSize)
                            {
                                progress = 100;
                            }
                            else
                            {
                                progress = 99;
                            }
                        }
                        // Reaching 100 ends the task here, before the finished file is removed, so
                        // no further file is requested.
                        if (progress == 100)
                        {
                            onDownloadFinish();
                            return;
                        }
                        mListener.onProgressChange(progress);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Current file fully received: credit its size to curr and ask for the next file;
                // the contains check keeps the same file from being credited twice.
                if (currentDownloadSize >= mDownloadInfo.getFileSize())
                {
                    if (fileInfoList.contains(mCurrFileInfo))
                    {
                        fileInfoList.remove(mCurrFileInfo);
                        curr += mCurrFileInfo.getFileSize();
                        downloadRemainedFiles();
                    }
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret)
            {
                onDownloadFail();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret)
            {

            }
        }, false, 8);
    }

    /**
     * A cached file counts as done when its name contains the entry's file name and its length
     * equals the entry's size; a partial file stays in the list and is downloaded again. Each
     * local file removes at most one entry, and the break keeps the index loop valid after a
     * removal.
     */
    private void removeFileInfoIfExisted()
    {
        String path = GlobalAppManager.getInstance().getTimeLapseVideoCacheDir(GlobalApplication.getInstance(), false, mDevice.getSubTimeLapseSubPath(mTaskId));
        File dir = new File(path);
        if (dir.exists())
        {
            File[] files = dir.listFiles();
            for (File _file : files)
            {
                if (_file.isFile())
                {
                    String fileName = _file.getName();
                    for (int i = 0; i < fileInfoList.size(); i++)
                    {
                        FileInfo fileInfo = fileInfoList.get(i);
                        if (fileName.contains(fileInfo.getFileName()))
                        {
                            if (_file.length() == fileInfo.getFileSize())
                            {
                                fileInfoList.remove(fileInfo);
                                curr += fileInfo.getFileSize();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void calculateTotalSize()
    {
        totalSize = 0L;
        for (int i = 0; i < fileInfoList.size(); i++)
        {
            FileInfo fileInfo = fileInfoList.get(i);
            totalSize += fileInfo.getFileSize();
        }
    }

    /**
     * Looks the device up by id rather than using mDevice, and only asks it to stop.
     */
    public void stopDownload(int deviceId)
    {
        Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
        device.stopDownloadTimelapse();
    }

    @Override
    public void deviceCameraStateChanged(Device device)
    {

    }

    @Override
    public void deviceLoginStateChanged(Device device)
    {
        // Fails the task only when a file is partway through (some bytes, but fewer than its
        // size); a disconnect between files or before any bytes arrive is ignored here.
        if (device == mDevice)
        {
            if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
            {
                if (mDownloadInfo != null && mDownloadInfo.getCurrentDownloadSize() > 0 && mDownloadInfo.getCurrentDownloadSize() < mDownloadInfo.getFileSize())
                {
                    onDownloadFail();
                }
            }
        }
    }

    @Override
    public void deviceAbilityChanged(Device device)
    {

    }

}
