/*
 * Edits the hourly email alarm schedule of one day for the channel that is current at
 * construction, in one of two modes fixed by the constructor. In detection mode it reads and
 * writes the motion, people and vehicle bits, much like the audio editor. In timing mode it reads
 * and writes only the timing bit. getHourEnableList turns the day into 24 entries of 5 or 0.
 * convertData writes an edited list back into the channel's EmailTaskInfo timetable and copies the
 * day to other chosen days with the copy routine that matches the mode.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteNewVersionEmailEditScheduleModel implements RemoteNewVersionEditScheduleContract.Model
{
    private int mDayIndex;
    /**
     * Mode flag set once by the constructor; it chooses which alarm bits are read and written and
     * which copy routine is used.
     */
    private boolean mIsMdTYpe;
    private Channel mChannel;
    /**
     * Used only in detection mode, to choose which type bits follow the edited hours.
     */
    private SelectedMotionTypeModel mSelectedScheduleType;

    public RemoteNewVersionEmailEditScheduleModel(int dayIndex, SelectedMotionTypeModel scheduleType, boolean isMdType)
    {
        // Taken once here; a later change of the global channel does not affect this model.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDayIndex = dayIndex;
        mIsMdTYpe = isMdType;
        mSelectedScheduleType = scheduleType;
    }

    @Override
    public List<Integer> getHourEnableList()
    {
        List<Integer> list = new ArrayList<>();
        // Empty list when the channel, manager or email task info is missing.
        if (mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getEmailTaskInfo() != null)
        {
            EmailTaskInfo taskInfo = mChannel.getChannelRemoteManager().getEmailTaskInfo();
            if (mIsMdTYpe)
            {
                List<Boolean> mdEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mDayIndex);
                List<Boolean> peopleEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE, mDayIndex);
                List<Boolean> vehicleEnableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE, mDayIndex);
                for (int i = 0; i < 24; i++)
                {
                    // An hour shows as enabled when any one of the three detection types is on for
                    // it.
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
            else
            {
                // Timing mode looks at the timing bit alone and ignores the detection types.
                List<Boolean> timingTableList = taskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING, mDayIndex);
                for (int i = 0; i < 24; i++)
                {
                    if (timingTableList.get(i))
                    {
                        list.add(5);
                    }
                    else
                    {
                        list.add(0);
                    }
                }
            }
        }

        return list;
    }

    @Override
    public void convertData(List<Integer> hoursOfDayEnableList, List<Integer> copyToDayList)
    {
        EmailTaskInfo taskInfo = mChannel.getChannelRemoteManager().getEmailTaskInfo();
        // Nothing is written unless exactly 24 hour entries are given and task info exists.
        if (hoursOfDayEnableList != null && hoursOfDayEnableList.size() == 24 && taskInfo != null)
        {
            for (int i = 0; i < 24; i++)
            {
                // Slot for this day and hour is day * 24 + hour; for example, day 6, hour 23 is
                // slot 167, the last of the week.
                int hourState = taskInfo.getTimeTable()[mDayIndex * 24 + i];
                // Only selected types are changed here, and unselected types keep their stored
                // bits. For example, entry 0 with only people selected clears the people bit but
                // leaves the motion and vehicle bits as they were.
                if (mIsMdTYpe)
                {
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
                }
                else
                {
                    // Timing mode sets or clears only the timing bit, whatever types are selected.
                    if (hoursOfDayEnableList.get(i) == 5)
                    {
                        hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
                    }
                    else
                    {
                        hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue());
                    }
                }
                taskInfo.getTimeTable()[mDayIndex * 24 + i] = hourState;
            }
            // Copies run after the day is fully written and skip the edited day itself. Detection
            // mode copies with copyMdTimeTable and timing mode with copyTimingTable.
            if (copyToDayList != null && copyToDayList.size() > 0)
            {
                for (int i = 0; i < copyToDayList.size(); i++)
                {
                    int selectDayIndex = copyToDayList.get(i);
                    Log.d(this.getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    if (selectDayIndex != mDayIndex)
                    {
                        if (mIsMdTYpe)
                        {
                            taskInfo.copyMdTimeTable(mDayIndex, selectDayIndex);
                        }
                        else
                        {
                            taskInfo.copyTimingTable(mDayIndex, selectDayIndex);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isMdType()
    {
        // Reports the mode chosen at construction.
        return mIsMdTYpe;
    }
}
