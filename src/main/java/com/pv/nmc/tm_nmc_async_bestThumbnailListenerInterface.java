package com.pv.nmc;

// Receives the result of an asynchronous best-thumbnail lookup; sizes are "WxH".
public interface tm_nmc_async_bestThumbnailListenerInterface {
	void resultCallback(int iid, int origType, String uri, String originalSize, String scaledSize, int result);
}
