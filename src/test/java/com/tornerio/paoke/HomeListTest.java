/*
 * Checks the home list screen of MainActivity under Robolectric: banner carousel, hot searches,
 * city choice, the search popup, and three paged tabs for requirements, offers and reviews. Data
 * is seeded in the in-process server's store and the screen is opened. Each check then polls with
 * until before reading rows. Paging, pull-to-refresh and the refreshHomeData broadcast are checked
 * by comparing the rows shown with the server's newest-first order. Timed work on the main looper
 * is advanced with idleFor rather than waited for.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.fragment.ListHomeFragment;
import com.tornerio.paoke.home.activity.CityListActivity;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.mine.activity.TrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paoke.server.Row;
import paoke.server.Store;

public class HomeListTest extends AppTest {

    static void searched(String word, int times) {
        // Inserts the same word times times under userId "0", so hot searches can be ranked by how
        // often they occur.
        for (int i = 0; i < times; i++) {
            server.store.insert("searchHistory", new Row().with("userId", "0").with("searchContent", word)
                    .with("searchDate", Store.now()));
        }
    }

    @Test
    public void homeListShowsBannersHotSearchesAndTheThreeTabs() throws Exception {
        Row me = signIn(user());
        // The grade "4.5" is expected to show as 4, and quiet's empty grade as 暂无评分 in the
        // guestbook tab.
        Row cp = company("首页测试科技").with("praiseCount", 2).with("grade", "4.5");
        Row quiet = company("首页安静公司").with("grade", "");
        expr(me, cp, "1", "找人介绍采购负责人", 30);
        // A closed need and an unpaid one (isPay "0") are seeded to check that the find tab hides
        // both.
        expr(me, cp, "1", "已关闭的需求", 30).with("isClose", "1");
        expr(me, cp, "1", "未托管的需求", 30).with("isPay", "0");
        expr(me, cp, "2", "我熟悉采购流程", 30);
        praise(me, cp, "1", 5, "服务不错");
        praise(me, quiet, "2", 0, "有人了解吗");
        // Counts of 60, 80 and 70 give the hot order 一号, 二号, 三号, which differs from the order of
        // insertion.
        searched("热搜三号", 60);
        searched("热搜一号", 80);
        searched("热搜二号", 70);

        MainActivity main = open(MainActivity.class, new Intent());
        // The list home fragment is taken to be the first fragment the manager holds.
        ListHomeFragment home = (ListHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        View v = home.getView();
        // 第一次进入: 新手引导走完后, 发布按钮上弹出提示
        TextView guide = ShadowDialog.getLatestDialog().findViewById(R.id.new_guide_bnt);
        // Five taps on the guide's button end it; the popup must be showing after that.
        for (int i = 0; i < 5; i++) {
            guide.performClick();
        }
        PopupWindow tip = popup();
        assertTrue(tip != null && tip.isShowing());

        ViewPager banners = v.findViewById(R.id.image_pager);
        until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        String image = server.store.table("banner").get(0).str("imageUrl");
        // Fetches the banner image from the server and checks bytes 1 to 3 of the PNG signature.
        byte[] png = new java.net.URL(server.address() + image).openStream().readAllBytes();
        assertEquals("PNG", new String(png, 1, 3));
        // 每 5 秒轮播到下一张
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // One 5-second step moves the carousel from item 0 to item 1.
        assertEquals(1, banners.getCurrentItem());
        until(() -> "热搜一号".equals(((TextView) v.findViewById(R.id.hot_search1)).getText().toString()));
        assertEquals("热搜二号", ((TextView) v.findViewById(R.id.hot_search2)).getText().toString());
        assertEquals("热搜三号", ((TextView) v.findViewById(R.id.hot_search3)).getText().toString());

        // 城市: 带着定位到的城市打开城市列表, 选回的城市显示在左上角
        click(v.findViewById(R.id.choice_city_root));
        // The city pick is started for a result and carries the located city; the returned
        // cityname replaces the top-left label.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("上海", pick.intent.getStringExtra("city"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cityname", "杭州"));
        assertEquals("杭州", ((TextView) v.findViewById(R.id.localtion_city)).getText().toString());

        // 寻找高手: 打开着且已托管的需求
        ListView find = v.findViewById(R.id.find_senior_listview);
        until(() -> find.getAdapter() != null);
        String shown = rows(find, R.id.content);
        // The message argument prints what was shown if the check fails.
        assertTrue(shown, shown.contains("找人介绍采购负责人") && !shown.contains("已关闭的需求") && !shown.contains("未托管的需求"));
        expr(me, cp, "1", "下拉后出现的需求", 30);
        // Pull-to-refresh reloads page one, with the new need on top.
        pull(find);
        until(() -> rows(find, R.id.content).startsWith("下拉后出现的需求\n找人介绍采购负责人\n"));

        // 我是高手: 供应
        click(main, R.id.expert_root);
        ListView senior = v.findViewById(R.id.senior_listview);
        until(() -> senior.getAdapter() != null);
        assertTrue(rows(senior, R.id.content).startsWith("我熟悉采购流程\n"));
        // The offer's fee is shown as its amount in 刨币, 30 here.
        assertEquals("30刨币", ((TextView) senior.getAdapter().getView(0, null, senior).findViewById(R.id.pay_num)).getText());
        senior.performItemClick(senior.getAdapter().getView(0, null, senior), 0, 0);
        assertEquals(cp.str("id"), ((SeniorModel) shadowOf(main).getNextStartedActivity().getSerializableExtra("data")).getCpId());

        // 口碑留言: 评价和留言, 新的在前
        click(main, R.id.Guestbook_root);
        until(() -> v.findViewById(R.id.guestbook_listview) != null);
        ListView book = v.findViewById(R.id.guestbook_listview);
        until(() -> book.getAdapter() != null);
        // Reviews and leave-messages are listed together, newest first: quiet's message was seeded
        // after cp's review.
        assertTrue(rows(book, R.id.comment).startsWith("留言:有人了解吗\n留言:服务不错\n"));
        assertTrue(rows(book, R.id.grade_num).startsWith("暂无评分\n4\n"));
        praise(me, cp, "2", 0, "下拉后出现的留言");
        pull(book);
        until(() -> rows(book, R.id.comment).startsWith("留言:下拉后出现的留言\n"));

        // After the pull the rows are the new message, quiet's message, then cp's review at
        // position 2; the model passed on carries cp's praiseCount 2 and its 1 leave-message.
        book.performItemClick(book.getAdapter().getView(2, null, book), 2, 2);
        Intent opened = started(main, CompanyInfoActivity.class);
        SeniorModel data = (SeniorModel) opened.getSerializableExtra("data");
        assertEquals(cp.str("id"), data.getCpId());
        assertEquals(2, data.getPraiseCount());
        assertEquals(1, data.getLeaveMsgCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        Row me = signIn(user());
        Row cp = company("翻页测试公司");
        for (int i = 1; i <= 16; i++) {
            expr(me, cp, "2", "供应第" + i + "条", 30);
        }
        MainActivity main = open(MainActivity.class, new Intent());
        View v = main.getSupportFragmentManager().getFragments().get(0).getView();
        ListView senior = v.findViewById(R.id.senior_listview);
        until(() -> senior.getAdapter() != null);
        // 16 offers at 15 to a page, newest first.
        assertEquals(15, senior.getAdapter().getCount());
        assertTrue(rows(senior, R.id.content).startsWith("供应第16条\n"));
        // opening a company on the way loses no page
        senior.performItemClick(senior.getAdapter().getView(0, null, senior), 0, 0);
        started(main, CompanyInfoActivity.class);
        settle();
        // Page one holds offers 16 down to 2 and page two only offer 1, so joined they show 2
        // followed by 1.
        scrollToEnd(senior);
        until(() -> senior.getAdapter().getCount() > 15);
        assertTrue(rows(senior, R.id.content).contains("供应第2条\n供应第1条\n"));

        for (int i = 1; i <= 12; i++) {
            // Follow dates run a day apart, so 翻页关注12 is newest and comes first.
            follow(me, company("翻页关注" + i), "2024-01-" + (10 + i) + " 10:00:00");
        }
        TrackActivity track = open(TrackActivity.class, new Intent());
        ListView list = track.findViewById(R.id.lv_signin);
        // Follows load 10 to a page; the second page brings the last 2 along with the last-page
        // toast.
        until(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        until(() -> list.getAdapter().getCount() == 12);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(list, R.id.tv_companyname).endsWith("翻页关注2\n翻页关注1\n"));
    }

    @Test
    public void aPickedCityIsSearchedAndNothingRunsOnAfterTheScreenCloses() throws Exception {
        signIn(user());
        notFirstIn();
        company("选城测试上海店");
        // Placed in Hangzhou with city 杭州; after that city is picked, the search must find only
        // this company.
        company("选城测试杭州店", 30.27, 120.15).put("city", "杭州");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = c.get();
        View v = main.getSupportFragmentManager().getFragments().get(0).getView();
        // The located city shows as 上海市 before the pick.
        until(() -> "上海市".equals(((TextView) v.findViewById(R.id.localtion_city)).getText().toString()));
        click(v.findViewById(R.id.choice_city_root));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cityname", "杭州"));
        ((EditText) v.findViewById(R.id.edit_search)).setText("选城测试");
        click(v.findViewById(R.id.tv_search));
        until(() -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(R.id.search_result_listview) != null);
        ListView found = popup().getContentView().findViewById(R.id.search_result_listview);
        assertEquals("选城测试杭州店\n", rows(found, R.id.search_company_name));

        // 关掉之后, 轮播和热搜不再走
        c.pause().stop().destroy();
        // Six seconds of idle time after destroy; the test passes only if no timed work left
        // behind throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
    }

    /** Pages the list to its end and scrolls there once more; then the refresh broadcast shows its first page again. */
    private static void refreshedAfterPaging(Activity main, ListView list, int pageSize) {
        // Waits for a full first page and keeps its rows for the comparison after the refresh.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == pageSize);
        String firstPage = rows(list);
        int shown;
        // Scrolls to the end and settles until a scroll adds no rows: with 16 items and pageSize
        // 10 the count goes 10, 16, stays 16, and the loop ends.
        do {
            shown = list.getAdapter().getCount();
            scrollToEnd(list);
            settle();
        } while (list.getAdapter().getCount() > shown);
        // The refreshHomeData broadcast must bring back exactly the first page, not the rows paged
        // through.
        main.sendBroadcast(new Intent("refreshHomeData"));
        settle();
        assertEquals(firstPage, rows(list));
    }

    @Test
    public void theRefreshBroadcastReloadsEachListFromItsFirstPage() throws Exception {
        Row me = signIn(user());
        Row cp = company("广播刷新公司");
        // 16 of each kind, more than one page in every list.
        for (int i = 1; i <= 16; i++) {
            expr(me, cp, "1", "需求第" + i + "条", 30);
            expr(me, cp, "2", "供应第" + i + "条", 30);
            praise(me, cp, "2", 0, "留言第" + i + "条");
        }
        MainActivity main = open(MainActivity.class, new Intent());
        View v = main.getSupportFragmentManager().getFragments().get(0).getView();
        // Needs load 10 to a page; offers and the guestbook load 15.
        refreshedAfterPaging(main, v.findViewById(R.id.find_senior_listview), 10);
        click(main, R.id.expert_root);
        refreshedAfterPaging(main, v.findViewById(R.id.senior_listview), 15);
        click(main, R.id.Guestbook_root);
        // The guestbook list exists only after its tab is chosen.
        until(() -> v.findViewById(R.id.guestbook_listview) != null);
        refreshedAfterPaging(main, v.findViewById(R.id.guestbook_listview), 15);
    }
}
