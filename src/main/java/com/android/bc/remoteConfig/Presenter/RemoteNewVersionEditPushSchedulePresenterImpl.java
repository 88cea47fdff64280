/*
 * Presents the push schedule editor for one day, built the same way as the other schedule
 * presenters. A model made from the day index and the selected alarm types answers the hour list
 * and does the conversion, while the page tip is a fixed push string.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.R;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.remoteConfig.Model.RemoteNewVersionPushEditScheduleModel;

import java.util.List;

public class RemoteNewVersionEditPushSchedulePresenterImpl implements RemoteNewVersionEditScheduleContract.Presenter {
    private RemoteNewVersionEditScheduleContract.View mView;
    private RemoteNewVersionEditScheduleContract.Model mModel;

    public RemoteNewVersionEditPushSchedulePresenterImpl(RemoteNewVersionEditScheduleContract.View view,
                                                         int dayIndex, SelectedMotionTypeModel selectedAlarmTypeModel, boolean isSupportMd) {
        this.mView = view;
        this.mModel = new RemoteNewVersionPushEditScheduleModel(dayIndex,selectedAlarmTypeModel);
    }

    @Override
    public List<Integer> getHourEnableList() {
        return mModel.getHourEnableList();
    }

    @Override
    public int getTitleTip() {
        return R.string.common_schedule_time_page_push_tip;
    }

    @Override
    public void convertData(List<Integer> hourInt, List<Integer> fromDayList) {
        // The model alone converts the hours and the days to copy; nothing is cached here.
        mModel.convertData(hourInt, fromDayList);
    }
}
