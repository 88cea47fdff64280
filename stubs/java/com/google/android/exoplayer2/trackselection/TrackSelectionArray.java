package com.google.android.exoplayer2.trackselection;

/**
 * Stands in for ExoPlayer 2's TrackSelectionArray, named by Player.EventListener.onTracksChanged.
 * The stand-in player selects no tracks.
 */
public final class TrackSelectionArray {
}
