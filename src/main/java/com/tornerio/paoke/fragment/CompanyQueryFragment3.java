/*
 * Shows a company's public-praise entries from the getPublicPraise endpoint in a list that has no
 * row listeners. onCreate reads the CompanysBean from the "data" extra, binds
 * CompanyQueryAdapterkoubei to companyQueryBeans, then requests the entries. httpCallback refills
 * that list and toggles the empty-state view. Tapping the empty-state view opens the
 * release-search screen with type 3 and request code 2, and a RESULT_OK for that code finishes
 * this screen.
 */
package com.tornerio.paoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CompanyQueryAdapterkoubei;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * This layout differs from the other two screens: its list is lv_companyqury3, and no image view
 * is injected, so the empty state keeps whatever picture the layout defines.
 */
@ContentView(R.layout.fragment_companyquery3)
public class CompanyQueryFragment3 extends BaseActivity {

    @ViewInject(R.id.lv_companyqury3)
    ListView lv_companyqury3;
    //空布局
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    /**
     * httpCallback clears and refills this instance in place, and the adapter is given it in
     * init().
     */
    private List<CompanyQueryBean> companyQueryBeans = new ArrayList<>();
    private CompanysBean bean;
    CompanyQueryAdapterkoubei queryAdapter;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run first so that bean is set before getPublicPraiseHttp reads its id.
        init();
        getPublicPraiseHttp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is started from here, so any RESULT_OK back from the release-search
        // screen closes this list.
        if(requestCode == 2&&resultCode == RESULT_OK){
            finish();
        }
    }

    @Event({R.id.ll_null})
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.ll_null:
                Intent intent = new Intent(CompanyQueryFragment3.this,ReleaseSearchActicity.class);
                // Type 3 marks this screen to the release-search screen, alongside 1 and 2 from
                // the other two lists.
                intent.putExtra("type",3);
                intent.putExtra("data",bean);
                startActivityForResult(intent,2);
                break;
        }
    }

    private void init() {
        bean = (CompanysBean) getIntent().getSerializableExtra("data");
        // This adapter takes no type flag, only the activity, the shared list and the company
        // name.
        queryAdapter = new CompanyQueryAdapterkoubei(CompanyQueryFragment3.this,companyQueryBeans,bean.getCpName());
        lv_companyqury3.setAdapter(queryAdapter);
    }

    /**
     * Serves as both the doHttp tag and the matching case label in httpCallback.
     */
    private static final String getPublicPraise = "getPublicPraise";
    private void getPublicPraiseHttp() {
        RequestParams params = new RequestParams(MyConst.getPublicPraise);
        params.addQueryStringParameter("token", ""+ getSp("token",""));
        params.addQueryStringParameter("cpId",bean.getId());
        // The type parameter is always the String "2" here, independent of the 3 sent to the
        // release-search screen.
        params.addQueryStringParameter("type","2");
        doHttp(params,getPublicPraise,false,true);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag){
            case getPublicPraise:
                // Clearing first makes each reply replace the rows shown.
                companyQueryBeans.clear();
                // Gson reads the body as a JSON array of CompanyQueryBean; [] yields no rows.
                List<CompanyQueryBean> beans = new Gson().fromJson(jsonString,new TypeToken<List<CompanyQueryBean>>(){}.getType());
                for(int i = 0;i<beans.size();i++){
                    companyQueryBeans.add(beans.get(i));

                }
                // An empty result reveals the empty-state layout, and any rows hide it; no image
                // is swapped here.
                if(beans.size()==0){
                    ll_null.setVisibility(View.VISIBLE);
                }else{
                    ll_null.setVisibility(View.GONE);
                }
                // Without this notification the adapter would not redraw the refilled list.
                queryAdapter.notifyDataSetChanged();
                break;
        }
    }



}
