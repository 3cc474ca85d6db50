// Replacement for the app's back-end server (PaoKeIS), which cannot be had: one in-memory HTTP server
// serving the URLs of base/MyConst with the parameters the app sends and the JSON it parses.
// Every answer is {"code":1,"msg":...,"result":...} or {"code":0,"msg":...}; what it returns comes
// from what was sent before. Verification codes ("SMS") are printed on the log and kept for lastCode().
package paoke.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PaokeServer {

    public static final String API = "/PaoKeIS/api/";

    /** A route answers the "result" of one URL, or throws ApiError for code 0. */
    public interface Route {
        Object handle(Req req);
    }

    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(String msg) {
            this(0, msg);
        }

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final Gson gson = new GsonBuilder().serializeNulls().create();
    public final Store store;

    private PaokeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        store = new Store();
        http.createContext(API, this::api);
        http.createContext(Store.FILES, this::file);
        AccountApi.register(this);
        FileApi.register(this);
        WalletApi.register(this);
        SheetApi.register(this);
        PublishApi.register(this);
        CompanyApi.register(this);
        HomeApi.register(this);
        MineApi.register(this);
        MsgApi.register(this);
    }

    public static PaokeServer start(int port) throws IOException {
        PaokeServer server = new PaokeServer(port);
        server.http.start();
        return server;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What MyConst.ImagesAddress points at. */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    /** What MyConst.URL points at. */
    public String url() {
        return address() + "/PaoKeIS/api";
    }

    /** The last verification code "sent" to a phone (plain number), or null. */
    public String lastCode(String phone) {
        return store.codes.get(phone);
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(API.length());
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, ("no such api: " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Req req = new Req(this, ex);
            Object result;
            synchronized (store) {
                result = route.handle(req);
            }
            answer.put("code", 1);
            answer.put("msg", "成功");
            if (result != null) {
                answer.put("result", result);
            }
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.put("code", 0);
            answer.put("msg", "服务器错误：" + e);
        }
        String json = gson.toJson(answer);
        System.out.println("[server] " + path + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.files.get(ex.getRequestURI().getPath());
        }
        if (data == null) {
            send(ex, 404, new byte[0], "text/plain");
        } else {
            send(ex, 200, data, "application/octet-stream");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server on the port given (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        PaokeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("paoke server at " + server.url());
    }
}
