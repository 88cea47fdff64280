/*
 * Drives the email week-schedule page on top of a model built in the constructor. getData is the
 * main entry: it reads the model's EmailTaskInfo, seeds the motion-type selection on a first
 * visit, then pushes timing support, checkbox state and both hour grids to the view. convertData
 * redraws after the model's step, saveData reports through the view's save callbacks, and
 * checkDataHaveChanged and restoreData just pass through. Nothing reaches the view while the model
 * returns null schedule data.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.remoteConfig.Model.RemoteNewVersionEmailScheduleModel;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the week overview of the email schedule. The schedule lives in the model; this
 * turns it into the two 168-hour grids of the page (5 for an active hour, 0 otherwise) and passes
 * the motion type selection and the save on to the model.
 */
public class RemoteNewVersionEmailSchedulePresenterImpl implements RemoteNewVersionScheduleContract.Presenter {
    private RemoteNewVersionScheduleContract.View mView;
    private RemoteNewVersionScheduleContract.Model<EmailTaskInfo> mModel;
    /**
     * On the first visit the motion type selection is taken from the bits of the timetable.
     */
    private boolean mIsFirstTimeComing = true;

    public RemoteNewVersionEmailSchedulePresenterImpl(RemoteNewVersionScheduleContract.View view) {
        this.mView = view;
        this.mModel = new RemoteNewVersionEmailScheduleModel();
    }

    @Override
    public void selectMotionType(boolean isSelectedPeopleType, boolean isSelectVehicleType, boolean isSelectedFaceType, boolean isSelectedAnimalType, boolean isSelectedMdType) {
        mModel.selectMotionType(isSelectedPeopleType, isSelectVehicleType, isSelectedFaceType, isSelectedAnimalType, isSelectedMdType);
    }

    @Override
    public SelectedMotionTypeModel getSelectMotionInfo() {
        return mModel.getSelectMotionInfo();
    }

    @Override
    public boolean isSupportToShowAiSelectedView() {
        EmailTaskInfo info = mModel.getScheduleData();
        // True only when schedule data exists, AI is supported and people or vehicle alarms are
        // supported; for example, AI with vehicle support alone gives true.
        return info != null && isSupportAi() && (info.isSupportPeopleAlarm() || info.isSupportVehicleAlarm());
    }

    @Override
    public boolean isSupportAi() {
        return mModel.isSupportAi();
    }

    @Override
    public void saveData() {
        mModel.saveData(new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                mView.saveDataSuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                // Failure and timeout both map to saveDataFailed, dropping the error code.
                mView.saveDataFailed();
            }

            @Override
            public void onTimeout(int errorCode) {
                mView.saveDataFailed();
            }
        });
    }

    @Override
    public void convertData() {
        mModel.convertData();
        // Redraws straight after the model's conversion so the grids show the converted schedule.
        updateScheduleView();
    }

    @Override
    public boolean checkDataHaveChanged() {
        return mModel.checkDataHaveChanged();
    }

    @Override
    public void restoreData() {
        // Resets the model only; the view keeps its current drawing.
        mModel.restoreData();
    }

    @Override
    public void getData() {
        EmailTaskInfo info = mModel.getScheduleData();
        if (info == null) {
            // A null schedule leaves the page untouched.
            return;
        }
        // Never cleared inside this class; until setIsFirstTimeComing(false) is called, every
        // getData call reseeds the selection and replaces the user's choice.
        if (mIsFirstTimeComing) {
            boolean isMd = info.haveMDAlarmEnable();
            boolean isPeople = info.havePeopleAlarmEnable();
            boolean isVehicle = info.haveVehicleAlarmEnable();
            // With no detection hour set yet, every supported type starts selected.
            if (!isMd && !isPeople && !isVehicle) {
                isPeople = isSupportToShowAiSelectedView() && info.isSupportPeopleAlarm();
                isVehicle = isSupportToShowAiSelectedView() && info.isSupportVehicleAlarm();
                // MD is selected whenever neither AI type is, even without MD support. Example:
                // AI, people and MD supported, vehicle not, gives people true, vehicle false, MD
                // true; with no AI and no MD support, only MD is true.
                isMd = info.isSupportMdAlarm() || (!isPeople && !isVehicle);
            }
            SelectedMotionTypeModel old = mModel.getSelectMotionInfo();
            // Face and animal come from the current selection, as the seeding covers only MD,
            // people and vehicle.
            mModel.selectMotionType(isPeople, isVehicle, old.isSelectedFaceType(), old.isSelectedAnimalType(), isMd);
        }
        SelectedMotionTypeModel selected = mModel.getSelectMotionInfo();
        boolean isShowAi = isSupportToShowAiSelectedView();
        mView.updateSupportTimingView(info.isSupportTimingAlarm());
        // People and vehicle options show only with the AI view and the type supported; MD depends
        // on its support alone.
        mView.updateMotionSelectTypeView(isShowAi && info.isSupportPeopleAlarm(), isShowAi && info.isSupportVehicleAlarm(),
                info.isSupportMdAlarm(), selected.isSelectedMdType(), selected.isSelectedPeopleType(), selected.isSelectedVehicleType());
        updateScheduleView();
    }

    @Override
    public void setIsFirstTimeComing(boolean isFirstTimeComing) {
        mIsFirstTimeComing = isFirstTimeComing;
    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }

    private void updateScheduleView() {
        EmailTaskInfo info = mModel.getScheduleData();
        if (info == null) {
            return;
        }
        List<Boolean> mdList = info.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
        List<Boolean> peopleList = info.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE);
        List<Boolean> vehicleList = info.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE);
        List<Boolean> timingList = info.getTimetableOfTimingMode();
        List<Integer> weekEnableList = new ArrayList<>();
        List<Integer> weekTimingList = new ArrayList<>();
        for (int i = 0; i < 168; i++) {
            // An hour is enabled if any of MD, people or vehicle is set: with only MD true at
            // index 0 the entry is 5, and with all three false it is 0. Each list needs at least
            // 168 entries, or get throws.
            weekEnableList.add(mdList.get(i) || peopleList.get(i) || vehicleList.get(i) ? 5 : 0);
            weekTimingList.add(timingList.get(i) ? 5 : 0);
        }
        mView.updateScheduleView(weekEnableList, weekTimingList);
    }
}
