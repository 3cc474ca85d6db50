/*
 * Runs a countdown on a verification-code button. Each tick disables the TextView, turns it gray
 * and shows the seconds remaining. When the countdown finishes, the button is enabled again, its
 * original label returns and the background goes back to blue. The caller builds the timer and
 * calls start().
 */
package com.tornerio.paoke.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.tornerio.paoke.R;

public class MyCountDownTimer extends CountDownTimer {

    private TextView textView;
    private String textafter = "已发送";

    private String textbefore = "获取验证码";

    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(textbefore);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setBackgroundResource(R.drawable.shape_rectangle_button_blue);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setBackgroundResource(R.drawable.shape_rectangle_button_gray);
        // Seconds come from integer division, so 59400 ms left shows "已发送(59)".
        textView.setText(textafter+"("+millisUntilFinished/1000+")");

    }
}
