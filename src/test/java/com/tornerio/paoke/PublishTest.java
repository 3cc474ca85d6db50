/*
 * Drives the publish flow against the test server: the publish screen, voucher picking, paying
 * from the balance or through PaymentActivity, and the my-releases screen with its tabs, swipe
 * menu and details page. Each test signs in first, which fills the user and token fields that the
 * API helpers and assertions read. Results are checked both on screen and in server.store tables
 * such as expr, msg, charge, coupon and points. The list helpers lay a ListView out at a fixed 480
 * by 800 size so its row views exist before they are searched or clicked.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.tornerio.paoke.fragment.MyReleaseSearchFragment;
import com.tornerio.paoke.mine.activity.ReleaseActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.tornerio.paoke.order.activity.MyRealseDetailsActivity;
import com.tornerio.paoke.order.activity.ProfitSharingActivity;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.order.activity.StandardActivity;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import paoke.server.Row;

public class PublishTest extends AppTest {

    /**
     * Row returned by signIn for the current test; tests compare its balance with what they expect
     * after paying or refunding.
     */
    private Row user;
    /**
     * Token of that user, sent with every api call; it stays null until signIn runs, so
     * publishByApi and pay need signIn first.
     */
    private String token;

    /**
     * Runs after every test and hands null to PaymentActivity.setResultForTest, so each test
     * starts without a result left by another.
     */
    @After
    public void unpaid() {
        PaymentActivity.setResultForTest(null);
    }

    /** A signed-in user with a balance and the pay password 123456. */
    private void signIn(double balance) throws Exception {
        // The balance and pay password are set before signing in, so payment tests can spend from
        // it; signIn(0) gives a user with nothing to spend.
        user = signIn(pays(user(), balance, "123456"));
        token = user.str("token");
    }

    /** The publish screen as the release choice popup opens it. */
    private ReleaseSearchActicity publishScreen(int type, Row company) {
        // As the tests use it, type 1 opens the screen for a requirement and 2 for a supply; data
        // carries the company as built by CompanyTest.bean.
        Intent intent = new Intent().putExtra("type", type).putExtra("data", CompanyTest.bean(company));
        ReleaseSearchActicity a = open(ReleaseSearchActicity.class, intent);
        // The hint is filled in once the screen has set itself up, so tests wait for it before
        // typing.
        until(() -> ((TextView) a.findViewById(R.id.edit_content)).getHint().toString().startsWith("请写明"));
        return a;
    }

    private Row expr(String cpName) {
        // First expr row for the company name, or null when none was stored, which the validation
        // test relies on.
        return server.store.find("expr", r -> cpName.equals(r.str("cpName")));
    }

    /** The swipe-menu list of the release tab shown, once it holds n rows. */
    private static ListView releaseList(ReleaseActivity a, int n) {
        // Polls until some shown ListView under fl_content holds exactly n data rows, header and
        // footer rows excluded; an adapter count of 3 with one header and one footer counts as 1.
        until(() -> {
            for (ListView lv : lists(a.findViewById(R.id.fl_content))) {
                if (lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount()
                        - lv.getFooterViewsCount() == n) {
                    return true;
                }
            }
            return false;
        });
        // Returns the first shown list, not necessarily the one that matched, and fails with
        // AssertionError when none is shown.
        for (ListView lv : lists(a.findViewById(R.id.fl_content))) {
            if (lv.isShown()) {
                return lv;
            }
        }
        throw new AssertionError();
    }

    /**
     * Collects ListViews depth first and does not descend into a ListView's own children.
     */
    private static List<ListView> lists(View v) {
        List<ListView> out = new java.util.ArrayList<>();
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(lists(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static View row(ListView lv, int position) {
        // A fixed 480 by 800 measure and layout makes the list build its visible row views before
        // one is fetched.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // Children are indexed from the first visible position and include headers; with one
        // header and nothing scrolled, position 0 is child 1.
        return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null when
     * none matches, so a caller that dereferences the result fails on a missing label.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void requirementPaidFromBalanceWithCouponShowsInMyReleases() throws Exception {
        // 200 to spend: the 100 price less the 20 voucher leaves 80 to pay, so the balance should
        // end at 120.
        signIn(200);
        Row company = company("甲公司");
        // A follower of the company, whose type 1 message is checked after publishing.
        server.store.insert("focus", new Row().with("userId", "follower1").with("cpId", company.str("id")));
        coupon(user, "20", "2099-12-31", "0");
        ReleaseSearchActicity a = publishScreen(1, company);
        type(a, R.id.et_price, "100");
        type(a, R.id.edit_content, "想认识采购负责人");
        click(a, R.id.need_pay_root);
        answer(a, MyCouponActivity.class, c -> {
            ListView lv = c.findViewById(R.id.lv_coupon);
            until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        });
        // The chosen voucher comes straight off the payable: 100 - 20 shows as 80.
        assertEquals("80刨币", ((TextView) a.findViewById(R.id.pay_money)).getText().toString());
        click(a, R.id.powkerpay_root);
        click(a, R.id.btn_submit);
        payPassword(a, "123456");
        // Paying from the balance goes through the pay password prompt; the stored requirement
        // turns to isPay 1 once the server takes the money.
        until(() -> "1".equals(expr("甲公司").str("isPay")));

        Row expr = expr("甲公司");
        assertEquals(company.str("id"), expr.str("cpId"));
        assertEquals(100.0, expr.num("price"), 0);
        // enableBalance holds the 80 actually paid, while price keeps the full 100 and
        // couponAmount the 20.
        assertEquals(80.0, expr.num("enableBalance"), 0);
        assertEquals(20, expr.integer("couponAmount"));
        assertEquals(120.0, user.num("balance"), 0);
        assertEquals("1", server.store.find("coupon", r -> user.str("id").equals(r.str("userId"))).str("used"));
        assertTrue(server.store.find("msg", r -> "follower1".equals(r.str("userId")) && "1".equals(r.str("type"))
                && expr.str("id").equals(r.str("idValue"))) != null);

        // A fresh my-releases screen whose default tab should list the one paid requirement.
        ReleaseActivity mine = open(ReleaseActivity.class, new Intent());
        releaseList(mine, 1);
        String shown = screen(mine.getWindow().getDecorView());
        assertTrue(shown, shown.contains("甲公司") && shown.contains("已发布") && shown.contains("100 刨币"));
    }

    @Test
    public void requirementPaidThroughPingppStaysUnpaid() throws Exception {
        // No balance, so the wx channel goes through PaymentActivity.
        signIn(0);
        ReleaseSearchActicity a = publishScreen(1, company("乙公司"));
        type(a, R.id.et_price, "50");
        type(a, R.id.edit_content, "求引荐");
        click(a, R.id.wxpay_root);
        click(a, R.id.btn_submit);
        // The payment screen is answered without doing anything; the publish screen then shows the
        // cancel toast and offers to continue paying.
        answer(a, PaymentActivity.class, p -> { });
        untilToast("取消支付");
        assertEquals("继续支付", ((TextView) a.findViewById(R.id.btn_submit)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Row expr = expr("乙公司");
        // The requirement is stored before payment and stays at isPay 0 with nothing held, while a
        // wx charge and a type 30 message are keyed to its id.
        assertEquals("0", expr.str("isPay"));
        assertEquals(0.0, expr.num("enableBalance"), 0);
        assertEquals("wx", server.store.find("charge", r -> expr.str("id").equals(r.str("order_no"))).str("channel"));
        assertTrue(server.store.find("msg", r -> "30".equals(r.str("type")) && expr.str("id").equals(r.str("idValue"))) != null);
    }

    @Test
    public void missingAmountNoteOrDateEachShowsItsMessage() throws Exception {
        signIn(0);
        ReleaseSearchActicity a = publishScreen(1, company("丙公司"));
        // The checks fire one at a time in this order: amount, then note, then task date, each
        // submit stopping at the first gap.
        click(a, R.id.btn_submit);
        untilToast("请输入金额");
        type(a, R.id.et_price, "30");
        click(a, R.id.btn_submit);
        untilToast("请输入备注");
        type(a, R.id.edit_content, "备注");
        ((SeekBar) a.findViewById(R.id.effective_date).findViewById(R.id.sbProgress)).setProgress(0);
        click(a, R.id.btn_submit);
        untilToast("请选择任务时间");
        // No failed submit stores anything.
        assertNull(expr("丙公司"));
    }

    @Test
    public void supplyIsPublishedAndListedUnderMySupplies() throws Exception {
        signIn(0);
        Row company = company("丁公司");
        server.store.insert("focus", new Row().with("userId", "follower2").with("cpId", company.str("id")));
        ReleaseSearchActicity a = publishScreen(2, company);
        // Supplies are not paid for, so the pay choice is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.pay_way_root).getVisibility());
        type(a, R.id.et_price, "300");
        type(a, R.id.edit_content, "可引荐该公司人事负责人");
        // Choosing the experience option is what stores offer 2.
        click(a, R.id.experience);
        click(a, R.id.btn_submit);
        until(() -> expr("丁公司") != null);
        Row expr = expr("丁公司");
        assertEquals("2", expr.str("type"));
        assertEquals("2", expr.str("offer"));
        assertEquals(300.0, expr.num("price"), 0);
        assertTrue(server.store.find("msg", r -> "follower2".equals(r.str("userId")) && "2".equals(r.str("type"))) != null);
        // The popup shares through Umeng and reports the share, which ends the screen.
        until(() -> popup() != null);
        click(popup().getContentView().findViewById(R.id.ll_pengyouquan));
        until(a::isFinishing);
        // The share is credited as a points row with getWay 11.
        assertTrue(server.store.find("points", r -> user.str("id").equals(r.str("userId")) && "11".equals(r.str("getWay"))) != null);

        ReleaseActivity mine = open(ReleaseActivity.class, new Intent());
        // Supplies are not on the default tab, which stays empty until tv_woshi is chosen.
        releaseList(mine, 0);
        click(mine, R.id.tv_woshi);
        releaseList(mine, 1);
        String shown = screen(mine.getWindow().getDecorView());
        assertTrue(shown, shown.contains("丁公司") && shown.contains("经验技巧") && shown.contains("酬金金额："));
    }

    private String publishByApi(String cpName, String type, String price) throws Exception {
        company(cpName);
        // Type 1 publishes a requirement and anything else a supply, straight through the API with
        // the signed-in token; the company row is created first.
        api("Publish/" + ("1".equals(type) ? "publishRequire" : "publishSupply"), "token", token, "cpName", cpName,
                "address", cpName + "路1号", "taskDate", "2099-01-01", "content", "内容" + cpName, "price", price);
        return expr(cpName).str("id");
    }

    @Test
    public void swipeMenuAndSwitchCloseReopenAndDeleteARelease() throws Exception {
        signIn(0);
        String id = publishByApi("戊公司", "1", "40");
        ReleaseActivity a = open(ReleaseActivity.class, new Intent());
        ListView lv = releaseList(a, 1);

        // Swiping left scrolls the row to show its menu, seen as a positive scrollX.
        swipeLeft(lv, row(lv, 0));
        assertTrue(row(lv, 0).getScrollX() > 0);
        // The delete label sits inside a clickable parent, so the click goes to the parent.
        click((View) withText(row(lv, 0), "删除").getParent());
        // An open release cannot be deleted; it must be closed through the switch first.
        untilToast("该任务状态为打开，无法删除");

        // The same switch toggles: the first click closes it (isClose 1), the second reopens it
        // (isClose 0).
        click(row(lv, 0).findViewById(R.id.mSlideSwitchView));
        untilToast("该发布已关闭");
        assertEquals("1", server.store.byId("expr", id).str("isClose"));

        click(row(lv, 0).findViewById(R.id.mSlideSwitchView));
        until(() -> "0".equals(server.store.byId("expr", id).str("isClose")));
        next(a, MyRealseDetailsActivity.class);

        // Once closed again, the swipe delete removes the row from the store and the empty view
        // shows.
        click(row(lv, 0).findViewById(R.id.mSlideSwitchView));
        untilToast("该发布已关闭");
        swipeLeft(lv, row(lv, 0));
        click((View) withText(row(lv, 0), "删除").getParent());
        until(() -> server.store.byId("expr", id) == null);
        until(() -> a.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailsEditThePriceAndPayTheDeposit() throws Exception {
        // 500 to spend; after the price is raised to 150 and paid, 350 remains.
        signIn(500);
        String id = publishByApi("己公司", "1", "60");
        ReleaseActivity mine = open(ReleaseActivity.class, new Intent());
        ListView lv = releaseList(mine, 1);
        lv.performItemClick(row(lv, 0), 1, 0);
        MyRealseDetailsActivity d = next(mine, MyRealseDetailsActivity.class);
        String shown = screen(d.getWindow().getDecorView());
        assertTrue(shown, shown.contains("己公司") && shown.contains("待托管赏金") && shown.contains("内容己公司"));

        click(d, R.id.tv_alterprice);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_alterprice)).setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        untilToast("请输入金额");
        ((TextView) dialog.findViewById(R.id.et_alterprice)).setText("150");
        dialog.findViewById(R.id.btn_ok).performClick();
        untilToast("修改成功");
        assertEquals(150.0, server.store.byId("expr", id).num("price"), 0);
        // The details page shows the new amount as the payable.
        assertEquals("150 刨币", ((TextView) d.findViewById(R.id.tv_pay)).getText().toString());

        click(d, R.id.powkerpay_root);
        click(d, R.id.btn_operation);
        payPassword(d, "123456");
        untilToast("支付成功");
        assertEquals("1", server.store.byId("expr", id).str("isPay"));
        assertEquals(350.0, user.num("balance"), 0);
        // On success the details screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    @Test
    public void reviewAndLeaveMessageTabsListMyOwn() throws Exception {
        signIn(0);
        // Type 1 praise is a review with a grade and type 2 a left message; each tab should list
        // only its own type.
        server.store.insert("praise", new Row().with("userId", user.str("id")).with("cpName", "庚公司").with("type", "1")
                .with("grade", 8).with("comment", "服务好").with("commentDate", "2024-05-06 10:00:00"));
        server.store.insert("praise", new Row().with("userId", user.str("id")).with("cpName", "辛公司").with("type", "2")
                .with("grade", 0).with("comment", "请联系我").with("commentDate", "2024-05-07 11:00:00"));
        ReleaseActivity a = open(ReleaseActivity.class, new Intent());
        releaseList(a, 0);
        // The default release tab lists nothing, then the review tab shows the one review.
        click(a, R.id.tv_koubei);
        releaseList(a, 1);
        String reviews = screen(a.findViewById(R.id.fl_content));
        assertTrue(reviews, reviews.contains("庚公司") && reviews.contains("2024-05-06") && reviews.contains("8"));
        click(a, R.id.tv_leavemsg);
        until(() -> screen(a.findViewById(R.id.fl_content)).contains("辛公司"));
        String msgs = screen(a.findViewById(R.id.fl_content));
        assertTrue(msgs, msgs.contains("辛公司") && msgs.contains("请联系我") && !msgs.contains("庚公司"));
    }

    private String pay(String id, String couponId) throws Exception {
        // The pay password goes as its MD5; an empty couponId means no voucher.
        return api("Publish/pbPaymentDeposit", "token", token, "requireId", id, "couponId", couponId,
                "payPassword", MD5Util.getMD5String("123456")).getString("msg");
    }

    @Test
    public void depositFollowsThePriceAndComesBackOnDelete() throws Exception {
        // Balance trail: 100, pay 50 to 50, raise to 80 and pay the 30 difference to 20, lower to
        // 30 and get 50 back to 70, delete and get the 30 held back to 100.
        signIn(100);
        String id = publishByApi("癸公司", "1", "50");
        Row coupon = coupon(user, "15", "2099-12-31", "0");
        // A voucher may cover at most 20% of the amount: on 50 that is 10, so a 15 voucher is
        // refused.
        assertEquals("使用的代金券面额不能超过付款金额的20%", pay(id, coupon.str("id")));
        assertEquals("支付密码错误", api("Publish/pbPaymentDeposit", "token", token, "requireId", id,
                "payPassword", MD5Util.getMD5String("654321")).getString("msg"));
        assertEquals("成功", pay(id, ""));
        assertEquals(50.0, user.num("balance"), 0);
        // Paying a deposit that is already held is refused.
        assertEquals("赏金已托管，无需支付", pay(id, ""));

        api("ExpInfo/updateExpr", "token", token, "exprId", id, "price", "80");
        Row expr = server.store.byId("expr", id);
        // Raising the price above what is held marks the deposit short with isPay -1 until the
        // difference is paid.
        assertEquals("-1", expr.str("isPay"));
        assertEquals("成功", pay(id, ""));
        assertEquals(20.0, user.num("balance"), 0);
        assertEquals("1", expr.str("isPay"));

        api("ExpInfo/updateExpr", "token", token, "exprId", id, "price", "30");
        assertEquals(70.0, user.num("balance"), 0);
        assertEquals(30.0, expr.num("enableBalance"), 0);

        // A second user cannot close someone else's release; to them it reads as not existing.
        String other = user().str("token");
        assertEquals("发布不存在", api("ExpInfo/closeExpr", "token", other, "exprId", id).getString("msg"));
        assertEquals("该任务状态为打开，无法删除", api("ExpInfo/deleteExpr", "token", token, "exprId", id).getString("msg"));
        api("ExpInfo/closeExpr", "token", token, "exprId", id);
        api("ExpInfo/deleteExpr", "token", token, "exprId", id);
        assertNull(server.store.byId("expr", id));
        assertEquals(100.0, user.num("balance"), 0);
    }

    @Test
    public void standardAndProfitSharingPagesOpenFromThePublishScreen() throws Exception {
        signIn(0);
        ReleaseSearchActicity a = publishScreen(2, company("壬公司"));
        click(a, R.id.biaozhun_text);
        StandardActivity s = next(a, StandardActivity.class);
        // The standard page's text starts with its first numbered rule.
        assertTrue(((TextView) s.findViewById(R.id.textView1)).getText().toString().startsWith("1.我在线上"));
        click(a, R.id.fencheng_text);
        ProfitSharingActivity p = next(a, ProfitSharingActivity.class);
        click(p, R.id.rl1);
        // Tapping rl1 makes tv1 visible.
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv1).getVisibility());
    }

    @Test
    public void aVoucherOnADecimalAmountStaysOffThePayableWhenTheAmountLosesFocus() throws Exception {
        signIn(0);
        coupon(user, "20", "2099-12-31", "0");
        ReleaseSearchActicity a = publishScreen(1, company("子公司"));
        // 100.5 minus the 20 voucher is 80.5.
        type(a, R.id.et_price, "100.5");
        click(a, R.id.need_pay_root);
        answer(a, MyCouponActivity.class, c -> {
            ListView lv = c.findViewById(R.id.lv_coupon);
            until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        });
        assertEquals("80.5刨币", text(a, R.id.pay_money));
        // Moving focus from the amount to the note lets the amount field reformat itself with the
        // unit appended, and the voucher must stay off the payable.
        a.findViewById(R.id.et_price).requestFocus();
        a.findViewById(R.id.edit_content).requestFocus();
        assertEquals("100.5刨币", text(a, R.id.et_price));
        assertEquals("80.5刨币", text(a, R.id.pay_money));
    }

    @Test
    public void turnedScreenShowsOnlyTheChosenTab() throws Exception {
        signIn(0);
        publishByApi("子公司", "2", "20");
        ActivityController<ReleaseActivity> c = Robolectric.buildActivity(ReleaseActivity.class, new Intent()).setup();
        click(c.get(), R.id.tv_woshi);
        // Recreated as on a turn, then set to the same tab, the screen must leave exactly one
        // ListView shown under fl_content.
        ReleaseActivity a = c.recreate().get();
        click(a, R.id.tv_woshi);
        releaseList(a, 1);
        assertEquals(1, lists(a.findViewById(R.id.fl_content)).stream().filter(View::isShown).count());
    }

    @Test
    public void bothReleaseListsEmptyCleanlyWhenTheLoginHasLapsed() throws Exception {
        signIn(0);
        publishByApi("丑公司", "1", "20");
        publishByApi("寅公司", "2", "20");
        ReleaseActivity a = open(ReleaseActivity.class, new Intent());
        ListView search = releaseList(a, 1);
        // Each list is laid out while shown so it holds its row before the login lapses.
        row(search, 0);
        click(a, R.id.tv_woshi);
        until(() -> !search.isShown());
        ListView me = releaseList(a, 1);
        row(me, 0);
        // logged in on another phone: this one's token is stale
        api("AccountAPI/login", "phone", AESUtils.encrypt(user.str("phone")), "password", MD5Util.getMD5String(PASSWORD));
        // The broadcast asks the release lists to reload, and the stale token is expected to bring
        // the lapsed-login toast.
        a.sendBroadcast(new Intent(MyReleaseSearchFragment.ACTION_NAME));
        untilToast("登录已失效，请重新登录");
        settle();
        // Both lists, the hidden one included, are laid out again so their views reflect what the
        // adapters now hold; neither may still show its release.
        row(search, 0);
        row(me, 0);
        assertFalse(screen(search).contains("丑公司") || screen(me).contains("寅公司"));
    }
}
