package com.samsung.smartview.service.emp.spi.socket;

import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;

/**
 * Receives socket events of the types it subscribed for.
 */
public interface WebSocketEventListener {

    void onEvent(SocketEventType type, Object... args);
}
