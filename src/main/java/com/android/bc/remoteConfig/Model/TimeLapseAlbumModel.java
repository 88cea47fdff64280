/*
 * Drives the time-lapse album screen's device traffic: each request posts a command through the
 * current channel or device and chains the next command from the previous one's success callback.
 * Task info fetches the time-lapse configuration and then searches tasks. Video tasks search the
 * current day's MP4 files and then fetch the first file's cover. Photo tasks run a date search,
 * open a photo search on the first date, run one search pass, close it and download a thumbnail.
 * State is shared through mChannel's time-lapse data (task list, search handle, current task) and
 * mDevice's cover buffer and download info, and removeAllCallback drops every delegate these flows
 * register.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.TimeLapseAlbumContract;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_DATE_SEARCH;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_FILE_COVER;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_MP4_SEARCH;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_DELETE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_SEARCH;

/**
 * Each request reports through an M2PCallback the caller may pass as null, so every report below
 * is null-guarded; onFail covers a command that could not be sent, while failCallback and
 * timeoutCallback carry the device's answer.
 */
public class TimeLapseAlbumModel implements TimeLapseAlbumContract.Model {

    private static final String TAG = "TimeLapseAlbumModel";
    /**
     * Device and channel are read from the global manager once, when the model is built, so a
     * later change of the current global device or channel does not reach an existing instance.
     */
    private Device mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    private Channel mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

    /**
     * Stays null until the first task search, so it can still be null when removeAllCallback
     * passes it on.
     */
    private ICallbackDelegate mGetTimeLapseTaskInfoDelegate;
    private M2PCallback<ArrayList<TimeLapseTaskData>> mGetTimeLapseTaskInfoCallback;

    /**
     * Two-step chain: the task search is posted only after the configuration command succeeds, and
     * a send failure, device failure or timeout at either step goes straight to m2PCallback.
     */
    @Override
    public void getTimeLapseTaskInfo(final M2PCallback<ArrayList<TimeLapseTaskData>> m2PCallback) {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.getTimeLapseConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, E_BC_CMD_GET_TIMELAPSE_CFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // The config result object is not read here; getTimeLapseCfg returns
                // mChannel.mTimeLapse directly when it is asked for.
                remoteGetTimeLapseTaskInfo(m2PCallback);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(ret);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(ret);
                }
            }
        });
    }

    private void remoteGetTimeLapseTaskInfo(final M2PCallback<ArrayList<TimeLapseTaskData>> m2PCallback) {
        // The delegate is built once and kept in a field so removeAllCallback can unregister it by
        // reference. It reports to the m2PCallback stored by the latest call.
        mGetTimeLapseTaskInfoCallback = m2PCallback;
        if (mGetTimeLapseTaskInfoDelegate == null) {
            mGetTimeLapseTaskInfoDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "successCallback: getTimeLapseTaskInfo");
                    if (mGetTimeLapseTaskInfoCallback != null) {
                        // Success carries no payload from callbackObj; the list is whatever
                        // mChannel.getTimeLapseTaskData() returns when the answer arrives, the
                        // same accessor getTimeLapseTask uses.
                        mGetTimeLapseTaskInfoCallback.onSuccess(mChannel.getTimeLapseTaskData());
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    if (mGetTimeLapseTaskInfoCallback != null) {
                        mGetTimeLapseTaskInfoCallback.onFailed(ret);
                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    if (mGetTimeLapseTaskInfoCallback != null) {
                        mGetTimeLapseTaskInfoCallback.onTimeout(ret);
                    }
                }
            };
        }

        // The task search runs on the channel, like the config fetch, while the cover, delete and
        // download commands run on the device.
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteTimelapseTaskSearch();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                // Send failures use this call's own callback, not the stored field, so they reach
                // it even if a newer call has already replaced the field.
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, E_BC_CMD_TIMELAPSE_TASK_SEARCH, mGetTimeLapseTaskInfoDelegate);
    }

    @Override
    public TimeLapse getTimeLapseCfg() {
        // No command is sent; the result is whatever mChannel.mTimeLapse holds at this moment.
        return mChannel.mTimeLapse;
    }

    @Override
    public void removeAllCallback() {
        // The task-search delegate is removed by reference and the rest by command id; together
        // the ids cover every other command this model posts or listens to, including the download
        // progress listener.
        UIHandler.getInstance().removeCallbackToAll(mGetTimeLapseTaskInfoDelegate);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_DATE_SEARCH);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_FILE_COVER);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_MP4_SEARCH);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_DOWNLOAD);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_GET_TIMELAPSE_CFG);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_TASK_DELETE);
        UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN);

        // Also clears the temporary cover buffer that getVideoFileCover's success thread copies
        // into a task.
        mDevice.setTimeLapseCoverTempYUV(null);
    }

    @Override
    public ArrayList<TimeLapseTaskData> getTimeLapseTask() {
        return mChannel.getTimeLapseTaskData();
    }

    @Override
    public void setCurrentTimeLapseTask(TimeLapseTaskData task) {
        mChannel.setCurrentTimeLapseTask(task);
    }

    /**
     * Video branch: searches the task's MP4 files for the current day, then fetches the cover of
     * the first file; on success the caller receives the cover step's result code, not the search
     * result.
     */
    @Override
    public void getVideoFileInfoAndImage(final TimeLapseTaskData data,
                             final M2PCallback<Object> m2PCallback) {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(TAG, "getVideoFileInfoAndImage: ");
                // The window is the whole current local day, 00:00:00 to 23:59:59. Calendar.MONTH
                // is zero-based, hence the +1: March is read as 2 and sent as 3.
                Calendar date = Calendar.getInstance();
                int startYear = date.get(Calendar.YEAR);
                int startMonth = date.get(Calendar.MONTH) + 1;
                int startDate = date.get(Calendar.DATE);
                int startHour = 0;
                int startMinute = 0;
                int startSecond = 0;
                int endYear = date.get(Calendar.YEAR);
                int endMonth = date.get(Calendar.MONTH) + 1;
                int endDate = date.get(Calendar.DATE);
                int endHour = 23;
                int endMinute = 59;
                int endSecond = 59;
                return mChannel.getVideoTimeLapseFileInfo(data.getId(),
                        startYear, startMonth, startDate, startHour, startMinute, startSecond,
                        endYear, endMonth, endDate, endHour, endMinute, endSecond, 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                Log.d(TAG, "onFail: getVideoFileInfoAndImage");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, E_BC_CMD_TIMELAPSE_MP4_SEARCH, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getVideoFileInfoAndImage successCallback: ");
                // The search result object is not used; getVideoFileCover reads the file list from
                // the task object instead.
                getVideoFileCover(data, m2PCallback);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getVideoFileInfoAndImage failCallback: ");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(ret);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getVideoFileInfoAndImage timeoutCallback: ");
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(ret);
                }
            }
        });
    }

    /**
     * Only the first file of the task's list gets a cover. With a null or empty list nothing is
     * posted and m2PCallback is never called, so the caller gets no completion for that request.
     */
    private void getVideoFileCover(final TimeLapseTaskData taskData,
                                   final M2PCallback<Object> m2PCallback) {
        ArrayList<FileInfo> videoList = taskData.getFileInfoList();
        if (videoList != null && videoList.size() > 0) {
            Log.d(TAG, "getVideoFileCover");
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // The list is read again when the queued command runs, so it has to still hold
                    // an entry at that time.
                    FileInfo fileInfo = taskData.getFileInfoList().get(0);
                    return mDevice.getTimeLapseMp4Cover(fileInfo.getPictureCacheFilePath(false),
                            fileInfo.getIdentity(), mChannel.getTimeLapseData().getCurrentTimeLapseTask());
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                    Log.d(TAG, "onFail: getVideoFileCover");
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(rep);
                    }
                }
            }, E_BC_CMD_TIMELAPSE_FILE_COVER, new ICallbackDelegate() {
                @Override
                public void successCallback(final Object callbackObj, final int ret) {
                    Log.d(TAG, "successCallback: getVideoFileCover");
                    // Copying the buffer into the task and clearing it runs on a new thread, so
                    // onSuccess arrives off the thread that delivered successCallback and receives
                    // ret, not the image.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            taskData.setVideoCoverYUV(mDevice.getTimeLapseCoverTempYUV());
                            // Clearing right after the copy keeps the next cover request from
                            // finding this frame in the shared buffer.
                            mDevice.setTimeLapseCoverTempYUV(null);
                            if (m2PCallback != null) {
                                m2PCallback.onSuccess(ret);
                            }
                        }
                    });
                    thread.start();
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "failCallback: getVideoFileCover");
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(ret);
                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "timeoutCallback: getVideoFileCover");
                    if (m2PCallback != null) {
                        m2PCallback.onTimeout(ret);
                    }
                }
            }, 22);
        }
    }

    /**
     * Photo branch, a four-step chain: date search for the task, open a photo search on the first
     * date found, run one search pass, then download a thumbnail; each step starts only from the
     * previous step's success callback.
     */
    @Override
    public void getPhotoFileInfoAndImage(final TimeLapseTaskData data,
                             final M2PCallback<Object> m2PCallback) {
        Log.d(TAG, "getPhotoFileInfoAndImage: taskId = " + data.getId());
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.timeLapseDateSearch(data.getId(), data.getProperty(), false);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                Log.d(TAG, "getPhotoFileInfoAndImage onFail: ");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, E_BC_CMD_TIMELAPSE_DATE_SEARCH, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getPhotoFileInfoAndImage successCallback: taskid =" + data.getId());
                // With a null or empty calendar list after the date search the chain stops here,
                // and m2PCallback gets no call.
                if (data.getCalenderInfoList() != null && data.getCalenderInfoList().size() > 0) {
                    // Only the first calendar entry is searched; with entries for three days, only
                    // the first day's photos are considered.
                    openPhotoSearch(data, data.getCalenderInfoList().get(0).getDate(), m2PCallback);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getPhotoFileInfoAndImage failCallback: ");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(ret);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getPhotoFileInfoAndImage timeoutCallback: ");
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(ret);
                }
            }
        });
    }

    /**
     * On device success the task is removed from the list that mChannel.getTimeLapseTaskData()
     * returns before the callback runs; on failure or timeout that list is left as it was.
     */
    @Override
    public void deleteTimeLapseTask(final TimeLapseTaskData taskInfo, final M2PCallback<TimeLapseTaskData> m2PCallback) {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.deleteTimeLapseTask(
                        taskInfo.isVideoType(), taskInfo.getId(), taskInfo.getProperty()
                );
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                Log.d(TAG, "onFail: deleteTimeLapseTask");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, E_BC_CMD_TIMELAPSE_TASK_DELETE, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                Log.d(TAG, "successCallback: deleteTimeLapseTask");
                // ArrayList.remove(Object) removes the first element equal to taskInfo; if none
                // matches, the list is unchanged and success is still reported.
                mChannel.getTimeLapseTaskData().remove(taskInfo);
                if (m2PCallback != null) {
                    m2PCallback.onSuccess(taskInfo);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(TAG, "failCallback: deleteTimeLapseTask");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(ret);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(TAG, "timeoutCallback: deleteTimeLapseTask");
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(ret);
                }
            }
        });
    }

    @Override
    public boolean isAdmin() {
        // No command is sent; the answer comes straight from mDevice.
        return mDevice.getHasAdminPermission();
    }

    /**
     * Runs one pass of the photo search opened by openPhotoSearch, using the search handle held in
     * the channel's time-lapse data. The handle is closed on send failure, device failure, timeout
     * and on a success with a non-null callbackObj; a success with a null callbackObj does nothing
     * further and reports nothing.
     */
    private void getPhotoFileInfo(final TimeLapseTaskData data, final Calendar date,
                                  final M2PCallback<Object> m2PCallback) {
        // Looked up once, before the command is queued; the success path takes its file list from
        // this entry, not from callbackObj.
        TimeLapseTaskData.CalenderInfo calenderInfo = data.getCalenderInfoByDate(date);
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(TAG, "getPhotoFileInfo: id  = " + data.getId()
                        + " date = " + date.getTime().toString());
                return mChannel.TimeLapsePhotoFileSearch(data.getId(),
                        mChannel.getTimeLapseData().getSearchHandle(),
                        0, 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                Log.d(TAG, "getPhotoFileInfo onfail: ");
                mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getPhotoFileInfo successCallback: ");
                if (callbackObj != null) {
                    mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                    // The search is closed before downloadThumbnail runs, so another pass would
                    // need openPhotoSearch again.
                    downloadThumbnail(data, calenderInfo.getFileInfoList(), m2PCallback);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getPhotoFileInfo failCallback: ");
                mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                if (m2PCallback != null) {
                    m2PCallback.onFailed(ret);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(TAG, "getPhotoFileInfo timeoutCallback: ");
                mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(ret);
                }
            }
        });
    }

    /**
     * Opens a photo search over the whole given day, 00:00:00 to 23:59:59, with the same
     * zero-based month conversion as the video search.
     */
    private void openPhotoSearch(final TimeLapseTaskData data, final Calendar date,
                                 final M2PCallback<Object> m2PCallback) {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                int startYear = date.get(Calendar.YEAR);
                int startMonth = date.get(Calendar.MONTH) + 1;
                int startDate = date.get(Calendar.DATE);
                int startHour = 0;
                int startMinute = 0;
                int startSecond = 0;
                int endYear = date.get(Calendar.YEAR);
                int endMonth = date.get(Calendar.MONTH) + 1;
                int endDate = date.get(Calendar.DATE);
                int endHour = 23;
                int endMinute = 59;
                int endSecond = 59;
                return mChannel.openTimeLapsePhotoFileSearch(data.getId(),
                        startYear, startMonth, startDate, startHour, startMinute, startSecond,
                        endYear, endMonth, endDate, endHour, endMinute, endSecond, 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                Log.d(TAG, "onFail: openPhotoSearch");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                Log.d(TAG, "successCallback: openPhotoSearch");
                // Passes the first calendar entry's date, not the date argument; the two match
                // here because the only caller, getPhotoFileInfoAndImage, passes that same first
                // entry.
                getPhotoFileInfo(data, data.getCalenderInfoList().get(0).getDate(), m2PCallback);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(TAG, "failCallback: openPhotoSearch");
                if (m2PCallback != null) {
                    m2PCallback.onFailed(ret);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(TAG, "timeoutCallback: openPhotoSearch");
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(ret);
                }
            }
        });
    }

    /**
     * Picks one file and makes sure its thumbnail exists in the local cache. If the cache path
     * already exists, success is reported at once. Otherwise a progress listener is registered and
     * the download posted, and success is reported once, by whichever listener sees completion
     * first. synchronized serialises selection and registration on this model, but not the
     * asynchronous results.
     */
    private synchronized void downloadThumbnail(final TimeLapseTaskData taskData, ArrayList<FileInfo> fileList,
                                                final M2PCallback<Object> m2PCallback) {
        // A null or empty list returns without calling m2PCallback.
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        // Prefer the last file that has no thumbnail yet
        FileInfo file = fileList.get(0);
        // Example: files A (has thumbnail), B (none), C (none) leave C selected; if all three have
        // thumbnails, A, the first, is kept. Null entries are skipped.
        for (FileInfo fileInfo : fileList) {
            if (fileInfo != null && !fileInfo.isIsHaveThumbnail()) {
                file = fileInfo;
            }
        }
        final FileInfo finalFile = file;
        // file is null only when the first entry is null and no later entry qualifies; then
        // nothing is reported.
        if (file != null) {
            // The thumbnail path is set on the task before any download, so it names the expected
            // cache file even if the download later fails.
            taskData.setThumbnailImagePath(finalFile.getPictureCacheFilePath(true));
            File cacheDir = new File(finalFile.getPictureCacheFilePath(true));
            // An existing cache file counts as done, with no size check.
            if (cacheDir.exists()) {
                if (m2PCallback != null) {
                    m2PCallback.onSuccess(finalFile);
                }
            } else {
                // Shared by the progress listener and the download delegate; compareAndSet lets at
                // most one of them call onSuccess for this file.
                final AtomicBoolean successReported = new AtomicBoolean(false);
                final ICallbackDelegate progressDelegate = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        // Progress is read from the device's download info, not from callbackObj.
                        if (mChannel.getDevice().getTimeLapseDownloadInfo() != null) {
                            long currentDownloadSize = mChannel.getDevice().getTimeLapseDownloadInfo().
                                    getCurrentDownloadSize();
                            long fileSize = mChannel.getDevice().getTimeLapseDownloadInfo().getFileSize();
                            // Example with a file size of 4096: a report of 2048 is ignored and
                            // 4096 triggers success; because the inner check needs exact equality,
                            // an overshoot such as 5000 passes this test but reports nothing from
                            // here.
                            if (currentDownloadSize >= fileSize) {
                                if (mDevice.getTimeLapseDownloadInfo() != null && m2PCallback != null
                                        && mChannel.getDevice().getTimeLapseDownloadInfo().getCurrentDownloadSize() ==
                                        mChannel.getDevice().getTimeLapseDownloadInfo().getFileSize()
                                        && successReported.compareAndSet(false, true)) {
                                    m2PCallback.onSuccess(finalFile);
                                }
                            }
                        }
                    }

                    // Progress failures and timeouts are ignored; the download delegate below
                    // reports those outcomes.
                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                    }
                };
                // Registered before the download is posted so its first progress reports have a
                // listener; every outcome of the download command removes it again.
                UIHandler.getInstance().addCallback(E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS,
                        mChannel.getDevice(), progressDelegate, false, 8);

                mDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        Log.d(TAG, "sendCommand: downloadThumbnail");
                        // The download info is reset to this file with zero bytes done, and that
                        // is what the progress listener compares against.
                        String fileId = finalFile.getIdentity(true);
                        mDevice.setTimeLapseDownloadInfo(new TimeLapseDownloadInfo(taskData.getId(), fileId,
                                finalFile.getFileSize(true), 0L));
                        taskData.setIsDownloading(true);
                        return mDevice.downloadTimeLapseFile(
                                finalFile, taskData.isVideoType(), true);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                        Log.d(TAG, "downloadThumbnail onFail: ");
                        UIHandler.getInstance().removeCallbackToAll(progressDelegate);
                        if (m2PCallback != null) {
                            m2PCallback.onFailed(rep);
                        }
                    }
                }, E_BC_CMD_TIMELAPSE_DOWNLOAD, new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        Log.d(TAG, "downloadThumbnail successCallback: ");
                        // Removing the progress listener first stops further progress handling for
                        // this download before success is decided.
                        UIHandler.getInstance().removeCallbackToAll(progressDelegate);
                        // Both this delegate and the progress listener can see completion; only
                        // the first of them reports success for the file.
                        if (mDevice.getTimeLapseDownloadInfo() != null) {
                            if (m2PCallback != null && successReported.compareAndSet(false, true)) {
                                m2PCallback.onSuccess(finalFile);
                            }
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        // Failure is reported even if the progress listener had already reported
                        // success for this file.
                        Log.d(TAG, "downloadThumbnail failCallback: ");
                        UIHandler.getInstance().removeCallbackToAll(progressDelegate);
                        if (m2PCallback != null) {
                            m2PCallback.onFailed(ret);
                        }
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(TAG, "downloadThumbnail timeoutCallback: ");
                        UIHandler.getInstance().removeCallbackToAll(progressDelegate);
                        if (m2PCallback != null) {
                            m2PCallback.onTimeout(ret);
                        }
                    }
                });
            }
        }

    }
}
