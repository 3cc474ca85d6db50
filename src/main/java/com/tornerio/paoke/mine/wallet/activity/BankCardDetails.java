/*
 * Shows one bank card passed in the intent under "data", with its number grouped in fours, and
 * unbinds the card after the pay password is confirmed. The unbind button opens
 * CheckPayPasseordActivity for a result. The returned password is sent along with the card id. On
 * success the page reports RESULT_OK back to its caller and closes.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.BankCardBean;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 银行卡详情页面
 */
@ContentView(R.layout.activity_wallet_bankcarddetails)
public class BankCardDetails extends BaseActivity {
    private static final String unbindBankCard = "unbindBankCard";

    @ViewInject(R.id.iv_banklogo)
    ImageView iv_banklogo;
    @ViewInject(R.id.tv_bankname)
    TextView tv_bankname;
    @ViewInject(R.id.tv_banknumber)
    TextView tv_banknumber;
    BankCardBean cardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("银行卡详情");

        init();
    }

    private void init() {
        // The intent must carry a BankCardBean under "data"; a missing extra leaves cardBean null
        // and the next line throws.
        cardBean = (BankCardBean) getIntent().getSerializableExtra("data");

        tv_bankname.setText(cardBean.getBankName());
        // Inserts a space after every group of four digits that is followed by another digit, so
        // 12345678901 becomes 1234 5678 901 with no trailing space.
        String cardNumber = cardBean.getCardNo().replaceAll("([\\d]{4})(?=\\d)", "$1 ");
        tv_banknumber.setText(cardNumber);
        showImg(iv_banklogo, cardBean.getLogoUrl());
    }

    @Event(R.id.btn_unbind)
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbind:
                Intent intent = new Intent(this, CheckPayPasseordActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 together with RESULT_OK marks a confirmed password; a cancelled check
        // sends nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String pwd = data.getStringExtra("pwd");
            unbindBankCardHttp(pwd);
        }
    }

    void unbindBankCardHttp(String pwd) {
        RequestParams params = new RequestParams(MyConst.unbindBankCard);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("bankCardId", cardBean.getId());
        // The token and card id go in the query string, while the pay password goes in the body.
        params.addBodyParameter("payPassword", pwd);
        doHttp(params, unbindBankCard);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case unbindBankCard:
                showToast("解绑成功");
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
