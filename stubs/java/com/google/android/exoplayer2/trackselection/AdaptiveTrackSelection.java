// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): adapts the selected track to the bandwidth.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter mBandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            mBandwidthMeter = bandwidthMeter;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroupArray groups, int... tracks) {
            // Keeps only the track count, unlike ExoPlayer's, which adapts to the meter's
            // bandwidth estimate.
            return new AdaptiveTrackSelection(tracks.length);
        }
    }

    private final int mLength;

    private AdaptiveTrackSelection(int length) {
        mLength = length;
    }

    @Override
    public int length() {
        return mLength;
    }
}
