package com.samsung.smartview.connection;

/**
 * Result of a connection attempt. response[0] is a {@link ConnectionEvents}; some events carry a
 * second value (PairingInfo, remaining tries).
 */
public interface IConnectionResponse {

    void onComplete(Object... response);
}
