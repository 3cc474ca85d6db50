/*
 * Drives the company-review screens under Robolectric against the in-process server. Each test
 * checks both what the screens show and the rows left in the server's store. A test signs a user
 * in, seeds companies and praise rows, opens an activity with an Intent that carries the company,
 * then polls with until or untilToast before reading the store. Praise rows of type "1" are graded
 * reviews and rows of type "2" are leave-messages. praiseOf looks either kind up, and post calls
 * the publish endpoint directly to probe its rules without a screen.
 */
package com.tornerio.paoke;

import static com.tornerio.paoke.CompanyTest.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.home.activity.AddCompanyActivity;
import com.tornerio.paoke.home.activity.CompanyKoubeiActvity;
import com.tornerio.paoke.order.activity.AlterActivity;
import com.tornerio.paoke.order.activity.PushGuestbookActivity;
import com.tornerio.paoke.utils.MD5Util;
import com.tornerio.paoke.widget.ThumbTextSeekbar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import paoke.server.Row;
import paoke.server.Store;

public class CompanyReviewTest extends AppTest {

    /**
     * Matches on user id, company id and type together, so a user's review and leave-message on
     * one company stay apart; the tests treat a null result as not written yet and poll on it.
     */
    static Row praiseOf(Row user, Row cp, String type) {
        return server.store.find("praise", p -> user.str("id").equals(p.str("userId")) && cp.str("id").equals(p.str("cpId"))
                && type.equals(p.str("type")));
    }

    @Test
    public void addACompanyAndReportACorrection() throws Exception {
        Row me = signIn(user());
        AddCompanyActivity add = open(AddCompanyActivity.class, new Intent().putExtra("address", "人民广场")
                .putExtra("city", "上海").putExtra("lat", 31.230416).putExtra("long", 121.473701));
        // The first tap has no name typed, so the screen must refuse with the name prompt and stay
        // open; the second tap submits.
        click(add, R.id.btn_add);
        untilToast("请输入公司名称");
        type(add, R.id.edt_name, "新开张科技");
        click(add, R.id.btn_add);
        untilToast("新增公司的申请已提交，我们将1个工作日内完成审核！");
        assertTrue(add.isFinishing());
        Row added = server.store.find("company", c -> "新开张科技".equals(c.str("cpName")));
        // A new company waits for review: isExamine is "0" and the creator is the signed-in user.
        assertEquals("0", added.str("isExamine"));
        assertEquals(me.str("id"), added.str("createUserId"));

        Row cp = company("纠错科技");
        AlterActivity alter = open(AlterActivity.class, new Intent().putExtra("data", bean(cp)));
        click(alter, R.id.btn_alterlocation);
        untilToast("请输入问题描述");
        type(alter, R.id.et_description, "已经搬到隔壁楼");
        click(alter, R.id.btn_alterlocation);
        untilToast("提交成功");
        // A correction is stored as its own companyEcc row keyed by the company id; the company
        // row itself is not edited.
        Row ecc = server.store.find("companyEcc", e -> cp.str("id").equals(e.str("cpId")));
        assertEquals("已经搬到隔壁楼", ecc.str("errorDesc"));
        assertEquals(me.str("id"), ecc.str("userId"));
        assertEquals("0", ecc.str("isExamine"));
    }

    @Test
    public void reviewsAreListedAndOneIsWritten() throws Exception {
        Row me = signIn(user());
        Row other = user();
        Row follower = user();
        Row cp = company("口碑科技");
        // Only the type "1" row counts as a review; the type "2" leave-message must stay out of
        // the list, which is why the count awaited is 1. praiseCount is set by hand to match that
        // single review.
        praise(other, cp, "1", 80, "");
        praise(other, cp, "2", 0, "留言不算口碑");
        cp.put("praiseCount", 1);
        // The follower lets the test check that a new review notifies the people following the
        // company.
        follow(follower, cp, Store.now());
        CompanyKoubeiActvity k = open(CompanyKoubeiActvity.class, new Intent().putExtra("data", CompanyTest.model(cp)));
        ListView list = k.findViewById(R.id.koubei_listview);
        until(() -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list).contains(other.str("nickName") + "\n") && rows(list).contains("80"));

        PushGuestbookActivity p = open(PushGuestbookActivity.class, new Intent().putExtra("data", bean(cp)));
        ((ThumbTextSeekbar) p.findViewById(R.id.textthumbSeekbar)).setProgress(60);
        click(p, R.id.submit);
        until(() -> praiseOf(me, cp, "1") != null);
        assertEquals(60, praiseOf(me, cp, "1").integer("grade"));
        assertEquals("70", cp.str("grade"));
        assertEquals(2, cp.integer("praiseCount"));
        // Followers get a type "0" msg pointing at the company; the reviewer, who does not follow
        // it, gets none.
        assertNotNull(server.store.find("msg", m -> follower.str("id").equals(m.str("userId")) && "0".equals(m.str("type"))
                && cp.str("id").equals(m.str("idValue"))));
        assertNull(server.store.find("msg", m -> me.str("id").equals(m.str("userId")) && "0".equals(m.str("type"))));
    }

    @Test
    public void aLeaveMessageIsPaidFromTheBalanceAfterThePayPassword() throws Exception {
        // The user starts with a balance of 10 and the pay password that payPassword types below.
        Row me = signIn(pays(user(), 10, "135790"));
        Row cp = company("留言科技");
        PushGuestbookActivity p = open(PushGuestbookActivity.class, new Intent().putExtra("data", bean(cp))
                .putExtra("liuyan", true));
        // A leave-message costs 1 刨币, and the label must show that fee before the test goes on.
        until(() -> "1刨币".equals(text(p, R.id.pay_money)));
        type(p, R.id.edit_guestbook, "结款很爽快");
        // change_pb_root is tapped before submitting; the asserts below expect the balance, not
        // points, to drop.
        click(p, R.id.change_pb_root);
        click(p, R.id.submit);
        payPassword(p, "135790");
        until(() -> praiseOf(me, cp, "2") != null);
        assertEquals("结款很爽快", praiseOf(me, cp, "2").str("comment"));
        // 10 - 1 = 9, and a trade row with amount 1 records the payment.
        assertEquals(9.0, me.num("balance"), 1e-9);
        assertNotNull(server.store.find("trade", t -> me.str("id").equals(t.str("userId")) && t.num("amount") == 1));
    }

    /**
     * Puts the token and company-name pairs ahead of the caller's pairs. For example, post(a, cp,
     * "type", "1", "grade", "40") sends 8 strings: token, a's token, cpName, the name, type, 1,
     * grade, 40. The company goes by its name, not its id.
     */
    static JSONObject post(Row user, Row cp, String... kv) throws Exception {
        String[] all = new String[kv.length + 4];
        System.arraycopy(new String[]{"token", user.str("token"), "cpName", cp.str("cpName")}, 0, all, 0, 4);
        System.arraycopy(kv, 0, all, 4, kv.length);
        return api("Publish/publicPraise", all);
    }

    @Test
    public void reviewAndLeaveMessageRules() throws Exception {
        Row a = user();
        Row b = user();
        Row cp = company("规则科技");
        // Grades are bounded to 0..100; 120 is refused with a message and writes nothing.
        assertEquals("评分应在0到100之间", post(a, cp, "type", "1", "grade", "120").getString("msg"));
        // a's second review replaces the first rather than adding one: with a at 90 and b at 70,
        // praiseCount is 2 and the grade is (90 + 70) / 2 = 80.
        post(a, cp, "type", "1", "grade", "40");
        post(a, cp, "type", "1", "grade", "90");
        post(b, cp, "type", "1", "grade", "70");
        assertEquals(2, cp.integer("praiseCount"));
        assertEquals("80", cp.str("grade"));

        // A leave-message: the fee in points (getWay 12) or 刨币, only with the right pay password.
        String pwd = MD5Util.getMD5String("246810");
        a.with("payPassword", pwd).with("points", 7).with("balance", 5.0);
        // The wrong password is refused even with payWay 2, and the balance check below shows
        // nothing was taken.
        assertEquals("支付密码错误", post(a, cp, "type", "2", "comment", "好", "payWay", "2", "payPassword",
                MD5Util.getMD5String("000000")).getString("msg"));
        post(a, cp, "type", "2", "comment", "好", "payWay", "1", "payPassword", pwd);
        // Paying in points takes 5: 7 - 5 = 2, so a second message at 2 points is refused and the
        // balance of 5.0 is left alone.
        assertEquals(2, a.integer("points"));
        assertEquals("积分不足", post(a, cp, "type", "2", "comment", "再说", "payWay", "1", "payPassword", pwd).getString("msg"));
        assertEquals(5.0, a.num("balance"), 1e-9);
        // The refused message wrote no praise row: a has exactly one type "2" row.
        assertEquals(1, server.store.all("praise", p -> a.str("id").equals(p.str("userId")) && "2".equals(p.str("type"))).size());
        assertNotNull(server.store.find("points", r -> a.str("id").equals(r.str("userId")) && "12".equals(r.str("getWay"))));
    }

    @Test
    public void reviewsOfACompanyOpenedFromAMessageAreListed() throws Exception {
        signIn(user());
        Row other = user();
        Row cp = company("消息口碑科技");
        praise(other, cp, "1", 90, "");
        SeniorModel pushed = new SeniorModel();
        pushed.setCpId(cp.str("id"));
        // Opened from a message, the activity gets a model holding only the company id and must
        // fetch the rest itself; the name appearing proves that, and no toast may have been shown
        // on the way.
        CompanyKoubeiActvity k = open(CompanyKoubeiActvity.class, new Intent().putExtra("ispush", true).putExtra("data", pushed));
        until(() -> "消息口碑科技".equals(text(k, R.id.company_name)));
        ListView list = k.findViewById(R.id.koubei_listview);
        until(() -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list).contains(other.str("nickName") + "\n"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
