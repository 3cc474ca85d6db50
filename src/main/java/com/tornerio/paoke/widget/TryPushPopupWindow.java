/*
 * Full-screen overlay with a tinted background that shows the popupwindow_try_push layout, closes
 * when tapped anywhere, and is toggled by showPopupWindow.
 */
package com.tornerio.paoke.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tornerio.paoke.R;

public class TryPushPopupWindow extends PopupWindow {
    private Context mContext;
    private View conentView;
    private LayoutInflater inflater;

    public TryPushPopupWindow(Context context) {
        super();
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popupwindow_try_push, null);
        // The layout's root must be a RelativeLayout with id popupview_root, or the cast fails.
        RelativeLayout ppRoot = (RelativeLayout) conentView.findViewById(R.id.popupview_root);
        // tapping anywhere on the popup closes it
        ppRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(conentView);
        context.getResources().getDisplayMetrics();
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // The background drawable fills the full-screen window behind the layout content.
        this.setBackgroundDrawable(new ColorDrawable(0x8C161924));
        init();
    }

    private void init() {
    }

    /**
     * 显示弹出框
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // A call while the overlay is showing dismisses it instead, so two calls in a row open and
        // then close it.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
