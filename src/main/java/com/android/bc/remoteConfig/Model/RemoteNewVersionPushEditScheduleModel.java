/*
 * Edits one day of a channel's weekly push schedule. getHourEnableList flattens that day's MD,
 * people and vehicle timetables into 24 hour values, 0 for off and 5 for on. convertData writes an
 * edited 24-value list back into the live PushTaskInfo for the selected detection types only, and
 * then copies that day onto each other chosen day. Changes land in the channel's live push data;
 * nothing is sent to the device here.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * the model of schedule
 */
public class RemoteNewVersionPushEditScheduleModel implements RemoteNewVersionEditScheduleContract.Model {

    private Channel mChannel;
    /**
     * The hours of the edited day occupy timetable slots mDayIndex * 24 through mDayIndex * 24 +
     * 23.
     */
    private int mDayIndex;
    /**
     * Selection supplied by the caller. convertData reads it at call time, so later changes to it
     * take effect.
     */
    private SelectedMotionTypeModel mSelectedScheduleType;

    public RemoteNewVersionPushEditScheduleModel(int dayIndex, SelectedMotionTypeModel selectedScheduleType) {
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDayIndex = dayIndex;
        mSelectedScheduleType = selectedScheduleType;
    }

    @Override
    public List<Integer> getHourEnableList() {
        // Stays empty when push data is missing, so callers then get 0 entries rather than 24.
        List<Integer> scheduleList = new ArrayList<>();
        if (mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getPushTaskInfo() != null) {
            PushTaskInfo pushTaskInfo = mChannel.getChannelRemoteManager().getPushTaskInfo();
            List<Boolean> mdList = pushTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mDayIndex);
            List<Boolean> peopleList = pushTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE, mDayIndex);
            List<Boolean> vehicleList = pushTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE, mDayIndex);
            // Each per-type list must hold at least 24 entries. An hour is 5 when any one type is
            // on; for example, MD off, people on and vehicle off gives 5.
            for (int i = 0; i < 24; i++) {
                if (!mdList.get(i) && !peopleList.get(i) && !vehicleList.get(i)) {
                    scheduleList.add(0);
                } else {
                    scheduleList.add(5);
                }
            }
        }
        return scheduleList;
    }

    @Override
    public boolean isMdType() {
        return true;
    }

    @Override
    public void convertData(List<Integer> scheduleList, List<Integer> selectDayList) {
        PushTaskInfo pushTaskInfo = mChannel.getChannelRemoteManager().getPushTaskInfo();
        // A null list, a list not exactly 24 long, or missing push data leaves the timetable
        // unchanged.
        if (scheduleList != null && scheduleList.size() == 24 && pushTaskInfo != null) {
            for (int i = 0; i < 24; i++) {
                // Example: mDayIndex 2 and hour 5 read slot 2 * 24 + 5 = 53.
                int hourState = pushTaskInfo.getTimeTable()[mDayIndex * 24 + i];
                // Only selected types change. A value of 5 sets the type's bit and any other value
                // clears it, while unselected types keep their bits.
                if (mSelectedScheduleType.isSelectedMdType()) {
                    if (scheduleList.get(i) == 5) {
                        hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                    } else {
                        hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
                    }
                }
                if (mSelectedScheduleType.isSelectedPeopleType()) {
                    if (scheduleList.get(i) == 5) {
                        hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                    } else {
                        hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
                    }
                }
                if (mSelectedScheduleType.isSelectedVehicleType()) {
                    if (scheduleList.get(i) == 5) {
                        hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                    } else {
                        hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                    }
                }
                pushTaskInfo.getTimeTable()[mDayIndex * 24 + i] = hourState;
            }
            // Copies the edited day onto each other listed day. The edited day itself is skipped,
            // and a duplicate index just copies again.
            if (selectDayList != null && selectDayList.size() > 0) {
                for (int i = 0; i < selectDayList.size(); i++) {
                    int selectDayIndex = selectDayList.get(i);
                    Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    if (selectDayIndex != mDayIndex) {
                        pushTaskInfo.copyMdTimeTable(mDayIndex, selectDayIndex);
                    }
                }
            }
        }
    }
}
