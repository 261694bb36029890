package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * Reply to get_sso_login_status: whether a user is signed in to the vendor account on the TV.
 */
public interface FrameSSOLoginResponse extends FrameBaseResponse {

    void onResponse(String requestId, boolean isLoggedIn);
}
