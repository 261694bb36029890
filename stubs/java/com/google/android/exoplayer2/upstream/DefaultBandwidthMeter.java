// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): estimates the bandwidth from the transfers it is told of.
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/**
 * The estimate is the last finished transfer's bytes*8000/ms alone, unlike ExoPlayer, which takes
 * a sliding median over many transfers.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private long mStartMs;
    private long mBytes;
    private long mBitrate = NO_ESTIMATE;

    @Override
    public synchronized long getBitrateEstimate() {
        return mBitrate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        mStartMs = SystemClock.elapsedRealtime();
        mBytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        mBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        long elapsed = SystemClock.elapsedRealtime() - mStartMs;
        if (elapsed > 0) {
            mBitrate = mBytes * 8000 / elapsed;
        }
    }
}
