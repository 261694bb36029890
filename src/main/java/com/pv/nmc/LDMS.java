package com.pv.nmc;

/**
 * Base class for a local media server implementation.
 */
public abstract class LDMS {
	/**
	 * Instance of the registered sub-class.
	 */
	private static LDMS mImplementation;

	/**
	 * Register an implementation of a sub-class.
	 * 
	 * @param implementation
	 *            Instance of a sub-class to register.
	 */
	protected void setImplementation(final LDMS implementation) {
		// Static, so the last registration replaces any earlier one for all callers. Passing null
		// clears it.
		mImplementation = implementation;
	}

	/**
	 * Query the registered implementation of a LDMS.
	 * 
	 * @return the registered LDMS.
	 */
	public static LDMS getLDMS() {
		// Returns null until a sub-class has called setImplementation().
		return mImplementation;
	}

	public static native int tm_ldms_add(final String identifier);

	public static native void tm_ldms_remove(final String identifier);

	public static native void tm_ldms_updated(final String identifier, final String items);

	/*
	 * CALLBACKS
	 */

	/**
	 * Callback for browsing the local server.
	 * 
	 * @param objectId
	 *            Object identifier.
	 * @param filter
	 *            Filter.
	 * @param sortCriteria
	 *            Sort criteria.
	 * @param index
	 *            Start index of the results.
	 * @param count
	 *            Maximum number of results.
	 * @param flags
	 *            Flags.
	 * @return LDMSResult including result code and response.
	 */
	public abstract LDMSResult onBrowseLDMS(final String objectId, final String filter,
			final String sortCriteria, final int index, final int count, final int flags);

	/*
	 * EVENTS
	 */

	/**
	 * Called when the server restarted.
	 */
	public abstract void onServerRestart();
}
