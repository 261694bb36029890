/*
 * Translates numeric error codes from the auth server into one local set of error constants, each
 * with a code and a message. A static block indexes every constant by its code in a map.
 * mapAuthError looks the server's code up in that map and folds request-format and server-side
 * codes into two broader categories. It then copies the server's message onto the chosen constant.
 * Because enum constants are singletons, that message, like one set through setMsg, stays visible
 * to every later reader of the constant.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import java.util.HashMap;
import java.util.Map;

public enum FrameAuthError {
    AUTH_ERR_UNKNOWN(-1, "Unknown Error"),
    AUTH_ERR_NONE(0, "No Error"),
    AUTH_ERR_NETWORK_UNAVAILABLE(50, "Network Unavailable"),
    AUTH_ERR_INTERNAL_ERROR(51,"Internal Error"),
    AUTH_ERR_SERVER_UNAVAILABLE(52, "Auth Server Unavailable"),
    AUTH_ERR_AUTH_ERROR(53, "Unable to authenticate"),
    AUTH_ERR_UNEXPECTED_SERVER_DATA(54, "Unexpected Server from Data"),

    AUTH_ERR_GET_TOKEN_INVALID_PARAMS(100, "Invalid Parameter"),
    AUTH_ERR_GET_TOKEN_INVALID_FIRMWARE(101, "Invalid Firmware Code"),
    AUTH_ERR_GET_TOKEN_INVALID_COUNTRY_CODE_(102, "Invalid Country Code"),
    AUTH_ERR_GET_TOKEN_INVALID_DUID(103,"Invalid DUID"),
    AUTH_ERR_GET_TOKEN_CONTROL_CODE(105,"Contains Control Code"),
    AUTH_ERR_GET_TOKEN_BANNED_DUID(106, "Banned DUID"),
    AUTH_ERR_GET_TOKEN_SERVER_ERROR(200, "Server Side Error"),
    AUTH_ERR_GET_TOKEN_SERIOUS_SERVER_ERROR(300, "Serious Server Side Error"),
    AUTH_ERR_GET_TOKEN_DECODE_BASE64(1000,"Error Decoding Base64"),
    AUTH_ERR_GET_TOKEN_DECRYPT_AES(1001,"Error Decrypting AES Payload"),

    AUTH_ERR_FORBIDDEN_HEADER(2014002, "Forbidden Header"),
    AUTH_ERR_FORBIDDEN_QUERY_PARAM(2014005, "Forbidden Query Parameter"),
    AUTH_ERR_MISSING_HEADER(2014001, "Missing Required Header"),
    AUTH_ERR_MISSING_QUERY_PARAM(2014004, "Missing Required Query Parameter"),
    AUTH_ERR_INVALID_PATH_VAR(2014007, "Invalid Path Variable"),
    AUTH_ERR_MALFORMED_BODY(2014008, "Malformed Body Content"),
    AUTH_ERR_INVALID_TOKEN(2014103, "Invalid AToken"),
    AUTH_ERR_TOKEN_EXPIRED(2014104, "AToken is expired"),

    AUTH_ERR_ACCESS_DENIED(2014152, "Access Denied"),
    AUTH_ERR_API_NOT_FOUND(2014405, "API Not Found from Routing table"),
    AUTH_ERR_SVC_INFO_NOT_FOUND(2014501, "Service Connection Info Not Found"),
    AUTH_ERR_INTERNAL_SERVER_ERROR(2015001, "Internal Server Error"),
    AUTH_ERR_SERVER_BLOCKING(2015302, "Blocking by Throttling"),
    AUTH_ERR_SERVER_TIMEOUT(2015401, "Internal Interface Timeout");

    private final int err;
    private String msg;
    /**
     * Filled once in the static block. All codes are distinct, so each key maps to exactly one
     * constant, and a code not listed here looks up to null.
     */
    private static Map<Integer, FrameAuthError> err_map;

    static {
        err_map = new HashMap<>();
        FrameAuthError[] errors = FrameAuthError.values();
        for (FrameAuthError error : errors) {
            err_map.put(error.getErr(), error);
        }
    }

    FrameAuthError(int err, String msg) {
        this.err = err;
        this.msg = msg;
    }

    /**
     * Overwrites the message on the shared constant, not on a copy, and returns that same constant
     * so calls can be chained.
     */
    public FrameAuthError setMsg(String msg) {
        this.msg = msg;
        return this;
    }
    public String getMsg() {
        return msg;
    }

    public int getErr() {
        return err;
    }

    /**
     * A null input gives AUTH_ERR_UNKNOWN. An unlisted code also gives AUTH_ERR_UNKNOWN, and in
     * that case its message is left unchanged. Any other code returns a listed constant carrying
     * the server's message.
     */
    public static FrameAuthError mapAuthError(FrameAuthenticator.FrameServerError serverError) {
        FrameAuthError authError = null;

        if (serverError == null) {
            return AUTH_ERR_UNKNOWN;
        }

        // The code arrives as a string. A non-numeric or null code makes Integer.parseInt throw
        // NumberFormatException, which is not caught here.
        authError = err_map.get(Integer.parseInt(serverError.rsp.err.code));

        if (authError == null) {
            return AUTH_ERR_UNKNOWN;
        }
        // Malformed-request and routing codes become AUTH_ERR_INTERNAL_ERROR (51). Internal error,
        // throttling and timeout become AUTH_ERR_SERVER_UNAVAILABLE (52). Every other listed code
        // passes through unchanged.
        switch (authError) {
            case AUTH_ERR_FORBIDDEN_HEADER:
            case AUTH_ERR_FORBIDDEN_QUERY_PARAM:
            case AUTH_ERR_MISSING_HEADER:
            case AUTH_ERR_MISSING_QUERY_PARAM:
            case AUTH_ERR_INVALID_PATH_VAR:
            case AUTH_ERR_MALFORMED_BODY:
            case AUTH_ERR_API_NOT_FOUND:
                authError = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;
                break;
            case AUTH_ERR_INTERNAL_SERVER_ERROR:
            case AUTH_ERR_SERVER_BLOCKING:
            case AUTH_ERR_SERVER_TIMEOUT:
                authError = FrameAuthError.AUTH_ERR_SERVER_UNAVAILABLE;
                break;
            default:
                break;
        }
        // Example: code "2015302" finds AUTH_ERR_SERVER_BLOCKING, which the switch turns into
        // AUTH_ERR_SERVER_UNAVAILABLE. That constant's msg is then replaced by the server's text.
        authError.msg = serverError.rsp.err.msg;

        return authError;
    }
}
