/*
 * Runs a media library service that offers one live radio station to media controllers and keeps
 * its stream playing through drops. onCreate builds an ExoPlayer whose audio output is copied to
 * RadioLevelMeter and wraps it in a library session. It also attaches a listener that turns
 * errors, ended streams and long buffering into delayed reconnect attempts on a main-thread
 * handler. The reconnect runnable, scheduleReconnect and cancelReconnect share retryCount and
 * retryItem, so one attempt is pending at a time and each attempt backs off further. RadioLibrary
 * answers browse and add requests by rebuilding items through stationItem.
 */
package fr.mitero.players;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.TeeAudioProcessor;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaSession;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RadioPlaybackService extends MediaLibraryService {
    private static final String TAG = "DeepSpacePlayback";
    private static final String ROOT_ID = "radios";
    /**
     * Built with Station.fromId; the list order is the paging order in onGetChildren and the
     * search order in onAddMediaItems.
     */
    private static final List<Station> STATIONS = Arrays.asList(
            Station.fromId("deepspace")
    );
    // Paliers courts, bornés à 30 s.
    private static final long[] RETRY_DELAYS_MS =
            {1_000, 2_000, 4_000, 8_000, 15_000, 30_000};
    // Durée maximale tolérée dans l'état BUFFERING avant une reconnexion.
    private static final long STALL_WATCHDOG_MS = 20_000L;

    /**
     * Bound to the main looper, the thread onCreate runs on, so reconnect runs on the same thread
     * that builds and releases the player.
     */
    private final Handler playbackHandler = new Handler(Looper.getMainLooper());
    private ExoPlayer player;
    private MediaLibrarySession mediaSession;
    /**
     * Index into RETRY_DELAYS_MS; raised once per attempt and reset to zero when playback starts,
     * pauses or moves to another item.
     */
    private int retryCount;
    /**
     * The item seen when the pending attempt was scheduled; null when nothing is pending.
     */
    private MediaItem retryItem;
    private final Runnable reconnect = () -> {
        // Read and clear retryItem first, so the scheduleReconnect call below can store a fresh
        // value.
        MediaItem expected = retryItem;
        retryItem = null;

        // L'utilisateur a pu changer de flux pendant l'attente :
        // ne jamais ressusciter un ancien média.
        if (!canReconnect(player) || expected != player.getCurrentMediaItem()) return;

        // The comparison is by reference, and stationItem builds a new object on each call, so
        // replaying the same station also cancels this attempt.
        retryCount++;
        Log.i(TAG, "Reconnexion du flux, tentative " + retryCount);
        // Restart from the default position rather than where the stream stopped, then prepare
        // reopens it.
        player.seekToDefaultPosition();
        player.prepare();
        // Borner l'état BUFFERING évite une lecture bloquée sans fin.
        if (player.getPlaybackState() == Player.STATE_BUFFERING) {
            // retryCount is already raised here, so the wait is the larger of 20 000 ms and the
            // next step; after the fifth attempt that step is 30 000 ms.
            scheduleReconnect(STALL_WATCHDOG_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclassed only to replace the audio sink; the two flags passed in are not forwarded to
        // the builder.
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(this) {
            @Override
            protected AudioSink buildAudioSink(Context context,
                                               boolean enableFloatOutput,
                                               boolean enableAudioOutputPlaybackParams) {
                // Le TeeAudioProcessor transmet la sortie audio du player
                // à RadioLevelMeter ; il ne modifie pas le signal.
                return new DefaultAudioSink.Builder(context)
                        .setAudioProcessors(new AudioProcessor[]{
                                new TeeAudioProcessor(new RadioLevelMeter())})
                        .build();
            }
        };
        // Network wake mode also holds a Wi-Fi lock, so the stream plays on with the screen off.
        player = new ExoPlayer.Builder(this, renderers)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .build();
        // Passing true lets the player manage audio focus when other apps take it.
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .build(),
                true);
        // Unplugging headphones pauses playback, which reaches onPlayWhenReadyChanged and resets
        // the retries.
        player.setHandleAudioBecomingNoisy(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                Log.w(TAG, "Lecture interrompue : " + error.getErrorCodeName());
                // A zero minimum means the wait is the current step alone: 1 000 ms on the first
                // error, 2 000 ms on the next.
                scheduleReconnect(0);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    // An ended live stream is treated as a drop and retried.
                    scheduleReconnect(0);
                }
                // Un flux bloqué en BUFFERING déclenche une reconnexion
                // une fois le délai du chien de garde écoulé.
                if (state == Player.STATE_BUFFERING) {
                    scheduleReconnect(STALL_WATCHDOG_MS);
                }
                if (state == Player.STATE_READY) {
                    // READY drops the pending watchdog but keeps retryCount; only
                    // onIsPlayingChanged resets it.
                    cancelReconnect();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Pausing or stopping cancels any pending attempt and restarts the backoff at the
                // first step.
                if (!playWhenReady) {
                    cancelReconnect();
                    retryCount = 0;
                    return;
                }
                // Si le flux est déjà en cours d'ouverture, lui laisser
                // le délai du chien de garde.
                if (player != null && player.getPlaybackState() == Player.STATE_BUFFERING) {
                    scheduleReconnect(STALL_WATCHDOG_MS);
                } else {
                    scheduleReconnect(0);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    cancelReconnect();
                    retryCount = 0;
                }
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // A new item gets a fresh retry sequence, and any attempt aimed at the previous
                // item is dropped.
                cancelReconnect();
                retryCount = 0;
            }
        });

        // RadioLibrary is an inner class so its callbacks can pass this service as the context to
        // stationItem.
        mediaSession = new MediaLibrarySession.Builder(
                this, player, new RadioLibrary()).build();
    }

    @Nullable
    @Override
    public MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // Every controller gets the same session.
        return mediaSession;
    }

    /**
     * After an error the state is idle, so the getPlayerError check is what allows a retry in that
     * case; a ready or paused player is never retried.
     */
    private boolean canReconnect(ExoPlayer player) {
        if (player == null || !player.getPlayWhenReady()
                || player.getCurrentMediaItem() == null) {
            return false;
        }
        int state = player.getPlaybackState();
        return state == Player.STATE_ENDED
                || state == Player.STATE_BUFFERING
                || player.getPlayerError() != null;
    }

    private void scheduleReconnect(long minimumDelayMs) {
        if (!canReconnect(player)) return;
        // Un seul callback en attente à la fois.
        cancelReconnect();
        // Stored so reconnect can tell whether the item changed while waiting.
        retryItem = player.getCurrentMediaItem();
        // The index is capped at the last entry: retryCount 2 gives 4 000 ms and 9 gives 30 000
        // ms. The larger of that and the minimum is used, so a watchdog request at step 0 waits 20
        // 000 ms.
        long delay = RETRY_DELAYS_MS[Math.min(retryCount, RETRY_DELAYS_MS.length - 1)];
        playbackHandler.postDelayed(reconnect, Math.max(minimumDelayMs, delay));
    }

    private void cancelReconnect() {
        playbackHandler.removeCallbacks(reconnect);
        // Cleared so a stale item cannot match a later reconnect.
        retryItem = null;
    }

    /**
     * Builds a full playable item, stream URI included; any id without an artwork case throws.
     */
    private static MediaItem stationItem(Context context, Station station) {
        int artworkRes;
        switch (station.id) {
            case "deepspace":
                artworkRes = R.drawable.art_deepspace;
                break;
            default:
                throw new IllegalArgumentException("Unknown station: " + station.id);
        }
        // A resource URI carrying the package name and numeric drawable id, which controllers can
        // use to load the artwork.
        Uri artworkUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(artworkRes))
                .build();
        MediaMetadata metadata = new MediaMetadata.Builder()
                .setTitle(station.name)
                .setArtist(station.name)
                .setArtworkUri(artworkUri)
                .setIsPlayable(true)
                .setIsBrowsable(false)
                .build();
        return new MediaItem.Builder()
                .setMediaId(station.id)
                .setUri(station.streamUrl)
                .setMediaMetadata(metadata)
                .build();
    }

    // Chemin de lecture unique : une station = un item.
    static void playStation(Context context, Player player, Station station) {
        // setMediaItem replaces the whole playlist, so this path queues one station; the resulting
        // transition resets the retries.
        player.setMediaItem(stationItem(context, station));
        player.prepare();
        player.play();
    }

    @Override
    public void onDestroy() {
        // Cancel first so no reconnect fires against a released player; the session is released
        // before the player it wraps.
        cancelReconnect();
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private final class RadioLibrary implements MediaLibrarySession.Callback {
        @Override
        public ListenableFuture<LibraryResult<MediaItem>> onGetLibraryRoot(
                MediaLibrarySession session,
                MediaSession.ControllerInfo browser,
                @Nullable LibraryParams params) {
            // Browsable but not playable; its id is the parent id that onGetChildren serves.
            MediaItem root = new MediaItem.Builder()
                    .setMediaId(ROOT_ID)
                    .setMediaMetadata(new MediaMetadata.Builder()
                            .setTitle("Radios en direct")
                            .setIsBrowsable(true)
                            .setIsPlayable(false)
                            .build())
                    .build();
            return Futures.immediateFuture(LibraryResult.ofItem(root, params));
        }

        @Override
        public ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetChildren(
                MediaLibrarySession session,
                MediaSession.ControllerInfo browser,
                String parentId,
                int page,
                int pageSize,
                @Nullable LibraryParams params) {
            List<MediaItem> items = new ArrayList<>();
            // Multiplied as long so a large page times pageSize cannot overflow int. With one
            // station, page 0 and size 10 loop index 0 to min(10, 1) = 1, giving one item; page 1
            // starts at 10 and gives none.
            long first = (long) page * pageSize;
            // Unknown parents, negative pages or non-positive sizes give an empty list, not an
            // error.
            if (ROOT_ID.equals(parentId) && page >= 0 && pageSize > 0) {
                for (long index = first;
                     index < Math.min(first + pageSize, STATIONS.size());
                     index++) {
                    items.add(stationItem(RadioPlaybackService.this,
                            STATIONS.get((int) index)));
                }
            }
            return Futures.immediateFuture(LibraryResult.ofItemList(items, params));
        }

        @Override
        public ListenableFuture<List<MediaItem>> onAddMediaItems(
                MediaSession mediaSession,
                MediaSession.ControllerInfo controller,
                List<MediaItem> mediaItems) {
            List<MediaItem> resolved = new ArrayList<>();
            // Each request is matched by media id and replaced with a rebuilt item that carries
            // URI and metadata; unmatched requests are dropped and duplicates are resolved once
            // each, in order.
            for (MediaItem requested : mediaItems) {
                for (Station station : STATIONS) {
                    if (station.id.equals(requested.mediaId)) {
                        resolved.add(stationItem(RadioPlaybackService.this, station));
                        break;
                    }
                }
            }
            return Futures.immediateFuture(resolved);
        }
    }
}
