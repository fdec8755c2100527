/* Stand-in for media3's AudioProcessor: takes the PCM format, then returns each buffer's output. */
package androidx.media3.common.audio;

import java.nio.ByteBuffer;

public interface AudioProcessor {
    void configure(int sampleRateHz, int channelCount, int encoding);
    ByteBuffer process(ByteBuffer input);
}
