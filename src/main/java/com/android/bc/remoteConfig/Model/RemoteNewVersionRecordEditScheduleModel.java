/*
 * Edits one day of the current channel's record schedule as 24 hourly values and writes the result
 * back into the channel's RecordTaskInfo flag table. getHourEnableList reduces the day's
 * timetables to 5 for an on hour and 0 for an off hour. convertData takes the edited list back,
 * sets or clears the matching alarm bits in place, then copies the day to other chosen days. The
 * mode fixed at construction decides whether the motion bits (md, people, vehicle) or the timing
 * bit are read and written.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteNewVersionRecordEditScheduleModel implements RemoteNewVersionEditScheduleContract.Model {

    /**
     * Taken once when the model is built, so later changes of the global current channel are not
     * seen here.
     */
    private Channel mChannel=GlobalAppManager.getInstance().getCurrentGlobalChannel();
    /**
     * Day this model edits; its 24 slots start at mDayIndex * 24 in the flat timetable.
     */
    private int      mDayIndex;

    private SelectedMotionTypeModel mSelectedScheduleType;
    private boolean mIsMdTYpe = true;           // is MD Schedule

    public RemoteNewVersionRecordEditScheduleModel(int dayIndex,SelectedMotionTypeModel scheduleType,boolean isMdType){
        mDayIndex=dayIndex;
        mSelectedScheduleType = scheduleType;
        mIsMdTYpe = isMdType;
    }

    @Override
    public List<Integer> getHourEnableList() {

        // Stays empty when the channel, its remote manager or its task info is missing, so callers
        // get no hours rather than 24 zeros.
        List<Integer> list=new ArrayList<>();

        if (mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getRecordTaskInfo() != null) {
            RecordTaskInfo taskInfo = mChannel.getChannelRemoteManager().getRecordTaskInfo();
            // In motion mode an hour shows as on if any of md, people or vehicle is on, so an hour
            // with only vehicle on still yields 5.
            if(mIsMdTYpe){
                List<Boolean> mdEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mDayIndex);
                List<Boolean> peopleEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE, mDayIndex);
                List<Boolean> vehicleEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE, mDayIndex);

                for (int i = 0; i < 24; i++) {
                    if (mdEnableList.get(i).booleanValue() || peopleEnableList.get(i).booleanValue()||vehicleEnableList.get(i).booleanValue()){
                        list.add(5);
                    }else {
                        list.add(0);
                    }
                }
            }else {
                List<Boolean> timingTableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING, mDayIndex);
                for (int i = 0; i < 24; i++) {
                    if (timingTableList.get(i).booleanValue()) {
                        list.add(5);
                    } else {
                        list.add(0);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void convertData(List<Integer> hoursOfDayEnableList, List<Integer> copyToDayList) {
        // Only the task info is checked for null here; the channel and its remote manager must
        // already exist.
        RecordTaskInfo info = mChannel.getChannelRemoteManager().getRecordTaskInfo();

        // A list of any length other than 24 leaves the table and the other days untouched.
        if (hoursOfDayEnableList != null && hoursOfDayEnableList.size() == 24
                && info != null) {
            for (int i = 0; i < 24; i++) {
                // Day 2, hour 5 reads slot 53; bits not handled below are kept as they are.
                int originFlag = info.getTimeTable()[mDayIndex * 24 + i];
                if(mIsMdTYpe){
                    // A motion type that is not selected keeps its bit; with only people selected
                    // and an hour set to 0, the people bit is cleared but an md bit stays.
                    if(mSelectedScheduleType.isSelectedMdType()) {
                        // Only the value 5 turns an hour on; any other value turns it off.
                        if (hoursOfDayEnableList.get(i) == 5) {
                            originFlag = originFlag | BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        } else {
                            originFlag =  originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
                        }
                    }
                    if (mSelectedScheduleType.isSelectedPeopleType()){
                        if (hoursOfDayEnableList.get(i) == 5){
                            originFlag = originFlag | BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                        }else {
                            originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
                        }
                    }
                    if (mSelectedScheduleType.isSelectedVehicleType()) {
                        if (hoursOfDayEnableList.get(i) == 5) {
                            originFlag = originFlag | BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                        } else {
                            originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                        }
                    }
                }else {
                    if (hoursOfDayEnableList.get(i) == 5){
                        originFlag = originFlag | BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                    }else {
                        originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue());
                    }
                }
                info.getTimeTable()[mDayIndex * 24 + i] = originFlag;
            }

            if (copyToDayList != null && copyToDayList.size() > 0) {
                for (int i = 0; i < copyToDayList.size(); i++) {
                    int selectDayIndex = copyToDayList.get(i);
                    Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    // The source day is skipped, and copying runs after all 24 source slots are
                    // written, so the copies carry the new hours.
                    if (selectDayIndex != mDayIndex){
                        if (mIsMdTYpe){
                            info.copyMdTimeTable(mDayIndex,selectDayIndex);
                        }else {
                            info.copyTimingTable(mDayIndex, selectDayIndex);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isMdType() {
        return mIsMdTYpe;
    }


}
