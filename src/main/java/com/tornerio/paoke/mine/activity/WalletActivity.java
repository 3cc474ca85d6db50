/*
 * Wallet screen: it shows balance and points from the UserInfo singleton and links to the
 * recharge, withdrawal, bank card, coupon, transaction and points screens. onCreate draws the
 * cached values at once. Every onResume, including the first, asks the profile endpoint again.
 * httpCallback writes balance, points, total income, total payments and real name back into
 * UserInfo before redrawing. The numbers therefore come from the cache first and change once the
 * reply arrives.
 */
package com.tornerio.paoke.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.DealDetailsActivity;
import com.tornerio.paoke.mine.wallet.activity.MyBankCardActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.tornerio.paoke.mine.wallet.activity.RechargeActivity;
import com.tornerio.paoke.mine.wallet.activity.RollOutActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;

/**
 * 我的钱包：余额、积分，以及充值、提现、银行卡、优惠券、交易明细、积分明细的入口
 */
@ContentView(R.layout.activity_mine_wallet)
public class WalletActivity extends BaseActivity {
    /**
     * Tag linking profileHttp's request to its branch in httpCallback.
     */
    private static final String profile = "profile";

    @ViewInject(R.id.tv_balance)
    TextView tv_balance;
    @ViewInject(R.id.tv_jifen)
    TextView tv_jifen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的钱包");
        // Draws the cached values right away so the screen has numbers while the request is still
        // running.
        showWallet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 充值、提现后回到这里时重新取余额
        profileHttp();
    }

    @Event({R.id.ll_recharge, R.id.ll_tixian, R.id.rl_bankcard, R.id.rl_coupon, R.id.tv_deal_details, R.id.tv_jifendetails})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_recharge://充值
                openActivity(RechargeActivity.class);
                break;
            case R.id.ll_tixian://提现
                openActivity(RollOutActivity.class);
                break;
            case R.id.rl_bankcard://银行卡
                // The bank card and coupon screens are started with the extra "aty" set to 0,
                // unlike the other entries, which open with no extras.
                Intent intent = new Intent(this, MyBankCardActivity.class);
                intent.putExtra("aty", 0);
                startActivity(intent);
                break;
            case R.id.rl_coupon://优惠券
                Intent intent1 = new Intent(this, MyCouponActivity.class);
                intent1.putExtra("aty", 0);
                startActivity(intent1);
                break;
            case R.id.tv_deal_details://交易明细
                openActivity(DealDetailsActivity.class);
                break;
            case R.id.tv_jifendetails://积分明细
                openActivity(JifenDetailsActivity.class);
                break;
        }
    }

    /**
     * 余额按整数显示（四舍五入），与提现页一致
     */
    void showWallet() {
        // The balance passes through its string form into BigDecimal and is rounded half up to
        // zero decimals, so 12.5 shows as 13 and 12.49 as 12. Building from the string avoids the
        // long binary expansion that new BigDecimal(double) would carry.
        tv_balance.setText("" + new BigDecimal("" + UserInfo.getInstance().getBalance()).setScale(0, BigDecimal.ROUND_HALF_UP));
        tv_jifen.setText("" + UserInfo.getInstance().getPoints());
    }

    void profileHttp() {
        RequestParams params = new RequestParams(MyConst.profile);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, profile, false);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case profile:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    UserInfo userInfo = UserInfo.getInstance();
                    // balance, totalIncome and totalPay are read with getString and then parsed,
                    // so they work whether the JSON holds text or numbers. Keys are read in order,
                    // so a missing key throws JSONException after the earlier fields are already
                    // stored, and showWallet is skipped.
                    userInfo.setBalance(Double.parseDouble(jsonObject.getString("balance")));
                    userInfo.setPoints(jsonObject.getInt("points"));
                    userInfo.setTotalIncome(Double.parseDouble(jsonObject.getString("totalIncome")));
                    userInfo.setTotalPay(Double.parseDouble(jsonObject.getString("totalPay")));
                    userInfo.setRealName(jsonObject.getString("realName"));
                    showWallet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
