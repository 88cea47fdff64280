/*
 * Presents the schedule-edit page for one day of the buzzer schedule. The constructor builds a
 * RemoteEditBuzzerScheduleModel from the day index, motion-type selection and isMd flag. The hour
 * list and the conversion calls go straight through to that model. The title tip is a fixed string
 * resource.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.R;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.remoteConfig.Model.RemoteEditBuzzerScheduleModel;

import java.util.List;

public class RemoteEditBuzzerSchedulePresenterImpl implements RemoteNewVersionEditScheduleContract.Presenter {

    private RemoteNewVersionEditScheduleContract.View mView;
    private RemoteNewVersionEditScheduleContract.Model mModel;

    public RemoteEditBuzzerSchedulePresenterImpl(RemoteNewVersionEditScheduleContract.View view,
                                                 int dayIndex, SelectedMotionTypeModel motionTypeModel,
                                                 boolean isMd) {
        mView = view;
        mModel = new RemoteEditBuzzerScheduleModel(dayIndex, motionTypeModel, isMd);
    }

    @Override
    public List<Integer> getHourEnableList() {
        return mModel.getHourEnableList();
    }

    @Override
    public int getTitleTip() {
        return R.string.common_schedule_time_page_sound_tip;
    }

    /**
     * Hands both the edited hour flags and the days to copy onto to the model, which does the
     * conversion.
     */
    @Override
    public void convertData(List<Integer> hourEnableList, List<Integer> enableCopyScheDayList) {
        mModel.convertData(hourEnableList, enableCopyScheDayList);
    }
}
