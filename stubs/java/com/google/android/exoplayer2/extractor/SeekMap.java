// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): maps times to byte positions.
package com.google.android.exoplayer2.extractor;

public interface SeekMap {
    boolean isSeekable();

    long getDurationUs();

    long getPosition(long timeUs);
}
