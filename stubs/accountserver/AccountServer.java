// Stand-in for the game's account server (not rebuilt here): HTTP on 127.0.0.1 that exchanges a
// channel sign-in for a game session. A posted JSON with a token gets "ok" true, an int "openId"
// kept per userId and a fresh "session"; an empty token gets "ok" false and a "message".
package accountserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AccountServer {

    private final Map<String, Integer> openIds = new HashMap<>();

    /** Starts the server on the port of sessionUrl, for example R.string.verify_session_url. */
    public static HttpServer start(String sessionUrl) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(sessionUrl).getPort()), 0);
        AccountServer accounts = new AccountServer();
        server.createContext("/", exchange -> {
            byte[] reply;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                reply = accounts.answer(new JSONObject(body.toString("UTF-8"))).toString().getBytes("UTF-8");
            } catch (Exception e) {
                reply = "{\"ok\":false,\"message\":\"bad request\"}".getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    synchronized JSONObject answer(JSONObject request) throws Exception {
        JSONObject reply = new JSONObject();
        if (request.optString("token").isEmpty()) {
            return reply.put("ok", false).put("message", "empty token");
        }
        int openId = openIds.computeIfAbsent(request.getString("userId"), userId -> openIds.size() + 1);
        return reply.put("ok", true).put("openId", openId).put("session", UUID.randomUUID().toString());
    }
}
