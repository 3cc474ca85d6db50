/*
 * Wraps a SeekBar with a label that follows its thumb and a range line below it. It installs its
 * own change listener on the inner SeekBar and forwards every callback to the listener set through
 * setOnSeekBarChangeListener. It repositions the label after each progress change, each layout and
 * each setThumbText. setMax updates both the bar and the max label, so changing the max through it
 * keeps the two in step.
 */
package com.tornerio.paoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tornerio.paoke.R;

/**
 * 滑块上方带文字的 SeekBar: 文字跟着滑块走, 内容由调用方设; 下方一行显示取值范围 0 到最大值
 */
public class ThumbTextSeekbar extends LinearLayout {

    private TextView tvThumb;
    private SeekBar sbProgress;
    private LinearLayout scopeRoot;
    private TextView tvMax;
    private SeekBar.OnSeekBarChangeListener listener;

    public ThumbTextSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_thumb_text_seekbar, this, true);
        tvThumb = (TextView) findViewById(R.id.tvThumb);
        sbProgress = (SeekBar) findViewById(R.id.sbProgress);
        scopeRoot = (LinearLayout) findViewById(R.id.scope);
        tvMax = (TextView) findViewById(R.id.textView2);
        // Shows the max from the inflated layout until setMax is called.
        tvMax.setText("" + sbProgress.getMax());
        // The caller's listener runs first, so thumb text it sets is placed over the new position.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
                placeThumbText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * When the value changes, the inner listener fires with fromUser false, which also moves the
     * label.
     */
    public void setProgress(int progress) {
        sbProgress.setProgress(progress);
    }

    public void setMax(int max) {
        sbProgress.setMax(max);
        tvMax.setText("" + max);
    }

    /**
     * The label's width changes with its text, so it is placed now and placed again by the
     * onLayout that follows.
     */
    public void setThumbText(String text) {
        tvThumb.setText(text);
        placeThumbText();
    }

    public String getThumbText() {
        return tvThumb.getText().toString();
    }

    /**
     * 显示或隐藏下方的取值范围
     */
    public void setVisebleScopeRoot(boolean visible) {
        scopeRoot.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Placement depends on laid-out sizes, so it is redone after every layout; before the
        // first layout all widths read 0.
        super.onLayout(changed, l, t, r, b);
        placeThumbText();
    }

    /**
     * Centres the text over the thumb: the track runs between the SeekBar's paddings.
     */
    private void placeThumbText() {
        // Example: a width of 300 with paddings of 20 and 20 gives a 260 px track; progress 50 of
        // max 100 puts the thumb centre 20 + 130 px from the SeekBar's left.
        int track = sbProgress.getWidth() - sbProgress.getPaddingLeft() - sbProgress.getPaddingRight();
        int max = sbProgress.getMax();
        float thumbX = sbProgress.getLeft() + sbProgress.getPaddingLeft()
                + (max == 0 ? 0 : track * (float) sbProgress.getProgress() / max);
        // Translation moves the label without a new layout pass and centres its middle on thumbX.
        tvThumb.setTranslationX(thumbX - tvThumb.getLeft() - tvThumb.getWidth() / 2f);
    }
}
