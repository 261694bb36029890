package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * Callback of one Frame TV request. onError gets the request id, the request or event name and
 * the error text (one of the FrameWrapper error messages).
 */
public interface FrameBaseResponse {

    void onError(String requestId, String event, String message);
}
