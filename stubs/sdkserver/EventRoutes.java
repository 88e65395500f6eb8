/*
 * Part of the stand-in for the SDK's server (see SdkServer): game and SDK event reports (each one
 * taken is listed by SdkServer.getReceived("/event/report")), the ads config a logged-in user
 * gets, and a file download for the SDK's downloader.
 */
package sdkserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class EventRoutes {

    private final SdkServer server;
    private volatile String adsType = "";
    private volatile String adsPosition = "";
    private HttpServer files;

    EventRoutes(SdkServer server) {
        this.server = server;
        server.route("/event/report", params -> {
            String event = params.get("event");
            return event == null ? SdkServer.fail("no event") : SdkServer.ok(new JSONObject().put("event", event));
        });
        server.route("/ads/config", params -> {
            if (params.get("user_id") == null || params.get("token") == null) return SdkServer.fail("not logged in");
            if (adsType.isEmpty()) return SdkServer.fail("no ads configured");
            return SdkServer.ok(new JSONObject().put("ads_type", adsType).put("ads_position", adsPosition));
        });
    }

    /** The ad network and placement the server hands out from now on. */
    public void setAdsConfig(String type, String position) {
        adsType = type;
        adsPosition = position;
    }

    /** Serves the bytes at a loopback address (GET) and gives its url; stopFiles() ends it. */
    public synchronized String serveFile(final byte[] content) throws IOException {
        stopFiles();
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        files.start();
        return "http://" + files.getAddress().getAddress().getHostAddress() + ":" + files.getAddress().getPort() + "/file";
    }

    public synchronized void stopFiles() {
        if (files != null) files.stop(0);
        files = null;
    }
}
