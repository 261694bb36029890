/*
 * Passes the fixed code 6, the id, an empty string and the data to the base message constructor.
 */
package com.samsung.smartview.websocket.io.spi.message;

import com.samsung.smartview.websocket.io.spi.SocketIoMessage;

public class AckMessage extends SocketIoMessage {

    public AckMessage(String id, String data) {
        super(6, id, "", data);
    }

}
