package com.samsung.smartview.partymode.control;

/**
 * Answer of the party-mode support check.
 */
public interface PartyModeSupportRequestCallback {

    void onSuccess(PartyModeResponse success);

    void onError(PartyModeResponse error);
}
