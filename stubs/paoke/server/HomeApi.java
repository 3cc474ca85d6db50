// Part of the replacement server (see PaokeServer): the home list (banners, hot searches, experts,
// guestbook), a user's follows and the companies and corrections a user sent in.
package paoke.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class HomeApi {

    // 轮播图目录: 标题和底色
    private static final String[] BANNERS = {"跑客，找到懂行的人", "发布需求，高手来帮", "口碑留言，了解公司"};
    private static final int[] BANNER_COLORS = {0x2f7cf6, 0xff8800, 0x19b36b};

    static void register(PaokeServer server) {
        Store store = server.store;
        for (int i = 0; i < BANNERS.length; i++) {
            store.insert("banner", new Row().with("title", BANNERS[i]).with("sort", i + 1).with("state", "1")
                    .with("imageUrl", store.saveFile(png(BANNER_COLORS[i]), ".png")));
        }

        server.route("Banner/list", req -> {
            req.user();
            List<Row> banners = store.all("banner", r -> "1".equals(r.str("state")));
            banners.sort(Comparator.comparingInt(r -> r.integer("sort")));
            return banners;
        });
        // 热搜: 所有用户搜过的词, 搜得最多的在前 (同样多时最近搜的在前)
        server.route("HotSearch/list", req -> {
            req.user();
            Map<String, Row> words = new LinkedHashMap<>();
            for (Row h : newestFirst(store.all("searchHistory", r -> true), "searchDate")) {
                String word = h.str("searchContent") == null ? "" : h.str("searchContent").trim();
                if (!word.isEmpty()) {
                    Row w = words.computeIfAbsent(word, k -> new Row().with("keywords", k).with("count", 0));
                    w.put("count", w.integer("count") + 1);
                }
            }
            List<Row> list = new ArrayList<>(words.values());
            list.sort((a, b) -> b.integer("count") - a.integer("count"));
            return page(list, req, 4);
        });
        // 高手列表: 打开着且已发布(赏金已托管)的需求(type 1)或供应(type 2), 新的在前
        server.route("Expr/list", req -> {
            req.user();
            String type = req.str("type");
            List<Row> list = new ArrayList<>();
            for (Row e : newestFirst(store.all("expr", r -> type.equals(r.str("type")) && "0".equals(r.str("isClose"))
                    && !"0".equals(r.str("isPay")) && !"-1".equals(r.str("isPay"))), "createDate")) {
                Row row = withCompany(store, e.without(), e.str("cpId"));
                Row user = store.byId("user", e.str("userId"));
                row.put("headImg", user == null ? "" : user.str("headImg"));
                row.put("nickName", user == null ? "" : user.str("nickName"));
                list.add(row);
            }
            return page(list, req, 10);
        });
        // 口碑留言: 所有评价和留言, 新的在前, 带上公司的评分、评分人数和留言数
        server.route("Praise/list", req -> {
            req.user();
            List<Row> list = new ArrayList<>();
            for (Row p : newestFirst(store.all("praise", r -> true), "commentDate")) {
                list.add(withCompany(store, p.without(), p.str("cpId")));
            }
            return page(list, req, 15);
        });

        server.route("Focus/listFocus", req -> page(follows(store, req.user()), req, 10));
        server.route("Focus/focusMap", req -> follows(store, req.user()));

        server.route("Company/myAddCompany", req -> {
            String userId = req.user().str("id");
            return newestFirst(store.all("company", r -> userId.equals(r.str("createUserId"))), "createDate");
        });
        server.route("Company/myAddCpEcc", req -> {
            String userId = req.user().str("id");
            return newestFirst(store.all("companyEcc", r -> userId.equals(r.str("userId"))), "createDate");
        });
    }

    /** The user's followed companies, last followed first: the company's fields and focusDate. */
    private static List<Row> follows(Store store, Row user) {
        List<Row> list = new ArrayList<>();
        for (Row f : newestFirst(store.all("focus", r -> user.str("id").equals(r.str("userId"))), "focusDate")) {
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
        row.put("leaveMsgCount", store.all("praise", r -> String.valueOf(cpId).equals(r.str("cpId"))
                && "2".equals(r.str("type"))).size());
        return row;
    }

    /** Rows by the date field, newest first (those without a date last); of the same date, the last stored first. */
    private static List<Row> newestFirst(List<Row> rows, String dateKey) {
        List<Row> list = new ArrayList<>(rows);
        Collections.reverse(list);
        list.sort(Comparator.comparing((Row r) -> r.str(dateKey) == null ? "" : r.str(dateKey)).reversed());
        return list;
    }

    /** One page of the list (pageNumber from 1; a smaller one counts as 1), with the paging fields. */
    static Row page(List<Row> all, Req req, int defaultSize) {
        int size = Math.max(1, req.integer("pageSize", defaultSize));
        int number = Math.max(1, req.integer("pageNumber", 1));
        int totalPage = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.min(all.size(), (number - 1) * size);
        return new Row().with("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))))
                .with("pageNumber", number).with("pageSize", size).with("totalPage", totalPage)
                .with("totalRow", all.size()).with("firstPage", number == 1).with("lastPage", number >= totalPage);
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
