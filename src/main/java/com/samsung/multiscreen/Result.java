package com.samsung.multiscreen;

/**
 * Callback of an asynchronous SDK call; exactly one of the methods is called, on the main thread.
 */
public interface Result<T> {
	void onSuccess(T result);

	void onError(Error error);
}
