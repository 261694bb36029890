/*
 * Carries socket.io frames over a java_websocket client. open builds a client for the endpoint and
 * starts connecting, send writes each message's text form, and the inner client's callbacks turn
 * socket events into calls on the registered SocketIoTransportHandler. When open receives a
 * SecureContext, outgoing event messages are encrypted and incoming ones decrypted through a
 * WebSocketIoSecureCodec. The client, handler and codec are shared between caller threads and the
 * client's callback thread, and each access to them takes the same mutex.
 */
package com.samsung.smartview.websocket.io.impl.javawebsocket;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.SocketIoMessage;
import com.samsung.smartview.websocket.io.spi.SocketIoTransport;
import com.samsung.smartview.websocket.io.spi.SocketIoTransportHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketTransport implements SocketIoTransport {

    private final Logger logger = Logger.getLogger(WebSocketTransport.class.getName());

    /**
     * These fields are replaced by open and cleared by shutdown, always while the mutex is held.
     */
    private volatile InnerWebSocketClient webSocketClient;
    private volatile SocketIoTransportHandler transportHandler;
    private volatile WebSocketIoSecureCodec secureCodec;

    /**
     * The inner client's callbacks lock this same object, so no callback runs in the middle of
     * open, send or shutdown.
     */
    private final Object mutex = new Object();

    private static final String CLASS_NAME = WebSocketTransport.class.getSimpleName();

    public WebSocketTransport() {

    }

    @Override
    public InetSocketAddress getLocalSocketAddress() {
        synchronized (mutex) {
            if (webSocketClient != null) {
                return webSocketClient.getLocalSocketAddress();
            } else {
                return null;
            }
        }
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress() {
        synchronized (mutex) {
            if (webSocketClient != null) {
                return webSocketClient.getRemoteSocketAddress();
            } else {
                return null;
            }
        }
    }

    @Override
    public void open(URL endpoint, SecureContext secureContext, SocketIoTransportHandler transportHandler) {
        logger.info("opening...");
        synchronized (mutex) {
            try {
                // A new client is built on every open, replacing any earlier reference without
                // closing it.
                webSocketClient = new InnerWebSocketClient(endpoint.toURI());
                this.transportHandler = transportHandler;
                // Without a secure context the codec field keeps whatever value it already had; a
                // fresh transport leaves it null, so messages go out in plain text.
                if (secureContext != null) {
                    this.secureCodec = new WebSocketIoSecureCodec(secureContext);
                }
                // connect() starts the connection on the client's own thread and returns at once;
                // success or failure arrives later through onOpen, onClose or onError.
                webSocketClient.connect();
            } catch (URISyntaxException e) {
                logger.logp(Level.SEVERE, CLASS_NAME, "open", "", e);
                // This uses the handler passed in as a parameter. The client field has already
                // been reassigned before a URI failure can occur.
                transportHandler.onTransportConnectFail();
            }
        }
    }

    @Override
    public void shutdown() {
        logger.info("shutdown...");
        synchronized (mutex) {
            // The handler and codec are cleared before the client is closed. The resulting onClose
            // then sees a null handler and does not report a disconnect.
            transportHandler = null;
            secureCodec = null;
            if (webSocketClient != null) {
                webSocketClient.close();
                webSocketClient = null;
            }
        }
    }

    @Override
    public void send(SocketIoMessage message) throws IOException {
        synchronized (mutex) {
            // With no client, either before open or after shutdown, the message is dropped and no
            // exception is thrown.
            if (webSocketClient != null) {
                if (isSecured()) {
                    // encode swaps the message only for event types; other types are sent
                    // unchanged even on a secured transport.
                    SocketIoMessage toEncrypt = secureCodec.encode(message);
                    logger.fine("Encrypted message: " + toEncrypt);
                    message = toEncrypt;
                }
                String messageStr = message.toString();
                webSocketClient.send(messageStr);
            }
        }
    }

    @Override
    public boolean isSecured() {
        synchronized (mutex) {
            return secureCodec != null;
        }
    }

    /**
     * Always throws, which matches isBulkSupported returning false; callers must send messages one
     * at a time.
     */
    @Override
    public void sendBulk(SocketIoMessage[] messages) throws IOException {
        throw new UnsupportedOperationException("sendBulk is not supported!!!");
    }

    @Override
    public String getName() {
        return "websocket";
    }

    @Override
    public boolean isBulkSupported() {
        return false;
    }

    /**
     * An inner, non-static class, so each callback can reach the outer transport's mutex, handler
     * and codec.
     */
    private class InnerWebSocketClient extends WebSocketClient {

        private final Logger logger = Logger.getLogger(InnerWebSocketClient.class.getName());

        private InnerWebSocketClient(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onOpen(ServerHandshake handshakeData) {
            synchronized (mutex) {
                logger.info("Socket connected!!!");
                if (transportHandler != null) {
                    transportHandler.onTransportConnected();
                }
            }
        }

        @Override
        public void onMessage(String message) {
            synchronized (mutex) {
                if (transportHandler != null) {
                    SocketIoMessage socketIoMessage;
                    // A frame that does not parse as a socket.io message is logged and dropped,
                    // and the handler never sees it.
                    try {
                        socketIoMessage = new SocketIoMessage(message);
                    } catch (IllegalArgumentException e) {
                        logger.logp(Level.SEVERE, CLASS_NAME, "onReceiveMessage", "Error on parsing message", e);
                        return;
                    }
                    // Decryption happens after parsing, so only the data part of an event is
                    // decrypted; the type, id and endpoint prefix arrives in plain text.
                    if (isSecured()) {
                        logger.fine("Encrypted message: " + socketIoMessage);
                        socketIoMessage = secureCodec.decode(socketIoMessage);
                    }
                    transportHandler.onReceiveMessage(socketIoMessage);
                }
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            synchronized (mutex) {
                logger.info("Socket closed!!!");
                if (transportHandler != null) {
                    transportHandler.onTransportDisconnected();
                } else {
                    // With no handler left to notify, the transport releases itself. Java monitors
                    // are reentrant, so calling shutdown while holding the mutex does not block.
                    WebSocketTransport.this.shutdown();
                }
            }
        }

        @Override
        public void onError(Exception ex) {
            synchronized (mutex) {
                logger.logp(Level.SEVERE, CLASS_NAME, "onError", "", ex);
                // Only runtime exceptions end the connection, by reporting a connect failure or
                // shutting down; checked exceptions are logged and otherwise ignored.
                if (ex instanceof RuntimeException) {
                    logger.info("Inner error in WebSocketClient. Connection is not valid. Need to close socket.");
                    if (transportHandler != null) {
                        transportHandler.onTransportConnectFail();
                    } else {
                        WebSocketTransport.this.shutdown();
                    }
                } else {
                    logger.info("Ignore this exception");
                }
            }
        }

    }
}
