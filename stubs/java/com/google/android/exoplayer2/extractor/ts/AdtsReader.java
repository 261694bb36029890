// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): reads an ADTS (AAC) elementary stream; it counts the frames it sees.
package com.google.android.exoplayer2.extractor.ts;

public final class AdtsReader implements ElementaryStreamReader {
    private final boolean mExposeId3;
    private final String mLanguage;
    private int mFrames;
    private int mLastByte = -1;

    public AdtsReader(boolean exposeId3, String language) {
        mExposeId3 = exposeId3;
        mLanguage = language;
    }

    @Override
    public void seek() {
        mLastByte = -1;
    }

    @Override
    public void packetStarted(long pesTimeUs, boolean dataAlignmentIndicator) {
    }

    /** Counts ADTS sync words (0xFFF). */
    @Override
    public void consume(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            int b = data[i] & 0xFF;
            if (mLastByte == 0xFF && (b & 0xF0) == 0xF0) {
                mFrames++;
            }
            mLastByte = b;
        }
    }

    @Override
    public void packetFinished() {
    }

    public int getFrameCount() {
        return mFrames;
    }
}
