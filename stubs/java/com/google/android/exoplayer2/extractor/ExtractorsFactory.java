package com.google.android.exoplayer2.extractor;

/**
 * Stands in for ExoPlayer 2's ExtractorsFactory (the container parsers of a media source). The
 * stand-in player parses no media, so this carries no members.
 */
public interface ExtractorsFactory {
}
