/*
 * Holds the state of a time-lapse file search: a status, the start and end of the searched range,
 * and the list of files found. The status uses PlaybackSearchInfo.SEARCH_STATUS, not the nested
 * enum declared here. A single static sequence number is shared by all instances.
 */
package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TimeLapseSearchInfo
{
    /**
     * Static, so every instance and caller reads and writes the same counter.
     */
    private static int mSearchSequence = 0;
    private PlaybackSearchInfo.SEARCH_STATUS mStatus = PlaybackSearchInfo.SEARCH_STATUS.NO_FILE;
    /*保存搜索到的文件，遍历时需要手动同步*/
    private List<TimeLapseFileInfo> mRemoteFiles = Collections
            .synchronizedList(new ArrayList<TimeLapseFileInfo>());
    /*搜索开始时间*/
    private Calendar mStartCalendar = Calendar.getInstance();
    /*搜索结束时间*/
    private Calendar mEndCalendar = Calendar.getInstance();

    public PlaybackSearchInfo.SEARCH_STATUS getStatus() {
        return mStatus;
    }

    public void setStatus(PlaybackSearchInfo.SEARCH_STATUS mStatus) {
        this.mStatus = mStatus;
    }

    public static int getSearchSequence() {
        return mSearchSequence;
    }

    public static void setSearchSequence(int mSearchSequence) {
        TimeLapseSearchInfo.mSearchSequence = mSearchSequence;
    }

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public void setStartCalendar(Calendar mStartCalendar) {
        this.mStartCalendar = mStartCalendar;
    }

    public Calendar getEndCalendar() {
        return mEndCalendar;
    }

    public void setEndCalendar(Calendar mEndCalendar) {
        this.mEndCalendar = mEndCalendar;
    }

    public List<TimeLapseFileInfo> getRemoteFiles() {
        return mRemoteFiles;
    }

    /**
     * Replaces the list outright, so the synchronized wrapper is kept only if the caller passes
     * one.
     */
    public void setRemoteFiles(List<TimeLapseFileInfo> mRemoteFiles) {
        this.mRemoteFiles = mRemoteFiles;
    }

    /**
     * Declared here but not used by this class's own fields.
     */
    public enum SEARCH_STATUS {
        /*无文件*/
        NO_FILE,
        /*搜索中*/
        SEARCHING,
        /*搜索失败*/
        FAILED,
        /*搜索完成*/
        SUCCEED
    }
}
