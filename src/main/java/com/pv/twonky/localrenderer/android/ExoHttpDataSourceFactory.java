package com.pv.twonky.localrenderer.android;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;
import com.pv.twonky.localrenderer.android.exo.TsSeekHelper;

/**
 * A factory to create {@link HttpDataSource}s. 
 * The factory sets the user agent to use for all the connections made from this factory.
 */
public final class ExoHttpDataSourceFactory extends HttpDataSource.BaseFactory {

  private final String userAgent;
  private final TransferListener<? super DataSource> listener;
  private final int connectTimeoutMillis;
  private final int readTimeoutMillis;
  private final boolean allowCrossProtocolRedirects;
  private final TsSeekHelper helper;
  
  /**
   * @param userAgent The User-Agent string that should be used.
   */
  public ExoHttpDataSourceFactory(String userAgent) {
    this(userAgent, null);
  }
  
  /**
   * @param userAgent The User-Agent string that should be used.
   * @param listener An optional listener.
   */
  public ExoHttpDataSourceFactory(String userAgent,
      TransferListener<? super DataSource> listener) {
    // Defaults are 8000 ms for both the connect and read timeouts, with cross-protocol redirects
    // disabled and no TS seek helper.
    this(userAgent, listener, 8000, 8000, false, null);
  }

  /**
   * @param userAgent The User-Agent string that should be used.
   * @param listener An optional listener.
   * @param helper The TS seek helper kept by this factory.
   */
  public ExoHttpDataSourceFactory(String userAgent,
		  TransferListener<? super DataSource> listener, TsSeekHelper helper) {
	  // Same defaults as above, but keeps the given helper.
	  this(userAgent, listener, 8000, 8000, false, helper);
  }

  /**
   * @param userAgent The User-Agent string that should be used.
   * @param listener An optional listener.
   * @param connectTimeoutMillis The connection timeout, in milliseconds. A timeout of zero is interpreted
   *     as an infinite timeout. Pass {@link DefaultHttpDataSource#DEFAULT_CONNECT_TIMEOUT_MILLIS}
   *     to use the default value.
   * @param readTimeoutMillis The read timeout, in milliseconds. A timeout of zero is interpreted as
   *     an infinite timeout. Pass {@link DefaultHttpDataSource#DEFAULT_READ_TIMEOUT_MILLIS} to use
   *     the default value.
   * @param allowCrossProtocolRedirects Whether cross-protocol redirects (i.e. redirects from HTTP
   *     to HTTPS and vice versa) are enabled.
   * @param helper The TS seek helper kept by this factory. Can be null.
   */
  public ExoHttpDataSourceFactory(String userAgent,
		  TransferListener<? super DataSource> listener, int connectTimeoutMillis,
		  int readTimeoutMillis, boolean allowCrossProtocolRedirects, TsSeekHelper helper) {
      this.userAgent = userAgent;
      this.listener = listener;
      this.connectTimeoutMillis = connectTimeoutMillis;
      this.readTimeoutMillis = readTimeoutMillis;
      this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
      this.helper = helper;
  }
  
  /**
   * Returns a new DefaultHttpDataSource on every call, sharing this factory's user agent, listener
   * and timeouts. The base factory's default request properties are passed through.
   */
  protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) { 
    // The cast selects the constructor overload that takes a content-type predicate. Passing null
    // means no response is rejected because of its content type.
    return new DefaultHttpDataSource(userAgent, (Predicate<String>) null, listener,
        connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects,
        defaultRequestProperties);
  }
}
