package com.google.android.exoplayer2.source;

/**
 * Stands in for ExoPlayer 2's TrackGroupArray (the tracks of the media), named by
 * Player.EventListener.onTracksChanged. The stand-in player reads no tracks.
 */
public final class TrackGroupArray {
}
