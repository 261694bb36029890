package com.pv.twonky.downloadmanager;

/**
 * Chooses the resource to download for an object of a server.
 */
public interface DMResourceSelectionListener {
    String onSelectResource(String objectId);
}
