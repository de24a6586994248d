/*
 * Stand-in for the app's servers, which cannot be reached: the traffic API (traffic-dev.mobile.example:
 * POI config, POIs, routes, keep-alive, GPS tracks, reminders and push tokens, comfort messages,
 * TV schedule, SOS), the data services at www2.roadinfo.example (webcams, ADS containers, blue
 * points, generic POIs, service-area details, itineraries, pages and images), the fuel-price
 * service at www2.traffic-info.example, the social-share service at api.example, and the captive
 * Wi-Fi portal of the c4w SDK's test environment (its redirect probe, splash portal and API).
 *
 * One small HTTP server (the JDK's com.sun.net.httpserver, no framework). The app's JVM uses it as
 * its HTTP and HTTPS proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N, the same for https.), so
 * the code's .example URLs reach it unchanged; https comes as CONNECT and is answered with TLS and the
 * self-signed certificate for the .example hosts in stub.p12 beside this file (password changeit),
 * which the app's JVM trusts (-Djavax.net.ssl.trustStore=stubs/server/stubserver/stub.p12
 * -Djavax.net.ssl.trustStorePassword=changeit). It answers by Host and path through a handler table
 * (register() adds a host).
 * Every answer is computed from the request and a small invented data set: three highways with
 * their exits, service areas (brands, services, fuel prices), speed cameras, average-speed zones,
 * webcams, roadworks, traffic events, blue points, generic POIs, itineraries and a TV schedule.
 * Routes, GPS tracks, device reminders and SOS requests are kept in memory.
 *
 * Alone:      java stubs/server/stubserver/StubServer.java [port]     (default 8080; from the project's root)
 * In-process: int port = StubServer.start();   // also sets the proxy properties and the trust
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * ProxyFront owns the public port and relays plain or TLS-unwrapped traffic to a JDK HttpServer on
 * a free loopback port. From there exchange() builds a Request and calls the Handler registered
 * for its lower-cased host, turning an unknown host into 502, a null answer into 404 and any
 * exception into 500. Static initialisers run in textual order, so ROADS and BLUE_TYPES must stay
 * above the block that fills POIS. Routes, tracks, devices, SOS requests and portal sessions live
 * only in maps until the JVM exits or resetPortal() runs.
 */
public final class StubServer {

    public static final String API_HOST = "traffic-dev.mobile.example";
    public static final String BWA_HOST = "www2.roadinfo.example";
    public static final String FUEL_HOST = "www2.traffic-info.example";
    public static final String SOCIAL_HOST = "api.example";
    public static final String TILES_HOST = "tiles.mobile.example";
    static final String API = "http://" + API_HOST + "/";
    static final String BWA = "http://" + BWA_HOST + "/BWA/lorravio/";
    static final String WWW = "http://" + BWA_HOST + "/";
    /** The https certificate for the .example hosts, self-signed (path from the project's root). */
    static final String KEYSTORE = "stubs/server/stubserver/stub.p12";

    /** Answers the requests of one host; null means not found. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> HOSTS = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static ProxyFront front;

    private StubServer() {
    }

    /** Adds (or replaces) the handler of a host. */
    public static void register(String host, Handler handler) {
        HOSTS.put(host.toLowerCase(Locale.ROOT), handler);
    }

    /** Starts on a free port (once per JVM) and makes this JVM use it as its HTTP and HTTPS proxy. */
    public static int start() {
        return start(0);
    }

    /**
     * The port argument only picks the front's port, and 0 asks for a free one; the HttpServer
     * behind it always takes a free loopback port. Later calls skip creation and only set the
     * proxy properties again, so a different port passed then is ignored.
     */
    public static synchronized int start(int port) {
        if (server == null) {
            server = create(port);
            // The dispatcher thread takes the daemon flag of the thread that starts it, so an
            // in-process server does not keep the JVM alive.
            Thread starter = new Thread(server::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            trustCertificate();
        }
        int actual = front.port();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(actual));
        }
        // The JDK reads http.nonProxyHosts for https too, so loopback and the listed repository
        // hosts stay direct for both schemes, while every other host goes through the front.
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]|*.maven.org");
        return actual;
    }

    /**
     * TLS from Conscrypt where it is on the class path, else the JDK's: Robolectric puts Conscrypt
     * first among the JVM's providers while a test runs, and the JDK's TLS then fails to set up its
     * key-exchange groups on Conscrypt's EC parameters.
     */
    static SSLContext tls() throws GeneralSecurityException {
        try {
            return SSLContext.getInstance("TLS", (java.security.Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            return SSLContext.getInstance("TLS");
        }
    }

    static KeyStore keyStore() throws IOException, GeneralSecurityException {
        return KeyStore.getInstance(new File(KEYSTORE), "changeit".toCharArray());
    }

    /** This JVM's https trusts the stub's certificate beside the CAs it already trusts. */
    static void trustCertificate() {
        try {
            SSLContext context = tls();
            // A fresh store receives the issuers that the platform's default PKIX manager accepts,
            // aliased ca0, ca1 and so on by the growing size, then the certificate under alias
            // stub. Both the default SSLContext and HttpsURLConnection's default factory are
            // switched to it.
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", context.getProvider());
            tmf.init((KeyStore) null);
            for (X509Certificate ca : ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers()) {
                trusted.setCertificateEntry("ca" + trusted.size(), ca);
            }
            trusted.setCertificateEntry("stubserver", keyStore().getCertificate("stub"));
            tmf.init(trusted);
            context.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the HttpServer without waiting and closes the front's listener; relays already
     * accepted keep their sockets until their peers close them.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            front.close();
            server = null;
        }
    }

    /**
     * Binds the front on the given port but sets no proxy properties and installs no certificate
     * in this JVM; it prints the flags a client JVM needs instead.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        server = create(port);
        server.start();
        System.out.println("Stub server on 127.0.0.1:" + port + " (use it as HTTP and HTTPS proxy: -Dhttp.proxyHost=127.0.0.1"
                + " -Dhttp.proxyPort=" + port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=" + KEYSTORE + " -Djavax.net.ssl.trustStorePassword=changeit); hosts: "
                + new java.util.TreeSet<>(HOSTS.keySet()));
    }

    private static HttpServer create(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", StubServer::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The front is created here with the backend's ephemeral port, so create() must run
            // before start() reads front.port().
            front = new ProxyFront(port, s.getAddress().getPort());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = new Request(ex);
            Handler handler = HOSTS.get(req.host);
            res = handler == null ? Response.json(502, obj("error", "no stub for host " + req.host)) : handler.handle(req);
            if (res == null) {
                res = Response.json(404, obj("error", "not found", "path", req.path));
            }
        } catch (Exception e) {
            res = Response.json(500, obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        // HttpServer takes -1 as no body; a length of 0 would instead announce a chunked body of
        // any length.
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    // ------------------------------------------------------------------ request and response

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            // A proxied request carries an absolute URI; a direct one only a Host header.
            String h = uri.getHost();
            if (h == null) {
                h = ex.getRequestHeaders().getFirst("Host");
                // Drops a :port suffix. With indexOf > 0, a value that starts with a colon is kept
                // whole.
                if (h != null && h.indexOf(':') > 0) {
                    h = h.substring(0, h.indexOf(':'));
                }
            }
            host = h == null ? "" : h.toLowerCase(Locale.ROOT);
            // Runs of slashes collapse to one, so //pois is matched as /pois, and an empty path
            // becomes /.
            path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath().replaceAll("/{2,}", "/");
            query = decodeForm(uri.getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // A body starting with { or [ is never form-decoded, even when labelled as a form, so
            // json() can still read it. In param() query values win over form fields.
            boolean isForm = type != null && type.startsWith("application/x-www-form-urlencoded")
                    && !body.startsWith("{") && !body.startsWith("[");
            form = isForm ? decodeForm(body) : Collections.<String, String>emptyMap();
        }

        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        Object json() {
            // A blank body gives null rather than a parse error; malformed JSON throws
            // IllegalArgumentException from the parser.
            return body.trim().isEmpty() ? null : new JsonParser(body).parse();
        }
    }

    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String title, String content) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                    + esc(title) + "</h1>" + content + "</body></html>";
            return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        /** A plain picture: one solid colour, with a darker band whose place tells frames apart. */
        public static Response png(int width, int height, String seed, int band) throws IOException {
            // The mask clears bits 4 and 5 of each byte and 0x30 sets them back, so each channel
            // stays between 0x30 and 0xFF. The band is width/8 wide and starts at band*37 modulo
            // (width minus the band width): for 320 px and band 5 it covers x 185 to 224, at half
            // the colour. A negative band draws none.
            int rgb = 0x303030 | (seed.hashCode() & 0xCFCFCF);
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int bandX = band < 0 ? -1 : (band * 37) % Math.max(1, width - width / 8);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    img.setRGB(x, y, bandX >= 0 && x >= bandX && x < bandX + width / 8 ? (rgb >> 1) & 0x7F7F7F : rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Response(200, "image/png", out.toByteArray());
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops when read returns 0 or -1; the text is decoded as UTF-8 whatever charset the
        // request declares.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A pair without = maps to an empty string, a repeated key keeps its last value, and + decodes
     * to a space. A bad percent escape ends the loop with the earlier pairs kept: for
     * a=1&b=%zz&c=3 only a is in the map.
     */
    static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            // keeps what was decoded
        }
        return map;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ JSON

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys and values alternate. An odd last key is dropped, and a repeated key keeps its
        // later value in its first place.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            double rounded = Math.round(d * 1e6) / 1e6;
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null"
                    : rounded == Math.rint(rounded) && Math.abs(rounded) < 1e15 ? String.valueOf((long) rounded) : String.valueOf(rounded));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(first ? "" : ",");
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                sb.append(first ? "" : ",");
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else if (v instanceof int[]) {
            List<Object> l = new ArrayList<>();
            for (int i : (int[]) v) {
                l.add(i);
            }
            writeJson(sb, l);
        } else {
            writeJson(sb, v.toString());
        }
    }

    /** Reads JSON into Map, List, String, Double, Boolean and null. */
    static final class JsonParser {
        private final String s;
        private int i;

        JsonParser(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            ws();
            if (i < s.length()) {
                throw error();
            }
            return v;
        }

        /**
         * Numbers are looser than in JSON: any run of + - digits . e E is read by Double.valueOf,
         * so +1 and 007 pass, and every number comes back as a Double. A garbled run becomes the
         * parser's own error.
         */
        private Object value() {
            ws();
            if (i >= s.length()) {
                throw error();
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) {
                    return map;
                }
                do {
                    ws();
                    String key = string();
                    ws();
                    expect(':');
                    map.put(key, value());
                    ws();
                } while (peek(','));
                expect('}');
                return map;
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) {
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return l;
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    if (e == 'u' && i + 4 <= s.length()) {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else {
                    sb.append(c);
                }
            }
            expect('"');
            return sb.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error();
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    static String str(Map<String, Object> m, String... keys) {
        if (m != null) {
            for (String k : keys) {
                Object v = m.get(k);
                if (v != null) {
                    // The first key with a non-null value wins. Whole Doubles print without .0, so
                    // a JSON 14 read as 14.0 equals the string 14 in sosRequest's c_str match.
                    return v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v.toString();
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ geometry

    static final double EARTH = 6371000;

    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine on a sphere of EARTH metres; min(1, ...) keeps rounding from pushing asin's
        // argument past 1 for nearly antipodal points.
        return 2 * EARTH * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double dist(double[] a, double[] b) {
        return dist(a[0], a[1], b[0], b[1]);
    }

    static double bearing(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]);
        double la2 = Math.toRadians(b[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLon) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double angleDiff(double a, double b) {
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }

    static String compass(double bearing) {
        String[] names = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
        // Eight 45-degree sectors centred on the names, with west written O; 350 degrees rounds to
        // 8, which the modulo folds back to N.
        return names[(int) Math.round(bearing / 45) % 8];
    }

    static double[] lerp(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    static double length(List<double[]> line) {
        double total = 0;
        for (int k = 1; k < line.size(); k++) {
            total += dist(line.get(k - 1), line.get(k));
        }
        return total;
    }

    /** Nearest place on a polyline: {distance m, chainage m from its start, segment index}. */
    static double[] project(List<double[]> line, double[] p) {
        double best = Double.MAX_VALUE;
        double bestChain = 0;
        int bestSeg = 0;
        double chain = 0;
        // Longitude differences are shrunk by cos(lat) around p, so the clamped parameter t is
        // found in near-metric units, and the distance itself then comes from dist(). The segment
        // index is at most size-2, so callers can read seg+1. A line of fewer than two points
        // gives {MAX_VALUE, 0, 0}.
        double kx = Math.cos(Math.toRadians(p[0]));
        for (int k = 1; k < line.size(); k++) {
            double[] a = line.get(k - 1);
            double[] b = line.get(k);
            double ax = (a[1] - p[1]) * kx;
            double ay = a[0] - p[0];
            double bx = (b[1] - p[1]) * kx;
            double by = b[0] - p[0];
            double dx = bx - ax;
            double dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            double[] q = lerp(a, b, t);
            double d = dist(q, p);
            double seg = dist(a, b);
            if (d < best) {
                best = d;
                bestChain = chain + seg * t;
                bestSeg = k - 1;
            }
            chain += seg;
        }
        return new double[]{best, bestChain, bestSeg};
    }

    /** The point at a chainage (m) along a polyline. */
    static double[] pointAt(List<double[]> line, double chainage) {
        double chain = 0;
        for (int k = 1; k < line.size(); k++) {
            double seg = dist(line.get(k - 1), line.get(k));
            if (chain + seg >= chainage) {
                return lerp(line.get(k - 1), line.get(k), seg == 0 ? 0 : (chainage - chain) / seg);
            }
            chain += seg;
        }
        return line.get(line.size() - 1).clone();
    }

    /** The part of a polyline between two chainages, in the order asked (from may exceed to). */
    static List<double[]> subLine(List<double[]> line, double from, double to) {
        List<double[]> out = new ArrayList<>();
        double lo = Math.min(from, to);
        double hi = Math.max(from, to);
        out.add(pointAt(line, lo));
        double chain = 0;
        for (int k = 1; k < line.size(); k++) {
            chain += dist(line.get(k - 1), line.get(k));
            if (chain > lo && chain < hi) {
                out.add(line.get(k));
            }
        }
        out.add(pointAt(line, hi));
        if (from > to) {
            Collections.reverse(out);
        }
        return out;
    }

    /** Adds points so that no step is longer than maxStep metres. */
    static List<double[]> densify(List<double[]> line, double maxStep) {
        List<double[]> out = new ArrayList<>();
        for (int k = 0; k < line.size(); k++) {
            if (k > 0) {
                double[] a = line.get(k - 1);
                double[] b = line.get(k);
                // n is the step count: a 5 km segment with maxStep 2000 gives n = 3 and two added
                // points, at one third and two thirds. The original arrays stay the same objects,
                // which buildRoute relies on when it finds its step starts with indexOf.
                int n = (int) Math.ceil(dist(a, b) / maxStep);
                for (int j = 1; j < n; j++) {
                    out.add(lerp(a, b, (double) j / n));
                }
            }
            out.add(line.get(k));
        }
        return out;
    }

    /** Google polyline encoding with 1e-6 precision (the code decodes with 1e-6). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e6);
            long lon = Math.round(p[1] * 1e6);
            encodeValue(sb, lat - lastLat);
            encodeValue(sb, lon - lastLon);
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static boolean inItaly(double[] p) {
        return p[0] >= 36.47 && p[0] <= 47.21 && p[1] >= 6.5 && p[1] <= 18.61;
    }

    // ------------------------------------------------------------------ GPX and tracks

    private static final Pattern TRACK_POINT = Pattern.compile("<(?:\\w+:)?(?:trkpt|wpt|rtept)\\b([^>]*)>");
    private static final Pattern ATTR_LAT = Pattern.compile("\\blat\\s*=\\s*[\"']([-0-9.eE]+)[\"']");
    private static final Pattern ATTR_LON = Pattern.compile("\\blon\\s*=\\s*[\"']([-0-9.eE]+)[\"']");
    private static final Pattern TIME = Pattern.compile("<(?:\\w+:)?time>([^<]+)</");

    /**
     * The points of a GPX text (trkpt, wpt or rtept with lat and lon attributes, optional time), or of
     * a JSON text (objects with lat and lng or lon, optional timestamp in ms): {lat, lon, time ms or NaN}.
     */
    static List<double[]> parseTrack(String text) {
        List<double[]> points = new ArrayList<>();
        if (text == null) {
            return points;
        }
        Matcher m = TRACK_POINT.matcher(text);
        List<int[]> spans = new ArrayList<>();
        List<String> attrs = new ArrayList<>();
        while (m.find()) {
            spans.add(new int[]{m.start(), m.end()});
            attrs.add(m.group(1));
        }
        for (int k = 0; k < spans.size(); k++) {
            Matcher la = ATTR_LAT.matcher(attrs.get(k));
            Matcher lo = ATTR_LON.matcher(attrs.get(k));
            if (la.find() && lo.find()) {
                // A point's time is looked for only up to the next point tag, so it cannot take
                // the following point's time.
                String inner = text.substring(spans.get(k)[1], k + 1 < spans.size() ? spans.get(k + 1)[0] : text.length());
                Matcher t = TIME.matcher(inner);
                points.add(new double[]{Double.parseDouble(la.group(1)), Double.parseDouble(lo.group(1)), t.find() ? parseTime(t.group(1)) : Double.NaN});
            }
        }
        String trimmed = text.trim();
        // JSON is tried only when the text held no usable GPX point.
        if (points.isEmpty() && (trimmed.startsWith("{") || trimmed.startsWith("["))) {
            try {
                collectJsonPoints(new JsonParser(trimmed).parse(), points);
            } catch (IllegalArgumentException e) {
                // not JSON after all
            }
        }
        return points;
    }

    private static void collectJsonPoints(Object node, List<double[]> out) {
        Map<String, Object> m = asMap(node);
        if (m != null) {
            Object lat = m.get("lat");
            // A lng key is used even when its value is null; the map is then no point, and its
            // values are searched instead. The children of a matched point are not searched.
            Object lon = m.containsKey("lng") ? m.get("lng") : m.get("lon");
            if (lat instanceof Double && lon instanceof Double) {
                Object ts = m.get("timestamp");
                out.add(new double[]{(Double) lat, (Double) lon, ts instanceof Double ? (Double) ts : Double.NaN});
                return;
            }
            for (Object v : m.values()) {
                collectJsonPoints(v, out);
            }
        } else if (node instanceof List) {
            for (Object v : (List<?>) node) {
                collectJsonPoints(v, out);
            }
        }
    }

    private static double parseTime(String s) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String p : patterns) {
            try {
                // Patterns go from most to least precise; the last has no zone, so it reads the
                // time in the JVM's default zone.
                return new SimpleDateFormat(p, Locale.US).parse(s.trim()).getTime();
            } catch (Exception e) {
                // next pattern
            }
        }
        return Double.NaN;
    }

    /** Heading of a track at its end, from a point at least 30 m back; NaN if it has not moved. */
    static double heading(List<double[]> track) {
        double[] last = track.get(track.size() - 1);
        for (int k = track.size() - 2; k >= 0; k--) {
            // Looks back for the newest point at least 30 m from the last, so jitter while
            // standing gives NaN. The track must not be empty.
            if (dist(track.get(k), last) >= 30) {
                return bearing(track.get(k), last);
            }
        }
        return Double.NaN;
    }

    // ------------------------------------------------------------------ data set

    static final long STARTED = System.currentTimeMillis();
    static final String DATA_DATE = fmt(STARTED, "yyyy-MM-dd HH:mm:ss");
    static final long HOUR = 3600000L;
    static final long DAY = 24 * HOUR;

    static String fmt(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ITALY).format(new Date(time));
    }

    /** A highway: a polyline through its exits. "*" marks a junction, "$" a toll barrier. */
    static final class Road {
        final String id;
        final String name;
        final String lcd;
        final int cStr;
        final String[] directions;
        final List<double[]> line = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final List<Double> chain = new ArrayList<>();

        Road(String id, String name, String lcd, int cStr, String towardsEnd, String towardsStart, Object... points) {
            this.id = id;
            this.name = name;
            this.lcd = lcd;
            this.cStr = cStr;
            this.directions = new String[]{towardsEnd, towardsStart};
            // Points come as lat, lon, name triples. chain[k] is the length up to exit k, so
            // chain[0] is 0 and the last entry is the road's length.
            for (int k = 0; k < points.length; k += 3) {
                line.add(new double[]{(Double) points[k], (Double) points[k + 1]});
                names.add((String) points[k + 2]);
                chain.add(StubServer.length(line));
            }
        }

        double length() {
            return chain.get(chain.size() - 1);
        }

        /** Travel-direction position of a chainage: metres from the start of the carriageway. */
        double travelPos(double chainage, String dir) {
            // Direction 2 counts from the far end: on a 750 km road, chainage 100 km is travel
            // position 650 km. Any other direction string counts from the start.
            return "2".equals(dir) ? length() - chainage : chainage;
        }

        String exitName(int k) {
            return names.get(k).replace("*", "").replace("$", "");
        }

        /** "between X and Y" for a chainage. */
        String stretch(double chainage) {
            for (int k = 1; k < chain.size(); k++) {
                // Picks the first exit at or beyond the chainage: 0 names the first two exits, and
                // a chainage past the last exit gives that exit alone.
                if (chainage <= chain.get(k)) {
                    return exitName(k - 1) + " - " + exitName(k);
                }
            }
            return exitName(names.size() - 1);
        }
    }

    /** A point of interest; on a road when road != null (km is its chainage in km). */
    static final class Poi {
        final String id;
        final String type;
        final Road road;
        final double km;
        final String dir;
        final double lat;
        final double lon;
        final String description;
        final Map<String, Object> extra = new LinkedHashMap<>();
        /** Not sent: a webcam's kind (images, frames, video), or "gpl" for an area selling it. */
        String kind = "";
        long start = STARTED - HOUR;
        long end = Long.MAX_VALUE;
        double extentKm;

        Poi(String id, String type, Road road, double km, String dir, String description) {
            this.id = id;
            this.type = type;
            this.road = road;
            this.km = Math.min(km, road.length() / 1000);
            this.dir = dir;
            double[] p = pointAt(road.line, this.km * 1000);
            this.lat = p[0];
            this.lon = p[1];
            this.description = description;
        }

        Poi(String id, String type, double lat, double lon, String description) {
            this.id = id;
            this.type = type;
            this.road = null;
            this.km = Double.NaN;
            this.dir = "0";
            this.lat = lat;
            this.lon = lon;
            this.description = description;
        }

        Poi with(Object... keyValues) {
            extra.putAll(obj(keyValues));
            return this;
        }

        double[] pos() {
            return new double[]{lat, lon};
        }

        boolean active(long now) {
            return start <= now && now < end;
        }

        /** The properties the app's POI beans read (type under "tipo" for blue points). */
        Map<String, Object> properties() {
            Map<String, Object> m = obj("id", id, BLUE_TYPES.contains(type) ? "tipo" : "type", type, "description", description, "direction", dir);
            if (road != null) {
                m.put("road_lcd", road.lcd);
            }
            m.putAll(extra);
            return m;
        }

        Map<String, Object> feature() {
            return obj("type", "Feature", "properties", properties(), "geometry", point(lat, lon));
        }

        /** Flat form (keep-alive items, lists): properties plus lat and lon. */
        Map<String, Object> flat() {
            Map<String, Object> m = properties();
            m.put("lat", lat);
            m.put("lon", lon);
            return m;
        }
    }

    static Map<String, Object> point(double lat, double lon) {
        return obj("type", "Point", "coordinates", list(lon, lat));
    }

    static final Set<String> BLUE_TYPES = new HashSet<>(Arrays.asList("Standard", "Express", "Mixed"));

    static final List<Road> ROADS = Arrays.asList(
            new Road("A1", "A1 Milano-Napoli", "101", 1, "Napoli", "Milano",
                    45.436, 9.262, "$Milano Sud", 45.300, 9.470, "Lodi", 45.047, 9.700, "Piacenza", 44.785, 10.370, "Parma",
                    44.650, 10.880, "Modena", 44.520, 11.300, "*Bologna", 44.400, 11.250, "Sasso Marconi",
                    44.130, 11.230, "Roncobilaccio", 44.000, 11.230, "Barberino", 43.820, 11.170, "Firenze Nord",
                    43.750, 11.310, "Firenze Sud", 43.550, 11.550, "Valdarno", 43.450, 11.830, "Arezzo", 43.020, 11.930, "Chiusi",
                    42.720, 12.120, "Orvieto", 42.450, 12.380, "Orte", 42.000, 12.500, "Roma Nord", 41.830, 12.650, "Roma Sud",
                    41.630, 13.310, "Frosinone", 41.480, 13.830, "Cassino", 41.070, 14.330, "Caserta", 40.880, 14.290, "$Napoli"),
            new Road("A4", "A4 Torino-Trieste", "104", 4, "Trieste", "Torino",
                    45.100, 7.720, "$Torino", 45.450, 8.620, "Novara", 45.520, 9.170, "*Milano", 45.670, 9.650, "Bergamo",
                    45.530, 10.220, "Brescia", 45.420, 10.980, "Verona", 45.520, 11.500, "Vicenza", 45.420, 11.880, "Padova",
                    45.490, 12.240, "Mestre", 45.770, 12.820, "Portogruaro", 45.900, 13.310, "Palmanova", 45.700, 13.720, "$Trieste"),
            new Road("A14", "A14 Bologna-Pescara", "114", 14, "Pescara", "Bologna",
                    44.520, 11.350, "*Bologna", 44.350, 11.700, "Imola", 44.290, 11.900, "Faenza", 44.220, 12.060, "Forli",
                    44.140, 12.240, "Cesena", 44.050, 12.560, "Rimini", 43.880, 12.870, "Pesaro", 43.820, 13.000, "Fano",
                    43.550, 13.450, "Ancona", 42.950, 13.880, "San Benedetto", 42.430, 14.170, "$Pescara"));

    static Road road(String id) {
        for (Road r : ROADS) {
            if (r.id.equalsIgnoreCase(id)) {
                return r;
            }
        }
        return null;
    }

    static final Object[][] TOWNS = {
            {"Milano", 45.464, 9.190}, {"Torino", 45.070, 7.686}, {"Venezia", 45.440, 12.330}, {"Trieste", 45.650, 13.777},
            {"Genova", 44.407, 8.934}, {"Bologna", 44.494, 11.343}, {"Firenze", 43.770, 11.255}, {"Ancona", 43.616, 13.519},
            {"Perugia", 43.112, 12.389}, {"Roma", 41.903, 12.496}, {"Pescara", 42.464, 14.214}, {"Napoli", 40.852, 14.268},
            {"Bari", 41.117, 16.872}, {"Verona", 45.438, 10.992}, {"Padova", 45.406, 11.877}, {"Parma", 44.801, 10.328},
            {"Rimini", 44.060, 12.566}, {"Arezzo", 43.463, 11.880}, {"Brescia", 45.541, 10.212}, {"Bergamo", 45.698, 9.677}};

    /** A readable name for a place: the nearest town or exit. */
    static String placeName(double[] p) {
        String best = null;
        double bestD = Double.MAX_VALUE;
        for (Object[] t : TOWNS) {
            double d = dist(p[0], p[1], (Double) t[1], (Double) t[2]);
            if (d < bestD) {
                bestD = d;
                best = (String) t[0];
            }
        }
        for (Road r : ROADS) {
            for (int k = 0; k < r.line.size(); k++) {
                double d = dist(p, r.line.get(k)) + 3000; // towns before exits of the same name
                if (d < bestD) {
                    bestD = d;
                    best = r.exitName(k);
                }
            }
        }
        // Under 25 km the name stands alone and under 80 km it is prefixed; farther away the
        // coordinates are printed with four decimals.
        if (bestD < 25000) {
            return best;
        }
        return bestD < 80000 ? "Dintorni di " + best : String.format(Locale.US, "%.4f, %.4f", p[0], p[1]);
    }

    static final List<Poi> POIS = new ArrayList<>();
    static final Map<String, String[]> AREA_SERVICES = new LinkedHashMap<>();
    static final Map<String, Object[][]> AREA_BRANDS = new LinkedHashMap<>();
    static final Map<String, String> BRANDS = new LinkedHashMap<>();

    static {
        BRANDS.put("AG", "Aurora Gas");
        BRANDS.put("ES", "Estense Petroli");
        BRANDS.put("IP", "Italpetroli");
        BRANDS.put("Q8", "Quota Otto");
        BRANDS.put("SH", "Solare Carburanti");
        BRANDS.put("TA", "Tavolara Energia");
        Road a1 = road("A1");
        Road a4 = road("A4");
        Road a14 = road("A14");

        // Service areas: road, km, direction, name, brand, services, fuel GPL.
        Object[][] areas = {
                {"SA01", a1, 40.0, "1", "Po Est", "AG", "Bar,Ristorante,Market,Bancomat", true},
                {"SA02", a1, 100.0, "2", "Taro Ovest", "ES", "Bar,Market,Officina", false},
                {"SA03", a1, 170.0, "1", "Reno Est", "IP", "Bar,Ristorante,Area camper,Docce", true},
                {"SA04", a1, 250.0, "2", "Mugello Ovest", "Q8", "Bar,Market", false},
                {"SA05", a1, 360.0, "1", "Chiana Est", "SH", "Bar,Ristorante,Market,Parcheggio mezzi pesanti", true},
                {"SA06", a1, 470.0, "2", "Tevere Ovest", "TA", "Bar,Bancomat", false},
                {"SA07", a1, 600.0, "1", "Liri Est", "AG", "Bar,Ristorante,Docce", true},
                {"SA08", a4, 60.0, "1", "Sesia Nord", "ES", "Bar,Market", false},
                {"SA09", a4, 230.0, "2", "Garda Sud", "IP", "Bar,Ristorante,Market,Parcheggio mezzi pesanti", true},
                {"SA10", a4, 330.0, "1", "Brenta Nord", "Q8", "Bar,Officina", false},
                {"SA11", a14, 25.0, "1", "Santerno Est", "SH", "Bar,Market,Area camper", true},
                {"SA12", a14, 150.0, "2", "Conca Ovest", "TA", "Bar,Ristorante", false}};
        for (Object[] a : areas) {
            String id = (String) a[0];
            String brand = (String) a[5];
            Poi p = new Poi(id, "service_area", (Road) a[1], (Double) a[2], (String) a[3], "Area di servizio " + a[4]);
            p.with("auid", id, "poi_type_id", brand, "brand_code", brand, "brand_name", BRANDS.get(brand),
                    "brand_url", WWW + "img/brand/" + brand + ".png", "add_inf", 1, "f_price", 1,
                    "info_url", BWA + "getAreaServizio?id=" + id, "price_url", "http://" + FUEL_HOST + "/BWA/stations/getStation?id=" + id,
                    "tmc_pos", p.road.travelPos(p.km * 1000, p.dir));
            p.kind = (Boolean) a[7] ? "gpl" : "";
            POIS.add(p);
            AREA_SERVICES.put(id, ((String) a[6]).split(","));
            AREA_BRANDS.put(id, new Object[][]{
                    {"Carburanti", BRANDS.get(brand), brand, 0},
                    {"Ristoro", (id.hashCode() % 2 == 0 ? "Sosta Buona" : "Pausa Verde"), "RS", 1},
                    {"Market", "Bottega di Strada", "MK", 0}});
        }

        // Speed cameras: fixed ones and one mobile.
        Object[][] cameras = {
                {"AV1", a1, 15.0, "1", 130, "autovelox_fisso"}, {"AV2", a1, 320.0, "2", 130, "autovelox_fisso"},
                {"AV3", a4, 100.0, "1", 130, "autovelox_fisso"}, {"AV4", a14, 200.0, "1", 130, "autovelox_fisso"},
                {"AV5", a4, 300.0, "2", 110, "autovelox"}};
        for (Object[] c : cameras) {
            Road r = (Road) c[1];
            POIS.add(new Poi((String) c[0], (String) c[5], r, (Double) c[2], (String) c[3], "Postazione di controllo velocita' " + r.id + " km " + c[2])
                    .with("speedLimit", c[4]));
        }

        // Average-speed zones: two points each (start and end in the travel direction).
        Object[][] tutors = {{"T1", a1, 200.0, 230.0, "1", 130}, {"T2", a4, 180.0, 140.0, "2", 130}, {"T3", a14, 60.0, 95.0, "1", 130}};
        for (Object[] t : tutors) {
            Road r = (Road) t[1];
            double from = (Double) t[2];
            double to = (Double) t[3];
            for (int k = 0; k < 2; k++) {
                double km = k == 0 ? from : to;
                POIS.add(new Poi(t[0] + (k == 0 ? "a" : "b"), "tutor", r, km, (String) t[4],
                        (k == 0 ? "Inizio" : "Fine") + " tratta controllata " + r.stretch(km * 1000))
                        .with("tutor_group", t[0], "seq_tutor", String.valueOf(k + 1), "id_tutor", t[0] + "-" + (k + 1),
                                "km_start", (long) from, "tutor_len", (float) (Math.abs(to - from) * 1000), "tutor_end", k,
                                "speedLimit", t[5], "tmc_pos", r.travelPos(km * 1000, (String) t[4])));
            }
        }

        // Webcams: image slideshows, frame loops and one video. Camera ids are numbers: the app keeps a
        // favourite camera under its id as the row id.
        Object[][] webcams = {
                {"101", a1, 5.0, "images"}, {"102", a1, 120.0, "images"}, {"103", a1, 230.0, "frames"}, {"104", a1, 420.0, "images"},
                {"105", a1, 560.0, "video"}, {"106", a4, 30.0, "images"}, {"107", a4, 200.0, "frames"}, {"108", a4, 360.0, "images"},
                {"109", a14, 50.0, "images"}, {"110", a14, 200.0, "images"}};
        for (Object[] w : webcams) {
            Road r = (Road) w[1];
            String id = (String) w[0];
            Poi cam = new Poi(id, "telecamere", r, (Double) w[2], "0", r.id + " " + r.stretch((Double) w[2] * 1000));
            cam.kind = (String) w[3];
            POIS.add(cam.with("name", r.id + " km " + w[2] + " " + r.stretch((Double) w[2] * 1000), "placeholder", WWW + "img/webcam/" + id + "/0.png",
                            "urlDettaglio", BWA + "getTelecamera?id=" + id, "containerId", 0));
        }
        // ADS containers: the cameras of three service areas.
        int container = 1;
        for (String sa : new String[]{"SA01", "SA05", "SA09"}) {
            // find() needs the service areas added above, so this loop must stay after theirs.
            Poi area = find("service_area", sa);
            List<Object> cams = new ArrayList<>();
            String[] spots = {"Ingresso", "Piazzale"};
            for (int k = 0; k < spots.length; k++) {
                // The ids are 200 + container*10 + spot+1: container 1 gives 211 and 212,
                // container 3 gives 231 and 232. The container's placeholder reuses its first
                // camera's image.
                String id = String.valueOf(200 + container * 10 + k + 1);
                Poi cam = new Poi(id, "telecamere_ads_item", area.road, area.km + 0.2 * k, area.dir, area.description + " - " + spots[k])
                        .with("name", spots[k], "placeholder", WWW + "img/webcam/" + id + "/0.png", "urlDettaglio", BWA + "getTelecamera?id=" + id,
                                "containerId", container);
                cam.kind = "images";
                POIS.add(cam);
                cams.add(cam.flat());
            }
            POIS.add(new Poi(sa, "telecamere_ads", area.road, area.km, area.dir, area.description)
                    .with("name", area.description, "placeholder", WWW + "img/webcam/" + (200 + container * 10 + 1) + "/0.png", "containerId", container++, "telecamere", cams));
        }

        // Roadworks (two under way, one planned), traffic events and queues.
        Object[][] works = {
                {"L1", a1, 70.0, 74.0, "1", "RWK", "Chiusura corsia di sorpasso", -2 * DAY, 5 * DAY},
                {"L2", a4, 255.0, 258.0, "2", "RWL", "Restringimento della carreggiata", -DAY, 10 * DAY},
                {"L3", a14, 140.0, 146.0, "1", "RWK", "Chiusura notturna per lavori", 3 * DAY, 6 * DAY}};
        for (Object[] w : works) {
            Road r = (Road) w[1];
            double from = (Double) w[2];
            double to = (Double) w[3];
            Poi p = new Poi((String) w[0], "work", r, from, (String) w[4], w[6] + " tra km " + from + " e km " + to);
            // The offsets count from STARTED: L1 and L2 are under way, while L3 starts in three
            // days and fails every active() check until then.
            p.start = STARTED + (Long) w[7];
            p.end = STARTED + (Long) w[8];
            p.extentKm = to - from;
            POIS.add(p.with("eventTypeId", w[5], "eventTypeGroup", "lavori", "short_description", w[6], "roadname", r.name, "roadnumber", r.id,
                    "pointname", r.stretch(from * 1000), "road_direction_name", r.directions["2".equals(w[4]) ? 1 : 0],
                    "from_lcd", r.lcd + "-" + (long) from, "to_lcd", r.lcd + "-" + (long) to, "endpointname", r.stretch(to * 1000),
                    "cause_code", w[5], "start_date", fmt(p.start, "yyyy-MM-dd HH:mm:ss"), "end_date", fmt(p.end, "yyyy-MM-dd HH:mm:ss"),
                    "tmc_pos", r.travelPos(from * 1000, (String) w[4])));
        }
        Object[][] events = {
                {"E1", a1, 300.0, "2", "ACI", "Incidente", "Incidente, traffico rallentato sulla corsia di destra", 40},
                {"E2", a4, 90.0, "1", "FOG", "Nebbia", "Banchi di nebbia, visibilita' ridotta", 120},
                {"E3", a14, 110.0, "2", "BKD", "Veicolo in avaria", "Veicolo fermo in corsia di emergenza", 25}};
        for (Object[] e : events) {
            Road r = (Road) e[1];
            Poi p = new Poi((String) e[0], "event", r, (Double) e[2], (String) e[3], (String) e[6]);
            // Events started the given minutes ago and keep end at its maximum, so they never end.
            p.start = STARTED - (Integer) e[7] * 60000L;
            POIS.add(p.with("eventTypeId", e[4], "eventTypeGroup", e[5], "short_description", e[5], "roadname", r.name, "roadnumber", r.id,
                    "pointname", r.stretch((Double) e[2] * 1000), "road_direction_name", r.directions["2".equals(e[3]) ? 1 : 0],
                    "start_time", fmt(p.start, "yyyy-MM-dd HH:mm:ss"), "tmc_pos", r.travelPos((Double) e[2] * 1000, (String) e[3])));
        }
        Object[][] alerts = {
                {"Q1", a1, 8.0, "1", "2", "Coda", 20, 3.0}, {"Q2", a4, 125.0, "2", "1", "Traffico rallentato", 50, 4.0},
                {"Q3", a1, 555.0, "1", "3", "Traffico bloccato", 5, 2.0}};
        for (Object[] q : alerts) {
            Road r = (Road) q[1];
            Poi p = new Poi((String) q[0], "alert", r, (Double) q[2], (String) q[3], q[5] + " per " + q[7] + " km");
            p.extentKm = (Double) q[7];
            POIS.add(p.with("alertLevelId", q[4], "alertLevelDesc", q[5], "speed", q[6], "roadname", r.name, "roadnumber", r.id,
                    "pointname", r.stretch((Double) q[2] * 1000), "road_direction_name", r.directions["2".equals(q[3]) ? 1 : 0],
                    "start_time", fmt(p.start, "yyyy-MM-dd HH:mm:ss"), "update_time", DATA_DATE,
                    "tmc_pos", r.travelPos((Double) q[2] * 1000, (String) q[3])));
        }

        // Exits, junctions and toll barriers (keep-alive items only).
        for (Road r : ROADS) {
            for (int k = 0; k < r.names.size(); k++) {
                String n = r.names.get(k);
                String type = n.startsWith("*") ? "intersection" : n.startsWith("$") ? "tollbooth" : "entry_exit";
                POIS.add(new Poi(r.id + "-X" + k, type, r, r.chain.get(k) / 1000, "0", (type.equals("intersection") ? "Allacciamento " : type.equals("tollbooth") ? "Barriera di " : "Uscita ") + r.exitName(k)));
            }
        }

        // Blue points (customer service offices).
        Object[][] blue = {
                {"PB1", "Standard", 45.470, 9.195, "Punto Blu Milano"}, {"PB2", "Express", 44.503, 11.340, "Punto Blu Bologna"},
                {"PB3", "Mixed", 43.780, 11.250, "Punto Blu Firenze"}, {"PB4", "Standard", 41.905, 12.500, "Punto Blu Roma"}};
        for (Object[] b : blue) {
            POIS.add(new Poi((String) b[0], (String) b[1], (Double) b[2], (Double) b[3], b[4] + ", ufficio clienti")
                    .with("name", b[4], "info_url", BWA + "getPuntoBlu?id=" + b[0]));
        }

        // Generic POIs: low overpasses and truck parkings.
        Object[][] generic = {
                {"G1", "cavalcavia", a1, 140.0, "Cavalcavia, altezza 4,80 m"}, {"G2", "cavalcavia", a4, 280.0, "Cavalcavia, altezza 4,60 m"},
                {"G3", "cavalcavia", a14, 80.0, "Cavalcavia, altezza 4,90 m"}, {"G4", "parcheggio_tir", a1, 195.0, "Parcheggio mezzi pesanti, 40 posti"},
                {"G5", "parcheggio_tir", a4, 150.0, "Parcheggio mezzi pesanti, 25 posti"}};
        for (Object[] g : generic) {
            String id = (String) g[0];
            POIS.add(new Poi(id, (String) g[1], (Road) g[2], (Double) g[3], "0", (String) g[4])
                    .with("name", g[4], "page_info", WWW + "pages/poi?id=" + id, "ico_url", WWW + "img/icon/" + g[1] + ".png",
                            "description_remote", WWW + "pages/poi?id=" + id + "&short=1", "description_remote_height", 120));
        }

        // Itinerary steps.
        Object[][] steps = {
                {"S1", 44.200, 11.150, "Borgo dei Castagni", "I1"}, {"S2", 44.050, 11.300, "Rocca del Passo", "I1"},
                {"S3", 43.900, 11.450, "Pieve Vecchia", "I1,I2"}, {"S4", 44.000, 12.650, "Torre sul Mare", "I2"},
                {"S5", 43.700, 13.200, "Colle degli Ulivi", "I2"}};
        for (Object[] s : steps) {
            String id = (String) s[0];
            // nearestRoad works here because ROADS is initialised above this block.
            POIS.add(new Poi(id, "wonderful_country", (Double) s[1], (Double) s[2], "Tappa " + s[3])
                    .with("titolo", s[3], "descrizione", s[3] + ", a " + Math.round(nearestRoad(new double[]{(Double) s[1], (Double) s[2]})[0] / 1000)
                                    + " km dall'autostrada",
                            "url", WWW + "pages/poi?id=" + id, "itinerari", Arrays.asList(((String) s[4]).split(","))));
        }
    }

    static final Object[][] ITINERARIES = {{"I1", "Borghi dell'Appennino", "#2E7D32"}, {"I2", "Colline e mare", "#1565C0"}};

    static Poi find(String type, String id) {
        for (Poi p : POIS) {
            if (p.id.equals(id) && (type == null || p.type.equals(type))) {
                return p;
            }
        }
        return null;
    }

    static List<Poi> ofTypes(Collection<String> types) {
        List<Poi> out = new ArrayList<>();
        for (Poi p : POIS) {
            if (types.contains(p.type)) {
                out.add(p);
            }
        }
        return out;
    }

    /** {distance m, chainage m, road index} of the road nearest to a point. */
    static double[] nearestRoad(double[] p) {
        double[] best = {Double.MAX_VALUE, 0, -1};
        for (int k = 0; k < ROADS.size(); k++) {
            double[] pr = project(ROADS.get(k).line, p);
            if (pr[0] < best[0]) {
                best = new double[]{pr[0], pr[1], k};
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ traffic-dev.mobile.example

    static final Set<String> MAP_TYPES = new LinkedHashSet<>(Arrays.asList("alert", "event", "work", "service_area", "autovelox", "autovelox_fisso", "tutor"));

    static Response api(Request r) throws Exception {
        String p = r.path;
        Matcher m;
        if (p.equals("/config")) {
            return Response.json(poiConfig());
        } else if (p.equals("/pois")) {
            return pois(r.param("type"), r.param("bbox"));
        } else if ((m = match(p, "/api/poi/([^/]+)/([^/]+)")) != null) {
            return pois(m.group(2), m.group(1));
        } else if (p.equals("/path/create")) {
            // A locgpx form field turns the call into a recalculation from the track's end.
            return r.form.containsKey("locgpx") ? routeFromTrack(r) : routeBetween(r);
        } else if (p.equals("/path/creategpx")) {
            return routeOfTrack(r);
        } else if ((m = match(p, "/path/(load|save|delete|traveltime)/([^/]+)")) != null) {
            return routeAction(m.group(1), m.group(2));
        } else if (p.equals("/gps")) {
            return storeTrack(r);
        } else if (p.equals("/keepalive")) {
            return keepAlive(r);
        } else if ((m = match(p, "/reminder/(init|add|delete|reset|list|token/update|update)/([^/]+)(?:/([^/]+))?")) != null) {
            return reminder(m.group(1), m.group(2), m.group(3), r);
        } else if (p.equals("/comfort")) {
            return comfort(r.param("strade"));
        } else if (p.equals("/tv/palinsesto")) {
            return palinsesto();
        } else if (p.equals("/sos/road")) {
            return Response.json(obj("lista_autostrade", highwayItems(ROADS, Double.NaN, null)));
        } else if (p.equals("/sos/getAbilitazione")) {
            return sosAvailability(r);
        } else if (p.equals("/sos/sendRequestSOS")) {
            return sosRequest(r);
        }
        return null;
    }

    static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Map<String, Object> poiConfig() {
        List<Object> items = new ArrayList<>();
        Object[][] updates = {
                {"event_alert", API + "pois?type=alert,event", 120}, {"work", API + "pois?type=work", 300},
                {"service_area", API + "pois?type=service_area", 0}, {"tutor", API + "pois?type=tutor", 0},
                {"autovelox", API + "pois?type=autovelox,autovelox_fisso", 0},
                {"telecamere", BWA + "getTelecamereContainerList?cAmb=BAU", 0}, {"telecamere_ads", BWA + "getTelecamereADSList", 0},
                {"punti_blu", BWA + "getPuntiBlu", 0}, {"generic_poi", BWA + "getGenericPOI", 0},
                {"dynamic_generic_poi", BWA + "getGenericPOI?dynamic=1", 120}, {"wonderful_country", BWA + "getItinerari", 0},
                {"comfort", API + "comfort", 120}, {"sos_road", API + "sos/road", 0}};
        for (Object[] u : updates) {
            items.add(obj("type", u[0], "date", DATA_DATE, "url", u[1], "refresh", u[2]));
        }
        Map<String, Object> attributes = new LinkedHashMap<>();
        Object[][] attrs = {
                {"alert", 6, true, true, false}, {"event", 6, true, true, false}, {"work", 8, true, true, true},
                {"service_area", 8, true, true, true}, {"autovelox", 10, true, false, true}, {"autovelox_fisso", 10, true, false, true},
                {"tutor", 10, true, false, true}, {"telecamere", 8, true, true, true}, {"telecamere_ads", 8, true, true, true},
                {"punti_blu", 8, true, true, true}, {"Standard", 8, true, true, true}, {"Express", 8, true, true, true},
                {"Mixed", 8, true, true, true}, {"cavalcavia", 11, true, false, true}, {"parcheggio_tir", 10, true, true, true},
                {"mezzi_operativi", 9, true, false, false}, {"wonderful_country", 7, true, true, false}};
        for (Object[] a : attrs) {
            attributes.put((String) a[0], obj("zoom", a[1], "map", a[2], "social", a[3], "clusterizable", a[4]));
        }
        List<Object> menu = list(
                menuItem("MWY", "My Way TV", WWW + "pages/palinsesto", true),
                menuItem("TLC", "Webcam", "", true),
                menuItem("TUT", "Tutor", WWW + "pages/tutor", false),
                menuItem("INF", "Informazioni", WWW + "pages/info", false),
                menuItem("CAN", "Cantieri", WWW + "pages/cantieri", false),
                menuItem("TRK", "Mezzi pesanti", WWW + "pages/truck", false));
        List<Object> filters = list(
                filter("filtro_TRAFFICO", "Traffico", true, "alert", "event"),
                filter("filtro_CANTIERI", "Cantieri", true, "work"),
                filter("filtro_CONTROLLI", "Autovelox e tutor", true, "autovelox", "autovelox_fisso", "tutor"),
                filter("filtro_AREE", "Aree di servizio", true, "service_area", "Standard", "Express", "Mixed"),
                filter("filtro_TLC", "Webcam", false, "telecamere", "telecamere_ads"),
                filter("filtro_MEZZI", "Mezzi pesanti", false, "cavalcavia", "parcheggio_tir", "mezzi_operativi"),
                filter("filtro_SAT", "Satellite", false));
        List<Object> constants = new ArrayList<>();
        Object[][] consts = {
                {"apiRootPath", API}, {"apiSOSRootPath", API + "sos"},
                {"androidMappeRootPath", "http://" + TILES_HOST + "/map/{z}/{x}/{y}.png"},
                {"androidMappeRootPathHD", "http://" + TILES_HOST + "/map-hd/{z}/{x}/{y}.png"},
                {"androidTrafficoRootPath", "http://" + TILES_HOST + "/traffic/{z}/{x}/{y}.png"},
                {"androidVideoMyWayPath", WWW + "video/myway.mp4"}, {"palinsestoPath", API + "tv/palinsesto"},
                {"currentVersion", "2.1.6"}, {"cacheReset", DATA_DATE}, {"ricolcoloTolleranza", "300"}};
        for (Object[] c : consts) {
            constants.add(obj("name", c[0], "value", c[1]));
        }
        return obj("listaObjs", items, "attributes", attributes, "menu_side", menu, "listaCostants", constants, "filters", filters);
    }

    static Map<String, Object> menuItem(String id, String title, String url, boolean icons) {
        return obj("id", id, "title", title, "visible", true, "icon_on", icons ? WWW + "img/menu/" + id + "_on.png" : "",
                "icon_off", icons ? WWW + "img/menu/" + id + "_off.png" : "", "url", url);
    }

    static Map<String, Object> filter(String id, String title, boolean def, String... types) {
        return obj("id", id, "title", title, "default", def, "objs", Arrays.asList(types));
    }

    /** GeoJSON features of the asked types (all map types if none) inside "swLon,swLat,neLon,neLat". */
    static Response pois(String types, String bbox) {
        // Types outside MAP_TYPES are dropped even when asked for, and the box is in lon,lat
        // order. This filter checks only end, so planned works that are not yet active are
        // included, unlike in keep-alive.
        Set<String> wanted = types == null || types.isEmpty() || "all".equals(types) ? MAP_TYPES : new HashSet<>(Arrays.asList(types.split(",")));
        double[] box = null;
        if (bbox != null && !bbox.isEmpty()) {
            String[] v = bbox.split(",");
            if (v.length != 4) {
                return Response.json(400, obj("error", "bounds must be swLon,swLat,neLon,neLat"));
            }
            box = new double[4];
            for (int k = 0; k < 4; k++) {
                box[k] = Double.parseDouble(v[k]);
            }
        }
        long now = System.currentTimeMillis();
        List<Object> features = new ArrayList<>();
        for (Poi p : POIS) {
            if (MAP_TYPES.contains(p.type) && wanted.contains(p.type) && p.end > now
                    && (box == null || (p.lon >= box[0] && p.lat >= box[1] && p.lon <= box[2] && p.lat <= box[3]))) {
                features.add(p.feature());
            }
        }
        return Response.json(obj("type", "FeatureCollection", "features", features));
    }

    // ---- routes

    static final class Route {
        String id;
        String did;
        String type;
        List<double[]> line;
        List<String> roadNames;
        double length;
        int time;
        String start;
        String end;
        boolean saved;
        Map<String, Object> answer;
    }

    static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    static final AtomicInteger ROUTE_IDS = new AtomicInteger(1000);

    static Response routeBetween(Request r) {
        List<double[]> stops = new ArrayList<>();
        // Stops are loc1, loc2 and so on up to the first missing number, so a gap ends the list.
        for (int k = 1; r.param("loc" + k) != null; k++) {
            double[] p = parseLatLon(r.param("loc" + k));
            if (p == null) {
                return routeError(2, "Invalid parameter loc" + k);
            }
            stops.add(p);
        }
        return buildRoute(stops, !"false".equals(r.param("instructions")), r.param("did"));
    }

    /** Recalculation: from the end of the sent track (locgpx) to loc2. */
    static Response routeFromTrack(Request r) {
        List<double[]> track = parseTrack(r.form.get("locgpx"));
        double[] end = parseLatLon(r.param("loc2"));
        if (track.isEmpty()) {
            return routeError(208, "Invalid start point: no track");
        }
        if (end == null) {
            return routeError(209, "Invalid end point");
        }
        double[] last = track.get(track.size() - 1);
        return buildRoute(Arrays.asList(new double[]{last[0], last[1]}, end), true, null);
    }

    static double[] parseLatLon(String s) {
        if (s == null) {
            return null;
        }
        String[] v = s.split(",");
        try {
            return v.length == 2 ? new double[]{Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Response routeError(int status, String message) {
        return Response.json(obj("status", status, "status_message", message));
    }

    /** A route through the stops: along a highway where both ends of a leg lie near the same one, else straight. */
    static Response buildRoute(List<double[]> stops, boolean instructions, String did) {
        if (stops.size() < 2) {
            return routeError(4, "Required parameter missing: at least loc1 and loc2");
        }
        for (int k = 0; k < stops.size(); k++) {
            if (!inItaly(stops.get(k))) {
                // Error codes: 208 for the start, 209 for the end and 3 for a via point outside
                // the box; 4 for fewer than two stops; 210 for two stops under 10 m apart.
                return routeError(k == 0 ? 208 : k == stops.size() - 1 ? 209 : 3, "Point " + (k + 1) + " is outside the covered area");
            }
        }
        if (stops.size() == 2 && dist(stops.get(0), stops.get(1)) < 10) {
            return routeError(210, "Start and end point are equal");
        }
        List<double[]> line = new ArrayList<>();
        List<Object> steps = new ArrayList<>();
        List<String> roadNames = new ArrayList<>();
        int[] viaIndices = new int[stops.size()];
        double total = 0;
        double time = 0;
        String startName = placeName(stops.get(0));
        String endName = placeName(stops.get(stops.size() - 1));
        for (int k = 0; k + 1 < stops.size(); k++) {
            double[] a = stops.get(k);
            double[] b = stops.get(k + 1);
            Road road = null;
            double[] pa = null;
            double[] pb = null;
            for (Road candidate : ROADS) {
                double[] ca = project(candidate.line, a);
                double[] cb = project(candidate.line, b);
                // A highway serves the leg when both ends lie within 15 km of it and more than 5
                // km apart along it. Among such highways, the one with the smallest summed
                // distance wins.
                if (ca[0] < 15000 && cb[0] < 15000 && Math.abs(ca[1] - cb[1]) > 5000 && (road == null || ca[0] + cb[0] < pa[0] + pb[0])) {
                    road = candidate;
                    pa = ca;
                    pb = cb;
                }
            }
            // Each step starts at one of these points: the leg's start, and on a highway where the route
            // enters it, where it leaves it by the nearest exit and where the exit's ramp ends.
            List<double[]> leg = new ArrayList<>();
            leg.add(a);
            List<double[]> starts = new ArrayList<>(leg);
            String[] names = {k == 0 ? startName : "Viabilita' ordinaria"};
            if (road != null) {
                List<double[]> along = subLine(road.line, pa[1], pb[1]);
                double[] off = along.get(along.size() - 1);
                // The ramp runs 1 km from the exit toward b, or halfway when b is under 2 km away:
                // with off to b at 10 km, t = 0.1.
                double[] rampEnd = lerp(off, b, Math.min(0.5, 1000 / dist(off, b)));
                leg.addAll(along);
                leg.add(rampEnd);
                starts.addAll(Arrays.asList(along.get(0), off, rampEnd));
                int exit = 0;
                for (int j = 1; j < road.chain.size(); j++) {
                    // The exit is the vertex whose chainage is nearest the point where the route
                    // leaves.
                    exit = Math.abs(road.chain.get(j) - pb[1]) < Math.abs(road.chain.get(exit) - pb[1]) ? j : exit;
                }
                names = new String[]{names[0], road.name + " direzione " + road.directions[pb[1] > pa[1] ? 0 : 1],
                        "Uscita " + road.exitName(exit), "Viabilita' ordinaria"};
            }
            leg.add(b);
            leg = densify(leg, 2000);
            // Ordinary roads are stretched by 1.2 and driven at 70 km/h, highways at 105 km/h. A
            // 100 km straight leg counts 120 km and about 6171 s, plus delays.
            double legLength = length(leg) * (road == null ? 1.2 : 1.0);
            double legTime = legLength / (road == null ? 70 / 3.6 : 105 / 3.6) + delays(leg);
            int startIndex = line.isEmpty() ? 0 : line.size() - 1;
            for (int i = 0; i < names.length; i++) {
                // indexOf compares array identity, so starts must hold the very objects in leg,
                // which densify keeps.
                int from = leg.indexOf(starts.get(i));
                int to = i + 1 < names.length ? leg.indexOf(starts.get(i + 1)) : leg.size() - 1;
                double stepLength = length(leg.subList(from, to + 1)) * (road == null ? 1.2 : 1.0);
                double az = bearing(leg.get(from), leg.get(to));
                // Each step holds: type (10 for the route's first step, 2 for the exit, 1
                // otherwise), name, length in m, start index in the whole line, a share of the leg
                // time in proportion to its length, a readable length, a compass point and the
                // azimuth.
                steps.add(list(i == 0 ? (k == 0 ? "10" : "1") : i == 2 ? "2" : "1", names[i], (int) stepLength, startIndex + from,
                        (int) (legTime * stepLength / legLength), withUnit(stepLength), compass(az), az));
            }
            if (!line.isEmpty()) {
                // A later leg's first point is the previous leg's last one, so it is dropped to
                // avoid a duplicate vertex.
                leg = leg.subList(1, leg.size());
            }
            line.addAll(leg);
            viaIndices[k] = startIndex;
            String legName = road != null ? road.name : "Viabilita' ordinaria";
            if (!roadNames.contains(legName)) {
                roadNames.add(legName);
            }
            double az = bearing(a, b);
            boolean last = k + 2 == stops.size();
            steps.add(list(last ? "15" : "9", placeName(b), 0, line.size() - 1, 0, "0 m", compass(az), az));
            total += legLength;
            time += legTime;
        }
        viaIndices[stops.size() - 1] = line.size() - 1;
        Route route = new Route();
        route.id = "P" + ROUTE_IDS.incrementAndGet();
        route.did = did;
        route.type = "ROUTING";
        route.line = line;
        route.roadNames = roadNames;
        route.length = total;
        route.time = (int) time;
        route.start = startName;
        route.end = endName;
        List<Object> via = new ArrayList<>();
        for (double[] s : stops) {
            via.add(list(s[0], s[1]));
        }
        route.answer = routeAnswer(route, instructions ? steps : null, via, viaIndices);
        ROUTES.put(route.id, route);
        return Response.json(route.answer);
    }

    /** A recorded track turned into a route (map matching: the geometry is the track itself). */
    static Response routeOfTrack(Request r) {
        List<double[]> track = parseTrack(r.param("gpxdata"));
        List<double[]> line = new ArrayList<>();
        for (double[] p : track) {
            // Points under 25 m from the last kept one are dropped, so a stop collapses to one
            // point.
            if (line.isEmpty() || dist(line.get(line.size() - 1), p) >= 25) {
                line.add(new double[]{p[0], p[1]});
            }
        }
        if (line.size() < 2) {
            return routeError(4, "Required parameter missing: a track of at least two distinct points");
        }
        Route route = new Route();
        route.id = "P" + ROUTE_IDS.incrementAndGet();
        route.type = "MATCHING";
        route.line = line;
        route.length = length(line);
        double first = track.get(0)[2];
        double last = track.get(track.size() - 1)[2];
        // The duration comes from the first and last timestamps when both exist and increase;
        // otherwise it is the length at 90 km/h.
        route.time = (int) (!Double.isNaN(first) && !Double.isNaN(last) && last > first ? (last - first) / 1000 : route.length / (90 / 3.6));
        route.start = placeName(line.get(0));
        route.end = placeName(line.get(line.size() - 1));
        route.roadNames = new ArrayList<>();
        for (double[] p : line) {
            double[] nr = nearestRoad(p);
            String name = nr[0] < 1000 ? ROADS.get((int) nr[2]).name : "Viabilita' ordinaria";
            if (!route.roadNames.contains(name)) {
                route.roadNames.add(name);
            }
        }
        double az = bearing(line.get(0), line.get(line.size() - 1));
        List<Object> steps = list(
                list("10", route.start, 0, 0, 0, "0 m", compass(az), az),
                list("1", String.join(", ", route.roadNames), (int) route.length, 0, route.time, withUnit(route.length), compass(az), az),
                list("15", route.end, 0, line.size() - 1, 0, "0 m", compass(az), az));
        route.answer = routeAnswer(route, steps, list(list(line.get(0)[0], line.get(0)[1]),
                list(line.get(line.size() - 1)[0], line.get(line.size() - 1)[1])), new int[]{0, line.size() - 1});
        ROUTES.put(route.id, route);
        return Response.json(route.answer);
    }

    static Map<String, Object> routeAnswer(Route route, List<Object> steps, List<Object> via, int[] viaIndices) {
        Map<String, Object> answer = obj("status", 0, "status_message", "Found route between points", "path_id", route.id, "type", route.type,
                "route_geometry", encodePolyline(route.line),
                "route_summary", obj("total_distance", (int) route.length, "total_time", route.time, "start_point", route.start, "end_point", route.end),
                "route_name", route.roadNames, "via_points", via, "via_indices", viaIndices);
        if (steps != null) {
            answer.put("route_instructions", steps);
        }
        return answer;
    }

    static String withUnit(double meters) {
        return meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000);
    }

    /** Seconds lost on a line to active queues and roadworks near it. */
    static double delays(List<double[]> line) {
        long now = System.currentTimeMillis();
        double seconds = 0;
        for (Poi p : POIS) {
            if ((p.type.equals("alert") || p.type.equals("work")) && p.active(now) && project(line, p.pos())[0] < 1000) {
                // Active works within 1 km add a flat 300 s. A queue adds its extent at its own
                // speed minus the same extent at 105 km/h: Q1 (3 km at 20 km/h) adds 540 minus
                // about 103, about 437 s.
                seconds += p.type.equals("work") ? 300 : p.extentKm * 1000 / Math.max(1, ((Integer) p.extra.get("speed")) / 3.6) - p.extentKm * 1000 / (105 / 3.6);
            }
        }
        return seconds;
    }

    static Response routeAction(String action, String id) {
        Route route = ROUTES.get(id);
        if (route == null) {
            // Only traveltime answers an unknown route with HTTP 404; the other actions send 200
            // with status 207.
            return "traveltime".equals(action) ? Response.json(404, obj("status", 207, "path_id", id)) : routeError(207, "No route with id " + id);
        }
        switch (action) {
            case "load":
                return Response.json(route.answer);
            case "save":
                route.saved = true;
                return Response.json(obj("status", 0, "status_message", "Route saved", "path_id", id));
            case "delete":
                ROUTES.remove(id);
                return Response.json(obj("status", 0, "status_message", "Route deleted", "path_id", id));
            default:
                // cartographic is the length at 105 km/h; the threshold is 1.2 times that, free
                // flow is the length at 120 km/h, and travel adds the current delays.
                long cartographic = (long) (route.length / (105 / 3.6));
                long travel = cartographic + (long) delays(route.line);
                return Response.json(obj("status", 0, "path_id", id, "calculation_date", fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"),
                        "path_length", route.length, "result_times", obj("travel_time", travel, "threshold_time", (long) (cartographic * 1.2),
                                "freeflow_time", (long) (route.length / (120 / 3.6)), "cartographic_time", cartographic)));
        }
    }

    // ---- GPS tracks and keep-alive

    static final Map<String, List<double[]>> TRACKS = new ConcurrentHashMap<>();
    private static final Pattern GPX_NAME = Pattern.compile("<(?:\\w+:)?name>([^<]+)</");

    static Response storeTrack(Request r) {
        String gpx = r.param("gpxdata");
        List<double[]> points = parseTrack(gpx);
        if (points.isEmpty()) {
            return Response.json(400, obj("status", 400, "status_message", "gpxdata has no points"));
        }
        Matcher name = GPX_NAME.matcher(gpx);
        // Tracks are grouped by the upload's first name element and keep growing across calls.
        String device = name.find() ? name.group(1).trim() : "unknown";
        List<double[]> stored = TRACKS.computeIfAbsent(device, k -> Collections.synchronizedList(new ArrayList<double[]>()));
        stored.addAll(points);
        return Response.json(obj("status", 200, "device", device, "received", points.size(), "total", stored.size(),
                "distance", (int) length(stored)));
    }

    /** POIs ahead of the sent track, of the sent type; the highway's speed profile; route progress. Without a track, those along the path. */
    static Response keepAlive(Request r) {
        List<double[]> track = parseTrack(r.param("gpxdata"));
        String pathId = r.param("path_id");
        Map<String, Object> answer = obj("pathID", pathId == null ? "" : pathId);
        Set<String> types = keepAliveTypes(r.param("type"));
        if (track.isEmpty()) {
            Route route = pathId == null ? null : ROUTES.get(pathId);
            if (route == null) {
                answer.putAll(obj("status", 207, "status_message", "No position in gpxdata", "items", list()));
            } else {
                answer.putAll(obj("status", 200, "status_message", "OK", "origin", route.start, "destination", route.end,
                        "remaining_distance", route.length, "remaining_time", route.time, "items", alongRoute(route, types)));
            }
            return Response.json(answer);
        }
        double[] last = track.get(track.size() - 1);
        last = new double[]{last[0], last[1]};
        double heading = heading(track);
        double[] nr = nearestRoad(last);
        long now = System.currentTimeMillis();
        List<Object> items = new ArrayList<>();
        // Within 1 km of a highway, the direction is 2 when the heading differs from the segment's
        // bearing by more than 90 degrees, else 1, and also 1 without a heading. POIs of that
        // carriageway or of both (dir 0), from 2 km behind to 50 km ahead, get travel-direction
        // tmc_pos.
        if (nr[0] <= 1000) {
            Road road = ROADS.get((int) nr[2]);
            int seg = (int) project(road.line, last)[2];
            double roadBearing = bearing(road.line.get(seg), road.line.get(seg + 1));
            String dir = !Double.isNaN(heading) && angleDiff(heading, roadBearing) > 90 ? "2" : "1";
            double pos = road.travelPos(nr[1], dir);
            for (Poi p : POIS) {
                if (p.road == road && types.contains(p.type) && p.active(now) && ("0".equals(p.dir) || dir.equals(p.dir))) {
                    double poiPos = road.travelPos(p.km * 1000, dir);
                    if (poiPos >= pos - 2000 && poiPos <= pos + 50000) {
                        Map<String, Object> item = p.flat();
                        item.put("tmc_pos", poiPos);
                        item.put("road_lcd", road.lcd + dir);
                        items.add(item);
                    }
                }
            }
            List<Object> speeds = new ArrayList<>();
            // Samples every 500 m of travel position, from 1 km behind to 20 km ahead and clipped
            // to the road, each mapped back to a chainage.
            for (double s = Math.max(0, pos - 1000); s <= Math.min(road.length(), pos + 20000); s += 500) {
                double chainage = "2".equals(dir) ? road.length() - s : s;
                double[] at = pointAt(road.line, chainage);
                speeds.add(obj("lat", at[0], "lon", at[1], "tmc_pos", s, "traffic", trafficAt(road, chainage, dir, now)));
            }
            answer.put("highway", obj("name", road.name, "road_lcd", road.lcd + dir, "network_aspi", true, "speed_list", speeds));
        } else {
            for (Poi p : POIS) {
                double d = dist(last, p.pos());
                // Away from the highways: with no heading, anything within 10 km; with one,
                // anything within 20 km in the forward half-plane.
                boolean ahead = Double.isNaN(heading) ? d < 10000 : d < 20000 && angleDiff(heading, bearing(last, p.pos())) < 90;
                if (types.contains(p.type) && p.active(now) && ahead) {
                    items.add(p.flat());
                }
            }
        }
        answer.put("items", items);
        Route route = pathId == null || pathId.isEmpty() ? null : ROUTES.get(pathId);
        // Status order: an unknown path gives 207, a position over 1 km off the path gives 204,
        // and anything else gives 200, with remaining distance and time when a path is followed.
        if (pathId != null && !pathId.isEmpty() && route == null) {
            answer.putAll(obj("status", 207, "status_message", "Unknown path " + pathId));
        } else if (route != null && project(route.line, last)[0] > 1000) {
            answer.putAll(obj("status", 204, "status_message", "Not on path"));
        } else {
            answer.putAll(obj("status", 200, "status_message", "OK"));
            if (route != null) {
                double remaining = route.length - project(route.line, last)[1];
                answer.putAll(obj("origin", route.start, "destination", route.end, "remaining_distance", remaining,
                        "remaining_time", (long) (remaining / (105 / 3.6) + delays(subLine(route.line, project(route.line, last)[1], length(route.line))))));
            }
        }
        return Response.json(answer);
    }

    /** The POIs of the types within 1 km of a route and, on a highway, on the route's carriageway, in route order. */
    static List<Object> alongRoute(Route route, Set<String> types) {
        long now = System.currentTimeMillis();
        List<Object[]> found = new ArrayList<>();
        for (Poi p : POIS) {
            double[] at = project(route.line, p.pos());
            if (!types.contains(p.type) || !p.active(now) || at[0] > 1000) {
                continue;
            }
            if (p.road != null && !"0".equals(p.dir)) {
                int seg = (int) project(p.road.line, p.pos())[2];
                double routeBearing = bearing(route.line.get((int) at[2]), route.line.get((int) at[2] + 1));
                // A directional POI stays only when the route runs along its carriageway: 2 when
                // the bearing of the route's segment differs from the road's by more than 90
                // degrees.
                String dir = angleDiff(routeBearing, bearing(p.road.line.get(seg), p.road.line.get(seg + 1))) > 90 ? "2" : "1";
                if (!dir.equals(p.dir)) {
                    continue;
                }
            }
            found.add(new Object[]{at[1], p.flat()});
        }
        found.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        List<Object> items = new ArrayList<>();
        for (Object[] f : found) {
            items.add(f[1]);
        }
        return items;
    }

    static Set<String> keepAliveTypes(String type) {
        if (type == null || type.isEmpty() || "all".equals(type)) {
            return new HashSet<>(Arrays.asList("alert", "event", "work", "autovelox", "autovelox_fisso", "tutor", "tollbooth",
                    "service_area", "intersection", "entry_exit"));
        }
        if (type.equals("event")) {
            return new HashSet<>(Arrays.asList("event", "work"));
        }
        // all or empty means the full list; event also takes work, autovelox_fisso also takes
        // mobile cameras, and any other type only itself.
        return type.equals("autovelox_fisso") ? new HashSet<>(Arrays.asList("autovelox", "autovelox_fisso")) : Collections.singleton(type);
    }

    /** 0 free flow, 1 slow, 2 congested, 3 blocked: from the active queues covering a chainage. */
    static int trafficAt(Road road, double chainage, String dir, long now) {
        int level = 0;
        for (Poi p : POIS) {
            if (p.road == road && p.type.equals("alert") && p.dir.equals(dir) && p.active(now)) {
                double tail = road.travelPos(p.km * 1000, dir);
                double here = road.travelPos(chainage, dir);
                // A queue covers its extent behind its position in travel order: Q1 at km 8,
                // direction 1, 3 km long, marks travel positions 5 to 8 km at level 2.
                if (here <= tail && here >= tail - p.extentKm * 1000) {
                    level = Math.max(level, Integer.parseInt((String) p.extra.get("alertLevelId")));
                }
            }
        }
        return level;
    }

    // ---- reminders and push tokens, per device

    static final class Device {
        String token;
        String devType;
        String appCode;
        final List<Map<String, Object>> reminders = new ArrayList<>();
    }

    static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    /**
     * Errors from init and add come with HTTP 200 and the error in the body; the others use the
     * matching HTTP status. reset removes a device in any state, and actions other than init and
     * reset need a registered device.
     */
    static Response reminder(String action, String udid, String arg, Request r) {
        Device device = DEVICES.get(udid);
        Map<String, Object> body;
        try {
            body = asMap(r.json());
        } catch (IllegalArgumentException e) {
            return Response.json(400, obj("status", 400, "error_message", "Invalid JSON body"));
        }
        if (action.equals("init")) {
            if (str(body, "token") == null) {
                return Response.json(obj("error_code", "INIT-2", "error_message", "Missing token"));
            }
            if (device != null) {
                return Response.json(obj("error_code", "INIT-1", "error_message", "Device " + udid + " already registered"));
            }
            device = new Device();
            device.token = str(body, "token");
            device.devType = str(body, "dev_type");
            device.appCode = str(body, "app_code");
            DEVICES.put(udid, device);
            return Response.json(obj("status", 200, "udid", udid));
        }
        if (action.equals("reset")) {
            return Response.json(obj("status", 200, "udid", udid, "removed", DEVICES.remove(udid) != null));
        }
        if (device == null) {
            return action.equals("add") ? Response.json(obj("status", 404, "error_code", "NRDB-1", "error_message", "Device " + udid + " not registered"))
                    : Response.json(404, obj("status", 404, "error_code", "NRDB-1", "error_message", "Device " + udid + " not registered"));
        }
        // reminders is a plain ArrayList, so every read and write holds the device's lock.
        synchronized (device) {
            String token = str(body, "token");
            if (action.equals("list")) {
                if (arg != null && !arg.equals(device.token)) {
                    return Response.json(403, obj("status", 403, "error_message", "Token does not match"));
                }
                return Response.json(obj("token", device.token, "dev_type", device.devType, "app_code", device.appCode, "reminders", device.reminders));
            }
            if (action.equals("token/update")) {
                if (token == null) {
                    return Response.json(400, obj("status", 400, "error_message", "Missing token"));
                }
                device.token = token;
                return Response.json(obj("status", 200, "udid", udid));
            }
            // The token is checked only when the body sends one.
            if (token != null && !token.equals(device.token)) {
                return action.equals("add") ? Response.json(obj("status", 403, "error_code", "TOKEN-1", "error_message", "Token does not match"))
                        : Response.json(403, obj("status", 403, "error_message", "Token does not match"));
            }
            if (action.equals("add")) {
                Map<String, Object> reminder = asMap(body == null ? null : body.get("reminder"));
                if (reminder == null || str(reminder, "date") == null) {
                    return Response.json(obj("status", 400, "error_message", "Missing reminder or its date"));
                }
                // add first removes the reminders of the same path, then appends the new one.
                removeReminders(device, str(reminder, "pathId", "path_id"), null);
                device.reminders.add(reminder);
                return Response.json(obj("status", 200, "count", device.reminders.size()));
            }
            if (action.equals("update")) {
                Map<String, Object> reminder = asMap(body == null ? null : body.get("reminder"));
                // update needs at least one reminder of path arg, and of keyDate when given, to
                // remove; a reminder without a path id gets arg.
                if (reminder == null || removeReminders(device, arg, str(body, "keyDate")) == 0) {
                    return Response.json(404, obj("status", 404, "error_message", "No reminder for path " + arg));
                }
                if (str(reminder, "pathId", "path_id") == null) {
                    reminder.put("pathId", arg);
                }
                device.reminders.add(reminder);
                return Response.json(obj("status", 200, "count", device.reminders.size()));
            }
            // delete
            int deleted = 0;
            Object paths = body == null ? null : body.get("pathList");
            if (paths instanceof List) {
                for (Object o : (List<?>) paths) {
                    Map<String, Object> m = asMap(o);
                    deleted += removeReminders(device, str(m, "pathId", "path_id"), str(m, "date"));
                }
            }
            return Response.json(obj("status", 200, "deleted", deleted, "count", device.reminders.size()));
        }
    }

    /** Removes the reminders of a path (of one date if given); returns how many. */
    static int removeReminders(Device device, String pathId, String date) {
        int removed = 0;
        // Walks backwards so each removal shifts only entries already visited.
        for (int k = device.reminders.size() - 1; k >= 0; k--) {
            Map<String, Object> m = device.reminders.get(k);
            if (pathId != null && pathId.equals(str(m, "pathId", "path_id")) && (date == null || date.equals(str(m, "date")))) {
                device.reminders.remove(k);
                removed++;
            }
        }
        return removed;
    }

    // ---- comfort messages and TV schedule

    /** The active queues, events and roadworks (of the asked roads), as comfort messages. */
    static Response comfort(String roads) {
        Set<String> wanted = roads == null || roads.isEmpty() ? null : new HashSet<>(Arrays.asList(roads.toUpperCase(Locale.ROOT).split(",")));
        long now = System.currentTimeMillis();
        List<Object> details = new ArrayList<>();
        Poi worst = null;
        long lastUpdate = 0;
        for (Poi p : POIS) {
            if ((p.type.equals("alert") || p.type.equals("event") || p.type.equals("work")) && p.active(now)
                    && (wanted == null || wanted.contains(p.road.id))) {
                String kind = p.type.equals("alert") ? (String) p.extra.get("alertLevelDesc") : p.type.equals("work") ? "Lavori" : (String) p.extra.get("eventTypeGroup");
                details.add(comfortItem(kind + " su " + p.road.id, p.description + " (" + p.road.stretch(p.km * 1000) + ", direzione "
                        + p.road.directions["2".equals(p.dir) ? 1 : 0] + ")", kind, p.road.name, p.start));
                lastUpdate = Math.max(lastUpdate, p.start);
                // The worst queue is found by string comparison of alertLevelId, which orders the
                // single digits 1 to 3 correctly.
                if (p.type.equals("alert") && (worst == null || ((String) p.extra.get("alertLevelId")).compareTo((String) worst.extra.get("alertLevelId")) > 0)) {
                    worst = p;
                }
            }
        }
        Map<String, Object> headline = null;
        if (!details.isEmpty()) {
            String title = worst != null ? worst.extra.get("alertLevelDesc") + " su " + worst.road.id : "Informazioni sul traffico";
            headline = comfortItem(title, details.size() + " segnalazioni in corso sulla rete" + (worst != null ? "; " + worst.description + " tra " + worst.road.stretch(worst.km * 1000) : ""),
                    "Traffico", worst != null ? worst.road.name : "", lastUpdate);
        }
        return Response.json(obj("messaggioConforto", headline, "approfondimenti", details));
    }

    static Map<String, Object> comfortItem(String title, String description, String type, String road, long date) {
        return obj("title", title, "description", description, "type", type, "road", road, "date", date, "lastUpdate", date);
    }

    static final Object[][] PROGRAMMES = {
            {6, 0, "Buongiorno autostrada", "Il traffico del mattino e il meteo sulla rete"},
            {9, 0, "Notiziario viabilita'", "Aggiornamento su cantieri e chiusure"},
            {12, 30, "In viaggio", "Consigli per chi guida mezzi pesanti"},
            {17, 0, "Rientro", "Il traffico del pomeriggio"},
            {20, 0, "Notiziario della sera", "Cantieri notturni e previsioni per domani"}};

    /** Today's and the next two days' schedule; the programme on air now is marked "live". */
    static Response palinsesto() {
        Calendar cal = Calendar.getInstance(Locale.ITALY);
        long now = cal.getTimeInMillis();
        List<Object> sections = new ArrayList<>();
        for (int day = 0; day < 3; day++) {
            Calendar d = (Calendar) cal.clone();
            d.add(Calendar.DAY_OF_MONTH, day);
            boolean weekend = d.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || d.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            List<Object> items = new ArrayList<>();
            for (int k = 0; k < PROGRAMMES.length; k++) {
                Object[] p = PROGRAMMES[k];
                if (weekend && k == 2) {
                    continue; // no weekday magazine at weekends
                }
                Calendar from = (Calendar) d.clone();
                from.set(Calendar.HOUR_OF_DAY, (Integer) p[0]);
                from.set(Calendar.MINUTE, (Integer) p[1]);
                from.set(Calendar.SECOND, 0);
                Calendar to = (Calendar) from.clone();
                to.add(Calendar.MINUTE, 45);
                boolean live = now >= from.getTimeInMillis() && now < to.getTimeInMillis();
                items.add(obj("itemTitle", p[2], "style", live ? "live" : "normal", "itemInfos", list(obj(
                        "itemSubtitle", fmt(from.getTimeInMillis(), "HH:mm") + " - " + fmt(to.getTimeInMillis(), "HH:mm"),
                        "itemText", p[3], "itemText2", live ? "In onda ora" : ""))));
            }
            String title = day == 0 ? "Oggi" : day == 1 ? "Domani" : fmt(d.getTimeInMillis(), "EEEE d MMMM");
            sections.add(obj("sectionTitle", title, "sectionImage", WWW + "img/tv/" + day + ".png", "items", items));
        }
        return Response.json(obj("response", "ok", "palinsesto", obj("mainTitle", "My Way TV", "mainSubtitle",
                "Palinsesto di " + fmt(now, "EEEE d MMMM"), "infoFooter", "Orari soggetti a variazioni", "sections", sections)));
    }

    // ---- SOS

    static final String SOS_NUMBER = "+390000000000";
    static final Map<String, Map<String, Object>> SOS_REQUESTS = new ConcurrentHashMap<>();
    static final AtomicInteger SOS_IDS = new AtomicInteger();

    /** The roads as the SOS screens list them: code, km at the position (or NaN) and directions. */
    static List<Object> highwayItems(List<Road> roads, double km, String firstDir) {
        List<Object> out = new ArrayList<>();
        for (Road road : roads) {
            List<Object> dirs = new ArrayList<>();
            for (int d = 0; d < 2; d++) {
                dirs.add(obj("c_dir", d + 1, "desc", "Direzione " + road.directions[d], "c_ver_per", d == 0 ? "+" : "-"));
            }
            // c_ver_per is + for direction 1 and - for direction 2; a firstDir of 2 lists
            // direction 2 first.
            if ("2".equals(firstDir)) {
                Collections.reverse(dirs);
            }
            Map<String, Object> item = obj("id", road.id, "c_str", road.cStr, "c_ram", 0, "desc", road.name, "c_roa_lcd", Integer.parseInt(road.lcd));
            if (!Double.isNaN(km)) {
                item.put("km", km);
            }
            item.put("dir", dirs);
            out.add(item);
        }
        return out;
    }

    /** Availability from the location quality (c_sta 0 good .. 3 none) and the last point of the track. */
    static Response sosAvailability(Request r) {
        int quality;
        try {
            quality = Integer.parseInt(r.param("c_sta"));
        } catch (NumberFormatException e) {
            quality = 3;
        }
        List<double[]> track = parseTrack(r.param("gpxdata"));
        Map<String, Object> call = obj("number", SOS_NUMBER, "desc", "Centro assistenza");
        if (quality >= 3 || track.isEmpty()) {
            return Response.json(obj("return_code", 2, "return_msg", "Posizione non disponibile",
                    "return_msg_meccanico", "Senza posizione il soccorso meccanico va chiesto per telefono",
                    "return_msg_sanitario", "Senza posizione il soccorso sanitario va chiesto per telefono",
                    "return_msg_call", "Chiama il centro assistenza", "lista_autostrade", list(), "call", call));
        }
        double[] last = track.get(track.size() - 1);
        double[] nr = nearestRoad(new double[]{last[0], last[1]});
        // A good fix (quality 0 or 1) must lie within 2 km of a highway, a poorer one within 5 km.
        double limit = quality <= 1 ? 2000 : 5000;
        if (nr[0] > limit) {
            return Response.json(obj("return_code", 1, "return_msg", "Posizione fuori dalla rete autostradale",
                    "return_msg_meccanico", "Servizio disponibile solo in autostrada", "return_msg_sanitario", "Servizio disponibile solo in autostrada",
                    "return_msg_call", "Chiama il centro assistenza", "lista_autostrade", list(), "call", call));
        }
        Road road = ROADS.get((int) nr[2]);
        double heading = heading(track);
        int seg = (int) project(road.line, last)[2];
        String dir = !Double.isNaN(heading) && angleDiff(heading, bearing(road.line.get(seg), road.line.get(seg + 1))) > 90 ? "2" : "1";
        // The km is rounded to 0.1: a chainage of 123456 m gives 123.5.
        return Response.json(obj("return_code", 0, "return_msg", "Servizio disponibile su " + road.name,
                "return_msg_call", "Chiama il centro assistenza", "lista_autostrade",
                highwayItems(Collections.singletonList(road), Math.round(nr[1] / 100) / 10.0, dir), "call", call));
    }

    /** Registers every SOS request (JSON body), refused ones too, and answers with its registration id. */
    static Response sosRequest(Request r) {
        Map<String, Object> body;
        try {
            body = asMap(r.json());
        } catch (IllegalArgumentException e) {
            body = null;
        }
        String now = fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        String id = String.format(Locale.US, "SOS%06d", SOS_IDS.incrementAndGet());
        Road road = null;
        for (Road candidate : ROADS) {
            // The match uses str(), so a numeric c_str such as 14.0 matches road code 14.
            if (body != null && String.valueOf(candidate.cStr).equals(str(body, "c_str"))) {
                road = candidate;
            }
        }
        Map<String, Object> answer;
        if (body == null || str(body, "id_dev") == null || str(body, "c_str") == null) {
            answer = obj("response", "KO", "time", now, "return_code", 3, "return_msg", "Richiesta incompleta: id_dev e c_str sono obbligatori");
        } else if (road == null) {
            answer = obj("response", "KO", "time", now, "return_code", 4, "return_msg", "Strada " + str(body, "c_str") + " non gestita");
        } else {
            answer = obj("response", "OK", "time", now, "return_code", 0, "return_msg", "Richiesta registrata su " + road.name + ", km " + str(body, "km"));
        }
        answer.put("id_reg_all", id);
        SOS_REQUESTS.put(id, obj("received", now, "request", body, "answer", answer));
        return Response.json(answer);
    }

    // ------------------------------------------------------------------ www2.roadinfo.example

    static Response bwa(Request r) throws Exception {
        String p = r.path;
        Matcher m;
        if (p.startsWith("/BWA/lorravio/")) {
            String call = p.substring("/BWA/lorravio/".length());
            String id = r.param("id");
            switch (call) {
                case "getTelecamereContainerList":
                    return Response.json(obj("response", "ok", "telecamere", flats(ofTypes(Collections.singleton("telecamere")))));
                case "getTelecamereADSList":
                    return Response.json(obj("response", "ok", "lista_ads_tlc", flats(ofTypes(Collections.singleton("telecamere_ads")))));
                case "getTelecamera":
                    return webcamDetail(id);
                case "getPuntiBlu":
                    return Response.json(obj("response", "ok", "puntiBlu", flats(ofTypes(BLUE_TYPES))));
                case "getPuntoBlu":
                    return bluePointDetail(id);
                case "getGenericPOI":
                    return genericPois("1".equals(r.param("dynamic")), r.param("type"));
                case "getAreaServizio":
                    return serviceAreaDetail(id);
                case "getItinerari":
                    return itineraries();
                default:
                    return null;
            }
        } else if ((m = match(p, "/img/webcam/([^/]+)/(\\d+)\\.png")) != null) {
            // Any frame number of a known POI id gives an image, and the frame modulo 97 moves the
            // band, so consecutive frames differ.
            return find(null, m.group(1)) == null ? null : Response.png(320, 180, m.group(1), (int) (Long.parseLong(m.group(2)) % 97));
        } else if ((m = match(p, "/img/[a-z]+/([^/]+)\\.png")) != null) {
            return Response.png(48, 48, m.group(1), -1);
        } else if ((m = match(p, "/pages/([a-z]+)")) != null) {
            return page(m.group(1), r.param("id"));
        }
        return null;
    }

    static List<Object> flats(List<Poi> pois) {
        List<Object> out = new ArrayList<>();
        for (Poi p : pois) {
            out.add(p.flat());
        }
        return out;
    }

    /** Images of the latest 5-minute shots, a frame loop, or a video, by the camera's kind. */
    static Response webcamDetail(String id) {
        Poi cam = id == null ? null : find(null, id);
        if (cam == null || !cam.extra.containsKey("urlDettaglio")) {
            return Response.json(obj("response", "ko", "id", id));
        }
        String mode = cam.kind;
        // slot counts 5-minute periods. Image mode names the last three slots; frame mode names
        // slot*10 up to slot*10+7, each with its own band.
        long slot = System.currentTimeMillis() / 300000;
        List<Object> images = new ArrayList<>();
        int count = mode.equals("frames") ? 8 : 3;
        for (int k = 0; k < count; k++) {
            images.add(WWW + "img/webcam/" + id + "/" + (mode.equals("frames") ? slot * 10 + k : slot - k) + ".png");
        }
        Map<String, Object> detail = obj("response", "ok", "id", id, "type", mode, "delay", mode.equals("frames") ? 500 : 3000);
        if (mode.equals("video")) {
            detail.put("video", WWW + "video/" + id + ".mp4");
            detail.put("placeholderVideo", WWW + "img/webcam/" + id + "/0.png");
            detail.put("images", list());
        } else {
            detail.put("images", images);
        }
        return Response.json(detail);
    }

    static Response bluePointDetail(String id) {
        Poi p = id == null ? null : find(null, id);
        if (p == null || !BLUE_TYPES.contains(p.type)) {
            return Response.json(list());
        }
        Map<String, Object> full = p.flat();
        // Standard offices have desk sections only, Express only the quick counter, and Mixed
        // both.
        boolean express = !p.type.equals("Standard");
        boolean desk = !p.type.equals("Express");
        full.put("sezioni", desk ? list(obj("name", "Orari", "values", list("Lun-Ven 8:30-18:30", "Sab 8:30-13:00")),
                obj("name", "Indirizzo", "values", list("Presso " + placeName(p.pos())))) : list());
        full.put("servizi", desk ? list(obj("name", "Pratiche", "options", list("Rimborsi pedaggio", "Rapporti di mancato pagamento")),
                obj("name", "Telepedaggio", "options", list("Sottoscrizione", "Sostituzione apparato"))) : list());
        full.put("express", express ? list(obj("name", "Sportello rapido", "values", list("Ritiro apparati", "Pagamenti"))) : list());
        return Response.json(list(obj("puntoBlu", full)));
    }

    /** Static generic POIs, or (dynamic) the maintenance vehicles, moving along their roads with the clock. */
    static Response genericPois(boolean dynamic, String type) {
        List<Object> out = new ArrayList<>();
        if (dynamic) {
            long minutes = System.currentTimeMillis() / 60000;
            String[][] fleet = {{"D1", "A1"}, {"D2", "A14"}};
            for (String[] v : fleet) {
                Road road = road(v[1]);
                // Vehicles move 1.5 km a minute and wrap at the road's end, offset by their id's
                // hash. They are built for each call and never stored.
                double km = (minutes * 1.5 + v[0].hashCode()) % (road.length() / 1000);
                Poi vehicle = new Poi(v[0], "mezzi_operativi", road, km, "1", "Mezzo operativo in movimento, " + road.id + " km " + Math.round(km));
                vehicle.with("name", "Mezzo operativo " + v[0], "ico_url", WWW + "img/icon/mezzi_operativi.png", "update_time", fmt(minutes * 60000, "HH:mm"));
                out.add(vehicle.flat());
            }
        } else {
            for (Poi p : ofTypes(Arrays.asList("cavalcavia", "parcheggio_tir"))) {
                if (type == null || type.equals(p.type)) {
                    out.add(p.flat());
                }
            }
        }
        return Response.json(obj("response", "ok", "listaObjs", out));
    }

    /** Services and brands of an area, and the active works and events within 10 km of it. */
    static Response serviceAreaDetail(String id) {
        Poi area = id == null ? null : find("service_area", id);
        if (area == null) {
            return Response.json(404, obj("error", "unknown service area " + id));
        }
        List<Object> brands = new ArrayList<>();
        for (Object[] b : AREA_BRANDS.get(id)) {
            brands.add(obj("type", b[0], "name", b[1], "img", WWW + "img/brand/" + b[2] + ".png", "f_giove_clear", b[3]));
        }
        List<Object> notices = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Poi p : POIS) {
            // Counts works and events on the same road, in either direction, that are active and
            // within 10 km of the area's chainage.
            if (p.road == area.road && (p.type.equals("work") || p.type.equals("event")) && p.active(now) && Math.abs(p.km - area.km) <= 10) {
                notices.add(obj("title", p.description + " a " + Math.round(Math.abs(p.km - area.km)) + " km"));
            }
        }
        return Response.json(obj("ads", obj("id", id, "servizi", Arrays.asList(AREA_SERVICES.get(id)), "servizi-brand", brands, "segnalazione", notices)));
    }

    static Response itineraries() {
        List<Object> routes = new ArrayList<>();
        List<Object> steps = new ArrayList<>();
        for (Object[] it : ITINERARIES) {
            List<Object> ids = new ArrayList<>();
            for (Poi s : ofTypes(Collections.singleton("wonderful_country"))) {
                if (((List<?>) s.extra.get("itinerari")).contains(it[0])) {
                    ids.add(s.id);
                }
            }
            routes.add(obj("id", it[0], "title", it[1], "color", it[2], "stepList", ids));
        }
        for (Poi s : ofTypes(Collections.singleton("wonderful_country"))) {
            Map<String, Object> step = s.flat();
            step.put("data", obj("geometry", point(s.lat, s.lon)));
            steps.add(step);
        }
        return Response.json(obj("listaItinerari", routes, "listaTappe", steps));
    }

    /** Pages of the menu items and POIs, written from the data. */
    static Response page(String name, String id) {
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        switch (name) {
            case "tutor":
                sb.append("<ul>");
                for (Poi p : ofTypes(Collections.singleton("tutor"))) {
                    if (p.extra.get("tutor_end").equals(0)) {
                        sb.append("<li>").append(esc(p.road.name)).append(": ").append(esc(p.description)).append(", ")
                                .append(Math.round((Float) p.extra.get("tutor_len"))).append(" m, limite ").append(p.extra.get("speedLimit")).append(" km/h</li>");
                    }
                }
                return Response.html("Tratte controllate", sb.append("</ul>").toString());
            case "info":
                sb.append("<ul>");
                for (Road road : ROADS) {
                    sb.append("<li>").append(esc(road.name)).append(": ").append(Math.round(road.length() / 1000)).append(" km, ")
                            .append(road.names.size()).append(" uscite</li>");
                }
                return Response.html("La rete", sb.append("</ul>").toString());
            case "cantieri":
                sb.append("<ul>");
                for (Poi p : ofTypes(Collections.singleton("work"))) {
                    if (p.end > now) {
                        sb.append("<li>").append(esc(p.road.id)).append(" ").append(esc(p.description)).append(" (")
                                .append(p.active(now) ? "in corso" : "dal " + fmt(p.start, "d/M")).append(", fino al ").append(fmt(p.end, "d/M")).append(")</li>");
                    }
                }
                return Response.html("Cantieri", sb.append("</ul>").toString());
            case "truck":
                sb.append("<ul>");
                for (Poi p : POIS) {
                    if (p.type.equals("cavalcavia") || p.type.equals("parcheggio_tir") || (p.type.equals("service_area")
                            && Arrays.asList(AREA_SERVICES.get(p.id)).contains("Parcheggio mezzi pesanti"))) {
                        sb.append("<li>").append(esc(p.road.id)).append(" km ").append(Math.round(p.km)).append(": ").append(esc(p.description)).append("</li>");
                    }
                }
                return Response.html("Mezzi pesanti", sb.append("</ul>").toString());
            case "palinsesto":
                for (Object[] p : PROGRAMMES) {
                    sb.append(String.format(Locale.US, "<p>%02d:%02d %s</p>", p[0], p[1], esc((String) p[2])));
                }
                return Response.html("My Way TV", sb.toString());
            case "poi":
                Poi poi = id == null ? null : find(null, id);
                if (poi == null) {
                    return null;
                }
                String title = poi.extra.containsKey("titolo") ? (String) poi.extra.get("titolo") : poi.description;
                sb.append("<p>").append(esc(poi.description)).append("</p><p>").append(esc(placeName(poi.pos()))).append("</p>");
                return Response.html(title, sb.toString());
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ www2.traffic-info.example

    /** Fuel prices of one or more service areas (id=a,b,...), in the asked order. */
    static Response fuel(Request r) {
        if (!r.path.equals("/BWA/stations/getStation") || r.param("id") == null) {
            return null;
        }
        String[] ids = r.param("id").split(",");
        List<Object> ads = new ArrayList<>();
        long day = System.currentTimeMillis() / DAY;
        for (String id : ids) {
            Poi area = find("service_area", id.trim());
            // An unknown id fails the call only when it is the only one; in a list it gets an
            // empty price list.
            if (area == null && ids.length == 1) {
                return Response.json(404, obj("error", "unknown station " + id));
            }
            List<Object> prices = new ArrayList<>();
            if (area != null) {
                // Base price, a brand margin and a small daily change, the same all day.
                double margin = (Math.abs(((String) area.extra.get("brand_code")).hashCode()) % 7) * 0.01;
                double daily = (Math.abs((id + day).hashCode()) % 5) * 0.004;
                prices.add(obj("type", "BENZINA", "price", String.format(Locale.US, "%.3f", 1.869 + margin + daily)));
                prices.add(obj("type", "DIESEL", "price", String.format(Locale.US, "%.3f", 1.759 + margin + daily)));
                if (area.kind.equals("gpl")) {
                    prices.add(obj("type", "GPL", "price", String.format(Locale.US, "%.3f", 0.729 + margin / 2 + daily)));
                }
            }
            ads.add(obj("id", id.trim(), "carburante", obj("date", fmt(day * DAY, "yyyy-MM-dd"), "prices", prices)));
        }
        return Response.json(obj("response", "ok", "ads", ads));
    }

    // ------------------------------------------------------------------ api.example (social share)

    static final String SOCIAL = "/services/route/truck/social/";

    static Response social(Request r) {
        String p = r.path;
        if (p.equals(SOCIAL + "poi.php")) {
            String type = r.param("type");
            String id = r.param("id");
            // punti_blu searches all types and then keeps only blue points; any other type must
            // equal the POI's own.
            Poi poi = id == null ? null : find("punti_blu".equals(type) ? null : type, id);
            if (poi == null || ("punti_blu".equals(type) && !BLUE_TYPES.contains(poi.type))) {
                return Response.json(obj("status", "ko", "error", "No " + type + " with id " + id));
            }
            String where = poi.road != null ? poi.road.id + " km " + Math.round(poi.km) + " (" + poi.road.stretch(poi.km * 1000) + ")" : placeName(poi.pos());
            return Response.json(obj("status", "ok", "response", obj("title", poi.description, "descr", where,
                    "link", "http://" + SOCIAL_HOST + SOCIAL + "p?type=" + enc(type) + "&id=" + enc(id))));
        } else if (p.equals(SOCIAL + "position.php")) {
            // A missing lat or lng gives the text null, which fails to parse and yields the error.
            double[] pos = parseLatLon(r.param("lat") + "," + r.param("lng"));
            if (pos == null || !inItaly(pos)) {
                return Response.json(obj("status", "ko", "error", "Invalid position"));
            }
            double[] nr = nearestRoad(pos);
            Road road = ROADS.get((int) nr[2]);
            String descr = nr[0] < 1000 ? road.name + " km " + Math.round(nr[1] / 1000) : "Vicino a " + placeName(pos);
            return Response.json(obj("status", "ok", "response", obj("title", "La mia posizione", "descr", descr,
                    "link", "http://" + SOCIAL_HOST + SOCIAL + "p?lat=" + pos[0] + "&lng=" + pos[1])));
        } else if (p.equals(SOCIAL + "p")) {
            Poi poi = r.param("id") == null ? null : find(null, r.param("id"));
            double[] pos = poi != null ? poi.pos() : parseLatLon(r.param("lat") + "," + r.param("lng"));
            if (pos == null) {
                return null;
            }
            return Response.html(poi != null ? poi.description : "Posizione condivisa", "<p>" + esc(placeName(pos)) + "</p><p>"
                    + String.format(Locale.US, "%.5f, %.5f", pos[0], pos[1]) + "</p>");
        }
        return null;
    }

    // ------------------------------------------------------------------ tiles.mobile.example

    static Response tiles(Request r) throws IOException {
        Matcher m = match(r.path, "/(map|map-hd|traffic)/(\\d+)/(\\d+)/(\\d+)\\.png");
        if (m == null) {
            return null;
        }
        int size = m.group(1).equals("map-hd") ? 512 : 256;
        // The tile colour alternates with the parity of x+y like a checkerboard, and the band
        // position comes from the zoom.
        return Response.png(size, size, m.group(1) + ((Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(4))) % 2), Integer.parseInt(m.group(2)));
    }

    // ------------------------------------------------------------------ Wi-Fi portal (c4w SDK, test environment)

    public static final String PROBE_HOST = "appsdk.redirect.example";
    public static final String PORTAL_HOST = "splashtest.portal.example";
    public static final String PORTAL_API_HOST = "apitest01.portal-service.example";

    /** Replaces the Wi-Fi portal with a fresh one: no accounts, no client let out. */
    public static void resetPortal() {
        // A new Portal replaces all three handlers, so accounts, sign-ups and sessions start
        // empty.
        Portal portal = new Portal("hs-a1-secchia-ovest");
        register(PROBE_HOST, portal::probe);
        register(PORTAL_HOST, portal::splash);
        register(PORTAL_API_HOST, portal::api);
    }

    /**
     * One hotspot the device is under: its access point sends an unauthorised client through a
     * gateway page to the splash portal (meta refreshes); the portal's login form lets a client out
     * for its product's minutes; the SDK's API bootstraps the environment, offers the area's app
     * product, signs the device up and checks each login step.
     */
    static final class Portal {
        static final Map<String, String> APP_KEYS = Collections.singletonMap("c4w-app-key-lorravio-truck", "it.lorravio.truck");
        static final Map<String, String[]> HOTSPOTS = new LinkedHashMap<>();   // id -> tenant, wifiarea, ap model, realm
        static final Map<String, Object[]> PRODUCTS = new LinkedHashMap<>();   // wifiarea -> id, name, minutes

        static {
            HOTSPOTS.put("hs-a1-secchia-ovest", new String[]{"tn-highway", "wa-a1-north", "gw-200", "guest.highway.example"});
            HOTSPOTS.put("hs-a1-arda-est", new String[]{"tn-highway", "wa-a1-north", "gw-200", "guest.highway.example"});
            HOTSPOTS.put("hs-a14-conero-sud", new String[]{"tn-highway", "wa-a14-adriatic", "gw-310", "guest.highway.example"});
            PRODUCTS.put("wa-a1-north", new Object[]{"pr-app-free-60", "Free 60 minutes", 60});
            PRODUCTS.put("wa-a14-adriatic", new Object[]{"pr-app-free-30", "Free 30 minutes", 30});
        }

        /** The device's MAC as its access point sees it. */
        static final String CLIENT_MAC = "02:00:5e:10:2a:07";

        final String hotspotId;
        final String[] hotspot;
        final Map<String, Long> letOutUntil = new ConcurrentHashMap<>();     // client MAC -> end of session
        final Map<String, String[]> accounts = new ConcurrentHashMap<>();    // username -> password, product id
        final Map<String, String> signups = new ConcurrentHashMap<>();       // device id + product -> username
        final java.security.SecureRandom random = new java.security.SecureRandom();

        Portal(String hotspotId) {
            this.hotspotId = hotspotId;
            this.hotspot = HOTSPOTS.get(hotspotId);
        }

        boolean isOut(String mac) {
            Long until = mac == null ? null : letOutUntil.get(mac);
            return until != null && until > System.currentTimeMillis();
        }

        Response probe(Request r) {
            // Once the fixed client MAC is let out, every probe path answers with the connected
            // page. Before that, any path redirects to /gateway, and /gateway to the splash page
            // with ap_model, client_mac and the probe root as redirect_url.
            if (isOut(CLIENT_MAC)) {
                return Response.html("Splashportal for Guest WiFi", "<article>You are connected to " + hotspot[3] + ".</article>");
            }
            if (r.path.equals("/gateway")) {
                return refresh("http://" + PORTAL_HOST + "/" + hotspot[0] + "/" + hotspot[1] + "/" + hotspotId + "?ap_model=" + hotspot[2]
                        + "&client_mac=" + enc(CLIENT_MAC) + "&redirect_url=" + enc("http://" + PROBE_HOST + "/"));
            }
            return refresh("http://" + PROBE_HOST + "/gateway");
        }

        static Response refresh(String url) {
            String page = "<!DOCTYPE html><html><head><meta http-equiv=\"refresh\" content=\"0; url=" + url + "\"></head><body>Redirecting...</body></html>";
            return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        /** The splash page of a hotspot (/tenant/wifiarea/hotspot) and its login and logout forms' actions. */
        Response splash(Request r) {
            Matcher login = match(r.path, "/([\\w-]+)/login");
            if (login != null && r.method.equals("POST")) {
                String[] hs = HOTSPOTS.get(r.form.get("hotspot_id"));
                String user = r.form.get("user");
                String[] account = null;
                // Login needs user@realm for a hotspot of the tenant in the path, the account's
                // password and the fixed client MAC. Success lets the MAC out for its product's
                // minutes.
                if (hs != null && hs[0].equals(login.group(1)) && user != null && user.endsWith("@" + hs[3])) {
                    account = accounts.get(user.substring(0, user.length() - hs[3].length() - 1));
                }
                if (account == null || !account[0].equals(r.form.get("pass")) || !CLIENT_MAC.equals(r.form.get("client_mac"))) {
                    return new Response(401, "text/html; charset=utf-8", "<html><body><h1>Login refused</h1></body></html>".getBytes(StandardCharsets.UTF_8));
                }
                Object[] product = productById(account[1]);
                letOutUntil.put(CLIENT_MAC, System.currentTimeMillis() + (Integer) product[2] * 60000L);
                return Response.html("Welcome", "<p>" + esc((String) product[1]) + " on " + esc(hs[3]) + "</p>");
            }
            if (match(r.path, "/([\\w-]+)/logout") != null && r.query.get("client_mac") != null) {
                letOutUntil.remove(r.query.get("client_mac"));
                return Response.html("Logged out", "<p>Your session has ended.</p>");
            }
            Matcher page = match(r.path, "/([\\w-]+)/([\\w-]+)/([\\w-]+)");
            String[] hs = page == null ? null : HOTSPOTS.get(page.group(3));
            if (hs == null || !hs[0].equals(page.group(1)) || !hs[1].equals(page.group(2))) {
                return null;
            }
            return Response.html("Guest Wi-Fi", "<form method=\"post\" action=\"/" + hs[0] + "/login\"><input name=\"user\">"
                    + "<input name=\"pass\" type=\"password\"><input type=\"hidden\" name=\"hotspot_id\" value=\"" + page.group(3) + "\"></form>");
        }

        Response api(Request r) {
            Matcher m = match(r.path, "/apiauth/(\\w+)");
            if (m == null || !r.method.equals("POST")) {
                return null;
            }
            // A body that is not a JSON object gives null and fails the key check with 403;
            // malformed JSON throws, and exchange answers 500.
            Map<String, Object> req = asMap(r.json());
            String bundle = APP_KEYS.get(str(req, "app_key"));
            if (bundle == null || !bundle.equals(str(req, "app_bundle"))) {
                return error(403, "Invalid app key");
            }
            String endpoint = m.group(1);
            if (endpoint.equals("bootstrap")) {
                return bootstrap(str(req, "ap_redirect"));
            }
            // every other call carries the environment the bootstrap gave
            String[] hs = HOTSPOTS.get(str(req, "hotspot_id"));
            if (hs == null || !hs[0].equals(str(req, "tenant_id")) || !hs[1].equals(str(req, "wifiarea_id"))) {
                return error(400, "Unknown captive portal environment");
            }
            Object[] product = PRODUCTS.get(hs[1]);
            String username = str(req, "username");
            String[] account = username == null ? null : accounts.get(username);
            switch (endpoint) {
                case "getproductapp":
                    return ok(obj("product", obj("id", product[0], "name", product[1], "minutes", product[2])));
                case "sdkpassthroughsignup": {
                    Map<String, Object> signup = asMap(req.get("signup"));
                    String deviceId = str(signup, "clientDeviceId");
                    if (!"sdkPassThrough".equals(str(req, "type")) || deviceId == null || deviceId.isEmpty()) {
                        return error(400, "Invalid sign-up request");
                    }
                    if (!product[0].equals(str(signup, "productId"))) {
                        return error(404, "Product not available in this area");
                    }
                    String[] created = signUp(deviceId, (String) product[0]);
                    return ok(obj("username", created[0], "password", created[1]));
                }
                case "prelogin":
                    if (account == null || !account[0].equals(str(req, "password"))) {
                        return error(401, "Invalid username or password");
                    }
                    return ok(obj("full_username", username + "@" + hs[3], "password", account[0]));
                case "postauth":
                    // Succeeds only after a splash login has let that client_mac out and before
                    // its session ends.
                    if (account == null || !(username + "@" + hs[3]).equals(str(req, "full_username"))) {
                        return error(401, "Invalid username");
                    }
                    if (!isOut(str(req, "client_mac"))) {
                        return error(403, "Client not authorised on the hotspot");
                    }
                    return ok(obj("hotspot_id", str(req, "hotspot_id"), "expires_at", letOutUntil.get(str(req, "client_mac"))));
                case "postlogin":
                    if (account == null || !account[0].equals(str(req, "password"))) {
                        return error(401, "Invalid username or password");
                    }
                    return ok(null);
                default:
                    return error(404, "Unknown endpoint " + endpoint);
            }
        }

        /** The environment of the portal URL the probe ended on, with its login and logout forms. */
        Response bootstrap(String apRedirect) {
            URI uri;
            try {
                uri = new URI(apRedirect);
            } catch (Exception e) {
                return error(400, "Invalid ap_redirect");
            }
            Matcher page = uri.getPath() == null ? null : match(uri.getPath(), "/([\\w-]+)/([\\w-]+)/([\\w-]+)");
            String[] hs = page == null ? null : HOTSPOTS.get(page.group(3));
            Map<String, String> query = decodeForm(uri.getRawQuery());
            if (!PORTAL_HOST.equals(uri.getHost()) || hs == null || !hs[0].equals(page.group(1)) || !hs[1].equals(page.group(2))
                    || query.get("client_mac") == null) {
                return error(404, "No captive portal known for " + apRedirect);
            }
            String portal = "http://" + PORTAL_HOST + "/" + hs[0];
            Map<String, Object> env = obj("tenant_id", hs[0], "wifiarea_id", hs[1], "hotspot_id", page.group(3), "ap_model", hs[2],
                    "realm", hs[3], "redirect_url", query.get("redirect_url"), "client_mac", query.get("client_mac"));
            Map<String, Object> login = obj("action_url", portal + "/login",
                    "form", obj("type", "POST", "body", "x-www-form-urlencoded", "content-type", "application/x-www-form-urlencoded"),
                    "params", obj("username", obj("name", "user"), "password", obj("name", "pass")),
                    "hidden_params", list(obj("name", "hotspot_id", "value", page.group(3)), obj("name", "client_mac", "value", query.get("client_mac"))));
            Map<String, Object> logout = obj("action_url", portal + "/logout", "form", obj("type", "GET"), "params", obj(),
                    "hidden_params", list(obj("name", "client_mac", "value", query.get("client_mac"))));
            return ok(obj("env", env, "login", login, "logout", logout));
        }

        /** One account per device and product: signing up again gives the same one. */
        synchronized String[] signUp(String deviceId, String productId) {
            // The username is app plus the hash of device/product as eight hex digits. The
            // password is twelve random hex digits, that is 48 bits.
            String username = signups.get(deviceId + "/" + productId);
            if (username == null) {
                username = String.format("app%08x", (deviceId + "/" + productId).hashCode());
                accounts.put(username, new String[]{String.format("%012x", random.nextLong() & 0xFFFFFFFFFFFFL), productId});
                signups.put(deviceId + "/" + productId, username);
            }
            return new String[]{username, accounts.get(username)[0]};
        }

        static Object[] productById(String id) {
            for (Object[] p : PRODUCTS.values()) {
                if (p[0].equals(id)) {
                    return p;
                }
            }
            return null;
        }

        static Response ok(Object data) {
            return Response.json(obj("status", "success", "data", data));
        }

        static Response error(int status, String message) {
            return Response.json(status, obj("status", "error", "message", message));
        }
    }

    /**
     * The proxy's front door. The JDK's HttpServer finds no context for a proxied request whose URL
     * has an empty path ("GET http://host HTTP/1.1", as the redirect probe's URL gives), so this
     * relay gives such request lines the path "/" and passes everything else through unchanged.
     * A CONNECT (https through the proxy) is answered at once and its tunnel taken as TLS with the
     * stub's certificate, whatever host it names; the requests inside name their host in Host.
     */
    static final class ProxyFront {
        static final Pattern NO_PATH = Pattern.compile("^(\\S+ [a-zA-Z]+://[^/?\\s]+)([?\\s])");

        final java.net.ServerSocket listener;
        final int backendPort;
        final SSLContext tls = tls();

        ProxyFront(int port, int backendPort) throws IOException, GeneralSecurityException {
            this.backendPort = backendPort;
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), "changeit".toCharArray());
            tls.init(kmf.getKeyManagers(), null, null);
            this.listener = new java.net.ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            daemon(this::acceptLoop);
        }

        int port() {
            return listener.getLocalPort();
        }

        void close() {
            try {
                listener.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        static void daemon(Runnable r) {
            Thread t = new Thread(r, "stub-server-front");
            t.setDaemon(true);
            t.start();
        }

        void acceptLoop() {
            while (!listener.isClosed()) {
                try {
                    java.net.Socket client = listener.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    // listener closed
                }
            }
        }

        void serve(java.net.Socket raw) {
            try {
                String head = readHead(raw.getInputStream());
                java.net.Socket client = raw;
                if (head != null && head.startsWith("CONNECT ")) {
                    raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    // The TLS socket is layered over the raw one with autoClose, so closing it
                    // closes the connection. The first head is then read again from inside the
                    // tunnel.
                    SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), true);
                    tunnel.setUseClientMode(false);
                    client = tunnel;
                    head = readHead(client.getInputStream());
                }
                java.net.Socket from = client;
                java.net.Socket backend = new java.net.Socket(InetAddress.getLoopbackAddress(), backendPort);
                // Responses flow from backend to client on their own thread while this thread
                // relays requests; whichever side ends closes both sockets.
                daemon(() -> pipe(backend, from));
                relayRequests(head, from, backend);
            } catch (IOException e) {
                closeQuietly(raw);
            }
        }

        /** Responses come back in order on the same connection: bytes pass through as they are. */
        static void pipe(java.net.Socket from, java.net.Socket to) {
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
                // connection closed
            } finally {
                closeQuietly(from);
                closeQuietly(to);
            }
        }

        /** Reads each request's head and its Content-Length body, fixing the request line. */
        static void relayRequests(String first, java.net.Socket client, java.net.Socket backend) {
            try (InputStream in = client.getInputStream(); OutputStream out = backend.getOutputStream()) {
                // Loops over the keep-alive requests of one connection until readHead meets the
                // end of the stream.
                for (String head = first; head != null; head = readHead(in)) {
                    Matcher m = NO_PATH.matcher(head);
                    if (m.find()) {
                        head = m.replaceFirst("$1/$2");
                    }
                    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                    long length = 0;
                    boolean chunked = false;
                    for (String line : head.split("\r\n")) {
                        String lower = line.toLowerCase(Locale.ROOT);
                        if (lower.startsWith("content-length:")) {
                            // 15 is the length of content-length:. A request with neither a length
                            // nor chunking is taken as having no body.
                            length = Long.parseLong(line.substring(15).trim());
                        }
                        chunked |= lower.startsWith("transfer-encoding:") && lower.contains("chunked");
                    }
                    if (chunked) {
                        // each chunk: its size line, the data and CRLF; size 0 ends with trailers and a blank line
                        for (String size; (size = readLine(in, out)) != null; ) {
                            long n = Long.parseLong(size.split(";")[0].trim(), 16);
                            if (n == 0) {
                                while (!(size = readLine(in, out)).isEmpty()) {
                                    // trailer
                                }
                                break;
                            }
                            // Copies the n data bytes plus the chunk's closing CRLF.
                            copy(in, out, n + 2);
                        }
                    } else {
                        copy(in, out, length);
                    }
                    out.flush();
                }
            } catch (IOException ignored) {
                // connection closed
            } finally {
                closeQuietly(client);
                closeQuietly(backend);
            }
        }

        static void copy(InputStream in, OutputStream out, long length) throws IOException {
            byte[] buf = new byte[8192];
            for (int n; length > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length))) > 0; length -= n) {
                out.write(buf, 0, n);
            }
        }

        /** Passes one CRLF-ended line on and returns it without its CRLF. */
        static String readLine(InputStream in, OutputStream out) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
                if (b == '\n') {
                    return line.toString().replace("\r", "");
                }
                line.append((char) b);
            }
            throw new IOException("connection closed in a chunked body");
        }

        static String readHead(InputStream in) throws IOException {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            for (int b; (b = in.read()) >= 0; ) {
                head.write(b);
                // matched counts progress through CR LF CR LF; a stray CR restarts the count at 1
                // and any other byte at 0, so A CR CR LF CR LF still ends the head at its last
                // byte. The end of the stream before a full head gives null.
                matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : (b == '\r' ? 1 : 0);
                if (matched == 4) {
                    return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
                }
            }
            return null;
        }

        static void closeQuietly(java.net.Socket s) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    static {
        // Comes after every other static initialiser, so the data set and constants exist before
        // any handler can be reached.
        register(API_HOST, StubServer::api);
        register(BWA_HOST, StubServer::bwa);
        register(FUEL_HOST, StubServer::fuel);
        register(SOCIAL_HOST, StubServer::social);
        register(TILES_HOST, StubServer::tiles);
        resetPortal();
    }
}
