/*
 * Holds one membership plan, with every field kept as the string the TV sent, including price and
 * duration. FrameSubscriptionUser extends it with the signed-in user's state.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

/**
 * One membership plan offered by the TV (an entry of the subscription_list reply).
 */
public class FrameSubscription {

    /**
     * The fields are package-private, so other classes of this package can read them directly.
     * FrameSubscriptionUser.toString reads id this way.
     */
    String id;
    String title;
    String currency;
    /**
     * currency and price have setters but no getters. Only display_currency and display_price
     * below are exposed for reading, so the raw pair is never read from outside this package.
     */
    String price;
    String duration;
    String index;
    String freeTrialDuration;
    String update_dt;
    String display_currency;
    String display_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getFreeTrialDuration() {
        return freeTrialDuration;
    }

    public void setFreeTrialDuration(String freeTrialDuration) {
        this.freeTrialDuration = freeTrialDuration;
    }

    public void setUpdate_dt(String update_dt) {
        this.update_dt = update_dt;
    }

    public String getDisplay_currency() {
        return display_currency;
    }

    public void setDisplay_currency(String display_currency) {
        this.display_currency = display_currency;
    }

    public String getDisplay_price() {
        return display_price;
    }

    public void setDisplay_price(String display_price) {
        this.display_price = display_price;
    }
}
