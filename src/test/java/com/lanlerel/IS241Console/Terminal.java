package com.lanlerel.IS241Console;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs Main in a pseudo terminal (util-linux script) with stubs/ first on PATH, as the README starts
 * it, until its menu shows and port 80 listens; keys are typed into it and its screen is read.
 */
class Terminal implements AutoCloseable {

    static final String JAVA = ProcessHandle.current().info().command().orElse("java");
    static final File STUBS = new File("..").getAbsoluteFile().toPath().normalize().toFile();

    private final Process script;
    private final StringBuffer screen = new StringBuffer();
    private int seen = 0;

    Terminal(Map<String, String> env) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("script", "-qfec", JAVA + " -cp '"
                + System.getProperty("java.class.path") + "' com.lanlerel.IS241Console.Main", "/dev/null");
        builder.environment().put("PATH", STUBS + File.pathSeparator + System.getenv("PATH"));
        builder.environment().putAll(env);
        script = builder.start();
        new Thread(() -> {
            try (InputStream out = script.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = out.read(buffer)) > 0; ) {
                    screen.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the terminal closed
            }
        }).start();
        expect("Select [1-4]: ");
        awaitPort(80);
    }

    static void awaitPort(int port) throws Exception {
        for (int tries = 0; ; tries++) {
            try (Socket listening = new Socket("localhost", port)) {
                return;
            } catch (ConnectException e) {
                if (tries == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Waits until the text is shown after what the last expect matched. */
    void expect(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            int at = screen.indexOf(text, seen);
            if (at >= 0) {
                seen = at + text.length();
                return;
            }
            Thread.sleep(100);
        }
        fail("Not shown: " + text + "\n--- after the last match:\n" + screen.substring(seen));
    }

    void type(String keys) throws IOException {
        script.getOutputStream().write(keys.getBytes(StandardCharsets.UTF_8));
        script.getOutputStream().flush();
    }

    /** Lists the files that the console's java process holds open. */
    String openFiles() throws IOException {
        long pid = script.descendants().filter(p -> p.info().command().orElse("").equals(JAVA)).findFirst().get().pid();
        return new String(new ProcessBuilder("ls", "-l", "/proc/" + pid + "/fd").start().getInputStream().readAllBytes());
    }

    @Override
    public void close() throws Exception {
        if (script.isAlive()) type("\u0003");
        script.waitFor();
    }
}
