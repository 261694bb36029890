/*
 * Passes the fixed code 1, the endpoint and a null third value to the base message constructor.
 */
package com.samsung.smartview.websocket.io.spi.message;

import com.samsung.smartview.websocket.io.spi.SocketIoMessage;

public class ConnectMessage extends SocketIoMessage {

    public ConnectMessage(String endPoint) {
        super(1, endPoint, null);
    }
}
