/*
 * Holds the session id, session key and secure-mode flag produced by pairing, and converts them to
 * and from JSON and an Android Parcel. The value constructor rejects a null key. The JSON
 * constructors rely on getString, which throws when a key is missing, and the Parcel constructor
 * does no check. The two-argument JSON constructor reads only the id and key and takes the mode
 * from its caller, which is how the pairing service combines data from different steps. equals and
 * hashCode cover all three fields.
 */
package com.samsung.smartview.service.pairing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecurePairingSessionInfo implements Parcelable {
    /**
     * Equals the fully qualified class name.
     */
    public static final String SESSION_INTENT_EXTRA = SecurePairingSessionInfo.class.getName();
    public static final Creator<SecurePairingSessionInfo> CREATOR = new Creator<SecurePairingSessionInfo>() {

        @Override
        public SecurePairingSessionInfo createFromParcel(Parcel source) {
            return new SecurePairingSessionInfo(source);
        }

        @Override
        public SecurePairingSessionInfo[] newArray(int size) {
            return new SecurePairingSessionInfo[size];
        }
    };
    private static final String CLASS_NAME = SecurePairingSessionInfo.class.getSimpleName();
    static final String JSON_PARAM_SESSION_KEY = "session_key";
    static final String JSON_PARAM_SESSION_ID = "session_id";
    static final String JSON_PARAM_SECURE_MODE = "secure_mode";

    private final Logger logger = Logger.getLogger(SecurePairingSessionInfo.class.getName());
    private final String sessionKey;
    private final int sessionId;
    private final boolean secureMode;

    /**
     * Only this constructor checks the key for null. sessionId can be any int, because no range
     * check is done.
     */
    public SecurePairingSessionInfo(int sessionId, String sessionKey, boolean secureMode) {
        if (sessionKey == null) {
            throw new IllegalArgumentException("session key can't be null!!!");
        }

        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
        this.secureMode = secureMode;
    }

    /**
     * Reads the key, the id, then the mode, in the order writeToParcel writes them. The mode is
     * true only when the stored int is exactly 1.
     */
    public SecurePairingSessionInfo(Parcel in) {
        sessionKey = in.readString();
        sessionId = in.readInt();
        secureMode = (in.readInt() == 1);
    }

    /**
     * Needs all three keys. getInt and getBoolean throw JSONException if a value is missing or
     * cannot be converted, so a partial object is never built.
     */
    public SecurePairingSessionInfo(String jsonObject) throws JSONException {
        JSONObject json = new JSONObject(jsonObject);
        this.sessionId = json.getInt(JSON_PARAM_SESSION_ID);
        this.sessionKey = json.getString(JSON_PARAM_SESSION_KEY);
        this.secureMode = json.getBoolean(JSON_PARAM_SECURE_MODE);
    }

    /**
     * Any secure_mode in the JSON is ignored, and the caller's flag is used instead.
     */
    public SecurePairingSessionInfo(String jsonObject, boolean isSecureMode) throws JSONException {
        JSONObject json = new JSONObject(jsonObject);
        this.sessionId = json.getInt(JSON_PARAM_SESSION_ID);
        this.sessionKey = json.getString(JSON_PARAM_SESSION_KEY);
        this.secureMode = isSecureMode;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isSecureMode() {
        return secureMode;
    }

    /**
     * Produces text the single-argument JSON constructor can parse back. On JSONException the
     * error is logged and null is returned.
     */
    public String toJsonString() {
        try {
            JSONObject jsonString = new JSONObject();
            jsonString.put(JSON_PARAM_SESSION_ID, sessionId);
            jsonString.put(JSON_PARAM_SESSION_KEY, sessionKey);
            jsonString.put(JSON_PARAM_SECURE_MODE, secureMode);
            return jsonString.toString();
        } catch (JSONException e) {
            logger.logp(Level.WARNING, CLASS_NAME, "toJsonString", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SecurePairingSessionInfo)) {
            return false;
        }

        SecurePairingSessionInfo that = (SecurePairingSessionInfo)o;

        // The two primitive fields are compared before the string. sessionKey.equals assumes a
        // non-null key, which only the value constructor enforces.
        if (secureMode != that.secureMode) {
            return false;
        }

        if (sessionId != that.sessionId) {
            return false;
        }
        if (!sessionKey.equals(that.sessionKey)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: secureMode true and sessionId 7 give 31 * 1 + 7 = 38, then 38 * 31 plus the
        // key's hash.
        int result = (secureMode ? 1 : 0);
        result = 31 * result + sessionId;
        result = 31 * result + sessionKey.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecurePairingSessionInfo{");
        sb.append("secureMode=").append(secureMode);
        sb.append(", sessionId=").append(sessionId);
        sb.append(", sessionKey='").append(sessionKey).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionKey);
        dest.writeInt(sessionId);
        // Writes the flag as 1 for true and 0 for false, which the Parcel constructor decodes with
        // == 1.
        dest.writeInt(secureMode ? 1 : 0);
    }
}
