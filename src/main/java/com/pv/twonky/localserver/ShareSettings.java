/*
 * Models the content-directory share list as comma-separated entries, each a flag prefix and a
 * path joined by a vertical bar, such as "+M|/music". ShareSettings parses the list into Share
 * objects and joins them back with commas in toString. Each Share keeps its whole entry string,
 * reads its media flags from the prefix and takes its path by splitting on the bar. Changing a
 * flag or the path rebuilds the entry from the three current flags plus the path.
 */
package com.pv.twonky.localserver;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ShareSettings implements Serializable
{
    private static final long serialVersionUID = -358091826398790272L;
    static final String SHARE_DELIMITER = ",";

    public static class Share implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private String mShareString;

        /**
         * A capital letter after + shares only that type and a lowercase letter shares the other
         * two types. "+A|" shares all three and "-A|" shares none.
         */
        private static final String NO_SHARES = "-A|";
        private static final String INCLUDE_ALL = "+A|";
        private static final String INCLUDE_MUSIC = "+M|";
        private static final String INCLUDE_VIDEOS = "+V|";
        private static final String INCLUDE_PICTURES = "+P|";
        private static final String EXCLUDE_MUSIC = "+m|";
        private static final String EXCLUDE_VIDEOS = "+v|";
        private static final String EXCLUDE_PICTURES = "+p|";

        private static final String SHARE_SPLIT_REGEX = "\\|";

        /**
         * Used when parsing: keeps only the text before any comma, and leaves the entry null for
         * null or empty input.
         */
        private Share(String shareString) {
            if (shareString != null && shareString.length() > 0) {
                String[] shares = shareString.split(SHARE_DELIMITER);
                if (shares.length > 0) {
                    mShareString = shares[0];
                }
            }
        }
        
        /**
         * The flags are computed first, but a null or nonexistent path leaves the entry null, and
         * toString then returns null.
         */
        public Share(String _path, boolean sharesMusic, boolean sharesVideos, boolean sharesPictures) {
            String shareSettings = getShareFlags(sharesMusic, sharesVideos, sharesPictures);
            if (_path == null || !new File(_path).exists()) {
                return;
            }
            
            mShareString = shareSettings + _path;
        }

        /**
         * Music counts as shared under "+A|", "+M|" or either prefix that excludes another type.
         * "-A|" and the other single-type prefixes give false.
         */
        public boolean isMusicShared() {
            return mShareString.startsWith(INCLUDE_ALL) || mShareString.startsWith(INCLUDE_MUSIC)
                    || mShareString.startsWith(EXCLUDE_VIDEOS) || mShareString.startsWith(EXCLUDE_PICTURES);
        }

        public boolean areVideosShared() {
            return mShareString.startsWith(INCLUDE_ALL) || mShareString.startsWith(INCLUDE_VIDEOS)
                    || mShareString.startsWith(EXCLUDE_MUSIC) || mShareString.startsWith(EXCLUDE_PICTURES);
        }

        public boolean arePicturesShared() {
            return mShareString.startsWith(INCLUDE_ALL) || mShareString.startsWith(INCLUDE_PICTURES)
                    || mShareString.startsWith(EXCLUDE_VIDEOS) || mShareString.startsWith(EXCLUDE_MUSIC);
        }

        /**
         * Rebuilds the entry from the new music flag plus the other two as currently read from the
         * prefix. For "+A|/x", shareMusic(false) gives "+m|/x".
         */
        public void shareMusic(boolean value) {
            mShareString = getShareFlags(value, areVideosShared(), arePicturesShared()) + getPath();
        }

        public void sharePictures(boolean value) {
            mShareString = getShareFlags(isMusicShared(), areVideosShared(), value) + getPath();
        }

        public void shareVideos(boolean value) {
            mShareString = getShareFlags(isMusicShared(), value, arePicturesShared()) + getPath();
        }

        /**
         * Returns the last bar-separated piece, so "+V|/media/video" yields "/media/video". Only
         * text after the last bar is returned.
         */
        public String getPath() {
            if (mShareString == null) {
                return null;
            }

            String[] shareStringComponents = mShareString.split(SHARE_SPLIT_REGEX);
            if (shareStringComponents.length > 0) {
                return shareStringComponents[shareStringComponents.length - 1];
            }

            return null;
        }

        /**
         * Returns false and leaves the entry unchanged when the path is null or does not exist on
         * disk; otherwise it keeps the current flags.
         */
        public boolean setPath(String path) {
            if (path == null || !new File(path).exists()) {
                return false;
            }

            mShareString = getShareFlags(isMusicShared(), areVideosShared(), arePicturesShared()) + path;

            return true;
        }

        @Override
        public String toString() {
            return mShareString;
        }

        /**
         * Maps each of the eight flag combinations to exactly one prefix, and all false falls
         * through to "-A|". For example, music true, videos false and pictures true gives "+v|".
         */
        private String getShareFlags(boolean sharesMusic, boolean sharesVideos, boolean sharesPictures)
        {
            if (sharesMusic && sharesVideos && sharesPictures) {
                return INCLUDE_ALL;
            }
            if (sharesMusic && !sharesVideos && !sharesPictures) {
                return INCLUDE_MUSIC;
            }
            if (!sharesMusic && sharesVideos && !sharesPictures) {
                return INCLUDE_VIDEOS;
            }
            if (!sharesMusic && !sharesVideos && sharesPictures) {
                return INCLUDE_PICTURES;
            }
            if (!sharesMusic && sharesVideos && sharesPictures) {
                return EXCLUDE_MUSIC;
            }
            if (sharesMusic && !sharesVideos && sharesPictures) {
                return EXCLUDE_VIDEOS;
            }
            if (sharesMusic && sharesVideos && !sharesPictures) {
                return EXCLUDE_PICTURES;
            }
            return NO_SHARES;
        }
    }

    private ArrayList<Share> mShares = new ArrayList<Share>();

    public ShareSettings() {
    }

    /**
     * Splits on commas and wraps each piece. An empty piece from a doubled comma still becomes a
     * Share, with a null entry.
     */
    public ShareSettings(String shareString) {
        if (shareString != null && shareString.length() > 0) {
            String[] shareStringArray = shareString.split(SHARE_DELIMITER);
            for (String shareValue : shareStringArray) {
                mShares.add(new Share(shareValue));
            }
        }
    }

    /**
     * An empty list reports false rather than true; otherwise every Share must share music. The
     * video and picture checks below follow the same rule.
     */
    public boolean isAllMusicShared() {
        if (mShares.size() == 0) {
            return false;
        }
        for (Share share : mShares) {
            if (!share.isMusicShared()) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllVideosShared() {
        if (mShares.size() == 0) {
            return false;
        }
        for (Share share : mShares) {
            if (!share.areVideosShared()) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllPicturesShared() {
        if (mShares.size() == 0) {
            return false;
        }
        for (Share share : mShares) {
            if (!share.arePicturesShared()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder shareString = new StringBuilder();
        // Puts a comma before every entry except the first, so two shares give "+M|/a,+A|/b" with
        // no trailing comma.
        boolean includeDelimiter = false;
        for (int i = 0; i < mShares.size(); i++) {
            Share share = mShares.get(i);
            if (includeDelimiter) {
                shareString.append(SHARE_DELIMITER);
            } else {
                includeDelimiter = true;
            }
            shareString.append(share.toString());
        }

        return shareString.toString();
    }

    /**
     * Returns null and adds nothing for a null or missing path. Because of this check, the added
     * Share always has an entry.
     */
    public Share addShare(String path, boolean musicVal, boolean videoVal, boolean pictureVal) {
        if (path == null) {
            return null;
        }
        
        File shareFile = new File(path);
        if (!shareFile.exists()) {
            return null;
        }

        Share share = new Share(path, musicVal, videoVal, pictureVal);
        mShares.add(share);

        return share;
    }

    public Share getShare(int index) {
        return mShares.get(index);
    }

    public void removeAllShares() {
        mShares.clear();
    }

    public int getShareCount() {
        return mShares.size();
    }
    
    /**
     * Removes only the first Share whose path equals the argument and returns at once, so the loop
     * never continues after the list changes.
     */
    public boolean removeShare(String path) {
        for (Share share : mShares) {
            if (share.getPath().equals(path)) {
                mShares.remove(share);
                return true;
            }
        }
        
        return false;
    }

    /**
     * Uses ArrayList.remove(int), which shifts later shares down by one and throws
     * IndexOutOfBoundsException for an index out of range.
     */
    public void removeShare(int index) {
        mShares.remove(index);
    }
}
