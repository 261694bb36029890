/*
 * Metadata for a single media item. It lazily parses and caches its duration string and derives a
 * file extension from the resource URI. propertiesChanged drops the cached duration, so the next
 * getDuration call re-reads the DURATION property, and it stores the derived extension under
 * EXTENSION.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.TextUtils;

/**
 * Media Metadata Class
 */
public class MediaItemMetadata extends MediaObjectMetadata
{
	public static final String DURATION = "pv:duration".intern();
	public static final String EXTENSION = "pv:extension".intern();
	public static final String KEYWORDS = "pv:avKeywords".intern();
	public static final String SUPPORTED = "Supported".intern();
	public static final String TRACK_NUMBER = "TrackNumber".intern();
	public static final String TRACK_URI = "TrackURI".intern();
	public static final String SCHEDULED_START_TIME = "upnp:scheduledStartTime".intern();
	public static final String DTCP_COPY_COUNT = "av:COGCount".intern();
	public static final String PLAYBACK_OBJECT_ID = "pv:playbackObjectId".intern();
	public static final String PLAYBACK_BOOKMARK = "pv:playbackBookmark".intern();
	public static final String PLAYBACK_TIME_OFFSET = "pv:playbackTimeOffset".intern();
	public static final String PLAYBACK_BYTE_OFFSET = "pv:playbackByteOffset".intern();
	
	private static final int MAX_EXTENSION_LENGTH = 7;
	
	/**
	 * Duration cache: mDurationSet marks whether mDuration and mDurationStr hold a parsed result.
	 */
	private long mDuration;
	private boolean mDurationSet;
	private String mDurationStr = null;

	
	public MediaItemMetadata(Bookmark bookmark)
	{
		super(bookmark);
	}
	
	/**
	 * Returns the duration parsed from the DURATION property, or 0 if missing or invalid.
	 */
	public long getDuration()
	{
		if(!mDurationSet)
		{
			mDurationSet = true;
			mDurationStr = get(DURATION);
			if(TextUtils.isEmpty(mDurationStr)) 
			{
				// An empty value is not cached, so a later call looks the property up again.
				mDurationSet = false;
				return 0;
			}
			try
			{
				mDuration = TextUtils.parseDuration(mDurationStr);
			}
			catch (IllegalArgumentException e) 
			{
				// A value that fails to parse is cached as 0, and its text is still kept for
				// getDurationStr.
				mDuration = 0;
			}
		}
		return mDuration;
		
	}
	public String getDurationStr()
	{
		if (!mDurationSet)
		{
			// Fills the cached string as a side effect. When the property is empty, the flag stays
			// false and the method returns whatever get returned.
			getDuration();
		}
		return mDurationStr;
	}
	
	public String getTitle()
	{
		return get(TITLE);
	}
	
	@Override
	public void propertiesChanged()
	{
		super.propertiesChanged();
		mDuration = 0;
		mDurationSet = false;
		mDurationStr = null;
		// Calculate the extension from the resource URI
		String resourceURI = get(MediaResource.RESOURCE_URI);
		if (null != resourceURI)
		{
			int extensionIndex = resourceURI.lastIndexOf('.');
			// Adding 1 turns a missing period (index -1) into 0, which the check below rejects.
			// The extension is stored only when at most seven characters follow the last period:
			// "x/song.mp3" yields "mp3".
			extensionIndex = 1 + extensionIndex;
			// Check that there aren't too many characters after the period.
			if (0 < extensionIndex && extensionIndex >= resourceURI.length() - MAX_EXTENSION_LENGTH) put(EXTENSION, resourceURI.substring(extensionIndex));
		}
	}
}
