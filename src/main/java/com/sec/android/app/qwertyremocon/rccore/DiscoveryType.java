package com.sec.android.app.qwertyremocon.rccore;

/**
 * What the native discovery looks for: remote-controllable TVs, or TVs as media renderers (DMR).
 */
public enum DiscoveryType {
	DISCOVERY_NORMAL,
	DISCOVERY_DMR
}
