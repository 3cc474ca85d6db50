// Part of the replacement server (see PaokeServer): bank cards, pay password, coupons, trades,
// recharge (Ping++ charges), withdrawals and points.
package paoke.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

class WalletApi {

    /** Bank identification numbers (the first six digits of a card) and their banks. */
    private static final String[][] BINS = {
            {"436742", "建设银行"}, {"456351", "中国银行"}, {"601382", "中国银行"}, {"621226", "工商银行"},
            {"621483", "招商银行"}, {"621661", "中国银行"}, {"621700", "建设银行"}, {"622150", "邮储银行"},
            {"622202", "工商银行"}, {"622260", "交通银行"}, {"622262", "交通银行"}, {"622575", "招商银行"},
            {"622588", "招商银行"}, {"622700", "建设银行"}, {"622848", "农业银行"}
    };
    private static final List<String> CHANNELS = Arrays.asList("wx", "alipay", "upacp");
    /** Least amount of one withdrawal (RollOutActivity says the same). */
    static final double MIN_WITHDRAWAL = 100;
    /** Points for a share reported by the app. */
    static final int SHARE_POINTS = 5;
    static final int PAGE_SIZE = 20;

    static void register(PaokeServer server) {
        Store store = server.store;

        server.route("BankCard/listBankCard", req -> cards(store, req.user()));
        server.route("BankCard/sendCode", req -> {
            req.user();
            store.sendCode(phone(req));
            return null;
        });
        // The first card binds with the holder's name and id card, which then become the user's real name;
        // later cards are bound in the same name (the app sends no name then).
        server.route("BankCard/bindBankCard", req -> {
            Row user = req.user();
            String phone = phone(req);
            store.checkCode(phone, req.str("code"));
            String cardNo = req.str("bankCardNo").replace(" ", "");
            if (!cardNo.matches("[0-9]{12,19}")) {
                throw new PaokeServer.ApiError("银行卡号格式错误");
            }
            String realName = req.opt("realName", user.str("realName"));
            String idCard = req.opt("idCard", user.str("idCard"));
            if (realName == null || realName.isEmpty() || idCard == null || idCard.isEmpty()) {
                throw new PaokeServer.ApiError("请填写持卡人姓名和身份证号");
            }
            if ("1".equals(user.str("isConfirm"))
                    && !(realName.equals(user.str("realName")) && idCard.equalsIgnoreCase(user.str("idCard")))) {
                throw new PaokeServer.ApiError("只能绑定本人的银行卡");
            }
            for (Row card : cards(store, user)) {
                if (cardNo.equals(card.str("cardNo"))) {
                    throw new PaokeServer.ApiError("该银行卡已绑定");
                }
            }
            user.put("realName", realName);
            user.put("idCard", idCard);
            user.put("isConfirm", "1");
            store.codes.remove(phone);
            store.insert("bankCard", new Row().with("userId", user.str("id")).with("bankName", bankName(cardNo))
                    .with("cardNo", cardNo).with("logoUrl", "").with("realName", realName).with("idCard", idCard)
                    .with("phone", phone).with("createDate", Store.now()));
            return null;
        });
        server.route("BankCard/unbindBankCard", req -> {
            Row user = req.user();
            checkPayPassword(user, req);
            Row card = card(store, user, req.str("bankCardId"));
            store.table("bankCard").remove(card);
            return null;
        });

        server.route("PayPassword/checkIsSetPayPassword", req -> {
            if (req.user().str("payPassword") == null) {
                throw new PaokeServer.ApiError("未设置支付密码");
            }
            return null;
        });
        server.route("PayPassword/setPayPassword", req -> {
            Row user = req.user();
            if (user.str("payPassword") != null) {
                throw new PaokeServer.ApiError("支付密码已设置");
            }
            user.put("payPassword", md5(req));
            return null;
        });
        server.route("PayPassword/checkPayPassword", req -> {
            checkPayPassword(req.user(), req);
            return null;
        });
        server.route("PayPassword/checkUserinfo", req -> {
            boundCard(store, req.user(), req);
            return null;
        });
        server.route("PayPassword/resetPayPassword", req -> {
            Row user = req.user();
            Row card = boundCard(store, user, req);
            store.checkCode(card.str("phone"), req.str("code"));
            user.put("payPassword", md5(req));
            store.codes.remove(card.str("phone"));
            return null;
        });

        server.route("Coupon/listCoupon", req -> coupons(store, req.user(), false));
        server.route("Coupon/listOutOfDateCoupon", req -> coupons(store, req.user(), true));

        // month: yyyyMM; the user's trades of that month, newest first.
        server.route("Trade/listTradeDetail", req -> {
            Row user = req.user();
            String month = req.str("month");
            if (!month.matches("[0-9]{6}")) {
                throw new PaokeServer.ApiError("参数错误month");
            }
            String prefix = month.substring(0, 4) + "-" + month.substring(4);
            List<Row> trades = store.all("trade", r -> user.str("id").equals(r.str("userId"))
                    && r.str("createDate").startsWith(prefix));
            Collections.reverse(trades);
            return trades;
        });

        // A Ping++ charge for the app to pay; the balance changes only when a charge is paid.
        server.route("Recharge/rechargePB", req -> {
            Row user = req.user();
            double amount = req.dbl("amount");
            if (amount <= 0 || Math.abs(Math.round(amount * 100) - amount * 100) > 1e-6) {
                throw new PaokeServer.ApiError("请输入正确的充值金额");
            }
            String channel = req.str("channel");
            if (!CHANNELS.contains(channel)) {
                throw new PaokeServer.ApiError("不支持的支付方式");
            }
            Row charge = store.insert("charge", new Row().with("id", "ch_" + UUID.randomUUID().toString().replace("-", ""))
                    .with("object", "charge").with("created", System.currentTimeMillis() / 1000).with("livemode", false)
                    .with("paid", false).with("app", "app_paoke").with("channel", channel)
                    .with("order_no", "R" + store.newId()).with("amount", Math.round(amount * 100)).with("currency", "cny")
                    .with("subject", "刨币充值").with("body", "充值" + req.str("amount") + "刨币")
                    .with("credential", new Row()).with("metadata", new Row().with("userId", user.str("id"))));
            return charge;
        });
        server.route("Recharge/withdrawals", req -> {
            Row user = req.user();
            checkPayPassword(user, req);
            Row card = card(store, user, req.str("bankCardId"));
            double amount = req.dbl("amount");
            if (amount < MIN_WITHDRAWAL) {
                throw new PaokeServer.ApiError("提现金额最低100元");
            }
            Row trade = store.trade(user, amount, true, "2");
            store.insert("withdrawal", new Row().with("userId", user.str("id")).with("bankCardId", card.str("id"))
                    .with("amount", amount).with("tradeId", trade.str("id")).with("state", "0")
                    .with("createDate", trade.str("createDate")));
            return null;
        });

        // One page (pageNumber from 1) of the user's points records, newest first.
        server.route("AccountAPI/pointsDetail", req -> {
            Row user = req.user();
            List<Row> all = store.all("points", r -> user.str("id").equals(r.str("userId")));
            Collections.reverse(all);
            int number = Math.max(1, req.integer("pageNumber", 1));
            int from = Math.min(all.size(), (number - 1) * PAGE_SIZE);
            return new Row().with("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))))
                    .with("pageNumber", number).with("pageSize", PAGE_SIZE)
                    .with("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE).with("totalRow", all.size());
        });
        // channel: 1 WeChat moments, 2 QQ zone, 3 WeChat/QQ friends.
        server.route("Points/share", req -> {
            Row user = req.user();
            String channel = req.str("channel");
            if (!channel.matches("[123]")) {
                throw new PaokeServer.ApiError("参数错误channel");
            }
            store.points(user, SHARE_POINTS, false, "11");
            return null;
        });
    }

    private static List<Row> cards(Store store, Row user) {
        return store.all("bankCard", r -> user.str("id").equals(r.str("userId")));
    }

    /** One of the user's own cards. */
    private static Row card(Store store, Row user, String id) {
        Row card = store.byId("bankCard", id);
        if (card == null || !user.str("id").equals(card.str("userId"))) {
            throw new PaokeServer.ApiError("银行卡不存在");
        }
        return card;
    }

    /** The user's card that matches the number, holder, id card and phone sent. */
    private static Row boundCard(Store store, Row user, Req req) {
        String cardNo = req.str("bankCardNo").replace(" ", "");
        String realName = req.str("realName");
        String idCard = req.str("idCard");
        String phone = req.str("phone");
        for (Row card : cards(store, user)) {
            if (cardNo.equals(card.str("cardNo")) && realName.equals(card.str("realName"))
                    && idCard.equalsIgnoreCase(card.str("idCard")) && phone.equals(card.str("phone"))) {
                return card;
            }
        }
        throw new PaokeServer.ApiError("此卡未绑定或者银行卡信息错误");
    }

    private static String phone(Req req) {
        String phone = req.str("phone");
        if (!phone.matches("1[0-9]{10}")) {
            throw new PaokeServer.ApiError("请输入合法的手机号码");
        }
        return phone;
    }

    /** The pay password as the app sends it: the MD5 hex of the six digits. */
    private static String md5(Req req) {
        String pwd = req.str("payPassword").toLowerCase();
        if (!pwd.matches("[0-9a-f]{32}")) {
            throw new PaokeServer.ApiError("支付密码格式错误");
        }
        return pwd;
    }

    static void checkPayPassword(Row user, Req req) {
        if (user.str("payPassword") == null) {
            throw new PaokeServer.ApiError("请先设置支付密码");
        }
        if (!user.str("payPassword").equals(req.opt("payPassword", "").toLowerCase())) {
            throw new PaokeServer.ApiError("支付密码错误");
        }
    }

    /** The user's unused coupons: still valid, or (outOfDate) expired before today. */
    private static List<Row> coupons(Store store, Row user, boolean outOfDate) {
        String today = Store.now().substring(0, 10);
        return store.all("coupon", r -> user.str("id").equals(r.str("userId")) && !"1".equals(r.str("used"))
                && (r.str("outOfDate").substring(0, 10).compareTo(today) < 0) == outOfDate);
    }

    private static String bankName(String cardNo) {
        for (String[] bin : BINS) {
            if (cardNo.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return "其他银行";
    }
}
