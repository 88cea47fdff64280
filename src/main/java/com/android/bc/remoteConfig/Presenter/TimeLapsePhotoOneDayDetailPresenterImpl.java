/*
 * Drives the screen listing one day's time-lapse photos. It opens a search through the model, then
 * queues one file-search command for each photo index, and tells the view whether the batch
 * finished. The model is built from the date passed in and holds the file list, calendar info and
 * channel. One search queue is created lazily from that calendar info and channel. It is shared by
 * the full search and by the on-demand searches for rows currently on screen, while closeSearch
 * and removeAllCallback hand shutdown to the model.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Contract.TimeLapsePhotoOneDayDetailContract;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoOneDayDetailModel;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoSearchQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;

import java.text.DateFormat;
import java.util.ArrayList;

public class TimeLapsePhotoOneDayDetailPresenterImpl implements TimeLapsePhotoOneDayDetailContract.Presenter
{

    /**
     * Shared by searchAllFile and getFileInfoIfNecessary, which both create it on first use; until
     * then it is null, so updateSearchCommandQueueCount does nothing.
     */
    private TimeLapsePhotoSearchQueue searchFileQueue;
    private TimeLapsePhotoOneDayDetailContract.View mView;
    private TimeLapsePhotoOneDayDetailContract.Model mModel;

    private static final String TAG = "TimeLapsePhotoOneDayDetailPresenterImpl";

    @Override
    public void removeAllCallback()
    {
        mModel.removeAllCallback();
    }

    /**
     * Only the model is built here; the search queue waits until it is first needed, when the
     * model's calendar info is read.
     */
    public TimeLapsePhotoOneDayDetailPresenterImpl(TimeLapsePhotoOneDayDetailContract.View view, long date)
    {
        mView = view;
        mModel = new TimeLapsePhotoOneDayDetailModel(date);
    }

    @Override
    public ArrayList<FileInfo> getFileList()
    {
        return mModel.getFileList();
    }

    @Override
    public void openSearch() {
        mModel.openSearch(new M2PCallback<TimeLapseTaskData.CalenderInfo>() {
            @Override
            public void onSuccess(TimeLapseTaskData.CalenderInfo calenderInfo) {
                // The range is inclusive, so a day holding 5 files queues commands 0 through 4,
                // while a day with 0 files gives end -1 and the loop queues nothing.
                searchAllFile(0, calenderInfo.getFileTotalSize() - 1, calenderInfo);
            }

            // Failure and timeout of the open step are reported to the view the same way.
            @Override
            public void onFailed(int errorCode) {
                mView.openSearchTimeLapseFileFailed();
            }

            @Override
            public void onTimeout(int errorCode) {
                mView.openSearchTimeLapseFileFailed();
            }
        });

    }

    /**
     * Adds one command per index from start to end inclusive; each callback reports to the view
     * only when the queue's command list is empty, so the view hears once for the batch instead of
     * once per file.
     */
    private void searchAllFile(int start, int end, final TimeLapseTaskData.CalenderInfo data){
        if (searchFileQueue == null)
            searchFileQueue = new TimeLapsePhotoSearchQueue(mModel.getCalenderInfo(), mModel.getChannel());
        for (int i = start; i <= end; i++)
        {
            searchFileQueue.addCommand(i, new M2PCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Log.d(TAG, "onSuccess: size = " + searchFileQueue.getCommandList().size());
                    if (searchFileQueue.getCommandList().size() == 0)
                        mView.openSearchTimeLapseFileSuccess(data);
                }

                @Override
                public void onFailed(int errorCode) {
                    Log.d(TAG, "onFailed: size = " + searchFileQueue.getCommandList().size());
                    // Whichever callback sees an empty command list decides the outcome, so a
                    // failure seen at that point reports the whole open as failed.
                    if (searchFileQueue.getCommandList().size() == 0)
                        mView.openSearchTimeLapseFileFailed();
                }

                @Override
                public void onTimeout(int errorCode) {
                    Log.d(TAG, "onTimeout: size = " + searchFileQueue.getCommandList().size());
                    if (searchFileQueue.getCommandList().size() == 0)
                        mView.openSearchTimeLapseFileFailed();
                }
            });
        }
        // Covers a range that queued nothing, such as an empty day, where no command callback
        // would run, so the view still receives success.
        if (searchFileQueue.getCommandList().size() == 0)
            mView.openSearchTimeLapseFileSuccess(data);
    }

    @Override
    public TimeLapseTaskData.CalenderInfo getCalenderInfo() {
        return mModel.getCalenderInfo();
    }

    @Override
    public void getFileInfoIfNecessary(int firstVisibleIndex, int lastVisibleIndex) {
        // Same lazy creation as in searchAllFile, because scrolling can request files before or
        // without a full search.
        if (searchFileQueue == null)
            searchFileQueue = new TimeLapsePhotoSearchQueue(mModel.getCalenderInfo(), mModel.getChannel());
        // Passes the visible row range to the queue; only success refreshes the view, and failures
        // and timeouts are ignored, leaving the list as it was.
        searchFileQueue.updateVisibleIndex(firstVisibleIndex, lastVisibleIndex, new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                mView.onSearchFileSuccess();
            }

            @Override
            public void onFailed(int errorCode) {

            }

            @Override
            public void onTimeout(int errorCode) {

            }
        });
    }

    @Override
    public void updateSearchCommandQueueCount() {
        // Refreshes the queue with the model's current calendar info; skipped when no search has
        // created the queue yet.
        if (searchFileQueue != null)
            searchFileQueue.updateInfo(mModel.getCalenderInfo());
    }

    @Override
    public void closeSearch() {
        mModel.closeSearch();
    }

    @Override
    public String getTitle() {
        // Formats the day's date in the default locale's short date style for use as the screen
        // title.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(mModel.getCalenderInfo().getDate().getTime());
    }
}
