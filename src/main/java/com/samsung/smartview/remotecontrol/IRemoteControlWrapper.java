package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;

/**
 * Remote control of the connected TV, whatever its model year: keys, text, voice, touchpad.
 */
public interface IRemoteControlWrapper {

    void setVoiceWorking(boolean isWorking);

    void sendData(String data);

    void sendRemoteCommand(int resid, String operation);

    RemoteControl getRemoteControl();

    void sendVoice(byte[] voiceBuffer);

    void sendMouseClick(RemoteControl.ClickType clickType);

    void sendMouseMove(int x, int y);

    void setRemoteChannelListener(IRemoteChannelListener listener);
}
