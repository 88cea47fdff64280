package com.google.android.exoplayer2;

/**
 * Stands in for ExoPlayer 2's DefaultLoadControl.
 */
public class DefaultLoadControl implements LoadControl {
}
