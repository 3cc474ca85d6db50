/*
 * Drives the two choice screens shown after first login against the in-process test server. A
 * fresh user picks regions, proposes a new one, then picks an industry and proposes one, and ends
 * on the main screen. The test then checks the server's user row and zone table. A second test
 * opens both screens without a session and checks that skipping still reaches the main screen. The
 * chosen helper reads selection back from what the grid draws, so assertions follow the screen
 * rather than internal flags.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.bean.ChoiceInfoModel;
import com.tornerio.paoke.guide.ChoiceAddressActivity;
import com.tornerio.paoke.guide.ChoiceIndustryActivity;
import com.tornerio.paoke.login.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import paoke.server.Row;

public class ChoiceTest extends AppTest {

    @Test
    public void regionsThenIndustriesAreSavedAndMainOpens() throws Exception {
        String phone = registerUser("choose1");
        LoginActivity login = login(phone, "choose1");
        until(login::isFinishing);
        ChoiceAddressActivity regions = next(login, ChoiceAddressActivity.class);
        GridView grid = regions.findViewById(R.id.gridview);
        until(() -> grid.getAdapter() != null);
        // The user row is looked up before any choice is made and read again at the end, so the
        // test relies on later saves showing up in this same row.
        Row user = server.store.find("user", r -> phone.equals(r.str("phone")));
        // an empty 下一步 only asks; an own label then is kept for review and chooses nothing
        click(regions, R.id.next_bnt);
        untilToast("请选择地区!");

        pick(grid, "上海");
        pick(grid, "杭州");
        // The adapter is kept so the later wait can tell when the grid has been rebuilt with a new
        // adapter after the proposal.
        ListAdapter before = grid.getAdapter();
        // The "+" cell opens the dialog for proposing a label rather than toggling a choice.
        pick(grid, "+");
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_content)).setText("温州");
        add.findViewById(R.id.confirm).performClick();
        untilToast("新增“地区”提交成功,我们将在一个工作日内完成审核！");
        // the reloaded grid still shows the chosen ones
        until(() -> grid.getAdapter() != before);
        assertTrue(chosen(grid, "上海") && chosen(grid, "杭州") && !chosen(grid, "北京"));
        // Picking alone stores nothing: zones stays an empty list until the next button is
        // clicked.
        assertEquals(Arrays.asList(), user.get("zones"));
        click(regions, R.id.next_bnt);
        until(regions::isFinishing);

        ChoiceIndustryActivity industries = next(regions, ChoiceIndustryActivity.class);
        GridView grid2 = industries.findViewById(R.id.gridview);
        until(() -> grid2.getAdapter() != null);
        click(industries, R.id.next_bnt);
        untilToast("请选择行业!");
        pick(grid2, "金融");
        // Same reload check as on the region screen.
        ListAdapter shown = grid2.getAdapter();
        pick(grid2, "+");
        Dialog add2 = ShadowDialog.getLatestDialog();
        ((EditText) add2.findViewById(R.id.edit_content)).setText("茶叶");
        add2.findViewById(R.id.confirm).performClick();
        untilToast("新增“行业”提交成功,我们将在一个工作日内完成审核！");
        until(() -> grid2.getAdapter() != shown);
        assertTrue(chosen(grid2, "金融"));
        click(industries, R.id.next_bnt);
        until(industries::isFinishing);
        next(industries, MainActivity.class);

        // List equality is order-sensitive, so the zones are expected in the order they were
        // picked: 上海, then 杭州.
        assertEquals(Arrays.asList("上海", "杭州"), user.get("zones"));
        assertEquals(Arrays.asList("金融"), user.get("industries"));
        // The proposed 温州 is stored as a row in the zone table, even though it never joins the
        // user's zones.
        assertTrue(server.store.find("zone", r -> "温州".equals(r.str("zoneName"))) != null);
    }

    @Test
    public void skipLeavesBothScreensWhenTheLabelsDoNotLoad() {
        // not signed in: the server refuses the label lists
        ChoiceAddressActivity regions = open(ChoiceAddressActivity.class, new Intent());
        // Skipping must work while the grid is empty because the label lists were refused.
        settle();
        click(regions, R.id.jump_choice);
        started(regions, MainActivity.class);

        ChoiceIndustryActivity industries = open(ChoiceIndustryActivity.class, new Intent());
        settle();
        click(industries, R.id.jump_choice);
        started(industries, MainActivity.class);
    }

    /** Whether the grid draws the label as chosen. */
    private static boolean chosen(GridView grid, String label) {
        // The adapter is scanned for the first ChoiceInfoModel whose getIntroduce equals the
        // label. That cell's view is built fresh with no recycled view, and its label_tv text
        // colour is compared with the white colour resource. A label that is not in the grid
        // throws AssertionError, so a misspelt label fails the test instead of reading as
        // unchosen.
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(((ChoiceInfoModel) adapter.getItem(i)).getIntroduce())) {
                TextView tv = adapter.getView(i, null, grid).findViewById(R.id.label_tv);
                return tv.getCurrentTextColor() == grid.getResources().getColor(R.color.white);
            }
        }
        throw new AssertionError("no label " + label);
    }
}
