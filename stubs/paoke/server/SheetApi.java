// Part of the replacement server (see PaokeServer): orders ("sheets"), their comments and complaints.
// A sheet is made from someone's release (table "expr"): from a requirement (type "1") by the helper who
// offers (supplyCreateSheet), from a supply (type "2") by the asker who takes it (requireCreateSheet).
// createUserId made it, exprUserId published the release. The payer is the requirement's publisher or the
// supply's taker; the other party is the helper. The states, as the app reads them:
//   0 waiting for the payer to put the reward in escrow (pbPayment; or confirmSupplySheet, which takes it
//     from the requirement's deposit); the publisher may refuse it (cancelSheet) -> -1
//   1 held; the helper does the task (completeSheet) -> 2; the payer may pay at once (confirmPaymet) -> 3
//   2 done; the payer pays (confirmPaymet) -> 3, or complains -> -2 (cancelComplain goes back)
//   3 paid; the first comment makes it 4 (by the payer) or 5 (by the helper), the second 6
//  -1 void: refused, or not held / not done before expireDate (a held reward then goes back to the payer)
package paoke.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class SheetApi {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    static void register(PaokeServer server) {
        Store store = server.store;

        server.route("Sheet/supplyCreateSheet", req -> create(store, req.user(), req.str("requireId"), "1"));
        server.route("Sheet/requireCreateSheet", req -> create(store, req.user(), req.str("supplyId"), "2"));

        // Type 1: where the user pays (需求单); type 2: where the user helps (供应单). Newest first.
        server.route("Sheet/listSheet", req -> {
            Row me = req.user();
            boolean paying = req.integer("type", 1) == 1;
            List<Row> mine = new ArrayList<>();
            for (Row sheet : store.table("sheet")) {
                expire(store, sheet);
                if (me.str("id").equals(paying ? payer(sheet) : helper(sheet))) {
                    mine.add(view(store, sheet, me));
                }
            }
            Collections.reverse(mine);
            return req.page(mine, 10);
        });
        server.route("Sheet/detail", req -> {
            Row me = req.user();
            return view(store, sheet(store, req, me), me);
        });
        // The sheets between the user and the one chatted with, and that user.
        server.route("Sheet/chatSheet", req -> {
            Row me = req.user();
            Row other = store.get("user", req.str("customerId"), "用户不存在");
            List<String> pair = Arrays.asList(me.str("id"), other.str("id"));
            List<Row> sheets = new ArrayList<>();
            for (Row sheet : store.table("sheet")) {
                expire(store, sheet);
                if (!sheet.str("createUserId").equals(sheet.str("exprUserId"))
                        && pair.contains(sheet.str("createUserId")) && pair.contains(sheet.str("exprUserId"))) {
                    sheets.add(view(store, sheet, me));
                }
            }
            return new Row().with("sheets", sheets).with("user", AccountApi.party(store, other));
        });

        // The requirement's publisher takes a helper's offer; the reward comes out of the deposit.
        server.route("Sheet/confirmSupplySheet", req -> {
            Row me = req.user();
            Row sheet = sheet(store, req, me);
            if (!"1".equals(sheet.str("type")) || !me.str("id").equals(sheet.str("exprUserId"))) {
                throw new PaokeServer.ApiError("无权操作该订单");
            }
            state(sheet, "0");
            Row expr = store.byId("expr", sheet.str("exprId"));
            double amount = sheet.num("amount");
            double coupon = expr == null ? 0 : Math.min(expr.num("couponAmount"), amount);
            if (expr == null || "0".equals(expr.str("isPay")) || expr.num("enableBalance") + coupon < amount - 1e-9) {
                throw new PaokeServer.ApiError("托管赏金不足，请先托管赏金");
            }
            expr.put("couponAmount", (int) (expr.num("couponAmount") - coupon));
            expr.put("enableBalance", Math.round((expr.num("enableBalance") - (amount - coupon)) * 100) / 100.0);
            expr.put("isPay", expr.num("enableBalance") + expr.num("couponAmount") >= expr.num("price") - 1e-9 ? "1" : "-1");
            hold(store, sheet, "对方已确认订单，赏金已托管，请尽快完成任务");
            return null;
        });
        // The release's publisher refuses the sheet made from it.
        server.route("Sheet/cancelSheet", req -> {
            Row me = req.user();
            Row sheet = sheet(store, req, me);
            if (!me.str("id").equals(sheet.str("exprUserId"))) {
                throw new PaokeServer.ApiError("无权操作该订单");
            }
            state(sheet, "0");
            sheet.put("status", "-1");
            tell(store, sheet, sheet.str("createUserId"), "对方拒绝了您的订单");
            return null;
        });
        server.route("Sheet/updateSheet", req -> {
            Row me = req.user();
            Row sheet = payerSheet(store, req, me);
            String taskDate = req.opt("taskDate", null);
            String updateAmount = req.opt("updateAmount", null);
            if (taskDate == null && updateAmount == null) {
                throw new PaokeServer.ApiError("缺少参数updateAmount");
            }
            if (updateAmount != null) {
                state(sheet, "0");
                double amount = req.dbl("updateAmount");
                if (amount <= 0) {
                    throw new PaokeServer.ApiError("金额必须大于0");
                }
                sheet.put("amount", amount);
            }
            if (taskDate != null) {
                state(sheet, "0", "1");
                sheet.put("taskDate", taskDate);
            }
            tell(store, sheet, helper(sheet), "对方修改了订单：" + sheet.num("amount") + " 刨币，任务时间 " + sheet.str("taskDate"));
            return view(store, sheet, me);
        });

        // The reward put in escrow from the balance, after the pay password (and with a coupon, if any).
        server.route("Sheet/pbPayment", req -> {
            Row me = req.user();
            Row sheet = payerSheet(store, req, me);
            state(sheet, "0");
            WalletApi.checkPayPassword(me, req);
            double due = sheet.num("amount");
            Row coupon = WalletApi.coupon(store, req, me, due);
            if (coupon != null) {
                due = Math.round((due - coupon.num("couponVal")) * 100) / 100.0;
            }
            store.trade(me, due, true, "5");
            if (coupon != null) {
                coupon.put("used", "1");
            }
            hold(store, sheet, "对方已托管赏金，请尽快完成任务");
            return view(store, sheet, me);
        });
        // A Ping++ charge: nothing on this machine ever pays it, so the sheet stays as it is.
        server.route("Sheet/payment", req -> {
            Row sheet = payerSheet(store, req, req.user());
            state(sheet, "0");
            return store.charge(req.str("channel"), sheet.str("orderNo"), sheet.num("amount"), "刨客托管赏金");
        });
        server.route("Sheet/completeSheet", req -> {
            Row me = req.user();
            Row sheet = sheet(store, req, me);
            if (!me.str("id").equals(helper(sheet))) {
                throw new PaokeServer.ApiError("无权操作该订单");
            }
            state(sheet, "1");
            String payDesc = req.opt("payDesc", "");
            String busiCardUrl = req.opt("busiCardUrl", "");
            if (payDesc.isEmpty() && busiCardUrl.isEmpty()) {
                throw new PaokeServer.ApiError("请输入任务内容或上传名片！");
            }
            sheet.with("payDesc", payDesc).with("busiCardUrl", busiCardUrl).with("status", "2")
                    .with("completeDate", Store.now());
            tell(store, sheet, payer(sheet), "对方已完成任务，请确认付款");
            return view(store, sheet, me);
        });
        // The held reward goes to the helper.
        server.route("Sheet/confirmPaymet", req -> {
            Row me = req.user();
            Row sheet = payerSheet(store, req, me);
            state(sheet, "1", "2");
            WalletApi.checkPayPassword(me, req);
            store.trade(store.byId("user", helper(sheet)), sheet.num("amount"), false, "1");
            sheet.put("status", "3");
            if (sheet.str("completeDate") == null) {
                sheet.put("completeDate", Store.now());
            }
            tell(store, sheet, helper(sheet), "对方已确认付款，" + sheet.num("amount") + " 刨币已到账");
            return view(store, sheet, me);
        });
        server.route("Payment/remindPay", req -> {
            Row me = req.user();
            Row sheet = sheet(store, req, me);
            if (!me.str("id").equals(helper(sheet))) {
                throw new PaokeServer.ApiError("无权操作该订单");
            }
            state(sheet, "0", "2");
            return tell(store, sheet, payer(sheet), "0".equals(sheet.str("status"))
                    ? "对方提醒您尽快托管赏金" : "对方已完成任务，提醒您尽快确认付款");
        });
        server.route("Sheet/remindComplete", req -> {
            Row me = req.user();
            Row sheet = payerSheet(store, req, me);
            state(sheet, "1");
            return tell(store, sheet, helper(sheet), "对方提醒您尽快完成任务");
        });

        server.route("Comment/publishComment", req -> {
            Row me = req.user();
            Row sheet = sheet(store, req, me);
            state(sheet, "3", "4", "5");
            String sheetId = sheet.str("id");
            if (store.find("comment", c -> sheetId.equals(c.str("sheetId")) && me.str("id").equals(c.str("commentUserId"))) != null) {
                throw new PaokeServer.ApiError("您已评价过该订单");
            }
            double star = req.dbl("star");
            if (star <= 0 || star > 5) {
                throw new PaokeServer.ApiError("评分错误");
            }
            String other = other(sheet, me);
            store.insert("comment", new Row().with("sheetId", sheetId).with("commentUserId", me.str("id"))
                    .with("toUserId", other).with("name", me.str("nickName")).with("headImg", me.str("headImg"))
                    .with("content", req.str("content")).with("star", star).with("commentDate", Store.now()));
            sheet.put("status", !"3".equals(sheet.str("status")) ? "6" : me.str("id").equals(payer(sheet)) ? "4" : "5");
            tell(store, sheet, other, "对方评价了订单");
            return null;
        });
        server.route("Comment/listComment", req -> {
            Row me = req.user();
            String sheetId = sheet(store, req, me).str("id");
            return store.all("comment", c -> sheetId.equals(c.str("sheetId")));
        });
        server.route("Comment/complain", req -> {
            Row me = req.user();
            Row sheet = sheet(store, req, me);
            String content = req.opt("content", "");
            if (content.isEmpty()) {
                throw new PaokeServer.ApiError("请输入申诉原因");
            }
            state(sheet, "1", "2");
            List<Row> imgs = new ArrayList<>();
            for (String url : req.opt("images", "").split(",")) {
                if (!url.trim().isEmpty()) {
                    imgs.add(new Row().with("imgUrl", url.trim()));
                }
            }
            store.insert("complain", new Row().with("sheetId", sheet.str("id")).with("userId", me.str("id"))
                    .with("content", content).with("complainImgs", imgs).with("complainDate", Store.now())
                    .with("prevStatus", sheet.str("status")).with("state", "0"));
            sheet.put("status", "-2");
            tell(store, sheet, other(sheet, me), "对方对订单提出了申诉");
            return null;
        });
        server.route("Comment/listComplain", req -> {
            Row complain = complain(store, sheet(store, req, req.user()));
            return new Row().with("content", complain.str("content")).with("complainDate", complain.str("complainDate"))
                    .with("complainImgs", complain.get("complainImgs"));
        });
        server.route("Comment/cancelComplain", req -> {
            Row me = req.user();
            Row sheet = sheet(store, req, me);
            Row complain = complain(store, sheet);
            if (!me.str("id").equals(complain.str("userId"))) {
                throw new PaokeServer.ApiError("只能取消自己的申诉");
            }
            complain.put("state", "1");
            sheet.put("status", complain.str("prevStatus"));
            tell(store, sheet, other(sheet, me), "对方取消了订单申诉");
            return null;
        });
    }

    private static Object create(Store store, Row me, String exprId, String type) {
        Row expr = store.byId("expr", exprId);
        if (expr == null || !type.equals(expr.str("type"))) {
            throw new PaokeServer.ApiError("该发布不存在");
        }
        if ("1".equals(expr.str("isClose"))) {
            throw new PaokeServer.ApiError("该发布已关闭");
        }
        if (me.str("id").equals(expr.str("userId"))) {
            throw new PaokeServer.ApiError("不能接自己的发布");
        }
        for (Row old : store.all("sheet", s -> exprId.equals(s.str("exprId")) && me.str("id").equals(s.str("createUserId")))) {
            expire(store, old);
            if (!"-1".equals(old.str("status"))) {
                throw new PaokeServer.ApiError("您已接过该单");
            }
        }
        String id = store.newId();
        String now = Store.now();
        Row sheet = store.insert("sheet", new Row().with("id", id)
                .with("orderNo", now.replaceAll("[^0-9]", "") + id).with("exprId", exprId).with("type", type)
                .with("title", expr.str("title")).with("cpName", expr.str("cpName")).with("content", expr.str("content"))
                .with("amount", expr.num("price")).with("status", "0").with("createDate", now)
                .with("taskDate", expr.str("taskDate")).with("expireDate", Store.later(DAY)).with("completeDate", null)
                .with("createUserId", me.str("id")).with("exprUserId", expr.str("userId")).with("busiCardUrl", "")
                .with("payDesc", "").with("isLine", expr.str("isLine")).with("offer", expr.str("offer")));
        // The requirement's publisher answers the offer on the order's own screen (message type 12).
        if ("1".equals(type)) {
            store.message(expr.str("userId"), "12", "订单" + sheet.str("orderNo") + "（" + sheet.str("cpName")
                    + "）：有人愿意为您的寻找帮助提供帮助，请确认", id);
        } else {
            tell(store, sheet, expr.str("userId"), "有人接受了您提供的帮助");
        }
        return id;
    }

    /** Puts a status 0 sheet on hold: the helper has three days to do the task. */
    private static void hold(Store store, Row sheet, String news) {
        sheet.put("status", "1");
        sheet.put("expireDate", Store.later(3 * DAY));
        tell(store, sheet, helper(sheet), news);
    }

    /** A sheet not held, or not done, by its expireDate becomes void; a held reward goes back. */
    private static void expire(Store store, Row sheet) {
        String status = sheet.str("status");
        if (("0".equals(status) || "1".equals(status)) && sheet.str("expireDate").compareTo(Store.now()) < 0) {
            sheet.put("status", "-1");
            if ("1".equals(status)) {
                store.trade(store.byId("user", payer(sheet)), sheet.num("amount"), false, "4");
            }
            tell(store, sheet, sheet.str("createUserId"), "订单已过期失效");
            tell(store, sheet, sheet.str("exprUserId"), "订单已过期失效");
        }
    }

    /** The sheet named by "sheetId", if the user is one of its parties. */
    private static Row sheet(Store store, Req req, Row me) {
        Row sheet = store.get("sheet", req.str("sheetId"), "订单不存在");
        if (!me.str("id").equals(sheet.str("createUserId")) && !me.str("id").equals(sheet.str("exprUserId"))) {
            throw new PaokeServer.ApiError("无权操作该订单");
        }
        expire(store, sheet);
        return sheet;
    }

    private static Row payerSheet(Store store, Req req, Row me) {
        Row sheet = sheet(store, req, me);
        if (!me.str("id").equals(payer(sheet))) {
            throw new PaokeServer.ApiError("无权操作该订单");
        }
        return sheet;
    }

    private static void state(Row sheet, String... allowed) {
        if (!Arrays.asList(allowed).contains(sheet.str("status"))) {
            throw new PaokeServer.ApiError("订单状态已变化，请刷新后重试");
        }
    }

    private static Row complain(Store store, Row sheet) {
        List<Row> open = store.all("complain", c -> sheet.str("id").equals(c.str("sheetId")) && "0".equals(c.str("state")));
        if (open.isEmpty()) {
            throw new PaokeServer.ApiError("暂无申诉");
        }
        return open.get(open.size() - 1);
    }

    static String payer(Row sheet) {
        return sheet.str("1".equals(sheet.str("type")) ? "exprUserId" : "createUserId");
    }

    static String helper(Row sheet) {
        return sheet.str("1".equals(sheet.str("type")) ? "createUserId" : "exprUserId");
    }

    private static String other(Row sheet, Row me) {
        return me.str("id").equals(sheet.str("createUserId")) ? sheet.str("exprUserId") : sheet.str("createUserId");
    }

    /** The sheet as the app reads it: with sheetId and the other party. */
    private static Row view(Store store, Row sheet, Row me) {
        Row view = sheet.without().with("sheetId", sheet.str("id"));
        view.putAll(AccountApi.party(store, store.byId("user", other(sheet, me))));
        return view;
    }

    /** A message about the sheet: type 4 for a requirement's sheet, 5 for a supply's. */
    private static Row tell(Store store, Row sheet, String userId, String news) {
        return store.message(userId, "1".equals(sheet.str("type")) ? "4" : "5",
                "订单" + sheet.str("orderNo") + "（" + sheet.str("cpName") + "）：" + news, sheet.str("id"));
    }
}
