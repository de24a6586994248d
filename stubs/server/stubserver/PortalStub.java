// Stand-in for the captive-portal Wi-Fi servers the com.torrivia.c4wsdk SDK talks to: the hotspot's
// redirect probe (appsdk.redirect.example), the splash portal with its login form
// (splashtest.portal.example) and the SDK's API in its test environment
// (apitest01.portal-service.example/apiauth/*). Plain HTTP, answered by Host.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PortalStub implements HttpHandler {

    public static final String PROBE_HOST = "appsdk.redirect.example";
    public static final String PORTAL_HOST = "splashtest.portal.example";
    public static final String API_HOST = "apitest01.portal-service.example";
    public static final List<String> HOSTS = Arrays.asList(PROBE_HOST, PORTAL_HOST, API_HOST);

    /** Apps allowed to use the API: app key -> app bundle. */
    private static final Map<String, String> APP_KEYS =
            Collections.singletonMap("c4w-app-key-lorravio-truck", "it.lorravio.truck");

    static final class Hotspot {
        final String id, tenant, wifiarea, apModel, realm;

        Hotspot(String id, String tenant, String wifiarea, String apModel, String realm) {
            this.id = id;
            this.tenant = tenant;
            this.wifiarea = wifiarea;
            this.apModel = apModel;
            this.realm = realm;
        }
    }

    static final class Product {
        final String id, name;
        final int minutes;

        Product(String id, String name, int minutes) {
            this.id = id;
            this.name = name;
            this.minutes = minutes;
        }
    }

    static final class Account {
        final String username, password, productId;

        Account(String username, String password, String productId) {
            this.username = username;
            this.password = password;
            this.productId = productId;
        }
    }

    private static final Map<String, Hotspot> HOTSPOTS = new LinkedHashMap<>();
    /** The app's free product of each Wi-Fi area. */
    private static final Map<String, Product> AREA_PRODUCTS = new HashMap<>();

    static {
        HOTSPOTS.put("hs-a1-secchia-ovest", new Hotspot("hs-a1-secchia-ovest", "tn-highway", "wa-a1-north", "gw-200", "guest.highway.example"));
        HOTSPOTS.put("hs-a1-arda-est", new Hotspot("hs-a1-arda-est", "tn-highway", "wa-a1-north", "gw-200", "guest.highway.example"));
        HOTSPOTS.put("hs-a14-conero-sud", new Hotspot("hs-a14-conero-sud", "tn-highway", "wa-a14-adriatic", "gw-310", "guest.highway.example"));
        AREA_PRODUCTS.put("wa-a1-north", new Product("pr-app-free-60", "Free 60 minutes", 60));
        AREA_PRODUCTS.put("wa-a14-adriatic", new Product("pr-app-free-30", "Free 30 minutes", 30));
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    /** The hotspot the clients of this server are under. */
    private final Hotspot hotspot;
    /** Client MACs the hotspot has seen, and those the portal has let out. */
    private final Set<String> seenClients = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, Long> authorisedUntil = new ConcurrentHashMap<>();
    /** Accounts by username; the pass-through sign-up's account of each device and product. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> signupsByDevice = new ConcurrentHashMap<>();

    public PortalStub() {
        this("hs-a1-secchia-ovest");
    }

    public PortalStub(String hotspotId) {
        this.hotspot = HOTSPOTS.get(hotspotId);
        if (hotspot == null) throw new IllegalArgumentException("unknown hotspot " + hotspotId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = ex.getRequestURI().getHost();
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (PROBE_HOST.equals(host)) {
                probe(ex, path);
            } else if (PORTAL_HOST.equals(host)) {
                portal(ex, path);
            } else if (API_HOST.equals(host) && path.startsWith("/apiauth/") && "POST".equals(ex.getRequestMethod())) {
                api(ex, path.substring("/apiauth/".length()));
            } else {
                send(ex, 404, "text/plain", "no such page");
            }
        } finally {
            ex.close();
        }
    }

    // The hotspot's access point sends unauthorised clients through its gateway page to the portal
    private void probe(HttpExchange ex, String path) throws IOException {
        String mac = clientMac(ex);
        seenClients.add(mac);
        if (isAuthorised(mac)) {
            send(ex, 200, "text/html", "<html><head><title>Splashportal for Guest WiFi</title></head>"
                    + "<body><article>You are connected to " + hotspot.realm + ".</article></body></html>");
        } else if (path.equals("/gateway")) {
            String portalUrl = "http://" + PORTAL_HOST + "/" + hotspot.tenant + "/" + hotspot.wifiarea + "/" + hotspot.id
                    + "?ap_model=" + hotspot.apModel + "&client_mac=" + enc(mac)
                    + "&redirect_url=" + enc("http://" + PROBE_HOST + "/");
            send(ex, 200, "text/html", refreshPage(portalUrl));
        } else {
            send(ex, 200, "text/html", refreshPage("http://" + PROBE_HOST + "/gateway"));
        }
    }

    private static String refreshPage(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + url + "\"></head>"
                + "<body>Redirecting...</body></html>";
    }

    // The splash page of a hotspot, and its login form's action
    private void portal(HttpExchange ex, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (parts.length == 2 && parts[1].equals("login") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = parseQuery(readBody(ex));
            Hotspot hs = HOTSPOTS.get(form.get("hotspot_id"));
            String mac = form.get("client_mac");
            String user = form.get("user");
            Account account = null;
            if (hs != null && hs.tenant.equals(parts[0]) && user != null && user.endsWith("@" + hs.realm)) {
                account = accounts.get(user.substring(0, user.length() - hs.realm.length() - 1));
            }
            if (account == null || !account.password.equals(form.get("pass")) || mac == null || !seenClients.contains(mac)) {
                send(ex, 401, "text/html", "<html><body><h1>Login refused</h1></body></html>");
                return;
            }
            Product product = productById(account.productId);
            authorisedUntil.put(mac, System.currentTimeMillis() + product.minutes * 60000L);
            send(ex, 200, "text/html", "<html><body><h1>Welcome</h1><p>" + product.name + " on " + hs.realm + "</p></body></html>");
        } else if (parts.length == 3 && HOTSPOTS.containsKey(parts[2])
                && HOTSPOTS.get(parts[2]).tenant.equals(parts[0]) && HOTSPOTS.get(parts[2]).wifiarea.equals(parts[1])) {
            send(ex, 200, "text/html", "<html><head><title>Guest Wi-Fi</title></head><body><form method=\"post\" action=\"/"
                    + parts[0] + "/login\"><input name=\"user\"><input name=\"pass\" type=\"password\"></form></body></html>");
        } else {
            send(ex, 404, "text/html", "<html><body>Unknown hotspot</body></html>");
        }
    }

    private void api(HttpExchange ex, String endpoint) throws IOException {
        JsonNode req = mapper.readTree(readBody(ex));
        String bundle = APP_KEYS.get(req.path("app_key").asText());
        if (bundle == null || !bundle.equals(req.path("app_bundle").asText())) {
            error(ex, 403, "Invalid app key");
            return;
        }
        if (endpoint.equals("bootstrap")) {
            bootstrap(ex, req);
            return;
        }
        // every other call carries the environment the bootstrap gave
        Hotspot hs = HOTSPOTS.get(req.path("hotspot_id").asText());
        if (hs == null || !hs.tenant.equals(req.path("tenant_id").asText()) || !hs.wifiarea.equals(req.path("wifiarea_id").asText())) {
            error(ex, 400, "Unknown captive portal environment");
            return;
        }
        Product product = AREA_PRODUCTS.get(hs.wifiarea);
        switch (endpoint) {
            case "getproductapp": {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("id", product.id);
                p.put("name", product.name);
                p.put("minutes", product.minutes);
                success(ex, Collections.<String, Object>singletonMap("product", p));
                break;
            }
            case "sdkpassthroughsignup": {
                JsonNode signup = req.path("signup");
                String deviceId = signup.path("clientDeviceId").asText("");
                if (!"sdkPassThrough".equals(req.path("type").asText()) || deviceId.isEmpty()) {
                    error(ex, 400, "Invalid sign-up request");
                } else if (!product.id.equals(signup.path("productId").asText())) {
                    error(ex, 404, "Product not available in this area");
                } else {
                    Account account = signUp(deviceId, product);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("username", account.username);
                    data.put("password", account.password);
                    success(ex, data);
                }
                break;
            }
            case "prelogin": {
                Account account = accounts.get(req.path("username").asText());
                if (account == null || !account.password.equals(req.path("password").asText())) {
                    error(ex, 401, "Invalid username or password");
                } else {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("full_username", account.username + "@" + hs.realm);
                    data.put("password", account.password);
                    success(ex, data);
                }
                break;
            }
            case "postauth": {
                String username = req.path("username").asText();
                if (!accounts.containsKey(username) || !(username + "@" + hs.realm).equals(req.path("full_username").asText())) {
                    error(ex, 401, "Invalid username");
                } else if (!isAuthorised(req.path("client_mac").asText())) {
                    error(ex, 403, "Client not authorised on the hotspot");
                } else {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("hotspot_id", hs.id);
                    data.put("expires_at", authorisedUntil.get(req.path("client_mac").asText()));
                    success(ex, data);
                }
                break;
            }
            case "postlogin": {
                Account account = accounts.get(req.path("username").asText());
                if (account == null || !account.password.equals(req.path("password").asText())) {
                    error(ex, 401, "Invalid username or password");
                } else {
                    success(ex, null);
                }
                break;
            }
            default:
                error(ex, 404, "Unknown endpoint " + endpoint);
        }
    }

    private void bootstrap(HttpExchange ex, JsonNode req) throws IOException {
        URI apRedirect;
        try {
            apRedirect = new URI(req.path("ap_redirect").asText());
        } catch (Exception e) {
            error(ex, 400, "Invalid ap_redirect");
            return;
        }
        String[] parts = apRedirect.getPath() == null ? new String[0] : apRedirect.getPath().substring(1).split("/");
        Hotspot hs = parts.length == 3 ? HOTSPOTS.get(parts[2]) : null;
        Map<String, String> query = parseQuery(apRedirect.getRawQuery());
        if (!PORTAL_HOST.equals(apRedirect.getHost()) || hs == null || !hs.tenant.equals(parts[0])
                || !hs.wifiarea.equals(parts[1]) || query.get("client_mac") == null) {
            error(ex, 404, "No captive portal known for " + apRedirect);
            return;
        }
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("tenant_id", hs.tenant);
        env.put("wifiarea_id", hs.wifiarea);
        env.put("hotspot_id", hs.id);
        env.put("ap_model", hs.apModel);
        env.put("realm", hs.realm);
        env.put("redirect_url", query.get("redirect_url"));
        env.put("client_mac", query.get("client_mac"));

        String portal = "http://" + PORTAL_HOST + "/" + hs.tenant;
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("action_url", portal + "/login");
        login.put("form", form("POST", "x-www-form-urlencoded", "application/x-www-form-urlencoded"));
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", Collections.singletonMap("name", "user"));
        params.put("password", Collections.singletonMap("name", "pass"));
        login.put("params", params);
        login.put("hidden_params", Arrays.asList(pair("hotspot_id", hs.id), pair("client_mac", query.get("client_mac"))));

        Map<String, Object> logout = new LinkedHashMap<>();
        logout.put("action_url", portal + "/logout");
        logout.put("form", form("GET", null, null));
        logout.put("params", Collections.emptyMap());
        logout.put("hidden_params", Collections.singletonList(pair("client_mac", query.get("client_mac"))));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("env", env);
        data.put("login", login);
        data.put("logout", logout);
        success(ex, data);
    }

    private synchronized Account signUp(String deviceId, Product product) {
        String key = deviceId + "/" + product.id;
        String username = signupsByDevice.get(key);
        if (username == null) {
            username = "app" + sha256(key).substring(0, 10);
            byte[] pw = new byte[6];
            random.nextBytes(pw);
            StringBuilder sb = new StringBuilder();
            for (byte b : pw) sb.append(String.format("%02x", b));
            accounts.put(username, new Account(username, sb.toString(), product.id));
            signupsByDevice.put(key, username);
        }
        return accounts.get(username);
    }

    private boolean isAuthorised(String mac) {
        Long until = authorisedUntil.get(mac);
        return until != null && until > System.currentTimeMillis();
    }

    /** The access point knows its clients' MACs; here each client address gets a local one. */
    private static String clientMac(HttpExchange ex) {
        InetAddress address = ex.getRemoteAddress().getAddress();
        byte[] a = address.getAddress();
        return String.format("02:00:%02x:%02x:%02x:%02x", a[a.length - 4], a[a.length - 3], a[a.length - 2], a[a.length - 1]);
    }

    private static Product productById(String id) {
        for (Product p : AREA_PRODUCTS.values()) if (p.id.equals(id)) return p;
        return null;
    }

    private static Map<String, Object> form(String type, String body, String contentType) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("type", type);
        if (body != null) form.put("body", body);
        if (contentType != null) form.put("content-type", contentType);
        return form;
    }

    private static Map<String, Object> pair(String name, String value) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", name);
        p.put("value", value);
        return p;
    }

    private void success(HttpExchange ex, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "success");
        body.put("data", data);
        send(ex, 200, "application/json", mapper.writeValueAsString(body));
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "error");
        body.put("message", message);
        send(ex, status, "application/json", mapper.writeValueAsString(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
