// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): constants the media library uses.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
