/*
 * Holds one channel's time-lapse state: the task list, the task and the calendar day the user has
 * picked, and the handle of the open photo search. The album and one-day models store the picked
 * day and read the search handle through the channel, so this object carries that state between
 * them.
 */
package com.android.bc.remoteConfig.Model;

import java.util.ArrayList;

/**
 * TimeLapseInfoData: this class is for the channel, it holds the timelapse
 * info (tasks / current task / current selected calender / search handle)
 */
public class TimeLapseInfoData {
    /**
     * Defaults to 0 until setSearchHandle is called. closeSearch and searchPhotoFile read it from
     * here.
     */
    private int mSearchHandle;
    private ArrayList<TimeLapseTaskData> mTimeLapseTaskDataList;
    /**
     * mCurrentTimeLapseTask: current chosen task
     */
    private TimeLapseTaskData mCurrentTimeLapseTask;
    /**
     * mCurrentCalenderInfo: current chosen calender info
     */
    private TimeLapseTaskData.CalenderInfo mCurrentCalenderInfo;

    public TimeLapseTaskData.CalenderInfo getCurrentCalenderInfo() {
        return mCurrentCalenderInfo;
    }

    public TimeLapseTaskData getCurrentTimeLapseTask() {
        return mCurrentTimeLapseTask;
    }

    /**
     * Creates an empty list on first use, so callers never get null here. Adding to the returned
     * list changes the stored list.
     */
    public ArrayList<TimeLapseTaskData> getTimeLapseTaskDataList() {
        if (mTimeLapseTaskDataList == null) {
            mTimeLapseTaskDataList = new ArrayList<>();
        }
        return mTimeLapseTaskDataList;
    }

    /**
     * Passing null clears the list, and the next getTimeLapseTaskDataList call then creates a new
     * empty one.
     */
    public void setTimeLapseTaskDataList(ArrayList<TimeLapseTaskData> timeLapseTaskDataList) {
        mTimeLapseTaskDataList = timeLapseTaskDataList;
    }

    public void setCurrentCalenderInfo(TimeLapseTaskData.CalenderInfo currentCalenderInfo) {
        mCurrentCalenderInfo = currentCalenderInfo;
    }

    public void setCurrentLapseTask(TimeLapseTaskData currentTimeLapseTask) {
        mCurrentTimeLapseTask = currentTimeLapseTask;
    }

    public int getSearchHandle() {
        return mSearchHandle;
    }

    public void setSearchHandle(int searchHandle) {
        mSearchHandle = searchHandle;
    }
}
