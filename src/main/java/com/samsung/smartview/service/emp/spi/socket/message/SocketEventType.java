/*
 * Lists the socket event types with their wire names and maps a received name back to its constant
 * through a lookup table filled once in the static block.
 */
package com.samsung.smartview.service.emp.spi.socket.message;

import java.util.HashMap;
import java.util.Map;

public enum SocketEventType {

    CONNECT("connect"),
    DISCONNECT("disconnect"),
    CALL_COMMON("callCommon"),
    RECEIVE_COMMON("receiveCommon"),
    REGISTER_PUSH("registerPush"),
    RECEIVE_PUSH("receivePush");

    private static final Map<String, SocketEventType> ACTION_TYPE_MAP = new HashMap<String, SocketEventType>();

    static {
        for (SocketEventType reason : SocketEventType.values()) {
            ACTION_TYPE_MAP.put(reason.eventName, reason);
        }
    }

    private final String eventName;

    private SocketEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Lookup is exact and case-sensitive, e.g. "receivePush" gives RECEIVE_PUSH; an unknown or
     * null name returns null.
     */
    static public SocketEventType fromAction(String action) {
        return ACTION_TYPE_MAP.get(action);
    }
}
