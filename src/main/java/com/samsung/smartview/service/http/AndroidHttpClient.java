package com.samsung.smartview.service.http;

import android.content.Context;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * HTTP client shared by the companion services: a thread-safe connection pool (several pairing and
 * PIN tasks use one client at once), a fixed user agent, close() to release the pool, and optional
 * logging of each request as a curl command. As on Android, a refused connection is reported as
 * HttpHostConnectException (the pairing and PIN tasks tell "TV server not started" by it).
 */
public class AndroidHttpClient extends DefaultHttpClient {

    private static final Logger logger = Logger.getLogger(AndroidHttpClient.class.getName());

    private boolean curlLogging;

    public AndroidHttpClient(String userAgent, HttpParams params) {
        this(userAgent, SchemeRegistryFactory.createDefault(), params);
    }

    public AndroidHttpClient(String userAgent, Context context, HttpParams params) {
        this(userAgent, params);
    }

    public AndroidHttpClient(String userAgent, SchemeRegistry registry, HttpParams params) {
        super(new PoolingClientConnectionManager(registry) {
            @Override
            protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schemeRegistry) {
                return new HostConnectOperator(schemeRegistry);
            }
        }, params);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(getParams(), userAgent);
        }
        addRequestInterceptor(new CurlLogger());
    }

    /**
     * Logs every following request as a curl command line (level FINE).
     */
    public void enableCurlLogging() {
        curlLogging = true;
    }

    /**
     * Shuts the connection pool down; the client cannot be used afterwards.
     */
    public void close() {
        getConnectionManager().shutdown();
    }

    private static class HostConnectOperator extends DefaultClientConnectionOperator {

        HostConnectOperator(SchemeRegistry schemeRegistry) {
            super(schemeRegistry);
        }

        @Override
        public void openConnection(OperatedClientConnection connection, HttpHost target, InetAddress local,
                                   HttpContext context, HttpParams params) throws IOException {
            try {
                super.openConnection(connection, target, local, context, params);
            } catch (ConnectException e) {
                throw new HttpHostConnectException(target, e);
            }
        }
    }

    private class CurlLogger implements HttpRequestInterceptor {
        @Override
        public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
            if (curlLogging) {
                Object host = context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                logger.fine("curl -X " + request.getRequestLine().getMethod() + " "
                        + (host != null ? host.toString() : "") + request.getRequestLine().getUri());
            }
        }
    }
}
