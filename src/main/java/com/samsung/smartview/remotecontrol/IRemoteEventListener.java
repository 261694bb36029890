package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;

/**
 * Events of the remote channel (keyboard, voice, disconnect). data is the app cache or the
 * event's value; inputType is set for keyboard events of MSF TVs.
 */
public interface IRemoteEventListener {

    void onRemoteEvent(RemoteEvents event, Object data, RemoteControl.InputType inputType);
}
