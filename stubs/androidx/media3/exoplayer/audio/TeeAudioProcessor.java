/* Stand-in for media3's TeeAudioProcessor: shows each buffer to its sink, passing it on as is. */
package androidx.media3.exoplayer.audio;

import androidx.media3.common.audio.AudioProcessor;
import java.nio.ByteBuffer;

public final class TeeAudioProcessor implements AudioProcessor {
    public interface AudioBufferSink {
        void flush(int sampleRateHz, int channelCount, int encoding);
        void handleBuffer(ByteBuffer buffer);
    }

    private final AudioBufferSink sink;

    public TeeAudioProcessor(AudioBufferSink sink) {
        this.sink = sink;
    }

    @Override
    public void configure(int sampleRateHz, int channelCount, int encoding) {
        sink.flush(sampleRateHz, channelCount, encoding);
    }

    @Override
    public ByteBuffer process(ByteBuffer input) {
        sink.handleBuffer(input.asReadOnlyBuffer());
        return input;
    }
}
