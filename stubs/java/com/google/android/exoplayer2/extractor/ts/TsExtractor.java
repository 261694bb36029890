// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): an MPEG-TS extractor; it checks the sync bytes and skips the input.
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;

import java.io.IOException;

public final class TsExtractor implements Extractor {
    public static final int TS_STREAM_TYPE_AAC = 0x0F;

    private static final int TS_PACKET_SIZE = 188;
    private static final int TS_SYNC_BYTE = 0x47;

    private final byte[] mPacket = new byte[TS_PACKET_SIZE];

    /**
     * Checks one byte; ExoPlayer needs sync bytes 188 apart over several packets.
     */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        return input.read(mPacket, 0, 1) == 1 && (mPacket[0] & 0xFF) == TS_SYNC_BYTE;
    }

    @Override
    public void init(ExtractorOutput output) {
        // Ends the tracks at once; ExoPlayer waits for the program map.
        output.endTracks();
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        int n = input.read(mPacket, 0, TS_PACKET_SIZE);
        return n == C.RESULT_END_OF_INPUT ? RESULT_END_OF_INPUT : RESULT_CONTINUE;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
