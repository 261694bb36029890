package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.twonky.mediacontrol.WellKnownBookmark;
import com.pv.util.TextUtils;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Metadata for a server device.
 */
public class ServerMetadata extends DeviceMetadata
{
    public static final String AGGREGATING = "aggregating".intern();
    public static final String DTCP_MOVE_SUPPORT = "dtcpMoveSupport".intern();
    public static final String DTCP_PUSH_SUPPORT = "dtcpPushSupport".intern();
    public static final String DTCP_COPY_SUPPORT = "dtcpCopySupport".intern();
    public static final String IS_PROXY_SERVER = "isProxyServer".intern();
    public static final String PLAYLIST_SUPPORT = "playlistSupport".intern();

    /**
     * Properties for accessed Well Known Bookmarks
     */
    public static final String WELL_KNOWN_BOOKMARK = "wellKnownBookmark".intern();
    public static final String WELL_KNOWN_BOOKMARK_COUNT = "wellKnownBookmark.Count".intern();
    public static final String WELL_KNOWN_BOOKMARK_CONTAINER = "wellKnownBookmark@realContainerId".intern();

    public static final String UPLOAD_SUPPORT_AV = "uploadSupportAV".intern();
    public static final String UPLOAD_SUPPORT_IMAGE = "uploadSupportImage".intern();
    public static final String UPLOAD_SUPPORT_AUDIO = "uploadSupportAudio".intern();

    public static final String KNOWN_SERVER = "knownServer".intern();

    /**
     *
     * @param vmNameBookmark The bookmark that is considered the starting point for
     *                       well known bookmarks.
     */
    public ServerMetadata(final Bookmark vmNameBookmark)
    {
        super(vmNameBookmark);
    }

    /**
     * Get the list of well known bookmarks that have been defined in this server
     * stack.  An entry exists for each well known bookmark.  If no real container
     * id is known for a well known bookmark, the value will be null.
     *
     * @return Map of well known bookmark values to Bookmark instances.
     */
    public synchronized Map<WellKnownBookmark, Bookmark> getWellKnownBookmarks()
    {
        // The map is built once and cached until propertiesChanged() drops it.
        if (mWellKnownBookmarks == null)
        {
            // Keys are compared by identity, so toWellKnownBookmark must return the same instance
            // for the same name. If either property list is missing, this map stays empty and is
            // still cached.
            mWellKnownBookmarks = new IdentityHashMap<WellKnownBookmark, Bookmark>();

            Map<String,List<String>> map = getStringListMap();
            List<String> wellKnownBookmarks = map.get(WELL_KNOWN_BOOKMARK);
            List<String> realIds = map.get(WELL_KNOWN_BOOKMARK_CONTAINER);

            if (wellKnownBookmarks != null && realIds != null)
            {
                Bookmark vmName = getBookmark();

                // Initialize so that it does not matter if the well known bookmarks are not all returned.
                Iterator<String> i = null;
                String uriBase = null;
                // Without a base bookmark no iterator is set, so every recognised name maps to
                // null.
                if (vmName != null)
                {
                    i = realIds.iterator();
                    uriBase = vmName.toString() + ",";
                }

                for( String wkbString : wellKnownBookmarks )
                {
                    WellKnownBookmark wkb = WellKnownBookmark.toWellKnownBookmark(wkbString);

                    // See if there is a real id to use.
                    Bookmark resolvedBookmark = null;
                    // Names and real ids are paired by position. Once the real ids run out, the
                    // remaining names map to null, and surplus real ids are ignored.
                    if (i != null && i.hasNext())
                    {
                        String realId = i.next();
                        if (!TextUtils.isEmpty(realId))
                        {
                            // For example, base "A" and real id "7" give "A,7".
                            String uri = uriBase + realId;
                            resolvedBookmark = Bookmark.toBookmarkOrNull(uri);
                        }
                    }

                    // An unrecognised name is dropped, but it has already consumed its real id,
                    // which keeps later pairs aligned.
                    if (wkb != null)
                    {
                        mWellKnownBookmarks.put( wkb, resolvedBookmark );
                    }
                }
            }
        }

        return mWellKnownBookmarks;
    }

    @Override
    public void propertiesChanged()
    {
        super.propertiesChanged();
        // Dropping the cache makes the next getWellKnownBookmarks() rebuild from the new
        // properties.
        mWellKnownBookmarks = null;

        // This is set on every change, so the object type stays SERVER.
        put(OBJECT_TYPE, ObjectType.SERVER.toString());
    }

    private Map<WellKnownBookmark, Bookmark> mWellKnownBookmarks;
}
