/*
 * Presents the time-lapse photo album: it loads date info for the current task, queues file
 * searches for a date and time position through the model, and exposes the model's task data.
 * Queueing, stopping and closing searches all happen in the model, and this presenter only passes
 * view requests down and results back up.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Contract.TimeLapsePhotoAlbumContract;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;

import java.util.Calendar;

public class TimeLapsePhotoAlbumPresenterImpl implements TimeLapsePhotoAlbumContract.Presenter {

    private TimeLapsePhotoAlbumContract.View mView;
    private TimeLapsePhotoAlbumContract.Model mModel;

    public TimeLapsePhotoAlbumPresenterImpl(TimeLapsePhotoAlbumContract.View view) {
        this.mView = view;
        this.mModel = new TimeLapsePhotoAlbumModel();
    }

    @Override
    public void getTimeLapseDateInfo() {
        mModel.getTimeLapseDateInfo(new M2PCallback<TimeLapseTaskData>() {
            @Override
            public void onSuccess(TimeLapseTaskData data) {
                mView.onGetDateInfoSuccess(data);
            }

            @Override
            public void onFailed(int errorId) {
                // Failure and timeout both show up as the same date-info failure.
                mView.onGetDateInfoFailed();
            }

            @Override
            public void onTimeout(int timeoutId) {
                mView.onGetDateInfoFailed();
            }
        });
    }

    @Override
    public void searchFileIfNecessary(Calendar date, int timePosition) {

        TimeLapseTaskData taskData = mModel.getTimeLapseTaskData();

        // Without task data no search is queued; getTimeLapseTaskInfo returns this same model
        // value.
        if(taskData != null){
            mModel.addCommandToTheQueue(date, timePosition, new M2PCallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    mView.getTimeLapseFileSuccess(data);
                }

                // Search failures and timeouts are not reported to the view; only successes reach
                // it, each with the Integer the model returned.
                @Override
                public void onFailed(int errorId) {

                }

                @Override
                public void onTimeout(int timeoutId) {

                }
            });
        }
    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }

    @Override
    public void stopSearchFileInfNecessary(Calendar date) {
        mModel.stopSearchFileInfNecessary(date);
    }

    @Override
    public void setCurrentCalenderInfo(TimeLapseTaskData.CalenderInfo calenderInfo) {
        mModel.setCurrentCalenderInfo(calenderInfo);
    }

    @Override
    public void closeSearch() {
        mModel.closeSearch();
    }

    @Override
    public TimeLapseTaskData getTimeLapseTaskInfo() {
        // May be null, the case searchFileIfNecessary checks for.
        return mModel.getTimeLapseTaskData();
    }
}
