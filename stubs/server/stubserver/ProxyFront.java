// Front of the stub server when it acts as the JVM's HTTP proxy: the JDK's HttpServer finds no
// context for a proxied request whose URL has an empty path ("GET http://host HTTP/1.1"), so this
// relay gives such request lines the path "/" and passes everything else through unchanged.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyFront implements AutoCloseable {
    private static final Pattern NO_PATH = Pattern.compile("^(\\S+ [a-zA-Z]+://[^/?\\s]+)([?\\s])");

    private final ServerSocket listener;
    private final int backendPort;

    public ProxyFront(int backendPort) throws IOException {
        this.backendPort = backendPort;
        this.listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "proxy-front");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Socket client = listener.accept();
                final Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort);
                daemon(() -> pipe(backend, client));
                daemon(() -> relayRequests(client, backend));
            } catch (IOException e) {
                // listener closed
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "proxy-front-conn");
        t.setDaemon(true);
        t.start();
    }

    /** Responses come back in order on the same connection: bytes pass through as they are. */
    private static void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    /** Reads each request's head and its Content-Length body; fixes the request line. */
    private static void relayRequests(Socket client, Socket backend) {
        try (InputStream in = client.getInputStream(); OutputStream out = backend.getOutputStream()) {
            while (true) {
                String head = readHead(in);
                if (head == null) break;
                Matcher m = NO_PATH.matcher(head);
                if (m.find()) head = m.replaceFirst("$1/$2");
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                long length = 0;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Long.parseLong(line.substring(15).trim());
                    }
                }
                byte[] buf = new byte[8192];
                while (length > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, length));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    length -= n;
                }
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(client);
            closeQuietly(backend);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; (b = in.read()) >= 0; ) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) return head.toString("ISO-8859-1");
        }
        return null;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
