/*
 * Contract of the EMP socket to the TV: open and close it, emit typed events with arguments, and
 * route incoming events to subscribed listeners.
 */
package com.samsung.smartview.service.emp.spi.socket.client;

import com.samsung.smartview.service.emp.spi.socket.WebSocketEventListener;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;

import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;

/**
 * The EMP socket to the TV.
 */
public interface WebSocketClient {

    URL getUrl();

    String getLocalAddress();

    String getRemoteAddress();

    void emit(SocketEventType event, Object... args);

    /**
     * The listener receives only events whose type is in the given set.
     */
    void subscribeEventListener(EnumSet<SocketEventType> events, WebSocketEventListener listener);

    void unSubscribeEventListener(WebSocketEventListener listener);

    boolean isConnected();

    void open() throws IOException;

    void close() throws IOException;
}
