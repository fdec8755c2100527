/*
 * Stands in for the station's stream server: https://127.0.0.1/live sends 2 s of a 440 Hz tone and
 * 2 s of silence as a 16-bit PCM WAV stream in real time, then closes.
 */
package streamserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;

public final class StreamServer {
    public static HttpsServer start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/live", exchange -> {
            try (OutputStream out = exchange.getResponseBody()) {
                exchange.sendResponseHeaders(200, 0);
                ByteBuffer wav = ByteBuffer.allocate(44 + 4410 * 40).order(ByteOrder.LITTLE_ENDIAN);
                wav.putInt(0x46464952).putInt(-1).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(22050).putInt(44100)
                        .putShort((short) 2).putShort((short) 16).putInt(0x61746164).putInt(-1);
                for (int i = 0; i < 22050 * 2; i++) {
                    wav.putShort((short) (16000 * Math.sin(2 * Math.PI * 440 * i / 22050)));
                }
                out.write(wav.array(), 0, 44);
                for (int chunk = 0; chunk < 40; chunk++) {
                    out.write(wav.array(), 44 + chunk * 4410, 4410);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
            }
        });
        server.start();
        return server;
    }
}
