/*
 * Declares the view, presenter and model roles for a page listing one day's time-lapse files.
 * Opening a search is asynchronous: Model.openSearch reports the day's CalenderInfo through an
 * M2PCallback, and the View has matching success and failure methods. The file list itself is read
 * synchronously as an ArrayList of FileInfo.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import java.util.ArrayList;

public interface TimeLapsePhotoOneDayDetailContract
{
    interface View
    {
        void openSearchTimeLapseFileFailed();
        void openSearchTimeLapseFileSuccess(TimeLapseTaskData.CalenderInfo calenderInfo);
        void onSearchFileSuccess();
    }

    interface Presenter
    {
        void removeAllCallback();
        ArrayList<FileInfo> getFileList();
        void openSearch();
        TimeLapseTaskData.CalenderInfo getCalenderInfo();
        void getFileInfoIfNecessary(int firstVisibleIndex, int lastVisibleIndex);
        void updateSearchCommandQueueCount();
        void closeSearch();
        String getTitle();
    }

    interface Model
    {
        void removeAllCallback();
        ArrayList<FileInfo> getFileList();
        void openSearch(M2PCallback<TimeLapseTaskData.CalenderInfo> m2PCallback);
        TimeLapseTaskData.CalenderInfo getCalenderInfo();
        /**
         * Only the Model exposes the Channel; the Presenter interface has no counterpart.
         */
        Channel getChannel();
        void closeSearch();
    }
}
