// Stand-in for com.google.android.gms.common.api.Status (Google Play services, not on Maven Central):
// a status code and message; 0 is success.
package com.google.android.gms.common.api;

public final class Status implements Result {
    /** Code of every result while no Cast device can be reached (CommonStatusCodes.API_NOT_CONNECTED). */
    public static final int API_NOT_CONNECTED = 17;

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", message=" + mStatusMessage + "}";
    }
}
