// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the default extractors (TS only in this stand-in).
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.extractor.ts.TsExtractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[] { new TsExtractor() };
    }
}
