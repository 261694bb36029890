package com.pv.twonky.mediacontrol;

import android.text.TextUtils;

/**
 * 
 * The KnownServer class represents a dlna server with version number.
 *
 */
public class KnownServer {
	private static final String TWONKY_SERVER = "Twonky";

	final private String mName;
	final private String mVersion;

	/**
	 * Factory method for KnownServer objects.
	 * 
	 * @param str Will have a format like: <i>servername space version</i>.
	 * @return KnownServer instance
	 * @throws IllegalArgumentException exception
	 */
	public static KnownServer newInstance(String str) throws IllegalArgumentException {
		if (TextUtils.isEmpty(str)) {
			throw new IllegalArgumentException();
		}

		// Parse the server and version from the string
		int idx = str.lastIndexOf(' ');
		if (idx == -1) {
			throw new IllegalArgumentException();
		}

		return new KnownServer(str.substring(0, idx), str.substring(idx + 1));
	}
	
	public KnownServer(String serverName, String version) {
		mName = serverName;
		mVersion = version;
	}

	/**
	 * Get the server name.
	 * @return The name of this server.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Get the server version.
	 * @return The version of this server.
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Determine whether the server was a Twonky server from the server name.
	 * 
	 * @return true if it was a Twonky server.
	 */
	public boolean isTwonkyServer() {
		if (mName == null) {
			return false;
		}
		// A case-sensitive prefix test, so any name starting with "Twonky" matches.
		return mName.startsWith(TWONKY_SERVER);
	}

}
