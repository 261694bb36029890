// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): creates the extractors to try.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
