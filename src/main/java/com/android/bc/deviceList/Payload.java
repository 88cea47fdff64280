/*
 * Describes one partial rebind: which part of a row changed, as a ViewType constant, and the
 * sorted channel index it concerns. Instances come from obtain, which reuses pooled objects kept
 * in a linked stack of at most ten. They go back to the pool through recycleUnchecked, and all
 * pool access is synchronized on one lock.
 */
package com.android.bc.deviceList;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Payload {
    public static final int TITLE = 0;
    public static final int CONNECT_STATUS = 1;
    public static final int SNAP = 2;
    public static final int PIR = 3;
    public static final int RF = 4;
    public static final int BATTERY = 5;

    /**
     * Source-only retention lets lint check arguments to setViewType against the six constants;
     * nothing is kept at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TITLE, CONNECT_STATUS, SNAP,  PIR, RF, BATTERY})
    public @interface ViewType {
    }

    private int viewType;

    private int channelSortedIndex;


    public int getChannelSortedIndex() {
        return channelSortedIndex;
    }

    public void setChannelSortedIndex(int channelSortedIndex) {
        this.channelSortedIndex = channelSortedIndex;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(@ViewType int viewType) {
        this.viewType = viewType;
    }

    // Pool of recycled instances, linked through next
    private static Payload sPool;
    private static int sPoolSize;
    private static final int MAX_POOL_SIZE = 10;
    private static final Object sPoolSync = new Object();
    private Payload next;

    /**
     * Pops the head of the pool. A fresh instance starts with both fields at 0, which is TITLE,
     * while a reused one holds -1, so callers should set both fields.
     */
    public static Payload obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                Payload p = sPool;
                sPool = p.next;
                p.next = null;
                sPoolSize--;
                return p;
            }
        }

        // Nothing pooled, so create a new Payload
        return new Payload();
    }

    /**
     * Resets both fields to -1 and pushes this instance onto the pool. With 10 already pooled it
     * is dropped for the garbage collector. The caller must stop using it, since obtain may hand
     * it out again.
     */
    public void recycleUnchecked() {
        // Clear out all details before returning to the pool.
        this.viewType = -1;
        this.channelSortedIndex = -1;

        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                this.next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
