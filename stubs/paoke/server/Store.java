// Part of the replacement server (see PaokeServer): all state, in memory, in named tables of rows.
package paoke.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    static final String FILES = "/upload/";

    private final Map<String, List<Row>> tables = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public List<Row> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Row insert(String table, Row row) {
        if (!row.containsKey("id")) {
            row.put("id", newId());
        }
        table(table).add(row);
        return row;
    }

    public Row find(String table, Predicate<Row> test) {
        for (Row row : table(table)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    public List<Row> all(String table, Predicate<Row> test) {
        List<Row> out = new ArrayList<>();
        for (Row row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public Row byId(String table, String id) {
        return find(table, r -> String.valueOf(id).equals(r.str("id")));
    }

    /** The row of that id, or code 0 with the message given. */
    public Row get(String table, String id, String missing) {
        Row row = byId(table, id);
        if (row == null) {
            throw new PaokeServer.ApiError(missing);
        }
        return row;
    }

    /** The user's own row of that id (its userId is the user's), or code 0 with the message given. */
    public Row own(String table, String id, Row user, String missing) {
        Row row = byId(table, id);
        if (row == null || !user.str("id").equals(row.str("userId"))) {
            throw new PaokeServer.ApiError(missing);
        }
        return row;
    }

    /** Rows by the date field, newest first (those without a date last); of the same date, the last stored first. */
    public static List<Row> newestFirst(List<Row> rows, String dateKey) {
        List<Row> list = new ArrayList<>(rows);
        Collections.reverse(list);
        list.sort(Comparator.comparing((Row r) -> r.str(dateKey) == null ? "" : r.str(dateKey)).reversed());
        return list;
    }

    public Row byToken(String token) {
        return token.isEmpty() ? null : find("user", r -> token.equals(r.str("token")));
    }

    /** A message for the user's message centre; type and idValue say what it is about (see PushActivity). */
    public Row message(String userId, String type, String content, String idValue) {
        return insert("msg", new Row().with("userId", userId).with("type", type).with("content", content)
                .with("idValue", idValue).with("sendDate", now()));
    }

    /**
     * Moves money on a user's balance and records the trade (DealDetailsAdapter's types: 1 order, 2 withdrawal,
     * 3 recharge, 4 reward returned, 5 reward held for an order). A cost larger than the balance is refused.
     */
    public Row trade(Row user, double amount, boolean cost, String type) {
        double balance = user.num("balance");
        if (cost && amount > balance + 1e-9) {
            throw new PaokeServer.ApiError("余额不足");
        }
        user.put("balance", Math.round((cost ? balance - amount : balance + amount) * 100) / 100.0);
        user.put(cost ? "totalPay" : "totalIncome", user.num(cost ? "totalPay" : "totalIncome") + amount);
        return insert("trade", new Row().with("userId", user.str("id")).with("amount", amount)
                .with("isCost", cost ? "1" : "0").with("type", type).with("createDate", now()));
    }

    /** Adds or takes points and records why (JifenDetailsAdapter's getWay codes 1-12). */
    public Row points(Row user, int points, boolean cost, String getWay) {
        if (cost && points > user.integer("points")) {
            throw new PaokeServer.ApiError("积分不足");
        }
        user.put("points", user.integer("points") + (cost ? -points : points));
        return insert("points", new Row().with("userId", user.str("id")).with("points", points)
                .with("isCost", cost ? "1" : "0").with("getWay", getWay).with("getTime", now()));
    }

    /**
     * A Ping++ charge (wx, alipay or upacp) of the amount in 刨币 for the app to pay; nothing on this machine
     * pays it, so nothing else changes.
     */
    public Row charge(String channel, String orderNo, double amount, String subject) {
        if (!Arrays.asList("wx", "alipay", "upacp").contains(channel)) {
            throw new PaokeServer.ApiError("不支持的支付方式");
        }
        // The charge row is built here without any call to Ping++. A real Ping++ charge is created
        // by Ping++ itself and comes back with more fields, among them paid and the credential
        // that the client SDK needs to start the payment. This row has neither.
        return insert("charge", new Row().with("id", "ch_" + newId()).with("object", "charge").with("channel", channel)
                .with("order_no", orderNo).with("amount", Math.round(amount * 100)).with("currency", "cny")
                .with("subject", subject));
    }

    public static String now() {
        return later(0);
    }

    /** The time that many milliseconds from now. */
    public static String later(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() + millis));
    }

    /** "Sends" an SMS code: printed on the log and kept for PaokeServer.lastCode. */
    public String sendCode(String phone) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        codes.put(phone, code);
        System.out.println("[短信] " + phone + " 验证码 " + code);
        return code;
    }

    public void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new PaokeServer.ApiError("验证码错误");
        }
    }

    /** Keeps an uploaded file and answers its path below MyConst.ImagesAddress. */
    public String saveFile(byte[] data, String ext) {
        String path = FILES + newId() + ext;
        files.put(path, data);
        return path;
    }
}
