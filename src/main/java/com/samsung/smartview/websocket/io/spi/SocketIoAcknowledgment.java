package com.samsung.smartview.websocket.io.spi;

/**
 * Acknowledgment of a socket.io message: called with the arguments the other side acknowledged
 * with.
 */
public interface SocketIoAcknowledgment {

    void ack(Object... args);
}
