package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for ExoPlayer 2's ConcatenatingMediaSource: several sources played one after the
 * other, one timeline period each.
 */
public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        mSources = mediaSources;
    }

    @Override
    public List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();
        for (MediaSource source : mSources) {
            uris.addAll(source.getUris());
        }
        return uris;
    }
}
