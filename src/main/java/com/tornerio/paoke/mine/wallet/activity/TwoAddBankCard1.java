/*
 * Second step of binding a card. It shows the bank name that BankInfo derives from the card number
 * passed in, collects a phone number, and forwards both to TwoAddBankCard2.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.bean.BankInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine_wallet_addbankcard2)
public class TwoAddBankCard1 extends BaseActivity {
    @ViewInject(R.id.tv_cardstyle)
    TextView tv_cardstyle;
    @ViewInject(R.id.et_bankcard_phone)
    EditText etCardPhone ;
    @ViewInject(R.id.btn_ok)
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("填写银行卡信息 ");
        // The card number comes from the previous step's "bankCardNo" extra.
        tv_cardstyle.setText(BankInfo.getNameOfBank(getIntent().getStringExtra("bankCardNo"), 0));
        etCardPhone.addTextChangedListener(watcher);
    }
    @Event({R.id.btn_ok})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_ok:
                Intent intent = new Intent(TwoAddBankCard1.this,TwoAddBankCard2.class);
                // The card number is read again from this page's own intent so the last step
                // receives both values.
                intent.putExtra("bankCardNo",getIntent().getStringExtra("bankCardNo"));
                intent.putExtra("phone",getStr(etCardPhone));
                startActivity(intent);
                break;
        }
    }
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Gray and disabled while the phone field is empty, and blue and enabled once it has
            // text.
            if (isNull(etCardPhone)) {
                btnOk.setBackgroundResource(R.drawable.shape_rectangle_button_gray);
                btnOk.setEnabled(false);
            } else {
                btnOk.setBackgroundResource(R.drawable.shape_rectangle_button_blue);
                btnOk.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
