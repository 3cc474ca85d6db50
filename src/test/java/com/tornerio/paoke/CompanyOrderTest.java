/*
 * Tests taking offers (expr rows of type "1" or "2") from the company page, the release details
 * screen and a message-opened details screen, and checks the map count API and the
 * duplicate-company check. Data is built directly in server.store through the user, company and
 * expr helpers. Activities are then driven, and the resulting sheet rows, balances and API replies
 * are asserted. sheetOf finds the sheet a taker created, and listed turns a user's Sheet/listSheet
 * reply into a string of ids.
 */
package com.tornerio.paoke;

import static com.tornerio.paoke.CompanyTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tornerio.paoke.fragment.ReleaseDetails;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.home.activity.PushDetailActivity;
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.order.activity.SucceedActivity2;
import com.tornerio.paoke.utils.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import paoke.server.Row;

public class CompanyOrderTest extends AppTest {

    /**
     * Returns the first sheet whose createUserId is the taker's id, or null while there is none,
     * as the wait in the second test relies on; each test uses fresh users, so a taker has at most
     * one sheet.
     */
    static Row sheetOf(Row taker) {
        return server.store.find("sheet", s -> taker.str("id").equals(s.str("createUserId")));
    }

    /**
     * Each sheetId is followed by a comma, so ids 7 and 9 give "7,9,", and callers search for
     * "id," to mark where an id ends.
     */
    static String listed(Row user, String type) throws Exception {
        JSONArray list = api("Sheet/listSheet", "token", user.str("token"), "type", type).getJSONObject("result").getJSONArray("list");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            ids.append(list.getJSONObject(i).getString("sheetId")).append(',');
        }
        return ids.toString();
    }

    @Test
    public void anExpertTakenFromTheCompanyPageIsPaidAndListedForBoth() throws Exception {
        // The balance check below follows from this 100: paying the 40 offer leaves 60.
        Row me = signIn(pays(user(), 100, "112233"));
        Row poster = user();
        Row cp = company("接单科技");
        Row first = expr(poster, cp, "2", "第一位高手", 40);
        expr(poster, cp, "2", "第二位高手", 40);
        CompanyInfoActivity a = CompanyTest.page(cp);
        click(a, R.id.expert_root);
        ListView experts = tab(a, 1, R.id.lv_companyqury1);
        until(() -> experts.getAdapter().getCount() == 2);
        // Index 1 is expected to hold the first-created expert, so the list shows the later one
        // above it.
        View row = experts.getAdapter().getView(1, null, experts);
        assertTrue(screen(row).contains("第一位高手"));
        // The first tap only brings up an AlertDialog that must be confirmed and closed; the
        // second tap gives the dialog whose right button takes the offer.
        click(row.findViewById(R.id.ll_order));
        AlertDialog tip = dialog();
        yes();
        until(() -> !tip.isShowing());
        click(row.findViewById(R.id.ll_order));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        until(a::isFinishing);
        SucceedActivity2 pay = next(a, SucceedActivity2.class);
        // The sheet exists before payment and already points at the chosen expert with type "2".
        Row sheet = sheetOf(me);
        assertEquals(first.str("id"), sheet.str("exprId"));
        assertEquals("2", sheet.str("type"));

        click(pay, R.id.powkerpay_root);
        click(pay, R.id.btn_pay);
        payPassword(pay, "112233");
        untilToast("支付成功");
        String pwd = MD5Util.getMD5String("112233");
        // The MD5 of the pay password must never appear in the log output.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(pwd)));
        assertEquals("1", sheet.str("status"));
        assertEquals(60.0, me.num("balance"), 1e-9);
        // The same sheet is listed for the taker under type "1" and for the poster under type "2".
        assertTrue(listed(me, "1").contains(sheet.str("id") + ","));
        assertTrue(listed(poster, "2").contains(sheet.str("id") + ","));
    }

    @Test
    public void releaseDetailsTakesARequirementWithoutPaymentAndRefusesAClosedOne() throws Exception {
        Row me = signIn(user());
        Row poster = user();
        Row cp = company("详情科技");
        Row need = expr(poster, cp, "1", "求一位报关顾问", 40);
        // A type "1" requirement is taken with no payment step and leads to SucceedActivity, not
        // the payment screen.
        ReleaseDetails d = open(ReleaseDetails.class, new Intent().putExtra("exprId", need.str("id")).putExtra("type", "1"));
        until(() -> "求一位报关顾问".equals(text(d, R.id.content)));
        click(d, R.id.ll_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        until(() -> sheetOf(me) != null);
        assertEquals(need.str("id"), sheetOf(me).str("exprId"));
        assertEquals("1", sheetOf(me).str("type"));
        next(d, SucceedActivity.class);

        Row closed = expr(poster, cp, "1", "已关闭的寻找帮助", 40);
        // Marking the row closed makes the details screen show a dialog whose confirmation
        // finishes it.
        closed.put("isClose", "1");
        ReleaseDetails gone = open(ReleaseDetails.class, new Intent().putExtra("exprId", closed.str("id")).putExtra("type", "1"));
        yes();
        until(gone::isFinishing);
        // the same release opened from a message
        PushDetailActivity pushed = open(PushDetailActivity.class, new Intent().putExtra("exprId", closed.str("id")).putExtra("type", "1"));
        assertEquals("已被他人接单或发布信息已被关闭", shadowOf(dialog()).getMessage().toString());
        yes();
        until(pushed::isFinishing);
    }

    @Test
    public void mapCountsOnlyOpenReleasesOfPassedCompaniesAndAddingIsChecked() throws Exception {
        Row me = user();
        Row poster = user();
        Row cp = company("计数科技", 30.5, 114.3);
        // Of these four releases only the open, paid, type "1" one counts, hence count "1".
        expr(poster, cp, "1", "开放的", 40);
        expr(poster, cp, "1", "未托管的", 40).put("isPay", "0");
        expr(poster, cp, "1", "已关闭的", 40).put("isClose", "1");
        expr(poster, cp, "2", "供应不算在寻找帮助里", 40);
        // This company lies within the distance but is not examined, so the reply holds only one
        // company.
        company("待审核科技", 30.5001, 114.3).put("isExamine", "0");
        JSONArray near = api("ExpInfo/getCompany", "token", me.str("token"), "latitude", "30.5", "longitude", "114.3",
                "distance", "10000", "type", "1").getJSONArray("result");
        assertEquals(1, near.length());
        JSONObject only = near.getJSONObject(0);
        assertEquals("计数科技", only.getString("cpName"));
        assertEquals("1", only.getString("count"));

        // Publishing a company whose name already exists is refused with this message.
        assertEquals("该公司已存在", api("Company/publishCompany", "token", me.str("token"), "cpName", "计数科技",
                "city", "武汉").getString("msg"));
        // An unknown token gives code -1.
        assertEquals(-1, api("Focus/isFocus", "token", "nobody", "cpName", "计数科技").getInt("code"));
    }

    @Test
    public void anExpertFromAMessageIsTakenOnceItsDetailsHaveCome() throws Exception {
        Row me = signIn(user());
        Row offer = expr(user(), company("消息接单科技"), "2", "消息里的高手", 40);
        PushDetailActivity d;
        // the server holds back the offer's details meanwhile
        synchronized (server.store) {
            d = open(PushDetailActivity.class, new Intent().putExtra("exprId", offer.str("id")).putExtra("type", "2"));
            click(d, R.id.ll_order);
            // Until the details arrive, the tap brings up no dialog with a take button, so the
            // offer cannot be taken early.
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right));
        }
        until(() -> "消息里的高手".equals(text(d, R.id.content)));
        click(d, R.id.ll_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        SucceedActivity2 pay = next(d, SucceedActivity2.class);
        // The company name reaches the payment screen from the loaded details.
        assertEquals("消息接单科技", text(pay, R.id.company_name));
        assertEquals(offer.str("id"), sheetOf(me).str("exprId"));
    }
}
