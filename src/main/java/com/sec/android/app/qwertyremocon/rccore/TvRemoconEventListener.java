package com.sec.android.app.qwertyremocon.rccore;

/**
 * Callbacks of the native remote core, forwarded by TvRemoconApi.
 */
public interface TvRemoconEventListener {

	/**
	 * Event ids of the native remote core; the native side reports the ordinal.
	 */
	enum RCEventID {
		MSG_INVALID,
		MSG_UPNP_DEVICE_ADDED,
		MSG_UPNP_DEVICE_DELETED,
		MSG_TV_CONNECT_SUCCESS,
		MSG_TV_CONNECT_FAIL,
		MSG_TV_DISCONNECT,
		MSG_AUTHENTICATE,
		MSG_AUTH_DENY,
		MSG_AUTH_FAIL,
		MSG_AUTH_FULL,
		MSG_AUTH_AUTOCONNECT_TIMEOUT,
		MSG_KEYBOARD_SYNC,
		MSG_TV_STATUS_KEYBOARD,
		MSG_TV_STATUS_REMOCON,
		MSG_APP_EXIT;

		public int getInt() {
			return ordinal();
		}

		/** The event with this id, MSG_INVALID for an unknown id. */
		public static RCEventID getMSG(int id) {
			RCEventID[] values = values();
			return id >= 0 && id < values.length ? values[id] : MSG_INVALID;
		}
	}

	void onDeviceDiscoveryCallback(RCEventID eventId, TVINFO tvinfo);

	void onCommandResultCallback(RCEventID eventId, int requestId, int result, String str, byte[] data);
}
