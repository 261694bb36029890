package com.pv.twonky.mediacontrol;

/**
 * Told when a blocking operation runs past its interval.
 */
public interface ProgressListener {

	/**
	 * @param elapsed the time elapsed so far.
	 * @return false to abort the operation.
	 */
	boolean onTimeout(int elapsed);
}
