/*
 * Shows the user's expired coupons, read-only. It reuses the active-coupon layout and hides that
 * layout's link to expired coupons. It binds a CouponAdapter in mode 1 to a list that httpCallback
 * fills when the listOutOfDateCoupon response returns. No item click handler is set, so rows
 * cannot be picked.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CouponAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CouponBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：我的过期代金券页面
 */
@ContentView(R.layout.activity_mine_wallet_coupon)
public class MyOutOfDateCouponActivity extends BaseActivity {
    /**
     * Tag given to doHttp and matched in httpCallback to identify this screen's response.
     */
    private static final String listOutOfDateCoupon = "listOutOfDateCoupon";
    @ViewInject(R.id.tv_outofdate_coupon)
    TextView tvIsOutOfDateCoupon;
    @ViewInject(R.id.lv_coupon)
    ListView lvCoupon;
    @ViewInject(R.id.tv_null2)
    TextView tv_null;
    CouponAdapter couponAdapter;
    private List<CouponBean> couponBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("过期现金券");
        init();
    }

    private void init() {
        // The shared layout's link to the expired-coupon screen is hidden here, because this is
        // that screen.
        tvIsOutOfDateCoupon.setVisibility(View.GONE);
        //listview
        couponAdapter = new CouponAdapter(this, couponBeans, 1);
        lvCoupon.setAdapter(couponAdapter);
        listOutOfDateCouponHttp();
    }

    void listOutOfDateCouponHttp() {
        RequestParams params = new RequestParams(MyConst.listOutOfDateCoupon);
        // The token comes from preferences, with an empty string when none is stored.
        params.addQueryStringParameter("token", getSp("token", "") + "");
        doHttp(params, listOutOfDateCoupon);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case listOutOfDateCoupon:
                // The response body is parsed as a bare JSON array of coupons.
                List<CouponBean> couponBeans1 = new Gson().fromJson(jsonString,
                        new TypeToken<List<CouponBean>>() {
                        }.getType());
                for (int i = 0; i < couponBeans1.size(); i++) {
                    couponBeans.add(couponBeans1.get(i));
                }
                // tv_null is shown when this response holds no coupons, whatever the list already
                // contains.
                if (couponBeans1.size() == 0) {
                    tv_null.setVisibility(View.VISIBLE);
                } else {
                    tv_null.setVisibility(View.GONE);
                }

                couponAdapter.notifyDataSetChanged();
                break;
        }
    }


}
