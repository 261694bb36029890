// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): estimates the bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
