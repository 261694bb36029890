// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the default track selector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends TrackSelector {
    private final TrackSelection.Factory mAdaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        mAdaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /** Selects the first track of the first group, or nothing when there is no group. */
    protected TrackSelection selectTextTrack(TrackGroupArray groups, int[][] formatSupport,
            String preferredTextLanguage, String preferredAudioLanguage, boolean exceedRendererCapabilitiesIfNecessary) {
        if (groups.length == 0) {
            return null;
        }
        return mAdaptiveTrackSelectionFactory.createTrackSelection(groups, 0);
    }
}
