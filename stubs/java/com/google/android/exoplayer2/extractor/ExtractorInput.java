// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the input an extractor reads.
package com.google.android.exoplayer2.extractor;

import java.io.IOException;

public interface ExtractorInput {
    int read(byte[] target, int offset, int length) throws IOException, InterruptedException;

    long getPosition();

    long getLength();
}
