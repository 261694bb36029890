/*
 * Holds logging-service settings (URL, queue size, expiration, log level) and converts them to and
 * from JSON and an Android Parcel. The JSON keys are "url", "qsize", "expire" and "loglevel"; for
 * example {"qsize":10,"expire":60,"loglevel":2,...} sets qSize 10, expiration 60 and logLevel 2.
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.samsung.smartview.kpi;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates the parameters of the logging service.
 */
public class ServiceInfo implements Parcelable {
    private static final String JSON_PARAM_URL = "url";
    private static final String JSON_PARAM_QSIZE = "qsize";
    private static final String JSON_PARAM_EXPIRE = "expire";
    private static final String JSON_PARAM_LOGLEVEL = "loglevel";
    int qSize;
    /**
     * 
     * @return queue size
     */
    int getqSize() {
        return qSize;
    }

    int expiration;

    public int getExpiration() {
        return expiration;
    }

    String url;

    public String getUrl() {
        return url;
    }

    int logLevel;

    public int getLogLevel() {
        return logLevel;
    }
    
    
    /**
     * 
     * @param url
     * @param qSize
     * @param expiration
     * @param logLevel
     */
    public ServiceInfo( String url, int qSize, int expiration, int logLevel) {
        this.qSize = qSize;
        this.expiration = expiration;
        this.url = url;
        this.logLevel = logLevel;
    }
    /**
     * 
     * @param json
     * @throws JSONException
     */
    public ServiceInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        url = jsonObject.getString(JSON_PARAM_URL);
        qSize = jsonObject.getInt(JSON_PARAM_QSIZE);
        expiration = jsonObject.getInt(JSON_PARAM_EXPIRE);
        logLevel = jsonObject.getInt(JSON_PARAM_LOGLEVEL);
    }
    


    public static final Parcelable.Creator<ServiceInfo> CREATOR = new Parcelable.Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            // The read order url, qSize, expiration, logLevel must match writeToParcel exactly,
            // since a Parcel holds values by position and not by name.
            String url = in.readString();
            int qSize = in.readInt();
            int expiration = in.readInt();
            int logLevel = in.readInt();
            return new ServiceInfo(url, qSize, expiration, logLevel);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(qSize);
        dest.writeInt(expiration);
        dest.writeInt(logLevel);
    }
    
    /**
     * Convert object to Json string.
     * 
     * @return return Json string or null if conversion failed.
     */
    public String toJsonString() {

        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(JSON_PARAM_URL, url);
            jsonObject.put(JSON_PARAM_QSIZE, qSize);
            jsonObject.put(JSON_PARAM_EXPIRE, expiration);
            jsonObject.put(JSON_PARAM_LOGLEVEL, logLevel);
            
            json = jsonObject.toString();
        } catch (JSONException e) {
            // Nothing to do.
        }
        return json;
    }   
}
