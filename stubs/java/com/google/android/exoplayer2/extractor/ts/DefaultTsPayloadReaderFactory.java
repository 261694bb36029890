// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the default payload readers.
package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

public final class DefaultTsPayloadReaderFactory implements TsPayloadReader.Factory {
    private final int mFlags;

    public DefaultTsPayloadReaderFactory(int flags) {
        mFlags = flags;
    }

    @Override
    public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
        return new SparseArray<TsPayloadReader>();
    }

    /**
     * Only AAC gets a reader here; ExoPlayer also reads H.264, AC-3 and more.
     */
    @Override
    public TsPayloadReader createPayloadReader(int streamType, TsPayloadReader.EsInfo esInfo) {
        if (streamType == TsExtractor.TS_STREAM_TYPE_AAC) {
            return new PesReader(new AdtsReader(false, esInfo.language));
        }
        return null;
    }
}
