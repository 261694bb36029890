/*
 * Runs a single socket.io connection shared by several sockets, each bound to its own non-empty
 * namespace. The first socket to open moves the shared state from init through handshake to
 * connecting. Later sockets only send a ConnectMessage for their namespace over the link that is
 * already running. Connect and disconnect frames are routed by endpoint: an empty endpoint
 * addresses the whole connection, any other endpoint addresses the socket registered under that
 * namespace.
 */
package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.message.ConnectMessage;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

class MultiSocketIoConnection extends SocketIoConnection {

    private final String CLASS_NAME = MultiSocketIoConnection.class.getSimpleName();

    private final Logger logger = Logger.getLogger(MultiSocketIoConnection.class.getName());

    MultiSocketIoConnection(URL endpoint, SecureContext secureContext, SocketIoTransport transport) {
        super(endpoint, secureContext, transport);
    }

    MultiSocketIoConnection(URL endpoint, SocketIoTransport transport) {
        super(endpoint, transport);
    }

    @Override
    protected void openSocket(SocketIo socketIo) throws IOException {
        logger.entering(CLASS_NAME, "openSocket");
        // A state value of 6 refuses new sockets. As with the other rejections below, the whole
        // shared connection is shut down before the exception is thrown, not just this socket's
        // attempt.
        if (state.get() == 6) {
            shutdown();
            throw new IllegalStateException("This connection is obsolete!!!");
        }
        if (socketIo.getNamespace().equals("")) {
            shutdown();
            throw new RuntimeException("MultiSocketIoConnection can't contain socket with empty namespace!!!");
        }
        // putIfAbsent registers the namespace and detects a duplicate in one atomic step, so two
        // threads opening "/chat" at the same moment cannot both succeed.
        SocketIo socket = sockets.putIfAbsent(socketIo.getNamespace(), socketIo);
        if (socket != null) {
            shutdown();
            throw new RuntimeException("Connection already has socket with such namespace: "
                    + socketIo.getNamespace());
        }

        // Every socket on this connection receives the connection's secure context, replacing any
        // context set on the socket itself.
        socketIo.setSecureContext(secureContext);

        // Only the caller whose compare-and-set succeeds performs the handshake. If the state
        // changes during handshake(), the second compare-and-set fails and the connection is
        // closed instead of connected.
        if (state.compareAndSet(STATE_INIT, STATE_HANDSHAKE)) {
            handshake();
            if (state.compareAndSet(STATE_HANDSHAKE, STATE_CONNECTING)) {
                connect();
            } else {
                close();
            }
        } else {
            // The link is already up or coming up, so this namespace joins it with a connect frame
            // such as 1::/chat.
            sendMessage(new ConnectMessage(socketIo.getNamespace()));
        }
    }

    @Override
    protected void handleConnectMessage(SocketIoMessage message) {
        logger.entering(CLASS_NAME, "handleConnectMessage");
        // An empty endpoint acknowledges the base connection. Each registered namespace then asks
        // to join, including sockets added while the handshake was still in progress.
        if ("".equals(message.getEndpoint())) {
            for (final SocketIo socket : sockets.values()) {
                sendMessage(new ConnectMessage(socket.getNamespace()));
            }
        } else {
            SocketIoCallback socketCallback = findCallback(message);
            if (socketCallback != null) {
                socketCallback.onConnect();
            }
        }
    }

    @Override
    protected void handleDisconnectMessage(SocketIoMessage message) {
        logger.entering(CLASS_NAME, "handleDisconnectMessage");
        // A disconnect with an empty endpoint ends the whole connection and every namespace on it.
        if ("".equals(message.getEndpoint())) {
            close();
        } else {
            // The socket's callback is notified before closeSocket runs, so the callback still
            // sees the socket registered.
            SocketIo socketToDisconnect = sockets.get(message.getEndpoint());
            if (socketToDisconnect != null) {
                SocketIoCallback callback = socketToDisconnect.getCallback();
                if (callback != null) {
                    callback.onDisconnect();
                }
                closeSocket(socketToDisconnect);
            }
        }
    }
}
