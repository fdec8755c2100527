/* Stand-in for media3's MediaLibraryService: a service handing controllers its library session. */
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

public abstract class MediaLibraryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Null here; media3 returns the binder that controllers connect through.
        return null;
    }

    public abstract MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo);

    public static final class LibraryParams {}

    public static class MediaLibrarySession extends MediaSession {
        private final Callback callback;

        MediaLibrarySession(Player player, Callback callback) {
            super(player, callback);
            this.callback = callback;
        }

        /**
         * media3's session has no such call; browsers reach onGetLibraryRoot and onGetChildren
         * through a MediaBrowser.
         */
        public final ListenableFuture<LibraryResult<MediaItem>> getLibraryRoot(
                ControllerInfo browser, LibraryParams params) {
            return callback.onGetLibraryRoot(this, browser, params);
        }

        public final ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> getChildren(
                ControllerInfo browser, String parentId, int page, int pageSize,
                LibraryParams params) {
            return callback.onGetChildren(this, browser, parentId, page, pageSize, params);
        }

        public interface Callback extends MediaSession.Callback {
            ListenableFuture<LibraryResult<MediaItem>> onGetLibraryRoot(
                    MediaLibrarySession session, ControllerInfo browser, LibraryParams params);

            ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetChildren(
                    MediaLibrarySession session, ControllerInfo browser, String parentId,
                    int page, int pageSize, LibraryParams params);
        }

        public static final class Builder {
            private final MediaLibrarySession session;

            /**
             * The service is ignored; media3 uses it as the session's context.
             */
            public Builder(MediaLibraryService service, Player player, Callback callback) {
                session = new MediaLibrarySession(player, callback);
            }
            public MediaLibrarySession build() { return session; }
        }
    }
}
