package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;

import java.util.List;

/**
 * Reply to subscription_list, subscribe and unsubscribe. The list is null when the TV offers no
 * plan and empty for replies that carry none.
 */
public interface FrameSubscriptionResponse extends FrameBaseResponse {

    void onResponse(String requestId, String event, List<FrameSubscription> subscriptions, String status);
}
