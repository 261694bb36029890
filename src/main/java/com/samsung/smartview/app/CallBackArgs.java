/*
 * Carries two ints, a string and a byte array between components as a Parcelable; CREATOR rebuilds
 * instances through the Parcel constructor, which reads the fields back in the order writeToParcel
 * wrote them.
 */
package com.samsung.smartview.app;

import android.os.Parcel;
import android.os.Parcelable;

public class CallBackArgs implements Parcelable
{
	public int _param1;
	public int _param2;
	public String _param3;
	public byte[] _param4;

	public static final Parcelable.Creator<CallBackArgs> CREATOR = new Parcelable.Creator<CallBackArgs>()
	{
		public CallBackArgs createFromParcel(Parcel in)
		{
			return new CallBackArgs(in);
		}

		public CallBackArgs[] newArray(int size)
		{
			return new CallBackArgs[size];
		}
	};

	public CallBackArgs(int param1, int param2, String param3, byte[] param4)
	{
		this._param1 = param1;
		this._param2 = param2;
		this._param3 = param3;
		this._param4 = param4;
	}

	public CallBackArgs(Parcel in)
	{
		readFromParcel(in);
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		paramParcel.writeInt(this._param1);
		paramParcel.writeInt(this._param2);
		paramParcel.writeString(this._param3);
		paramParcel.writeByteArray(this._param4);
	}

	/**
	 * The read order must match writeToParcel exactly (int, int, string, byte array); reordering
	 * either side shifts every later field.
	 */
	private void readFromParcel(Parcel in)
	{
		this._param1 = in.readInt();
		this._param2 = in.readInt();
		this._param3 = in.readString();
		this._param4 = in.createByteArray();
	}
}
