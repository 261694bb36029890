/*
 * Declares the calls for one TV connection: start it, supply a PIN or token, cancel the attempt,
 * PIN entry or timeout, disconnect, and attach a remote-channel listener.
 */
package com.samsung.smartview.connection;

import com.samsung.smartview.remotecontrol.IRemoteChannelListener;

/**
 * Connection to one TV: connect, PIN input, cancel, disconnect.
 */
public interface IConnectionController {

    void connectToTV();

    void cancelConnectionProcess();

    void cancelPinCodeInput();

    void cancelConnectionTimeout();

    void setPinCode(String pinCode);

    void setToken(String token);

    void disconnect();

    void setRemoteChannelListener(IRemoteChannelListener remoteChannel);
}
