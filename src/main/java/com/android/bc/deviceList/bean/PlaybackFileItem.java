/*
 * Holds a start time and duration string for one playback-file row, and keeps a process-wide pool
 * of spare items so lists can reuse them. obtain takes the head of a singly linked free list under
 * sPoolSync, or makes an item with empty strings when the list is empty; recycleUnchecked pushes
 * an item back onto that list.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.PlaybackFileHolder;

public class PlaybackFileItem implements Viewable {
    private String startTime;
    private String duringTime;

    public PlaybackFileItem(String startTime, String duringTime) {
        this.startTime = startTime;
        this.duringTime = duringTime;
    }

    @Override
    public int layoutID() {
        return R.layout.playback_file;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new PlaybackFileHolder(view) : null;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDuringTime() {
        return duringTime;
    }

    public View.OnClickListener getListener() {
        return null;
    }

    public void recycleUnchecked() {
        // Pushes this item onto the head of the free list; once 50 items are pooled, further ones
        // are dropped. Fields are not reset here.
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * A reused item still carries the strings it had when recycled, so callers set both times
     * after obtaining it.
     */
    public static PlaybackFileItem obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                PlaybackFileItem m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }
        // Pool is empty, create a fresh item
        return new PlaybackFileItem("", "");
    }

    /**
     * Lock shared by obtain and recycleUnchecked so that sPool and sPoolSize change together.
     */
    private static final Object sPoolSync = new Object();
    private static PlaybackFileItem sPool;
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 50;

    private PlaybackFileItem next;

    public void setStartTime(String fileStartTimeStr) {
        this.startTime = fileStartTimeStr;
    }

    public void setDuringTime(String duringTime) {
        this.duringTime = duringTime;
    }
}
