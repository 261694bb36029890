/*
 * Callbacks of one namespace, chosen by SocketIoConnection through the message endpoint; the ack
 * argument is null when the sender asked for no acknowledgment, and event args come from the
 * parsed event data.
 */
package com.samsung.smartview.websocket.io.spi;

import org.json.JSONObject;

/**
 * Receives what arrives on one socket.io namespace.
 */
public interface SocketIoCallback {

    void onConnect();

    void onDisconnect();

    void onMessage(String data, SocketIoAcknowledgment ack);

    void onMessage(JSONObject json, SocketIoAcknowledgment ack);

    void on(String event, SocketIoAcknowledgment ack, Object... args);

    void onError(String error);
}
