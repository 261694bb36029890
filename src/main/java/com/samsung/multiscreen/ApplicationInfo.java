package com.samsung.multiscreen;

import java.util.Map;

/**
 * State of an application on the TV, as the TV reports it ({"id", "name", "running", "visible",
 * "version", ...}). toString lists every reported field as key=value.
 */
public class ApplicationInfo {
	private final Map<String, Object> info;

	ApplicationInfo(Map<String, Object> info) {
		this.info = info;
	}

	public String getId() {
		return String.valueOf(info.get("id"));
	}

	public String getName() {
		return (String) info.get("name");
	}

	public String getVersion() {
		return (String) info.get("version");
	}

	public boolean isRunning() {
		return Boolean.parseBoolean(String.valueOf(info.get("running")));
	}

	public boolean isVisible() {
		return Boolean.parseBoolean(String.valueOf(info.get("visible")));
	}

	@Override
	public String toString() {
		return "ApplicationInfo" + info;
	}
}
