/*
 * Implements the time-lapse player model on top of the global current device and channel and the
 * channel's current task. It asks the device for the task's files, for a cover of the first file
 * and for deletion, each through postAsync with a command and a callback delegate. Caching the
 * video binds DownloadVideoService and calls startDownload, with progress reported through an
 * M2PCallback. The last download's task id, files, device id, callback and progress are kept in
 * static fields shared by every instance. This lets continueDownloadTimeLapseVideo bind again and
 * repeat that download, and lets stopDownload reach either binding. Progress 100 means finished
 * and a negative value means stopped or failed; either one ends the binding.
 */
package com.android.bc.remoteConfig.Model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.TimeLapseVideoPlayerContract;
import com.android.bc.remoteConfig.TimeLapse.DownloadVideoService;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IDownloadDelegate;
import com.android.bc.remoteConfig.aidl.IProgressListener;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeLapseVideoPlayerModel implements TimeLapseVideoPlayerContract.Model {

    private static final String TAG = "TimeLapseVideoPlayerModel";

    private Device mDevice;
    private Channel mChannel;
    private TimeLapseTaskData mTaskData;
    private IDownloadDelegate delegate;

    /**
     * Also serves as the shared-preference key checked on mobile data before a resume may go
     * ahead.
     */
    public static String sTaskID = "";
    /**
     * Holds only the latest binding: each bind overwrites it, and unbindDownloadService clears it
     * so a second unbind does nothing.
     */
    public static ServiceConnection mConnection;

    /**
     * These statics outlive the model instance and record what downLoadVideoToCache started, so
     * continueDownloadTimeLapseVideo can start it again.
     */
    private static ArrayList<FileInfo> sLastFiles;
    private static int sLastDeviceID;
    private static M2PCallback<Integer> sM2PCallback;
    private static IDownloadDelegate sResumeDelegate;
    /**
     * 0 at start, 1 to 99 while running, 100 when done, and -1 or another negative value after a
     * stop, failure or disconnect.
     */
    public static int sLastProgress;

    /**
     * The id argument is unused. Both constructors take the task that is current on the channel at
     * construction, so mTaskData does not follow later task changes.
     */
    public TimeLapseVideoPlayerModel(String id) {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mTaskData = mChannel.getCurrentTimeLapseTask();
    }

    public TimeLapseVideoPlayerModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mTaskData = mChannel.getCurrentTimeLapseTask();
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void getFileInfo(final M2PCallback<Object> m2PCallback) {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Calendar calendar = Calendar.getInstance();
                // Searches from 1 January 2020 00:00:00 up to 23:59:59 today; Calendar.MONTH is
                // zero-based, hence the +1.
                return mChannel.getVideoTimeLapseFileInfo(mTaskData.getId(), 2020, 1, 1, 0, 0, 0,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59, 0);

            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rep) {
                m2PCallback.onFailed(rep);
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_MP4_SEARCH, new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int rep) {
                // A null result calls no callback at all. Otherwise the caller gets onSuccess with
                // the result, and then the cover request reuses the same callback, which can fire
                // again with the cover reply code.
                if (o != null) {
                    if (m2PCallback != null) {
                        m2PCallback.onSuccess(o);
                    }

                    //获取第一个文件的封面
                    getVideoFileCover(mTaskData, m2PCallback);
                }
            }

            @Override
            public void failCallback(Object o, int rep) {
                m2PCallback.onFailed(rep);
            }

            @Override
            public void timeoutCallback(Object o, int rep) {
                m2PCallback.onFailed(rep);
            }
        });
    }

    /**
     * 获取任务的第一个文件的封面
     */
    private void getVideoFileCover(final TimeLapseTaskData taskData, final M2PCallback<Object>
                m2PCallback) {
        // Reads the task's file list at this moment; if it is null or empty no request is sent and
        // the callback hears nothing more.
        ArrayList<FileInfo> fileInfoList = taskData.getFileInfoList();
        if(fileInfoList != null && fileInfoList.size() > 0) {
            Log.d(TAG, "getVideoFileCover");
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    FileInfo fileInfo = taskData.getFileInfoList().get(0);

                    // Asks for the first file's cover to be written to that file's picture cache
                    // path. The task passed along is read from the channel again rather than taken
                    // from taskData.
                    return mDevice.getTimeLapseMp4Cover(fileInfo.getPictureCacheFilePath(false),
                            fileInfo.getIdentity(), mChannel.getTimeLapseData()
                                    .getCurrentTimeLapseTask());
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rep) {

                    Log.d(TAG, "onFail: getVideoFileCover");
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(rep);
                    }

                }
            }, BC_CMD_E.E_BC_CMD_TIMELAPSE_FILE_COVER, new ICallbackDelegate() {
                @Override
                public void successCallback(Object o, int rep) {
                    Log.d(TAG, "successCallback: getVideoFileCover");
                    // The device hands the frame back through a temporary slot. It is moved into
                    // the task and the slot cleared so a later cover request cannot pick up this
                    // frame.
                    taskData.setVideoCoverYUV(mDevice.getTimeLapseCoverTempYUV());
                    mDevice.setTimeLapseCoverTempYUV(null);
                    if (m2PCallback != null) {
                        m2PCallback.onSuccess(rep);
                    }
                }

                @Override
                public void failCallback(Object o, int rep) {
                    Log.d(TAG, "failCallback: getVideoFileCover");
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(rep);
                    }
                }

                @Override
                public void timeoutCallback(Object o, int rep) {
                    Log.d(TAG, "timeoutCallback: getVideoFileCover");
                    if (m2PCallback != null) {
                        m2PCallback.onTimeout(rep);
                    }
                }
            });
        }

    }

    /**
     * Resumes only the download recorded by downLoadVideoToCache, for the same device id and only
     * while its progress is not 100.
     */
    public static void continueDownloadTimeLapseVideo(final int deviceID) {

        // stopDownload sets sLastDeviceID to -1, so after a stop this test fails for every device
        // id except -1. A progress of -1 still counts as unfinished and allows a resume.
        if (deviceID == sLastDeviceID && sLastProgress != 100) {
            BC_NET_TYPE networkType = Utility.getNetworkType(GlobalApplication.getInstance());
            if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == networkType) {
                // On 3G/4G a stored boolean keyed by the task id must be true; if none was stored,
                // the default false cancels the resume.
                Boolean isContinue = (Boolean) Utility.getShareFileData(GlobalApplication
                        .getInstance(), sTaskID, false);
                if (!isContinue) {
                    return;
                }
            }

            // Binding waits 6 s (6 * 1000 ms) and uses the application context of whatever activity
            // is current when it runs.
            UIHandler.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Activity activity = GlobalApplication.getInstance().getCurrentActivity();
                    activity.getApplicationContext().bindService(new Intent(activity, DownloadVideoService.class),
                            mConnection = new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName name, IBinder service) {
                                    // Kept in sResumeDelegate so stopDownload can reach this
                                    // binding when an instance's own delegate is null.
                                    IDownloadDelegate delegate = sResumeDelegate = IDownloadDelegate.Stub.asInterface(service);
                                    try {
                                        delegate.startDownload(sLastDeviceID, sLastFiles, sTaskID, new IProgressListener.Stub() {
                                            @Override
                                            public void onProgressChange(int progress) {
                                                // Once stopDownload has set sLastDeviceID to -1,
                                                // values 1 to 99 are dropped while 0, 100 and
                                                // negatives still pass. Example: a late 42 after a
                                                // stop is ignored and sLastProgress stays -1.
                                                if (sLastDeviceID != -1 || progress <= 0 || progress >= 100) {
                                                    sLastProgress = progress;
                                                    if (sM2PCallback != null) {
                                                        sM2PCallback.onSuccess(progress);
                                                    }
                                                    // 100 or any negative value ends the download. Only
                                                    // 100 posts the finish toast on the UI thread; the
                                                    // binding is released in both cases.
                                                    if (progress == 100 || progress < 0) {

                                                        if (progress == 100) {
                                                            UIHandler.getInstance().post(new Runnable
                                                                    () {
                                                                @Override
                                                                public void run() {
                                                                    Utility.showToast(R.string.timelapse_cache_finish);
                                                                }
                                                            });
                                                        }
                                                        unbindDownloadService();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onStop() {
                                                if (sM2PCallback != null) {
                                                    sM2PCallback.onFailed(-1);
                                                }
                                                // Setting -1 makes the instance listener's filter
                                                // drop further 1 to 99 values.
                                                sLastProgress = -1;
                                                unbindDownloadService();
                                            }
                                        });
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        sLastProgress = -1;
                                        if (sM2PCallback != null) {
                                            sM2PCallback.onFailed(-1);
                                        }
                                        unbindDownloadService();
                                    }
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName name) {
                                    // The binding is dropped and progress marked -1, which still
                                    // counts as unfinished for a later resume.
                                    unbindDownloadService();
                                    sLastProgress = -1;
                                }
                            }, Context.BIND_AUTO_CREATE);
                }
            }, 6 * 1000);

        }
    }

    /**
     * Unbinds through the application context, the same context both bind calls use. It clears
     * only the static delegate; callers reset the instance delegate themselves.
     */
    private static void unbindDownloadService() {
        if (mConnection != null) {
            GlobalApplication.getInstance().getApplicationContext().unbindService(mConnection);
            mConnection = null;
        }
        sResumeDelegate = null;
    }

    @Override
    public void downLoadVideoToCache(final M2PCallback<Integer> m2PCallback, Activity activity) {

        // State is recorded before binding so a later resume repeats this task, file list and
        // device. Resetting sLastProgress to 0 also lets 1 to 99 through the filter below again
        // after an earlier stop.
        sTaskID = mTaskData.getId();
        sLastProgress = 0;
        sLastFiles = mTaskData.getFileInfoList();
        sLastDeviceID = this.mChannel.getDeviceId();
        sM2PCallback = m2PCallback;
        // BIND_AUTO_CREATE creates the service if it is not running; startDownload is only called
        // once the connection arrives.
        activity.getApplicationContext().bindService(new Intent(activity, DownloadVideoService.class),
                mConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        delegate = IDownloadDelegate.Stub.asInterface(service);

                        try {

                            delegate.startDownload(mChannel.getDeviceId(), mTaskData
                                    .getFileInfoList(), mTaskData.getId(), new IProgressListener
                                    .Stub() {
                                @Override
                                public void onProgressChange(int progress) {

                                    // This filter tests sLastProgress, unlike the resume path,
                                    // which tests sLastDeviceID. After -1 is set, 1 to 99 is
                                    // ignored while 0, 100 and negatives are still reported, and a
                                    // later 0 opens the filter again. Example: stopDownload
                                    // followed by progress 57 gives no callback.
                                    if ((sLastProgress != -1 || progress <= 0 || progress >= 100)) {
                                        sLastProgress = progress;
                                        m2PCallback.onSuccess(progress);

                                        if (progress == 100 || progress < 0) {
                                            if (progress == 100) {
                                                UIHandler.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Utility.showToast(R.string.timelapse_cache_finish);
                                                    }
                                                });
                                            }
                                            // The null check skips unbinding when another path has
                                            // already released the binding.
                                            if (mConnection != null) {
                                                unbindDownloadService();
                                                delegate = null;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onStop() {
                                    // A stop is reported as a failure with code -1.
                                    sLastProgress = -1;
                                    m2PCallback.onFailed(-1);
                                    if (mConnection != null) {
                                        unbindDownloadService();
                                        delegate = null;
                                    }
                                }
                            });

                        } catch (RemoteException e) {
                            e.printStackTrace();
                            sLastProgress = -1;
                            m2PCallback.onFailed(-1);
                            unbindDownloadService();
                            delegate = null;
                        }

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Besides stopDownload, only a disconnect clears the task's downloading
                        // flag in this file; the finish, stop and failure paths leave it set.
                        if (mTaskData != null) {
                            mTaskData.setIsDownloading(false);
                        }
                        unbindDownloadService();
                        sLastProgress = -1;
                        delegate = null;
                    }
                }, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void stopDownload() {

        // Clearing the device id and progress first blocks a later resume and makes both progress
        // filters drop late 1 to 99 values.
        sLastDeviceID = -1;
        sLastProgress = -1;
        if(mTaskData != null) {
            mTaskData.setIsDownloading(false);
        }

        // Prefers this instance's binding and falls back to one made by a resume. A
        // RemoteException is only printed, and the binding is not released here.
        IDownloadDelegate target = delegate != null ? delegate : sResumeDelegate;
        if (target != null) {
            try {
                target.stopDownload(mChannel.getDeviceId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public TimeLapseTaskData getCurrentTaskInfo() {
        // Reads the channel's task again, which can differ from the mTaskData captured in the
        // constructor.
        return mChannel.getCurrentTimeLapseTask();
    }

    @Override
    public long getFileTotalSize() {
        // Sums the sizes as a long. An empty list gives 0; files of 100 and 250 give 350.
        long size = 0;
        for (FileInfo fileInfo : mTaskData.getFileInfoList()) {
            size += fileInfo.getFileSize();
        }
        return size;
    }

    @Override
    public boolean getIsTaskGenerating() {
        return mTaskData.isGenerating();
    }

    @Override
    public boolean isAdmin() {
        return mDevice.getHasAdminPermission();
    }

    @Override
    public void deleteVideo(final M2PCallback<Object> m2PCallback) {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {

                //如果被删除的是配置的定时任务，需要把该任务禁用
                TimeLapse timeLapse = mChannel.mTimeLapse;
                // If the channel's configured time lapse is enabled and has this task's id, it is
                // disabled and sent to the channel before the delete command is issued. The value
                // returned below is the delete command's result.
                if (timeLapse.isEnable && timeLapse.id.equals(mTaskData.getId())) {
                    timeLapse.isEnable = false;
                    mChannel.setTimeLapse(timeLapse, timeLapse.getName());
                }
                return mDevice.deleteTimeLapseTask(mTaskData.isVideoType(), mTaskData.getId
                        (), mTaskData.getProperty());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rep) {
                Log.d(TAG, "onFail: deleteTimeLapseTask");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_DELETE, new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int rep) {
                Log.d(TAG, "successCallback: deleteTimeLapseTask");
                // ArrayList.remove uses equals, which TimeLapseTaskData does not override here, so
                // only this same object is removed. The callback then receives the removed task.
                mTaskData.setHaveDeleted(true);
                ArrayList<TimeLapseTaskData> timeLapseTaskData = mChannel.getTimeLapseTaskData();
                //从任务列表去掉删除的任务
                timeLapseTaskData.remove(mTaskData);
                if (m2PCallback != null) {
                    m2PCallback.onSuccess(mTaskData);
                }
            }

            @Override
            public void failCallback(Object o, int rep) {
                Log.d(TAG, "failCallback: deleteTimeLapseTask");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }

            }

            @Override
            public void timeoutCallback(Object o, int rep) {
                Log.d(TAG, "timeoutCallback: deleteTimeLapseTask");
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(rep);
                }
            }
        });
    }

}
