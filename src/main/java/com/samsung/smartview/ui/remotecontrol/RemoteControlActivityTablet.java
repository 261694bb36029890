package com.samsung.smartview.ui.remotecontrol;

/**
 * The Class RemoteControlActivityTablet.
 */
public class RemoteControlActivityTablet extends RemoteControlActivity {
    // empty
}
