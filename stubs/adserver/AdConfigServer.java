package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the ad-config server, on 127.0.0.1:8872. It answers POST
 * /login/ad/start_ad_new_app (body: URL-encoded JSON) with one line
 * {"data":{"ads":[...]}} taken from its ads file (a JSON array of {"type","appId","video"});
 * a body with "type" gets only that type's ads. An ads file it cannot read answers 500.
 */
public class AdConfigServer implements HttpHandler {
    public static final int PORT = 8872;
    public static final String PATH = "/login/ad/start_ad_new_app";

    private final String adsFile;
    private final HttpServer server;

    private AdConfigServer(String adsFile) throws IOException {
        this.adsFile = adsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext(PATH, this);
        server.start();
    }

    public static AdConfigServer start(String adsFile) throws IOException {
        return new AdConfigServer(adsFile);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            String type = body.isEmpty() ? "" : new JSONObject(body).optString("type");
            JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(adsFile)), StandardCharsets.UTF_8));
            JSONArray ads = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject ad = all.getJSONObject(i);
                if (type.isEmpty() || type.equals(ad.optString("type"))) {
                    ads.put(ad);
                }
            }
            reply = new JSONObject().put("data", new JSONObject().put("ads", ads)).toString();
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? HttpURLConnection.HTTP_BAD_METHOD : HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = String.valueOf(e.getMessage());
        }
        byte[] bytes = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
