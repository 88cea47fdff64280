/*
 * Edits one day of the current channel's buzzer timetable, one hour at a time. getHourEnableList
 * reads the day's 24 hourly values and turns each into 5 for an hour that is on or 0 for one that
 * is off. convertData takes such a list back, rewrites the matching slots and can copy the result
 * to other days. In motion mode, an hour counts as on when it has the motion, people or vehicle
 * bit, and the selected types decide which bits are written. Otherwise only the timing bit is read
 * and written.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteEditBuzzerScheduleModel implements RemoteNewVersionEditScheduleContract.Model {
    /**
     * Read only by convertData in motion mode, to pick which type bits an enabled hour gets.
     */
    private SelectedMotionTypeModel mSelectedScheduleType;
    private boolean mIsMdTYpe;
    /**
     * Day being edited; its hours occupy slots dayIndex * 24 through dayIndex * 24 + 23 of the
     * timetable.
     */
    private int mDayIndex;
    private Channel mChannel;

    public RemoteEditBuzzerScheduleModel(int dayIndex,
                                         SelectedMotionTypeModel selectedScheduleType,
                                         boolean isMdType) {
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDayIndex = dayIndex;
        mSelectedScheduleType = selectedScheduleType;
        mIsMdTYpe = isMdType;
    }
    @Override
    public List<Integer> getHourEnableList() {
        List<Integer> list = new ArrayList<>();

        // Returns an empty list, not 24 zeros, when there is no buzzer info to read.
        if (mChannel ==null || mChannel.getChannelRemoteManager() == null
                || mChannel.getChannelRemoteManager().getBuzzerTaskInfo() == null) {
            return list;
        }

        BuzzerTaskInfo info = mChannel.getChannelRemoteManager().getBuzzerTaskInfo();

        if (mIsMdTYpe) {
            // Each per-type list is read at indexes 0 to 23, so it must hold at least 24 entries.
            List<Boolean> hasTimeTableMdFlag =
                    info.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mDayIndex);
            List<Boolean> hasTimeTableHumanFlag =
                    info.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE, mDayIndex);
            List<Boolean> hasTimeTableVehicle =
                    info.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE, mDayIndex);

            for (int i = 0; i < 24; i++) {
                // Example: an hour with only the vehicle bit still shows as 5, since any one of
                // the three counts.
                if (hasTimeTableMdFlag.get(i) || hasTimeTableHumanFlag.get(i) || hasTimeTableVehicle.get(i)) {
                    list.add(5);
                } else {
                    list.add(0);
                }
            }

        } else {
            List<Boolean> hasTimeTableList =
                    info.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING, mDayIndex);
            for (int i = 0; i < 24; i++) {
                if (hasTimeTableList.get(i)) {
                    list.add(5);
                } else {
                    list.add(0);
                }
            }
        }
        return list;
    }

    @Override
    public void convertData(List<Integer> hoursOfDayEnableList, List<Integer> copyToDayList) {
        BuzzerTaskInfo info = mChannel.getChannelRemoteManager().getBuzzerTaskInfo();

        // A list that is not exactly 24 entries long leaves the timetable unchanged, as does
        // missing buzzer info. Any entry other than 5 counts as off.
        if (hoursOfDayEnableList == null || hoursOfDayEnableList.size() != 24 || info == null) {
            return;
        }

        for (int i = 0; i < 24; i++) {
            // Example: day 2, hour 3 maps to slot 2 * 24 + 3 = 51.
            int selectedMotionTypeValue = info.getTimeTable()[mDayIndex * 24 + i];
            // Only the bits of selected types are set. A cleared hour loses every motion bit, so
            // an unselected type's bit cannot keep it on; the TIMING bit keeps its value.
            if (mIsMdTYpe) {
                if (hoursOfDayEnableList.get(i) != 5) {
                    selectedMotionTypeValue &= ~(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()
                            | BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()
                            | BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                }
                // Example: with people selected, an hour marked 5 that holds only the motion bit
                // ends with motion plus people; marking it 0 clears motion, people and vehicle.
                if (mSelectedScheduleType.isSelectedMdType()) {
                    if (hoursOfDayEnableList.get(i) == 5) {
                        selectedMotionTypeValue |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                    } else {
                        selectedMotionTypeValue &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                    }
                }

                if (mSelectedScheduleType.isSelectedPeopleType()) {
                    if (hoursOfDayEnableList.get(i) == 5) {
                        selectedMotionTypeValue |=
                                BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                    } else {
                        selectedMotionTypeValue &=
                                ~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                    }
                }

                if (mSelectedScheduleType.isSelectedVehicleType()) {
                    if (hoursOfDayEnableList.get(i) == 5) {
                        selectedMotionTypeValue |=
                                BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                    } else {
                        selectedMotionTypeValue &=
                                ~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                    }
                }
            } else {
                // Timing mode changes only the timing bit of the hour.
                if (hoursOfDayEnableList.get(i) == 5) {
                    selectedMotionTypeValue |=
                            BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                } else {
                    selectedMotionTypeValue &=
                            ~BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                }
            }
            info.getTimeTable()[mDayIndex * 24 + i] = selectedMotionTypeValue;
        }

        // Copying runs after the edited day is written, so each target day receives the new
        // values. An entry equal to the edited day is skipped.
        if (copyToDayList != null && copyToDayList.size() > 0) {
            for (int i = 0; i < copyToDayList.size(); i++) {
                int selectDayIndex = copyToDayList.get(i);
                Log.d(getClass().getName(),
                        "fortest (convertData) --- selectDayIndex = " + selectDayIndex);

                if (selectDayIndex != mDayIndex) {
                    info.copyTimeTable(mDayIndex, selectDayIndex);
                }
            }
        }
    }

    @Override
    public boolean isMdType() {
        return mIsMdTYpe;
    }
}
