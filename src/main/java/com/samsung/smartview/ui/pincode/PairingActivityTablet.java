package com.samsung.smartview.ui.pincode;

/**
 * Adds nothing. It behaves exactly like PairingActivity under its own class name.
 */
public class PairingActivityTablet extends PairingActivity {
}
