/*
 * Runs a socket.io connection that holds exactly one socket, the one whose namespace is empty.
 * Opening that socket drives the shared state from init through handshake to connecting. Connect
 * and disconnect frames are then delivered to that socket's callback.
 */
package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

class SingleSocketIoConnection extends SocketIoConnection {

    private final String CLASS_NAME = SingleSocketIoConnection.class.getSimpleName();

    private final Logger logger = Logger.getLogger(SingleSocketIoConnection.class.getName());

    SingleSocketIoConnection(URL endpoint, SecureContext secureContext, SocketIoTransport transport) {
        super(endpoint, secureContext, transport);
    }

    SingleSocketIoConnection(URL endpoint, SocketIoTransport transport) {
        super(endpoint, transport);
    }

    @Override
    protected void openSocket(SocketIo socketIo) throws IOException {
        logger.entering(CLASS_NAME, "openSocket");
        // A state value of 6 refuses the socket. Like the single-socket check below, the rejection
        // shuts the whole connection down before throwing.
        if (state.get() == 6) {
            shutdown();
            throw new IllegalStateException("This connection is obsolete!!!");
        }
        // A second socket sharing this connection's key is rejected, for example a "/chat" socket
        // opened after a root socket to the same host and port.
        if (!sockets.isEmpty()) {
            shutdown();
            throw new RuntimeException("Connection already has socket. You can have only one socket");
        }
        // The key is the socket's namespace, normally the empty string, so a later disconnect
        // frame with endpoint "" finds it.
        sockets.put(socketIo.getNamespace(), socketIo);

        // With no else branch, an open while the state is not init only registers the socket and
        // sends nothing.
        if (state.compareAndSet(STATE_INIT, STATE_HANDSHAKE)) {
            handshake();
            // A failed second compare-and-set means the state changed during handshake(), so the
            // connection is closed instead of connected.
            if (state.compareAndSet(STATE_HANDSHAKE, STATE_CONNECTING)) {
                connect();
            } else {
                close();
            }
        }
    }

    @Override
    protected void handleConnectMessage(SocketIoMessage message) {
        logger.entering(CLASS_NAME, "handleConnectMessage");
        SocketIoCallback socketCallback = findCallback(message);
        if (socketCallback != null) {
            socketCallback.onConnect();
        }
    }

    @Override
    protected void handleDisconnectMessage(SocketIoMessage message) {
        logger.entering(CLASS_NAME, "handleDisconnectMessage");
        // remove unregisters the socket before its callback runs. An endpoint that matches no
        // socket changes nothing.
        SocketIo socket = sockets.remove(message.getEndpoint());
        if (socket != null) {
            SocketIoCallback callback = socket.getCallback();
            if (callback != null) {
                callback.onDisconnect();
            }
            closeSocket(socket);
        }
    }
}
