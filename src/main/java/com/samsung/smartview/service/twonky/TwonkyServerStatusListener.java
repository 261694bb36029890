/*
 * Remembers the bookmark of the local media server. When a server is detected, the serverContext
 * passed to the constructor is moved to its bookmark. If that server's IS_LOCAL_DEVICE metadata
 * reads "true", the detected context is moved there too and the bookmark is stored. Other servers
 * are ignored, and offline-loaded callbacks do nothing.
 */
package com.samsung.smartview.service.twonky;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusAdapter;
import com.pv.twonky.metadata.DeviceMetadata;

import java.util.logging.Logger;

public class TwonkyServerStatusListener extends ServerStatusAdapter
{
    private static final String CLASS_NAME = TwonkyServerStatusListener.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    private final ServerContext serverContext;
    private Bookmark mediaServerBookmark;

    /**
     * Creates a new instance of
     * {@link com.samsung.smartview.service.twonky.TwonkyServerStatusListener
     *  TwonkyServerStatusListener}
     *
     * @param serverContext
     *            the server context
     */
    public TwonkyServerStatusListener(ServerContext serverContext)
    {
        this.serverContext = serverContext;
    }

    /**
     * @return the mediaServerBookmark
     */
    public Bookmark getMediaServerBookmark()
    {
        // Null until a local server has been detected.
        return mediaServerBookmark;
    }

    @Override
    public void onServerDetected(final ServerContext pServerContext, final Bookmark bookmark)
    {
        logger.entering(CLASS_NAME, "onServerDetected");
        // A null context, or a failed move to the bookmark, skips the server.
        if ((serverContext != null) && serverContext.goBookmark(bookmark)){
            String isLocal = serverContext.extractMetadata(
                    DeviceMetadata.IS_LOCAL_DEVICE, 0);
            logger.info("isLocal " + isLocal);
            // The constant comes first, so null metadata counts as not local.
            if ("true".equals(isLocal)) {
                pServerContext.goBookmark(bookmark);
                mediaServerBookmark = bookmark;
            }
        }
    }

    @Override
    public void onServerOfflineLoaded(final ServerContext pServerContext, final Bookmark bookmark)
    {

    }
}
