package com.google.android.exoplayer2.upstream;

/**
 * Stands in for ExoPlayer 2's DataSource and its Factory (where the media bytes are read from).
 */
public interface DataSource {

    interface Factory {
    }
}
