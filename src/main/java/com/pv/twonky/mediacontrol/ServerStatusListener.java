/*
 * Callbacks for server events of a server context; each passes a bookmark for the device or
 * container concerned, and onServerUpdated also passes the set of bookmarks marked dirty.
 */
package com.pv.twonky.mediacontrol;

import java.util.Set;

/**
 * Receives server discovery and update events of a {@link ServerContext}.
 */
public interface ServerStatusListener {

	void onServerDetected(ServerContext context, Bookmark deviceBookmark);

	void onContainerItemCountUpdated(ServerContext context, Bookmark containerBookmark);

	void onServerUpdated(ServerContext context, Bookmark deviceBookmark, Set<Bookmark> dirtyBookmarks);

	void onServerOfflineLoaded(ServerContext context, Bookmark bookmark);

	void onServerLost(ServerContext context, Bookmark deviceBookmark);
}
