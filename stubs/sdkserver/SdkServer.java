/*
 * Stand-in for the SDK's server (the real one is the SDK maker's service, out of reach here).
 * It listens on this machine's loopback address, takes the SDK's signed form posts, refuses a bad
 * signature, and answers {"state":1,"message":..,"data":{..}} from what it has been sent; a
 * request it cannot accept gets state 0 and a message. The routes of each area stand in
 * LoginRoutes, PayRoutes and EventRoutes beside this file.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {

    /** Answers one request's form parameters (sign checked) with the whole JSON answer. */
    public interface Route {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final String clientSecret;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public final LoginRoutes login;
    public final PayRoutes pay;
    public final EventRoutes events;

    public SdkServer(String clientSecret) throws IOException {
        this.clientSecret = clientSecret;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        login = new LoginRoutes(this);
        pay = new PayRoutes(this);
        events = new EventRoutes(this);
    }

    String clientSecret() {
        return clientSecret;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts listening and gives the address to point the SDK at. */
    public String start() {
        http.start();
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request the server took (its path under "path", and its parameters), oldest first. */
    public List<Map<String, String>> getReceived(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> params : received) {
                if (path.equals(params.get("path"))) list.add(params);
            }
        }
        return list;
    }

    public static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("state", 1).put("message", "success").put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("state", 0).put("message", message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            Route route = routes.get(path);
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (!signOf(params).equals(params.get("sign"))) {
                answer = fail("bad sign").toString();
            } else {
                Map<String, String> logged = new TreeMap<>(params);
                logged.put("path", path);
                received.add(logged);
                answer = route.handle(params).toString();
            }
        } catch (Exception e) {
            answer = "{\"state\":0,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** md5 of "k1=v1&k2=v2..." over the sorted parameters without sign, followed by the secret. */
    private String signOf(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("sign")) continue;
            if (builder.length() > 0) builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(builder.append(clientSecret).toString());
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new TreeMap<>();
        if (body.isEmpty()) return params;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
