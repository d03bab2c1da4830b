/*
 * Starts and stops the XMPP stand-in (Debian's prosody, configured by stubs/xmpp/prosody.cfg.lua)
 * for the tests that chat: on loopback port 5222, with a fresh data dir under target/.
 */
package xmpp;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class Prosody {
    private static Process process;

    public static void start() throws IOException, InterruptedException {
        File data = new File("target/prosody");
        if (data.exists()) {
            try (Stream<Path> files = Files.walk(data.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        data.mkdirs();
        process = new ProcessBuilder("prosody", "--config", new File("stubs/xmpp/prosody.cfg.lua").getAbsolutePath(), "-F")
                .redirectErrorStream(true).redirectOutput(new File(data, "prosody.out")).start();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && process.isAlive()) {
            try (Socket s = new Socket("127.0.0.1", 5222)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("prosody did not start: see target/prosody/prosody.out");
    }

    public static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }
}
