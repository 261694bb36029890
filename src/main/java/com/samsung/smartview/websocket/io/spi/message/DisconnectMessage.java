/*
 * Passes the fixed code 0, the endpoint and a null third value to the base message constructor.
 */
package com.samsung.smartview.websocket.io.spi.message;

import com.samsung.smartview.websocket.io.spi.SocketIoMessage;

public class DisconnectMessage extends SocketIoMessage {

    public DisconnectMessage(String endPoint) {
        super(0, endPoint, null);
    }

}
