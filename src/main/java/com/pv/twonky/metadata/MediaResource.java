package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.MediaType;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An encoding of media data for an item.
 * 
 * <p>Holds the <code>Resource@</code> properties of one resource of a media object.</p>
 */
public class MediaResource extends HashMap<String, String> {
	private static final String DTCP_MIME_TYPE = "application/x-dtcp1";
	private static final String PLAYREADY_MIME_TYPE = "/playready";
	private static final String RESOURCE_PREFIX = "Resource@";
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "MediaResource";
	
	public static final String RESOURCE_CAN_BYTE_SEEK = "Resource@CanByteSeek".intern();
	public static final String RESOURCE_CAN_TIME_SEEK = "Resource@CanTimeSeek".intern();
	public static final String RESOURCE_DIRECT_URL = "Resource@pv:directURL".intern();
	public static final String RESOURCE_DTCP_CAN_COPY = "Resource@DtcpCanCopy".intern();
	public static final String RESOURCE_DTCP_CAN_MOVE = "Resource@DtcpCanMove".intern();
	public static final String RESOURCE_DURATION = "Resource@Duration".intern();
	public static final String RESOURCE_IS_TRANSCODED = "Resource@IsTranscoded".intern();
	public static final String RESOURCE_MEDIA_TYPE = "Resource@MediaType".intern();
	public static final String RESOURCE_MIME_TYPE = "Resource@MIMEType".intern();
	public static final String RESOURCE_PROTOCOL_INFO = "Resource@ProtocolInfo".intern();
	public static final String RESOURCE_RESOLUTION = "Resource@Resolution".intern();
	public static final String RESOURCE_SIZE = "Resource@Size".intern();
	public static final String RESOURCE_TIME_SEEK_TABLE = "Resource@TimeSeekTable".intern();
	public static final String RESOURCE_URI = "Resource@URI".intern();
	public static final String RESOURCE_SUBTITLE_FILE_URI = "Resource@pv:subtitleFileUri".intern();
	public static final String RESOURCE_SUBTITLE_FILE_TYPE = "Resource@pv:subtitleFileType".intern();
	public static final String RESOURCE_DRM_CLEAR_TEXT_SIZE = "Resource@DrmCleartextSize".intern();
	
	private long mDuration;
	private boolean mDurationSet;
	private String mDurationStr = null;
	private MediaObjectMetadata mItem;
	
	/**
	 * Takes a snapshot of the resourceIndex-th value of every Resource@ property. Empty values are
	 * left out, so get() returns null for them. Later changes to the metadata are not reflected.
	 */
	MediaResource(MediaObjectMetadata metadata, int resourceIndex) {
		mItem = metadata;
		for(String key : metadata.keySet()) {
			if (key != null && key.startsWith(RESOURCE_PREFIX)) {
				String val = metadata.getValue(key, resourceIndex);
				if (!TextUtils.isEmpty(val)) {
					put(key, val);
				}
			}
		}
	}
	
	/**
	 * Create a new media item resource providing only the URL to the media object.
	 * 
	 * @param uri							The URL of the resource; this can be <code>null</code>
	 * @param metadata						The metadata of a content directory item; this can be <code>null</code>
	 * 
	 * @return A new media resource
	 * 
	 */
	public static MediaResource newMediaItem(String uri, String metadata) {
		MediaResource result = null;
		MediaItemMetadata mim;
		if (TextUtils.isEmpty(metadata)) {
			mim = new MediaItemMetadata(null);
		} else {
			// The parsed object must be item metadata, or the cast throws ClassCastException.
			mim = (MediaItemMetadata) Metadata.parse(metadata);
		}
		if (mim != null) {
			if (TextUtils.isEmpty(uri)) {
				// An empty URL falls back to the default resource. Without one there is nothing to
				// return, so this throws instead of returning null.
				result = mim.getDefaultMediaItem();
				if (result == null) {
					throw new IllegalArgumentException("no URL specified and no resources in the metadata");
				}
			} else {
				final List<String> uris = mim.getValues(MediaResource.RESOURCE_URI);
				if (uris != null) {
					for(String potential : uris) {
						if (uri.equals(potential)) {
							result = mim.getResources().get(uri);
							break;
						}
					}
				}
				if (result == null) {
					// An unknown URL is appended as a new resource at the next index.
					// propertiesChanged must run before getResources, otherwise the cached map
					// would not contain it.
					final int index = uris == null ? 0 : uris.size();
					mim.setValue(MediaResource.RESOURCE_URI, index, uri);
					mim.propertiesChanged();
					result = mim.getResources().get(uri);
				}
			}
		}
		return result;
	}
	public static MediaResource getDirectMediaResource(String metadata) {
		MediaItemMetadata mim;
		if (TextUtils.isEmpty(metadata)) {
			mim = new MediaItemMetadata(null);
		} else {
			mim = (MediaItemMetadata) Metadata.parse(metadata);
		}
		// Returns null if no resource is marked direct with a type matching the object.
		return mim == null ? null : mim.getDirectMediaItem();
	}
	/**
	 * Get reference to media item [MAND]   URI
	 * 
	 * @return	The URI for this item, or <code>null</code> if none is specified
	 */
	public String getUrl() {
		return get(RESOURCE_URI);
	}

	public MediaObjectMetadata getMediaObjectMetadata() {
		return mItem;
	}

	/**
	 * Get protocolInfo [MAND]	 ProtocolInfo
	 * 
	 * @return A string containing the protocolinfo, or null if the item does not have a protocolInfo entry
	 */
	public String getProtocolInfo() {
		return get(RESOURCE_PROTOCOL_INFO);
	}
	/**
	 * Get mimetype [MAND]	  
	 * 
	 * @return	String which contains the MIME type, or <code>null</code> if none is set
	 * 
	 * @see #getProtocolInfo()
	 */
	public String getMimeType() {
		return get(RESOURCE_MIME_TYPE);
	}
	/**
	 * Get the media type of this resource [MAND]     MediaType
	 * 
	 * @return	The media type
	 */
	public MediaType getMediaType() {
		return MediaType.fromString(get(RESOURCE_MEDIA_TYPE));
	}
	/**
	 * Determine if the media item can be seeked to a time  canSeekMillis
	 * 
	 * <p>If the information is missing, this is tantamount to <code>false</code>.
	 * </p>
	 * 
	 * @return	<code>true</code> if the server has declared that the item can be seeked to a specific
	 * 			time; else <code>false</code>
	 */
	public boolean canSeekMillis() {
		return getAsBoolean(RESOURCE_CAN_TIME_SEEK, false);
	}
	/**
	 * Determine if the media item can be seeked to a byte position.
	 * 
	 * <p>If the information is missing, this is tantamount to <code>false</code>.
	 * </p>
	 * 
	 * @return	<code>true</code> if the server has declared that the item can be seeked to a specific
	 * 			byte position; else <code>false</code>
	 */
	public boolean canSeekBytes() {
		return getAsBoolean(RESOURCE_CAN_BYTE_SEEK, false);
	}
	/**
	 * Determine if the media item is able to be copied  DtcpCanCopy
	 * 
	 * @return	<code>true</code> if the media item is able to be DTCP-copied; else <code>false</code>
	 */
	public boolean canDtcpCopy() {
		return getAsBoolean(RESOURCE_DTCP_CAN_COPY, false);
	}
	/**
	 * Determine if the media item is able to be move  DtcpCanMove
	 * 
	 * @return	<code>true</code> if the media item is able to be DTCP-moved; else <code>false</code>
	 */
	public boolean canDtcpMove() {
		return getAsBoolean(RESOURCE_DTCP_CAN_MOVE, false);
	}
	/**
	 * Find out if the resource is a transcoded resource 
	 * @return <code>true</code> if the media resource is transcoded
	 */
	public boolean isTranscoded() {
		return getAsBoolean(RESOURCE_IS_TRANSCODED, false);
	}
	/**
	 * Get size in bytes  Size
	 * 
	 * @return	The number of bytes required to store the media item, or 0 if not specified
	 */
	public long getNumBytes() {
		try {
			return Long.parseLong(get(RESOURCE_SIZE));
		} catch (NumberFormatException e) {
			// missing or not a number
			return 0;
		}
	}
	/**
	 * @return true if the resource is under DTCP IP protection
	 */
	public boolean isDtcpResource() {
		String ps = getProtocolInfo();
		// Matches the DTCP MIME type anywhere in the protocol info, not only in the MIME field.
		return ps != null && ps.length()> 0 && ps.indexOf(DTCP_MIME_TYPE)>=0;
	}

	/**
	 * @return true if the resource is under PLAYREADY protection
	 */
	public boolean isPlayReadyResource() {
		String ps = getProtocolInfo();
		return ps != null && ps.length()> 0 && ps.indexOf(PLAYREADY_MIME_TYPE)>=0;
	}
	/**
	 * Parse the width from a string containing "WxH"
	 * 
	 * @param resolution	The resolution string. Can be <code>null</code> or an empty string
	 * 
	 * @return	The width, or 0 if no width could be parsed
	 */
	public static int parseWidth(String resolution) {
		int width = 0;
		if (resolution != null) {
			try {
				// Only a lowercase 'x' separates the parts. "1920x1080" gives 1920, while "x1080",
				// "1920x" and "1920X1080" give 0.
				int index = resolution.indexOf('x');
				if (index > 0 && index != resolution.length() - 1) {
					width = Integer.parseInt(resolution.substring(0, index));
				}
			} catch (Exception e) {
				Log.w(TAG, "exception parsing resolution", e);
			}
		}
		return width;
	}
	/**
	 * Returns the width property of the media
	 * 
	 * @return	The width in pixels, or 0 if this is not indicated
	 */
	public int getWidth() {
		return parseWidth(get(RESOURCE_RESOLUTION));
	}
	/**
	 * Parse the height from a string containing "WxH"
	 * 
	 * @param resolution	The resolution string. Can be <code>null</code> or an empty string
	 * 
	 * @return	The height, or 0 if no height could be parsed
	 */
	public static int parseHeight(String resolution) {
		int height = 0;
		if (resolution != null) {
			try {
				int index = resolution.indexOf('x');
				// "1920x1080" gives 1080. "1920x" fails to parse and gives 0, as does any
				// non-numeric height.
				if (index > 0) {
					height = Integer.parseInt(resolution.substring(index + 1));
				}
			} catch (Exception e) {
				Log.w(TAG, "exception parsing resolution", e);
			}
		}
		return height;
	}
	/**
	 * Returns the resolution height property of the media  Resolution
	 * 
	 * @return	The height in pixels, or 0 if this is not indicated
	 */
	public int getHeight() {
		return parseHeight(get(RESOURCE_RESOLUTION));
	}

	public long getDuration() {
		if (!mDurationSet) {
			mDurationSet = true;
			// Video, audio items have durations
			mDurationStr = get(RESOURCE_DURATION); // optional
			// Without its own duration, the resource takes the item's duration. For objects that
			// are not items the flag is reset, so the lookup runs again on the next call.
			if (TextUtils.isEmpty(mDurationStr)) {
				if (mItem!=null && mItem instanceof MediaItemMetadata) {
					mDuration = ((MediaItemMetadata)mItem).getDuration();
					mDurationStr = ((MediaItemMetadata)mItem).getDurationStr();
				} else {
					mDurationSet = false;
					mDuration = 0;
				}
			} else {
				try {
					mDuration = TextUtils.parseDuration(mDurationStr); // optional, ms
				} catch (IllegalArgumentException e) {
					// An unparsable duration gives 0, but mDurationStr keeps the raw text.
					mDuration = 0;
				}
			}
		}
		return mDuration;
	}

	public String getDurationStr() {
		if (!mDurationSet) {
			// getDuration fills mDurationStr as a side effect.
			getDuration();
		}
		return mDurationStr;
	}
	/**
	 * Get the URI of the subtitle file
	 * @return URI of the subtitle file
	 */
	public String getSubtitleFileUri(){
		return get(RESOURCE_SUBTITLE_FILE_URI);
	}
	/**
	 * Get the type of the subtitle file
	 * @return The subtitle file type as a string
	 */
	public String getSubtitleFileType(){
		return get(RESOURCE_SUBTITLE_FILE_TYPE);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The URL is printed first and then appears again among the entries.
		builder.append(getClass().getSimpleName()).append(": ").append(getUrl());
		for(Map.Entry<String, String> entry : this.entrySet()) {
			builder.append("\n   ").append(entry.getKey()).append(": ").append(entry.getValue());
		}
		return builder.toString();
	}
	public boolean getAsBoolean(String key, boolean def) {
		return Metadata.asBoolean(get(key), def);
	}
	public int getAsInt(String key, int def) {
		return Metadata.asInt(get(key), def);
	}
}
