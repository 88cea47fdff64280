package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Which days of a month hold recordings on one channel: one record file type per day from the start day on.
 */
public class ChannelRecordFileDayInfo implements Cloneable {
    private Calendar mStartTime;
    private Calendar mEndTime;
    private ArrayList<Integer> mRecordFileTypes;

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(Calendar endTime) {
        mEndTime = endTime;
    }

    public ArrayList<Integer> getRecordFileTypes() {
        return mRecordFileTypes;
    }

    public void setRecordFileTypes(ArrayList<Integer> recordFileTypes) {
        mRecordFileTypes = recordFileTypes;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
