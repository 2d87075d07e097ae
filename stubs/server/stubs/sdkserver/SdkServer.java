/*
 * Stand-in for the marketing SDK's server (default https://engage.vendor.example), which cannot be
 * had. A small HTTP server on 127.0.0.1 that answers what ly.warp.sdk sends (paths and JSON in
 * ly.warp.sdk.utils.constants.WarpConstants): device registration, the context with
 * application_data and the microapp switches, microapp posts (beacon, geofencing, device_info),
 * analytics events, and the campaign page and logo that WarpView and the push notification load.
 * Every reply is built from what was posted and from the state a test sets; nothing is canned.
 * Point the SDK at it with System.setProperty("warply.server", server.baseUrl()).
 */
package stubs.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    private static final String API = "/api/mobile/";
    private static final String SESSION = "/api/session/";
    private static final String LOGO = "/api/session/logo/";
    private static final String HEADER_WEB_ID = "loyalty-web-id";
    /** status the SDK takes as "web id no longer valid" */
    private static final int STATUS_UNKNOWN_WEB_ID = 9;

    private final int requestedPort;
    private HttpServer server;

    /** web id -> {"app_uuid":..., "device":{...}} */
    private final Map<String, JSONObject> registrations = new LinkedHashMap<>();
    /** every accepted microapp post: {"web_id":..., "microapp":..., "data":{...}} */
    private final List<JSONObject> microappPosts = new ArrayList<>();
    /** every accepted event, with "web_id" added */
    private final List<JSONObject> events = new ArrayList<>();
    /** session uuids whose campaign page was asked for, with the web id sent: "uuid web-id" */
    private final List<String> pageRequests = new ArrayList<>();
    private JSONObject applicationData = new JSONObject();
    private final Map<String, Boolean> microapps = new LinkedHashMap<>();

    /** On an ephemeral port. */
    public SdkServer() {
        this(0);
    }

    public SdkServer(int port) {
        requestedPort = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (JSONException e) {
                    send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- state a test sets

    public synchronized void setMicroAppActive(String microapp, boolean active) {
        microapps.put(microapp, active);
    }

    /** value: Integer, Long, String or JSONArray, as the SDK reads it */
    public synchronized void putApplicationData(String key, Object value) throws JSONException {
        applicationData.put(key, value);
    }

    // ---- what the server holds

    public synchronized Map<String, JSONObject> registrations() {
        return new LinkedHashMap<>(registrations);
    }

    /** data of the accepted posts of one microapp, oldest first */
    public synchronized List<JSONObject> microappPosts(String microapp) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject post : microappPosts) {
            if (microapp.equals(post.optString("microapp"))) {
                result.add(post.optJSONObject("data"));
            }
        }
        return result;
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> pageRequests() {
        return new ArrayList<>(pageRequests);
    }

    // ---- requests

    private synchronized void route(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String webId = exchange.getRequestHeaders().getFirst(HEADER_WEB_ID);

        if (path.startsWith(LOGO) && "GET".equals(method)) {
            send(exchange, 200, "image/png", logo(path.substring(LOGO.length())));
        } else if (path.startsWith(SESSION) && "GET".equals(method)) {
            String uuid = path.substring(SESSION.length());
            pageRequests.add(uuid + " " + webId);
            send(exchange, 200, "text/html; charset=utf-8", page(uuid).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(API)) {
            // /api/mobile/<app uuid>/<action>
            String[] parts = path.substring(API.length()).split("/");
            if (parts.length != 2) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String appUuid = parts[0];
            String action = parts[1];
            if ("register".equals(action) && "POST".equals(method)) {
                JSONObject body = readJson(exchange);
                String newWebId = UUID.randomUUID().toString().replace("-", "");
                registrations.put(newWebId, new JSONObject()
                        .put("app_uuid", appUuid)
                        .put("device", body.optJSONObject("device")));
                sendJson(exchange, new JSONObject().put("status", 1).put("web_id", newWebId));
            } else if (webId == null || !registrations.containsKey(webId)) {
                sendJson(exchange, new JSONObject().put("status", STATUS_UNKNOWN_WEB_ID));
            } else if ("context".equals(action) && "GET".equals(method)) {
                JSONObject context = new JSONObject()
                        .put("application_data", new JSONObject(applicationData.toString()))
                        .put("microapps", new JSONObject(microapps));
                sendJson(exchange, new JSONObject().put("status", 1).put("context", context));
            } else if ("microapp".equals(action) && "POST".equals(method)) {
                JSONObject body = readJson(exchange);
                microappPosts.add(new JSONObject()
                        .put("web_id", webId)
                        .put("microapp", body.getString("microapp"))
                        .put("data", body.getJSONObject("data")));
                sendJson(exchange, new JSONObject().put("status", 1));
            } else if ("events".equals(action) && "POST".equals(method)) {
                JSONArray posted = readJson(exchange).getJSONArray("events");
                for (int i = 0; i < posted.length(); i++) {
                    events.add(posted.getJSONObject(i).put("web_id", webId));
                }
                sendJson(exchange, new JSONObject().put("status", 1));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A campaign page with the links WarpView handles natively. */
    private static String page(String uuid) {
        return "<!DOCTYPE html><html><head><title>Campaign " + uuid + "</title></head><body>"
                + "<img src=\"" + LOGO + uuid + "\" alt=\"logo\">"
                + "<h1>Campaign " + uuid + "</h1>"
                + "<a href=\"tel:+300000000000\">call</a> "
                + "<a href=\"sms:+300000000000\">sms</a> "
                + "<a href=\"mailto:offers@example.com\">mail</a> "
                + "<a href=\"market://details?id=gr.evbetro.greeksdoeatbetter\">app</a>"
                + "</body></html>";
    }

    /** A 16x16 PNG in a colour taken from the uuid. */
    private static byte[] logo(String uuid) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = uuid.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }
}
