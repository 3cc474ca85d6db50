// Part of the replacement server (see PaokeServer): companies, the map, search and its history, follows,
// reviews and leave-messages, added companies and corrections, and the releases shown on a company page.
//
// Companies come only from users. A name typed into AddCompanyActivity (publishCompany) waits for review
// ("0"), as that screen tells the user; there are no review staff, so it stays waiting. A place the map
// service found (a Baidu place the user follows, reviews or publishes at, see PublishApi) is a real place
// and becomes a passed ("1") company at once. Only passed companies are on the map, in the search list and
// among the recommendations; checkCompany looks a name up exactly.
package paoke.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CompanyApi {

    /** The leave-message fee: 5 points or 1 刨币 (PushGuestbookActivity takes the same off its cache). */
    static final int MSG_POINTS = 5;
    static final int MSG_PB = 1;

    static void register(PaokeServer server) {
        Store store = server.store;

        // 地图上附近的公司, 带标注上的数字: 1 寻找帮助的需求数, 2 我是高手的供应数, 3 口碑数
        server.route("ExpInfo/getCompany", req -> {
            req.user();
            LatLng here = new LatLng(req.dbl("latitude"), req.dbl("longitude"));
            double distance = req.dbl("distance");
            String type = req.opt("type", "1");
            List<Row> out = new ArrayList<>();
            for (Row c : store.all("company", r -> "1".equals(r.str("isExamine")))) {
                if (DistanceUtil.getDistance(here, at(c)) > distance) {
                    continue;
                }
                int count = "3".equals(type)
                        ? praises(store, c.str("id"), "1")
                        : store.all("expr", e -> c.str("id").equals(e.str("cpId")) && type.equals(e.str("type")) && isOpen(e)).size();
                out.add(c.without().with("count", String.valueOf(count)));
            }
            return out;
        });
        server.route("ExpInfo/searchCompany", req -> {
            req.user();
            String name = req.str("cpName");
            String city = cityName(req.opt("city", ""));
            return store.all("company", c -> "1".equals(c.str("isExamine")) && c.str("cpName").contains(name)
                    && (city.isEmpty() || cityName(c.str("city")).isEmpty() || city.equals(cityName(c.str("city")))));
        });

        server.route("SearchHistory/search", req -> {
            Row user = req.user();
            String content = req.str("searchContent");
            store.table("searchHistory").removeIf(r -> user.str("id").equals(r.str("userId")) && content.equals(r.str("searchContent")));
            store.insert("searchHistory", new Row().with("userId", user.str("id")).with("searchContent", content)
                    .with("searchDate", Store.now()));
            return null;
        });
        server.route("SearchHistory/listSearchHistory", req -> {
            Row user = req.user();
            List<Row> out = store.all("searchHistory", r -> user.str("id").equals(r.str("userId")));
            Collections.reverse(out);
            return out;
        });
        server.route("SearchHistory/cleanSearchHistory", req -> {
            Row user = req.user();
            store.table("searchHistory").removeIf(r -> user.str("id").equals(r.str("userId")));
            return null;
        });

        server.route("Company/checkCompany", req -> {
            req.user();
            Row c = byName(store, req.str("cpName"));
            if (c == null) {
                throw new PaokeServer.ApiError("该公司不存在");
            }
            return c;
        });
        server.route("Company/getCompanyById", req -> {
            req.user();
            Row c = store.get("company", req.str("cpId"), "该公司不存在");
            return c.without().with("cpId", c.str("id")).with("leaveMsgCount", praises(store, c.str("id"), "2"));
        });
        server.route("Company/publishCompany", req -> {
            Row user = req.user();
            String name = req.str("cpName");
            if (byName(store, name) != null) {
                throw new PaokeServer.ApiError("该公司已存在");
            }
            add(store, user, req, "0");
            return null;
        });
        server.route("Company/companyECC", req -> {
            Row user = req.user();
            Row c = store.get("company", req.str("cpId"), "该公司不存在");
            store.insert("companyEcc", new Row().with("userId", user.str("id")).with("cpId", c.str("id"))
                    .with("cpName", req.opt("cpName", c.str("cpName"))).with("address", req.opt("address", c.str("address")))
                    .with("latitude", req.dbl("latitude", 0)).with("longitude", req.dbl("longitude", 0))
                    .with("errorDesc", req.str("errorDesc")).with("isExamine", "0").with("createDate", Store.now()));
            return null;
        });
        // 猜你喜欢: 用户还没关注的已通过公司, 离 cpId 那家近的在前
        server.route("Company/recommend", req -> {
            Row user = req.user();
            Row near = store.byId("company", req.opt("cpId", ""));
            List<Row> out = store.all("company", c -> "1".equals(c.str("isExamine")) && (near == null || c != near)
                    && focus(store, user, c) == null);
            if (near != null) {
                out.sort(Comparator.comparingDouble(c -> DistanceUtil.getDistance(at(near), at(c))));
            }
            return out.size() > 10 ? new ArrayList<>(out.subList(0, 10)) : out;
        });

        server.route("Focus/isFocus", req -> {
            Row user = req.user();
            Row c = byName(store, req.str("cpName"));
            return c != null && focus(store, user, c) != null;
        });
        // 关注/取消关注, 回答之后是否关注着
        server.route("Focus/userFocus", req -> {
            Row user = req.user();
            Row c = company(store, user, req);
            Row f = focus(store, user, c);
            if (f != null) {
                store.table("focus").remove(f);
                user.put("focusCount", Math.max(0, user.integer("focusCount") - 1));
                return false;
            }
            follow(store, user, c);
            return true;
        });
        server.route("Focus/focusMutiplCp", req -> {
            Row user = req.user();
            for (String id : req.str("cpIds").split(",")) {
                Row c = store.get("company", id.trim(), "该公司不存在");
                if (focus(store, user, c) == null) {
                    follow(store, user, c);
                }
            }
            return null;
        });

        // 公司页的需求(1)或供应(2)
        server.route("ExpInfo/getExpInfo", req -> {
            req.user();
            String cpId = req.str("cpId");
            String type = req.str("type");
            List<Row> out = new ArrayList<>();
            for (Row e : store.all("expr", e -> cpId.equals(e.str("cpId")) && type.equals(e.str("type")) && isOpen(e))) {
                out.add(0, AccountApi.withAuthor(store, e.without()));
            }
            return out;
        });
        // 一条需求或供应的详情 (MyConst.getExpInfoDetails / detailpush); 已被接单或关闭的: code 1, 空的 result
        server.route("ExpInfo/detail", req -> {
            req.user();
            Row e = store.byId("expr", req.str("exprId"));
            if (e == null || !isOpen(e)) {
                return null;
            }
            Row detail = e.without();
            detail.putAll(AccountApi.party(store, store.byId("user", e.str("userId"))));
            return detail;
        });
        // 口碑(1)或留言(2), 新的在前
        server.route("ExpInfo/getPublicPraise", req -> {
            req.user();
            String cpId = req.str("cpId");
            String type = req.str("type");
            List<Row> out = new ArrayList<>();
            for (Row p : store.all("praise", p -> cpId.equals(p.str("cpId")) && type.equals(p.str("type")))) {
                out.add(0, AccountApi.withAuthor(store, p.without()));
            }
            return out;
        });
        server.route("Publish/leaveMsgFee", req -> {
            req.user();
            return new Row().with("reqPoints", MSG_POINTS).with("reqPB", MSG_PB);
        });
        // 发布口碑(1, 0-100 分, 免费, 每人每家一条, 再评替换)或留言(2, 付积分或刨币, 要支付密码)
        server.route("Publish/publicPraise", req -> {
            Row user = req.user();
            String type = req.str("type");
            Row row = new Row().with("userId", user.str("id")).with("type", type).with("latitude", req.dbl("latitude", 0))
                    .with("longitude", req.dbl("longitude", 0)).with("commentDate", Store.now());
            if ("1".equals(type)) {
                int grade = req.integer("grade", -1);
                if (grade < 0 || grade > 100) {
                    throw new PaokeServer.ApiError("评分应在0到100之间");
                }
                Row c = company(store, user, req);
                store.table("praise").removeIf(p -> c.str("id").equals(p.str("cpId")) && user.str("id").equals(p.str("userId"))
                        && "1".equals(p.str("type")));
                store.insert("praise", row.with("cpId", c.str("id")).with("cpName", c.str("cpName"))
                        .with("address", c.str("address")).with("grade", grade).with("comment", req.opt("comment", "")));
                List<Row> reviews = store.all("praise", p -> c.str("id").equals(p.str("cpId")) && "1".equals(p.str("type")));
                double sum = 0;
                for (Row p : reviews) {
                    sum += p.num("grade");
                }
                c.put("praiseCount", reviews.size());
                c.put("grade", String.valueOf(Math.round(sum / reviews.size())));
                for (Row f : store.all("focus", f -> c.str("id").equals(f.str("cpId")) && !user.str("id").equals(f.str("userId")))) {
                    store.message(f.str("userId"), "0", "您关注的公司“" + c.str("cpName") + "”有了新的口碑评分", c.str("id"));
                }
            } else if ("2".equals(type)) {
                String comment = req.str("comment");
                String payWay = req.str("payWay");
                WalletApi.checkPayPassword(user, req);
                Row c = company(store, user, req);
                if ("1".equals(payWay)) {
                    store.points(user, MSG_POINTS, true, "12");
                } else if ("2".equals(payWay)) {
                    store.trade(user, MSG_PB, true, "1");
                } else {
                    throw new PaokeServer.ApiError("支付方式错误");
                }
                store.insert("praise", row.with("cpId", c.str("id")).with("cpName", c.str("cpName"))
                        .with("address", c.str("address")).with("grade", 0).with("comment", comment).with("payWay", payWay));
            } else {
                throw new PaokeServer.ApiError("类型错误");
            }
            return null;
        });
    }

    /** A company by its exact name, refused ones left out. */
    static Row byName(Store store, String cpName) {
        return store.find("company", c -> cpName.equals(c.str("cpName")) && !"2".equals(c.str("isExamine")));
    }

    /**
     * The company the request names (cpName, with address, city, latitude, longitude as the app sends them for a
     * place it found on the map); a place not yet known becomes a passed company.
     */
    static Row company(Store store, Row user, Req req) {
        Row c = byName(store, req.str("cpName"));
        return c != null ? c : add(store, user, req, "1");
    }

    private static Row add(Store store, Row user, Req req, String isExamine) {
        return store.insert("company", new Row().with("cpName", req.str("cpName")).with("address", req.opt("address", ""))
                .with("city", req.opt("city", "")).with("latitude", req.dbl("latitude", 0))
                .with("longitude", req.dbl("longitude", 0)).with("grade", "0").with("praiseCount", 0)
                .with("createUserId", user.str("id")).with("isExamine", isExamine).with("createDate", Store.now()));
    }

    static Row focus(Store store, Row user, Row company) {
        return store.find("focus", f -> user.str("id").equals(f.str("userId")) && company.str("id").equals(f.str("cpId")));
    }

    private static void follow(Store store, Row user, Row company) {
        store.insert("focus", new Row().with("userId", user.str("id")).with("cpId", company.str("id"))
                .with("focusDate", Store.now()));
        user.put("focusCount", user.integer("focusCount") + 1);
    }

    /** A release others may still take, as the home list shows them: open and paid (a supply is paid when published). */
    static boolean isOpen(Row expr) {
        return "0".equals(expr.str("isClose")) && "1".equals(expr.str("isPay"));
    }

    /** A city name without its trailing 市, as the app shows it. */
    private static String cityName(String city) {
        return city == null ? "" : city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** The number of a company's reviews (type 1) or leave-messages (type 2). */
    static int praises(Store store, String cpId, String type) {
        return store.all("praise", p -> String.valueOf(cpId).equals(p.str("cpId")) && type.equals(p.str("type"))).size();
    }

    private static LatLng at(Row c) {
        return new LatLng(c.num("latitude"), c.num("longitude"));
    }
}
