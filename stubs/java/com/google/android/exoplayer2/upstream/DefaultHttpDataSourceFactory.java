// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): creates DefaultHttpDataSources.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final String mUserAgent;
    private final TransferListener<? super DataSource> mListener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        mUserAgent = userAgent;
        mListener = listener;
    }

    @Override
    protected DefaultHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new DefaultHttpDataSource(mUserAgent, null, mListener, 8000, 8000, false, defaultRequestProperties);
    }
}
