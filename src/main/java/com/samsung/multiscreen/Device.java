/*
 * Reads the TV's device description from a JSONObject wrapped at construction. Each string getter
 * returns the value under one key, or null when the key is absent or JSON null; each is* flag is
 * true only for the text "true" in any letter case.
 */
package com.samsung.multiscreen;

import org.json.JSONObject;

/**
 * The TV's own description: the "device" object of the service description at /api/v2/.
 * Flags arrive as "true"/"false" strings.
 */
public class Device {
	private final JSONObject json;

	Device(JSONObject json) {
		// A null description becomes an empty object, so the getters return null or false instead
		// of throwing.
		this.json = json != null ? json : new JSONObject();
	}

	private String get(String key) {
		// isNull covers both absent keys and JSON null; checking it first keeps optString from
		// returning the text "null". Non-string values come back as their text.
		return json.isNull(key) ? null : json.optString(key, null);
	}

	private boolean flag(String key) {
		// equalsIgnoreCase(null) is false, so a missing flag reads as false, while "True" and
		// "TRUE" count as set.
		return "true".equalsIgnoreCase(get(key));
	}

	public String getId() {
		return get("id");
	}

	public String getName() {
		return get("name");
	}

	public String getType() {
		return get("type");
	}

	public String getDescription() {
		return get("description");
	}

	public String getModel() {
		return get("model");
	}

	public String getModelName() {
		return get("modelName");
	}

	public String getFirmwareVersion() {
		return get("firmwareVersion");
	}

	public String getNetworkType() {
		return get("networkType");
	}

	public String getSsid() {
		return get("ssid");
	}

	public String getIp() {
		return get("ip");
	}

	public String getWifiMac() {
		return get("wifiMac");
	}

	public String getCountryCode() {
		return get("countryCode");
	}

	public String getResolution() {
		return get("resolution");
	}

	public String getUdn() {
		return get("udn");
	}

	public String getDuid() {
		return get("duid");
	}

	public String getOS() {
		return get("OS");
	}

	public String getDeveloperMode() {
		return get("developerMode");
	}

	public String getDeveloperIP() {
		return get("developerIP");
	}

	public boolean isSmartHubAgreement() {
		return flag("smartHubAgreement");
	}

	public boolean isGamepadSupport() {
		return flag("GamePadSupport");
	}

	public boolean isVoiceSupport() {
		return flag("VoiceSupport");
	}

	public boolean isTokenAuthSupport() {
		return flag("TokenAuthSupport");
	}

	@Override
	public String toString() {
		return "Device" + json;
	}
}
