/*
 * Maps a device-group name to its constant, matching the lowercase names without regard to case,
 * and falls back to TV for null or unrecognised input.
 */
package com.pv.twonky.metadata;

public enum DeviceGroup
{
	MUSIC ("music"),
	MOBILE ("mobile"),
	PC ("pc"),
	TV ("tv");
	
	private String mValue;

	private DeviceGroup (String value)
	{
		mValue = value;
	}
	
	private String getValue ()
	{
		return mValue;
	}
	
	public static DeviceGroup fromString (String value)
	{
		if (value != null)
		{
			for (DeviceGroup deviceGroup : values ())
			{
				if (deviceGroup.getValue ().equalsIgnoreCase (value))
				{
					return deviceGroup;
				}
			}
		}
		return TV;
	}
}
