// Stand-in for ascii.live, which can't be reached here: a small HTTP server on this machine that
// answers any GET with a text animation, each frame clearing the screen, until the client goes away.
// Run: java stubs/AsciiLive.java <port>, and point curl at it with http_proxy=http://localhost:<port>
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class AsciiLive {

    private static final String[] FRAMES = {
            "  \\o/\n   |\n  / \\\n",
            "  _o_\n   |\n  / \\\n",
            "   o\n  /|\\\n  / \\\n",
            "  _o\n   |\\\n  / \\\n"
    };

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true) {
            Socket client = server.accept();
            new Thread(() -> stream(client)).start();
        }
    }

    private static void stream(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            // The request's headers are read and dropped: any GET gets the animation.
            while (line != null && !line.isEmpty()) {
                line = in.readLine();
            }
            OutputStream out = client.getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            for (int frame = 0; ; frame++) {
                out.write(("\033[2J\033[H" + FRAMES[frame % FRAMES.length]).getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away: this stream ends.
        }
    }
}
