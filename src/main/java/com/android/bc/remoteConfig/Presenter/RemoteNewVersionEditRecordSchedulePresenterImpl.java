/*
 * Presents the recording schedule editor for one day, passing hour data and conversion to a model
 * built from the day index, the selected alarm types and the motion-detection support flag. Its
 * page tip varies: a schedule that is not motion-detection on a device whose getIsIPCDevice is
 * true gets the regular-record tip, and any other gets the general record tip.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.remoteConfig.Model.RemoteNewVersionRecordEditScheduleModel;

import java.util.List;

public class RemoteNewVersionEditRecordSchedulePresenterImpl implements RemoteNewVersionEditScheduleContract.Presenter {
    private RemoteNewVersionEditScheduleContract.View mView;
    private RemoteNewVersionEditScheduleContract.Model mModel;

    public RemoteNewVersionEditRecordSchedulePresenterImpl(RemoteNewVersionEditScheduleContract.View view,
                                                           int dayIndex, SelectedMotionTypeModel selectedAlarmTypeModel, boolean isSupportMd) {
        this.mView = view;
        this.mModel = new RemoteNewVersionRecordEditScheduleModel(dayIndex,selectedAlarmTypeModel,isSupportMd);
    }

    @Override
    public List<Integer> getHourEnableList() {
        return mModel.getHourEnableList();
    }

    @Override
    public int getTitleTip() {
        int stringResId = R.string.common_schedule_time_page_record_tip;

        try {
            // Because of short-circuiting, the current device is looked up only when the model is
            // not the motion-detection type.
            if (!mModel.isMdType() && GlobalAppManager.getInstance().getCurrentGlDevice().getIsIPCDevice()) {
                stringResId = R.string.record_schedule_page_regular_record_edit_tip;
            }
        }catch (Exception e){
            // Any exception from the device lookup makes this method return 0 instead of a string
            // resource id.
            stringResId = 0;
            e.printStackTrace();
        }
        return stringResId;
    }

    @Override
    public void convertData(List<Integer> hourInt, List<Integer> fromDayList) {
        mModel.convertData(hourInt, fromDayList);
    }
}
