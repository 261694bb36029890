// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): a selection of tracks.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public interface TrackSelection {

    interface Factory {
        TrackSelection createTrackSelection(TrackGroupArray groups, int... tracks);
    }

    int length();
}
