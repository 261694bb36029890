package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

import java.util.List;

/**
 * Reply to a content, matte or image request: the reply event and the items it names.
 */
public interface FrameDataResponse extends FrameBaseResponse {

    void onResponse(String requestId, String event, List<FrameContentItem> frameContentItems);
}
