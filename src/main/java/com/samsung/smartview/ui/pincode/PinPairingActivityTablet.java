/*
 * Tablet variant of PinPairingActivity that inherits all of its behaviour unchanged.
 */
package com.samsung.smartview.ui.pincode;

public class PinPairingActivityTablet extends PinPairingActivity {
}
