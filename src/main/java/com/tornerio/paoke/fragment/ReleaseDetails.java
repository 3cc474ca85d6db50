/*
 * Shows one published item, identified by the "exprId" and "type" intent extras, and lets the user
 * take it. onCreate binds the header views, starts the getExpInfoDetails query and attaches the
 * click listeners. httpCallback either fills a CompanyQueryBean and its views from the result or
 * shows a dialog that cannot be cancelled and finishes the activity. Tapping ll_order opens a
 * confirmation dialog whose text and action depend on type: "1" calls requireCreateSheetHttp, any
 * other value calls supplyCreateSheetHttp, each passing exprId. When a sheet response is anything
 * other than the two-character JSON string "\"\"", a success screen opens.
 */
package com.tornerio.paoke.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.order.activity.ProfitSharingActivity;
import com.tornerio.paoke.order.activity.StandardActivity;
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.order.activity.SucceedActivity2;
import com.tornerio.paoke.widget.CustomDialog;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布订单详情
 */
@ContentView(R.layout.activity_release_details)
public class ReleaseDetails extends BaseActivity {

    private LinearLayout ll_back,ll_communication,ll_order;
    private TextView tv_title;
    @ViewInject(R.id.head_imgae)
    private ImageView headImageView;
    @ViewInject(R.id.nickname)
    private TextView tv_name;
    @ViewInject(R.id.pbvi_num)
    private TextView tv_pbvi;
    @ViewInject(R.id.pay_money)
    private TextView tv_price;
    @ViewInject(R.id.ratingBar1)
    private RatingBar ratingBar1;
    @ViewInject(R.id.company_name)
    private TextView tv_cpName;
    @ViewInject(R.id.content)
    private TextView tv_content;
    @ViewInject(R.id.push_date)
    private TextView tv_creatdate;
    @ViewInject(R.id.stop_date)
    private TextView tv_taskdate;
    @ViewInject(R.id.push_type_image)
    private ImageView pushtypeImage;
    @ViewInject(R.id.push_change)
    private TextView push_changeText;
    /**
     * Intent extra read once in initView, then used by showTips and both of its click handlers to
     * choose between the two order flows.
     */
    private String type;
    /**
     * Stays null until a successful detail query; the supplyCreateSheet callback reads it.
     */
    private CompanyQueryBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        addListener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_base_titleText);
        ll_back = (LinearLayout) findViewById(R.id.ly_base_back);
        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        String exprId = getIntent().getStringExtra("exprId");
        type = getIntent().getStringExtra("type");
        // The query starts before addListener runs, and its response arrives later through
        // httpCallback.
        queryReleaseDetails(exprId,type);
    }
    private static final String queryReleaseDetails = "queryReleaseDetails";
    void queryReleaseDetails(String exprId,String type) {
        RequestParams params = new RequestParams(MyConst.getExpInfoDetails);
        params.addQueryStringParameter("token", "" + getSp("token",""));
        params.addQueryStringParameter("exprId", exprId);
        params.addQueryStringParameter("type", type);
        Log.i("wx", MyConst.getExpInfoDetails + "?exprId="+exprId+"&type="+type);
        doHttp(params, queryReleaseDetails, false,false);
    }
    private static final String requireCreateSheet = "requireCreateSheet";
    /**
     * Sends to MyConst.supplyCreateSheet with the requireId parameter, and the response comes back
     * under the requireCreateSheet tag.
     */
    void requireCreateSheetHttp(String requireId) {
        RequestParams params = new RequestParams(MyConst.supplyCreateSheet);
        params.addQueryStringParameter("token", "" + getSp("token",""));
        params.addQueryStringParameter("requireId", requireId);
        doHttp(params, requireCreateSheet, false, true);
    }
    private static final String supplyCreateSheet = "supplyCreateSheet";
    /**
     * Sends to MyConst.requireCreateSheet with the supplyId parameter, and the response comes back
     * under the supplyCreateSheet tag.
     */
    void supplyCreateSheetHttp(String supplyId) {
        RequestParams params = new RequestParams(MyConst.requireCreateSheet);
        params.addQueryStringParameter("token", "" + getSp("token",""));
        params.addQueryStringParameter("supplyId", supplyId);
        doHttp(params, supplyCreateSheet, false, true);
    }
    private void addListener(){
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ll_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Re-reads exprId from the intent, so the dialog acts on the same id that was
                // queried.
                showTips(getIntent().getStringExtra("exprId"));
            }
        });
    }
    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        Log.e("releasedatils",tag+"="+jsonString);
        switch (tag) {
            case queryReleaseDetails:
                try {
                    JSONObject response = new JSONObject(jsonString);
                    // getInt throws JSONException if "code" is missing; the catch below only
                    // prints it, so neither the views nor the dialog appear.
                    int code = response.getInt("code");
                    // code 1 with a result fills the bean and the views. Without one the order was
                    // already taken or closed, and the activity finishes.
                    if(code==1 && response.has("result")) {
                        JSONObject jsonObject = response.getJSONObject("result");
                        bean = new CompanyQueryBean();
                        bean.setNickName(jsonObject.getString("nickName"));
                        bean.setAppraise(jsonObject.getString("pbvi"));
                        bean.setGrade(jsonObject.getInt("star"));
                        bean.setPrice(jsonObject.getDouble("price"));
                        bean.setCpName(jsonObject.getString("cpName"));
                        bean.setContent(jsonObject.getString("content"));
                        // Keeps only the first ten characters; a shorter value throws, and the
                        // catch leaves the views unfilled even though bean is already assigned.
                        bean.setCreateDate(jsonObject.getString("createDate").substring(0, 10));
                        bean.setTaskDate(jsonObject.getString("taskDate"));
                        bean.setUserId(jsonObject.getString("userId"));
                        bean.setId(jsonObject.getString("id"));
                        bean.setHeadImg(jsonObject.getString("headImg"));
                        Glide.with(this).load(bean.getHeadImg()).into(headImageView);
                        tv_title.setText(bean.getNickName());
                        tv_name.setText(bean.getNickName());
                        tv_pbvi.setText(bean.getAppraise());
                        // The cast truncates the price, e.g. 12.9 is shown as "12 刨币".
                        tv_price.setText((int) bean.getPrice() + " 刨币");
                        // The int grade goes through a string to a float, e.g. 4 becomes "4" and
                        // then 4.0f.
                        ratingBar1.setRating(Float.parseFloat("" + bean.getGrade()));
                        tv_cpName.setText(bean.getCpName());
                        tv_content.setText(bean.getContent());
                        tv_creatdate.setText(bean.getCreateDate());
                        tv_taskdate.setText(bean.getTaskDate());
                    }else{
                        // Not cancellable, so the only way out is the button, which finishes the
                        // activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setMessage("该订单已经被接单或关闭！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case supplyCreateSheet:
                if (!jsonString.equals("\"\"")) {
                    Intent intent  = new Intent(this,SucceedActivity2.class);
                    // The bean and cpName come from the earlier detail query, and the raw response
                    // text is passed as the sheetId.
                    intent.putExtra("data",bean);
                    intent.putExtra("sheetId",jsonString);
                    intent.putExtra("cpName",bean.getCpName());
                    startActivity(intent);
                    // After opening the success screen, notifies receivers of the "HomeFragment"
                    // action.
                    Intent  i = new Intent("HomeFragment");
                    sendBroadcast(i);
                }
                break;
            case requireCreateSheet:
                if (!jsonString.equals("\"\"")) {
                    openActivity(SucceedActivity.class);
                }
                break;
        }
    }
    protected void showTips(final String id) {
        WindowManager  wm  = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The dialog is 80 px narrower than the default display, e.g. 1000 px on a 1080 px screen,
        // and 300 px tall.
        int width = wm.getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(this, width - 80, 300,R.layout.dialog_tips, R.style.Theme_dialog);
        TextView view = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        LinearLayout ll_rule = (LinearLayout)dialog.findViewById(R.id.ll_rule);
        TextView tv_explain = (TextView)dialog.findViewById(R.id.tv_explain);
        TextView tv_content = (TextView)dialog.findViewById(R.id.tv_content);
        // Type "1" asks for confirmation to help and keeps the rule link labelled "标准案例"; other
        // types explain that payment is held on the platform and hide the rule link.
        if(type.equals("1")) {
            tv_content.setText("您确定要为对方提供帮助吗？");
            tv_explain.setText("标准案例");
        }else{
            tv_content.setText("接受高手的帮助，需要将酬金先托管在平台上，任务完成后，由您确认再支付给高手！");
            ll_rule.setVisibility(View.GONE);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(type.equals("1")){
                    requireCreateSheetHttp(id);
                }else{
                    supplyCreateSheetHttp(id);
                }
                // The dialog closes as soon as the request is sent; the result is handled later in
                // httpCallback.
                dialog.dismiss();
            }
        });
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_left);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        ll_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Type "1" opens StandardActivity and any other type opens ProfitSharingActivity,
                // then the dialog is dismissed.
                if(type.equals("1")){
                    openActivity(StandardActivity.class);
                }else{
                    openActivity(ProfitSharingActivity.class);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
