package com.samsung.smartview.service.emp.spi.socket.message.request;

import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;

import java.util.Arrays;

/**
 * 
 * Class that represents socket request payload, which is represented and send by the service.
 *
 */
public class SocketRequest {

    private final SocketEventType socketEventType; // represents socket event that can be sent
    private final Object[] args; // arg of the corresponding event

    public SocketRequest(SocketEventType socketEventType, Object... args) {
        this.socketEventType = socketEventType;
        this.args = Arrays.copyOf(args, args.length);
    }

    public SocketEventType getSocketEventType() {
        return socketEventType;
    }

    public Object[] getArgs() {
        return args;
    }

}
