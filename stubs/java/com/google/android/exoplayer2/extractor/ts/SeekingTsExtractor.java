// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): not a library class: the media library's own TS
// extractor, kept in ExoPlayer's package as the library places it. It is the TS extractor, made
// ready to read again after every seek.
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;

import java.io.IOException;

public final class SeekingTsExtractor implements Extractor {
    private TsExtractor mExtractor = new TsExtractor();
    private ExtractorOutput mOutput;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        return mExtractor.sniff(input);
    }

    @Override
    public void init(ExtractorOutput output) {
        mOutput = output;
        mExtractor.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        return mExtractor.read(input, seekPosition);
    }

    /** Starts over with a fresh extractor, as the input continues at an arbitrary packet. */
    @Override
    public void seek(long position, long timeUs) {
        mExtractor.release();
        mExtractor = new TsExtractor();
        if (mOutput != null) {
            mExtractor.init(mOutput);
        }
    }

    @Override
    public void release() {
        mExtractor.release();
    }
}
