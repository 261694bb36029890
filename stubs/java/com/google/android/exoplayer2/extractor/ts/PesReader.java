// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): reads PES packets into an elementary stream reader.
package com.google.android.exoplayer2.extractor.ts;

public final class PesReader implements TsPayloadReader {
    private final ElementaryStreamReader mReader;

    public PesReader(ElementaryStreamReader reader) {
        mReader = reader;
    }

    @Override
    public void seek() {
        mReader.seek();
    }
}
