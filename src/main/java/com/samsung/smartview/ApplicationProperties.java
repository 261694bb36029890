/*
 * Holds networking constants and builds the HttpClient parameters: 15-second connect and read
 * timeouts plus connection-pool limits. It also exposes the main web site path and port and the
 * secure pairing port through getters.
 */
package com.samsung.smartview;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Application properties must be configured here.
 */
public final class ApplicationProperties {
    private static final long KEEP_ALIVE = 60;
    private static final long TIMEOUT = 31;
    private static final String MAIN_WEB_SITE_PATH = "com.samsung.companion";
    private static final int MAIN_WEB_SITE_PORT = 8000;
    private static final int EMP_SERVICE_PORT = 8000;
    /**
     * Same value as the port AppCoreManager passes to ConnectDevice.
     */
    private static final int SECURE_PAIRING_PORT = 8080;
    private static final int MAX_TOTAL_CONNECTIONS = 100;
    private static final int MAX_CONNECTIONS_PER_ROUTE = 10;
    private static final int DEFAULT_SOCKET_OPERATION_TIMEOUT = 15000;
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 10;
    private static final int MAXIMUM_QUEUE_SIZE = 256;

    /**
     * @return default Http parameters for Http Client.
     */
    public static HttpParams getHttpClientParams() {
        // A new parameter object on each call, so one caller's changes do not reach another
        // client.
        HttpParams httpParams = new BasicHttpParams();
        // 15000 ms applies both to opening the connection and to each wait for data on the socket.
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_OPERATION_TIMEOUT);
        // At most 10 pooled connections to any one route and 100 across all routes.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
                new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
        ConnManagerParams.setMaxTotalConnections(httpParams,
                MAX_TOTAL_CONNECTIONS);
        return httpParams;
    }

    public static String getMainWebSitePath() {
        return MAIN_WEB_SITE_PATH;
    }

    public static int getMainWebSitePort() {
        return MAIN_WEB_SITE_PORT;
    }

    public static int getSecurePairingPort() {
        return SECURE_PAIRING_PORT;
    }



}
