// Stand-in for the online theme catalogue: answers get.php?Action=get_theme&include_category=N
// (shuffled with &random=yes) from feed.json beside this file, and serves the images it names.
// It binds to 127.0.0.1; HttpRequester's "feed.base" setting points the app's feed URLs at it.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads feed.json once at start and builds each answer fresh. An Action other than get_theme gets
 * an empty 404, and a missing include_category matches no item, so the answer is {"result":[]}.
 * Each full_image_url is the local host and port with no scheme. An image request keeps only the
 * last name in its path and looks it up under DIR, and an unreadable file gets an empty 404.
 */
public class FeedServer {
    private static final String DIR = "stubs/feedserver/";

    // port 0 picks a free one; the server's address tells which
    public static HttpServer start(int port) throws Exception {
        final JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get(DIR + "feed.json")), StandardCharsets.UTF_8));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/get.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            if (!"get_theme".equals(query.get("Action"))) {
                send(exchange, 404, new byte[0]);
                return;
            }
            String host = "127.0.0.1:" + server.getAddress().getPort();
            List<JSONObject> result = new ArrayList<>();
            String body;
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.getString("include_category").equals(query.get("include_category"))) {
                        result.add(new JSONObject()
                                .put("theme_name", item.getString("theme_name"))
                                .put("url", item.getString("url"))
                                .put("full_image_url", host + "/images/" + item.getString("image")));
                    }
                }
                if ("yes".equals(query.get("random"))) {
                    Collections.shuffle(result);
                }
                body = new JSONObject().put("result", new JSONArray(result)).toString();
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
            try {
                send(exchange, 200, Files.readAllBytes(Paths.get(DIR + name)));
            } catch (IOException e) {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
