// Part of the replacement server (see PaokeServer): publishing requirements and supplies (table "expr"),
// their deposits, the publisher's own list of them, and the user's own reviews and leave-messages.
// A requirement (type "1") holds its reward as a deposit: enableBalance is the money held, couponAmount
// the coupon used on it; it is paid (isPay "1") while the two cover the price, "-1" once a raised price
// is no longer covered, "0" before any deposit. A supply (type "2") needs no deposit.
package paoke.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PublishApi {

    /** Points for publishing (or reopening) a requirement or a supply, taken back when it is closed. */
    static final int POINTS = 10;

    static void register(PaokeServer server) {
        Store store = server.store;
        // The hints of the publish screen, by its type: 1 requirement, 2 supply, 3 review.
        store.insert("document", new Row().with("type", "1")
                .with("content", "请写明您需要的帮助，如：认识这家企业的采购负责人，或了解它的供应商要求")
                .with("priceDoc", "（建议20-200刨币），1刨币=1人民币"));
        store.insert("document", new Row().with("type", "2")
                .with("content", "请写明您能提供的帮助，如：引荐这家企业的负责人，或分享与它合作的经验")
                .with("priceDoc", "（建议100-2000刨币，1刨币=1人民币）"));
        store.insert("document", new Row().with("type", "3")
                .with("content", "说说您对这家企业的印象")
                .with("priceDoc", ""));

        server.route("CommonAPI/document", req -> {
            String type = req.opt("type", "1");
            Row doc = store.find("document", r -> type.equals(r.str("type")));
            if (doc == null) {
                throw new PaokeServer.ApiError("没有该类文档");
            }
            return doc;
        });
        server.route("Publish/publishRequire", req -> new Row().with("requireId", publish(store, req, "1").str("id")));
        server.route("Publish/publishSupply", req -> publish(store, req, "2"));

        // A Ping++ charge for a requirement's deposit, or for the sheet that sheetId (or requireId) names.
        server.route("Publish/payDeposit", req -> {
            Row user = req.user();
            String requireId = req.opt("requireId", "");
            if (store.byId("expr", requireId) != null) {
                Row expr = ownRequirement(store.own("expr", requireId, user, "发布不存在"));
                double due = due(expr, coupon(store, req, user, expr));
                return store.charge(req.str("channel"), requireId, due, "刨客托管赏金");
            }
            String sheetId = store.get("sheet", req.opt("sheetId", requireId), "订单不存在").str("id");
            return store.charge(req.str("channel"), sheetId, req.dbl("amount"), "刨客托管赏金");
        });
        // The deposit paid from the balance after the pay password: what the price still lacks.
        server.route("Publish/pbPaymentDeposit", req -> {
            Row user = req.user();
            Row expr = ownRequirement(store.own("expr", req.str("requireId"), user, "发布不存在"));
            WalletApi.checkPayPassword(user, req);
            Row coupon = coupon(store, req, user, expr);
            double due = due(expr, coupon);
            store.trade(user, due, true, "5");
            if (coupon != null) {
                coupon.put("used", "1");
                expr.put("couponAmount", (int) coupon.num("couponVal"));
            }
            expr.put("enableBalance", Math.round((expr.num("enableBalance") + due) * 100) / 100.0);
            boolean wasPaid = !"0".equals(expr.str("isPay"));
            expr.put("isPay", "1");
            store.table("msg").removeIf(m -> "30".equals(m.str("type")) && expr.str("id").equals(m.str("idValue")));
            if (!wasPaid) {
                notifyFollowers(store, expr);
            }
            return null;
        });

        server.route("ExpInfo/getOwnExpr", req -> {
            Row user = req.user();
            String type = req.opt("type", "1");
            List<Row> list = store.all("expr", r -> user.str("id").equals(r.str("userId")) && type.equals(r.str("type")));
            Collections.reverse(list);
            return list;
        });
        server.route("ExpInfo/ownExprDetail", req -> store.own("expr", req.str("exprId"), req.user(), "发布不存在"));
        server.route("ExpInfo/closeExpr", req -> {
            Row user = req.user();
            Row expr = store.own("expr", req.str("exprId"), user, "发布不存在");
            if ("1".equals(expr.str("isClose"))) {
                throw new PaokeServer.ApiError("该发布已关闭");
            }
            expr.put("isClose", "1");
            int points = Math.min(POINTS, user.integer("points"));
            if (points > 0) {
                store.points(user, points, true, "1".equals(expr.str("type")) ? "9" : "10");
            }
            return null;
        });
        server.route("ExpInfo/openExpr", req -> {
            Row user = req.user();
            Row expr = store.own("expr", req.str("exprId"), user, "发布不存在");
            if ("0".equals(expr.str("isClose"))) {
                throw new PaokeServer.ApiError("该发布已开启");
            }
            expr.put("isClose", "0");
            store.points(user, POINTS, false, expr.str("type"));
            return null;
        });
        // Only a closed release may be deleted; the deposit it still holds goes back to the balance.
        server.route("ExpInfo/deleteExpr", req -> {
            Row user = req.user();
            Row expr = store.own("expr", req.str("exprId"), user, "发布不存在");
            if ("0".equals(expr.str("isClose"))) {
                throw new PaokeServer.ApiError("该任务状态为打开，无法删除");
            }
            if (expr.num("enableBalance") > 0) {
                store.trade(user, expr.num("enableBalance"), false, "4");
            }
            store.table("expr").remove(expr);
            store.table("msg").removeIf(m -> "30".equals(m.str("type")) && expr.str("id").equals(m.str("idValue")));
            return null;
        });
        // A new price: a paid requirement is short of deposit if it rose above what is held, and the
        // money held above a lowered price goes back to the balance.
        server.route("ExpInfo/updateExpr", req -> {
            Row user = req.user();
            Row expr = store.own("expr", req.str("exprId"), user, "发布不存在");
            double price = req.dbl("price");
            if (price <= 0) {
                throw new PaokeServer.ApiError("金额必须大于0");
            }
            expr.put("price", price);
            if ("1".equals(expr.str("type")) && !"0".equals(expr.str("isPay"))) {
                double excess = expr.num("enableBalance") - Math.max(0, price - expr.num("couponAmount"));
                if (excess > 0) {
                    store.trade(user, excess, false, "4");
                    expr.put("enableBalance", Math.round((expr.num("enableBalance") - excess) * 100) / 100.0);
                }
                expr.put("isPay", expr.num("enableBalance") + expr.num("couponAmount") >= price - 1e-9 ? "1" : "-1");
            }
            return null;
        });
        // The user's own reviews (type 1) or leave-messages (type 2), newest first.
        server.route("ExpInfo/getOwnPraise", req -> {
            Row user = req.user();
            String type = req.opt("type", "1");
            List<Row> list = store.all("praise", r -> user.str("id").equals(r.str("userId")) && type.equals(r.str("type")));
            Collections.reverse(list);
            return list;
        });
    }

    private static Row publish(Store store, Req req, String type) {
        Row user = req.user();
        String cpName = req.opt("cpName", null);
        if (cpName == null) {
            throw new PaokeServer.ApiError("请选择公司");
        }
        double price;
        try {
            price = Double.parseDouble(req.opt("price", "0"));
        } catch (NumberFormatException e) {
            throw new PaokeServer.ApiError("请输入金额");
        }
        if (price <= 0) {
            throw new PaokeServer.ApiError("金额必须大于0");
        }
        String content = req.opt("content", null);
        if (content == null) {
            throw new PaokeServer.ApiError("请输入备注");
        }
        String taskDate = req.opt("taskDate", null);
        if (taskDate == null) {
            throw new PaokeServer.ApiError("请选择任务时间");
        }
        if (taskDate.compareTo(Store.now().substring(0, 10)) < 0) {
            throw new PaokeServer.ApiError("任务截止日期已过");
        }
        Row company = CompanyApi.company(store, user, req);
        Row expr = store.insert("expr", new Row().with("userId", user.str("id"))
                .with("type", type).with("cpId", company.str("id")).with("cpName", cpName)
                .with("address", company.str("address")).with("latitude", company.num("latitude"))
                .with("longitude", company.num("longitude")).with("title", cpName).with("content", content)
                .with("price", price).with("taskDate", taskDate).with("createDate", Store.now())
                .with("isClose", "0").with("isPay", "1".equals(type) ? "0" : "1")
                .with("isLine", req.opt("isLine", "1")).with("offer", req.opt("offer", "1"))
                .with("enableBalance", 0.0).with("couponAmount", 0));
        store.points(user, POINTS, false, type);
        if ("1".equals(type)) {
            store.message(user.str("id"), "30", "您在" + cpName + "发布的寻找帮助还未托管赏金", expr.str("id"));
        } else {
            notifyFollowers(store, expr);
        }
        return expr;
    }

    /** Type 1/2 messages to the users following the release's company, the publisher left out. */
    private static void notifyFollowers(Store store, Row expr) {
        String type = expr.str("type");
        List<String> sent = new ArrayList<>();
        for (Row focus : store.all("focus", r -> expr.str("cpId").equals(r.str("cpId")))) {
            String userId = focus.str("userId");
            if (userId.equals(expr.str("userId")) || sent.contains(userId)) {
                continue;
            }
            sent.add(userId);
            store.message(userId, type, "您关注的" + expr.str("cpName") + "有新的"
                    + ("1".equals(type) ? "寻找帮助" : "提供帮助") + "：" + expr.str("content"), expr.str("id"));
        }
    }

    /** An own requirement that is still open. */
    private static Row ownRequirement(Row expr) {
        if (!"1".equals(expr.str("type"))) {
            throw new PaokeServer.ApiError("提供帮助无需托管赏金");
        }
        if ("1".equals(expr.str("isClose"))) {
            throw new PaokeServer.ApiError("该发布已关闭");
        }
        return expr;
    }

    /** The coupon the request names, if it may be used on this requirement. */
    private static Row coupon(Store store, Req req, Row user, Row expr) {
        if (req.opt("couponId", null) != null && expr.num("couponAmount") > 0) {
            throw new PaokeServer.ApiError("该发布已使用过代金券");
        }
        return WalletApi.coupon(store, req, user, expr.num("price"));
    }

    /** What the requirement's deposit still lacks, with the coupon given. */
    private static double due(Row expr, Row coupon) {
        double due = expr.num("price") - expr.num("enableBalance") - expr.num("couponAmount")
                - (coupon == null ? 0 : coupon.num("couponVal"));
        if (due <= 1e-9) {
            throw new PaokeServer.ApiError("赏金已托管，无需支付");
        }
        return Math.round(due * 100) / 100.0;
    }
}
