// Replacement for the FilmOn API (www.filmon.com), which can't be had here: an HTTP server on
// 127.0.0.1:80. /tv/api/init issues a session key; /tv/api/channel/<id> answers, for a key it
// issued, the streams of a channel with a numeric id, the second an rtmp URL.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FilmOnApi {
    private static final String CHANNEL = "/tv/api/channel/";
    private static final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/tv/api/init", exchange -> {
            String key = UUID.randomUUID().toString().replace("-", "");
            sessionKeys.add(key);
            reply(exchange, 200, "{\"session_key\":\"" + key + "\"}");
        });
        server.createContext(CHANNEL, exchange -> {
            String id = exchange.getRequestURI().getPath().substring(CHANNEL.length());
            String query = exchange.getRequestURI().getQuery();
            // The whole query, minus the literal "session_key=", is taken as the key, so a request
            // with any other parameter gets 403.
            String key = query == null ? "" : query.replace("session_key=", "");
            if (!sessionKeys.contains(key)) {
                reply(exchange, 403, "{\"error\":\"unknown session key\"}");
                return;
            }
            if (!id.matches("\\d+")) {
                reply(exchange, 404, "{\"error\":\"unknown channel\"}");
                return;
            }
            reply(exchange, 200, "{\"streams\":["
                    + "{\"quality\":\"low\",\"url\":\"http://www.filmon.com/live/" + id + ".low.stream/playlist.m3u8\"},"
                    + "{\"quality\":\"high\",\"url\":\"rtmp://www.filmon.com/live/?id=" + key + "\"}]}");
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = (json + "\n").getBytes();
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
