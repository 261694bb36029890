/*
 * Asks the TV over HTTP to start its companion service, then opens the socket. call sends a GET to
 * the startService endpoint on port 8000 and, once that returns, opens the WebSocketClient. It
 * returns true or throws and never returns false, so callers see a failure only as an exception.
 */
package com.samsung.smartview.service.emp.impl.common;

import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class StartWebSocketTask implements Callable<Boolean> {

    private static final String START_SERVICE_URL = "http://%1$s:8000/common/1.0.0/service/startService?appID=com.samsung.companion";

    private final String tvIp;
    private final HttpClient httpClient;
    private final WebSocketClient webSocketClient;
    private final Logger logger = Logger.getLogger(StartWebSocketTask.class.getName());

    StartWebSocketTask(String tvIp, HttpClient httpClient, WebSocketClient webSocketClient) {
        this.tvIp = tvIp;
        this.httpClient = httpClient;
        this.webSocketClient = webSocketClient;
    }

    @Override
    public Boolean call() throws Exception {
        logger.info("Starting socket api...");
        // tvIp fills %1$s as the host, so the request goes to port 8000 on the same TV the socket
        // URL names.
        URL url = new URL(String.format(START_SERVICE_URL, tvIp));
        final HttpGet req = new HttpGet(url.toURI());
        // The response is neither read nor checked; only an exception from execute keeps the
        // socket from being opened.
        httpClient.execute(req);
        webSocketClient.open();
        return true;
    }
}
