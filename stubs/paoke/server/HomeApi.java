// Part of the replacement server (see PaokeServer): the home list (banners, hot searches, experts,
// guestbook), a user's follows and the companies and corrections a user sent in.
package paoke.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class HomeApi {

    // 轮播图的底色
    private static final int[] BANNER_COLORS = {0x2f7cf6, 0xff8800, 0x19b36b};

    static void register(PaokeServer server) {
        Store store = server.store;
        for (int rgb : BANNER_COLORS) {
            store.insert("banner", new Row().with("imageUrl", store.saveFile(png(rgb), ".png")));
        }

        server.route("Banner/list", req -> {
            req.user();
            return store.table("banner");
        });
        // 热搜: 所有用户搜过的词, 搜得最多的在前 (同样多时最近搜的在前)
        server.route("HotSearch/list", req -> {
            req.user();
            Map<String, Row> words = new LinkedHashMap<>();
            for (Row h : Store.newestFirst(store.table("searchHistory"), "searchDate")) {
                String word = h.str("searchContent") == null ? "" : h.str("searchContent").trim();
                if (!word.isEmpty()) {
                    Row w = words.computeIfAbsent(word, k -> new Row().with("keywords", k).with("count", 0));
                    w.put("count", w.integer("count") + 1);
                }
            }
            List<Row> list = new ArrayList<>(words.values());
            list.sort((a, b) -> b.integer("count") - a.integer("count"));
            return req.page(list, 4);
        });
        // 高手列表: 打开着且已发布(赏金已托管)的需求(type 1)或供应(type 2), 新的在前
        server.route("Expr/list", req -> {
            req.user();
            String type = req.str("type");
            List<Row> list = new ArrayList<>();
            List<Row> open = store.all("expr", r -> type.equals(r.str("type")) && CompanyApi.isOpen(r));
            for (Row e : Store.newestFirst(open, "createDate")) {
                list.add(withCompany(store, AccountApi.withAuthor(store, e.without()), e.str("cpId")));
            }
            return req.page(list, 10);
        });
        // 口碑留言: 所有评价和留言, 新的在前, 带上公司的评分、评分人数和留言数
        server.route("Praise/list", req -> {
            req.user();
            List<Row> list = new ArrayList<>();
            for (Row p : Store.newestFirst(store.table("praise"), "commentDate")) {
                list.add(withCompany(store, p.without(), p.str("cpId")));
            }
            return req.page(list, 15);
        });

        server.route("Focus/listFocus", req -> req.page(follows(store, req.user()), 10));
        server.route("Focus/focusMap", req -> follows(store, req.user()));

        server.route("Company/myAddCompany", req -> {
            String userId = req.user().str("id");
            return Store.newestFirst(store.all("company", r -> userId.equals(r.str("createUserId"))), "createDate");
        });
        server.route("Company/myAddCpEcc", req -> {
            String userId = req.user().str("id");
            return Store.newestFirst(store.all("companyEcc", r -> userId.equals(r.str("userId"))), "createDate");
        });
    }

    /** The user's followed companies, last followed first: the company's fields and focusDate. */
    private static List<Row> follows(Store store, Row user) {
        List<Row> list = new ArrayList<>();
        for (Row f : Store.newestFirst(store.all("focus", r -> user.str("id").equals(r.str("userId"))), "focusDate")) {
            Row cp = store.byId("company", f.str("cpId"));
            if (cp != null) {
                list.add(new Row().with("id", f.str("id")).with("cpId", cp.str("id")).with("cpName", cp.str("cpName"))
                        .with("address", cp.str("address")).with("latitude", cp.num("latitude"))
                        .with("longitude", cp.num("longitude")).with("focusDate", f.str("focusDate")));
            }
        }
        return list;
    }

    /** Adds the company's grade, praiseCount and leaveMsgCount to a row about it. */
    private static Row withCompany(Store store, Row row, String cpId) {
        Row cp = store.byId("company", cpId);
        row.put("grade", cp == null || cp.str("grade") == null || cp.str("grade").isEmpty() ? 0 : cp.num("grade"));
        row.put("praiseCount", cp == null ? 0 : cp.integer("praiseCount"));
        row.put("leaveMsgCount", CompanyApi.praises(store, cpId, "2"));
        return row;
    }

    /** A small banner image of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
