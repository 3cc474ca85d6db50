/*
 * First step of binding a bank card. It shows the user's real name from UserInfo, collects the
 * card number, keeps the button disabled while the field is empty, and passes the number on as
 * "bankCardNo" to TwoAddBankCard1. The info icon explains that only the verified user's own card
 * can be bound.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.app.AlertDialog;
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
import com.tornerio.paoke.manage.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine_wallet_addbankcard3)
public class TwoAddBankCard extends BaseActivity {
    @ViewInject(R.id.tv_realname)
    TextView tv_realname ;
    @ViewInject(R.id.et_bankcard_number)
    EditText et_bankcard_number;
    @ViewInject(R.id.btn_ok)
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("填写银行卡信息 ");
        tv_realname.setText(UserInfo.getInstance().getRealName());
        et_bankcard_number.addTextChangedListener(watcher);
    }
    @Event({R.id.iv_info,R.id.btn_ok})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_ok:
                Intent intent = new Intent(TwoAddBankCard.this,TwoAddBankCard1.class);
                // The "bankCardNo" key is read by TwoAddBankCard1 and forwarded again to
                // TwoAddBankCard2.
                intent.putExtra("bankCardNo",getStr(et_bankcard_number));
                // This page is not finished, so it stays on the back stack under the next steps.
                startActivity(intent);
                break;
            // A null positive listener means the button only dismisses the dialog.
            case R.id.iv_info:new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("为了账户资金安全，只能绑定实名认证用户的本人银行卡！")
                    .setPositiveButton("知道了", null)
                    .show();
                break;
        }
    }
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only while the card number field has text.
            if (isNull(et_bankcard_number)) {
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
