/*
 * Splits the time-lapse album page into view, presenter and model: the model fetches the task
 * list, gets file info with preview images for tasks and deletes tasks, each answering through an
 * M2PCallback, while the view receives the tasks split into generating and finished lists and
 * hears delete results.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumAdapter.TimeLapseAlbumItemModel;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumAdapter;
import java.util.ArrayList;

public interface TimeLapseAlbumContract
{
    interface View
    {
        void loadDataFailed();
        void LoadDataSuccess(ArrayList<TimeLapseTaskData> mGeneratingTaskList, ArrayList<TimeLapseTaskData> mFinishedTaskList);
        void getPhotoFileInfoAndImageSuccess(TimeLapseTaskData data);
        void onDeleteTaskSuccess(TimeLapseTaskData taskData);
        void onDeleteTaskFailed();
    }

    interface Presenter
    {
        void getTimeLapseTaskInfo();
        void removeAllCallback();
        /**
         * Takes an adapter row model, whereas the model's current task is set as a
         * TimeLapseTaskData.
         */
        void setCurrentTask(TimeLapseAlbumAdapter.TimeLapseAlbumItemModel timeLapseAlbumItemModel);
        void getTimeLapseFileInfo(TimeLapseTaskData data);
        void removeGetTimeLapseFileInfoCommand(TimeLapseTaskData data);
        void deleteTimeLapseTask(TimeLapseTaskData taskInfo);
        boolean getIsAdmin();
    }

    interface Model
    {
        void getTimeLapseTaskInfo(M2PCallback<ArrayList<TimeLapseTaskData>> m2PCallback);
        TimeLapse getTimeLapseCfg();
        void removeAllCallback();
        ArrayList<TimeLapseTaskData> getTimeLapseTask();
        void setCurrentTimeLapseTask(TimeLapseTaskData task);
        void getVideoFileInfoAndImage(TimeLapseTaskData data, M2PCallback<Object> m2PCallback);
        /**
         * Photo and video tasks have separate file info requests whose callbacks carry an untyped
         * Object; the view's success call receives the task data itself.
         */
        void getPhotoFileInfoAndImage(TimeLapseTaskData data, M2PCallback<Object> m2PCallback);
        void deleteTimeLapseTask(TimeLapseTaskData taskInfo, M2PCallback<TimeLapseTaskData> m2PCallback);
        boolean isAdmin();
    }
}
