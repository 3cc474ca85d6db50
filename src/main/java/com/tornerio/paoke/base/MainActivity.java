/*
 * Main screen: switches six fragments in one container, keeps the bottom menu marking the open
 * tab, connects RongIM and reacts to broadcasts. showFragment is the only switching path: it hides
 * the current fragment, adds or shows the new one at once, updates the tab marks and sets the
 * user-visible hints. The map home shares the first tab with the list home. The publish button
 * opens the map's release popup, or the map itself when no company is chosen. A receiver
 * registered in onCreate and removed in onDestroy updates the unread badge or switches to the map.
 */
package com.tornerio.paoke.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.fragment.ChatFragment;
import com.tornerio.paoke.fragment.HomeFragment;
import com.tornerio.paoke.fragment.ListHomeFragment;
import com.tornerio.paoke.fragment.MineFragment;
import com.tornerio.paoke.fragment.OrderMeFragment;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.manage.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.Arrays;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 主界面：底部菜单切换首页、聊天、需求订单、供应订单、我的，地图首页，中间的发布按钮
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Static flag kept in step with the bottom menu's visibility by hideBottom and showBottom;
     * onCreate resets it to true.
     */
    public static boolean isBottomShow = true;

    @ViewInject(R.id.ll_menu_bottom)
    LinearLayout ll_menu_bottom;
    @ViewInject(R.id.tv_mark)
    TextView tv_mark;

    private ListHomeFragment listHomeFragment = new ListHomeFragment();
    private HomeFragment homeFragment = new HomeFragment();
    private ChatFragment chatFragment = new ChatFragment();
    private OrderSearchFragment orderSearchFragment = new OrderSearchFragment();
    private OrderMeFragment orderMeFragment = new OrderMeFragment();
    private MineFragment mineFragment = new MineFragment();
    /**
     * The fragment shown now, null until the first showFragment.
     */
    private Fragment current;
    /** 底部菜单的页：图标和文字的 id、平时的图标、打开时的图标（供应单没有第二个图标） */
    private final int[][] tabs = {
            {R.id.iv_guide_home, R.id.tv_guide_home, R.drawable.icon_shouye2x, R.drawable.icon_shouye_pre2x},
            {R.id.iv_guide_chat, R.id.tv_guide_chat, R.drawable.iconfont_liaotian2x, R.drawable.iconfont_liaotian_pre2x},
            {R.id.iv_guide_order, R.id.tv_guide_order, R.drawable.icon_renwu2x, R.drawable.icon_renwu_pre2x},
            {R.id.iv_guide_myrelease, R.id.tv_guide_myrelease, R.drawable.iconfont_renwu2x, R.drawable.iconfont_renwu2x},
            {R.id.iv_guide_mine, R.id.tv_guide_mine, R.drawable.icon_wode2x, R.drawable.icon_wode_pre2x}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBottomShow = true;
        // Captured as final so onSuccess saves the token that actually connected.
        final String token = UserInfo.getInstance().getRongYunYoken();
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            // Token and connection errors are ignored here, so nothing is saved and no listener is
            // registered.
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                // 聊天界面重连时用
                AppContext.getInstance().getSharedPreferences().edit().putString("DEMO_TOKEN", token).apply();
                // Message-click handling is registered only after a successful connection.
                AppEvent.getInstance().setOtherListener();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // The list home is the first page, and showFragment marks tab 0 for it.
        showFragment(listHomeFragment);
        registerBoradcastReceiver();
    }

    private void showFragment(Fragment fragment) {
        // Showing the open fragment again does nothing, so its hint is not toggled.
        if (fragment == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
            // The hint is cleared on the old page so it can tell it is no longer visible.
            current.setUserVisibleHint(false);
        }
        // Fragments are kept once added and only hidden, so each keeps its state between tab
        // switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        // commitNow applies the change before returning, so isAdded is already true on the next
        // switch.
        transaction.commitNow();
        current = fragment;
        // 地图首页属于首页
        markTab(fragment == homeFragment ? 0 : Arrays.asList(listHomeFragment, chatFragment, orderSearchFragment, orderMeFragment, mineFragment).indexOf(fragment));
        // 订单列表在显示时刷新
        current.setUserVisibleHint(true);
    }

    /**
     * 底部菜单标出打开的页：第二个图标和蓝色文字
     */
    private void markTab(int open) {
        // The open row uses column 3 and the others use column 2; for example, open 1 gives chat
        // its _pre icon and blue text. Rows must stay in the order of the list used in
        // showFragment, and -1, for a fragment in neither list, leaves every tab unmarked.
        for (int i = 0; i < tabs.length; i++) {
            ((ImageView) findViewById(tabs[i][0])).setImageResource(tabs[i][i == open ? 3 : 2]);
            ((TextView) findViewById(tabs[i][1])).setTextColor(getResources().getColor(i == open ? R.color.blue : R.color.gray2));
        }
    }

    @Event({R.id.ly_guide_home, R.id.ly_guide_chat, R.id.ly_guide_order, R.id.ly_guide_myrelease, R.id.ly_guide_mine, R.id.ll_fabu})
    private void tabClick(View v) {
        switch (v.getId()) {
            case R.id.ly_guide_home:
                showFragment(listHomeFragment);
                break;
            case R.id.ly_guide_chat:
                showFragment(chatFragment);
                break;
            case R.id.ly_guide_order:
                showFragment(orderSearchFragment);
                break;
            case R.id.ly_guide_myrelease:
                showFragment(orderMeFragment);
                break;
            case R.id.ly_guide_mine:
                showFragment(mineFragment);
                break;
            case R.id.ll_fabu:
                // 没有选中公司时先到地图首页选公司
                if (homeFragment.hasCompany()) {
                    showReleaseSelectPopupWindows();
                } else {
                    showFragment(homeFragment);
                }
                break;
        }
    }

    /**
     * Lets fragments look up views in this activity's layout by id.
     */
    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * 地图首页返回首页列表
     */
    public void jumpHome() {
        // Showing the menu along with the switch sets isBottomShow back to true, whichever page
        // hid it.
        showBottom();
        showFragment(listHomeFragment);
    }

    public void hideBottom() {
        ll_menu_bottom.setVisibility(View.GONE);
        isBottomShow = false;
    }

    public void showBottom() {
        ll_menu_bottom.setVisibility(View.VISIBLE);
        isBottomShow = true;
    }

    /**
     * 选择发布需求或者供应：在地图首页弹出它的发布选择
     */
    public void showReleaseSelectPopupWindows() {
        // The map page is shown first, then the popup is built from its inner class against this
        // activity's rl_main.
        showFragment(homeFragment);
        homeFragment.new ReleaseSelectPopupWindows(this, findViewById(R.id.rl_main));
    }

    private void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // These action names must match the senders' intents exactly, since the receiver switches
        // on them.
        filter.addAction("MainActivity3");
        filter.addAction("MainActivity4");
        filter.addAction("MainActivity5");
        filter.addAction("MainActivity6");
        filter.addAction("jumpMap");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole life, including while it is in the background.
        registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lets only the five registered actions through, so the string switch
            // always gets a non-null action.
            switch (intent.getAction()) {
                case "MainActivity3":// 没有未读消息
                    tv_mark.setVisibility(View.GONE);
                    break;
                case "MainActivity4":// 未读消息数
                    tv_mark.setVisibility(View.VISIBLE);
                    // The count is read from UserInfo, not from the intent, so it must be stored
                    // there before the broadcast is sent.
                    tv_mark.setText(UserInfo.getInstance().getCount());
                    break;
                case "MainActivity5":// 去发布：到地图首页
                case "MainActivity6":// 地图首页显示公司
                case "jumpMap":
                    // All three map actions land on the same page, and the intent's extras are not
                    // read.
                    showFragment(homeFragment);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would leak with the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
    }
}
