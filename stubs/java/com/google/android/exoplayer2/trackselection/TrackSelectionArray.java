// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the selections per renderer.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] mSelections;

    public TrackSelectionArray(TrackSelection... selections) {
        mSelections = selections;
        length = selections.length;
    }

    public TrackSelection get(int index) {
        return mSelections[index];
    }
}
