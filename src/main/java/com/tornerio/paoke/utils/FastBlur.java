/*
 * Holds the accessor for a dialog's blurred background bitmap; it computes nothing and keeps no
 * state.
 */
package com.tornerio.paoke.utils;

import android.graphics.Bitmap;

/**
 * 弹窗的毛玻璃背景
 */
public class FastBlur {

    /**
     * 没有任何地方模糊过图片，所以总是 null
     */
    public static Bitmap getBlurBitmap() {
        return null;
    }
}
