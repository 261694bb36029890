package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

/**
 * Receives the store access token, or the error that stopped getting one (token null).
 */
public interface FrameAuthCallbackIf {

    void onGetToken(FrameAuthError authError, String token);
}
