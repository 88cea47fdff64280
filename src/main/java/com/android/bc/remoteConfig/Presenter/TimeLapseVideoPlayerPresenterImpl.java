/*
 * Connects the time-lapse video player screen to a model that is built either for a given task id
 * or without one. It forwards the file-info fetch, download to cache, deletion and the admin and
 * task-state queries. Asynchronous results reach the view only while mView is non-null. onDestroy
 * lets the model clean up and then clears mView, so later results are dropped. Download callbacks
 * are posted through UIHandler before they touch the view, while file-info and delete callbacks
 * call the view directly.
 */
package com.android.bc.remoteConfig.Presenter;

import android.app.Activity;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.TimeLapseVideoPlayerContract;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.Model.TimeLapseVideoPlayerModel;
import com.android.bc.util.Utility;

/**
 * Time Lapse Presenter
 */
public class TimeLapseVideoPlayerPresenterImpl implements TimeLapseVideoPlayerContract.Presenter
{
    private static final String TAG = "TimeLapseVideoPlayerPresenterImpl";

    /**
     * Set by the constructors and cleared in onDestroy, so callbacks test it for null before use.
     */
    TimeLapseVideoPlayerContract.View mView;

    TimeLapseVideoPlayerContract.Model mModel;


    @Override
    public void getFileInfo()
    {
        // A failed or timed-out fetch both end in getFileInfoFailed; success only signals the
        // view, which reads the data elsewhere.
        mModel.getFileInfo(new M2PCallback<Object>() {

            @Override
            public void onSuccess(Object o) {
                if (mView != null)
                    mView.getFileInfoSuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                if (mView != null)
                    mView.getFileInfoFailed();
            }

            @Override
            public void onTimeout(int errorCode) {
                if (mView != null)
                    mView.getFileInfoFailed();
            }
        });
    }

    @Override
    public void stopDownload()
    {
        mModel.stopDownload();
    }

    /**
     * Builds the model for the time-lapse task identified by taskId.
     */
    public TimeLapseVideoPlayerPresenterImpl(TimeLapseVideoPlayerContract.View view, String taskId)
    {
        mView = view;
        mModel = new TimeLapseVideoPlayerModel(taskId);
    }

    /**
     * Builds the model with no task id.
     */
    public TimeLapseVideoPlayerPresenterImpl(TimeLapseVideoPlayerContract.View view)
    {
        mView = view;
        mModel = new TimeLapseVideoPlayerModel();
    }

    @Override
    public void downLoadVideoToCachePath(Activity activity)
    {
        // Compares free storage with the file's total size before starting: size 500 with 400 free
        // shows the capacity dialog and starts nothing, while exactly 500 free is allowed because
        // the test is strictly less-than.
        long size = mModel.getFileTotalSize();
        if (Utility.getFreeSdCardCapacity() < size)
            mView.showNotEnoughCapacityDialog();
        else {
            mModel.downLoadVideoToCache(new M2PCallback<Integer>() {
                @Override
                public void onSuccess(final Integer progress) {
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null)
                                mView.upDateProgress(progress);
                        }
                    });

                }

                @Override
                public void onFailed(int errorCode) {
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null)
                                mView.DownloadFail();
                        }
                    });
                }

                // A download timeout is shown to the view the same way as a failure.
                @Override
                public void onTimeout(int errorCode) {
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null)
                                mView.DownloadFail();
                        }
                    });
                }
            }, activity);
        }
    }

    @Override
    public TimeLapseTaskData getCurrentTaskInfo()
    {
        return mModel.getCurrentTaskInfo();
    }

    @Override
    public boolean isTaskGenerating()
    {
        return mModel.getIsTaskGenerating();
    }

    @Override
    public void deleteVideo()
    {
        // Delete failure and timeout both report onDeleteVideoFailed to the view.
        mModel.deleteVideo(new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (mView != null)
                mView.onDeleteVideoTaskSuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                if (mView != null)
                mView.onDeleteVideoFailed();
            }

            @Override
            public void onTimeout(int errorCode) {
                if (mView != null)
                mView.onDeleteVideoFailed();
            }
        });
    }

    @Override
    public boolean isAdmin()
    {
        return mModel.isAdmin();
    }

    @Override
    public void onDestroy(Activity activity)
    {
        // Model cleanup runs first with the activity; then the view reference is dropped, so
        // callbacks that arrive later do nothing.
        mModel.onDestroy(activity);
        mView = null;
    }
}
