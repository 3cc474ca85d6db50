/*
 * Shows the user's active coupons in a list fetched from the server, and lets the user pick one to
 * return to the caller when the screen is opened with an "aty" extra of 1. init binds a
 * CouponAdapter in mode 0 to the couponBeans list, installs the pick handler and starts the
 * request. BaseActivity's doHttp later delivers the response to httpCallback under the listCoupon
 * tag, which appends the parsed coupons to that same list and refreshes the adapter. Two text
 * links open the expired-coupon list and the page on how to get coupons.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：我的代金券页面
 */
@ContentView(R.layout.activity_mine_wallet_coupon)
public class MyCouponActivity extends BaseActivity {
    /**
     * Request tag handed to doHttp; httpCallback switches on the same constant to recognise the
     * coupon-list response.
     */
    private static final String listCoupon = "listCoupon";
    @ViewInject(R.id.tv_outofdate_coupon)
    TextView tvIsOutOfDateCoupon;
    @ViewInject(R.id.lv_coupon)
    ListView lvCoupon;
    @ViewInject(R.id.tv_getcoupon)
    TextView tv_getcoupon;
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    CouponAdapter couponAdapter;
    /**
     * Backing list shared by reference with the adapter; it is filled in place so
     * notifyDataSetChanged shows the new rows without a new adapter.
     */
    private List<CouponBean> couponBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的现金券");
        init();
    }

    private void init() {
        //listview
        couponAdapter = new CouponAdapter(this, couponBeans, 0);
        lvCoupon.setAdapter(couponAdapter);
        lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a coupon only happens when the caller passed aty=1; otherwise taps do
                // nothing. In that mode the caller must also supply a numeric "price" string extra
                // for parseDouble.
                if (getIntent().getIntExtra("aty", 0) == 1) {

                    // A coupon is accepted only if its value is at most 20% of the price. With
                    // price "100" the limit is 20.0, so a coupon of "15" is returned and one of
                    // "25" shows the toast.
                    if (Double.parseDouble(getIntent().getStringExtra("price")) * 0.2 >= Double.parseDouble(couponBeans.get(position).getCouponVal())) {
                        Intent intent = new Intent();
                        intent.putExtra("couponId", couponBeans.get(position).getId());
                        intent.putExtra("price", couponBeans.get(position).getCouponVal());
                        // The caller reads "couponId" and "price" from this intent.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                      showToast("使用的代金券面额不能超过付款金额的20%");
                    }
                }
            }
        });
        // The list starts empty and is filled only when the response arrives in httpCallback.
        listCouponHttp();
    }

    /**
     * Requests the coupon list using the token stored in preferences; the empty-string default
     * yields an empty token parameter.
     */
    void listCouponHttp() {
        RequestParams params = new RequestParams(MyConst.listCoupon);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        doHttp(params, listCoupon);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case listCoupon:
                // The response body is expected to be a bare JSON array of coupons.
                List<CouponBean> couponBeans1 = new Gson().fromJson(jsonString,
                        new TypeToken<List<CouponBean>>() {
                        }.getType());
                for (int i = 0; i < couponBeans1.size(); i++) {
                    couponBeans.add(couponBeans1.get(i));
                }
                // The empty-state view follows the size of this response only, not the size of the
                // accumulated list.
                if (couponBeans1.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                } else {
                    ll_null.setVisibility(View.GONE);
                }
                couponAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * xUtils routes clicks on both links to this method by view id.
     */
    @Event({R.id.tv_outofdate_coupon, R.id.tv_getcoupon})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_outofdate_coupon:
                openActivity(MyOutOfDateCouponActivity.class);
                break;
            case R.id.tv_getcoupon:
                openActivity(HowToGetCouponActivity.class);
                break;
        }
    }


}
