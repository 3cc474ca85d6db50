package com.tornerio.paoke.utils;

import android.os.CountDownTimer;

/**
 * Forwards each tick's remaining milliseconds to a TickBack listener and does nothing when the
 * countdown ends.
 */
public class SurplusDownTimes extends CountDownTimer {

    public interface TickBack
    {
        void timeBack(long millisUntilFinished);
    }


    private TickBack back;

    /**
     * Must be called before start(), because onTick calls back without a null check.
     */
    public void setBack(TickBack back) {
        this.back = back;
    }

    //millisInFuture 总时间
    public SurplusDownTimes(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long  millisUntilFinished) {
        back.timeBack(millisUntilFinished);
    }



    @Override
    public void onFinish() {
    }


}
