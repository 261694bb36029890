/*
 * Implements ExoPlayer's DataSource on top of SecureStorageWrapper, so the player reads media at a
 * URI path through the native storage layer. open builds the wrapper from the path, seeks to the
 * requested position and works out how many bytes may be read; read serves chunks capped by that
 * count, and close releases the wrapper. The opened flag pairs the listener's start and end
 * callbacks, so onTransferEnd fires only after a successful open. Each IOException is rethrown
 * wrapped in ExoFileDataSourceException.
 */
package com.pv.twonky.localrenderer.android.exo;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.pv.twonky.localrenderer.android.SecureStorageWrapper;

import java.io.EOFException;
import java.io.IOException;

public final class ExoFileDataSource implements DataSource {

    public static class ExoFileDataSourceException extends IOException {

        public ExoFileDataSourceException(IOException cause) {
            super(cause);
        }

    }

    private final TransferListener<? super ExoFileDataSource> listener;

    private SecureStorageWrapper file;
    private Uri uri;
    private long bytesRemaining;
    private boolean opened;

    public ExoFileDataSource() {
        this(null);
    }

    public ExoFileDataSource(TransferListener<? super ExoFileDataSource> listener) {
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws ExoFileDataSourceException {
        try {
            uri = dataSpec.uri;
            file = new SecureStorageWrapper(dataSpec.uri.getPath(), "r");
            file.seek(dataSpec.position);
            // With no length given, the remaining count is file length minus start position; for
            // example, length 1000 and position 200 give 800. A position past the end makes it
            // negative and triggers the EOFException below.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position
                    : dataSpec.length;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            throw new ExoFileDataSourceException(e);
        }

        opened = true;
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws ExoFileDataSourceException {
        // A zero-length request returns 0 without touching the file, even when the data is
        // exhausted.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        int bytesRead;
        try {
            // The request is capped at the remaining bytes; the minimum is never above readLength,
            // so the int cast loses nothing.
            bytesRead = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        } catch (IOException e) {
            throw new ExoFileDataSourceException(e);
        }

        // A -1 from the wrapper is returned unchanged; only positive counts reduce bytesRemaining
        // and reach the listener.
        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
            if (listener != null) {
                listener.onBytesTransferred(this, bytesRead);
            }
        }

        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws ExoFileDataSourceException {
        uri = null;
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new ExoFileDataSourceException(e);
        } finally {
            file = null;
            if (opened) {
                opened = false;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }


}
