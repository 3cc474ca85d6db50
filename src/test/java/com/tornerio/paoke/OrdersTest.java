/*
 * Exercises the life of an order sheet between two users, through the screens and through direct
 * API calls that check the server's rules. Each test starts from a release made by one party and a
 * sheet taken on it by the other. Some tests then jump states by writing status or expireDate
 * straight into the server's sheet row. The tests check each transition: confirm, pay, complete,
 * evaluate, appeal, cancel and lapse. They read back status values, balances and messages. The
 * static helpers build the releases, sheets and beans and step the looper clock. They also lay out
 * lists and install a fake media provider, and other tests share them.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.bean.ChatSheet;
import com.tornerio.paoke.bean.User;
import com.tornerio.paoke.bean.list;
import com.pingplusplus.android.PaymentActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.tornerio.paoke.order.activity.OrderAppealActivity;
import com.tornerio.paoke.order.activity.OrderEvaluateActivity;
import com.tornerio.paoke.order.activity.OrderTaskDetailActivity;
import com.tornerio.paoke.order.activity.PayAmountActivity;
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.order.activity.OrderDetailWaitActivity;
import com.tornerio.paoke.order.activity.OrderMeDetailsActivity;
import com.tornerio.paoke.order.activity.OrderSearchDetailsActivity;
import com.tornerio.paoke.order.activity.OrderSeniorTaskActivity;
import com.tornerio.paoke.utils.MD5Util;
import com.tornerio.paoke.utils.SelectPictureActivity;
import com.tornerio.paoke.widget.gallery.imageloader.GalleyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import paoke.server.Row;
import paoke.server.Store;

public class OrdersTest extends AppTest {

    /** Each test's two parties: the asker, who pays, and the helper. */
    private Row payer;
    /**
     * The helper's row, like the payer's, is created fresh before every test.
     */
    private Row helper;

    @Before
    public void parties() throws Exception {
        payer = user("需求方");
        helper = user("高手");
    }

    /** A release at 东方机械. */
    static Row expr(Row owner, String type, double price) {
        // Every release uses the same company and title, so screen text such as the company name
        // can be asserted without passing it around.
        return expr(owner, company("东方机械"), type, "引荐采购负责人", price);
    }

    /** A sheet made from the release by the user, as the app asks for it. */
    static String take(Row u, Row expr) throws Exception {
        // A type "1" release is taken with supplyCreateSheet and "requireId", and any other type
        // with requireCreateSheet and "supplyId". When the helper takes the payer's type "1"
        // release, the payer is the side who pays. The response's "result" is the new sheet id.
        boolean require = "1".equals(expr.str("type"));
        return api(require ? "Sheet/supplyCreateSheet" : "Sheet/requireCreateSheet", "token", u.str("token"),
                require ? "requireId" : "supplyId", expr.str("id")).getString("result");
    }

    static Row sheet(String id) {
        // Reads the sheet row from the server store itself. Status changes are therefore visible
        // without an API call, and tests write through it to jump states.
        return server.store.byId("sheet", id);
    }

    /** The sheet as the lists hand it to the detail screens. */
    static list bean(Row u, String id) throws Exception {
        // Parses the result of Sheet/detail into the list bean, the form the detail screens take
        // under "data".
        return new Gson().fromJson(api("Sheet/detail", "token", u.str("token"), "sheetId", id)
                .getJSONObject("result").toString(), list.class);
    }

    static void wait(int seconds) {
        // Advances the main looper's clock by the given seconds, running every post due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int count(ListView lv) {
        // Counts only the wrapped adapter's rows, leaving out the header and footer views that the
        // ListView adds.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the row of the list (row 0 is the pull header). */
    static void tap(ListView lv, int row) {
        // Adapter positions are shifted by one for the header, so tap(lv, 0) clicks position 1.
        lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
    }

    @Test
    public void listsPageTheUsersOrdersAndOpenTheScreenOfTheirState() throws Exception {
        // Eleven sheets are created on the payer's releases, priced 10 to 20. The last one, at 20,
        // is moved to status 2 so that the rows differ in state.
        String first = take(helper, expr(payer, "1", 10));
        String last = null;
        for (int i = 1; i < 11; i++) {
            last = take(helper, expr(payer, "1", 10 + i));
        }
        sheet(last).put("status", "2");

        signIn(payer);
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.ly_guide_order);
        ListView lv = main.findViewById(R.id.lv_order_search);
        // The first page holds 10 rows. The footer click loads one more, which sits at adapter
        // position 11 (header at 0) and is the first sheet created.
        until(() -> count(lv) == 10);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, lv);
        click(footer);
        wait(2);
        until(() -> count(lv) == 11);
        assertTrue(screen(adapter.getView(11, null, lv)).contains("订单号：" + sheet(first).str("orderNo")));
        click(footer);
        wait(2);
        // A further footer click with nothing left answers with a toast instead of rows.
        untilToast("已经是最后一页");

        String fresh = take(user("新高手"), expr(payer, "1", 99));
        // Pull-to-refresh is simulated at x 50: down at y 10, moves to 300 and 600, then up. The
        // refresh resets the list to its first page, and the newest sheet, taken by another user,
        // comes first.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        wait(2);
        until(() -> count(lv) == 10);
        assertTrue(screen(adapter.getView(1, null, lv)).contains(sheet(fresh).str("orderNo")));

        // Adapter position 2 is now row 1, the last sheet created: its price is 20 and its status
        // "2".
        String row0 = screen(adapter.getView(2, null, lv));
        assertTrue(row0, row0.contains("待确认及付款") && row0.contains("高手") && row0.contains("20 刨币"));
        // The screen opened depends on the sheet's state. The status "2" row opens
        // OrderSearchDetailsActivity with that sheet under "data", and the next, older row opens
        // OrderDetailWaitActivity.
        tap(lv, 1);
        OrderSearchDetailsActivity paid = next(main, OrderSearchDetailsActivity.class);
        assertEquals(last, ((list) paid.getIntent().getSerializableExtra("data")).getSheetId());
        tap(lv, 2);
        next(main, OrderDetailWaitActivity.class);

        signIn(helper);
        MainActivity main2 = open(MainActivity.class, new Intent());
        // The helper sees the same sheets on the myrelease tab, without the one taken by the other
        // user. Its status "2" row is first and opens OrderMeDetailsActivity, and the next opens
        // OrderSeniorTaskActivity.
        click(main2, R.id.ly_guide_myrelease);
        ListView lv2 = main2.findViewById(R.id.lv_order_search);
        until(() -> count(lv2) == 10);
        assertTrue(screen(lv2.getAdapter().getView(1, null, lv2)).contains("等对方确认付款"));
        tap(lv2, 0);
        next(main2, OrderMeDetailsActivity.class);
        tap(lv2, 1);
        next(main2, OrderSeniorTaskActivity.class);
    }

    static boolean shown(android.app.Activity a, int id) {
        // GONE and INVISIBLE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void publisherChangesConfirmsOrRefusesTheOfferAndConfirmsThePayment() throws Exception {
        // The payer's balance is 0, so nothing here can be paid from the balance.
        pays(payer, 0, "246810");
        Row req = expr(payer, "1", 100);
        String id = take(helper, req);
        // Taking the release leaves a type "12" message tied to the sheet through idValue.
        assertEquals("12", server.store.find("msg", m -> id.equals(m.str("idValue"))).str("type"));

        signIn(payer);
        OrderSearchDetailsActivity d = open(OrderSearchDetailsActivity.class, new Intent().putExtra("id", id));
        until(() -> shown(d, R.id.ll_confirm));
        click(d, R.id.tv_alterprice);
        ((EditText) shadowOf(dialog()).getView()).setText("80");
        yes();
        untilToast("修改成功");
        click(d, R.id.tv_alterdate);
        ((DatePicker) shadowOf(dialog()).getView()).updateDate(2031, 0, 15);
        yes();
        until(() -> "2031-01-15".equals(sheet(id).str("taskDate")));
        assertEquals(80.0, sheet(id).num("amount"), 0);
        // Confirming moves the sheet to status "1". The release's enableBalance becomes 20, which
        // matches the 100 offered less the 80 agreed.
        click(d, R.id.btn_sure);
        untilToast("已确认订单");
        assertEquals("1", sheet(id).str("status"));
        assertEquals(20.0, req.num("enableBalance"), 0);

        signIn(helper);
        OrderMeDetailsActivity me = open(OrderMeDetailsActivity.class, new Intent().putExtra("id", id));
        until(() -> shown(me, R.id.btn_finish));
        // Completion goes through the API once the helper's screen offers it. It moves the sheet
        // into the state for which the payer's screen shows ll_finished.
        api("Sheet/completeSheet", "token", helper.str("token"), "sheetId", id, "payDesc", "王经理 13900000000");

        signIn(payer);
        // The helper's profile is fetched and passed as "user", as the detail screen expects for
        // the other party.
        User party = new Gson().fromJson(api("AccountAPI/profile", "token", payer.str("token"), "userId", helper.str("id"))
                .getJSONObject("result").toString(), User.class);
        OrderSearchDetailsActivity d2 = open(OrderSearchDetailsActivity.class, new Intent().putExtra("id", id).putExtra("user", party));
        until(() -> shown(d2, R.id.ll_finished));
        click(d2, R.id.btn_surepay2);
        yes();
        keyboard(1, 3, 5, 7, 0, 10);
        // the screen stays until its confirmation is read
        assertEquals("确认付款成功", shadowOf(dialog()).getTitle().toString());
        assertFalse(d2.isFinishing());
        yes();
        assertTrue(d2.isFinishing());
        // Confirming the payment moves the sheet to status "3" and credits the helper with the
        // agreed 80.
        assertEquals("3", sheet(id).str("status"));
        assertEquals(80.0, helper.num("balance"), 0);

        String other = take(user("另一位"), expr(payer, "1", 30));
        OrderSearchDetailsActivity d3 = open(OrderSearchDetailsActivity.class, new Intent().putExtra("id", other));
        until(() -> shown(d3, R.id.ll_confirm));
        // Refusing a fresh offer moves it to status "-1".
        click(d3, R.id.btn_refuse);
        untilToast("已拒绝订单");
        assertEquals("-1", sheet(other).str("status"));
    }

    @Test
    public void askerPaysFromTheBalanceNotByPingppAndTheHelperIsRemindedAndCompletes() throws Exception {
        pays(payer, 200, "135790");
        // The payer takes the helper's type "2" release, so the payer owes its 50.
        String id = take(payer, expr(helper, "2", 50));

        signIn(helper);
        OrderSeniorTaskActivity task = open(OrderSeniorTaskActivity.class, new Intent().putExtra("data", bean(helper, id)));
        click(task, R.id.wait_pay);
        untilToast("提醒成功！");
        // The reminder reaches the payer as a type "5" message on this sheet, ending with the
        // reminder text.
        assertTrue(server.store.find("msg", m -> id.equals(m.str("idValue")) && payer.str("id").equals(m.str("userId"))
                && "5".equals(m.str("type"))).str("content").endsWith("对方提醒您尽快托管赏金"));

        signIn(payer);
        OrderSearchDetailsActivity d = open(OrderSearchDetailsActivity.class, new Intent().putExtra("id", id));
        until(() -> shown(d, R.id.btn_pay));
        click(d, R.id.btn_pay);
        answer(d, PayAmountActivity.class, a -> {
            // The button2 route goes to the Pingpp PaymentActivity. Returning from it with no
            // result gives a cancel toast and leaves the status and balance as they were.
            click(a, R.id.button2);
            answer(a, PaymentActivity.class, p -> { });
            untilToast("取消支付");
            // the screen stays for another try, and closes once the balance payment is answered
            assertFalse(a.isFinishing());
            assertEquals("0", sheet(id).str("status"));
            assertEquals(200.0, payer.num("balance"), 0);
            // The button4 route pays from the balance after the pay password. The screen stays
            // open until the success toast.
            click(a, R.id.button4);
            payPassword(a, "135790");
            assertFalse(a.isFinishing());
            untilToast("支付成功");
        });
        // The sheet is at status "1" and the balance is 200 − 50 = 150.
        assertEquals("1", sheet(id).str("status"));
        assertEquals(150.0, payer.num("balance"), 0);
        String pwd = MD5Util.getMD5String("135790");
        // The MD5 of the pay password appears in no log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(pwd)));

        OrderDetailWaitActivity wait = open(OrderDetailWaitActivity.class, new Intent().putExtra("data", bean(payer, id)));
        // Once paid, the wait screen's button becomes a reminder to the helper to finish.
        assertEquals("提醒对方完成", text(wait, R.id.submit));
        click(wait, R.id.submit);
        untilToast("提醒成功！");

        signIn(helper);
        OrderMeDetailsActivity me = open(OrderMeDetailsActivity.class, new Intent().putExtra("data", bean(helper, id)));
        type(me, R.id.ed_content, "王经理 13900000000");
        click(me, R.id.btn_finish);
        // Completing stores the helper's payDesc text and moves the sheet to status "2".
        untilToast("订单确认完成成功");
        assertEquals("2", sheet(id).str("status"));
        assertEquals("王经理 13900000000", sheet(id).str("payDesc"));
    }

    @Test
    public void bothSidesEvaluateAndBothDetailScreensListTheComments() throws Exception {
        String id = take(helper, expr(payer, "1", 30));
        // Status "3" is set directly so that both sides may evaluate.
        sheet(id).put("status", "3");

        signIn(payer);
        OrderEvaluateActivity e = open(OrderEvaluateActivity.class, new Intent().putExtra("data", bean(payer, id)));
        ((RatingBar) e.findViewById(R.id.ratingBar1)).setRating(4);
        type(e, R.id.et_evaluate, "介绍的人很靠谱");
        click(e, R.id.btn_submit);
        untilToast("评价成功");
        // One evaluation moves the sheet to "4". The second, sent with nothing typed or rated,
        // moves it to "6".
        assertEquals("4", sheet(id).str("status"));

        signIn(helper);
        OrderEvaluateActivity e2 = open(OrderEvaluateActivity.class, new Intent().putExtra("data", bean(helper, id)));
        click(e2, R.id.btn_submit);
        until(() -> "6".equals(sheet(id).str("status")));

        OrderMeDetailsActivity me = open(OrderMeDetailsActivity.class, new Intent().putExtra("id", id));
        ListView lc = me.findViewById(R.id.lv_comment);
        until(() -> lc.getAdapter().getCount() == 2);
        // Both detail screens list the two comments. Row 0 holds the payer's text.
        assertTrue(screen(lc.getAdapter().getView(0, null, lc)).contains("介绍的人很靠谱"));

        signIn(payer);
        OrderSearchDetailsActivity d = open(OrderSearchDetailsActivity.class, new Intent().putExtra("id", id));
        ListView lc2 = d.findViewById(R.id.lv_comment);
        until(() -> lc2.getAdapter().getCount() == 2);
        View mine = lc2.getAdapter().getView(1, null, lc2);
        // The helper's empty evaluation is shown with a default text and 5 stars.
        assertTrue(screen(mine).contains("合作愉快，值得信赖！"));
        assertEquals(5f, ((RatingBar) mine.findViewById(R.id.ratingBar2)).getRating(), 0);
        // The helper's star from the profile is 4.0, the single rating the payer gave.
        assertEquals(4.0, api("AccountAPI/profile", "token", payer.str("token"), "userId", helper.str("id"))
                .getJSONObject("result").getDouble("star"), 0);
    }

    @Test
    public void appealCarriesAnUploadedPictureIsListedAndWithdrawn() throws Exception {
        String id = take(helper, expr(payer, "1", 40));
        // The helper files a complaint first, so the payer's first submit fails with the
        // state-changed message until the helper withdraws it.
        sheet(id).put("status", "2");
        File pic = pictures();
        msg(helper, "Comment/complain", id, "content", "对方迟迟不付款");

        signIn(payer);
        OrderAppealActivity a = open(OrderAppealActivity.class, new Intent().putExtra("data", bean(payer, id)));
        click(a, R.id.btn_submit);
        untilToast("请输入申诉原因");
        click(a, R.id.imageView1);
        // The picture comes from the first grid item of SelectPictureActivity, which the fake
        // media provider supplies.
        answer(a, SelectPictureActivity.class, sp -> {
            GridView g = sp.findViewById(R.id.gridview);
            g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
            click(sp, R.id.btn_ok);
        });
        type(a, R.id.et_appeal, "对方给的联系方式是空号");
        click(a, R.id.btn_submit);
        untilToast("订单状态已变化，请刷新后重试");
        msg(helper, "Comment/cancelComplain", id);
        // submitted again once the other side's appeal is withdrawn
        click(a, R.id.btn_submit);
        untilToast("申诉成功");
        // An appeal moves the sheet to "-2". It keeps one complainImgs entry whose URL, fetched
        // from the test server, returns as many bytes as the source file has.
        assertEquals("-2", sheet(id).str("status"));
        Row complain = server.store.find("complain", c -> id.equals(c.str("sheetId")) && payer.str("id").equals(c.str("userId")));
        assertEquals(1, ((List<Row>) complain.get("complainImgs")).size());
        String url = ((List<Row>) complain.get("complainImgs")).get(0).str("imgUrl");
        HttpURLConnection file = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(pic.length(), file.getInputStream().readAllBytes().length);

        OrderSearchDetailsActivity d = open(OrderSearchDetailsActivity.class, new Intent().putExtra("id", id));
        // The detail screen shows the appeal text and its one picture. Cancelling returns the
        // sheet to "2", its state before the appeal.
        until(() -> "对方给的联系方式是空号".equals(text(d, R.id.tv_complaincontent)));
        assertEquals(1, ((GridView) d.findViewById(R.id.gv_appealPic)).getAdapter().getCount());
        click(d, R.id.btn_cancel);
        yes();
        untilToast("取消成功");
        assertEquals("2", sheet(id).str("status"));
    }

    @Test
    public void successScreenOpensTheOrderAndItsTaskDetails() throws Exception {
        String id = take(helper, expr(payer, "1", 60));

        signIn(helper);
        // SucceedActivity takes the id under "sheetid". The price is shown as a double followed by
        // the unit, "60.0 刨币".
        SucceedActivity s = open(SucceedActivity.class, new Intent().putExtra("sheetid", id));
        click(s, R.id.ll_checkorder);
        OrderMeDetailsActivity me = next(s, OrderMeDetailsActivity.class);
        until(() -> "60.0 刨币".equals(text(me, R.id.tv_price)));
        assertEquals("东方机械", text(me, R.id.tv_cpName));
        click(me, R.id.order_root);
        // The task detail screen is read as a whole from its decor view. It must contain the
        // payer's name, the price and the task-time heading followed by a line break and the date.
        String task = screen(next(me, OrderTaskDetailActivity.class).getWindow().getDecorView());
        assertTrue(task, task.contains("需求方") && task.contains("60.0 刨币") && task.contains("任务时间：\n2030-01-01"));
    }

    /** The server's message for the user's request on the sheet. */
    static String msg(Row u, String path, String id, String... more) throws Exception {
        // Builds a flat key/value array with token and sheetId first, followed by the extra pairs,
        // so more must come in pairs. It returns the server's "msg" whatever the code.
        List<String> kv = new ArrayList<>(Arrays.asList("token", u.str("token"), "sheetId", id));
        kv.addAll(Arrays.asList(more));
        return api(path, kv.toArray(new String[0])).getString("msg");
    }

    @Test
    public void serverHoldsEachSideToItsMovesInEachState() throws Exception {
        pays(payer, 30, "112233");
        String pwd = MD5Util.getMD5String("112233");
        Row supply = expr(helper, "2", 50);
        // The server refuses to let the owner take their own release or take it twice.
        assertEquals("不能接自己的发布", api("Sheet/requireCreateSheet", "token", helper.str("token"), "supplyId",
                supply.str("id")).getString("msg"));
        String id = take(payer, supply);
        assertEquals("您已接过该单", api("Sheet/requireCreateSheet", "token", payer.str("token"), "supplyId",
                supply.str("id")).getString("msg"));

        // Payment is refused for the wrong side and for a wrong pay password. With a balance of 30
        // against a price of 50, it is refused for lack of funds and the balance stays 30.
        assertEquals("无权操作该订单", msg(helper, "Sheet/pbPayment", id, "payPassword", pwd));
        assertEquals("支付密码错误", msg(payer, "Sheet/pbPayment", id, "payPassword", MD5Util.getMD5String("000000")));
        assertEquals("余额不足", msg(payer, "Sheet/pbPayment", id, "payPassword", pwd));
        assertEquals(30.0, payer.num("balance"), 0);
        // While the sheet is at status "0", confirming, completing and evaluating are all refused
        // with the state-changed message.
        assertEquals("订单状态已变化，请刷新后重试", msg(payer, "Sheet/confirmPaymet", id, "payPassword", pwd));
        assertEquals("订单状态已变化，请刷新后重试", msg(helper, "Sheet/completeSheet", id, "payDesc", "done"));
        assertEquals("订单状态已变化，请刷新后重试", msg(payer, "Comment/publishComment", id, "star", "5", "content", "好"));

        payer.put("balance", 80.0);
        // With the balance raised to 80 the payment goes through. Only the helper may complete,
        // and a blank appeal reason is refused.
        assertEquals("成功", msg(payer, "Sheet/pbPayment", id, "payPassword", pwd));
        assertEquals("无权操作该订单", msg(payer, "Sheet/completeSheet", id, "payDesc", "done"));
        assertEquals("请输入申诉原因", msg(payer, "Comment/complain", id, "content", " "));
        assertEquals("成功", msg(payer, "Comment/complain", id, "content", "没有回音"));
        // Only the side who filed the appeal may withdraw it. Withdrawing returns the sheet from
        // "-2" to "1".
        assertEquals("只能取消自己的申诉", msg(helper, "Comment/cancelComplain", id));
        assertEquals("-2", sheet(id).str("status"));
        assertEquals("成功", msg(payer, "Comment/cancelComplain", id));
        assertEquals("1", sheet(id).str("status"));

        Row lean = expr(payer, "1", 100);
        // An enableBalance of 60 against a price of 100 lets the offer be taken, but confirming it
        // is refused and the sheet stays at "0".
        lean.put("enableBalance", 60.0);
        String offer = take(helper, lean);
        assertEquals("托管赏金不足，请先托管赏金", msg(payer, "Sheet/confirmSupplySheet", offer));
        assertEquals("0", sheet(offer).str("status"));
    }

    @Test
    public void lapsedOrdersBecomeVoidAndTheHeldRewardGoesBack() throws Exception {
        // The payer's balance of 50 covers only one sheet, so "held" is paid and "unpaid" is not.
        // Both get an expireDate in the past.
        pays(payer, 50, "112233");
        String held = take(payer, expr(helper, "2", 50));
        String unpaid = take(payer, expr(helper, "2", 20));
        msg(payer, "Sheet/pbPayment", held, "payPassword", MD5Util.getMD5String("112233"));
        assertEquals(0.0, payer.num("balance"), 0);
        sheet(held).put("expireDate", "2020-01-01 00:00:00");
        sheet(unpaid).put("expireDate", "2020-01-01 00:00:00");

        JSONObject list = api("Sheet/listSheet", "token", payer.str("token"), "type", "1", "pageNumber", "1", "pageSize", "10")
                .getJSONObject("result");
        // By the time the list answers, both lapsed sheets are counted and the paid one is at
        // "-1". Its 50 is back in the balance, with exactly one type "4" trade row for the payer.
        assertEquals(2, list.getInt("totalRow"));
        assertEquals("-1", list.getJSONArray("list").getJSONObject(0).getString("status"));
        assertEquals("-1", sheet(held).str("status"));
        assertEquals(50.0, payer.num("balance"), 0);
        assertEquals(1, server.store.all("trade", t -> payer.str("id").equals(t.str("userId")) && "4".equals(t.str("type"))).size());
        // A lapsed sheet can no longer be completed.
        assertEquals("订单状态已变化，请刷新后重试", msg(helper, "Sheet/completeSheet", held, "payDesc", "done"));
    }

    @Test
    public void waitScreenPaysFromTheBalanceWithACouponUsedOnceAndTheListShowsTheOrderOnce() throws Exception {
        pays(payer, 100, "112233");
        // A coupon of 10 on a price of 50 leaves 40 to pay, so the balance of 100 ends at 60.
        Row coupon = coupon(payer, "10", "2099-12-31", "0");
        String id = take(payer, expr(helper, "2", 50));

        signIn(payer);
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.ly_guide_order);
        ListView orders = main.findViewById(R.id.lv_order_search);
        until(() -> count(orders) == 1);
        tap(orders, 0);
        answer(main, OrderDetailWaitActivity.class, w -> {
            click(w, R.id.use_coupon_root);
            answer(w, MyCouponActivity.class, c -> {
                ListView lv = c.findViewById(R.id.lv_coupon);
                until(() -> lv.getAdapter().getCount() == 1);
                lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            });
            assertEquals("酬金金额：", text(w, R.id.push_money_type));
            assertEquals("40刨币", text(w, R.id.real_pay_num));
            click(w, R.id.powkerpay_root);
            click(w, R.id.submit);
            payPassword(w, "112233");
            untilToast("支付成功！");
        });
        assertEquals("1", sheet(id).str("status"));
        assertEquals(60.0, payer.num("balance"), 0);
        // the list is loaded again, each order once
        settle();
        assertEquals(1, count(orders));
        // The coupon spent above is refused on another sheet.
        String again = take(payer, expr(helper, "2", 50));
        assertEquals("代金券不可用", msg(payer, "Sheet/pbPayment", again, "payPassword", MD5Util.getMD5String("112233"),
                "couponId", coupon.str("id")));
    }

    /** The device's pictures: one small JPEG file; answers it. */
    static File pictures() throws Exception {
        // Writes an 8x8 JPEG to a temp file. It then registers a provider under "media" that
        // answers every query, whatever the URI or selection, with one row holding that file's
        // path. The other provider methods do nothing. Pickers that read the device's images
        // therefore see exactly this one file.
        File pic = File.createTempFile("receipt", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{pic.getPath()});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        return pic;
    }

    static void layOut(ListView lv) {
        // Measures and lays the list out at exactly 480x800, so that it builds row views that
        // screen(lv) can read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
    }

    @Test
    public void orderListSurvivesATabSwitchAndAReusedRowKeepsItsOwnCountdown() throws Exception {
        String soon = take(helper, expr(payer, "1", 10));
        // Store.later takes milliseconds, so this sheet expires 90 seconds from now and the other
        // keeps its own expiry.
        sheet(soon).put("expireDate", Store.later(90 * 1000L));
        take(helper, expr(payer, "1", 20));

        signIn(payer);
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.ly_guide_order);
        ListView lv = main.findViewById(R.id.lv_order_search);
        until(() -> count(lv) == 2);
        layOut(lv);
        click(main, R.id.ly_guide_home);
        click(main, R.id.ly_guide_order);
        // laid out again before the reload answers: no row of the dropped list is left
        layOut(lv);
        // No row of the list that was dropped survives the tab switch.
        assertFalse(screen(lv).contains("订单号"));
        until(() -> count(lv) == 2);

        // the row of the order due soon, scrolled away and reused for the other order
        ListAdapter orders = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // s is the index of the soon-expiring sheet: 0 if row 0's text holds its order number,
        // otherwise 1.
        int s = screen(orders.getView(0, null, lv)).contains(sheet(soon).str("orderNo")) ? 0 : 1;
        View row = orders.getView(s, null, lv);
        // Passing the row as convertView for the other order reuses it, as a scrolled ListView
        // would.
        orders.getView(1 - s, row, lv);
        // Running 120 seconds passes the 90-second expiry of the first order. The reused row,
        // which now shows the other order, must still show its countdown.
        wait(120);
        assertEquals(View.VISIBLE, row.findViewById(R.id.surplus_time).getVisibility());
    }

    @Test
    public void helperWhoEvaluatedFirstSeesEachCommentOnceAndNoEvaluateButtonFromTheChat() throws Exception {
        String id = take(helper, expr(payer, "1", 30));
        sheet(id).put("status", "3");
        // Both sides evaluate through the API, the helper first.
        msg(helper, "Comment/publishComment", id, "star", "5", "content", "合作愉快");
        msg(payer, "Comment/publishComment", id, "star", "4", "content", "介绍的人很靠谱");

        signIn(helper);
        // The sheet and the user come from Sheet/chatSheet and are passed as "data1" and "user",
        // the way the chat hands them over.
        ChatSheet chat = new Gson().fromJson(api("Sheet/chatSheet", "token", helper.str("token"), "customerId",
                payer.str("id")).getJSONObject("result").toString(), ChatSheet.class);
        OrderMeDetailsActivity me = open(OrderMeDetailsActivity.class, new Intent()
                .putExtra("data1", chat.getSheets().get(0)).putExtra("user", chat.getUser()));
        ListView lc = me.findViewById(R.id.lv_comment);
        until(() -> lc.getAdapter().getCount() >= 2);
        settle();
        // After the screen settles there are still exactly two comments. Since the helper has
        // already evaluated, there is no evaluate button.
        assertEquals(2, lc.getAdapter().getCount());
        assertEquals(View.GONE, me.findViewById(R.id.btn_evalute).getVisibility());
    }

    @Test
    public void helperFinishesWithAPictureAgainAfterTheFirstTryIsRefused() throws Exception {
        String id = take(helper, expr(payer, "1", 30));
        sheet(id).put("status", "1");
        pictures();
        // The mounted external storage state is set for the gallery picker, and the payer's
        // complaint makes the first finish attempt fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        msg(payer, "Comment/complain", id, "content", "联系不上对方");

        signIn(helper);
        OrderMeDetailsActivity me = open(OrderMeDetailsActivity.class, new Intent().putExtra("data", bean(helper, id)));
        click(me, R.id.addImageView);
        // The gallery entry is taken from the latest dialog shown, which the add-image tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_galley).performClick();
        answer(me, GalleyActivity.class, g -> {
            GridView grid = g.findViewById(R.id.gridView_galley);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            click(g, R.id.tv_base_edit);
        });
        type(me, R.id.ed_content, "王经理 13900000000");
        click(me, R.id.btn_finish);
        untilToast("订单状态已变化，请刷新后重试");
        msg(payer, "Comment/cancelComplain", id);
        click(me, R.id.btn_finish);
        untilToast("订单确认完成成功");
        assertEquals("2", sheet(id).str("status"));
        // After the refused try and the retry, busiCardUrl holds a single comma-separated entry.
        assertEquals(1, sheet(id).str("busiCardUrl").split(",").length);
    }
}
