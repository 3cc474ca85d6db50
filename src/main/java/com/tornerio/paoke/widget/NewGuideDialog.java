/*
 * Shows a full-screen, transparent guide that steps through the layouts listed in STEPS one at a
 * time. step holds the current index, and each click on the button advances it through showStep,
 * which leaves only that layout visible and sets the button text. On the last step the click
 * dismisses the dialog and then calls the Back callback if one was set, so setBack has to be
 * called before that final click.
 */
package com.tornerio.paoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerio.paoke.R;

/**
 * 新手引导: 依次介绍首页、订单、我的发布、聊天、我的; 最后一步点"我知道了"关闭并回调 Back
 */
public class NewGuideDialog extends Dialog {

    /**
     * The order here is the order shown; each id must exist in dialog_newguide, or findViewById in
     * showStep returns null.
     */
    private static final int[] STEPS = {R.id.ly_guide_home, R.id.ly_guide_order, R.id.ly_guide_myrelease,
            R.id.ly_guide_chat, R.id.ly_guide_mine};

    private Back back;
    private int step;

    public NewGuideDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void setBack(Back back) {
        this.back = back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newguide);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside taps cannot end the guide, so the user leaves through the
        // last-step button.
        setCancelable(false);
        final TextView next = (TextView) findViewById(R.id.new_guide_bnt);
        showStep(0, next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step < STEPS.length - 1) {
                    showStep(step + 1, next);
                } else {
                    dismiss();
                    if (back != null) {
                        back.clickBack();
                    }
                }
            }
        });
    }

    /**
     * With five steps, index 4 is the last one and gets "我知道了"; indexes 0 to 3 get "下一步".
     */
    private void showStep(int index, TextView next) {
        step = index;
        for (int i = 0; i < STEPS.length; i++) {
            findViewById(STEPS[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        next.setText(index < STEPS.length - 1 ? "下一步" : "我知道了");
    }

    /**
     * 引导看完后的回调
     */
    public interface Back {
        void clickBack();
    }
}
