/* Stand-in for media3's Player: the states, listener and calls that the project uses. */
package androidx.media3.common;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlayerError(PlaybackException error) {}
        default void onPlaybackStateChanged(int playbackState) {}
        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}
        default void onIsPlayingChanged(boolean isPlaying) {}
        default void onMediaItemTransition(MediaItem mediaItem, int reason) {}
    }

    void setMediaItem(MediaItem mediaItem);
    void prepare();
    void play();
    void pause();
    boolean getPlayWhenReady();
    boolean isPlaying();
    MediaItem getCurrentMediaItem();
    int getPlaybackState();
    PlaybackException getPlayerError();
    void seekToDefaultPosition();
    void addListener(Listener listener);
    void release();
}
