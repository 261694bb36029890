// Stand-in for com.google.android.gms.cast.CastDevice (Play services Cast, not on Maven Central):
// the Cast device a media route carries in its extras.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class CastDevice implements Parcelable {
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;
    private final String mFriendlyName;
    private final String mModelName;
    private final String mHostAddress;
    private final int mCapabilities;

    public CastDevice(String deviceId, String friendlyName, String modelName, String hostAddress, int capabilities) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
        mModelName = modelName;
        mHostAddress = hostAddress;
        mCapabilities = capabilities;
    }

    /** The device of a route's extras, or null if the route is no Cast route. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        extras.setClassLoader(CastDevice.class.getClassLoader());
        return extras.getParcelable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle bundle) {
        bundle.putParcelable(EXTRA_CAST_DEVICE, this);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getModelName() {
        return mModelName;
    }

    public int getCapabilities() {
        return mCapabilities;
    }

    public InetAddress getIpAddress() {
        try {
            // The stored host string is resolved with InetAddress.getByName, which may do a DNS
            // lookup if it holds a name rather than a literal address.
            return InetAddress.getByName(mHostAddress);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public boolean isOnLocalNetwork() {
        InetAddress address = getIpAddress();
        return address != null && (address.isSiteLocalAddress() || address.isLinkLocalAddress()
                || address.isLoopbackAddress());
    }

    /**
     * This is always a new empty list here, while Play services returns the icons the device
     * advertised.
     */
    public List<WebImage> getIcons() {
        return new ArrayList<WebImage>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDeviceId);
        out.writeString(mFriendlyName);
        out.writeString(mModelName);
        out.writeString(mHostAddress);
        out.writeInt(mCapabilities);
    }

    public static final Parcelable.Creator<CastDevice> CREATOR = new Parcelable.Creator<CastDevice>() {
        @Override
        public CastDevice createFromParcel(Parcel in) {
            return new CastDevice(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public CastDevice[] newArray(int size) {
            return new CastDevice[size];
        }
    };

    @Override
    public String toString() {
        return "CastDevice{" + mFriendlyName + " (" + mDeviceId + ")}";
    }
}
