// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the track groups of a source.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
