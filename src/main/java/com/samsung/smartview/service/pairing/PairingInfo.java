/*
 * Holds the device UDN, pin code and session info of a pairing, and converts them to and from a
 * JSON string and an Android Parcel. The JSON and value constructors both call validate, so
 * instances built through them never hold a null field; the Parcel constructor skips that check.
 * toJsonString stores the session info as its own JSON string under session_info, and the JSON
 * constructor reads it back through SecurePairingSessionInfo's single-argument JSON constructor.
 * equals and hashCode use all three fields.
 */
package com.samsung.smartview.service.pairing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PairingInfo implements Parcelable {
    /**
     * Android calls this to rebuild instances from a Parcel, through the private constructor
     * below.
     */
    public static final Parcelable.Creator<PairingInfo> CREATOR = new Parcelable.Creator<PairingInfo>() {

        @Override
        public PairingInfo createFromParcel(Parcel in) {
            return new PairingInfo(in);
        }

        @Override
        public PairingInfo[] newArray(int size) {
            return new PairingInfo[size];
        }
    };
    private static final String CLASS_NAME = PairingInfo.class.getSimpleName();
    static final String JSON_PARAM_SESSION_INFO = "session_info";
    static final String JSON_PARAM_PIN_CODE = "pin_code";
    static final String JSON_PARAM_HOST_UDN = "host_udn";

    private final Logger logger = Logger.getLogger(PairingInfo.class.getName());
    private final String udn;
    private final SecurePairingSessionInfo sessionInfo;
    private final String pinCode;

    /**
     * Reads udn, then pinCode, then sessionInfo, which is the order writeToParcel writes them.
     * Changing one order without the other puts values in the wrong fields. No validate call runs
     * here.
     */
    private PairingInfo(Parcel in) {
        this.udn = in.readString();
        this.pinCode = in.readString();
        this.sessionInfo = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * getString throws JSONException if host_udn, pin_code or session_info is missing. The nested
     * session text must contain session_id, session_key and secure_mode.
     */
    public PairingInfo(String jsonObject) throws JSONException {
        JSONObject json = new JSONObject(jsonObject);
        udn = json.getString(JSON_PARAM_HOST_UDN);
        pinCode = json.getString(JSON_PARAM_PIN_CODE);
        sessionInfo = new SecurePairingSessionInfo(json.getString(JSON_PARAM_SESSION_INFO));
        validate();
    }

    public PairingInfo(String udn, String pinCode, SecurePairingSessionInfo sessionInfo) {
        this.udn = udn;
        this.pinCode = pinCode;
        this.sessionInfo = sessionInfo;
        validate();
    }

    public String getUdn() {
        return udn;
    }

    public SecurePairingSessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public String getPinCode() {
        return pinCode;
    }

    /**
     * session_info holds a string of JSON rather than a nested object, matching what the JSON
     * constructor expects. On JSONException the error is logged and null is returned.
     */
    public String toJsonString() {
        try {
            JSONObject jsonString = new JSONObject();
            jsonString.put(JSON_PARAM_HOST_UDN, udn);
            jsonString.put(JSON_PARAM_PIN_CODE, pinCode);
            jsonString.put(JSON_PARAM_SESSION_INFO, sessionInfo.toJsonString());
            return jsonString.toString();
        } catch (JSONException e) {
            logger.logp(Level.WARNING, CLASS_NAME, "toJsonString", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Throws IllegalStateException and puts all three values in the message, so the log shows
     * which one was null.
     */
    private void validate() {
        if (udn == null || sessionInfo == null || pinCode == null) {
            throw new IllegalStateException("Params can't be null!!! UDN = " + udn + ", sessionInfo ="
                    + sessionInfo + ", pinCode = " + pinCode);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PairingInfo)) {
            return false;
        }

        PairingInfo that = (PairingInfo)o;

        // Calls equals on the fields without null checks, which relies on validate having passed
        // in the constructor.
        if (!pinCode.equals(that.pinCode)) {
            return false;
        }
        if (!sessionInfo.equals(that.sessionInfo)) {
            return false;
        }
        if (!udn.equals(that.udn)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, each step multiplying by 31, so
        // equal objects get equal hashes.
        int result = udn.hashCode();
        result = 31 * result + pinCode.hashCode();
        result = 31 * result + sessionInfo.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PairingInfo{");
        sb.append("udn='").append(udn).append('\'');
        sb.append(", pinCode='").append(pinCode).append('\'');
        sb.append(", sessionInfo=").append(sessionInfo);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(udn);
        dest.writeString(pinCode);
        dest.writeParcelable(sessionInfo, flags);
    }
}
