// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): selects the tracks renderers play.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
