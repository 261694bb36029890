package com.pv.twonky.metadata;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parsed representation of a DLNA MediaObject
 * 
 * @see MediaItemMetadata
 * @see MediaContainerMetadata
 */
public abstract class MediaObjectMetadata extends Metadata {
	private static final String TAG = "MediaObjectMetadata";
	
	public static final String ALBUM = "Album".intern();
	public static final String ALBUM_COUNT = "Album.Count".intern();
	public static final String ALBUM_ART_URI = "AlbumArtURI".intern();
	public static final String ALBUM_ART_URI_COUNT = "AlbumArtURI.Count".intern();
	public static final String ARTIST = "Artist".intern();
	public static final String ARTIST_COUNT = "Artist.Count".intern();
	public static final String CREATOR = "Creator".intern();
	public static final String DATE = "Date".intern();
	public static final String GENRE = "Genre".intern();
	public static final String GENRE_COUNT = "Genre.Count".intern();
	public static final String MEDIA_TYPE = "MediaType".intern();
	public static final String OBJECT_ID = "Object@id".intern();
	public static final String ORIGIN_SERVER_BOOKMARK = "OriginServerBookmark".intern();
	public static final String PARENT_ID = "Object@parentID".intern();
	public static final String PERSISTENT_BOOKMARK = "PersistentBookmark".intern();
	public static final String RESOURCE_COUNT = "Resource.Count".intern();
	public static final String USER_RATING = "UserRating".intern();
	public static final String THIS_WELLKNOWN_BOOKMARK = "thisWellKnownBookmark".intern();
	public static final String CONTROLLER_ID = "pv:controllerID".intern();
	
	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance is synchronized on
	 * it. parse(String) reads only as much text as it needs, so "2010-05-03T12:00:00" yields
	 * midnight on 2010-05-03.
	 */
	private static final DateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Keys are matched as substrings of the string passed to getMediaType(String), and the first
	 * matching entry in iteration order wins. In propertiesChanged that string is the whole
	 * protocol info, not just its MIME field.
	 */
	private static Map<String, String> sMediaTypeMap = new LinkedHashMap<String, String>();
	static {
		sMediaTypeMap.put("application/vnd.ms-wpl", MediaType.PLAYLIST.toString());
		sMediaTypeMap.put("audio/x-mpegurl", MediaType.PLAYLIST.toString());
		sMediaTypeMap.put("video/", MediaType.VIDEO.toString());
		sMediaTypeMap.put("audio/", MediaType.AUDIO.toString());
		sMediaTypeMap.put("image/", MediaType.IMAGE.toString());
		sMediaTypeMap.put("application/ogg",MediaType.AUDIO.toString());
	}
	
	private static final Object mLock = new Object();

	private String[] mAlbums;
	private String[] mAlbumArtUris;
	private String[] mArtists;
	private Date mDate;
	private boolean mDateSet;
	private MediaResource mDirectMediaItem;
	private MediaResource mDefaultMediaItem;
	private String[] mGenres;
	private Map<String, MediaResource> mMediaItems;
	
	MediaObjectMetadata(Bookmark bookmark) {
		super(bookmark);
	}
	
	@Override
	public String getName() {
		return get(TITLE);
	}
	
	/**
	 * Get the media type from UPnP/DLNA:  <code>MediaType</code>
	 * 
	 * @return The media type
	 */
	public MediaType getMediaType() {
		return MediaType.fromString(get(MEDIA_TYPE));
	}
	
	/**
	 * Get the direct media item with the primary URL.
	 * 
	 * @return	The direct media item, or <code>null</code> if there is none
	 * 
	 * @see #getResources()
	 */
	public MediaResource getDirectMediaItem() {
		// Called only so that mDirectMediaItem is filled in.
		getResources(); 
		return mDirectMediaItem;
	}
	
	/**
	 * Get the default resource for this media object.
	 * 
	 * <p>Get either the direct <code>{@link MediaResource}</code> for this media object, or else
	 * the first resource of the same type.
	 * </p>
	 * 
	 * @return	The default resource, which can be <code>null</code> if the media object has no resources
	 */
	public MediaResource getDefaultMediaItem() {
		getResources(); // ensure it's initialized
		return mDefaultMediaItem;
	}

	/**
	 * Get all <code>{@link MediaResource}</code> elements for this object
	 * 
	 * @return A Map keyed by URL, in resource order
	 */
	public synchronized Map<String, MediaResource> getResources() {
		// Built lazily and cleared by propertiesChanged. LinkedHashMap keeps resource order. If
		// two resources share a URL, the later one replaces the earlier value but keeps the
		// earlier position.
		if (mMediaItems == null) {
			mMediaItems = new LinkedHashMap<String, MediaResource>();
			final int count = getNumValues(MediaResource.RESOURCE_URI);
			for (int i = 0; i < count; i++) {
				final MediaResource mi = new MediaResource(this, i);
				mMediaItems.put(mi.getUrl(), mi);
				// A direct-URL resource whose type matches the object's type always becomes the
				// default, replacing any earlier fallback. If several qualify, the last one wins.
				// Otherwise the first resource of the matching type is the default.
				if (getAsBoolean(MediaResource.RESOURCE_DIRECT_URL, i, false)
						&& getMediaType() == mi.getMediaType()) {
					mDirectMediaItem = mi;
					mDefaultMediaItem = mi;
				} else if (getMediaType() == mi.getMediaType() && mDefaultMediaItem == null) {
					mDefaultMediaItem = mi;
				}
			}
		}
		return mMediaItems;
	}

	/**
	 * Get the date of the object [OPT]   <code>Date</code>
	 * 
	 * @return	The date, or <code>null</code> if none is specified, or if the format of the date is unintelligible
	 */
	public synchronized Date getDate() {
		// The flag makes a missing or unparsable date stay null without being parsed again on each
		// call.
		if (!mDateSet) {
			mDateSet = true;
			String date = get(DATE);
			if (!TextUtils.isEmpty(date)) {
				try {
					synchronized (sDateFormatter) {
						mDate = sDateFormatter.parse(date);
					}
				} catch (Exception e) {
					Log.w(TAG, "Exception parsing date: " + date, e);
				}
			}
		}
		return mDate;
	}
	/**
	 * Get the genre(s) [MOPT, NS]   <code>Genre</code>
	 * 
	 * @return	The name of the first genre this object belongs to, or <code>null</code> if none is specified
	 * 
	 * @see #getGenres()
	 */
	public String getGenre() {
		return get(GENRE);
	}
	/**
	 * Get all genres [MOPT, NS]   multiple <code>Genre</code>
	 * 
	 * @return	An array containing the genres, or <code>null</code> if none is specified. 
	 * Note that the array may have more than one item in it 
	 * if the object belongs to more than one genre. 
	 * 
	 * @see #getGenre()
	 */
	public synchronized String[] getGenres() {
		// null means "not loaded", so a property that is absent is queried again on each call. The
		// same cached array is returned to every caller.
		if (mGenres == null) {
			mGenres = getAsStringArray(GENRE);
		}
		return mGenres;
	}


	/**
	 * Get the artist(s) [MOPT, NS]	   <code>Artist</code>
	 * 
	 * @return	The first artist associated with this object, or <code>null</code> if none is specified
	 * 
	 * @see #getArtists()
	 */
	public String getArtist() {
		return get(ARTIST);
	}
	/**
	 * Get all artists [MOPT, NS]	multiple <code>Artist</code>
	 * 
	 * @return	An array containing all artists associated with this object, or <code>null</code> if 
	 * none is specified. Note that there may be 
	 * more than one artist associated with the object. 
	 *
	 * @see #getArtist()
	 */
	public synchronized String[] getArtists() {
		if (mArtists == null) {
			mArtists = getAsStringArray(ARTIST);
		}
		return mArtists;
	}

	/**
	 * Get the first album [MOPT]		<code>Album</code>
	 * 
	 * @return	The first album for this object, or <code>null</code> if none is specified
	 * 
	 * @see #getAlbums()
	 */
	public String getAlbum() {
		return get(ALBUM);
	}
	/**
	 * Get all albums 	  [MOPT]				multiple <code>Album</code>
	 * 
	 * @return	Array of albums for this object, or <code>null</code> if none is specified
	 * 
	 * @see #getAlbum() 
	 */
	public synchronized String[] getAlbums() {
		if (mAlbums == null) {
			mAlbums = getAsStringArray(ALBUM);
		}
		return mAlbums;
	}
	/**
	 * Get a reference to the first associated album art URI			[OPT]	 multiple   <code>AlbumArtURI</code>
	 * 
	 * @return	The first album art URI associated with the object, or <code>null</code> if none is specified
	 * 
	 * @see #getAlbumArtUris()
	 */
	public String getAlbumArtUri() {
		return get(ALBUM_ART_URI);
	}
	/**
	 * Get references to associated album art URIs				  [OPT]   <code>AlbumArtURI</code>
	 * 
	 * @return	An array of strings containing the URIs of all album art, or <code>null</code> if none is specified. 
	 * 
	 * @see #getAlbumArtUri()
	 */
	public synchronized String[] getAlbumArtUris() {
		if (mAlbumArtUris == null) {
			mAlbumArtUris = getAsStringArray(ALBUM_ART_URI);
		}
		return mAlbumArtUris;
	}

	/**
	 * If properties change, then all cached fields must be reset.
	 * 
	 * @see com.pv.twonky.metadata.Metadata#propertiesChanged()
	 */
	@Override
	public synchronized void propertiesChanged() {
		// Parent state is reset first, then every cached field is cleared so the getters rebuild
		// from the new values. Per-resource values are then derived from the protocol infos.
		super.propertiesChanged();
		mAlbumArtUris = null;
		mAlbums = null;
		mArtists = null;
		mDate = null;
		mDateSet = false;
		mGenres = null;
		mMediaItems = null;
		mDirectMediaItem = null;
		mDefaultMediaItem = null;
		final List<String> protocolInfos = getStringListMap().get(MediaResource.RESOURCE_PROTOCOL_INFO);
		// index follows the position in the protocol info list, so the derived values land on the
		// same resource index as their protocol info.
		int index = 0;
		if (protocolInfos != null) {
			Long flags;
			String mimetype, mediatype;
			for (String pi : protocolInfos) {
				mimetype = getMimeType(pi);
				if (!TextUtils.isEmpty(mimetype)) {
					// An empty MIME field leaves any existing MIME type value in place.
					setValue(MediaResource.RESOURCE_MIME_TYPE, index, mimetype);
				}
				// Derive the resource's media type from the protocol info
				mediatype = getMediaType(pi);
				if (!TextUtils.isEmpty(mediatype)) {
					setValue(MediaResource.RESOURCE_MEDIA_TYPE, index, mediatype);
					// The first resource's media type becomes the object's media type
					if (index == 0) {
						put(MEDIA_TYPE, mediatype);
					}
				}

				// Check dlnaflags 
				flags = getDLNAFlags(pi);
				setValue(MediaResource.RESOURCE_DTCP_CAN_COPY, 
						index,
						Boolean.toString(tm_dms_cp_j.DLNA_FLAG.DIS_DTCP_COPY.isSet(flags)));
				setValue(MediaResource.RESOURCE_DTCP_CAN_MOVE, 
						index,
						Boolean.toString(tm_dms_cp_j.DLNA_FLAG.DIS_DTCP_MOVE.isSet(flags)));

				// Check OP flags
				flags = getOPFlags(pi);
				setValue(MediaResource.RESOURCE_CAN_BYTE_SEEK, 
						index, 
						Boolean.toString(tm_dms_cp_j.OP_FLAG.BYTESEEK.isSet(flags)));
				setValue(MediaResource.RESOURCE_CAN_TIME_SEEK, 
						index,
						Boolean.toString(tm_dms_cp_j.OP_FLAG.TIMESEEK.isSet(flags)));

				index++;
			}
		}
	}
	/**
	 * Get the long integer that encodes the OP flags of a protocol info
	 */
	public static long getOPFlags(String protocolInfo) {
		if (protocolInfo != null) {
			// index > 0 requires the parameter to come after other fields, as it does in a
			// protocol info's fourth field.
			int index = protocolInfo.indexOf("DLNA.ORG_OP=");
			if (index > 0) {
				final int len = protocolInfo.length();
				// 12 is the length of "DLNA.ORG_OP=". The two following characters are read as
				// binary, e.g. "DLNA.ORG_OP=01" gives 1 and "11" gives 3. Any other characters
				// give 0.
				int start = index + 12;
				if (len >= start + 2) {
					String digits = protocolInfo.substring(start, start + 2);
					try {
						return Long.parseLong(digits, 2);
					} catch (NumberFormatException e) {
						Log.v(TAG, "Error while parsing dlna flags", e);
					}
				}
			}
		}
		return 0;
	}
	/**
	 * Get the MIME type from an <code>ProtocolInfo</code> string
	 * 
	 * @param protocolInfo	The protocol info string
	 * 
	 * @return The MIME type, or <code>null</code> if it cannot be found
	 */
	private String getMimeType(String protocolInfo) {
		if (protocolInfo != null) {
			// Returns the third colon-separated field. For example,
			// "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3" gives "audio/mpeg". Fewer than three colons
			// gives null.
			int start = protocolInfo.indexOf(':') + 1;
			if (start > 0) {
				start = protocolInfo.indexOf(':', start) + 1;
				if (start > 0) {
					int end = protocolInfo.indexOf(':', start);
					if (end > 0) {
						return protocolInfo.substring(start, end);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Get the media type based on mime type. 
	 * The media type can only have 4 possible value: Audio, Video, Images and Playlist 
	 * @param mimeType	The protocol info string containing the MIME type
	 * 
	 * @return The media type, or <code>null</code> if none matches
	 */
	private String getMediaType(String mimeType) {
		if ( mimeType != null) {
			for(Map.Entry<String, String> me : sMediaTypeMap.entrySet()) {
				if (mimeType.contains(me.getKey())) {
					return me.getValue();
				}
			}
		} 
		return null;
	}

	/**
	 * Get the long integer that encodes the DLNA flags of a protocol info
	 * 
	 * @param protocolInfo	The protocol info string
	 * 
	 * @return	The long integer containing the DLNA flags, or 0 if there is no value in the 
	 * supplied protocol info string
	 */
	public static long getDLNAFlags(String protocolInfo) {
		if (protocolInfo != null) {
			int index = protocolInfo.indexOf("DLNA.ORG_FLAGS=");
			if (index > 0) {
				final int len = protocolInfo.length();
				// 15 is the length of "DLNA.ORG_FLAGS=". At least nine characters must follow it,
				// and only the leading 8 hex digits are read. For example,
				// "DLNA.ORG_FLAGS=01700000000000000000000000000000" gives 0x01700000. Eight hex
				// digits always fit in a long.
				int start = index + 15;
				if (len > start + 8) {
					String hexdigits = protocolInfo.substring(start, start + 8);
					try {
						return Long.parseLong(hexdigits, 16);
					} catch (NumberFormatException e) {
						Log.v(TAG, "Error while parsing dlna flags", e);
					}
				}
			}
		}
		return 0;
	}
	
	@Override
	void addToString(StringBuilder builder) {
		// Output is "0 resources\n", "1 resource: ..." or "3 resources:\n  ...". Objects that are
		// not items and have no resources print nothing.
		int size = getResources().size();
		if (size > 0 || this instanceof MediaItemMetadata) {
			builder.append(size).append(" resource");
			if (size == 0) {
				builder.append("s\n");
			} else if (size == 1) {
				builder.append(": ");
			} else {
				builder.append("s:\n  ");
			}
			for(MediaResource mRes : getResources().values()) {
				builder.append(mRes.toString()).append("\n  ");
			}
		}
	}
	public String getPersistentBookmarkString(){
		return get(PERSISTENT_BOOKMARK);
	} 
}
