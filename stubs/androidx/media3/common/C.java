/* Stand-in for media3's C: the constants that the project uses. */
package androidx.media3.common;

public final class C {
    public static final int WAKE_MODE_NETWORK = 2;
    public static final int USAGE_MEDIA = 1;
    public static final int AUDIO_CONTENT_TYPE_MUSIC = 2;
    public static final int ENCODING_PCM_16BIT = 2;
}
