// Part of the replacement server (see PaokeServer): bank cards, pay password, coupons, trades,
// recharge (Ping++ charges), withdrawals and points.
package paoke.server;

import com.tornerio.paoke.bean.BankInfo;

import java.util.Collections;
import java.util.List;

class WalletApi {

    /** Least amount of one withdrawal (RollOutActivity says the same). */
    static final double MIN_WITHDRAWAL = 100;
    /** Points for a share reported by the app. */
    static final int SHARE_POINTS = 5;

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
            // The bank without the card's kind ("农业银行·借记卡" is kept as "农业银行").
            String bankName = BankInfo.getNameOfBank(cardNo, 0).split("·")[0];
            store.insert("bankCard", new Row().with("userId", user.str("id")).with("bankName", bankName)
                    .with("cardNo", cardNo).with("logoUrl", "").with("realName", realName).with("idCard", idCard)
                    .with("phone", phone).with("createDate", Store.now()));
            return null;
        });
        server.route("BankCard/unbindBankCard", req -> {
            Row user = req.user();
            checkPayPassword(user, req);
            store.table("bankCard").remove(store.own("bankCard", req.str("bankCardId"), user, "银行卡不存在"));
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
            user.put("payPassword", req.str("payPassword"));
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
            user.put("payPassword", req.str("payPassword"));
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
            req.user();
            double amount = req.dbl("amount");
            if (amount <= 0) {
                throw new PaokeServer.ApiError("请输入正确的充值金额");
            }
            return store.charge(req.str("channel"), "R" + store.newId(), amount, "刨币充值");
        });
        server.route("Recharge/withdrawals", req -> {
            Row user = req.user();
            checkPayPassword(user, req);
            store.own("bankCard", req.str("bankCardId"), user, "银行卡不存在");
            double amount = req.dbl("amount");
            if (amount < MIN_WITHDRAWAL) {
                throw new PaokeServer.ApiError("提现金额最低100元");
            }
            store.trade(user, amount, true, "2");
            return null;
        });

        // The user's points records, newest first, 20 a page.
        server.route("AccountAPI/pointsDetail", req -> {
            Row user = req.user();
            List<Row> all = store.all("points", r -> user.str("id").equals(r.str("userId")));
            Collections.reverse(all);
            return req.page(all, 20);
        });
        server.route("Points/share", req -> {
            store.points(req.user(), SHARE_POINTS, false, "11");
            return null;
        });
    }

    private static List<Row> cards(Store store, Row user) {
        return store.all("bankCard", r -> user.str("id").equals(r.str("userId")));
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

    static void checkPayPassword(Row user, Req req) {
        if (user.str("payPassword") == null) {
            throw new PaokeServer.ApiError("请先设置支付密码");
        }
        if (!user.str("payPassword").equals(req.opt("payPassword", ""))) {
            throw new PaokeServer.ApiError("支付密码错误");
        }
    }

    /** The user's unused coupons: still valid, or (outOfDate) expired before today. */
    private static List<Row> coupons(Store store, Row user, boolean outOfDate) {
        return store.all("coupon", r -> user.str("id").equals(r.str("userId")) && !"1".equals(r.str("used"))
                && expired(r) == outOfDate);
    }

    private static boolean expired(Row coupon) {
        return coupon.str("outOfDate").substring(0, 10).compareTo(Store.now().substring(0, 10)) < 0;
    }

    /** The unused coupon of the user that couponId names, if any, checked for a payment of that amount. */
    static Row coupon(Store store, Req req, Row user, double amount) {
        if (req.opt("couponId", null) == null) {
            return null;
        }
        Row coupon = store.own("coupon", req.str("couponId"), user, "代金券不可用");
        if ("1".equals(coupon.str("used"))) {
            throw new PaokeServer.ApiError("代金券不可用");
        }
        if (expired(coupon)) {
            throw new PaokeServer.ApiError("代金券已过期");
        }
        if (coupon.num("couponVal") > amount * 0.2 + 1e-9) {
            throw new PaokeServer.ApiError("使用的代金券面额不能超过付款金额的20%");
        }
        return coupon;
    }
}
