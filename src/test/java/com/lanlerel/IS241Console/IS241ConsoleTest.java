package com.lanlerel.IS241Console;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

class IS241ConsoleTest {

    private static final String MENU = "Select [1-4]: ";
    private static final File ROOT = new File("../frontend/root");
    private static final File LOGO = new File(ROOT, "assets/logo.png");

    private static <T> HttpResponse<T> get(String path, HttpResponse.BodyHandler<T> body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost" + path)).build(), body);
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return get(path, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void startsOnlyInATerminal() throws Exception {
        Process piped = new ProcessBuilder(Terminal.JAVA, "-cp", System.getProperty("java.class.path"),
                "com.lanlerel.IS241Console.Main").start();
        assertEquals(0, piped.waitFor());
        assertEquals("No Console Quitting...", new String(piped.getInputStream().readAllBytes()).trim());
        try (Terminal terminal = new Terminal(Map.of())) {
            terminal.type("\n");
            terminal.expect("Welcome to IS241 Turtle Shell Development");
            terminal.expect("4. RAVE MODE");
        }
    }

    @Test
    void pagesAreRenderedWithTheHeader() throws Exception {
        try (Terminal terminal = new Terminal(Map.of())) {
            assertTrue(get("/index.vm").body().contains("<title>IS241</title>"));
            terminal.expect("Loading page: /index.vm");
            assertEquals(500, get("/missing.vm").statusCode());
        }
    }

    @Test
    void dashboardHasEveryPermissionFlagOn() throws Exception {
        try (Terminal terminal = new Terminal(Map.of())) {
            String dashboard = get("/dashboard.vm").body();
            for (PermissionType type : PermissionType.values()) {
                assertTrue(dashboard.contains(type.getVal().toLowerCase() + ": on"), type.name());
            }
        }
    }

    @Test
    void assetsAreSentWithTheirTypes() throws Exception {
        try (Terminal terminal = new Terminal(Map.of())) {
            assertEquals("text/css", get("/assets/style.css").headers().firstValue("Content-Type").get());
            terminal.expect("Handling Resource: /assets/style.css");
            assertEquals("text/javascript", get("/assets/app.js").headers().firstValue("Content-Type").get());
            HttpResponse<byte[]> png = get("/assets/logo.png", HttpResponse.BodyHandlers.ofByteArray());
            assertEquals("image/png", png.headers().firstValue("Content-Type").get());
            assertArrayEquals(Files.readAllBytes(LOGO.toPath()), png.body());
            assertNotEquals(200, get("/assets/../../../../pom.xml").statusCode());
            assertFalse(terminal.openFiles().contains("/assets/"), "asset files are left open");
        }
    }

    @Test
    void menuRejectsTextAndLeavesTheFrontendServed() throws Exception {
        try (Terminal terminal = new Terminal(Map.of())) {
            terminal.type("abc\n");
            terminal.expect("Invalid Number!");
            terminal.expect(MENU);
            terminal.type("-1\n");
            assertEquals(200, get("/index.vm").statusCode());
            terminal.type("\u0003");
            terminal.expect("Bye Bye!");
        }
    }

    @Test
    void startBackendRunsTheWrapperUntilExit() throws Exception {
        try (Terminal terminal = new Terminal(Map.of())) {
            terminal.type("1\n");
            terminal.expect("Loading Backend:");
            terminal.expect("backend stand-in running in " + new File(Terminal.STUBS, "backend/web-service")
                    + " with arguments: run -q --warning-mode none --no-daemon --args='-e=DEVEL'");
            terminal.type("exit\n");
            terminal.expect(MENU);
        }
    }

    @Test
    void developmentServerRestartsOnChangesUntilExit() throws Exception {
        File added = new File(ROOT, "added.vm");
        try (Terminal terminal = new Terminal(Map.of())) {
            terminal.type("2\n");
            Terminal.awaitPort(4567);
            assertTrue(get(":4567/index.vm").body().contains("<title>IS241</title>"));
            Files.writeString(added.toPath(), "added page");
            terminal.expect("Handler is triggered for file ../frontend/root/added.vm");
            Terminal.awaitPort(4567);
            assertEquals("added page", get(":4567/added.vm").body());
            Files.delete(added.toPath());
            terminal.expect("Handler is triggered for file ../frontend/root/added.vm");
            terminal.type("exit\n");
            terminal.expect(MENU);
            assertThrows(ConnectException.class, () -> new Socket("localhost", 4567).close());
            terminal.type("2\n");
            Terminal.awaitPort(4567);
        } finally {
            added.delete();
        }
    }

    @Test
    void deployCopiesTheFrontendAndRunsCompose() throws Exception {
        File prod = new File("../backend/web-service/src/main/resources/frontend");
        try (Terminal terminal = new Terminal(Map.of())) {
            terminal.type("3\n");
            terminal.expect("docker stand-in running in " + Terminal.STUBS + " with arguments: compose up --build -d");
            terminal.expect(MENU);
            assertArrayEquals(Files.readAllBytes(LOGO.toPath()), Files.readAllBytes(new File(prod, "assets/logo.png").toPath()));
        } finally {
            new ProcessBuilder("sh", "-c", "rm -r " + prod + "/*").start().waitFor();
        }
    }

    @Test
    void raveModeStreamsUntilExit() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process asciiLive = new ProcessBuilder(Terminal.JAVA, "../AsciiLive.java", String.valueOf(port)).start();
        Terminal.awaitPort(port);
        try (Terminal terminal = new Terminal(Map.of("http_proxy", "http://localhost:" + port))) {
            terminal.type("4\n");
            terminal.expect("\\o/");
            terminal.type("exit\n");
            terminal.expect(MENU);
        } finally {
            asciiLive.destroy();
        }
    }

    @Test
    void copyOfAMissingFolderThrows() throws Exception {
        System.setIn(new ByteArrayInputStream("-1\n".getBytes()));
        IS241Console console = new IS241Console(mock(java.io.Console.class));
        IOException error = assertThrows(IOException.class, () -> console.copy(new File(ROOT, "missing"), ROOT));
        assertTrue(error.getMessage().endsWith("missing doesn't exist!"));
    }
}
