package com.google.android.exoplayer2.trackselection;

/**
 * Stands in for ExoPlayer 2's TrackSelector, handed to ExoPlayerFactory.
 */
public abstract class TrackSelector {
}
