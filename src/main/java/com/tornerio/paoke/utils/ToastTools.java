/*
 * Shows a text toast: a short one from showShortToast and a long one from showToast. Each call
 * builds and shows a new Toast.
 */
package com.tornerio.paoke.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastTools {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
