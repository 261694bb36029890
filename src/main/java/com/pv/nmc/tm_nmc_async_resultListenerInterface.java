package com.pv.nmc;

// Receives the result of an asynchronous native command.
public interface tm_nmc_async_resultListenerInterface<T> {
	void resultCallback(int id, int seq, T result, int resultCode);
}
