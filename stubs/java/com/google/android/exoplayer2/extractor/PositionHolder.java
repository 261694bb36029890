// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): a position an extractor asks to read from next.
package com.google.android.exoplayer2.extractor;

public final class PositionHolder {
    public long position;
}
