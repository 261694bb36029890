/*
 * Carries four generic callback values (two ints, a string and a byte array) through an Android
 * Parcel so they can be passed between components.
 */
package com.samsung.smartview;

import android.os.Parcel;
import android.os.Parcelable;

public class CallBackArgs implements Parcelable {

	public int _param1;
	public int _param2;
	public String _param3;
	public byte[] _param4;

	public CallBackArgs(int param1, int param2, String param3, byte[] param4) {
		super();
		_param1 = param1;
		_param2 = param2;
		_param3 = param3;
		_param4 = param4;
	}

	public CallBackArgs(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one order without the other
	 * assigns values to the wrong fields. createByteArray gives null when a null array was
	 * written.
	 */
	private void readFromParcel(Parcel in) {

		_param1 = in.readInt();
		_param2 = in.readInt();
		_param3 = in.readString();
		_param4 = in.createByteArray();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_param1);
		dest.writeInt(_param2);
		dest.writeString(_param3);
		dest.writeByteArray(_param4);

	}

	public static final Parcelable.Creator<CallBackArgs> CREATOR = new Parcelable.Creator<CallBackArgs>() {
		public CallBackArgs createFromParcel(Parcel in) {
			return new CallBackArgs(in);
		}

		public CallBackArgs[] newArray(int size) {
			return new CallBackArgs[size];
		}
	};

}
