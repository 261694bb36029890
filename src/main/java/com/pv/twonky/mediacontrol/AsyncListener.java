package com.pv.twonky.mediacontrol;

/**
 * Receives the result of an asynchronous operation.
 *
 * @param <T> the type of the result.
 */
public interface AsyncListener<T> {

	/**
	 * @param operation the operation that finished.
	 * @param result the result code.
	 * @param data the result; {@code null} if the operation did not succeed.
	 */
	void onAsyncResult(AsyncOperation operation, MediaControlResult result, T data);
}
