package com.samsung.smartview.partymode.control;

/**
 * Outcome of the party-mode support check against the TV's applications endpoint.
 */
public enum PartyModeResponse {
    SUCCESS, SERVER_NOTSTARTED, OTHER
}
