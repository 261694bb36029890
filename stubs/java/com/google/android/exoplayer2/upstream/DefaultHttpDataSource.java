// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): reads data over HTTP(S) with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {
    private final String mUserAgent;
    private final Predicate<String> mContentTypePredicate;
    private final TransferListener<? super DefaultHttpDataSource> mListener;
    private final int mConnectTimeoutMillis;
    private final int mReadTimeoutMillis;
    private final boolean mAllowCrossProtocolRedirects;
    private final RequestProperties mDefaultRequestProperties;

    private HttpURLConnection mConnection;
    private InputStream mInput;
    private Uri mUri;
    private long mBytesRemaining;

    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate,
            TransferListener<? super DefaultHttpDataSource> listener, int connectTimeoutMillis, int readTimeoutMillis,
            boolean allowCrossProtocolRedirects, RequestProperties defaultRequestProperties) {
        mUserAgent = userAgent;
        mContentTypePredicate = contentTypePredicate;
        mListener = listener;
        mConnectTimeoutMillis = connectTimeoutMillis;
        mReadTimeoutMillis = readTimeoutMillis;
        mAllowCrossProtocolRedirects = allowCrossProtocolRedirects;
        mDefaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mUri = dataSpec.uri;
        mConnection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        mConnection.setConnectTimeout(mConnectTimeoutMillis);
        mConnection.setReadTimeout(mReadTimeoutMillis);
        // HttpURLConnection won't follow a redirect that changes protocol, so the cross-protocol
        // flag is stored but ignored here; ExoPlayer follows redirects itself when that flag is
        // set.
        mConnection.setInstanceFollowRedirects(true);
        mConnection.setRequestProperty("User-Agent", mUserAgent);
        if (mDefaultRequestProperties != null) {
            for (Map.Entry<String, String> e : mDefaultRequestProperties.getSnapshot().entrySet()) {
                mConnection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            mConnection.setRequestProperty("Range", range);
        }
        int code = mConnection.getResponseCode();
        // A non-2xx code gives a plain IOException here, where ExoPlayer throws its
        // InvalidResponseCodeException.
        if (code < 200 || code > 299) {
            close();
            throw new IOException("Response code: " + code);
        }
        if (mContentTypePredicate != null && !mContentTypePredicate.evaluate(mConnection.getContentType())) {
            close();
            throw new IOException("Invalid content type: " + mConnection.getContentType());
        }
        // Unlike ExoPlayer, a 200 reply to a request with a nonzero position is not skipped ahead
        // to that position, so reads then begin at the resource's first byte.
        long length = mConnection.getContentLengthLong();
        mBytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : length;
        mInput = mConnection.getInputStream();
        if (mListener != null) {
            mListener.onTransferStart(this, dataSpec);
        }
        return mBytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (mBytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = mBytesRemaining < 0 ? readLength : (int) Math.min(readLength, mBytesRemaining);
        int n = mInput.read(buffer, offset, toRead);
        if (n == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (mBytesRemaining > 0) {
            mBytesRemaining -= n;
        }
        if (mListener != null) {
            mListener.onBytesTransferred(this, n);
        }
        return n;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (mInput != null) {
                mInput.close();
            }
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
                if (mListener != null) {
                    mListener.onTransferEnd(this);
                }
            }
            mInput = null;
            mConnection = null;
        }
    }
}
