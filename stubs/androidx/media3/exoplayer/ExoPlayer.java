/* Stand-in for media3's ExoPlayer: a worker plays the item's 16-bit PCM WAV stream into the sink. */
package androidx.media3.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.audio.AudioSink;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {
    private final Context context;
    private final AudioSink audioSink;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { pause(); }
    };
    private MediaItem mediaItem;
    private int playbackState = STATE_IDLE;
    private PlaybackException playerError;
    private volatile boolean playWhenReady;
    private volatile int generation;
    private boolean released;

    private ExoPlayer(Context context, AudioSink audioSink) {
        this.context = context;
        this.audioSink = audioSink;
    }

    /**
     * Ignores both arguments; media3 applies the attributes and, if asked, handles audio focus.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {}

    public void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) {
        if (handleAudioBecomingNoisy) {
            context.registerReceiver(noisyReceiver,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        for (Listener listener : listeners) listener.onMediaItemTransition(mediaItem, 3);
        if (playbackState != STATE_IDLE) open();
    }

    /**
     * With no item this does nothing, where media3 moves an empty playlist to ENDED.
     */
    @Override public void prepare() { if (playbackState == STATE_IDLE && mediaItem != null) open(); }
    /**
     * Restarts the stream with a new load when not idle, where media3 seeks within the current
     * item.
     */
    @Override public void seekToDefaultPosition() { if (playbackState != STATE_IDLE) open(); }
    @Override public void play() { update(playbackState, playerError, true); }
    @Override public void pause() { update(playbackState, playerError, false); }
    @Override public boolean getPlayWhenReady() { return playWhenReady; }
    @Override public boolean isPlaying() { return playbackState == STATE_READY && playWhenReady; }
    @Override public MediaItem getCurrentMediaItem() { return mediaItem; }
    @Override public int getPlaybackState() { return playbackState; }
    @Override public PlaybackException getPlayerError() { return playerError; }
    @Override public void addListener(Listener listener) { listeners.add(listener); }
    public boolean isReleased() { return released; }

    @Override
    public synchronized void release() {
        context.unregisterReceiver(noisyReceiver);
        listeners.clear();
        released = true;
        generation++;
        notifyAll();
    }

    private void open() {
        int token = ++generation;
        String uri = mediaItem.localConfiguration.uri.toString();
        new Thread(() -> load(token, uri), "ExoPlayer:Playback").start();
        update(STATE_BUFFERING, null, playWhenReady);
    }

    /** Sets the new values, then tells the listeners what changed, in media3's order. */
    private void update(int state, PlaybackException error, boolean play) {
        int oldState = playbackState;
        boolean oldPlay = playWhenReady;
        boolean wasPlaying = isPlaying();
        PlaybackException oldError = playerError;
        playbackState = state;
        playerError = error;
        synchronized (this) {
            playWhenReady = play;
            notifyAll();
        }
        for (Listener listener : listeners) {
            if (error != null && error != oldError) listener.onPlayerError(error);
            if (state != oldState) listener.onPlaybackStateChanged(state);
            // Reason 1 is sent even for the noisy-audio pause, which media3 reports with its own
            // reason.
            if (play != oldPlay) listener.onPlayWhenReadyChanged(play, 1);
            if (isPlaying() != wasPlaying) listener.onIsPlayingChanged(isPlaying());
        }
    }

    private void load(int token, String uri) {
        try (InputStream stream = new URL(uri).openStream()) {
            // Reads a fixed 44-byte WAV header and then raw 16-bit PCM; media3 picks an extractor
            // for the stream's format.
            ByteBuffer header = ByteBuffer.wrap(stream.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            int channelCount = header.getShort(22);
            int sampleRateHz = header.getInt(24);
            audioSink.configure(sampleRateHz, channelCount, C.ENCODING_PCM_16BIT);
            post(token, STATE_READY, null);
            byte[] data;
            while ((data = stream.readNBytes(sampleRateHz / 10 * channelCount * 2)).length > 0) {
                synchronized (this) {
                    while (!playWhenReady && token == generation) wait();
                }
                if (token != generation) return;
                audioSink.handleBuffer(ByteBuffer.wrap(data));
            }
            post(token, STATE_ENDED, null);
        } catch (IOException e) {
            post(token, STATE_IDLE, new PlaybackException(e.toString(), e,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void post(int token, int state, PlaybackException error) {
        mainHandler.post(() -> {
            if (token == generation) update(state, error, playWhenReady);
        });
    }

    public static final class Builder {
        private final ExoPlayer player;

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
            player = new ExoPlayer(context, renderersFactory.buildAudioSink(context, false, false));
        }

        /**
         * Ignored; media3 holds wake and Wi-Fi locks during playback in the network mode.
         */
        public Builder setWakeMode(int wakeMode) { return this; }
        public ExoPlayer build() { return player; }
    }
}
