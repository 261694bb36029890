/*
 * Contract of a socket.io transport: open connects to the endpoint, optionally with a secure
 * context, and reports connects, failures and messages to the given handler. A send that throws
 * IOException is queued again by SocketIoConnection. getName must match a transport in the
 * handshake reply and becomes part of the transport URL path.
 */
package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * A socket.io transport (websocket): carries socket.io messages to and from the server.
 */
public interface SocketIoTransport {

    void open(URL endpoint, SecureContext secureContext, SocketIoTransportHandler transportHandler);

    void shutdown();

    void send(SocketIoMessage message) throws IOException;

    void sendBulk(SocketIoMessage[] messages) throws IOException;

    boolean isSecured();

    String getName();

    boolean isBulkSupported();

    InetSocketAddress getLocalSocketAddress();

    InetSocketAddress getRemoteSocketAddress();
}
