package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stands in for ExoPlayer 2's DefaultDataSourceFactory (reads file, content and http Uris).
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
    }
}
