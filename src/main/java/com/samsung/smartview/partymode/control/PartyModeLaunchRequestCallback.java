package com.samsung.smartview.partymode.control;

/**
 * Answer of a party-mode widget request on the TV: a Boolean on success, the SDK error otherwise.
 */
public interface PartyModeLaunchRequestCallback {

    void onSuccess(Object success);

    void onError(Object error);
}
