/*
 * Holds a service endpoint URL with queue size, expiration and log level, built either from
 * explicit values or from a JSON object with the keys url, qsize, expire and loglevel. It can be
 * written back to JSON through toJsonString or to an Android Parcel.
 */
package com.samsung.multiscreen.msf20.kpi;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInfo implements Parcelable {
	String url;
	int qSize;
	int expiration;
	int logLevel;

	private static final String JSON_PARAM_URL = "url";
	private static final String JSON_PARAM_QSIZE = "qsize";
	private static final String JSON_PARAM_EXPIRE = "expire";
	private static final String JSON_PARAM_LOGLEVEL = "loglevel";

	int getqSize() {
		return qSize;
	}

	public int getExpiration() {
		return expiration;
	}

	public String getUrl() {
		return url;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public ServiceInfo(String url, int qSize, int expiration, int logLevel) {
		this.qSize = qSize;
		this.expiration = expiration;
		this.url = url;
		this.logLevel = logLevel;
	}

	/**
	 * Throws JSONException if the text is not a JSON object or any of the four keys is missing or
	 * of the wrong type.
	 */
	public ServiceInfo(String data) throws JSONException {
		JSONObject jsonData = new JSONObject(data);
		this.url = jsonData.getString(JSON_PARAM_URL);
		this.qSize = jsonData.getInt(JSON_PARAM_QSIZE);
		this.expiration = jsonData.getInt(JSON_PARAM_EXPIRE);
		this.logLevel = jsonData.getInt(JSON_PARAM_LOGLEVEL);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order url, qSize, expiration, logLevel must be matched by whatever reads the
		// parcel.
		out.writeString(url);
		out.writeInt(qSize);
		out.writeInt(expiration);
		out.writeInt(logLevel);
	}

	public String toJsonString() {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put(JSON_PARAM_URL, url);
			jsonData.put(JSON_PARAM_QSIZE, qSize);
			jsonData.put(JSON_PARAM_EXPIRE, expiration);
			jsonData.put(JSON_PARAM_LOGLEVEL, logLevel);

			return jsonData.toString();
		} catch (JSONException e) {
			// Returns null instead of throwing.
			return null;
		}
	}
}
