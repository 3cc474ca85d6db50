/*
 * Covers the screens that list the signed-in user's own follows, added companies and corrections,
 * under Robolectric against the in-process server. Rows are seeded straight into the store and the
 * screen is opened. The test then polls until the adapter and the laid-out rows reflect those
 * rows, and only then checks order, labels, and what taps start or change on the server. A stale
 * token put in SpUtils checks that a refused request leaves the list unloaded.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.mine.activity.AlterCpActivity;
import com.tornerio.paoke.mine.activity.CompanyDetailsActivity;
import com.tornerio.paoke.mine.activity.NewAddCpActivity;
import com.tornerio.paoke.mine.activity.TrackActivity;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.widget.SwipeListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import paoke.server.Row;
import paoke.server.Store;

public class HomeFollowTest extends AppTest {

    @Test
    public void myFollowsListMapUnfollowAndOpen() throws Exception {
        Row me = signIn(user());
        Row a = company("关注甲公司");
        Row b = company("关注乙公司");
        // Followed a month apart so the order can be checked: the later follow, 乙, comes first.
        follow(me, a, "2024-05-01 10:00:00");
        follow(me, b, "2024-06-01 10:00:00");

        TrackActivity track = open(TrackActivity.class, new Intent());
        SwipeListView list = track.findViewById(R.id.lv_signin);
        // Both the adapter count and the laid-out children are awaited, because the asserts read
        // the child views directly.
        until(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("关注乙公司", ((TextView) list.getChildAt(0).findViewById(R.id.tv_companyname)).getText());
        assertEquals("关注甲公司路1号", ((TextView) list.getChildAt(1).findViewById(R.id.tv_address)).getText());

        // 地图: 每个关注一个标注, 点标注露出公司, 点空白处收起, 点公司栏打开公司详情
        click(track, R.id.iv_base);
        MapView mapView = track.findViewById(R.id.bmapView);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        BaiduMap map = mapView.getMap();
        // One overlay per follow, in the list's order: overlay 0 is 乙 and overlay 1 is 甲.
        until(() -> map.getOverlays().size() == 2);
        map.performMarkerClick((Marker) map.getOverlays().get(0));
        View bar = track.findViewById(R.id.ly_address_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("关注乙公司", ((TextView) track.findViewById(R.id.tv_companyname)).getText());
        // A tap on empty map hides the bar again.
        map.performMapClick(new LatLng(30, 120));
        assertEquals(View.GONE, bar.getVisibility());
        map.performMarkerClick((Marker) map.getOverlays().get(1));
        // Tapping the bar opens CompanyDetailsActivity with the cpId of the marker tapped last.
        click(bar);
        Intent details = started(track, CompanyDetailsActivity.class);
        assertEquals(a.str("id"), details.getStringExtra("cpId"));

        // 列表: 左滑露出"取消关注", 点它后这一行没了, 服务器上也不再关注
        TrackActivity again = open(TrackActivity.class, new Intent());
        SwipeListView list2 = again.findViewById(R.id.lv_signin);
        until(() -> list2.getChildCount() == 2);
        View opened = list2.getChildAt(0);
        swipeLeft(list2, opened);
        // A left swipe scrolls the row by exactly the width of its hidden right part.
        assertEquals(list2.getRightViewWidth(), opened.getScrollX());
        click(opened.findViewById(R.id.item_right));
        // Unfollowing drops the row from the adapter and removes the focus row on the server.
        until(() -> list2.getAdapter().getCount() == 1);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertNull(focus(me, b));

        // 点一行打开公司页
        list2.performItemClick(list2.getChildAt(0), 0, 0);
        Intent info = started(again, CompanyInfoActivity.class);
        assertEquals(a.str("id"), ((SeniorModel) info.getSerializableExtra("data")).getCpId());
    }

    @Test
    public void myAddedCompaniesAndCorrectionsShowTheirReviewState() throws Exception {
        Row me = signIn(user());
        Row other = company("别人新增的公司");
        // Created by someone else, so it must not appear among my added companies.
        other.put("createUserId", "someone");
        String[] states = {"0", "1", "2"};
        for (int i = 0; i < 3; i++) {
            Row cp = company("我新增的公司" + i);
            cp.put("createUserId", me.str("id"));
            cp.put("isExamine", states[i]);
            // createDate rises with i, so the list shows them newest first.
            cp.put("createDate", "2024-0" + (i + 1) + "-01 10:00:00");
        }
        NewAddCpActivity added = open(NewAddCpActivity.class, new Intent());
        ListView list = added.findViewById(R.id.lv_newadd);
        until(() -> list.getAdapter() != null);
        assertEquals("我新增的公司2\n我新增的公司1\n我新增的公司0\n", rows(list, R.id.tv_name));
        // isExamine 2, 1 and 0 show as rejected, approved and not yet reviewed.
        assertEquals("已拒绝\n审核通过\n未审核\n", rows(list, R.id.tv_state));

        // 纠错: 还没有时显示空白提示; 有了之后列出, 带审核状态
        AlterCpActivity none = open(AlterCpActivity.class, new Intent());
        until(() -> ((ListView) none.findViewById(R.id.lv_newadd)).getAdapter() != null);
        // With no corrections the empty-hint view is shown.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_null).getVisibility());
        // The correction carries its own name and address, and those, not the company's, are what
        // gets listed.
        server.store.insert("companyEcc", new Row().with("userId", me.str("id")).with("cpId", other.str("id"))
                .with("cpName", "纠错后的名字").with("address", "纠错后的地址").with("latitude", 31.25)
                .with("longitude", 121.45).with("isExamine", "1").with("createDate", Store.now()));
        AlterCpActivity alter = open(AlterCpActivity.class, new Intent());
        ListView list2 = alter.findViewById(R.id.lv_newadd);
        until(() -> list2.getAdapter() != null);
        assertEquals("纠错后的名字\n", rows(list2, R.id.tv_name));
        assertEquals("纠错后的地址\n", rows(list2, R.id.tv_companyaddress));
        assertEquals("审核通过\n", rows(list2, R.id.tv_state));
    }

    @Test
    public void noFollowsKeepsTheListAndAStaleTokenIsRefused() throws Exception {
        signIn(user());
        TrackActivity track = open(TrackActivity.class, new Intent());
        // With no follows, the load still ends with its done toast.
        untilToast("加载完毕");
        click(track, R.id.iv_base);
        // Switching to the map with nothing to mark gives a toast and keeps the list showing.
        assertEquals("暂无关注", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, track.findViewById(R.id.lv_signin).getVisibility());
        assertEquals(View.GONE, track.findViewById(R.id.bmapView).getVisibility());

        SpUtils.put("token", "stale");
        NewAddCpActivity added = open(NewAddCpActivity.class, new Intent());
        untilToast("登录已失效，请重新登录");
        // A refused request leaves the list with no adapter at all.
        assertNull(((ListView) added.findViewById(R.id.lv_newadd)).getAdapter());
    }
}
