/*
 * Lists the user's bank cards and works in one of two modes set by the "aty" intent extra. With 0,
 * the default, it manages cards: tapping a card opens BankCardDetails, and a RESULT_OK reply
 * reloads the list. With 1, it is a picker: the tapped card goes back to the caller as the "data"
 * extra with RESULT_OK. The list comes from listBankCardHttp, and httpCallback fills the list that
 * the adapter shares.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.BankCardAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.BankCardBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的银行卡
 */
@ContentView(R.layout.activity_mine_wallet_bankcard)
public class MyBankCardActivity extends BaseActivity {

    private static final String listBankCard = "listBankCard";

    @ViewInject(R.id.lv_bankcard)
    ListView lv_bankcard;
    @ViewInject(R.id.tv_null)
    TextView tv_null;

    /**
     * The adapter keeps this exact list, so a reload must clear it and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<BankCardBean> bankCardBeans = new ArrayList<>();
    BankCardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "aty" defaults to 0 when it is missing; any value other than 0 or 1 sets no title, and
        // taps on cards then do nothing.
        if (getIntent().getIntExtra("aty",0) == 0){
            setTitleText("我的银行卡");
        }else if (getIntent().getIntExtra("aty",0) == 1){
            setTitleText("选择银行卡");
        }
        setRightButtonBg2();
        init();
    }

    private void init() {
        cardAdapter = new BankCardAdapter(this,bankCardBeans);
        lv_bankcard.setAdapter(cardAdapter);
        // Position i indexes bankCardBeans directly; this holds because the adapter was built on
        // that same list.
        lv_bankcard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (getIntent().getIntExtra("aty",0) == 0){
                    Intent intent = new Intent(MyBankCardActivity.this,BankCardDetails.class);
                    intent.putExtra("data",bankCardBeans.get(i));
                    // Request code 1 is the only one onActivityResult responds to, and it reloads
                    // the list when the details screen returns RESULT_OK.
                    startActivityForResult(intent,1);
                }else if (getIntent().getIntExtra("aty",0) == 1){
                    Intent intent = new Intent();
                    intent.putExtra("data",bankCardBeans.get(i));
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });

        listBankCardHttp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK){
            listBankCardHttp();
        }
    }

    //        银行卡列表
    void listBankCardHttp(){
        RequestParams params = new RequestParams(MyConst.listBankCard);
        params.addQueryStringParameter("token",""+getSp("token",""));
        Log.e("listBankCard", MyConst.listBankCard+"?token="+getSp("token",""));
        doHttp(params,listBankCard);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString,tag);
        switch (tag){
            case listBankCard:
                // The reply is expected to be a bare JSON array of cards; Gson turns it into
                // BankCardBean objects, which then replace the shared list's contents.
                List<BankCardBean> beanList = new Gson().fromJson(jsonString,new TypeToken<List<BankCardBean>>(){}.getType());
                bankCardBeans.clear();
                for (int i=0;i<beanList.size();i++){
                    bankCardBeans.add(beanList.get(i));
                }
                // An empty array shows tv_null instead of rows, and a non-empty one hides it again
                // after an earlier empty load.
                if (beanList.size() == 0){
                    tv_null.setVisibility(View.VISIBLE);
                }else {
                    tv_null.setVisibility(View.GONE);
                }
                cardAdapter.notifyDataSetChanged();
                break;
        }
    }



    @Event({R.id.iv_base2})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_base2:
                Intent intent;
                // The add screen depends on whether the last loaded list was empty: none loaded
                // opens OneAddBankCard, and one or more opens TwoAddBankCard.
                if (bankCardBeans.size() == 0){
                    intent = new Intent(MyBankCardActivity.this, OneAddBankCard.class);
                }else {
                    intent = new Intent(MyBankCardActivity.this, TwoAddBankCard.class);
                }
                startActivity(intent);
                break;
        }
    }

}
