// Stand-in for the app's backend (which can't be had): one JDK HttpServer on 127.0.0.1 serving the
// app address (/v2/..., /v1/...) and the log address (/log/v1/...) from in-memory state seeded
// from a JSON file.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Api api;
    private final int port;

    private BackendServer(int port, File seed) throws IOException {
        api = new Api(seed);
        this.port = port;
        listen();
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** args: [port, default 18080] [seed file, default stubs/server/seed.json] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        start(port, seed);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/ (log server at /log/), seed " + seed);
    }

    public static BackendServer start(int port, File seed) throws IOException {
        return new BackendServer(port, seed);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The phone's network going down (nothing answers) or coming back; the state is kept. */
    public void network(boolean up) throws IOException {
        if (up) {
            listen();
        } else {
            http.stop(0);
        }
    }

    /** The last SMS code "sent" to this phone, null if none. */
    public String lastSmsCode(String telephone) {
        synchronized (api) {
            return api.lastSms.get(telephone);
        }
    }

    /** A table of the live state: users, trucks, locations, waybills, reports, signs, triggers,
     * heartbeats, version_infos, logs, callbacks. */
    public JSONArray table(String name) {
        synchronized (api) {
            return api.db.getJSONArray(name);
        }
    }

    /** Client logs received on /log/v1/log. */
    public List<Object> logs() {
        return table("logs");
    }

    public JSONObject user(String telephone) {
        synchronized (api) {
            return api.find("users", "telephone", telephone);
        }
    }

    public JSONObject waybill(String transNumber) {
        synchronized (api) {
            return api.find("waybills", "trans_number", transNumber);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            Object out;
            synchronized (api) {
                out = api.route(req);
            }
            if (out instanceof Integer) {
                send(ex, (Integer) out, "text/plain; charset=utf-8", ("" + out).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                byte[] b = (byte[]) out;
                send(ex, 200, Api.imageType(b), b);
            } else {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
