package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;

import java.util.logging.Logger;

/**
 * No-op defaults, so each subclass overrides only the channels its TV generation supports.
 */
public abstract class BaseRemoteControl implements IRemoteControlWrapper {

	protected final Logger logger = Logger.getLogger(BaseRemoteControl.class.getName());
	/**
	 * Only stored. No sender in these classes reads it.
	 */
	private boolean voiceWorking = false;

	/**
	 * Sets whether voice recognition is in process.
	 * @param isWorking - if is true, then voice recognition in process, else -voice recognition not in process.
	 */
	@Override
	public void setVoiceWorking(boolean isWorking) {
		this.voiceWorking = isWorking;
	}

	public boolean isVoiceWorking() {
		return voiceWorking;
	}

	/**
	 * Returns an instance to an RemoteControl for interacting with a device.
	 * 
	 * @return an instance to an RemoteControl for interacting with a device.
	 */
	public RemoteControl getRemoteControl() {
		// Null unless a subclass overrides it, so callers must check the result.
		return null;
	}

	/**
	 * Sends data to the Softboard of the remote device.
	 * 
	 * @param uniCodestring the data to be sent to the Softboard.
	 */
	public void sendData(String uniCodestring) {
	}

	/**
	 * Sends a remote command.
	 * 
	 * @param resid - The resource identifier for a specific command.
	 * @param operation - The operation associated with the command.
	 * 
	 * @see RemoteOperationType
	 */
	public void sendRemoteCommand(int resid, String operation) {
	}

	/**
	 * Sends a voice command.
	 * 
	 * @param voiceBuffer byte array containing sequence of samples encoded in a specific format.
	 */
	public void sendVoice(byte[] voiceBuffer) {
	}

	/**
	 * Sends a mouse click to the device.
	 * 
	 * @param clickType A value from the RemoteControl.ClickType enumeration.
	 */
	public void sendMouseClick(RemoteControl.ClickType clickType) {
	}

	/**
	 * Sends a mouse move command to the device.
	 * 
	 * @param x The current x position of the mouse.
	 * @param y The current y position of the mouse.
	 */
	public void sendMouseMove(int x, int y) {
	}

	/**
	 * Sets an IRemoteChannelListener for this remote control.
	 */
	public void setRemoteChannelListener(IRemoteChannelListener listener) {
	}

}
