/*
 * Declares the view, presenter and model roles for a time-lapse album page. Presenter and Model
 * share most method names. Model results arrive through an M2PCallback rather than a return value:
 * a TimeLapseTaskData for the date info and an Integer for each queued file search, matching the
 * View's success and failure methods.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import java.util.Calendar;

public interface TimeLapsePhotoAlbumContract
{
    interface View
    {
        void onGetDateInfoFailed();
        void onGetDateInfoSuccess(TimeLapseTaskData data);
        void getTimeLapseFileSuccess(Integer data);
    }

    interface Presenter
    {
        void getTimeLapseDateInfo();
        void searchFileIfNecessary(Calendar date, int timePosition);
        void removeAllCallback();
        void stopSearchFileInfNecessary(Calendar date);
        void setCurrentCalenderInfo(TimeLapseTaskData.CalenderInfo calenderInfo);
        void closeSearch();
        TimeLapseTaskData getTimeLapseTaskInfo();
    }

    interface Model
    {
        void getTimeLapseDateInfo(M2PCallback<TimeLapseTaskData> m2PCallback);
        /**
         * Returns the task data directly, unlike getTimeLapseDateInfo, which delivers it through
         * the callback.
         */
        TimeLapseTaskData getTimeLapseTaskData();
        void addCommandToTheQueue(Calendar calendar, int seq, M2PCallback<Integer> m2PCallback);
        void removeAllCallback();
        void stopSearchFileInfNecessary(Calendar calendar);
        void setCurrentCalenderInfo(TimeLapseTaskData.CalenderInfo calenderInfo);
        void closeSearch();
    }
}
