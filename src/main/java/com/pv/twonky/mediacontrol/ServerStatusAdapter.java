/*
 * Gives every ServerStatusListener callback an empty body, so a subclass overrides only the server
 * events it cares about; the class is abstract and must be subclassed to be registered through
 * addServerStatusListener.
 */
package com.pv.twonky.mediacontrol;

import java.util.Set;

public abstract class ServerStatusAdapter implements ServerStatusListener {

    @Override
    public void onServerDetected(ServerContext context, Bookmark deviceBookmark) {
    }

    @Override
    public void onContainerItemCountUpdated(ServerContext context, Bookmark containerBookmark) {
    }

    @Override
    public void onServerUpdated(ServerContext context, Bookmark deviceBookmark, Set<Bookmark> dirtyBookmarks) {
    }

    @Override
    public void onServerOfflineLoaded(ServerContext context, Bookmark bookmark) {
    }

    @Override
    public void onServerLost(ServerContext context, Bookmark deviceBookmark) {
    }
}
