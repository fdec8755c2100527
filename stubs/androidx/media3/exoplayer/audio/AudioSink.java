/* Stand-in for media3's AudioSink: takes the PCM format, then each buffer of it. */
package androidx.media3.exoplayer.audio;

import java.nio.ByteBuffer;

public interface AudioSink {
    void configure(int sampleRateHz, int channelCount, int encoding);
    void handleBuffer(ByteBuffer buffer);
}
