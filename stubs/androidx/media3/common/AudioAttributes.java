/* Stand-in for media3's AudioAttributes: keeps the usage and content type that are set. */
package androidx.media3.common;

public final class AudioAttributes {
    public int usage;
    public int contentType;

    public static final class Builder {
        private final AudioAttributes attributes = new AudioAttributes();

        public Builder setUsage(int usage) { attributes.usage = usage; return this; }
        public Builder setContentType(int type) { attributes.contentType = type; return this; }
        public AudioAttributes build() { return attributes; }
    }
}
