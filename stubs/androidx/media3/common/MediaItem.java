/* Stand-in for media3's MediaItem: an id, its metadata and, when set, the URI to play. */
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public String mediaId = "";
    public MediaMetadata mediaMetadata = new MediaMetadata();
    public LocalConfiguration localConfiguration;

    public static final class LocalConfiguration {
        public Uri uri;
    }

    public static final class Builder {
        private final MediaItem item = new MediaItem();

        public Builder setMediaId(String mediaId) { item.mediaId = mediaId; return this; }
        public Builder setMediaMetadata(MediaMetadata m) { item.mediaMetadata = m; return this; }
        /**
         * build returns the builder's single object on every call, where media3 builds a new
         * MediaItem.
         */
        public MediaItem build() { return item; }

        public Builder setUri(String uri) {
            item.localConfiguration = new LocalConfiguration();
            item.localConfiguration.uri = Uri.parse(uri);
            return this;
        }
    }
}
