/*
 * Exercises the company pages, the home map and company search under Robolectric, checking the
 * screens against rows in the in-process server's store. bean and model turn store rows into the
 * app's own types. page, tab, search and marker reach into the opened screens to drive them as a
 * user would: open an activity with an Intent, tap, then poll with until for the async answer.
 * Several tests set the paoke.location system property to choose the location the app is given.
 * They clear it in finally so that later tests see the default again.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.fragment.CompanyQueryFragment1;
import com.tornerio.paoke.fragment.CompanyQueryFragment2;
import com.tornerio.paoke.fragment.CompanyQueryFragment3;
import com.tornerio.paoke.fragment.HomeFragment;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.home.activity.AddCompanyActivity;
import com.tornerio.paoke.home.activity.CityListActivity;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.home.activity.MayLikeActivity;
import com.tornerio.paoke.home.activity.SearchActivity;
import com.tornerio.paoke.mine.activity.CompanyDetailsActivity;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.utils.TransModelUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import paoke.server.Row;

public class CompanyTest extends AppTest {

    /**
     * Turns a store row into a CompanysBean by serializing it with Gson and parsing it back, so
     * only row keys that match the bean's JSON field names carry over.
     */
    static CompanysBean bean(Row cp) {
        return new Gson().fromJson(new Gson().toJson(cp), CompanysBean.class);
    }

    /**
     * The same row as a SeniorModel, the type CompanyInfoActivity and the review list take in
     * their "data" extra, made by the app's own bean-to-model conversion.
     */
    static SeniorModel model(Row cp) {
        return TransModelUtils.transformBean(bean(cp));
    }

    static CompanyInfoActivity page(Row cp) {
        return open(CompanyInfoActivity.class, new Intent().putExtra("data", model(cp)));
    }

    /** The list of a page of the company page's pager, once the page is created. */
    static ListView tab(Activity a, int index, int listId) {
        // until waits for the page's fragment to have a view, so that page must already be up, as
        // the tab clicks before each call make sure.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.company_home_viewpager)).getAdapter();
        Fragment f = adapter.getItem(index);
        until(() -> f.getView() != null);
        return f.getView().findViewById(listId);
    }

    static void search(SearchActivity s, String word) {
        EditText et = s.findViewById(R.id.et_search);
        et.setText(word);
        // Focus is set both on the field and on the shadow activity, so code that reads the
        // activity's current focus when the action fires finds the field; the IME search action
        // then starts the search as the keyboard's search key would.
        et.requestFocus();
        shadowOf(s).setCurrentFocus(et);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The company's numbered marker on the map, or null. */
    static Marker marker(BaiduMap map, Row cp) {
        for (Overlay o : map.getOverlays()) {
            // Untitled markers never match; the first titled marker whose latitude equals the
            // stored one exactly is returned, which works because markers are placed at the stored
            // coordinates.
            if (o instanceof Marker && ((Marker) o).getTitle() != null && ((Marker) o).getPosition().latitude == cp.num("latitude")) {
                return (Marker) o;
            }
        }
        return null;
    }

    @Test
    public void mapMarksNearbyCompaniesShowsTheTappedOneAndChangesCity() throws Exception {
        signIn(user());
        Row poster = user();
        Row near = company("图标科技");
        // The far company lies at 39.9, 116.4 in another city; only companies near the current
        // location are marked, so it must have no marker.
        Row far = company("北京远方", 39.9, 116.4);
        expr(poster, near, "1", "求引荐采购负责人", 40);
        MainActivity main = open(MainActivity.class, new Intent());
        // The jumpMap broadcast switches the home screen to its map, and the map view exists only
        // after that, hence the wait.
        main.sendBroadcast(new Intent("jumpMap"));
        until(() -> main.findViewById(R.id.bmapView) != null);
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        until(() -> marker(map, near) != null);
        assertNull(marker(map, far));
        assertEquals("上海", text(main, R.id.tv_nearby));

        // Tapping the marker fills the company bar and the pager's first page, which lists the
        // company's requirements.
        map.performMarkerClick(marker(map, near));
        assertEquals("图标科技", text(main, R.id.tv_companyname));
        ListView help = tab(main, 0, R.id.company_search_help);
        until(() -> rows(help).contains("求引荐采购负责人"));

        click(main, R.id.ll_near);
        answer(main, CityListActivity.class, cities -> {
            GridView hot = cities.findViewById(R.id.gv_city);
            // Item 3 of the hot-city grid is the one the test expects back as 深圳 in the nearby
            // label.
            hot.performItemClick(hot.getAdapter().getView(3, null, hot), 3, 3);
        });
        assertEquals("深圳", text(main, R.id.tv_nearby));
    }

    @Test
    public void searchListsCompaniesKeepsAndClearsHistoryAndOffersToAddUnknownOnes() throws Exception {
        Row me = signIn(user());
        company("图标科技");
        SearchActivity s = open(SearchActivity.class, new Intent().putExtra("city", "上海"));
        search(s, "图标");
        until(() -> s.findViewById(R.id.ll_search).getVisibility() == View.VISIBLE);
        assertTrue(rows(s.findViewById(R.id.lv_seach)).contains("图标科技"));
        // the history loaded on opening and the search's record are answered before the history is read
        settle();

        // Tapping the field brings the history panel back before the history tab is opened.
        s.findViewById(R.id.et_search).performClick();
        click(s, R.id.tv_history_search);
        ListView history = s.findViewById(R.id.lv_history_search);
        until(() -> rows(history).contains("图标"));
        click(s, R.id.tv_clean_history_search);
        // Clearing must empty both this user's searchHistory rows on the server and the list on
        // screen.
        until(() -> server.store.find("searchHistory", r -> me.str("id").equals(r.str("userId"))) == null
                && "".equals(rows(history)));

        search(s, "无名小店");
        // A word that matches no company shows the add-company entry, which leads to
        // AddCompanyActivity.
        until(() -> s.findViewById(R.id.add_company).getVisibility() == View.VISIBLE);
        click(s, R.id.add_company);
        next(s, AddCompanyActivity.class);
    }

    @Test
    public void companyPageShowsRequirementsExpertsAndGuestbook() throws Exception {
        signIn(user());
        Row poster = user();
        Row cp = company("页签科技");
        expr(poster, cp, "1", "求引荐采购负责人", 40);
        expr(poster, cp, "2", "熟悉招投标流程", 40);
        praise(poster, cp, "2", 0, "付款很及时");
        CompanyInfoActivity a = page(cp);
        ListView help = tab(a, 0, R.id.company_search_help);
        until(() -> rows(help).contains("求引荐采购负责人"));
        // Each tab click brings its pager page up before tab waits on it: index 0 holds
        // requirements, 1 experts, 2 the guestbook.
        click(a, R.id.expert_root);
        ListView experts = tab(a, 1, R.id.lv_companyqury1);
        until(() -> rows(experts).contains("熟悉招投标流程"));
        click(a, R.id.guestbook_root);
        ListView book = tab(a, 2, R.id.lv_companyqury3);
        until(() -> rows(book).contains("付款很及时"));

        // Its tabs are hosted by a LocalActivityManager, which cannot start activities under Robolectric:
        // each tab's screen is opened with the intent the tab gives it.
        CompanyDetailsActivity d = open(CompanyDetailsActivity.class, new Intent().putExtra("cpId", cp.str("id")));
        until(() -> "页签科技".equals(text(d, R.id.tv_companyname)));
        Intent tabIntent = new Intent().putExtra("data", bean(cp));
        // All three get the same bean: 1 lists the type "1" needs, 2 the type "2" offers and 3 the
        // leave-messages.
        ListView needs = open(CompanyQueryFragment1.class, tabIntent).findViewById(R.id.lv_companyqury1);
        ListView offers = open(CompanyQueryFragment2.class, tabIntent).findViewById(R.id.lv_companyqury1);
        ListView messages = open(CompanyQueryFragment3.class, tabIntent).findViewById(R.id.lv_companyqury3);
        until(() -> rows(needs).contains("求引荐") && rows(offers).contains("招投标") && rows(messages).contains("付款"));
    }

    @Test
    public void followFromThePageFromSearchAndSeveralAtOnce() throws Exception {
        Row me = signIn(user());
        Row cp = company("关注科技");
        // The two others lie just north of the company, 0.00002 and 0.00004 away, and the may-like
        // list below is expected to show them in that order.
        Row other1 = company("推荐一号", cp.num("latitude") + 0.00002, 121.4740).with("address", "推荐一号路8号");
        Row other2 = company("推荐二号", cp.num("latitude") + 0.00004, 121.4740);
        CompanyInfoActivity a = page(cp);
        // The label reads 关注 only once the page knows the follow state; each tap toggles both the
        // label and the focus row on the server.
        until(() -> "关注".equals(text(a, R.id.follow)));
        click(a, R.id.follow_root);
        until(() -> "取消关注".equals(text(a, R.id.follow)));
        assertNotNull(focus(me, cp));
        click(a, R.id.follow_root);
        until(() -> "关注".equals(text(a, R.id.follow)));
        assertNull(focus(me, cp));

        // With code 2, picking a result follows the company, closes the search and opens the
        // company page for it.
        SearchActivity s = open(SearchActivity.class, new Intent().putExtra("city", "上海").putExtra("code", 2));
        search(s, "关注科技");
        ListView results = s.findViewById(R.id.lv_seach);
        until(() -> rows(results).contains("关注科技"));
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        until(s::isFinishing);
        assertEquals(cp.str("id"), ((SeniorModel) next(s, CompanyInfoActivity.class).getIntent()
                .getSerializableExtra("data")).getCpId());
        assertNotNull(focus(me, cp));

        MayLikeActivity like = open(MayLikeActivity.class, new Intent().putExtra("cpId", cp.str("id")));
        ListView list = like.findViewById(R.id.maylikecompany);
        until(() -> rows(list).startsWith("推荐一号\n推荐一号路8号\n推荐二号"));
        // The follow button follows every listed company at once; rows start chosen, so nothing is
        // tapped first.
        click(like, R.id.follow);
        until(() -> focus(me, other2) != null);
        assertNotNull(focus(me, other1));
        // focusCount counts cp, followed from the search, plus each may-like company: 1 + the
        // list's count.
        assertEquals(1 + list.getAdapter().getCount(), server.store.byId("user", me.str("id")).integer("focusCount"));
    }

    @Test
    public void mapMarkersKeepToTheirCompaniesThroughLongPressesArrivalsAndMoves() throws Exception {
        signIn(user());
        // 附近没有公司的地方
        System.setProperty("paoke.location", "45.0,90.0,边远市,边远市一路");
        try {
            MainActivity main = open(MainActivity.class, new Intent());
            main.sendBroadcast(new Intent("jumpMap"));
            // The label shows 边远 for the city 边远市.
            until(() -> main.findViewById(R.id.bmapView) != null && "边远".equals(text(main, R.id.tv_nearby)));
            settle();
            BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
            HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof HomeFragment).findFirst().get();
            // 长按两处: 第二个图钉换掉第一个
            home.onMapLongClick(new LatLng(45.001, 90.0));
            home.onMapLongClick(new LatLng(45.002, 90.0));
            assertEquals(View.VISIBLE, main.findViewById(R.id.ly_new_company).getVisibility());

            // 两家公司先后送到地图上, 点后一家的标注显示它
            Row a = company("边远甲公司", 45.003, 90.0);
            Row b = company("边远乙公司", 45.004, 90.0);
            // The HomeFragment2 broadcast hands a company to the map; after two in a row, tapping
            // the later marker must show the later company, not the earlier one.
            main.sendBroadcast(new Intent("HomeFragment2").putExtra("data", bean(a)));
            until(() -> marker(map, a) != null);
            main.sendBroadcast(new Intent("HomeFragment2").putExtra("data", bean(b)));
            until(() -> marker(map, b) != null);
            settle();
            map.performMarkerClick(marker(map, b));
            assertEquals("边远乙公司", text(main, R.id.tv_companyname));

            // 地图挪到远处, 重新取到的公司的标注显示它们自己
            Row far = company("边远丙公司", 45.2, 90.0);
            // Moving the map 0.2 degrees north makes the app fetch the companies around the new
            // centre, and the marker found there must open its own company.
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(45.2, 90.0)));
            until(() -> marker(map, far) != null);
            map.performMarkerClick(marker(map, far));
            assertEquals("边远丙公司", text(main, R.id.tv_companyname));
        } finally {
            // Cleared here so that later tests get the default location back.
            System.clearProperty("paoke.location");
        }
    }

    @Test
    public void aFixWithoutACityShowsTheMapAndATappedCompanyIsFollowed() throws Exception {
        Row me = signIn(user());
        Row cp = company("点标注关注科技");
        // Latitude and longitude only, with no city: the label stays at 定位中, yet markers are still
        // placed.
        System.setProperty("paoke.location", "31.230416,121.473701");
        try {
            MainActivity main = open(MainActivity.class, new Intent());
            main.sendBroadcast(new Intent("jumpMap"));
            until(() -> main.findViewById(R.id.bmapView) != null);
            BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
            until(() -> marker(map, cp) != null);
            assertEquals("定位中", text(main, R.id.tv_nearby));
            map.performMarkerClick(marker(map, cp));
            settle();
            // ll_signin on the company bar follows the tapped company; the label turns to 取消关注 and
            // no network-error toast may appear.
            click(main, R.id.ll_signin);
            until(() -> "取消关注".equals(text(main, R.id.tv_signin)));
            assertNotNull(focus(me, cp));
            assertNotEquals("网络错误，请检查后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("paoke.location");
        }
    }

    @Test
    public void aNewCompanyTakesTheAddressOfTheSpotTheMapIsMovedTo() throws Exception {
        signIn(user());
        AddCompanyActivity a = open(AddCompanyActivity.class, new Intent().putExtra("address", "北京市东城区某路")
                .putExtra("city", "北京市").putExtra("lat", 39.9).putExtra("long", 116.4));
        ((MapView) a.findViewById(R.id.bmapView)).getMap()
                .setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.230416, 121.473701)));
        // Moving the map looks up the address of the new centre, and the label must change from
        // the Intent's Beijing address to that spot's.
        until(() -> "上海市黄浦区人民广场".equals(text(a, R.id.tv_address)));
        type(a, R.id.edt_name, "挪过地方的新公司");
        click(a, R.id.btn_add);
        until(a::isFinishing);
        // The saved company takes its address, city and exact latitude from the moved-to spot, not
        // from the Intent's extras.
        Row cp = server.store.find("company", r -> "挪过地方的新公司".equals(r.str("cpName")));
        assertEquals("上海市黄浦区人民广场", cp.str("address"));
        assertEquals("上海市", cp.str("city"));
        assertEquals(31.230416, cp.num("latitude"), 0);
    }

    @Test
    public void clearingAHistoryThatNeverCameKeepsTheSearchScreen() throws Exception {
        signIn(user());
        // A stale token makes the history load fail on opening; clearing afterwards must still
        // leave an empty list and keep the screen working.
        SpUtils.put("token", "stale");
        SearchActivity s = open(SearchActivity.class, new Intent().putExtra("city", "上海"));
        untilToast("登录已失效，请重新登录");
        click(s, R.id.tv_clean_history_search);
        assertEquals("", rows(s.findViewById(R.id.lv_history_search)));
        settle();
    }

    @Test
    public void aCompanyOpenedFromAMessageAnswersTapsOnceItsDetailsHaveCome() throws Exception {
        Row me = signIn(user());
        Row cp = company("消息里的公司");
        CompanyInfoActivity a;
        // the server holds back the company's details meanwhile
        synchronized (server.store) {
            a = open(CompanyInfoActivity.class, new Intent().putExtra("push", "push").putExtra("cpId", cp.str("id")));
            click(a, R.id.follow_root);
            click(a, R.id.maylike);
            click(a, R.id.correct_root);
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        until(() -> "消息里的公司".equals(text(a, R.id.tv_companyname)));
        // Once the name shows, the details have arrived, and the follow tap works as on a page
        // opened the usual way.
        settle();
        click(a, R.id.follow_root);
        until(() -> "取消关注".equals(text(a, R.id.follow)));
        assertNotNull(focus(me, cp));
    }

    @Test
    public void theCompanyPageSearchesTheChosenCityAndEndsItsMapWhenClosed() throws Exception {
        signIn(user());
        Row cp = company("选城科技");
        company("选城科技杭州店").with("city", "杭州");
        // Built with a controller rather than open, so the test can drive pause, stop and destroy
        // at the end.
        ActivityController<CompanyInfoActivity> c = Robolectric.buildActivity(CompanyInfoActivity.class,
                new Intent().putExtra("data", model(cp))).setup();
        CompanyInfoActivity a = c.get();
        click(a, R.id.localtion);
        answer(a, CityListActivity.class, cities -> {
            GridView hot = cities.findViewById(R.id.gv_city);
            // Item 4 of the hot-city grid is expected to be 杭州.
            hot.performItemClick(hot.getAdapter().getView(4, null, hot), 4, 4);
        });
        assertEquals("杭州", text(a, R.id.localtion));
        type(a, R.id.search_input, "选城科技");
        click(a, R.id.tv_search);
        until(() -> popup() != null && popup().getContentView().findViewById(R.id.search_result_listview) != null);
        ListView results = popup().getContentView().findViewById(R.id.search_result_listview);
        // The search keeps to the chosen city: only the Hangzhou store comes back, not the
        // Shanghai company whose name it shares.
        assertEquals("选城科技杭州店\n", rows(results, R.id.search_company_name));

        BaiduMap map = ((MapView) a.findViewById(R.id.company_mapView)).getMap();
        assertFalse(map.getOverlays().isEmpty());
        // Destroying the activity must clear the map's overlays.
        c.pause().stop().destroy();
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void aMayLikeRowShowsItsOwnChoiceWhenItsViewIsReused() throws Exception {
        signIn(user());
        Row cp = company("喜欢科技");
        company("喜欢一号", cp.num("latitude") + 0.00002, 121.4740);
        company("喜欢二号", cp.num("latitude") + 0.00004, 121.4740);
        MayLikeActivity like = open(MayLikeActivity.class, new Intent().putExtra("cpId", cp.str("id")));
        ListView list = like.findViewById(R.id.maylikecompany);
        until(() -> list.getAdapter().getCount() >= 2);
        View row = list.getAdapter().getView(0, null, list);
        // Tapping row 0 turns its choice off; row 1 keeps the chosen state it starts with.
        list.performItemClick(row, 0, 0);
        // scrolled: the first row's view shows the second company, still chosen, and back
        row = list.getAdapter().getView(1, row, list);
        // getView on a recycled view must draw each position's own state: chosen for 1, the empty
        // circle for 0.
        assertEquals(R.drawable.icon_choose_selected, choice(row));
        assertEquals(R.drawable.icon_circle, choice(list.getAdapter().getView(0, row, list)));
    }

    private static int choice(View row) {
        // Reads, through the drawable's shadow, which resource the choice icon was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.is_choice)).getDrawable()).getCreatedFromResId();
    }
}
