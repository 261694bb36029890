package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.utils.Log;

/*
 * Abstract implementation for FrameStoreCallbackIf.
 */
public abstract class AbstractFrameStoreCallback implements FrameStoreCallbackIf {
    private final static String TAG = "AbstractFrameStoreCallback";

    /**
     * Check for errors among the response received from Frame Server
     *
     * @param err
     * @param storeResp
     * @param retryWithRefresh whether an error should be broadcast
     * @return FrameTVResult
     */
    public FrameTVResult checkResponse(FrameStoreError err,
                                       FrameStoreProvider.BaseStoreResponse storeResp, boolean retryWithRefresh) {
        // Returns ERROR_NONE only when err is ERR_NONE and the response is non-null and reports
        // itself valid.
        FrameTVResult result = FrameTVResult.ERROR_NONE;

        // Check for onFailure
        if (err != FrameStoreError.ERR_NONE) {
            result = FrameTVResult.convert(err);
            // retryWithRefresh only decides whether the converted error is broadcast; the same
            // result is returned either way.
            if(retryWithRefresh) {
                Log.i(TAG, "Broadcast the error");
                FrameTVResult.broadcastFrameTVResult(result, storeResp);
            }else{
                Log.e(TAG, "Don't broadcast the error");
            }
            return result;
        }
        // No error reported, so the response itself must be valid
        boolean gotData = (storeResp != null && storeResp.isValid());
        if (!gotData) {
            Log.e(TAG, "Server response invalid/No content: Error Message : " + err.getMsg());
            // A null or invalid response counts as no content even though the server reported no
            // error.
            result = FrameTVResult.ERROR_FRAME_SERVER_NO_CONTENT;
        } else {
            Log.i(TAG, "Valid Response!");
        }
        return result;
    }

}
