/*
 * Full-screen popup that inflates a guide layout over a translucent background and closes when its
 * root view is tapped. The constructor does all the setup. showPopupWindow toggles it, centering
 * it on the given parent's window when hidden and dismissing it when showing.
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

public class CompanyInfoGuidePopupWindow extends PopupWindow {

    private View conentView;

    private Context mContext;

    private LayoutInflater inflater;

    public CompanyInfoGuidePopupWindow(final Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.company_info_guide_layout, null);
        RelativeLayout ppRoot =  (RelativeLayout) conentView.findViewById(R.id.popupview_root);
        // The popup is sized MATCH_PARENT, so a tap anywhere on the guide's root dismisses it.
        ppRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(conentView);
        context.getResources().getDisplayMetrics();

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可点击
        setFocusable(true);
        // Focusable plus outside-touchable, with the background drawable set below, lets the back
        // key and outside touches dismiss the popup.
        setOutsideTouchable(true);

        // 刷新状态
        update();

        // 实例化一个ColorDrawable颜色为半透明
        this.setBackgroundDrawable(new ColorDrawable(0x8C161924));
        init();
    }

    private void init() {

    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 居中显示popupwindow
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

}
