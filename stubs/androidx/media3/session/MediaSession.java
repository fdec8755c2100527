/* Stand-in for media3's MediaSession: joins a player to the callback that answers controllers. */
package androidx.media3.session;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import java.util.List;

public class MediaSession {
    private final Player player;
    private final Callback callback;
    private boolean released;

    MediaSession(Player player, Callback callback) {
        this.player = player;
        this.callback = callback;
    }

    public final Player getPlayer() { return player; }
    public final void release() { released = true; }
    public final boolean isReleased() { return released; }

    public final ListenableFuture<List<MediaItem>> setMediaItems(
            ControllerInfo controller, List<MediaItem> mediaItems) {
        return Futures.transform(callback.onAddMediaItems(this, controller, mediaItems), items -> {
            // Only the first item reaches the player; media3 passes the whole list to it.
            if (!items.isEmpty()) player.setMediaItem(items.get(0));
            return items;
        }, MoreExecutors.directExecutor());
    }

    public static final class ControllerInfo {
        public ControllerInfo(String packageName) {}
    }

    public interface Callback {
        ListenableFuture<List<MediaItem>> onAddMediaItems(
                MediaSession mediaSession, ControllerInfo controller, List<MediaItem> mediaItems);
    }
}
