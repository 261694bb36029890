/*
 * Builds the Event objects for each remote control operation and stores their arguments in the
 * event bundle under the entity names inherited from RemoteControlPNames. Key events carry a view
 * id, an operation label and a hold flag. Touch events carry a label and coordinates as text, and
 * the remaining events carry only their operation.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.Coordinates;

public final class RemoteControlEventHelper implements RemoteControlPNames {

    /**
     * Only the static factories are used, so no instance is ever made.
     */
    private RemoteControlEventHelper() {
    }

    public static Event createSendRemoteKeyEvent(final String key,
                                                 final KeyOperation keyOperation, boolean voiceKey) {
        // A name with no mapped view id gives -1, and that -1 is still placed in the event.
        int id = CommandInfo.getIdByKey(key);

        return createSendRemoteKeyEvent(id, keyOperation, voiceKey);
    }

    public static Event createSendRemoteKeyEvent(final int id,
                                                 final KeyOperation keyOperation, boolean voiceKey) {
        final Event e = new Event(RemoteControlOperation.SEND_REMOTE_KEY);

        e.getBundle().putInt(KEY_ID_ENTITY, id);
        e.getBundle().putString(KEY_OPERATION_ENTITY, keyOperation.getName());
        // The voiceKey argument is what the hold entity records.
        e.getBundle().putBoolean(KEY_HOLD_ENTITY, voiceKey);

        return e;
    }

    public static Event createCreateTouchDeviceEvent() {
        return new Event(RemoteControlOperation.CREATE_TOUCH_DEVICE);
    }

    public static Event createProcessTouchDeviceEvent(final TouchOperation touchOperation, final Coordinates coordinates) {
        final Event e = new Event(RemoteControlOperation.PROCESS_TOUCH_DEVICE);

        e.getBundle().putString(TOUCH_OPERATION_ENTITY, touchOperation.getName());
        // Coordinates travel as their toString text, so the receiver must parse that format.
        e.getBundle().putString(COORDINATES_ENTITY, coordinates.toString());

        return e;
    }

    public static Event createDestroyTouchDeviceEvent() {
        return new Event(RemoteControlOperation.DESTROY_TOUCH_DEVICE);
    }

    public static Event createSendKeyStringEvent(final String keyString) {
        final Event e = new Event(RemoteControlOperation.SEND_KEY_STRING);

        e.getBundle().putString(KEY_STRING_ENTITY, keyString);
        return e;
    }

    public static Event createSendInputEndEvent() {
        return new Event(RemoteControlOperation.SEND_INPUT_END);
    }
}
