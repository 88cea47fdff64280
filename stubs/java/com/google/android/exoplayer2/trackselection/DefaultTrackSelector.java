package com.google.android.exoplayer2.trackselection;

/**
 * Stands in for ExoPlayer 2's DefaultTrackSelector.
 */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
