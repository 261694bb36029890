package com.samsung.smartview.service.common;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;

/**
 * Sends remote-control events to the connected TV (EMP for 2014/2015 TVs, MSF for later ones) and
 * reports the TV's events to the subscribed listeners.
 */
public interface EventSender {

    void send(Event event);

    void subscribeListener(IRemoteEventListener remoteEventListener);

    void unSubscribeListener(IRemoteEventListener remoteEventListener);

    AppCache getAppCache();

    boolean getTouchEnabled();

    void sendMouseMove(int x, int y);

    void sendMouseClick(RemoteControl.ClickType clickType);
}
