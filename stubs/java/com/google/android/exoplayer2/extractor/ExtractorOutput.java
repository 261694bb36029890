// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): receives what an extractor finds.
package com.google.android.exoplayer2.extractor;

public interface ExtractorOutput {
    void seekMap(SeekMap seekMap);

    void endTracks();
}
