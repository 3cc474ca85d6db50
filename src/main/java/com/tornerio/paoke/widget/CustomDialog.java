/*
 * Dialog with a style and layout given by the caller, sized to the given pixel width and height
 * and centred. The sizing is applied to the window's attributes in the constructor, so it holds
 * from the first show.
 */
package com.tornerio.paoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 居中的自定义对话框: 内容是调用方给的布局, 宽高是调用方给的像素数, 控件由调用方 findViewById 取得
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Plain ints such as WindowManager.LayoutParams.MATCH_PARENT or WRAP_CONTENT are also
        // accepted here.
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
