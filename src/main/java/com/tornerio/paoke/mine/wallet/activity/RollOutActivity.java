/*
 * Handles withdrawing the wallet balance to a bank card. On creation it shows the balance rounded
 * to a whole number, wires the amount watcher and requests the card list, whose first card becomes
 * the target. A withdraw click checks the balance, the card, the minimum and the maximum in that
 * order, then opens the password page with request code 0. The card row opens the card picker with
 * request code 1. onActivityResult either sends the withdrawal with the returned "pwd" or swaps in
 * the picked card, and httpCallback routes each response by its tag string.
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
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.BankCardBean;
import com.tornerio.paoke.manage.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet_rollout)
public class RollOutActivity extends BaseActivity {
    @ViewInject(R.id.et_rollout)
    EditText et_rollout;
    @ViewInject(R.id.tv_balance)
    TextView tv_balance;
    @ViewInject(R.id.tv_banknumber)
    TextView tv_banknumber;
    @ViewInject(R.id.tv_bankname)
    TextView tv_bankname;
    @ViewInject(R.id.btn_rollout)
    Button btn_rollout;
    /**
     * Tags passed to doHttp and matched in httpCallback; they must stay compile-time constants to
     * be usable as switch case labels.
     */
    private static final String listBankCard = "listBankCard";
    private static final String withdrawals  = "withdrawals";
    private BankCardBean cardBean;
    /**
     * Stays null until the card list response or the picker supplies an id; it is sent as-is with
     * the withdrawal request.
     */
    private String bankCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("提现");
        // The double goes through its string form into BigDecimal and is rounded HALF_UP to scale
        // 0, e.g. 123.5 becomes "123.5" and then 124, while 123.4 shows as 123.
        tv_balance.setText(""+new BigDecimal(""+UserInfo.getInstance().getBalance()).setScale(0, BigDecimal.ROUND_HALF_UP));
        et_rollout.addTextChangedListener(watcher);
        listBankCardHttp();
    }

    @Event({R.id.ll_bankcard,R.id.btn_rollout,R.id.tv_rolloutrule})
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.tv_rolloutrule:
                openActivity(RolloutRuleActivity.class);
                break;
            case R.id.btn_rollout:
                //提现核对
                double balance = UserInfo.getInstance().getBalance();
                // Checks run in a fixed order: no card, then under 100, then over balance. For
                // example, with balance 150, an amount of 80 hits the minimum, 200 exceeds the
                // balance and 120 reaches the password page.
                if (balance>0) {
                    double money;
                    try {
                        money = Double.parseDouble(getStr(et_rollout));
                    } catch (NumberFormatException e) {
                        // 不是数字（如只有一个点）时按0算，提示最低金额
                        money = 0;
                    }
                    // Relies on the exact placeholder text that httpCallback writes when the card
                    // list is empty.
                    if(getStr(tv_bankname).equals("暂无银行卡")){
                        showToast("请先添加银行卡");
                        Intent intent = new Intent(this, MyBankCardActivity.class);
                        intent.putExtra("aty",1);
                        startActivityForResult(intent,1);
                    }else if(money<100){
                        showToast("提现金额最低100元");
                    }else if (balance < money) {
                        showToast("超出余额");
                    } else {
                        Intent intent = new Intent(this, CheckPayPasseordActivity.class);
                        intent.putExtra("aty",1);
                        startActivityForResult(intent,0);
                    }
                }else{
                    showToast("您没有可提现的余额.");
                }
                break;
            case R.id.ll_bankcard:
                Intent intent1 = new Intent(this, MyBankCardActivity.class);
                intent1.putExtra("aty",1);
                startActivityForResult(intent1,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the password page; its "pwd" extra goes straight into the withdrawal
        // request.
        if(requestCode==0&&resultCode == RESULT_OK){
            String pwd = data.getStringExtra("pwd");
            withdrawalsHttp(pwd);
        }else if(requestCode==1&&resultCode == RESULT_OK){
            cardBean = (BankCardBean) data.getSerializableExtra("data");
            tv_bankname.setText(cardBean.getBankName());
            tv_banknumber.setText("( "+ cardBean.getCardNo().substring(cardBean.getCardNo().length()-4,cardBean.getCardNo().length()) +")");
            bankCardId = cardBean.getId();
        }
    }

    void withdrawalsHttp(String pwd){
        RequestParams params = new RequestParams(MyConst.withdrawals);
        params.addQueryStringParameter("token",""+getSp("token",""));
        // The amount is sent as the raw field text, not the parsed double, while the password goes
        // in the body and the rest in the query string.
        params.addQueryStringParameter("amount",getStr(et_rollout));
        params.addBodyParameter("payPassword",pwd);
        params.addQueryStringParameter("bankCardId",bankCardId);
        doHttp(params,withdrawals);
    }
    void listBankCardHttp(){
        RequestParams params = new RequestParams(MyConst.listBankCard);
        params.addQueryStringParameter("token",""+getSp("token",""));
        doHttp(params,listBankCard);
    }
    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString,tag);
        switch (tag){
            case listBankCard:
                // Expects the whole response to be a JSON array of cards and uses only element 0.
                List<BankCardBean> list = new Gson().fromJson(jsonString,
                        new TypeToken<List<BankCardBean>>() {
                        }.getType());
                if(list.size()==0){
                    tv_bankname.setText("暂无银行卡");
                }else{
                    tv_bankname.setText(list.get(0).getBankName());
                    tv_banknumber.setText("( "+ list.get(0).getCardNo().substring(list.get(0).getCardNo().length()-4, list.get(0).getCardNo().length()) +")");
                    bankCardId = list.get(0).getId();
                }
                break;
            case withdrawals:
                // Re-parses the field text and subtracts it from the cached balance, e.g. 500 −
                // 120 leaves 380, before the screen closes.
                UserInfo.getInstance().setBalance(UserInfo.getInstance().getBalance()-Double.parseDouble(et_rollout.getText().toString()));
                showToast("提现成功，我们会在7个工作日内处理你的申请");
                finish();
                break;
        }
    }

    /**
     * Keeps the withdraw button gray and disabled while the amount field is empty, and blue and
     * enabled otherwise.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isNull(et_rollout)) {
                btn_rollout.setBackgroundResource(R.drawable.shape_rectangle_button_gray);
                btn_rollout.setEnabled(false);
            } else {
                btn_rollout.setBackgroundResource(R.drawable.shape_rectangle_button_blue);
                btn_rollout.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
