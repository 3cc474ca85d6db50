/*
 * Static wrapper over one private SharedPreferences file; init must run before put or get, because
 * both use the static sp field. put stores Booleans as booleans and everything else as its
 * String.valueOf text. get chooses the typed read from the type of the default.
 */
package com.tornerio.paoke.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，MyApplication 启动时初始化
 */
public class SpUtils {

    private static final String FILE_NAME = "paoke_data";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Other values are stored as text, so 5 becomes "5" and null becomes "null"; read them
            // back with a String default.
            editor.putString(key, String.valueOf(object));
        }
        // apply updates memory at once and writes to disk asynchronously, returning no result.
        editor.apply();
    }

    /**
     * 按默认值的类型取值：布尔或字符串
     */
    public static Object get(String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // Any non-Boolean default is cast to String, so a default of another type throws
        // ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }
}
