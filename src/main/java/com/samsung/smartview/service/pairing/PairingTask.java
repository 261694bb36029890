package com.samsung.smartview.service.pairing;

import java.util.concurrent.Future;

/**
 * A running pairing: the step sequence and the handler waiting for its result.
 */
public class PairingTask {

    private final String hostIp;
    private final String pinCode;
    private final Future<?> pairingFuture;
    private final Future<?> responseFuture;

    public PairingTask(String hostIp, String pinCode, Future<?> pairingFuture, Future<?> responseFuture) {
        this.hostIp = hostIp;
        this.pinCode = pinCode;
        this.pairingFuture = pairingFuture;
        this.responseFuture = responseFuture;
    }

    /**
     * Interrupts the steps and the handler; the callback is then not called.
     */
    public void cancel() {
        pairingFuture.cancel(true);
        responseFuture.cancel(true);
    }

    @Override
    public String toString() {
        return "PairingTask{hostIp=" + hostIp + ", withPin=" + (pinCode != null) + "}";
    }
}
