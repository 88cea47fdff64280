package com.google.android.exoplayer2.ui;

import android.support.annotation.Nullable;

/**
 * Stands in for ExoPlayer 2's TimeBar: the progress view a player view drives (position, buffered
 * position, duration) and whose scrubbing seeks the player. component.BCSeekBar implements it;
 * SimpleExoPlayerView drives the one with id exo_progress.
 */
public interface TimeBar {

    void addListener(OnScrubListener listener);

    void removeListener(OnScrubListener listener);

    void setKeyTimeIncrement(long time);

    void setKeyCountIncrement(int count);

    void setPosition(long position);

    void setBufferedPosition(long bufferedPosition);

    void setDuration(long duration);

    void setAdGroupTimesMs(@Nullable long[] adGroupTimesMs, @Nullable boolean[] playedAdGroups, int adGroupCount);

    interface OnScrubListener {

        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
