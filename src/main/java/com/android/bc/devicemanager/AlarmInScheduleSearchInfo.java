/*
 * Keeps the state of one alarm-file search: a time range, a stream type, a status that starts at
 * NO_FILE, and a synchronized list of found remote files. The search sequence counter is static,
 * so all instances share and advance one number.
 */
package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AlarmInScheduleSearchInfo {
    private static int mAlarmSearchSequence = 0;

    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    private int mStreamType;

    private SEARCH_STATUS mStatus = SEARCH_STATUS.NO_FILE;

    private List<RemoteFileInfo> mRemoteAlarmFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());

    /**
     * Increments modulo Integer.MAX_VALUE so the int never overflows: from MAX_VALUE - 1 the next
     * value is 0.
     */
    public int refreshAlarmSearchSequence() {
        mAlarmSearchSequence = (mAlarmSearchSequence + 1) % Integer.MAX_VALUE;
        return mAlarmSearchSequence;
    }

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public Calendar setStartCalendar(Calendar startCalendar) {
        mStartCalendar = startCalendar;
        return mStartCalendar;
    }

    public int getAlarmSearchSequence() {
        return mAlarmSearchSequence;
    }

    public SEARCH_STATUS getStatus() {
        return mStatus;
    }

    /**
     * Returns a new list each time, so later adds or clears on this object do not change the
     * caller's list.
     */
    public List<RemoteFileInfo> getFiles() {
        if (mRemoteAlarmFiles == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(mRemoteAlarmFiles);
        }
    }

    public void setStatus(SEARCH_STATUS mStatus) {
        this.mStatus = mStatus;
    }

    public void addRemoteAlarmFile(RemoteFileInfo remoteAlarmFile) {
        mRemoteAlarmFiles.add(remoteAlarmFile);
    }

    /**
     * Assigns the source's list itself, not a copy, so afterwards both objects share one list and
     * add or clear on either affects both.
     */
    public void CopyAlarmsInfoFrom(AlarmInScheduleSearchInfo srcAlarmSearchInfo) {
        if (srcAlarmSearchInfo != this) {
            mRemoteAlarmFiles = srcAlarmSearchInfo.mRemoteAlarmFiles;
        } // copy from other than this
    }

    public void setFiles(List<RemoteFileInfo> mRemoteAlarmFiles) {
        this.mRemoteAlarmFiles = mRemoteAlarmFiles;
    }

    public void clear() {
        mRemoteAlarmFiles.clear();
    }

    public enum SEARCH_STATUS {
        NO_FILE,
        SEARCHING,
        FAILED,
        SUCCEED,
    }

    ;
}
