/*
 * Edits the hourly audio alarm schedule of one day for the channel that is current when the model
 * is built. getHourEnableList merges that day's motion, people and vehicle timetables into 24
 * entries, 5 for an hour where any of them is on and 0 otherwise. convertData takes such a list
 * back after editing and rewrites the matching 24 slots of the channel's AudioTaskInfo timetable.
 * It then copies the finished day to any other chosen days. The AudioTaskInfo is fetched from the
 * channel's remote manager each time, so edits land in the object that
 * RemoteNewVersionAudioScheduleModel later compares and saves.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;

import java.util.ArrayList;
import java.util.List;

public class RemoteNewVersionAudioEditScheduleModel implements RemoteNewVersionEditScheduleContract.Model
{
    /**
     * Day whose hours are edited; its slots in the weekly timetable start at mDayIndex * 24.
     */
    private int mDayIndex;
    private Channel mChannel;
    /**
     * Supplies the detection types whose bits convertData sets; the bits of every unselected type
     * are cleared.
     */
    private SelectedMotionTypeModel mSelectedScheduleType;

    public RemoteNewVersionAudioEditScheduleModel(int dayIndex, SelectedMotionTypeModel scheduleType)
    {
        // The channel is read once here, so a later change of the global channel does not affect
        // this model.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDayIndex = dayIndex;
        mSelectedScheduleType = scheduleType;
    }

    @Override
    public List<Integer> getHourEnableList()
    {
        List<Integer> list = new ArrayList<>();
        // With no channel, remote manager or task info the list comes back empty, not as 24 zeros.
        if (mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getAudioTaskInfo() != null)
        {
            AudioTaskInfo taskInfo = mChannel.getChannelRemoteManager().getAudioTaskInfo();
            // Each day list is read at indexes 0 to 23, so each must hold at least 24 entries.
            List<Boolean> mdEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mDayIndex);
            List<Boolean> peopleEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE, mDayIndex);
            List<Boolean> vehicleEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE, mDayIndex);
            for (int i = 0; i < 24; i++)
            {
                // An hour counts as enabled when any one of the three types is on; the editor
                // shows only this merged state.
                if (mdEnableList.get(i) || peopleEnableList.get(i) || vehicleEnableList.get(i))
                {
                    list.add(5);
                }
                else
                {
                    list.add(0);
                }
            }
        }

        return list;
    }

    @Override
    public void convertData(List<Integer> hoursOfDayEnableList, List<Integer> copyToDayList)
    {
        AudioTaskInfo taskInfo = mChannel.getChannelRemoteManager().getAudioTaskInfo();
        // The list must hold exactly 24 entries, one per hour, or the timetable is left unchanged.
        if (hoursOfDayEnableList != null && hoursOfDayEnableList.size() == 24 && taskInfo != null)
        {
            for (int i = 0; i < 24; i++)
            {
                // Slot index is day * 24 + hour, for example day 2, hour 5 gives slot 53.
                int hourState = taskInfo.getTimeTable()[mDayIndex * 24 + i];
                // Each type bit follows the edited entry only when that type is selected, and is
                // cleared otherwise. For example, entry 5 with motion and vehicle selected sets
                // those two bits and clears the people bit, while bits for other alarm types stay
                // as stored.
                if (mSelectedScheduleType.isSelectedMdType())
                {
                    if (hoursOfDayEnableList.get(i) == 5)
                    {
                        hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                    }
                    else
                    {
                        hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
                    }
                }
                else
                {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
                }
                if (mSelectedScheduleType.isSelectedPeopleType())
                {
                    if (hoursOfDayEnableList.get(i) == 5)
                    {
                        hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                    }
                    else
                    {
                        hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
                    }
                }
                else
                {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
                }
                if (mSelectedScheduleType.isSelectedVehicleType())
                {
                    if (hoursOfDayEnableList.get(i) == 5)
                    {
                        hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                    }
                    else
                    {
                        hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                    }
                }
                else
                {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                }
                taskInfo.getTimeTable()[mDayIndex * 24 + i] = hourState;
            }
            // Copying runs after all 24 slots are written, so the target days receive the edited
            // values; the edited day itself is skipped.
            if (copyToDayList != null && copyToDayList.size() > 0)
            {
                for (int i = 0; i < copyToDayList.size(); i++)
                {
                    int selectDayIndex = copyToDayList.get(i);
                    Log.d(this.getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    if (selectDayIndex != mDayIndex)
                    {
                        taskInfo.copyMdTimeTable(mDayIndex, selectDayIndex);
                    }
                }
            }
        }
    }

    /**
     * Always true; this audio editor has no timing mode, unlike the email editor.
     */
    @Override
    public boolean isMdType()
    {
        return true;
    }

}
