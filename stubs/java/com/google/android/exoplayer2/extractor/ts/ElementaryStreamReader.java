// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): reads one elementary stream of PES packets.
package com.google.android.exoplayer2.extractor.ts;

public interface ElementaryStreamReader {
    void seek();

    void packetStarted(long pesTimeUs, boolean dataAlignmentIndicator);

    void consume(byte[] data, int offset, int length);

    void packetFinished();
}
