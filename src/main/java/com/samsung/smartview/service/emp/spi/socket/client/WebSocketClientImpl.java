/*
 * Wraps a Socket.IO connection and fans its callbacks out to listeners registered per event type.
 * The constructor installs an inner callback on the socket and creates one concurrent sorted set
 * for each SocketEventType, so every type has a set before any subscription. Connect and
 * disconnect go to listeners of the matching type, named events are mapped to a type through
 * SocketEventType.fromAction and passed on with their arguments, and plain messages and errors are
 * only logged. Outgoing events are emitted under their wire name.
 */
package com.samsung.smartview.service.emp.spi.socket.client;

import com.samsung.smartview.service.emp.spi.socket.WebSocketEventListener;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.websocket.io.spi.SocketIo;
import com.samsung.smartview.websocket.io.spi.SocketIoAcknowledgment;
import com.samsung.smartview.websocket.io.spi.SocketIoCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WebSocketClientImpl implements WebSocketClient {

    private static final String CLASS_NAME = WebSocketClientImpl.class.getSimpleName();

    private final Logger logger = Logger.getLogger(WebSocketClientImpl.class.getName());

    public final SocketIo socketIO;
    /**
     * A listener may sit in several of these sets at once, one per type it subscribed to.
     */
    private final Map<SocketEventType, NavigableSet<WebSocketEventListener>> listeners;

    public WebSocketClientImpl(SocketIo socketIO) {

        this.socketIO = socketIO;
        this.socketIO.setCallback(new InnerSocketIoCallback());

        listeners = new EnumMap<SocketEventType, NavigableSet<WebSocketEventListener>>(SocketEventType.class);
        for (SocketEventType type : SocketEventType.values()) {
            // The comparator orders by hashCode, so two listeners with equal hash codes compare as
            // equal and the set keeps only the first; removal likewise finds a listener by its
            // hash code. A skip-list set lets dispatch iterate while other threads subscribe or
            // unsubscribe.
            listeners.put(type, new ConcurrentSkipListSet<WebSocketEventListener>(new Comparator<WebSocketEventListener>() {
                @Override
                public int compare(WebSocketEventListener o1, WebSocketEventListener o2) {
                    return o1.hashCode() - o2.hashCode();
                }
            }));
        }
    }

    @Override
    public URL getUrl() {
        return socketIO.getUrl();
    }

    @Override
    public String getLocalAddress() {
        return getInetAddress(socketIO.getLocalSocketAddress());
    }

    @Override
    public String getRemoteAddress() {
        return getInetAddress(socketIO.getRemoteSocketAddress());
    }

    /**
     * Returns an empty string when no socket address is known or it has no resolved IP, otherwise
     * the textual IP address.
     */
    private String getInetAddress(InetSocketAddress socketAddress) {

        if (socketAddress == null) return "";

        InetAddress inetAddress = socketAddress.getAddress();
        if (inetAddress == null) return "";

        return inetAddress.getHostAddress();
    }

    @Override
    public void emit(SocketEventType event, Object... args) {
        socketIO.emit(event.getEventName(), args);
    }

    @Override
    public void subscribeEventListener(EnumSet<SocketEventType> events, WebSocketEventListener listener) {

        for (SocketEventType event : events) {
            NavigableSet<WebSocketEventListener> set = listeners.get(event);
            if (set != null) set.add(listener);
        }
    }

    @Override
    public void unSubscribeEventListener(WebSocketEventListener listener) {

        // Removes the listener from every type's set; sets that do not hold it are left unchanged.
        for (NavigableSet<WebSocketEventListener> listeners : listeners.values()) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean isConnected() {
        return socketIO.isConnected();
    }

    @Override
    public void open() throws IOException {
        logger.info("Open socket...");
        socketIO.open();
    }

    @Override
    public void close() throws IOException {
        logger.info("Close socket...");
        // Closing only when connected makes a close before open, or a second close, do nothing.
        if (socketIO.isConnected()) socketIO.close();
    }

    private class InnerSocketIoCallback implements SocketIoCallback {

        @Override
        public void onConnect() {

            logger.fine("Connected to WebSocket!!!");

            // Listeners are called in hash-code order, on the thread that delivers the callback.
            for (WebSocketEventListener listener : listeners.get(SocketEventType.CONNECT)) {
                listener.onEvent(SocketEventType.CONNECT);
            }
        }

        @Override
        public void onDisconnect() {

            logger.fine("Disconnected from WebSocket!!!");

            for (WebSocketEventListener listener : listeners.get(SocketEventType.DISCONNECT)) {
                listener.onEvent(SocketEventType.DISCONNECT);
            }
        }

        /**
         * Plain messages are logged only and reach no listener.
         */
        @Override
        public void onMessage(String data, SocketIoAcknowledgment ack) {
            logger.entering(CLASS_NAME, "onMessage", data);
        }

        @Override
        public void onMessage(JSONObject json, SocketIoAcknowledgment ack) {
            logger.entering(CLASS_NAME, "onMessage", json);
        }

        @Override
        public void on(String event, SocketIoAcknowledgment ack, Object... args) {

            logger.entering(CLASS_NAME, "on", event);

            // An unknown event name yields a null type, and EnumMap.get(null) returns null, so
            // such events are dropped at the check below.
            SocketEventType type = SocketEventType.fromAction(event);
            NavigableSet<WebSocketEventListener> set = listeners.get(type);
            if (set == null) return;

            for (WebSocketEventListener listener : set) {
                // Arguments pass through untouched, e.g. a receivePush event reaches RECEIVE_PUSH
                // listeners with its payload as args.
                listener.onEvent(type, args);
            }
        }

        @Override
        public void onError(String error) {
            logger.logp(Level.SEVERE, CLASS_NAME, "onError", error);
        }
    }
}
