/*
 * Shows a company's rating summary and its word-of-mouth messages. onViewCreated creates
 * leaveMsgData, requests the messages with type 2, and builds the header and the list adapter from
 * model. httpCallback copies the parsed messages into leaveMsgData and hands them to the adapter,
 * showing the placeholder when there are none. Tapping the placeholder opens the screen for
 * posting a message, and tapping the rating header opens the company's rating page.
 */
package com.tornerio.paoke.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.home.activity.CompanyKoubeiActvity;
import com.tornerio.paoke.order.activity.PushGuestbookActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 公司详情导航下的口碑 留言
 */
@ContentView(R.layout.fragment_company_guestbook)
public class CompanyGuestbookFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.lv_companyqury3)
    ListView listview_companyqury3;
    @ViewInject(R.id.tv_leavemsgcount)
    private TextView leavemsgcount;
    @ViewInject(R.id.participant)
    private TextView participanttext;
    @ViewInject(R.id.average)
    private TextView averagetext;
    @ViewInject(R.id.koubei_root)
    private RelativeLayout koubei_root;
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    private PokerAdapter<CompanyQueryBean> adapter;
    private List<CompanyQueryBean> companyQueryBeans = new ArrayList<>();
    private int pistion;
    private static final String GET_PUBLIC_PRAISE = "getPublicPraise";
    private static final String KOUBEI = "koubei";
    private int average = 0;

    /**
     * Must be set, through the constructor or setModel, before onViewCreated, because initView and
     * the request both read it.
     */
    private SeniorModel model;

    public SeniorModel getModel() {
        return model;
    }

    public void setModel(SeniorModel model) {
        this.model = model;
    }

    @SuppressLint("ValidFragment")
    public CompanyGuestbookFragment(SeniorModel model) {
        this.model = model;
    }

    public CompanyGuestbookFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the request is made, since httpCallback clears and fills this list.
        leaveMsgData = new ArrayList<>();
        getPublicPraiseHttp();
        initView();
    }

    @Event({R.id.ll_null, R.id.koubei_root})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.ll_null:
                // Opens PushGuestbookActivity in type 3 with the company as a CompanysBean and
                // liuyan set to true, for a result with request code 2.
                Intent intent = new Intent(getActivity(), PushGuestbookActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("data", transformModel(model));
                intent.putExtra("liuyan", true);
                startActivityForResult(intent, 2);
                break;

            case R.id.koubei_root:
                Intent intent1 = new Intent(getActivity(), CompanyKoubeiActvity.class);
                // The rating page receives the SeniorModel itself rather than the converted bean.
                intent1.putExtra("data", model);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Copies the company fields into a CompanysBean for the posting screen. Double.parseDouble
     * throws NumberFormatException if either coordinate string is not a number.
     */
    private CompanysBean transformModel(SeniorModel model) {
        CompanysBean bean = new CompanysBean();
        bean.setCpName(model.getCpName());
        bean.setAddress(model.getAddress());
        bean.setLongitude(Double.parseDouble(model.getLongitude()));
        bean.setLatitude(Double.parseDouble(model.getLatitude()));
        bean.setGrade(model.getCpId());
        bean.setPraiseCount(model.getPraiseCount());
        return bean;
    }



    private void initView() {

        // With no ratings the score reads 暂无评分 in place of the stored grade, so a praiseCount of 0
        // hides a grade of 0.0.
        if (model.getPraiseCount() == 0) {
            averagetext.setText("暂无评分");
        } else {
            averagetext.setText("" + model.getGrade());
        }

        participanttext.setText("共" + model.getPraiseCount() + "人参与了评分");
        leavemsgcount.setText("(" + model.getLeaveMsgCount() + ")");

        // 适配器
        adapter = new PokerAdapter<CompanyQueryBean>(getActivity(), R.layout.listview_item_companyquery3) {
            @Override
            protected void convert(final PokerBaseAdapterHelper helper, CompanyQueryBean item) {
                // tv_grade and tv_comment are set again further down, and those later calls decide
                // what is shown.
                helper.setText(R.id.tv_grade, "" + item.getGrade());
                helper.setText(R.id.tv_comment, item.getComment());
                helper.setText(R.id.tv_name, item.getNickName());
                helper.setText(R.id.tv_commentDate, item.getCommentDate().subSequence(0, 10).toString());
                // Only an exactly empty comment is replaced by 暂无评论.
                if ("".equals(item.getComment())) {
                    helper.setText(R.id.tv_comment, "暂无评论");
                } else {
                    helper.setText(R.id.tv_comment, item.getComment());
                }

                // The grade is turned into a string, read as a BigDecimal and rounded half up to a
                // whole number, so 3.5 shows as 4 and 2.49 shows as 2.
                helper.setText(R.id.tv_grade, "" + new BigDecimal("" + item.getGrade()).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                ImageView imageView = (ImageView) helper.getView(R.id.iv_heads);
                // Passing the fragment to Glide ties each image load to this fragment's lifecycle.
                Glide.with(CompanyGuestbookFragment.this)
                        .load(item.getHeadImg())
                        .into(imageView);

            }
        };
        listview_companyqury3.setAdapter(adapter);
    }


    private List<CompanyQueryBean> leaveMsgData;

    @Override
    public void onClick(View v) {

    }

    //口碑留言
    private void getPublicPraiseHttp() {
        // The query is built directly into the URL string here instead of being added as request
        // parameters.
        String path = MyConst.getPublicPraise + "?token=" + getSp("token", "") + "&cpId=" + model.getCpId() + "&type=2";
        RequestParams params = new RequestParams(path);
        doHttp(params, GET_PUBLIC_PRAISE, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng pairs onPageStart with onPageEnd by page name, so both calls must pass the same
        // string.
        MobclickAgent.onPageStart("公司详情下的口碑、留言");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("公司详情下的口碑、留言");
    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case GET_PUBLIC_PRAISE:
                //口碑留言
                Log.e("paoke", "获取公司留言、口碑=" + jsonString);
                // The list is cleared first, so a repeated response replaces the messages instead
                // of adding to them.
                leaveMsgData.clear();

                List<CompanyQueryBean> beans = new Gson().fromJson(jsonString, new TypeToken<List<CompanyQueryBean>>() {
                }.getType());


                for (int i = 0; i < beans.size(); i++) {
                    leaveMsgData.add(beans.get(i));
                }
                // An empty result shows the ll_null placeholder, which also serves as the entry
                // point for posting the first message.
                if (leaveMsgData.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                } else {
                    ll_null.setVisibility(View.GONE);
                }
                adapter.replaceAll(leaveMsgData);
                break;
        }
    }
}
