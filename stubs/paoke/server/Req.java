// Part of the replacement server (see PaokeServer): one request's parameters, from the query string
// and the form body (url-encoded or multipart, as xUtils sends them).
package paoke.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Req {

    // The key the app's AESUtils encrypts phone numbers with.
    private static final String AES_KEY = "PaoKeIS@tornerio";

    private final PaokeServer server;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Req(PaokeServer server, HttpExchange ex) throws IOException {
        this.server = server;
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = between(head, "name=\"", "\"");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String from, String to) {
        int i = s.indexOf(from);
        if (i < 0) {
            return null;
        }
        i += from.length();
        return s.substring(i, s.indexOf(to, i));
    }

    /** A parameter that must be there and not be empty. */
    public String str(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new PaokeServer.ApiError("缺少参数" + name);
        }
        return v.trim();
    }

    public String opt(String name, String def) {
        String v = params.get(name);
        return v == null || v.trim().isEmpty() || "null".equals(v) ? def : v.trim();
    }

    public int integer(String name, int def) {
        String v = opt(name, null);
        return v == null ? def : (int) Double.parseDouble(v);
    }

    public double dbl(String name) {
        str(name);
        return dbl(name, 0);
    }

    public double dbl(String name, double def) {
        try {
            return Double.parseDouble(opt(name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            throw new PaokeServer.ApiError("参数错误" + name);
        }
    }

    /** A phone number the app sent AES-encrypted. */
    public String phone(String name) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] data = Base64.getDecoder().decode(str(name).replace(' ', '+'));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (PaokeServer.ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new PaokeServer.ApiError("手机号格式错误");
        }
    }

    public byte[] file(String name) {
        byte[] data = files.get(name);
        if (data == null) {
            data = files.isEmpty() ? null : files.values().iterator().next();
        }
        if (data == null) {
            throw new PaokeServer.ApiError("请选择文件");
        }
        return data;
    }

    /** The page of the list that pageNumber (from 1) and pageSize ask for, with lastPage, totalPage and totalRow. */
    public Row page(List<Row> all, int defaultSize) {
        int size = Math.max(1, integer("pageSize", defaultSize));
        int number = Math.max(1, integer("pageNumber", 1));
        int totalPage = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.min(all.size(), (number - 1) * size);
        return new Row().with("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))))
                .with("totalPage", totalPage).with("totalRow", all.size()).with("lastPage", number >= totalPage);
    }

    /** The signed-in user of the "token" parameter. */
    public Row user() {
        Row user = server.store.byToken(opt("token", ""));
        if (user == null) {
            throw new PaokeServer.ApiError(-1, "登录已失效，请重新登录");
        }
        return user;
    }
}
