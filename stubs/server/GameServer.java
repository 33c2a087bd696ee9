// Stand-in for the game server, on 127.0.0.1 at the port of the manifest's auth URL. A POST is the
// login check: {"code":200} when userid and sessionid are given, {"code":-1} otherwise. A GET is
// the launch report: logged with its query. Every request is kept in requests().
package server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.rendanex.utils.tool.ManifestUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GameServer implements HttpHandler {
    private static final String TAG = "GameServer";
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static GameServer start(Context context) throws IOException {
        return new GameServer(Uri.parse(ManifestUtil.getStringData(context, "com.rendanex.sdk.qipa.authurl")).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
        Log.i(TAG, request);
        synchronized (this) {
            requests.add(request);
        }
        String answer = "ok";
        if ("POST".equals(exchange.getRequestMethod())) {
            int code = -1;
            try {
                JSONObject login = new JSONObject(body);
                if (!login.optString("userid").isEmpty() && !login.optString("sessionid").isEmpty()) {
                    code = 200;
                }
            } catch (JSONException e) {
                Log.i(TAG, "not JSON: " + body);
            }
            answer = "{\"code\":" + code + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
