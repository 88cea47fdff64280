package com.google.android.exoplayer2;

/**
 * Stands in for ExoPlayer 2's LoadControl (how much media to buffer). The stand-in player buffers
 * nothing itself, so this carries no members.
 */
public interface LoadControl {
}
