// Stand-in for com.google.android.gms.cast.MediaInfo (Play services Cast, not on Maven Central).
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private int mStreamType = -1;
    private MediaMetadata mMetadata;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + mContentId + ", " + mContentType + "}";
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException("content ID cannot be empty");
            }
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            if (streamType < STREAM_TYPE_NONE || streamType > STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException("invalid stream type");
            }
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        /** @throws IllegalArgumentException if content type or stream type are missing. */
        public MediaInfo build() {
            if (mInfo.mContentType == null || mInfo.mContentType.isEmpty()) {
                throw new IllegalArgumentException("content type cannot be empty");
            }
            if (mInfo.mStreamType == -1) {
                throw new IllegalArgumentException("a valid stream type must be specified");
            }
            return mInfo;
        }
    }
}
