package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

/**
 * Stands in for ExoPlayer 2's MediaSource: the media given to the player. Here a source is the
 * list of media items (Uris) it plays, one timeline period each.
 */
public interface MediaSource {

    /** The Uris of the items of this source, in playing order. */
    List<Uri> getUris();
}
