package com.samsung.multiscreen.msf20.multiscreen.frame;

/**
 * The membership state of the user signed in on the TV (the subscription_user_details reply):
 * the plan fields plus whether it is active, cancelled, and whether a free trial is still open.
 */
public class FrameSubscriptionUser extends FrameSubscription {

    String description;
    String renewalDate;
    String status;
    boolean subscribed;
    boolean freeTrialAvailable;
    boolean cancelled;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRenewalDate() {
        return renewalDate;
    }

    public void setRenewalDate(String renewalDate) {
        this.renewalDate = renewalDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isFreeTrialAvailable() {
        return freeTrialAvailable;
    }

    public void setFreeTrialAvailable(boolean freeTrialAvailable) {
        this.freeTrialAvailable = freeTrialAvailable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public String toString() {
        return "FrameSubscriptionUser{id=" + id + ", status=" + status + ", subscribed=" + subscribed
                + ", freeTrialAvailable=" + freeTrialAvailable + ", cancelled=" + cancelled
                + ", renewalDate=" + renewalDate + "}";
    }
}
