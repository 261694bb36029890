// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): reads the payload of one TS stream.
package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

public interface TsPayloadReader {

    interface Factory {
        SparseArray<TsPayloadReader> createInitialPayloadReaders();

        TsPayloadReader createPayloadReader(int streamType, EsInfo esInfo);
    }

    final class EsInfo {
        public final int streamType;
        public final String language;
        public final byte[] descriptorBytes;

        public EsInfo(int streamType, String language, byte[] descriptorBytes) {
            this.streamType = streamType;
            this.language = language;
            this.descriptorBytes = descriptorBytes;
        }
    }

    void seek();
}
