package com.google.android.exoplayer2.upstream;

/**
 * Stands in for ExoPlayer 2's DefaultBandwidthMeter, handed to the track selection and the data
 * source factory. The stand-in player measures nothing.
 */
public final class DefaultBandwidthMeter {
}
