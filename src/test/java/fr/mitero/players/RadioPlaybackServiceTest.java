/*
 * Checks RadioPlaybackService under Robolectric, on a fresh service, session and player built in
 * the fields for each test. Playback runs against the local stream server or, for the error test,
 * with no server at all. Results are read from the player's state and from captured log lines.
 * Real sleeps let the worker thread and the server run, while the paused main looper is advanced
 * by hand, so retry delays can be checked to the millisecond.
 */
package fr.mitero.players;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.MediaSession.ControllerInfo;
import com.sun.net.httpserver.HttpsServer;
import java.time.Duration;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class RadioPlaybackServiceTest {
    /**
     * JUnit builds a new instance for each test, so these fields give every test its own created
     * service.
     */
    private final ServiceController<RadioPlaybackService> service =
            Robolectric.buildService(RadioPlaybackService.class).create();
    private final ControllerInfo controller = new ControllerInfo("test");
    private final MediaLibrarySession session = service.get().onGetSession(controller);
    private final ExoPlayer player = (ExoPlayer) session.getPlayer();
    private HttpsServer server;

    @After
    public void tearDown() {
        service.destroy();
        if (server != null) server.stop(0);
    }

    /**
     * Polls up to 500 times, about five seconds of real time, running the main-looper tasks that
     * are due on each pass. On timeout it returns quietly, and the assertion that follows fails.
     */
    private void waitFor(int state) throws Exception {
        for (int i = 0; i < 500 && player.getPlaybackState() != state; i++) {
            Thread.sleep(10);
            idleFor(0);
        }
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks that a retry lands exactly at delayMs. With 1000, nothing is logged after 999 ms, and
     * "tentative 1" appears after one more millisecond.
     */
    private static void assertAttemptAfter(int attempt, long delayMs) {
        idleFor(delayMs - 1);
        assertFalse(retried(attempt));
        idleFor(1);
        assertTrue(retried(attempt));
    }

    private static boolean retried(int attempt) {
        return ShadowLog.getLogsForTag("DeepSpacePlayback").toString()
                .contains("tentative " + attempt);
    }

    @Test
    public void browseAndAddGiveTheStationOnly() throws Exception {
        assertFalse(session.getLibraryRoot(controller, null).get().value.mediaMetadata.isPlayable);
        assertEquals(1, session.getChildren(controller, "radios", 0, 1, null).get().value.size());
        List<MediaItem> added = session.setMediaItems(controller, List.of(
                new MediaItem.Builder().setMediaId("deepspace").build(),
                new MediaItem.Builder().setMediaId("x").build())).get();
        assertEquals(Station.DEEPSPACE.streamUrl, added.get(0).localConfiguration.uri + "");
        assertEquals(1, added.size());
    }

    @Test
    public void playStationMetersAndReconnectsWhenTheStreamEnds() throws Exception {
        server = StreamServer.start();
        RadioPlaybackService.playStation(service.get(), player, Station.DEEPSPACE);
        waitFor(ExoPlayer.STATE_READY);
        assertTrue(player.isPlaying());
        waitFor(ExoPlayer.STATE_ENDED);
        // (?s) lets .* cross lines. A finite RMS, about -9.2 dBFS for the tone, must come before
        // the silence's -Infinity.
        assertTrue(ShadowLog.getLogsForTag("DeepSpaceLevel").toString()
                .matches("(?s).*RMS -\\d.*RMS -Infinity.*"));
        assertAttemptAfter(1, 1_000);
    }

    @Test
    public void errorsRetryWithGrowingDelaysCappedAt30Seconds() throws Exception {
        RadioPlaybackService.playStation(service.get(), player, Station.DEEPSPACE);
        long[] delays = {1_000, 2_000, 4_000, 8_000, 15_000, 30_000, 30_000};
        for (int attempt = 1; attempt <= delays.length; attempt++) {
            waitFor(ExoPlayer.STATE_IDLE);
            assertAttemptAfter(attempt, delays[attempt - 1]);
        }
    }

    @Test
    public void noisyAudioPausesAndDestroyReleases() {
        player.play();
        service.get().sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
        // Delivers the broadcast, which Robolectric queues on the main looper.
        idleFor(0);
        assertFalse(player.getPlayWhenReady());
        service.destroy();
        assertTrue(session.isReleased() && player.isReleased());
    }
}
