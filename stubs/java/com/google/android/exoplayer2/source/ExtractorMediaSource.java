package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for ExoPlayer 2's ExtractorMediaSource: one media file at a Uri.
 */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri mUri;

    /**
     * Keeps only the Uri; ExoPlayer uses the other arguments to load and parse the media.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        mUri = uri;
    }

    @Override
    public List<Uri> getUris() {
        return Collections.singletonList(mUri);
    }
}
