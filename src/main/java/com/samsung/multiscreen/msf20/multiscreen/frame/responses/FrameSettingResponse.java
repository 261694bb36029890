package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * Reply to a get/set setting request (art mode, brightness, colour temperature, motion timer,
 * motion sensitivity, speaker, brightness sensor).
 */
public interface FrameSettingResponse extends FrameBaseResponse {

    void onResponse(String requestId, String event, FrameSettingsResponseData data);
}
