package com.pv.twonky.mediacontrol;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Immutable class which represents a bookmark.
 */
public class Bookmark implements Serializable {

    /**
     * Must stay fixed so bookmarks serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final String mBookmark;

    /**
     * Converts the string to a bookmark. The string must be non-{@code null}.
     * 
     * @param bookmark
     *            A non-{@code null} string representation of the bookmark.
     */
    public static Bookmark toBookmark(String bookmark) {
        // Known strings yield the WellKnownBookmark instance instead of a plain Bookmark.
        Bookmark wkBookmark = WellKnownBookmark.toWellKnownBookmark(bookmark);
        return (wkBookmark != null ? wkBookmark : new Bookmark(bookmark));
    }

    /**
     * Converts the string to a bookmark. If the string is {@code null},
     * {@code null} is returned.
     * 
     * @param bookmark
     *            String representation of the bookmark. Can be {@code null}.
     */
    public static Bookmark toBookmarkOrNull(String bookmark) {
        return (bookmark == null ? null : toBookmark(bookmark));
    }

    Bookmark(String bookmark) {
        if (bookmark == null) {
            throw new IllegalArgumentException();
        }
        // Strips ",0" only when that comma is the first one and sits past index 1. "ab,0" becomes
        // "ab"; "a,0" and "x,y,0" are kept unchanged.
        if (bookmark.endsWith(",0")) {
            int cindex = bookmark.indexOf(',');
            if (cindex == bookmark.length() - 2 && cindex > 1) {
                // Strip ",0" extension
                bookmark = bookmark.substring(0, bookmark.length() - 2);
            }
        }
        mBookmark = bookmark;
    }

    @Override
    public String toString() {
        return mBookmark;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class comparison, so a Bookmark never equals a WellKnownBookmark with the same
        // text.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return mBookmark.equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return mBookmark.hashCode();
    }

    /**
     * "abc" matches both "abc" and "abc,0"; a null argument never matches.
     */
    public boolean matches(String bookmark) {
        // The constructor strips a trailing ",0" extension, so the extended
        // form has to match as well. Therefore we test two possible values.
        return mBookmark.equals(bookmark)
                || (bookmark != null
                        && bookmark.length() == mBookmark.length() + 2
                        && bookmark.endsWith(",0") && bookmark
                            .startsWith(mBookmark));
    }

    public Bookmark getDeviceBookmark() {
        int daid = mBookmark.indexOf(',');
        // A comma at index 1 gives null; no comma returns this; otherwise "dev,item" gives the
        // bookmark "dev".
        if (daid == 1) {
            return null;
        } else if (daid < 0) {
            return this;
        } else {
            return Bookmark.toBookmark(mBookmark.substring(0, daid));
        }
    }

    /**
     * Returns {@code true} if this bookmark doesn't have an attached DAID
     * (device bookmark), i.e. does not contain a comma.
     */
    public boolean isDeviceBookmark() {
        return mBookmark.indexOf(',') < 0;
    }

    /**
     * After deserialization each bookmark would be a new bookmark. This method
     * will ensure that a well-known bookmark keeps being a
     * {@link WellKnownBookmark} after deserialization.
     * 
     * @return Either a Bookmark if it is not a well-known bookmark or one of
     *         the well-known bookmarks.
     * @throws ObjectStreamException
     */
    Object readResolve() throws ObjectStreamException {
        // Routing through toBookmark restores the well-known instance instead of a plain copy.
        return Bookmark.toBookmark(mBookmark);
    }

}
