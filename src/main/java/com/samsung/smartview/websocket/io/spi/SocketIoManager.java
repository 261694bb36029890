/*
 * Keeps one shared socket.io connection per scheme and authority, so sockets to the same host and
 * port reuse a single transport. registerSocketIo looks up or creates that connection, choosing
 * the single-socket or multi-socket kind from the namespace of the socket that arrives first.
 * Every new connection gets its own WebSocketTransport, and removeConnection drops a connection
 * from the map.
 */
package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.websocket.io.impl.javawebsocket.WebSocketTransport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SocketIoManager {

    private final ConcurrentMap<String, SocketIoConnection> socketIoConnectionMap = new ConcurrentHashMap<String, SocketIoConnection>();

    private SocketIoManager() {

    }

    public static SocketIoManager getInstance() {
        return SocketIoManagerHolder.INSTANCE;
    }

    SocketIoConnection registerSocketIo(SocketIo socket) {
        SocketIoConnection newConnection;
        String connectionKey = socket.getUrl().getProtocol() + "://" + socket.getUrl().getAuthority();

        // check if we already have a connection
        SocketIoConnection ioConnection = socketIoConnectionMap.get(connectionKey);
        if (ioConnection == null) {
            try {
                // The first socket decides the connection kind for the whole key. A root socket
                // creates a SingleSocketIoConnection, which later rejects namespaced sockets to
                // the same host.
                if (socket.getNamespace().equals("")) {
                    // create new connection if we do not have one yet
                    newConnection = new SingleSocketIoConnection(new URL(connectionKey), socket.getSecureContext(),
                            defaultSocketIoTransport());
                } else {
                    newConnection = new MultiSocketIoConnection(new URL(connectionKey), socket.getSecureContext(),
                            defaultSocketIoTransport());
                }
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
            // Two threads may both build a connection. putIfAbsent keeps only the first one
            // stored, and returns it to every later caller.
            ioConnection = socketIoConnectionMap.putIfAbsent(connectionKey, newConnection);
            if (ioConnection == null) { // no other thread won the race before us
                ioConnection = newConnection;
            } else { // another thread won the race before us
                // The losing connection was never put in the map, so it is shut down and the
                // stored one is returned instead.
                newConnection.shutdown();
            }
        }

        return ioConnection;
    }

    void removeConnection(SocketIoConnection connection) {
        // Removal uses the connection's own getStringUrl() as the key, so it only matches when
        // that string equals the key built in registerSocketIo.
        socketIoConnectionMap.remove(connection.getStringUrl());
    }

    private SocketIoTransport defaultSocketIoTransport() {
        return new WebSocketTransport();
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance lazily
     * and safely across threads without locking.
     */
    private static final class SocketIoManagerHolder {

        private static final SocketIoManager INSTANCE = new SocketIoManager();

        private SocketIoManagerHolder() {
        }

    }
}
