/*
 * Shows a company's public reviews under a header with the company's name, grade and address.
 * onCreate takes the company model from the intent and always requests the review list. When the
 * screen was opened from a push, it also requests the company detail and builds the view only once
 * that detail arrives; otherwise it builds the view at once from the intent model. httpCallback
 * routes the two responses by tag, and companyQueryBeans is the list that the review response
 * fills and the adapter reads.
 */
package com.tornerio.paoke.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.SeniorModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 公司－口碑
 */
@ContentView(R.layout.activity_company_koubei)
public class CompanyKoubeiActvity extends BaseActivity {

    private static final String KOUBEI = "koubei";

    @ViewInject(R.id.company_name)
    private TextView companyNameText;
    @ViewInject(R.id.tv_grade)
    private TextView gradeText;
    @ViewInject(R.id.tv_address)
    private TextView addressText;
    @ViewInject(R.id.koubei_listview)
    private ListView koubeiListView;
    /**
     * Company shown in the header; on a push it is replaced by a fresh model built from the detail
     * response.
     */
    private SeniorModel model;
    private String cpId;
    private boolean ispush =false;
    private PokerAdapter<CompanyQueryBean> adapter;
    private List<CompanyQueryBean> companyQueryBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        companyQueryBeans =new ArrayList<>();
        // The "data" extra is required even on a push, because its cpId is read next and a missing
        // extra would make getCpId throw.
        model = (SeniorModel) getIntent().getSerializableExtra("data");
        cpId = model.getCpId();
        //判断又无消息推送
        ispush = getIntent().getBooleanExtra("ispush",false);
        // The review request goes out before the view is built on both paths, so its response may
        // arrive while adapter is still null.
        getPublickoubeiHttp();
        if(ispush){
            getCompanyByIdHttp();
        }else {
            initView();
        }


    }

    @Event(value = {R.id.ly_base_back})
    private void onClick(View view){
        switch(view.getId()){
            case R.id.ly_base_back:
                finish();
                break;
        }
    }

    //公司详情
    private void getCompanyByIdHttp() {
        RequestParams params = new RequestParams(MyConst.getCompanyById);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpId", cpId);
        doHttp(params, "getCompanyById", false, true);
    }


    private void getPublickoubeiHttp(){
        // Token and cpId are appended to the URL as given, with type fixed at 1, instead of being
        // added through addQueryStringParameter.
        String  path = MyConst.getPublicPraise+"?token="+getSp("token", "")+"&cpId="+cpId+"&type=1";
        RequestParams params = new RequestParams(path);
        doHttp(params, KOUBEI, true, true);
    }

    private void initView(){
        setTitleText("口碑");
        companyNameText.setText(model.getCpName());
        gradeText.setText(""+model.getGrade());
        addressText.setText(model.getAddress());
        adapter =new PokerAdapter<CompanyQueryBean>(this,R.layout.listview_company_koubei_item,companyQueryBeans) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, CompanyQueryBean item) {
                helper.setText(R.id.user_name,item.getNickName());
                helper.setText(R.id.grade_num,""+item.getGrade());
                // Keeps the first 10 characters of the comment date; a date string shorter than 10
                // characters throws StringIndexOutOfBoundsException.
                helper.setText(R.id.push_date,item.getCommentDate().substring(0,10));
                ImageView imageView  = (ImageView) helper.getView(R.id.head_image);
                // Glide loads the head image asynchronously into the row's ImageView, tied to this
                // activity's lifecycle.
                Glide.with(CompanyKoubeiActvity.this).load(item.getHeadImg()).into(imageView);
            }
        };

        koubeiListView.setAdapter(adapter);

    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);

        if(tag.equals(KOUBEI)){
            // Parses the whole response as a JSON array of reviews; Gson returns null for an empty
            // body, and beans.size() would then throw.
            List<CompanyQueryBean> beans = new Gson().fromJson(jsonString,new  TypeToken<List<CompanyQueryBean>>(){}.getType());
            // Clearing first stops a repeated response from adding duplicates, and the same list
            // object is kept because initView hands it to the adapter.
            companyQueryBeans.clear();
            for(int i= 0;i<beans.size();i++){
                companyQueryBeans.add(beans.get(i));
            }
            // On a push the adapter is built only with the company detail, from companyQueryBeans.
            if (adapter != null) {
                adapter.replaceAll(companyQueryBeans);
            }
            
        }else {

            // Any tag other than KOUBEI is taken as the company detail response from
            // getCompanyByIdHttp.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                model = new SeniorModel();
                model.setContentWithJson(jsonObject);
                // The rebuilt model takes the id that both requests used.
                model.setCpId(cpId);
                // On the push path the view is built here. If the reviews already came in, the
                // adapter starts with them; otherwise it starts empty and replaceAll fills it
                // later.
                initView();
            } catch (JSONException e) {
                // On bad JSON the view is never built on the push path, so the header stays
                // unfilled and the list gets no adapter.
                e.printStackTrace();
            }
        }

    }
}
