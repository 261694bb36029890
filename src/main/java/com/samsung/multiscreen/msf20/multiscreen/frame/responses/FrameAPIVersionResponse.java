package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * Reply to get_api_version: the art app's API version string.
 */
public interface FrameAPIVersionResponse extends FrameBaseResponse {

    void onResponse(String requestId, String version);
}
