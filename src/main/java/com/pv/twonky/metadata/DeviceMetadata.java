/*
 * Base for device metadata: it defines the property keys used to look up a device's metadata and
 * derives a display name from them. The constructor is package-private, so only subclasses in this
 * package can be created.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.TextUtils;

/**
 * Device Metadata Class
 */
public abstract class DeviceMetadata extends Metadata
{
	/**
	 * intern() on a literal returns the same canonical String instance, so each key here is
	 * identical to any literal with the same text.
	 */
	public static final String BASE_URL = "baseURL".intern();
	public static final String DEVICE_ID = "UDN".intern();
	public static final String DEVICE_NAME = "friendlyName".intern();
	public static final String DLNA_VERSION = "dlnaVersion".intern();
	public static final String IS_INTERNAL_DEVICE = "isInternalDevice".intern();
	public static final String IS_LOCAL_DEVICE = "isLocalDevice".intern();
	public static final String MANUFACTURER = "manufacturer".intern();
	public static final String MODEL_DESCRIPTION = "modelDescription".intern();
	public static final String MODEL_NAME = "modelName".intern();
	public static final String MODEL_NUMBER = "modelNumber".intern();
	public static final String UPNP_VERSION = "upnpVersion".intern();
	public static final String JLABSCAPS = "jlabsCaps".intern();
	public static final String DEVICE_GROUP = "DeviceGroup".intern();
	public static final String HAS_TWONKY = "hasTwonky".intern();
	public static final String CAN_HAVE_TWONKY = "canHaveTwonky".intern();
	public static final String HAS_DIAL_SUPPORT = "hasDialSupport".intern();
	
	public static final String TITLE = "Title".intern();
	public static final String SERVICECONTROLURLPREFIX = "serviceControlURL:".intern();
	
	DeviceMetadata(Bookmark bookmark)
	{
		super(bookmark);
	}
	
	/** Returns the name for the attached device, falling back to the title. */
	public String getName()
	{
		String t = get(DEVICE_NAME);
		// The title is used whenever TextUtils.isEmpty rejects the friendly name. There is no
		// further fallback, so the title value is returned as it is.
		if(TextUtils.isEmpty(t)) t = get(TITLE);
		return t;
	}
}
