/*
 * Declares what the rest of the program asks of a remote-control link to a TV: connecting to a
 * Device, sending key events, pointer moves and clicks, text and a PIN, querying touch and voice
 * support, and adding or removing connection listeners.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;

/**
 * A provider that connects to a TV and sends it remote-control input.
 */
public interface RemoteProvider {

	void connect(Device device);

	void connectRemote(Device device);

	void sendRemoteCommand(Event event);

	void sendMouseMove(int x, int y);

	void sendMouseClick(RemoteControl.ClickType type);

	boolean isTouchEnabled();

	boolean isVoiceSupported();

	void sendData(String data);

	void sendPinCode(String pin);

	void registerConnectionControllerListener(ConnectionListener listener);

	void unRegisterConnectionControllerListener(ConnectionListener listener);
}
