package com.google.android.exoplayer2;

/**
 * Stands in for ExoPlayer 2's ExoPlaybackException: an error that stopped playback, reported to
 * Player.EventListener.onPlayerError.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
