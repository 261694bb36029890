package com.samsung.smartview.ui.remotecontrol;

/**
 * The Class RemoteControlActivityPhone.
 */
public class RemoteControlActivityPhone extends RemoteControlActivity {
    // empty
}
