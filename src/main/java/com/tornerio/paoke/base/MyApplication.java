/*
 * Sets up process-wide state when the app starts. onCreate stores the instance in a static field
 * and initialises xUtils, SpUtils and AppContext with this context. It then builds one shared
 * swipe-menu creator that adds a single delete item. Other code reaches the application through
 * getApp() or the static fields, so these are null until onCreate has run. The city, entry type
 * and chosen bean are plain mutable fields that any caller can read or set.
 */
package com.tornerio.paoke.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.swipemenu.SwipeMenu;
import com.tornerio.paoke.swipemenu.SwipeMenuCreator;
import com.tornerio.paoke.swipemenu.SwipeMenuItem;
import com.tornerio.paoke.utils.SpUtils;

import org.xutils.x;

import java.util.Map;

public class MyApplication extends Application {

    public static MyApplication app;
    // 验证码倒计时的剩余时间，见 TimeButton
    public static Map<String, Long> map;
    // 我的发布列表的侧滑菜单
    public static SwipeMenuCreator creator;

    private String token;
    // 当前城市
    public String city;
    // 进入聊天的方式：1 公司页的需求，2 订单列表，3 聊天列表，4 口碑
    public int type = 3;
    // 进入聊天时对应的需求
    public CompanyQueryBean companybean;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so getApp() already returns this instance while they
        // run.
        app = this;
        x.Ext.init(this);
        SpUtils.init(this);
        AppContext.init(this);
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem();
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Converts 90 density-independent pixels to pixels: on a screen with density 2.0
                // this is 90 × 2.0 = 180 px. The cast drops any fraction.
                deleteItem.setWidth((int) (90 * getResources().getDisplayMetrics().density));
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);
            }
        };
    }

    public static MyApplication getApp() {
        return app;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Finds the name of the process running this code by matching its own pid against the
     * processes the ActivityManager reports. Returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
