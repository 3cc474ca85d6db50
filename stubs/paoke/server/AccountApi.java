// Part of the replacement server (see PaokeServer): accounts, codes, passwords and labels.
package paoke.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class AccountApi {

    private static final List<String> ZONES = Arrays.asList("北京", "上海", "广州", "深圳", "杭州", "南京", "苏州",
            "成都", "武汉", "西安", "重庆", "天津");
    private static final List<String> INDUSTRIES = Arrays.asList("互联网", "金融", "制造业", "教育", "医疗", "房地产",
            "物流", "零售", "餐饮", "建筑");

    static void register(PaokeServer server) {
        Store store = server.store;
        for (String zone : ZONES) {
            store.insert("zone", new Row().with("zoneName", zone).with("state", "1"));
        }
        for (String industry : INDUSTRIES) {
            store.insert("industry", new Row().with("industryName", industry).with("state", "1"));
        }

        server.route("AccountAPI/sendCode", req -> {
            String phone = req.phone("phone");
            if (userByPhone(store, phone) != null) {
                throw new PaokeServer.ApiError("该手机号已注册");
            }
            store.sendCode(phone);
            return null;
        });
        server.route("AccountAPI/getCodeFindPass", req -> {
            String phone = req.phone("phone");
            if (userByPhone(store, phone) == null) {
                throw new PaokeServer.ApiError("该手机号未注册");
            }
            store.sendCode(phone);
            return null;
        });
        server.route("AccountAPI/checkCaptcha", req -> {
            store.checkCode(req.phone("phone"), req.str("code"));
            return null;
        });
        server.route("AccountAPI/register", req -> {
            String phone = req.phone("phone");
            store.checkCode(phone, req.str("code"));
            if (userByPhone(store, phone) != null) {
                throw new PaokeServer.ApiError("该手机号已注册");
            }
            String id = store.newId();
            store.insert("user", new Row().with("id", id).with("phone", phone).with("password", req.str("password"))
                    .with("token", "").with("nickName", phone.substring(0, 3) + "****" + phone.substring(7))
                    .with("email", "").with("cpName", "").with("industry", "").with("nativePlace", "")
                    .with("headImg", "").with("focusCount", 0).with("totalIncome", 0.0).with("totalPay", 0.0)
                    .with("balance", 0.0).with("pbvi", 0.0).with("isConfirm", "0")
                    .with("requireDeal", 0).with("supplyDeal", 0).with("invitationCode", "I" + id)
                    .with("investorUrl", "")
                    .with("rongYunYoken", "rong-" + id).with("realName", "").with("isPush", "1").with("points", 0)
                    .with("zones", new ArrayList<String>()).with("industries", new ArrayList<String>()));
            store.codes.remove(phone);
            return null;
        });
        server.route("AccountAPI/login", req -> {
            Row user = userByPhone(store, req.phone("phone"));
            if (user == null || !user.str("password").equals(req.str("password"))) {
                throw new PaokeServer.ApiError("手机号或密码错误");
            }
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
            return user.without("password", "payPassword");
        });
        server.route("AccountAPI/findPassword", req -> {
            String phone = req.phone("phone");
            store.checkCode(phone, req.str("code"));
            Row user = userByPhone(store, phone);
            if (user == null) {
                throw new PaokeServer.ApiError("该手机号未注册");
            }
            user.put("password", req.str("newPassword"));
            user.put("token", "");
            store.codes.remove(phone);
            return null;
        });
        // Without userId: the signed-in user's own profile; with it: what others may see of that user.
        server.route("AccountAPI/profile", req -> {
            Row me = req.user();
            String userId = req.opt("userId", null);
            if (userId == null) {
                return me.without("password", "payPassword").with("star", star(store, me));
            }
            Row user = store.get("user", userId, "用户不存在");
            return party(store, user).with("cpName", user.str("cpName")).with("industry", user.str("industry"));
        });
        server.route("AccountAPI/rongYunToken", req -> req.user().str("rongYunYoken"));

        server.route("Label/listZone", req -> {
            req.user();
            return store.all("zone", r -> "1".equals(r.str("state")));
        });
        server.route("Label/optZone", req -> choose(store, req.user(), "zones", "zone", "zoneName", req.str("zoneNames")));
        server.route("Label/listIndustry", req -> {
            req.user();
            return store.all("industry", r -> "1".equals(r.str("state")));
        });
        server.route("Label/optIndustry", req -> choose(store, req.user(), "industries", "industry", "industryName", req.str("industryNames")));
    }

    /** A user's average of the stars others gave in order comments (table "comment", field "star"), 0 without any. */
    static double star(Store store, Row user) {
        double sum = 0;
        int n = 0;
        for (Row c : store.all("comment", r -> user.str("id").equals(r.str("toUserId")))) {
            sum += c.num("star");
            n++;
        }
        return n == 0 ? 0 : sum / n;
    }

    /** What others see of a user. */
    static Row party(Store store, Row user) {
        return new Row().with("userId", user.str("id")).with("nickName", user.str("nickName"))
                .with("headImg", user.str("headImg")).with("pbvi", user.num("pbvi")).with("star", star(store, user));
    }

    /** The row with the nickName and headImg of its author (the user of its userId). */
    static Row withAuthor(Store store, Row row) {
        Row user = store.byId("user", row.str("userId"));
        return row.with("nickName", user.str("nickName")).with("headImg", user.str("headImg"));
    }

    static Row userByPhone(Store store, String phone) {
        return store.find("user", r -> phone.equals(r.str("phone")));
    }

    /**
     * Names that are all labels become the user's choice (field). A name that is not a label yet is kept as the
     * user's label waiting for review (state 0), and the choice stays as it was.
     */
    private static Object choose(Store store, Row user, String field, String table, String key, String names) {
        List<String> chosen = new ArrayList<>();
        boolean pending = false;
        for (String name : names.split(",")) {
            String n = name.trim();
            if (n.isEmpty() || chosen.contains(n)) {
                continue;
            }
            Row label = store.find(table, r -> n.equals(r.str(key)));
            if (label == null) {
                label = store.insert(table, new Row().with(key, n).with("state", "0").with("userId", user.str("id")));
            }
            pending |= !"1".equals(label.str("state"));
            chosen.add(n);
        }
        if (!pending) {
            user.put(field, chosen);
        }
        return null;
    }
}
