/*
 * Callbacks for the MSF remote channel: connect and disconnect events carrying a Client, errors,
 * and a ready signal.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Error;

/**
 * State of the MSF remote channel.
 */
public interface IRemoteChannelListener {

    void onConnect(Client client);

    void onDisconnect(Client client);

    void onClientConnect(Client client);

    void onClientDisconnect(Client client);

    void onError(Error error);

    void onReady();
}
