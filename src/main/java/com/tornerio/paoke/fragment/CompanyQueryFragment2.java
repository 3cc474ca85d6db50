/*
 * Lists one company's type-2 records from the getExpInfo endpoint and lets the user accept help
 * from one of them. The flow mirrors CompanyQueryFragment1: init() binds the adapter to
 * companyQueryBeans, getExpInfoHttp(2) fetches, and httpCallback refills the list. Tapping a row's
 * create-sheet control stores that row in the bean field and opens a confirm dialog, and
 * confirming sends the request tagged supplyCreateSheet. A reply that passes the isNull check is
 * used as the sheet id and sent with the stored row to SucceedActivity2, after which this screen
 * finishes. Row taps and the empty-state view start other screens with request code 2, and a
 * RESULT_OK for that code also finishes it.
 */
package com.tornerio.paoke.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CompanyQueryAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.interfaces.CreateSheetListener;
import com.tornerio.paoke.order.activity.ProfitSharingActivity;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.order.activity.SucceedActivity2;
import com.tornerio.paoke.widget.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Same layout and view ids as CompanyQueryFragment1, so lv_companyqury1 is the list here too.
 */
@ContentView(R.layout.fragment_companyquery)
public class CompanyQueryFragment2 extends BaseActivity {

    @ViewInject(R.id.lv_companyqury1)
    ListView lv_companyqury1;
    //空布局
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    @ViewInject(R.id.iv_order_shili)
    ImageView iv_order_shili;//找不到拿人
    /**
     * This one instance is cleared and refilled by httpCallback, and the listeners index into it
     * by position.
     */
    private List<CompanyQueryBean> companyQueryBeans = new ArrayList<>();
    /**
     * companyBean is the company passed in through the "data" extra. It is kept apart from the
     * bean field, which holds the row chosen for a sheet.
     */
    private CompanysBean companyBean;
    private CompanyQueryAdapter queryAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run first so that companyBean is set before getExpInfoHttp() reads its id.
        init();
        // Type 2 selects this screen's records from the endpoint that CompanyQueryFragment1 calls
        // with type 1.
        getExpInfoHttp(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This closes the screen when the release-search or detail screen returns RESULT_OK
        // for request code 2.
        if(requestCode == 2&&resultCode == RESULT_OK){
            finish();
        }
    }

    /**
     * The empty-state area opens the release-search screen with type 2 and companyBean. It uses
     * request code 2 so that a RESULT_OK closes this list.
     */
    @Event({R.id.ll_null})
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.ll_null:
                Intent intent = new Intent(CompanyQueryFragment2.this,ReleaseSearchActicity.class);
                intent.putExtra("type",2);
                intent.putExtra("data",companyBean);
                startActivityForResult(intent,2);
                break;
        }
    }

    private void init() {
        companyBean = (CompanysBean) getIntent().getSerializableExtra("data");
        // The "2" flag is passed where CompanyQueryFragment1 passes "1".
        queryAdapter = new CompanyQueryAdapter(CompanyQueryFragment2.this,companyQueryBeans,companyBean.getCpName(),"2");
        lv_companyqury1.setAdapter(queryAdapter);
        // 确认
        queryAdapter.setOnCreatSheetClickListener(new CreateSheetListener() {
            @Override
            public void OnCreateSheetClickListener(int position) {
               // The row is stored here because httpCallback needs it after the reply arrives to
               // fill SucceedActivity2's extras. Every dialog follows a tap that sets it, so the
               // confirmed id always belongs to the row held here.
               bean = companyQueryBeans.get(position);
                showTips(companyQueryBeans.get(position).getId());
            }});
        //点击条目
        lv_companyqury1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The record's id is sent as exprId and "2" as a String type; request code 2 ties
                // the result back to onActivityResult.
                Intent intent = new Intent(CompanyQueryFragment2.this,ReleaseDetails.class);
                intent.putExtra("exprId",companyQueryBeans.get(position).getId());
                intent.putExtra("type","2");
                startActivityForResult(intent,2);
            }
        });

    }

    /**
     * Must be a compile-time constant to serve as a case label in httpCallback.
     */
    private static final String supplyCreateSheet = "supplyCreateSheet";
    //点击我能帮他，请求方法--2
    void requireCreateSheetHttp(String id){
        // The request goes to MyConst.requireCreateSheet with the chosen record's id as supplyId,
        // and the reply is tagged supplyCreateSheet.
        RequestParams params = new RequestParams(MyConst.requireCreateSheet);
        params.addQueryStringParameter("token", ""+ getSp("token",""));
        params.addQueryStringParameter("supplyId",id);
        doHttp(params,supplyCreateSheet,false,true);
    }

    //获取列表数据
    private static final String getExpInfo = "getExpInfo_2";
    /**
     * companyBean must already be set by init(), because its id is read unguarded for cpId.
     */
    void getExpInfoHttp(int type){
        RequestParams params = new RequestParams(MyConst.getExpInfo);
        params.addQueryStringParameter("token",""+getSp("token",""));
        params.addQueryStringParameter("cpId",companyBean.getId());
        params.addQueryStringParameter("type",""+type);
        doHttp(params,getExpInfo,false,true);
    }


    /**
     * This is the row behind the pending create-sheet request. The adapter listener sets it, and
     * the supplyCreateSheet branch reads it.
     */
    private CompanyQueryBean bean;
    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag){
            case getExpInfo:
                // Clearing before adding makes a reply replace the rows shown rather than extend
                // them.
                companyQueryBeans.clear();
                // Gson parses the body as a JSON array of CompanyQueryBean; [] leaves the list
                // empty.
                List<CompanyQueryBean> beans = new Gson().fromJson(jsonString,new TypeToken<List<CompanyQueryBean>>(){}.getType());
                for(int i = 0;i<beans.size();i++){
                    companyQueryBeans.add(beans.get(i));

                }
                // An empty result shows the empty-state layout with canhelpimage in place of
                // CompanyQueryFragment1's picture.
                if(beans.size()==0){
                    ll_null.setVisibility(View.VISIBLE);
                    iv_order_shili.setImageResource(R.drawable.canhelpimage);
                }else{
                    ll_null.setVisibility(View.GONE);
                }
                // The adapter sees the refilled list only after this notification.
                queryAdapter.notifyDataSetChanged();
                break;
            case supplyCreateSheet:
                // If isNull(jsonString) holds, the branch does nothing and the screen stays open.
                // Otherwise the raw reply body is passed on as the sheet id.
                if(!isNull(jsonString)){
                    Intent intent0 = new Intent(this,SucceedActivity2.class);
                    intent0.putExtra("data",bean);
                    intent0.putExtra("sheetId",jsonString);
                    // cpName comes from the confirmed row (bean), not from the company passed in
                    // (companyBean).
                    intent0.putExtra("cpName",bean.getCpName());//公司名称
                    // SucceedActivity2 starts first, then the HomeFragment broadcast goes out, and
                    // finish() closes this list so Back does not return to it.
                    startActivity(intent0);
                    Intent intent = new Intent("HomeFragment");
                    sendBroadcast(intent);
                    finish();
                }
                break;

        }
    }

    //显示提示dialog
    protected void showTips(final String id) {
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth(); //宽度
        // The dialog gets the display width minus 80 and a fixed 300; for example, a 1080-wide
        // display gives 1000.
        final CustomDialog dialog = new CustomDialog(CompanyQueryFragment2.this, width - 80, 300, R.layout.dialog_tips, R.style.Theme_dialog);
        TextView view = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        LinearLayout ll_rule = (LinearLayout)dialog.findViewById(R.id.ll_rule);
        TextView tv_content = (TextView)dialog.findViewById(R.id.tv_content);
        tv_content.setText("您确定接受高手的帮助并为此支付酬金吗？");
        // The text is set and then hidden, so the dialog opens without the content line.
        tv_content.setVisibility(View.GONE);
        // Confirm sends the request for the id captured when the dialog was built; bean already
        // points at that same row.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireCreateSheetHttp(id);
                dialog.dismiss();
            }
        });
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_left);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The rule row opens ProfitSharingActivity and closes the dialog without sending a
        // request.
        ll_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ProfitSharingActivity.class);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
