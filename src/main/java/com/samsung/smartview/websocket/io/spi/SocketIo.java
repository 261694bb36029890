package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SocketIo {

    private final URL url;
    private volatile SocketIoCallback callback;
    public volatile SocketIoConnection connection;
    private String namespace;
    private final AtomicBoolean isClosed = new AtomicBoolean(false);
    private SecureContext secureContext;

    /**
     * <p>
     * Creates a socket for the given url. The url path is used as namespace; the root path "/" means an empty
     * namespace.
     * </p>
     * 
     * @param url
     *            A valid socket.io url
     */
    public SocketIo(URL url, SocketIoCallback callback) {
        if (url == null) {
            throw new RuntimeException("url can not be null.");
        }
        this.url = url;
        this.callback = callback;
        this.namespace = this.url.getPath();
        if (namespace.equals("/")) {
            namespace = "";
        }
    }

    public SocketIo(String url) throws MalformedURLException {
        this(new URL(url), null);
    }

    public SocketIo(String url, SocketIoCallback callback) throws MalformedURLException {
        this(new URL(url), callback);
    }

    public SocketIo(URL url) {
        this(url, null);
    }

    /**
     * Sets secure context
     */
    public void setSecureContext(SecureContext secureContext) {
        this.secureContext = secureContext;
    }

    /**
     * Returns secure context
     */
    public SecureContext getSecureContext() {
        return secureContext;
    }

    /**
     * Connects the socket.io connection if no connection has been made so far.
     * 
     * @throws IOException
     */
    public void open() throws IOException {
        if (isClosed.get()) {
            throw new SocketException("Socket was already closed. You can't open it again!!!");
        }
        // ask the singleton socketio instance if anyone has already a connection to the specified host
        this.connection = SocketIoManager.getInstance().registerSocketIo(this);

        if (connection == null) {
            throw new RuntimeException("Socket has no connection");
        }

        connection.openSocket(SocketIo.this);
    }

    /**
     * Disconnects a single socket from SocketManager
     * 
     * @throws IOException
     */
    public void close() throws IOException {
        if (!isClosed.compareAndSet(false, true)) {
            throw new SocketException("Socket already closed. You can't close it again!!!");
        }
        if (connection == null) {
            throw new RuntimeException("Socket has no connection.");
        }
        connection.closeSocket(this);
    }

    /**
     * Returns Url object
     * 
     * @return Url object
     */
    public URL getUrl() {
        return url;
    }

    /**
     * Returns the address of the local endpoint to which this socket is bound.
     * 
     * @return the local endpoint.
     */
    public InetSocketAddress getLocalSocketAddress() {
        return this.connection.getLocalSocketAddress();
    }

    /**
     * 
     * Returns the address of an endpoint to which this socket is connected or null if it is unconnected.
     * 
     * @return the remote endpoint.
     */
    public InetSocketAddress getRemoteSocketAddress() {
        return this.connection.getRemoteSocketAddress();
    }

    /**
     * Replaces the SocketIO callback of this socket.
     * 
     * @param callback
     *            Callback which handles the socket connection with the server.
     */
    public void setCallback(SocketIoCallback callback) {
        this.callback = callback;
    }

    /**
     * Emit Event
     * 
     * @param event
     *            Event Name
     * @param args
     *            Data
     */
    public void emit(String event, Object... args) {
        this.connection.emit(this, event, null, args);
    }

    /**
     * Emit Event
     * 
     * @param event
     *            Event Name
     * @param ack
     *            Acknowledment Interface
     * @param args
     *            Data
     */
    public void emit(String event, SocketIoAcknowledgment ack, Object... args) {
        connection.emit(this, event, ack, args);
    }

    SocketIoCallback getCallback() {
        return callback;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Send JSON Message
     */
    public void send(JSONObject jsonMessage) {
        this.connection.send(this, null, jsonMessage);
    }

    /**
     * Send JSON Acknowledment Message
     * 
     * @param ack
     *            Acknowledment Interface
     */
    public void send(SocketIoAcknowledgment ack, JSONObject jsonMessage) {
        this.connection.send(this, ack, jsonMessage);
    }

    /**
     * Send String Message
     */
    public void send(String string) {
        this.connection.send(this, null, string);
    }

    /**
     * Send String Message and Acknowledment Interface
     * 
     * @param ack
     *            Acknowledment Interface
     */
    public void send(SocketIoAcknowledgment ack, String string) {
        this.connection.send(this, ack, string);
    }

    /**
     * Returns the connectivity status of this socket.
     * 
     * @return the connectivity status of this socket.
     */
    public boolean isConnected() {
        return (this.connection != null && this.connection.isConnected());
    }
}
