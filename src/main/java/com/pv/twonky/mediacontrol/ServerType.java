/*
 * Server kinds, each tied to a fixed numeric id.
 */
package com.pv.twonky.mediacontrol;

public enum ServerType {
    WEBDAV(0),
    PROXY(1);
    /**
     * Package-private so only this package reads the id.
     */
    final int mId;
    ServerType(int id) {
        mId = id;
    }
}
