/* Stand-in for media3's MediaMetadata: the fields that the project sets. */
package androidx.media3.common;

import android.net.Uri;

public final class MediaMetadata {
    public CharSequence title;
    public CharSequence artist;
    public Uri artworkUri;
    public Boolean isPlayable;
    public Boolean isBrowsable;

    public static final class Builder {
        private final MediaMetadata m = new MediaMetadata();

        public Builder setTitle(CharSequence title) { m.title = title; return this; }
        public Builder setArtist(CharSequence artist) { m.artist = artist; return this; }
        public Builder setArtworkUri(Uri artworkUri) { m.artworkUri = artworkUri; return this; }
        public Builder setIsPlayable(Boolean playable) { m.isPlayable = playable; return this; }
        public Builder setIsBrowsable(Boolean browsable) { m.isBrowsable = browsable; return this; }
        /**
         * Returns the same mutable object on every call; media3 builds a new MediaMetadata.
         */
        public MediaMetadata build() { return m; }
    }
}
