package com.google.android.exoplayer2;

/**
 * Stands in for ExoPlayer 2's C (constants), used by account.view.CloudVideoFragment1.
 */
public final class C {

    /** A time or position that is not set or not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** An index that is not set. */
    public static final int INDEX_UNSET = -1;

    private C() {
    }
}
