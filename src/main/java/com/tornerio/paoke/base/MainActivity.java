package com.tornerio.paoke.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 主界面：底部菜单切换首页、聊天、需求订单、供应订单、我的，地图首页，中间的发布按钮
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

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
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBottomShow = true;
        final String token = UserInfo.getInstance().getRongYunYoken();
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                // 聊天界面重连时用
                AppContext.getInstance().getSharedPreferences().edit().putString("DEMO_TOKEN", token).apply();
                AppEvent.getInstance().setOtherListener();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        showFragment(listHomeFragment);
        registerBoradcastReceiver();
    }

    private void showFragment(Fragment fragment) {
        if (fragment == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
            current.setUserVisibleHint(false);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commitNow();
        current = fragment;
        // 订单列表在显示时刷新
        current.setUserVisibleHint(true);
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
                showReleaseSelectPopupWindows();
                break;
        }
    }

    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * 地图首页返回首页列表
     */
    public void jumpHome() {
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
        showFragment(homeFragment);
        homeFragment.new ReleaseSelectPopupWindows(this, findViewById(R.id.rl_main));
    }

    private void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivity3");
        filter.addAction("MainActivity4");
        filter.addAction("MainActivity5");
        filter.addAction("MainActivity6");
        filter.addAction("jumpMap");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "MainActivity3":// 没有未读消息
                    tv_mark.setVisibility(View.GONE);
                    break;
                case "MainActivity4":// 未读消息数
                    tv_mark.setVisibility(View.VISIBLE);
                    tv_mark.setText(UserInfo.getInstance().getCount());
                    break;
                case "MainActivity5":// 去发布：到地图首页
                case "MainActivity6":// 地图首页显示公司
                case "jumpMap":
                    showFragment(homeFragment);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
}
