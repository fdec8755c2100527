/* The start: a media controller's part, with Robolectric as Android and stubs/streamserver. */
package fr.mitero.players;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.MediaSession.ControllerInfo;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class RadioControllerExample {
    @Test
    public void controlTheStation() throws Exception {
        // Sends Robolectric's captured Log calls, including the level meter's lines, to standard
        // output.
        ShadowLog.stream = System.out;
        // Starts the local HTTPS stream server before playback, so the player's worker thread has
        // a stream to read.
        StreamServer.start();
        ServiceController<RadioPlaybackService> service =
                Robolectric.buildService(RadioPlaybackService.class).create();
        ControllerInfo controller = new ControllerInfo("example");
        MediaLibrarySession session = service.get().onGetSession(controller);
        // Each browse call returns a future; get() waits for it, and value holds the answer.
        MediaItem root = session.getLibraryRoot(controller, null).get().value;
        System.out.println("Root: " + root.mediaId + " " + root.mediaMetadata.title);
        for (MediaItem item : session.getChildren(controller, "radios", 0, 10, null).get().value) {
            System.out.println("Child: " + item.mediaId + " " + item.mediaMetadata.title);
        }
        // Two ids go in. The printed size is how many of them the service's onAddMediaItems kept,
        // and the session sets the first of those on the player.
        System.out.println("Added: " + session.setMediaItems(controller, List.of(
                new MediaItem.Builder().setMediaId("deepspace").build(),
                new MediaItem.Builder().setMediaId("unknown").build())).get().size() + " of 2");
        Player player = session.getPlayer();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Player states run from 1 to 4, so state - 1 indexes this list.
                System.out.println("State: " + List.of("IDLE", "BUFFERING", "READY", "ENDED").get(state - 1));
            }
        });
        player.prepare();
        player.play();
        // Eight seconds: tone, silence, the stream's end and the reconnect a second later.
        for (int i = 0; i < 160; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        player.pause();
        // Runs the service's onDestroy; the line below shows whether it released the session and
        // the player.
        service.destroy();
        System.out.println("Released: session " + session.isReleased()
                + ", player " + ((ExoPlayer) player).isReleased());
    }
}
