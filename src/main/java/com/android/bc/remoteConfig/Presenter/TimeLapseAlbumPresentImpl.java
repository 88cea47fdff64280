/*
 * Drives the time-lapse album: it loads the task list, splits it into tasks still generating and
 * finished tasks for the view, deletes tasks, and fetches file info and preview images for each
 * task one at a time. File-info requests go into a CommandQueue, and a request is issued at once
 * only when the queue reports it needs to start. Each completion callback removes its task and
 * starts the next queued one. The model holds the task list and the current task.
 */
package com.android.bc.remoteConfig.Presenter;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.remoteConfig.Contract.TimeLapseAlbumContract;
import com.android.bc.remoteConfig.Model.CommandQueue;
import com.android.bc.remoteConfig.Model.TimeLapseAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class TimeLapseAlbumPresentImpl implements TimeLapseAlbumContract.Presenter {
    private static final String TAG = "TimeLapseAlbumPresentImpl";
    private TimeLapseAlbumContract.View mView;
    private TimeLapseAlbumContract.Model mModel;
    /**
     * Rebuilt on each successful load. The same instances go to the view every time and are
     * cleared at the start of the next successful load.
     */
    private ArrayList<TimeLapseTaskData> mGeneratingTaskList = new ArrayList<>();
    private ArrayList<TimeLapseTaskData> mFinishedTaskList = new ArrayList<>();
    /**
     * Pending file-info requests, shared by getTimeLapseFileInfo,
     * removeGetTimeLapseFileInfoCommand and every completion callback.
     */
    private CommandQueue<TimeLapseTaskData> mTaskQueueList;


    public TimeLapseAlbumPresentImpl(TimeLapseAlbumContract.View view) {
        this.mView = view;
        mModel = new TimeLapseAlbumModel();
        mTaskQueueList = new CommandQueue<>();

    }

    @Override
    public void getTimeLapseTaskInfo() {
        mModel.getTimeLapseTaskInfo(new M2PCallback<ArrayList<TimeLapseTaskData>>() {
            @Override
            public void onSuccess(ArrayList<TimeLapseTaskData> taskData) {
                TimeLapse timeLapseCfg = mModel.getTimeLapseCfg();
                // With no time-lapse config the tasks are not sorted into lists, and the view gets
                // neither a success nor a failure call.
                if (timeLapseCfg != null) {
                    ArrayList<TimeLapseTaskData> getVideoDurationList = new ArrayList<>();
                    mGeneratingTaskList.clear();
                    mFinishedTaskList.clear();
                    if (taskData != null) {
                        for (TimeLapseTaskData task : taskData) {
                            // A task is generating only when the config is enabled, its id equals
                            // the task id, and the plan either never ends or its end time is still
                            // ahead. With an enabled config ending tomorrow the matching task is
                            // generating, while an end of yesterday puts it among the finished
                            // tasks. Every other task is finished.
                            if (timeLapseCfg.isEnable
                                    && TextUtils.equals(timeLapseCfg.id, task.getId())) {
                                if (timeLapseCfg.isNeverEnd
                                        || Calendar.getInstance().getTimeInMillis() < timeLapseCfg.to.getTimeInMillis()) {
                                    task.setIsGenerating(true);
                                    mGeneratingTaskList.add(task);
                                } else {
                                    mFinishedTaskList.add(task);
                                }
                            } else {
                                mFinishedTaskList.add(task);
                            }
                            if (1 == task.getType()) {
                                getVideoDurationList.add(task);
                            }
                        }
                    }
                    Collections.sort(mFinishedTaskList, new Comparator<TimeLapseTaskData>() {
                        @Override
                        public int compare(TimeLapseTaskData o1, TimeLapseTaskData o2) {
                            // Finished tasks are ordered newest start first: start times 100 and
                            // 200 put the 200 task ahead.
                            return (int) (o2.getStartTime() - o1.getStartTime());
                        }
                    });
                    mView.LoadDataSuccess(mGeneratingTaskList, mFinishedTaskList);
                }
            }

            @Override
            public void onFailed(int errorId) {
                mView.loadDataFailed();
            }

            @Override
            public void onTimeout(int timeoutId) {
                mView.loadDataFailed();
            }
        });

    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }

    @Override
    public void setCurrentTask(TimeLapseAlbumAdapter.TimeLapseAlbumItemModel timeLapseAlbumItemModel) {
        // If several tasks share the selected id, the last match becomes current; with no match
        // the current task stays as it was.
        ArrayList<TimeLapseTaskData> list = mModel.getTimeLapseTask();
        for (TimeLapseTaskData task : list) {
            if (TextUtils.equals(task.getId(), timeLapseAlbumItemModel.getData().getId())) {
                mModel.setCurrentTimeLapseTask(task);
            }
        }
    }

    @Override
    public void getTimeLapseFileInfo(TimeLapseTaskData data) {
        // Each request is queued first. It is issued now only when the queue reports it needs to
        // start; otherwise it waits to be chained from the callback of the running request.
        mTaskQueueList.addCommand(data);

        Log.d(TAG, "getVideoTimeLapseFileInfo: taskid = " + data.getId() + " type = " + data.getType());

        if (mTaskQueueList.isNeedToStart()) {
            // Video and photo tasks use different model calls, chosen the same way in
            // startNextCommand.
            if (data.isVideoType()) {
                getVideoFileInfoAndImage(data);
            } else {
                getPhotoFileInfoAndImage(data);
            }
        }
    }

    @Override
    public void removeGetTimeLapseFileInfoCommand(TimeLapseTaskData data) {
        mTaskQueueList.removeCommand(data);
    }

    @Override
    public void deleteTimeLapseTask(TimeLapseTaskData taskInfo) {
        mModel.deleteTimeLapseTask(taskInfo, new M2PCallback<TimeLapseTaskData>() {
            @Override
            public void onSuccess(TimeLapseTaskData taskData) {
                mView.onDeleteTaskSuccess(taskData);
            }

            @Override
            public void onFailed(int errorId) {
                mView.onDeleteTaskFailed();
            }

            @Override
            public void onTimeout(int timeoutId) {
                mView.onDeleteTaskFailed();
            }
        });
    }

    @Override
    public boolean getIsAdmin(){
        return mModel.isAdmin();
    }

    /**
     * Success, failure and timeout all remove this task from the queue and start the next one, so
     * a failed fetch does not stall the remaining requests. On success the next request starts
     * before the view is notified.
     */
    private void getPhotoFileInfoAndImage(final TimeLapseTaskData data) {
        mModel.getPhotoFileInfoAndImage(data, new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object callbackData) {
                // 发送一张之后就从队列去掉 然后立即发第一个
                mTaskQueueList.removeCommand(data);
                if (mTaskQueueList.haveNext()) {
                    startNextCommand(mTaskQueueList.next());
                }
                mView.getPhotoFileInfoAndImageSuccess(data);
            }

            @Override
            public void onFailed(int errorId) {
                mTaskQueueList.removeCommand(data);
                if (mTaskQueueList.haveNext()) {
                    startNextCommand(mTaskQueueList.next());
                }
            }

            @Override
            public void onTimeout(int timeoutId) {
                mTaskQueueList.removeCommand(data);
                if (mTaskQueueList.haveNext()) {
                    startNextCommand(mTaskQueueList.next());
                }
            }
        });
    }

    /**
     * Called only after a finished request has been removed, to issue the next queued task by its
     * type.
     */
    private void startNextCommand(TimeLapseTaskData data) {
        Log.d(TAG, "startNextCommand: taskid = " + data.getId());
        if (data.isVideoType()) {
            getVideoFileInfoAndImage(data);
        } else {
            getPhotoFileInfoAndImage(data);
        }
    }

    private void getVideoFileInfoAndImage(final TimeLapseTaskData data) {
        mModel.getVideoFileInfoAndImage(data, new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object callbackData) {
                // Unlike the photo path, the view is notified before the queue moves on, and video
                // results use the same view method as photos.
                mView.getPhotoFileInfoAndImageSuccess(data);
                // 发送一张之后就从队列去掉 然后立即发第一个
                mTaskQueueList.removeCommand(data);
                if (mTaskQueueList.haveNext()) {
                    startNextCommand(mTaskQueueList.next());
                }
            }

            @Override
            public void onFailed(int errorId) {
                mTaskQueueList.removeCommand(data);
                if (mTaskQueueList.haveNext()) {
                    startNextCommand(mTaskQueueList.next());
                }
            }

            @Override
            public void onTimeout(int timeoutId) {
                mTaskQueueList.removeCommand(data);
                if (mTaskQueueList.haveNext()) {
                    startNextCommand(mTaskQueueList.next());
                }
            }
        });
    }

}
