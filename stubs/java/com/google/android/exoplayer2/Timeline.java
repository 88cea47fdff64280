package com.google.android.exoplayer2;

/**
 * Stands in for ExoPlayer 2's Timeline: the periods (one per media item) of what the player was
 * given to play.
 */
public class Timeline {

    private final int mPeriodCount;

    public Timeline(int periodCount) {
        mPeriodCount = periodCount;
    }

    public int getPeriodCount() {
        return mPeriodCount;
    }
}
