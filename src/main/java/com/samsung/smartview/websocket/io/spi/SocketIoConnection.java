/*
 * Subclasses drive the lifecycle: handshake stores the session id, connect opens the transport
 * with it, and the transport calls onTransportConnected, which moves state from STATE_CONNECTING
 * to STATE_READY and flushes queued messages. Outgoing emits and sends pass through sendMessage,
 * which queues them until ready; a requested acknowledgment is stored by message id and fired by
 * handleAck. Incoming messages are dispatched by type in onReceiveMessage to the callback of the
 * socket keyed by the message endpoint. shutdown sets STATE_INVALID, clears the shared maps and
 * queue and removes the connection from SocketIoManager.
 */
package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.message.DisconnectMessage;
import com.samsung.smartview.websocket.io.spi.message.EventMessageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One socket.io 0.9 connection to a server, shared by the sockets (namespaces) on it.
 * <p>
 * The handshake is an HTTP GET of /socket.io/1/ answered with "sid:heartbeat:closeTimeout:transports";
 * the transport is then opened at /socket.io/1/&lt;transport&gt;/&lt;sid&gt;. Messages are
 * "type:id:endpoint[:data]" (see {@link SocketIoMessage}); heartbeats are answered, events and
 * messages go to the callback of the socket whose namespace is the message endpoint, and
 * acknowledgments are matched by message id.
 * <p>
 * state: 0 new, 1 handshaking, 2 connecting, 3 ready, 6 closed (obsolete).
 */
public abstract class SocketIoConnection implements SocketIoTransportHandler {

    protected static final int STATE_INIT = 0;
    protected static final int STATE_HANDSHAKE = 1;
    protected static final int STATE_CONNECTING = 2;
    protected static final int STATE_READY = 3;
    protected static final int STATE_INVALID = 6;

    private static final String SOCKET_IO_PATH = "/socket.io/1/";
    /**
     * Used for both the connect and the read timeout of the handshake request, in milliseconds.
     */
    private static final int HANDSHAKE_TIMEOUT = 15 * 1000;

    private final String CLASS_NAME = SocketIoConnection.class.getSimpleName();
    private final Logger logger = Logger.getLogger(SocketIoConnection.class.getName());

    /**
     * Keyed by namespace; the default namespace is the empty string.
     */
    protected final ConcurrentMap<String, SocketIo> sockets = new ConcurrentHashMap<String, SocketIo>();
    protected final AtomicInteger state = new AtomicInteger(STATE_INIT);
    protected final SecureContext secureContext;

    private final URL url;
    private final SocketIoTransport transport;
    /**
     * Holds messages sent while not ready; onTransportConnected drains it.
     */
    private final Queue<SocketIoMessage> outputBuffer = new ConcurrentLinkedQueue<SocketIoMessage>();
    private final Map<Integer, SocketIoAcknowledgment> acknowledgments = new ConcurrentHashMap<Integer, SocketIoAcknowledgment>();
    /**
     * Message ids for acknowledgments start at 1.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Set by handshake and read by connect, so handshake must succeed first or the transport path
     * ends in "null".
     */
    private String sessionId;

    protected SocketIoConnection(URL url, SecureContext secureContext, SocketIoTransport transport) {
        this.url = url;
        this.secureContext = secureContext;
        this.transport = transport;
    }

    protected SocketIoConnection(URL url, SocketIoTransport transport) {
        this(url, null, transport);
    }

    /** Adds the socket and connects when this is the first one. */
    protected abstract void openSocket(SocketIo socketIo) throws IOException;

    protected abstract void handleConnectMessage(SocketIoMessage message);

    protected abstract void handleDisconnectMessage(SocketIoMessage message);

    /**
     * GET /socket.io/1/ and keeps the session id. Closes the connection and throws when the
     * server refuses or does not offer this transport.
     */
    protected void handshake() throws IOException {
        logger.entering(CLASS_NAME, "handshake");
        HttpURLConnection connection = (HttpURLConnection) new URL(url, SOCKET_IO_PATH).openConnection();
        connection.setConnectTimeout(HANDSHAKE_TIMEOUT);
        connection.setReadTimeout(HANDSHAKE_TIMEOUT);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String response = reader.readLine();
            reader.close();
            // For "abc:60:60:websocket,xhr-polling" the session id is "abc" and parts[3] lists the
            // offered transports; an empty body gives no parts and fails the check.
            String[] parts = response != null ? response.split(":") : new String[0];
            if (parts.length < 4 || !Arrays.asList(parts[3].split(",")).contains(transport.getName())) {
                throw new IOException("Bad handshake response: " + response);
            }
            sessionId = parts[0];
        } catch (IOException e) {
            // Any IO failure, the bad-response one included, shuts the connection down, so it is
            // unusable and removed from the manager before the exception reaches the caller.
            shutdown();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens the transport for the session of the handshake, at
     * ws(s)://host:port/socket.io/1/&lt;transport&gt;/&lt;sid&gt;. java.net.URL knows no ws scheme,
     * so the URL gets a handler that only names it (the transport opens the socket itself).
     */
    protected void connect() throws IOException {
        logger.entering(CLASS_NAME, "connect");
        // http maps to ws and https to wss; getPort is -1 when the URL names no port.
        String scheme = "https".equals(url.getProtocol()) ? "wss" : "ws";
        URL transportUrl = new URL(scheme, url.getHost(), url.getPort(),
                SOCKET_IO_PATH + transport.getName() + "/" + sessionId, NAME_ONLY_HANDLER);
        transport.open(transportUrl, secureContext, this);
    }

    /**
     * Passing a handler lets the URL constructor accept the ws and wss schemes, which it would
     * otherwise reject as an unknown protocol.
     */
    private static final URLStreamHandler NAME_ONLY_HANDLER = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            throw new IOException("no stream for " + u);
        }
    };

    /** Disconnects every namespace and ends the connection. */
    protected void close() {
        logger.entering(CLASS_NAME, "close");
        // Disconnect packets go out only when ready; otherwise they would be queued and at once
        // cleared by shutdown. Named namespaces go first and the default one last.
        if (state.get() == STATE_READY) {
            for (SocketIo socket : sockets.values()) {
                if (!"".equals(socket.getNamespace())) {
                    sendMessage(new DisconnectMessage(socket.getNamespace()));
                }
            }
            sendMessage(new DisconnectMessage(""));
        }
        shutdown();
    }

    /** Removes one socket; the connection ends with its last socket. */
    protected void closeSocket(SocketIo socketIo) {
        logger.entering(CLASS_NAME, "closeSocket");
        // The last socket closes the whole connection; otherwise only a named namespace gets its
        // own disconnect packet.
        sockets.remove(socketIo.getNamespace());
        if (sockets.isEmpty()) {
            close();
        } else if (state.get() == STATE_READY && !"".equals(socketIo.getNamespace())) {
            sendMessage(new DisconnectMessage(socketIo.getNamespace()));
        }
    }

    /** Ends the connection at once; it cannot be used again. */
    protected void shutdown() {
        logger.entering(CLASS_NAME, "shutdown");
        // The state is set first, so a concurrent sendMessage queues its message instead of using
        // the transport being shut down.
        state.set(STATE_INVALID);
        transport.shutdown();
        sockets.clear();
        outputBuffer.clear();
        acknowledgments.clear();
        SocketIoManager.getInstance().removeConnection(this);
    }

    /** Sends now when ready, otherwise after the transport connects. */
    protected void sendMessage(SocketIoMessage message) {
        // The lock pairs with the one in onTransportConnected: a message either joins the queue
        // before the flush drains it or sees STATE_READY and is sent directly.
        synchronized (outputBuffer) {
            if (state.get() != STATE_READY) {
                outputBuffer.add(message);
                return;
            }
        }
        try {
            transport.send(message);
        } catch (IOException e) {
            logger.logp(Level.WARNING, CLASS_NAME, "sendMessage", e.getMessage(), e);
            // A failed message goes back to the queue, which is drained again only by the next
            // switch from STATE_CONNECTING to STATE_READY.
            outputBuffer.add(message);
        }
    }

    protected SocketIoCallback findCallback(SocketIoMessage message) {
        // Null when no socket is open on the message's endpoint, in which case the message is
        // dropped.
        SocketIo socket = sockets.get(message.getEndpoint());
        return socket != null ? socket.getCallback() : null;
    }

    void emit(SocketIo socket, String event, SocketIoAcknowledgment ack, Object... args) {
        try {
            String data = new EventMessageData(event, args).toString();
            // The data is built before registerAck runs, so an event that fails to serialize
            // registers no acknowledgment.
            sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_EVENT, registerAck(ack), socket.getNamespace(), data));
        } catch (JSONException e) {
            logger.logp(Level.WARNING, CLASS_NAME, "emit", e.getMessage(), e);
        }
    }

    void send(SocketIo socket, SocketIoAcknowledgment ack, JSONObject json) {
        sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_JSON_MESSAGE, registerAck(ack), socket.getNamespace(),
                json.toString()));
    }

    void send(SocketIo socket, SocketIoAcknowledgment ack, String text) {
        sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_MESSAGE, registerAck(ack), socket.getNamespace(), text));
    }

    /** Message id asking for a data acknowledgment ("n+"), or "" without ack. */
    private String registerAck(SocketIoAcknowledgment ack) {
        // An empty id tells the server no acknowledgment is wanted.
        if (ack == null) {
            return "";
        }
        // The first call gets id 1 and the message id "1+"; the server answers with ack data such
        // as "1+[...]", which handleAck resolves.
        int id = nextId.getAndIncrement();
        acknowledgments.put(id, ack);
        return id + "+";
    }

    /** Acknowledgment that answers a received message carrying an id, null when none is asked. */
    private SocketIoAcknowledgment remoteAck(final SocketIoMessage message) {
        final String id = message.getId();
        // The server asked for no acknowledgment, so the callback gets null.
        if (id.isEmpty()) {
            return null;
        }
        return new SocketIoAcknowledgment() {
            @Override
            public void ack(Object... args) {
                // For id "7+" and the argument "ok" the ack data is 7+["ok"]; with no arguments it
                // is just "7". It goes back on the same endpoint with an empty message id.
                String plainId = id.endsWith("+") ? id.substring(0, id.length() - 1) : id;
                String data = args.length > 0 ? plainId + "+" + new JSONArray(Arrays.asList(args)) : plainId;
                sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_ACK, "", message.getEndpoint(), data));
            }
        };
    }

    /**
     * Drops only the transport (the screen went off); the connection stays registered and is
     * opened again after setConnectionState(STATE_INIT).
     */
    public void ShutdownTransport() {
        // Only the transport stops; state, sockets, queued messages and the manager registration
        // are kept.
        transport.shutdown();
    }

    public void setConnectionState(int connectionState) {
        // Sets any value with no check; connect only leads to STATE_READY if this leaves the state
        // at STATE_CONNECTING when the transport connects.
        state.set(connectionState);
    }

    public boolean isConnected() {
        return state.get() == STATE_READY;
    }

    public String getStringUrl() {
        return url.toString();
    }

    public InetSocketAddress getLocalSocketAddress() {
        return transport.getLocalSocketAddress();
    }

    public InetSocketAddress getRemoteSocketAddress() {
        return transport.getRemoteSocketAddress();
    }

    @Override
    public void onTransportConnected() {
        logger.entering(CLASS_NAME, "onTransportConnected");
        synchronized (outputBuffer) {
            // Proceeds only from STATE_CONNECTING, so a connection already shut down stays closed
            // and the queue is flushed once per connect.
            if (!state.compareAndSet(STATE_CONNECTING, STATE_READY)) {
                return;
            }
            SocketIoMessage message;
            // The queue size is read once so a message that fails and is re-added by sendMessage
            // is not retried in the same loop. The monitor is reentrant, so the sendMessage calls
            // made under this lock do not block.
            for (int pending = outputBuffer.size(); pending > 0 && (message = outputBuffer.poll()) != null; pending--) {
                sendMessage(message);
            }
        }
    }

    @Override
    public void onTransportDisconnected() {
        logger.entering(CLASS_NAME, "onTransportDisconnected");
        // Callbacks are told before shutdown, because shutdown clears the socket map they are read
        // from.
        notifyDisconnect();
        shutdown();
    }

    @Override
    public void onTransportConnectFail() {
        logger.entering(CLASS_NAME, "onTransportConnectFail");
        // Each socket gets onError and then, through notifyDisconnect, onDisconnect.
        for (SocketIo socket : sockets.values()) {
            SocketIoCallback callback = socket.getCallback();
            if (callback != null) {
                callback.onError("transport connect failed");
            }
        }
        notifyDisconnect();
        shutdown();
    }

    private void notifyDisconnect() {
        for (SocketIo socket : sockets.values()) {
            SocketIoCallback callback = socket.getCallback();
            if (callback != null) {
                callback.onDisconnect();
            }
        }
    }

    @Override
    public void onReceiveMessage(SocketIoMessage message) {
        logger.fine("received: " + message);
        SocketIoCallback callback;
        try {
            switch (message.getType()) {
                case SocketIoMessage.TYPE_DISCONNECT:
                    handleDisconnectMessage(message);
                    break;
                case SocketIoMessage.TYPE_CONNECT:
                    handleConnectMessage(message);
                    break;
                case SocketIoMessage.TYPE_HEARTBEAT:
                    // A heartbeat is answered with an empty id and no endpoint.
                    sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_HEARTBEAT, "", null));
                    break;
                case SocketIoMessage.TYPE_MESSAGE:
                    callback = findCallback(message);
                    if (callback != null) {
                        callback.onMessage(message.getData(), remoteAck(message));
                    }
                    break;
                case SocketIoMessage.TYPE_JSON_MESSAGE:
                    callback = findCallback(message);
                    if (callback != null) {
                        // Malformed JSON throws JSONException, caught below, so the message is
                        // logged and dropped.
                        callback.onMessage(new JSONObject(message.getData()), remoteAck(message));
                    }
                    break;
                case SocketIoMessage.TYPE_EVENT:
                    callback = findCallback(message);
                    if (callback != null) {
                        EventMessageData event = new EventMessageData(message.getData());
                        callback.on(event.getEventName(), remoteAck(message), event.getArgs());
                    }
                    break;
                case SocketIoMessage.TYPE_ACK:
                    handleAck(message.getData());
                    break;
                case SocketIoMessage.TYPE_ERROR:
                    callback = findCallback(message);
                    if (callback != null) {
                        callback.onError(message.getData());
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            logger.logp(Level.WARNING, CLASS_NAME, "onReceiveMessage", "Malformed message: " + message, e);
        }
    }

    /** data is "id" or "id+[args]". */
    private void handleAck(String data) throws JSONException {
        // A null payload is ignored.
        if (data == null) {
            return;
        }
        int plus = data.indexOf('+');
        String id = plus >= 0 ? data.substring(0, plus) : data;
        SocketIoAcknowledgment ack;
        try {
            // Removing the entry makes each acknowledgment fire at most once; an id that is not a
            // number is ignored.
            ack = acknowledgments.remove(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return;
        }
        if (ack == null) {
            return;
        }
        Object[] args = new Object[0];
        if (plus >= 0) {
            // For "3+[1,null]" the id is 3 and the args are 1 and Java null, because JSON null is
            // turned into null; without '+' the ack receives an empty array.
            JSONArray array = new JSONArray(data.substring(plus + 1));
            args = new Object[array.length()];
            for (int i = 0; i < array.length(); i++) {
                args[i] = array.isNull(i) ? null : array.get(i);
            }
        }
        ack.ack(args);
    }
}
