/*
 * Holds the app-wide RongIM settings: a private SharedPreferences named rong_config and the
 * location provider used by chat. init must run before getInstance, which returns null until then.
 * When chat asks for a location, onStartLocation saves RongIM's callback and opens MapActivity.
 * The saved callback can then be read back through getLastLocationCallback.
 */
package com.tornerio.paoke.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tornerio.paoke.im.MapActivity;

import io.rong.imkit.RongIM;

/**
 * 融云的全局配置：保存融云 token 的 SharedPreferences，聊天里发送位置时打开地图选点
 */
public class AppContext implements RongIM.LocationProvider {

    private static AppContext mInstance;
    private SharedPreferences mPreferences;
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    private AppContext(Context context) {
        mPreferences = context.getSharedPreferences("rong_config", Context.MODE_PRIVATE);
        // The provider is registered as soon as init runs; calling init again registers the new
        // instance in its place.
        RongIM.setLocationProvider(this);
    }

    public static void init(Context context) {
        mInstance = new AppContext(context);
    }

    public static AppContext getInstance() {
        return mInstance;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    /**
     * 聊天界面点击发送位置：记下回调，选好位置后 MapActivity 用它发送
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
        setLastLocationCallback(callback);
        Intent intent = new Intent(context, MapActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback callback) {
        // Only the last callback is kept, so a new location request replaces an earlier one not
        // yet answered.
        mLastLocationCallback = callback;
    }
}
