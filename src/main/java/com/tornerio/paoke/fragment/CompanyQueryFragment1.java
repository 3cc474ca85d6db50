/*
 * Lists one company's type-1 records from the getExpInfo endpoint and lets the user offer help on
 * one of them. onCreate reads the CompanysBean from the "data" extra and binds the adapter to
 * companyQueryBeans. It then requests the records, and httpCallback refills that same list and
 * notifies the adapter. A row's create-sheet control opens a confirm dialog; confirming sends the
 * create-sheet request, and its reply opens SucceedActivity and broadcasts "HomeFragment". Row
 * taps and the empty-state view start other screens with request code 2, and a RESULT_OK for that
 * code finishes this screen.
 */
package com.tornerio.paoke.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.widget.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_companyquery)
public class CompanyQueryFragment1 extends BaseActivity {



    @ViewInject(R.id.lv_companyqury1)
    ListView lv_companyqury1;
    //空布局
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    @ViewInject(R.id.iv_order_shili)
    ImageView iv_order_shili;//找不到拿人
    /**
     * httpCallback clears and refills this one instance rather than reassigning it, and both
     * listeners in init() look rows up in it by position.
     */
    private List<CompanyQueryBean> companyQueryBeans = new ArrayList<>();
    /**
     * This is the company from the "data" extra. init() calls getCpName() on it directly, so the
     * extra is required. It also supplies cpId for the list request and is forwarded by the
     * empty-state click.
     */
    private CompanysBean bean;
    CompanyQueryAdapter queryAdapter;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run first so that bean and queryAdapter exist before getExpInfoHttp reads
        // bean.getId() and before the reply reaches httpCallback.
        init();
        // Type 1 selects this screen's records; CompanyQueryFragment2 asks the same endpoint for
        // type 2.
        getExpInfoHttp(1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is shared by the release-search and detail screens, so a successful
        // return from either one also closes this list.
        if(requestCode == 2&&resultCode == RESULT_OK){
            finish();
        }
    }

    /**
     * xUtils binds this private method to ll_null, so the whole empty-state area is tappable. It
     * passes type 1 and the company, and uses request code 2 so that onActivityResult can close
     * this list.
     */
    @Event({R.id.ll_null})
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.ll_null:
                Intent intent = new Intent(CompanyQueryFragment1.this,ReleaseSearchActicity.class);
                intent.putExtra("type",1);
                intent.putExtra("data",bean);
                startActivityForResult(intent,2);
                break;
        }
    }


    private void init() {
        bean = (CompanysBean) getIntent().getSerializableExtra("data");
        // The "1" flag is passed where CompanyQueryFragment2 passes "2"; the adapter also gets the
        // shared list and the company name.
        queryAdapter = new CompanyQueryAdapter(CompanyQueryFragment1.this,companyQueryBeans,bean.getCpName(),"1");
        lv_companyqury1.setAdapter(queryAdapter);
        //帮助他
        queryAdapter.setOnCreatSheetClickListener(new CreateSheetListener() {
            @Override
            public void OnCreateSheetClickListener(int position) {
             // The position indexes companyQueryBeans. The record's id is captured by the dialog
             // and becomes requireId only if the user confirms.
             showTips(companyQueryBeans.get(position).getId());
            }
        });
        //点击条目
        lv_companyqury1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type extra is the String "1" here, while btnClick passes an int type.
                Intent intent = new Intent(CompanyQueryFragment1.this,ReleaseDetails.class);
                intent.putExtra("exprId",companyQueryBeans.get(position).getId());
                intent.putExtra("type","1");
                startActivityForResult(intent,2);

            }
        });
    }

    /**
     * Tags are static final constants so they can be case labels in httpCallback's switch; the tag
     * handed to doHttp is the one httpCallback switches on.
     */
    private static final String requireCreateSheet = "requireCreateSheet";
    //点击我能帮他，请求方法--1
    void requireCreateSheetHttp(String id){
        // The request goes to MyConst.supplyCreateSheet with the record id as requireId, and the
        // reply is tagged requireCreateSheet.
        RequestParams params = new RequestParams(MyConst.supplyCreateSheet);
        // Prefixing "" turns whatever getSp returns into a String, with "" as the stored-token
        // default.
        params.addQueryStringParameter("token", ""+ getSp("token",""));
        params.addQueryStringParameter("requireId",id);
        doHttp(params,requireCreateSheet,false,true);
    }



    /**
     * The _1 suffix keeps this tag distinct from CompanyQueryFragment2's getExpInfo tag.
     */
    private static final String getExpInfo = "getExpInfo_1";
    void getExpInfoHttp(int type){
        RequestParams params = new RequestParams(MyConst.getExpInfo);
        params.addQueryStringParameter("token",""+getSp("token",""));
        params.addQueryStringParameter("cpId",bean.getId());
        params.addQueryStringParameter("type",""+type);
        doHttp(params,getExpInfo,false,true);
    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag){
            case getExpInfo:
                Log.e("company","jsonString="+jsonString);
                // Clearing first makes each reply replace the shown rows instead of appending to
                // them.
                companyQueryBeans.clear();
                // Gson reads the body as a JSON array of CompanyQueryBean: a two-element array
                // gives two rows, and [] gives none.
                List<CompanyQueryBean> beans = new Gson().fromJson(jsonString,new TypeToken<List<CompanyQueryBean>>(){}.getType());
                for(int i = 0;i<beans.size();i++){
                    companyQueryBeans.add(beans.get(i));

                }
                // An empty result shows the empty-state layout with needhelpimage; any rows hide
                // it.
                if(beans.size()==0){
                    ll_null.setVisibility(View.VISIBLE);
                    iv_order_shili.setImageResource(R.drawable.needhelpimage);
                }else{
                    ll_null.setVisibility(View.GONE);
                }
                queryAdapter.notifyDataSetChanged();
                break;
            case requireCreateSheet:
                // Unlike CompanyQueryFragment2, this reply is not checked or passed on. The screen
                // stays open after opening SucceedActivity and broadcasting the HomeFragment
                // action to any receiver registered for it.
                openActivity(SucceedActivity.class);
                Intent intent = new Intent("HomeFragment");
                sendBroadcast(intent);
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
        final CustomDialog dialog = new CustomDialog(CompanyQueryFragment1.this, width - 80, 300, R.layout.dialog_tips, R.style.Theme_dialog);
        TextView view = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        LinearLayout ll_rule = (LinearLayout)dialog.findViewById(R.id.ll_rule);
        TextView tv_explain = (TextView)dialog.findViewById(R.id.tv_explain);
        TextView tv_content = (TextView)dialog.findViewById(R.id.tv_content);
        tv_content.setText("您确定要为对方提供帮助吗？");
        tv_explain.setText("分成规则");
        // Confirm sends the create-sheet request for the id captured when the dialog was built,
        // then dismisses.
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
