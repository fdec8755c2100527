/* Stand-in for media3's DefaultAudioSink: runs the processors; with no device, drops the output. */
package androidx.media3.exoplayer.audio;

import android.content.Context;
import androidx.media3.common.audio.AudioProcessor;
import java.nio.ByteBuffer;

public final class DefaultAudioSink implements AudioSink {
    private AudioProcessor[] processors = new AudioProcessor[0];

    @Override
    public void configure(int sampleRateHz, int channelCount, int encoding) {
        for (AudioProcessor p : processors) p.configure(sampleRateHz, channelCount, encoding);
    }

    @Override
    public void handleBuffer(ByteBuffer buffer) {
        // The last processor's output is dropped; media3 writes it to an AudioTrack.
        for (AudioProcessor p : processors) buffer = p.process(buffer);
    }

    public static final class Builder {
        private final DefaultAudioSink sink = new DefaultAudioSink();

        public Builder(Context context) {}
        public Builder setAudioProcessors(AudioProcessor[] p) { sink.processors = p; return this; }
        public DefaultAudioSink build() { return sink; }
    }
}
