package com.google.android.exoplayer2.trackselection;

/**
 * Stands in for ExoPlayer 2's TrackSelection and its Factory (which video quality to play).
 */
public interface TrackSelection {

    interface Factory {
    }
}
