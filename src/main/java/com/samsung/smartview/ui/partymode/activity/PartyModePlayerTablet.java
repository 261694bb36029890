/*
 * A PartyModePlayer under its own class name, adding no behavior.
 */
package com.samsung.smartview.ui.partymode.activity;

public class PartyModePlayerTablet extends PartyModePlayer {

}
