package com.pv.twonky.mediacontrol;

/**
 * A pending asynchronous operation.
 */
public interface AsyncOperation {

	/** Cancels the operation; false if it could not be canceled. */
	boolean cancel();

	/** Sets the timeout of the operation in milliseconds. */
	boolean setTimeout(long timeout);
}
