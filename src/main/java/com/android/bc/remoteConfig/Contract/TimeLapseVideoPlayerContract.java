package com.android.bc.remoteConfig.Contract;

import android.app.Activity;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;

public interface TimeLapseVideoPlayerContract
{
    interface Model
    {
        /**
         * File info and delete use M2PCallback<Object>, while the download uses
         * M2PCallback<Integer>. View.upDateProgress likewise takes an int.
         */
        void getFileInfo(M2PCallback<Object> callback);

        /**
         * The callback comes first and the Activity second, while
         * Presenter.downLoadVideoToCachePath takes only the Activity.
         */
        void downLoadVideoToCache(M2PCallback<Integer> callback, Activity activity);

        void stopDownload();

        void deleteVideo(M2PCallback<Object> callback);

        TimeLapseTaskData getCurrentTaskInfo();

        /**
         * Returned as a long, so file sizes beyond the int range of about 2 GB still fit.
         */
        long getFileTotalSize();

        boolean getIsTaskGenerating();

        boolean isAdmin();

        void onDestroy(Activity activity);
    }

    /**
     * Per the notes below, failing to get file info or deleting the task, whether it succeeds or
     * fails, ends the activity, while a failed download only informs the user.
     */
    interface View
    {
        /**
         * get file info success,update view by
         * {@link TimeLapseVideoPlayerContract.Presenter#getCurrentTaskInfo()}
         */
        void getFileInfoSuccess();

        /**
         * get file info fail,finish activity
         */
        void getFileInfoFailed();

        /**
         * progress callback
         * @param progressValue progress value
         */
        void upDateProgress(int progressValue);

        /**
         * download video to cachePath fail,now tip to user and also need to
         * {@link TimeLapseVideoPlayerContract.View#upDateProgress)} and can not to play video.
         */
        void DownloadFail();

        /**
         * delete current task success,finish activity
         */
        void onDeleteVideoTaskSuccess();

        /**
         * delete current task failed,now just tip user and finish activity
         */
        void onDeleteVideoFailed();
        void showNotEnoughCapacityDialog();
    }

    interface Presenter
    {
        /**
         * Get the current task data. if the task is generating,it will contains the current task video info.
         * @return TimeLapseTaskData
         */
        TimeLapseTaskData getCurrentTaskInfo();

        /**
         * get current task file info.
         * if finish,update progress
         * if fail, finish activity.
         */
        void getFileInfo();

        /**
         * Download video task,the task is not to stop until the activity is destroyed.
         * @param activity
         */
        void downLoadVideoToCachePath(Activity activity);

        void stopDownload();

        void onDestroy(Activity activity);

        /**
         * delete remote video and real local cache file when exist.
         */
        void deleteVideo();

        /**
         * current task state whether or not generating.
         * @return boolean
         */
        boolean isTaskGenerating();

        /**
         * Whether or not admin login
         * @return boolean
         */
        boolean isAdmin();
    }
}
