/*
 * Shows a static page, with a set title, that explains how to obtain cash coupons.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.os.Bundle;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 如何获得现金券的Activity
 */

@ContentView(R.layout.activity_min_wallet_getcoupon)
public class HowToGetCouponActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("如何获取现金券");
    }


}
