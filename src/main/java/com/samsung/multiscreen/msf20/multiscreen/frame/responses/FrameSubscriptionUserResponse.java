/*
 * Callback for the user-details reply. user carries the plan fields together with the subscription
 * state, and status is passed beside it as a plain string.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;

/**
 * Reply to get_subscription_user_details.
 */
public interface FrameSubscriptionUserResponse extends FrameBaseResponse {

    void onResponse(String requestId, String event, FrameSubscriptionUser user, String status);
}
