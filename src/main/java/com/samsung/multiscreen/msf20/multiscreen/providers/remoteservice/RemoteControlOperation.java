package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant's name is the opCode string on the wire. It differs from the Java constant name,
 * e.g. SEND_REMOTE_KEY is sent as "SendRemoteKey".
 */
public enum RemoteControlOperation implements Operation, RemoteControlPNames {
    /**
     *
     opCode 		Operation code, the value is “SendRemoteKey”

     Element 	Description
     KeyID 	Key ID on the soft keypad.
     KeyOperation	Key action on the soft keypad: Click, Press or Release.
     */
    SEND_REMOTE_KEY("SendRemoteKey"),

    /**
     *
     opCode 		Operation code, the value is “CreateTouchDevice”
     */
    CREATE_TOUCH_DEVICE("CreateTouchDevice"),

    /**
     *
     opCode 		Operation code, the value is “ProcessTouchDevice”

     Element 	Description
     TouchOperation 	Method of operation in the event of a touch.
     Coordinates 	Coordinates
     */
    PROCESS_TOUCH_DEVICE("ProcessTouchDevice"),

    /**
     *
     opCode 	Operation code, the value is “DestroyTouchDevice”
     */
    DESTROY_TOUCH_DEVICE("DestroyTouchDevice"),


    /**
     * Send Key String
     *
     opCode 	Operation code, the value is “SendKeyString”
     Element 	Description
     KeyString 	A key input string value.
     */
    SEND_KEY_STRING("SendKeyString"),

    /**
     * Input End Command
     *
     opCode 	Operation code, the value is “SendInputEnd”
     */
    SEND_INPUT_END("SendInputEnd");


    private final String name;

    /**
     * Keyed by opCode string, not by constant name. Two constants with the same string would leave
     * only the later one reachable.
     */
    private static final Map<String, RemoteControlOperation> MAP_BY_NAME;

    static {
        MAP_BY_NAME = new HashMap<String, RemoteControlOperation>();

        for (RemoteControlOperation value : RemoteControlOperation.values()) {
            MAP_BY_NAME.put(value.name, value);
        }
    }

    /**
     * Returns null for an unknown or null opCode, because HashMap accepts a null key.
     */
    public static RemoteControlOperation fromValue(String name) {
        return MAP_BY_NAME.get(name);
    }

    private RemoteControlOperation(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
