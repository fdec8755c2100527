/* Stand-in for media3's DefaultRenderersFactory: builds the audio sink that ExoPlayer plays to. */
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {}

    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                       boolean enableAudioOutputPlaybackParams) {
        return new DefaultAudioSink.Builder(context).build();
    }
}
