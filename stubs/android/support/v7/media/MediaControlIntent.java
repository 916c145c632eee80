/*
 * Stand-in for the MediaControlIntent of the mediarouter-v7 support library (not served): the
 * standard route control categories (Android's published category names).
 */
package android.support.v7.media;

public final class MediaControlIntent {

    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

    private MediaControlIntent() {
    }
}
