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
import com.tornerio.paoke.manage.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部菜单切换各个页面，中间的发布按钮
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    public static boolean isBottomShow = true;

    @ViewInject(R.id.ll_menu_bottom)
    LinearLayout ll_menu_bottom;
    @ViewInject(R.id.tv_mark)
    TextView tv_mark;

    private List<Fragment> fragments = new ArrayList<>();
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBottomShow = true;
        registerBoradcastReceiver();
    }

    private void showFragment(int index) {
        Fragment fragment = fragments.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commitNow();
        current = fragment;
    }

    @Event({R.id.ly_guide_home, R.id.ly_guide_chat, R.id.ly_guide_myrelease, R.id.ly_guide_order, R.id.ly_guide_mine, R.id.ll_fabu})
    private void tabClick(View v) {
        switch (v.getId()) {
            case R.id.ly_guide_home:
                showFragment(0);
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
     * 回到首页列表
     */
    public void jumpHome() {
        showFragment(0);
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
     * 选择发布需求或者供应
     */
    public void showReleaseSelectPopupWindows() {
    }

    private void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivity3");
        filter.addAction("MainActivity4");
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
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
}
