/* Meters the player's 16-bit PCM output: logs its peak and RMS in dBFS each quarter second. */
package fr.mitero.players;

import android.util.Log;
import androidx.media3.exoplayer.audio.TeeAudioProcessor;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Takes the format through flush and each PCM buffer through handleBuffer. The totals carry over
 * from buffer to buffer until enough samples have been counted for a log line.
 */
final class RadioLevelMeter implements TeeAudioProcessor.AudioBufferSink {
    private static final String TAG = "DeepSpaceLevel";

    private int sampleRateHz;
    private int channelCount;
    // Cumuls depuis le dernier journal.
    private int samples;
    private int peak;
    private double sumOfSquares;

    @Override
    public void flush(int sampleRateHz, int channelCount, int encoding) {
        this.sampleRateHz = sampleRateHz;
        this.channelCount = channelCount;
        samples = 0;
        peak = 0;
        sumOfSquares = 0;
    }

    @Override
    public void handleBuffer(ByteBuffer buffer) {
        // Échantillons 16 bits little-endian.
        for (int i = buffer.position(); i + 1 < buffer.limit(); i += 2) {
            // Joins the low byte with the shifted high byte. The short cast then sign-extends, so
            // the bytes 0x00, 0x80 give -32768, whose absolute value 32768 makes a 0.0 dBFS peak.
            int sample = (short) ((buffer.get(i) & 0xFF) | (buffer.get(i + 1) << 8));
            peak = Math.max(peak, Math.abs(sample));
            sumOfSquares += (double) sample * sample;
            samples++;
        }
        // Counts samples over all channels. At 22050 Hz mono a line is written once 5512 have
        // piled up; below that the totals wait for the next buffer.
        if (samples < sampleRateHz * channelCount / 4) return;
        // A peak of 16000 gives 20·log10(16000/32768) ≈ -6.2 dBFS. All-zero input gives log10(0),
        // which is printed as -Infinity.
        Log.i(TAG, String.format(Locale.ROOT, "Niveau : crête %.1f dBFS, RMS %.1f dBFS",
                20 * Math.log10(peak / 32768.0),
                20 * Math.log10(Math.sqrt(sumOfSquares / samples) / 32768)));
        // Resets the totals and keeps the format; the encoding argument is never read.
        flush(sampleRateHz, channelCount, 0);
    }
}
