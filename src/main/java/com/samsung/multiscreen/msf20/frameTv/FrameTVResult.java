/*
 * Describes each outcome of a Frame TV operation as one enum constant holding a numeric code, a
 * display message and a UI action that tells the receiving handler how to present it. The two
 * convert overloads map store-side error values and TV response strings onto these constants,
 * falling back to ERROR_FRAME_UNKNOWN for anything unmatched. A result is then sent through a
 * local broadcast as its ordinal, and the receiver turns that ordinal back into the constant by
 * indexing values(), so sender and receiver both rely on the declaration order below.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreError;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.utils.Log;

public enum FrameTVResult {
    /**
     * Ordinal 0, so it is also what the receiver resolves when an intent lacks the "FrameTVResult"
     * extra.
     */
    ERROR_FRAME_UNKNOWN(0, "Unknown Error"),


    /**
     * Passing 0 as the third argument selects UI_ACTION_IGNORE; constants declared with only a
     * code and a message get UI_ACTION_ERROR_DIALOG from the two-argument constructor.
     */
    ERROR_NONE(1, "Success", 0),
    ERROR_FRAME_OUT_OF_MEM(2, "Out of Memory Error"),
    ERROR_FRAME_MOBILE_DB_ERROR(3, "Mobile DB failure"),
    ERROR_UNSUPPORTED_IMAGE(4, "Unsupported Image"),
    ERROR_NO_AVAILABLE_MATTES(5, "No Available Mattes"),
    ERROR_FRAME_NOT_CONNECTED(0x201, "Frame TV Not Connected"),
    ERROR_FRAME_INVALID_FILE_NAME(0x202, "Invalid File Name"),
    ERROR_FRAME_PERMISSION_DENIED(0x203, "TV denied permission for this operation"),
    ERROR_FRAME_MEMORY_FULL(0x204, "TV Memory Error"),
    ERROR_FRAME_FILE_NOT_FOUND(0x205, "File not found on TV"),
    ERROR_FRAME_DB_FAILURE(0x206, "TV DB failure"),
    ERROR_FRAME_PREVIEW_NOT_STARTED(0x207, "Preview not started on TV", 0),
    ERROR_FRAME_ART_APP_CRASHED(0x208, "TV Art App Crashed"),
    ERROR_FRAME_SERVER_NOT_CONNECTED(0x401, "Frame TV Server Not Connected"),
    ERROR_FRAME_SERVER_TIMEOUT(0x402, "Frame TV Server Request Timed out"),
    ERROR_FRAME_SERVER_AUTH_FAILED(0x403, "Authentication failed with Frame TV Server"),
    ERROR_FRAME_SERVER_ACCESS_DENIED(0x404, "Access denied error from Frame TV Server"),
    ERROR_FRAME_SERVER_NO_CONTENT(0x405, "No content from server", 0),
    ERROR_FRAME_OTHER_SYSTEM_FAILURE(0x4000, "System Failure Error"),
    ERROR_MAX(0x9999, "Max Error Code", 0);


    /**
     * UI action values read by the receiver's switch; with 0 the handler's listener still sees the
     * result, but no dialog, toast or notification follows.
     */
    public static final int UI_ACTION_IGNORE = 0;
    public static final int UI_ACTION_ERROR_DIALOG = 1;
    public static final int UI_ACTION_TOAST = 2;
    public static final int UI_ACTION_NOTIFICATION = 3;
    private static final String TAG = "FrameTVResult";
    private int mErrorCode;
    private String mErrorMessage;
    private int mUIAction;

    FrameTVResult(int code, String message, int action) {
        mErrorCode = code;
        mErrorMessage = message;
        mUIAction = action;
    }

    FrameTVResult(int code, String message) {
        mErrorCode = code;
        mErrorMessage = message;
        mUIAction = UI_ACTION_ERROR_DIALOG;
    }

    public String getMessage() {
        return mErrorMessage;
    }

    public int getCode() {
        return mErrorCode;
    }

    public int getUIAction() {
        return mUIAction;
    }

    /**
     * Enum constants are single shared instances, so this changes the action for every later use
     * of the constant in the process, and the receiver reads the action when a broadcast arrives,
     * not when it was sent.
     */
    public void setUIAction(int action) {
        mUIAction = action;
    }


    /**
     * Converts Store Error to Frame Error
     */
    public static FrameTVResult convert(FrameStoreError storeError) {
        // Store errors with no case below keep this default and come back as ERROR_FRAME_UNKNOWN.
        FrameTVResult error = FrameTVResult.ERROR_FRAME_UNKNOWN;
        // Switching on a null enum throws NullPointerException, unlike the String overload, which
        // returns the default for null.
        switch (storeError) {
            case ERR_NONE:
                error = FrameTVResult.ERROR_NONE;
                break;
            case ERR_NETWORK_UNAVAILABLE:
                error = FrameTVResult.ERROR_FRAME_SERVER_NOT_CONNECTED;
                break;
            // Timeout and unavailable collapse into one result, so callers cannot tell them apart
            // afterwards.
            case ERR_SERVER_TIMEOUT:
            case ERR_SERVER_UNAVAILABLE:
                error = FrameTVResult.ERROR_FRAME_SERVER_TIMEOUT;
                break;
            // Token and forbidden-request errors all become ERROR_FRAME_SERVER_AUTH_FAILED, which
            // isStoreError reports as a store error and which the dialog shows under the
            // access-denied title.
            case ERR_TOKEN_EXPIRED:
            case ERR_INVALID_TOKEN:
            case ERR_FORBIDDEN_HEADER:
            case ERR_FORBIDDEN_QUERY_PARAM:
            case ERR_AUTH_ERROR:
                error = FrameTVResult.ERROR_FRAME_SERVER_AUTH_FAILED;
                break;
            case ERR_ACCESS_DENIED:
                error = FrameTVResult.ERROR_FRAME_SERVER_ACCESS_DENIED;
                break;
            case ERR_MISSING_HEADER:
            case ERR_MISSING_QUERY_PARAM:
            case ERR_INVALID_PATH_VAR:
            case ERR_MALFORMED_BODY:
            case ERR_API_NOT_FOUND:
            case ERR_INTERNAL_SERVER_ERROR:
            case ERR_SERVER_BLOCKING:
                error = FrameTVResult.ERROR_FRAME_OTHER_SYSTEM_FAILURE;
                break;
        }
        return error;
    }

    /**
     * Converts TV Error String Response to FrameTVResult
     *
     * @param errorString - Response String from TV
     */
    public static FrameTVResult convert(String errorString) {
        // Matching is exact and case-sensitive, so "no memory" or a string with trailing spaces
        // returns ERROR_FRAME_UNKNOWN.
        FrameTVResult error = FrameTVResult.ERROR_FRAME_UNKNOWN;
        if (errorString == null) return error;
        switch (errorString) {
            case "No Error":
                error = ERROR_NONE;
                break;
            case "DB error":
                error = ERROR_FRAME_DB_FAILURE;
                break;
            case "File not found":
                error = ERROR_FRAME_FILE_NOT_FOUND;
                break;
            case "No Memory":
            case "Insufficient Space":
                error = ERROR_FRAME_MEMORY_FULL;
                break;
            case "No permission":
                error = ERROR_FRAME_PERMISSION_DENIED;
                break;
            case "Preview Not Started":
                error = ERROR_FRAME_PREVIEW_NOT_STARTED;
                break;
            // These five TV responses all become ERROR_FRAME_OTHER_SYSTEM_FAILURE, which the
            // dialog shows with the general system-error message.
            case "Invalid Parameter":
            case "Request Parse Fail":
            case "Temporarily Unavailable":
            case "Not Supported API":
            case "System Failure":
                error = FrameTVResult.ERROR_FRAME_OTHER_SYSTEM_FAILURE;
                break;
        }
        return error;
    }

    /**
     * Broadcasts the result as a local error event
     */
    public static void broadcastFrameTVResult(FrameTVResult result, FrameStoreProvider.BaseStoreResponse response) {
        // Only the ordinal goes into the intent, and the action string must equal the one
        // FrameTVResultHandler.registerReceiver filters on or no receiver runs; a null result
        // throws before anything is sent.
        Intent intent = new Intent("frame_tv_broadcast_errors_event");
        intent.putExtra("FrameTVResult", result.ordinal());
        Log.i(TAG, "Broadcasting error event: " + result);
        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Broadcasts the result as a local error event
     */
    public static void broadcastFrameTVResult(FrameTVResult result, String path,
                                              String deviceId, String method) {
        Intent intent = new Intent("frame_tv_broadcast_errors_event");
        intent.putExtra("FrameTVResult", result.ordinal());
        Log.i(TAG, "Broadcasting error event: " + result);
        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * True only for the four server not-connected, timeout, auth and access-denied results;
     * ERROR_FRAME_SERVER_NO_CONTENT and every other constant give false, and a null argument is
     * logged and then throws from the switch.
     */
    public static boolean isStoreError(FrameTVResult error) {
        Log.e(TAG, "isStoreError : result " + error);
        switch (error) {
            case ERROR_FRAME_SERVER_NOT_CONNECTED:
            case ERROR_FRAME_SERVER_TIMEOUT:
            case ERROR_FRAME_SERVER_AUTH_FAILED:
            case ERROR_FRAME_SERVER_ACCESS_DENIED:
                return true;
        }
        return false;
    }
}
