/*
 * Button that runs a code-request countdown. A click notifies the registered TimeButtonListener,
 * disables the button and ticks once a second until the length runs out. A Timer thread posts each
 * tick to a Handler, so the text and colours change on the UI thread. onDestroy and onCreate save
 * and restore an unfinished countdown through the shared MyApplication.map, so the host activity
 * must call them from its own lifecycle methods.
 */
package com.tornerio.paoke.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.MyApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button implements View.OnClickListener {

    /**
     * Countdown length in milliseconds; setLenght changes it for the next start.
     */
    private long lenght = 60 * 1000;// 倒计时长度,这里给了默认60秒
    private String textafter = "已发送";

    private String textbefore = "获取验证码";

    private final String TIME = "time";
    private final String CTIME = "ctime";

    private OnClickListener mOnclickListener;
    private Timer t;
    private TimerTask tt;
    /**
     * Milliseconds still to show. It is set to lenght at each start and lowered by 1000 per tick.
     */
    private long time;
    Bitmap bitmap;
    boolean veryficationissend = false;

    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler han = new Handler() {

        public void handleMessage(Message msg) {
            // Each tick shows the remaining seconds, then lowers time. With the default 60000 the
            // label counts 60 down to 1. On the 61st tick, about 60 seconds after the start, time
            // drops below zero and the button is restored at once.
            TimeButton.this.setText(textafter + "(" + time / 1000 + ")");
            TimeButton.this.setTextColor(Color.parseColor("#FFFFFF"));
            TimeButton.this.setBackgroundResource(R.drawable.shape_rectangle_button_gray);
            time -= 1000;
            if (time < 0) {
                TimeButton.this.setEnabled(true);
                TimeButton.this.setText(textbefore);
                TimeButton.this.setTextColor(Color.parseColor("#FFFFFF"));
                TimeButton.this.setBackgroundResource(R.drawable.shape_rectangle_button_blue);
                clearTimer();
            }
        }

        ;
    };

    /**
     * 和activity的onDestroy()方法同步
     */
    public void onDestroy() {

        // Saves the remaining time and the moment of saving, so onCreate can work out how much of
        // the countdown is left; the timer is then stopped.
        if (MyApplication.map == null) {
            MyApplication.map = new HashMap<String, Long>();
        }
        MyApplication.map.put(TIME, time);
        MyApplication.map.put(CTIME, System.currentTimeMillis());
        clearTimer();
    }

    /**
     * 和activity的onCreate()方法同步
     */
    public void onCreate(Bundle bundle) {
        if (MyApplication.map == null || MyApplication.map.size() <= 0) { // 这里表示没有上次未完成的计时
            return;
        }

        // This value is the elapsed time minus the time that was remaining. E.g. 40000 ms left and
        // a restart 15000 ms later give 15000 - 40000 = -25000, so the countdown resumes with
        // 25000 ms. A positive value means it would already have ended.
        long time = System.currentTimeMillis() - MyApplication.map.get(CTIME)
                - MyApplication.map.get(TIME);
        // The saved state is cleared, so one saved countdown is restored at most once.
        MyApplication.map.clear();
        if (time > 0) {
            return;
        } else {
            // initTimer resets this.time to the full length, so the restored value must be
            // assigned after it.
            initTimer();
            this.time = Math.abs(time);
            t.schedule(tt, 0, 1000);
            this.setText(time + textafter);
            this.setEnabled(false);
        }
    }

    private void initTimer() {
        time = lenght;

        t = new Timer();
        tt = new TimerTask() {

            @Override
            public void run() {
                han.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Cancels the task and its Timer thread and drops both, so the next start builds fresh ones; a
     * cancelled Timer cannot be scheduled again.
     */
    private void clearTimer() {
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null) {
            t.cancel();
        }
        t = null;
    }

    public interface TimeButtonListener {
        public void OnTimeButtonClickListener();
    }

    TimeButtonListener mListener;

    public void setOnTimeButtonClickListener(TimeButtonListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the button's own listener attached. Any other listener is only stored in
     * mOnclickListener, so clicks still reach onClick here.
     */
    public void setOnClickListener(OnClickListener l) {
        if (l instanceof TimeButton) {
            super.setOnClickListener(l);
        } else {
            this.mOnclickListener = l;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a TimeButtonListener a click does nothing, and no countdown starts.
        if (mListener != null) {
            mListener.OnTimeButtonClickListener();
            initTimer();
            this.setText((time / 1000) + textafter);
            this.setEnabled(false);
            t.schedule(tt, 0, 1000);
        }
    }

    /**
     * 设置点击之前按钮上面显示的内容
     *
     * @param text0
     * @return
     */
    public TimeButton setTextBefore(String text0) {
        this.textbefore = text0;
        this.setText(textbefore);
        return this;
    }

    /**
     * 设置计时时候显示的内容，例为：“已发送(3)”
     *
     * @param text1
     * @return
     */
    public TimeButton setTextAfter(String text1) {
        this.textafter = text1;
        return this;
    }

    /**
     * 设置计时的总时间长，default 60s
     *
     * @param lenght
     * @return
     */
    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

}
