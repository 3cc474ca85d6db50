/*
 * Checks the wallet screens against the in-process test server: balance and points, binding and
 * unbinding bank cards, pay passwords, coupons, recharge, withdrawal, deal details and points
 * pages. Each test seeds rows straight into server.store, opens a screen, drives it by clicking
 * and typing, and waits for lists or toasts. It then reads the same store rows back, so the user
 * Row kept in the fields shows what the server changed. Some tests also call the server API
 * directly to check rules the app alone could not enforce.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pingplusplus.android.PaymentActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.activity.JifenDetailsActivity;
import com.tornerio.paoke.mine.activity.WalletActivity;
import com.tornerio.paoke.mine.wallet.activity.*;
import com.tornerio.paoke.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.YearMonth;
import java.util.Arrays;

import paoke.server.Row;
import paoke.server.Store;

public class WalletTest extends AppTest {

    /**
     * Fixed card and ID numbers shared by card() and the forms, so a typed card matches the bound
     * one.
     */
    private static final String CARD = "6222020200112233";
    private static final String ID_CARD = "110101199003071234";
    /**
     * The signed-in user's own store row; assertions read payPassword, balance and points from it
     * after the app has acted.
     */
    private Row user;
    private String phone;

    /** A signed-in user; with a pay password when pay is not null. */
    private void signInWith(String pay) throws Exception {
        // pays gives the user a pay password, here with a zero balance; phone is kept because sent
        // codes are looked up by phone.
        user = signIn(pay == null ? user() : pays(user(), 0, pay));
        phone = user.str("phone");
    }

    /** A card bound the way the one-step flow binds it (holder 张三, the user's own phone). */
    private Row card() {
        // Writing name, ID and isConfirm onto the user row gives the same state the one-step flow
        // leaves, which the realName assertion in the card test checks.
        user.with("realName", "张三").with("idCard", ID_CARD).with("isConfirm", "1");
        return server.store.insert("bankCard", new Row().with("userId", user.str("id")).with("bankName", "工商银行")
                .with("cardNo", CARD).with("logoUrl", "").with("realName", "张三").with("idCard", ID_CARD)
                .with("phone", phone));
    }

    private static int rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        // Returns -1 before an adapter is set, so a wait such as rows(...) == 1 keeps polling
        // instead of throwing on a null adapter.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    private static String row(Activity a, int list, int position) {
        ListView lv = a.findViewById(list);
        // Builds a fresh view for the position from the adapter and flattens its text, so a row
        // can be checked without scrolling it on screen.
        return screen(lv.getAdapter().getView(position, null, lv));
    }

    /**
     * Unlike the inherited next, this only checks that clicking id started cls and returns
     * nothing, so the same screen can be clicked again.
     */
    private static void next(Activity a, int id, Class<?> cls) {
        click(a, id);
        started(a, cls);
    }

    @Test
    public void walletShowsServerBalanceAndPointsAndOpensEachScreen() throws Exception {
        signInWith(null);
        server.store.trade(user, 350, false, "3");
        server.store.points(user, 12, false, "8");
        WalletActivity a = open(WalletActivity.class, new Intent());
        // Both values arrive from the server after the screen opens, so the test waits for the
        // seeded 350 and 12 together.
        until(() -> "350".equals(text(a, R.id.tv_balance)) && "12".equals(text(a, R.id.tv_jifen)));
        next(a, R.id.ll_recharge, RechargeActivity.class);
        next(a, R.id.ll_tixian, RollOutActivity.class);
        next(a, R.id.rl_bankcard, MyBankCardActivity.class);
        next(a, R.id.rl_coupon, MyCouponActivity.class);
        next(a, R.id.tv_deal_details, DealDetailsActivity.class);
        next(a, R.id.tv_jifendetails, JifenDetailsActivity.class);
    }

    @Test
    public void cardsAreAddedByBothFlowsAndAWrongCodeIsRefused() throws Exception {
        signInWith(null);
        MyBankCardActivity list = open(MyBankCardActivity.class, new Intent());
        // tv_null showing means the empty list has loaded, so the add button is used on a settled
        // screen.
        until(() -> list.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
        click(list, R.id.iv_base2);
        OneAddBankCard one = next(list, OneAddBankCard.class);
        type(one, R.id.et_bankcard_name, "张三");
        type(one, R.id.et_bankcard_id, ID_CARD);
        type(one, R.id.et_bankcard_number, CARD);
        type(one, R.id.et_bankcard_phone, phone);
        ((CheckBox) one.findViewById(R.id.cb_agree)).setChecked(true);
        click(one, R.id.btn_ok);
        OneAddBankCard1 code = next(one, OneAddBankCard1.class);
        untilToast("验证码发送成功");
        type(code, R.id.et_bankcard_yzm, server.lastCode(phone));
        click(code, R.id.btn_ok);
        // No pay password yet: it is set before going on.
        SetPayPasswordActivity set = next(code, SetPayPasswordActivity.class);
        type(set, R.id.ed_new_password, "246810");
        // The two fields differ only in the last digit; the screen must refuse them and stay open.
        type(set, R.id.ed_new_password_check, "246811");
        click(set, R.id.btn_ok);
        untilToast("两次输入的密码不一致");
        type(set, R.id.ed_new_password_check, "246810");
        click(set, R.id.btn_ok);
        until(set::isFinishing);
        // The store keeps the pay password as the MD5 hash of the six digits, not the digits
        // themselves.
        assertEquals(MD5Util.getMD5String("246810"), user.str("payPassword"));
        assertEquals("张三", user.str("realName"));

        // Back on the wallet screen, which reloads the profile, the second card is added.
        WalletActivity wallet = open(WalletActivity.class, new Intent());
        // The second-card form shows the name from the profile singleton, so the test waits for
        // the wallet's reload to fill it in.
        until(() -> "张三".equals(UserInfo.getInstance().getRealName()));
        click(wallet, R.id.rl_bankcard);
        MyBankCardActivity list2 = next(wallet, MyBankCardActivity.class);
        until(() -> rows(list2, R.id.lv_bankcard) == 1);
        // Only the last four digits of CARD are shown, after masked groups.
        assertTrue(row(list2, R.id.lv_bankcard, 0).contains("工商银行\n**** **** **** 2233"));
        click(list2, R.id.iv_base2);
        TwoAddBankCard two = next(list2, TwoAddBankCard.class);
        assertEquals("张三", text(two, R.id.tv_realname));
        type(two, R.id.et_bankcard_number, "6228480012345678");
        click(two, R.id.btn_ok);
        TwoAddBankCard1 two1 = next(two, TwoAddBankCard1.class);
        // Bank and card type are filled in from the typed number alone.
        assertEquals("农业银行·借记卡", text(two1, R.id.tv_cardstyle));
        type(two1, R.id.et_bankcard_phone, phone);
        click(two1, R.id.btn_ok);
        TwoAddBankCard2 two2 = next(two1, TwoAddBankCard2.class);
        untilToast("验证码发送成功");
        String sent = server.lastCode(phone);
        // A wrong code is made by choosing 222222 if 111111 was sent, else 111111.
        type(two2, R.id.et_bankcard_yzm, sent.equals("111111") ? "222222" : "111111");
        click(two2, R.id.btn_ok);
        untilToast("验证码错误");
        type(two2, R.id.et_bankcard_yzm, sent);
        click(two2, R.id.btn_ok);
        until(two2::isFinishing);
        MyBankCardActivity list3 = next(two2, MyBankCardActivity.class);
        until(() -> rows(list3, R.id.lv_bankcard) == 2);
        // The new card is listed second, after the one bound first.
        assertTrue(row(list3, R.id.lv_bankcard, 1).contains("农业银行\n**** **** **** 5678"));
    }

    @Test
    public void cardIsUnboundOnlyAfterTheRightPayPassword() throws Exception {
        signInWith("135790");
        Row card = card();
        MyBankCardActivity list = open(MyBankCardActivity.class, new Intent());
        until(() -> rows(list, R.id.lv_bankcard) == 1);
        ListView lv = list.findViewById(R.id.lv_bankcard);
        // Clicking the first row's view opens that card's details.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        BankCardDetails details = next(list, BankCardDetails.class);
        // The details show the full number grouped in fours, unlike the masked list row.
        assertEquals("6222 0202 0011 2233", text(details, R.id.tv_banknumber));
        click(details, R.id.btn_unbind);
        // answer handles the password screen that unbinding starts; a wrong password must clear
        // the field before the right one is typed.
        answer(details, CheckPayPasseordActivity.class, check -> {
            type(check, R.id.password, "135791");
            untilToast("支付密码错误");
            assertEquals("", text(check, R.id.password));
            type(check, R.id.password, "135790");
        });
        untilToast("解绑成功");
        assertTrue(details.isFinishing());
        // The card row is gone from the store only after the right password.
        assertNull(server.store.byId("bankCard", card.str("id")));
    }

    @Test
    public void forgottenPayPasswordIsResetAfterCardAndCodeChecks() throws Exception {
        signInWith("135790");
        card();
        CheckPayPasseordActivity check = open(CheckPayPasseordActivity.class, new Intent());
        click(check, R.id.tv_forgetPwd);
        ForgetPayPwdActivity a = next(check, ForgetPayPwdActivity.class);
        type(a, R.id.et_bankcard_number, CARD);
        type(a, R.id.et_bankcard_name, "李四");
        type(a, R.id.et_bankcard_id, ID_CARD);
        type(a, R.id.et_bankcard_phone, phone);
        click(a, R.id.btn_submit);
        // The wrong holder name is refused with a dialog, not a toast, so the latest dialog's
        // message is polled.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "此卡未绑定或者银行卡信息错误"
                .equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Dismissed so the form can be submitted again with the right name.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(a, R.id.et_bankcard_name, "张三");
        click(a, R.id.btn_submit);
        // ll_ok showing means card, name, ID and phone all matched the bound card, and the code
        // step is open.
        until(() -> a.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
        click(a, R.id.btn_get_yzm);
        untilToast("验证码已发送");
        type(a, R.id.et_bankcard_yzm, server.lastCode(phone));
        click(a, R.id.btn_ok);
        // The six keys pressed make the new pin whose hash is asserted below.
        keyboard(1, 10, 2, 10, 3, 10); // 2 0 3 0 4 0
        untilToast("支付密码重设成功");
        assertEquals(MD5Util.getMD5String("203040"), user.str("payPassword"));
    }

    @Test
    public void validAndOutOfDateCouponsAreListedApart() throws Exception {
        signInWith(null);
        MyCouponActivity empty = open(MyCouponActivity.class, new Intent());
        until(() -> empty.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        click(empty, R.id.tv_getcoupon);
        next(empty, HowToGetCouponActivity.class);

        // Today's date from the server clock, so a coupon ending today counts as still valid.
        String today = Store.now().substring(0, 10);
        coupon(user, "50", today, "0");
        // The 2099 coupon whose last argument is 1 appears in neither list, and the coupon worth
        // 10 belongs to a fresh user, so each list ends up with one row.
        coupon(user, "30", "2099-01-01", "1");
        coupon(user, "20", "2020-01-01", "0");
        coupon(server.store.insert("user", new Row()), "10", "2099-01-01", "0");
        MyCouponActivity a = open(MyCouponActivity.class, new Intent());
        until(() -> rows(a, R.id.lv_coupon) == 1);
        assertEquals("50 刨币\n有效期至 " + today + "\n", row(a, R.id.lv_coupon, 0));
        click(a, R.id.tv_outofdate_coupon);
        MyOutOfDateCouponActivity old = next(a, MyOutOfDateCouponActivity.class);
        until(() -> rows(old, R.id.lv_coupon) == 1);
        assertEquals("20 刨币\n有效期至 2020-01-01\n", row(old, R.id.lv_coupon, 0));
    }

    @Test
    public void unpaidRechargeLeavesTheBalance() throws Exception {
        signInWith(null);
        RechargeActivity a = open(RechargeActivity.class, new Intent());
        click(a, R.id.tv_wx);
        // Choosing a channel with no amount is refused with a toast before any payment starts.
        untilToast("请输入充值金额");
        type(a, R.id.et_recharge, "200");
        click(a, R.id.tv_alipay);
        answer(a, PaymentActivity.class, pay -> {
            JSONObject charge = json(pay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
            // The 200 typed becomes 20000 in the charge, the amount in hundredths.
            assertEquals(20000, charge.optInt("amount"));
            assertEquals("alipay", charge.optString("channel"));
        });
        // Leaving the payment screen without paying ends in a cancel toast, and no trade row or
        // balance change follows.
        untilToast("取消支付");
        assertEquals(0.0, user.num("balance"), 0);
        assertTrue(server.store.table("trade").stream().noneMatch(t -> user.str("id").equals(t.str("userId"))));
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            // A parse failure fails the test with the raw text, which shows what the extra held.
            throw new AssertionError(s);
        }
    }

    @Test
    public void withdrawalLowersTheBalanceAndShowsInDealDetails() throws Exception {
        signInWith("135790");
        card();
        server.store.trade(user, 500, false, "3");
        WalletActivity wallet = open(WalletActivity.class, new Intent());
        until(() -> "500".equals(text(wallet, R.id.tv_balance)));
        click(wallet, R.id.ll_tixian);
        RollOutActivity a = next(wallet, RollOutActivity.class);
        until(() -> "工商银行".equals(text(a, R.id.tv_bankname)));
        // 600 is over the 500 balance, 50 is under the 100 minimum, and 200 passes both, so after
        // the pay password the balance is 500 - 200 = 300.
        type(a, R.id.et_rollout, "600");
        click(a, R.id.btn_rollout);
        untilToast("超出余额");
        type(a, R.id.et_rollout, "50");
        click(a, R.id.btn_rollout);
        untilToast("提现金额最低100元");
        type(a, R.id.et_rollout, "200");
        click(a, R.id.btn_rollout);
        payPassword(a, "135790");
        untilToast("提现成功，我们会在7个工作日内处理你的申请");
        assertEquals(300.0, user.num("balance"), 0);
        // The server refuses more than the balance, whatever the app checked.
        JSONObject over = api("Recharge/withdrawals", "token", user.str("token"), "amount", "301",
                "payPassword", MD5Util.getMD5String("135790"), "bankCardId", server.store.find("bankCard",
                        r -> user.str("id").equals(r.str("userId"))).str("id"));
        // 301 is one more than the 300 left, so the server answers with its insufficient-balance
        // message.
        assertEquals("余额不足", over.getString("msg"));

        DealDetailsActivity deals = open(DealDetailsActivity.class, new Intent());
        // Two rows: the seeded 500 recharge and the 200 withdrawal, with the withdrawal first.
        until(() -> rows(deals, R.id.lv_deal_details) == 2);
        assertTrue(row(deals, R.id.lv_deal_details, 0).startsWith("刨币提现\n"));
        assertTrue(row(deals, R.id.lv_deal_details, 0).endsWith("- 200.0\n"));
    }

    @Test
    public void theWholeBalanceMayBeWithdrawnAndALoneDotIsTooLittle() throws Exception {
        user = signIn(pays(user(), 100.3, "135790"));
        phone = user.str("phone");
        card();
        RollOutActivity a = open(RollOutActivity.class, new Intent());
        until(() -> "工商银行".equals(text(a, R.id.tv_bankname)));
        // A lone dot counts as under the minimum rather than as an error, and 100.3, exactly the
        // balance, passes both checks and goes on to the pay password.
        type(a, R.id.et_rollout, ".");
        click(a, R.id.btn_rollout);
        untilToast("提现金额最低100元");
        type(a, R.id.et_rollout, "100.3");
        click(a, R.id.btn_rollout);
        started(a, CheckPayPasseordActivity.class);
    }

    @Test
    public void dealDetailsFollowTheMonthChosen() throws Exception {
        signInWith(null);
        server.store.trade(user, 80, false, "3");
        DealDetailsActivity a = open(DealDetailsActivity.class, new Intent());
        until(() -> rows(a, R.id.lv_deal_details) == 1);
        click(a, R.id.rl_dateselect);
        String[] month = new String[1];
        answer(a, SelectDateActivity.class, pick -> {
            // tv_date3 shows the month two before the current one.
            month[0] = text(pick, R.id.tv_date3);
            assertEquals(YearMonth.now().minusMonths(2).toString(), month[0]);
            // A cost row dated in the middle of that month is added while the picker is open, so
            // it only shows once the list reloads for the chosen month.
            server.store.insert("trade", new Row().with("userId", user.str("id")).with("amount", 45.5)
                    .with("isCost", "1").with("type", "1").with("createDate", month[0] + "-15 10:00:00"));
            click(pick, R.id.tv_date3);
        });
        until(() -> row(a, R.id.lv_deal_details, 0).contains("45.5"));
        // The list must hold only the row from the chosen month.
        assertEquals(1, rows(a, R.id.lv_deal_details));
        assertEquals("订单交易\n" + month[0] + "-15 10:00:00\n- 45.5\n", row(a, R.id.lv_deal_details, 0));
        // The title shows the month with 年 and 月, so for example 2026-01 becomes 2026年01月.
        assertEquals(month[0].replace("-", "年") + "月", text(a, R.id.tv_currentdate));
        // months are counted whole, also back over a February
        String[] fromMarch = new String[5];
        for (int i = 0; i < 5; i++) {
            fromMarch[i] = SelectDateActivity.getDateStr("2026-3", i);
        }
        // Counting back from 2026-3 steps one whole month at a time, pads the month to two digits
        // and crosses into the previous year.
        assertEquals(Arrays.asList("2026-03", "2026-02", "2026-01", "2025-12", "2025-11"), Arrays.asList(fromMarch));
    }

    @Test
    public void pointsAreListedPageByPageAndASharedRuleEarnsPoints() throws Exception {
        signInWith(null);
        for (int i = 0; i < 22; i++) {
            server.store.points(user, 3, false, "12");
        }
        server.store.points(user, 10, true, "9");
        JifenDetailsActivity a = open(JifenDetailsActivity.class, new Intent());
        // 22 rows of 3 plus one cost of 10 make 23 rows; the first page holds 20, newest first, so
        // the cost row is on top.
        until(() -> rows(a, R.id.lv_jifen_details) == 20);
        assertTrue(row(a, R.id.lv_jifen_details, 0).startsWith("关闭寻找帮助\n"));
        assertTrue(row(a, R.id.lv_jifen_details, 0).endsWith("- 10\n"));
        // Scrolled to the end, the next page comes.
        scrollToEnd(a.findViewById(R.id.lv_jifen_details));
        until(() -> rows(a, R.id.lv_jifen_details) == 23);
        // All 23 rows are shown after the second page, which is also reported as the last.
        untilToast("已经是最后一页");

        click(a, R.id.tv_base_edit);
        JifenRuleActivity rule = next(a, JifenRuleActivity.class);
        click(rule, R.id.share_bnt);
        click(popup().getContentView().findViewById(R.id.ll_pengyouquan));
        // 66 earned minus 10 spent leaves 56, and one share adds 5 more, giving 61.
        until(() -> user.integer("points") == 61);
        Row shared = server.store.find("points", r -> user.str("id").equals(r.str("userId")) && "11".equals(r.str("getWay")));
        assertEquals(5, shared.integer("points"));
    }

    @Test
    public void serverRefusesOtherPeoplesCardsAndASecondPayPassword() throws Exception {
        signInWith("135790");
        Row card = card();
        String token = user.str("token");
        api("BankCard/sendCode", "token", token, "phone", phone);
        // The holder name differs from the user's, so the server refuses the card even with a
        // valid code.
        JSONObject other = api("BankCard/bindBankCard", "token", token, "realName", "李四", "idCard", ID_CARD,
                "bankCardNo", "6228480000000001", "phone", phone, "code", server.lastCode(phone));
        assertEquals("只能绑定本人的银行卡", other.getString("msg"));
        // A pay password that is already set cannot be set again through this call.
        assertEquals("支付密码已设置", api("PayPassword/setPayPassword", "token", token,
                "payPassword", MD5Util.getMD5String("111111")).getString("msg"));

        // signInWith replaces user and phone with a second account that has its own pay password.
        signInWith("246802");
        JSONObject unbind = api("BankCard/unbindBankCard", "token", user.str("token"), "bankCardId", card.str("id"),
                "payPassword", MD5Util.getMD5String("246802"));
        assertEquals("银行卡不存在", unbind.getString("msg"));
        // The other user's card stays in the store unchanged.
        assertEquals(card, server.store.byId("bankCard", card.str("id")));
    }
}
