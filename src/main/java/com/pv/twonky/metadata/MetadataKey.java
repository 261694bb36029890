/*
 * Defines the metadata property names and builds two lookup tables that translate a name between
 * its mTwonkyVal form and its mUpnpVal form. Each constant carries at most one name per scheme. At
 * class load, the static block walks every constant once and fills both maps. Where the other
 * scheme has no name, it stores SKIP_ELEMENT.
 */
package com.pv.twonky.metadata;

import java.util.HashMap;
import java.util.Map;

enum MetadataKey
{
    /**
     * Two-argument form: the first string is the mTwonkyVal name and the second the mUpnpVal name.
     * Null means no name in that scheme, so BOOKMARK appears only in sTwonkyToUpnpMap, mapped to
     * SKIP_ELEMENT.
     */
    BOOKMARK("nmc:bookmark", null),
    ALBUM("Album", "upnp:album"),
    ALBUM_COUNT("Album.Count", null),
    ALBUMARTURI("AlbumArtURI", "upnp:albumArtURI"),
    ALBUMARTURI_COUNT("AlbumArtURI.Count", null),
    ARTIST("Artist", "upnp:artist"),
    ARTIST_COUNT("Artist.Count", null),
    CHILDCOUNT("Object@childCount", null),
    CREATOR("Creator", "dc:creator"),
    DATE("Date", "dc:date"),
    /**
     * The single-argument form uses one string for both schemes, so "pv:duration" maps to itself
     * in both tables.
     */
    DURATION("pv:duration"),
    EXTENSION("pv:extension", null),
    GENRE("Genre", "upnp:genre"),
    GENRE_COUNT("Genre.Count", null),
    ISSEARCHABLE("Object@searchable", null),
    MEDIATYPE("MediaType", null),
    OBJECTCLASS("ObjectClass", "upnp:class"),
    OBJECTTYPE("ObjectType", null),
    ORIGIN_SERVER_BOOKMARK("OriginServerBookmark", null),
    PARENTID("Object@parentID", null),
    RESOURCE_CANBYTESEEK("Resource@CanByteSeek", null),
    RESOURCE_CANTIMESEEK("Resource@CanTimeSeek", null),
    RESOURCE_COUNT("Resource.Count", null),
    RESOURCE_DIRECT_URL("Resource@pv:directURL", "res@pv:directURL"),
    RESOURCE_DTCP_CANCOPY("Resource@DtcpCanCopy", null),
    RESOURCE_DTCP_CANMOVE("Resource@DtcpCanMove", null),
    RESOURCE_DURATION("Resource@Duration", "res@duration"),
    RESOURCE_ISTRANSCODED("Resource@IsTranscoded", null),
    RESOURCE_MEDIATYPE("Resource@MediaType", null),
    RESOURCE_MIMETYPE("Resource@MIMEType", null),
    RESOURCE_PROTOCOLINFO("Resource@ProtocolInfo", "res@protocolInfo"),
    RESOURCE_RESOLUTION("Resource@Resolution", "res@resolution"),
    RESOURCE_SIZE("Resource@Size", "res@size"),
    /**
     * Example: "res" maps to "Resource@URI" in sUpnpToTwonkyMap, and "Resource@URI" maps back to
     * "res" in sTwonkyToUpnpMap.
     */
    RESOURCE_URI("Resource@URI", "res"),
    RESOURCE_TIMESEEKTABLE("Resource@TimeSeekTable", "res@pv:timeseekinfo"),
    RESOURCE_DRMCLEARTEXTSIZE("Resource@DrmCleartextSize", "res@dlna:cleartextSize"),
    SUPPORTED("Supported", null),
    TITLE("Title", "dc:title"),
    TRACK_NUMBER("TrackNumber", null),
    TRACK_URI("TrackURI", null),
    USERRATING("UserRating","pv:rating"),

    OBJECTID("Object@id"),
    DESCRIPTION("dc:description"),
    ACTOR("upnp:actor"),
    AUTHOR("upnp:author"),
    ALBUM_ARTIST("upnp:albumArtist"),
    ORIGINAL_TRACK_NUMBER("upnp:originalTrackNumber"),
    EPISODE_COUNT("upnp:episodeCount"),
    EPISODE_NUMBER("upnp:episodeNumber"),
    SERIES_TITLE("upnp:seriesTitle"),
    DIRECTOR("upnp:director"),
    RATING("upnp:rating"),
    CHANNEL_NUMBER("upnp:channelNr"),
    CHANNEL_NAME("upnp:channelName"),
    LONG_DESCRIPTION("upnp:longDescription"),
    RECORDABLE("upnp:recordable"),
    LAST_PLAYED("pv:lastPlayedTime"),
    PLAY_COUNT("pv:playcount"),
    SMART_PLAYLIST("pv:smartplaylist"),
    MODIFICATION_TIME("pv:modificationTime"),
    ADDED_TIME("pv:addedTime"),
    LAST_UPDATED("pv:lastUpdated"),
    AV_KEYWORDS("pv:avKeywords"),
    CAPTURE_DATE("pv:capturedate"),

    REFID("Object@refID", "@refID"),

    //
    // local properties
    //
    ISREMOTEPUSH("IsRemotePush", null),
    ISLOCAL("isLocalDevice", null),
    ISREMOTEDEVICE("isRemoteDevice", null),
    SEARCH_CAPABILITIES("twonkysdk:searchCababilities", null),
    SORT_CAPABILITIES("twonkysdk:sortCapabilities", null),

    //
    // device capabilities
    //
    TWONKY_SUPPORTED_MEDIA("TwonkySupportedMedia", null),
    /**
     * UDN and DEVICEID share the name "UDN" and have no mUpnpVal, so both put the same entry
     * ("UDN" to SKIP_ELEMENT) and the second put replaces it with an equal value.
     */
    UDN("UDN", null),
    AGGREGATING("aggregating", null),
    BASEURL("baseURL", null),
    DEVICEID("UDN", null),
    DEVICENAME("friendlyName", null),
    DLNAVERSION("dlnaVersion", null),
    DTCPMOVESUPPORT("dtcpMoveSupport", null),
    ISINTERNALDEVICE("isInternalDevice", null),
    /**
     * Shares "isLocalDevice" with ISLOCAL. Both have a null mUpnpVal, so the table entry is the
     * same whichever constant writes it.
     */
    ISLOCALDEVICE("isLocalDevice", null),
    ISPROXYSERVER("isProxyServer", null),
    MANUFACTURER("manufacturer", null),
    MODELDESCRIPTION("modelDescription", null),
    MODELNAME("modelName", null),
    MODELNUMBER("modelNumber", null),
    PLAYLISTSUPPORT("playlistSupport", null),
    UPNPVERSION("upnpVersion", null),

    ISBEAMCONTENT("IsBeamContent", null),
    UPLOAD_CAPABILITIES("dlna:X_DLNACAP"),

    /*
     * Reflects the wellKnownBookmark hierarchy from the server.
     */
    WELL_KNOWN_BOOKMARKS("wellKnownBookmark"),

    /*
     * This reflects the jlabsCaps property.
     */
    JLABSCAPS("jlabsCaps", null);

    /**
     * Value stored in the translation maps for a key that has no counterpart
     * in the other naming scheme.
     */
    static final String SKIP_ELEMENT = "SkipIt";

    /**
     * Exist only for the purpose of translation, they do not live past this class
     */
    static Map<String, String> sUpnpToTwonkyMap = new HashMap<String,String>();
    static Map<String, String> sTwonkyToUpnpMap = new HashMap<String,String>();

    /**
     * Enum constants are built before the other static initialisers, which then run in textual
     * order. This block must therefore stay below the map declarations; above them the maps would
     * still be null and each put would throw. On duplicate names, the constant declared later
     * wins, because HashMap.put replaces the earlier value.
     */
    static
    {
        for (MetadataKey mt : MetadataKey.values())
        {
            String upnpVal = mt.mUpnpVal;
            if (upnpVal != null)
            {
                // A key with only a mUpnpVal would get SKIP_ELEMENT here. With the current
                // constants every key has an mTwonkyVal, so the real name is always stored.
                sUpnpToTwonkyMap.put(upnpVal, mt.mTwonkyVal != null ? mt.mTwonkyVal : SKIP_ELEMENT);
            }
            String twonkyVal = mt.mTwonkyVal;
            if (twonkyVal != null)
            {
                // SKIP_ELEMENT is common in this direction: each two-argument constant with a null
                // upnp name, such as ALBUM_COUNT, maps its mTwonkyVal to SKIP_ELEMENT.
                sTwonkyToUpnpMap.put(twonkyVal, mt.mUpnpVal != null ? mt.mUpnpVal : SKIP_ELEMENT);
            }
        }
    }

    /**
     * Both names are interned, so each is the same String instance as any equal interned string,
     * such as the constants in ServerMetadata.
     */
    private String mUpnpVal;
    private String mTwonkyVal;

    /**
     * Requires a non-null name, since intern() is called on it directly and null would throw
     * NullPointerException.
     */
    MetadataKey(String twonky)
    {
        mUpnpVal = twonky.intern();
        mTwonkyVal = mUpnpVal;
    }

    /**
     * Either argument may be null; null is kept as is and only non-null names are interned.
     */
    MetadataKey(String twonky, String upnp)
    {
        mTwonkyVal = twonky == null ? null : twonky.intern();
        mUpnpVal = upnp == null ? null : upnp.intern();
    }
}
