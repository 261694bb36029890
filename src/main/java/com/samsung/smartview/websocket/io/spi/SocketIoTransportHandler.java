package com.samsung.smartview.websocket.io.spi;

/**
 * Events of a {@link SocketIoTransport}, handled by the connection that opened it.
 */
public interface SocketIoTransportHandler {

    void onTransportConnected();

    void onTransportDisconnected();

    void onTransportConnectFail();

    void onReceiveMessage(SocketIoMessage message);
}
