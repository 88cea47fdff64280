/*
 * Presents the sound-alarm schedule editor for one day. Hour data and conversion are forwarded to
 * a model built from the day index and the selected alarm types, and the page tip is a fixed sound
 * string.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.R;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.remoteConfig.Model.RemoteNewVersionAudioEditScheduleModel;

import java.util.List;

public class RemoteNewVersionEditAudioSchedulePresenterImpl implements RemoteNewVersionEditScheduleContract.Presenter {
    private RemoteNewVersionEditScheduleContract.View mView;
    private RemoteNewVersionEditScheduleContract.Model mModel;

    public RemoteNewVersionEditAudioSchedulePresenterImpl(RemoteNewVersionEditScheduleContract.View view,
                                                          int dayIndex, SelectedMotionTypeModel selectedAlarmTypeModel, boolean isSupportMd) {
        this.mView = view;
        this.mModel = new RemoteNewVersionAudioEditScheduleModel(dayIndex,selectedAlarmTypeModel);
    }

    @Override
    public List<Integer> getHourEnableList() {
        return mModel.getHourEnableList();
    }

    @Override
    public int getTitleTip() {
        return R.string.common_schedule_time_page_sound_tip;
    }

    @Override
    public void convertData(List<Integer> hourInt, List<Integer> fromDay) {
        // The model alone converts the edited hours and the days to copy from; this presenter
        // keeps no copy of the result.
        mModel.convertData(hourInt, fromDay);
    }
}
