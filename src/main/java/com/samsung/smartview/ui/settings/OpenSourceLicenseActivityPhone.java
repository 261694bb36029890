/*
 * Phone variant of the license screen, adding nothing to its parent.
 */
package com.samsung.smartview.ui.settings;

public class OpenSourceLicenseActivityPhone extends OpenSourceLicenseActivity {
}
