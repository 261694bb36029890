// Stand-in for com.google.android.gms.cast.CastMediaControlIntent (Play services Cast, not on Maven Central).
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    /** The media route control category for routes that can run the given receiver application. */
    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
