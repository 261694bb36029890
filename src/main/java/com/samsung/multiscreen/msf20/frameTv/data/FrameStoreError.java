/*
 * Lists the error codes a Frame Store request can end with, each pairing a number with a message,
 * and turns a server error into one of them. A static map, filled once from values(), indexes each
 * constant by its number. mapError looks the server's code up there, folds several server codes
 * into broader ones and copies the server's message onto the result.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthenticator;

import java.util.HashMap;
import java.util.Map;

/*
 * Error codes returned by FrameServer.
 *
 * Each code has a mapping and is contained in FrameServerError object
 * along with a message.
 */
public enum FrameStoreError {

    /**
     * Codes -1 to 103 are local outcomes. The seven-digit codes are server codes, and mapError
     * folds most of them into ERR_SERVER_UNAVAILABLE or ERR_INTERNAL_ERROR.
     */
    ERR_UNKNOWN(-1, "Unknown Error"),
    ERR_NONE(0, "No Error"),
    ERR_NETWORK_UNAVAILABLE(100, "Network Unavailable"),
    ERR_INTERNAL_ERROR(101, "Internal Error"),
    ERR_SERVER_UNAVAILABLE(102, "Store Server Unavailable"),
    ERR_AUTH_ERROR(103, "Unable to authenticate"),

    ERR_FORBIDDEN_HEADER(1614002, "Forbidden Header"),
    ERR_FORBIDDEN_QUERY_PARAM(1614005, "Forbidden Query Parameter"),
    ERR_MISSING_HEADER(1614001, "Missing Required Header"),
    ERR_MISSING_QUERY_PARAM(1614004, "Missing Required Query Parameter"),
    ERR_INVALID_PATH_VAR(1614007, "Invalid Path Variable"),
    ERR_MALFORMED_BODY(1614008, "Malformed Body Content"),
    ERR_INVALID_TOKEN(1614103, "Invalid AToken"),
    ERR_TOKEN_EXPIRED(1614104, "AToken is expired"),
    ERR_ACCESS_DENIED(1614152, "Access Denied"),
    ERR_API_NOT_FOUND(1614405, "API Not Found from Routing table"),
    ERR_INTERNAL_SERVER_ERROR(1615001, "Internal Server Error"),
    ERR_SERVER_BLOCKING(1615302, "Blocking by Throttling"),
    ERR_SERVER_TIMEOUT(1615401, "Internal Interface Timeout");

    private final int err;
    /**
     * Not final: setMsg and mapError change it on the single shared constant, so every holder of
     * that constant sees the new text.
     */
    private String msg;

    private static Map<Integer, FrameStoreError> err_map;

    static {
        err_map = new HashMap<Integer, FrameStoreError>();
        FrameStoreError[] values = FrameStoreError.values();
        for (FrameStoreError err : values)
            err_map.put(err.getErr(), err);
    }
    FrameStoreError(int err, String msg) {
        this.err = err;
        this.msg = msg;
    }

    public FrameStoreError setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public int getErr() {
        return this.err;
    }


    /**
     * Convert a FrameServer specific error code to user visible error
     *
     * @param err
     * @return
     */
    public static FrameStoreError mapError(FrameAuthenticator.FrameServerError err) {
        if (err == null)
            return ERR_UNKNOWN;

        // Integer.parseInt throws NumberFormatException on a non-numeric code, and a number with
        // no constant, such as 999, returns ERR_UNKNOWN with its default message.
        FrameStoreError error = err_map.get(Integer.parseInt(err.rsp.err.code));
        if (error == null)
            return ERR_UNKNOWN;

        // Map error codes
        // Conflate some error codes to handle properly.
        switch (error) {
            // Example: "1615302" finds ERR_SERVER_BLOCKING and leaves as ERR_SERVER_UNAVAILABLE,
            // while "1614104" is not listed and stays ERR_TOKEN_EXPIRED.
            case ERR_INTERNAL_SERVER_ERROR:
            case ERR_SERVER_BLOCKING:
            case ERR_SERVER_TIMEOUT:
                error = ERR_SERVER_UNAVAILABLE;
                break;
            case ERR_FORBIDDEN_HEADER:
            case ERR_FORBIDDEN_QUERY_PARAM:
            case ERR_MISSING_HEADER:
            case ERR_MISSING_QUERY_PARAM:
            case ERR_INVALID_PATH_VAR:
            case ERR_MALFORMED_BODY:
            case ERR_API_NOT_FOUND:
                error = ERR_INTERNAL_ERROR;
                break;
        }
        error.msg = err.rsp.err.msg;
        return error;
    }
}
