package com.samsung.smartview.remotecontrol;

/**
 * Events of the remote channel passed to {@link IRemoteEventListener}.
 */
public enum RemoteEvents {
    DISCONNECT,
    REMOTE_READY,
    SHOW_KEYBOARD,
    HIDE_KEYBOARD,
    SYNC_KEYBOARD,
    VOICE_HIDE,
    VOICE_INACTIVE,
    VOICE_PROCESSING,
    VOICE_RECORDING
}
