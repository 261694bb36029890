package com.samsung.multiscreen.msf20.multiscreen.connection;

/**
 * A connection listener that is also told how many PIN tries are left after a wrong PIN.
 */
public interface PinParingListener extends ConnectionListener {

    void onIncorrectPin(int remainingTries);
}
