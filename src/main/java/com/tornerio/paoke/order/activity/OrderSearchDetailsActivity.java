package com.tornerio.paoke.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ImageModel;
import com.tornerio.paoke.bean.OrderPushDetail;
import com.tornerio.paoke.bean.User;
import com.tornerio.paoke.bean.complainImgs;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.bean.listComment;
import com.tornerio.paoke.bean.listComplainBean;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.MD5Util;
import com.tornerio.paoke.widget.MultiImageView;
import com.tornerio.paoke.widget.payview.PopEnterPassword;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索详情
 */
@ContentView(R.layout.activity_order_details_search)
public class OrderSearchDetailsActivity extends BaseActivity implements DatePicker.OnDateChangedListener {
    @ViewInject(R.id.tv_orderstate)
    TextView tvOrderState;
    @ViewInject(R.id.tv_cpName)
    TextView tv_cpName;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.tv_content)
    private TextView tvTextView;
    @ViewInject(R.id.tv_creatdate)
    TextView tv_creatdate;
    @ViewInject(R.id.tv_complaincontent)
    TextView tv_complaincontent;
    @ViewInject(R.id.tv_taskdate)
    TextView tv_taskdate;
    @ViewInject(R.id.tv_date)
    TextView tv_date;
    private String taskDate;
    @ViewInject(R.id.tv_orderno)
    TextView tv_orderno;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_alterdate)
    TextView tv_alterdate;
    @ViewInject(R.id.ll_confirm)
    LinearLayout ll_confirm;
    @ViewInject(R.id.ll_tips)
    LinearLayout ll_tips;
    @ViewInject(R.id.ll_payed)
    LinearLayout ll_payed;
    @ViewInject(R.id.ll_finished)
    LinearLayout ll_finished;
    @ViewInject(R.id.ll_msg)
    LinearLayout ll_msg;
    @ViewInject(R.id.ll_alter)
    LinearLayout ll_alter;
    @ViewInject(R.id.ll_complain)
    LinearLayout ll_complain;
    @ViewInject(R.id.lv_comment)
    ListView lv_comment;
    @ViewInject(R.id.et_msg)
    EditText et_msg;
    @ViewInject(R.id.btn_sure)
    Button btn_sure;
    @ViewInject(R.id.btn_refuse)
    Button btn_refuse;
    @ViewInject(R.id.btn_pay)
    Button btn_pay;
    @ViewInject(R.id.btn_evalute)
    Button btn_evalute;
    @ViewInject(R.id.btn_cancel)
    Button btn_cancel;
    @ViewInject(R.id.btn_surepay1)
    Button btn_surepay1;
    @ViewInject(R.id.btn_surepay2)
    Button btn_surepay2;
    private String amount;
    private int updateField;
    private String status;
    private String updateAmount;
    sheets sheet;
    User user;
    @ViewInject(R.id.iv_wancheng)
    ImageView iv_wancheng;
    list bean;
    @ViewInject(R.id.miv_push_image)
    private MultiImageView multiImageView;
    @ViewInject(R.id.nick_name)
    private TextView nickName;
    @ViewInject(R.id.money_type)
    private TextView moneyTypeText;

    @ViewInject(R.id.accep_right_view)
    private View accepRightView;

    @ViewInject(R.id.wait_pay_text)
    private TextView wait_payText;

    @ViewInject(R.id.waittofinishText)
    private TextView waitfinishText;

    @ViewInject(R.id.accephText)
    private TextView accephText;

    @ViewInject(R.id.waittofinish_right_view)
    private View finishrightView;

    @ViewInject(R.id.waittofinish_left_view)
    private View finishleftView;

    @ViewInject(R.id.wait_pay_left_view)
    private View payLeftView;

    @ViewInject(R.id.wait_pay_right_view)
    private View payRightView;

    @ViewInject(R.id.image_accep)
    private ImageView imageAccep;

    @ViewInject(R.id.waittofinish_normal)
    private ImageView waitfinishImage;

    @ViewInject(R.id.wait_pay_normal)
    private ImageView waitpayImage;

    @ViewInject(R.id.evaluation_left_view)
    private View evaluationLeftView;

    @ViewInject(R.id.evaluation)
    private ImageView evaluation;

    @ViewInject(R.id.evaluation_text)
    private TextView evaluation_text;

    @ViewInject(R.id.tv_tips)
    TextView tv_tips;

    @ViewInject(R.id.tv_content_root)
    private LinearLayout contentLayout;

    private final String detail = "detail";//订单详情

    private final String updateSheet = "updateSheet";//修改订单  参数 token、sheetId、taskDate 或 updateAmount

    private final String confirmPaymet = "confirmPaymet";//确认付款参数 token、sheetId、payPassword

    private final String listComment = "listComment";//查看评论参数 token、sheetId

    private final String listComplain = "listComplain";//查看投诉参数 token、sheetId

    private final String cancelComplain = "cancelComplain";//取消申诉参数 token、sheetId

    private final String confirmSupplySheet = "confirmSupplySheet";//确接单参数 token、sheetId

    private final String refuseSupplySheet = "refuseSupplySheet";//拒接单参数 token、sheetId

    private CommonAdapter<complainImgs> adapter1;
    private PokerAdapter<listComment> adapter;
    @ViewInject(R.id.gv_appealPic)
    GridView gv_appealPic;
    private List<listComment> comments = new ArrayList<>();
    private List<complainImgs> imgs = new ArrayList<>();
    AlertDialog ad;
    DatePicker datePicker;
    String dateTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        registerBoradcastReceiver();
        //修改actionbar标题
        setTitleText("订单详情");
    }


    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(OrderSearchFragment.ACTION_NAME);
        // 注册广播; 支付密码只走应用内的本地广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("OrderSearchDetailsActivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);//activity销毁时注销当前receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("wx", action);
            if (action.equals(OrderSearchFragment.ACTION_NAME)) {
                finish();
            } else if (action.equals("OrderSearchDetailsActivity")) {
                confirmPaymetHttp(intent.getStringExtra("paypassword"));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            new AlertDialog.Builder(OrderSearchDetailsActivity.this).setTitle("提示").setMessage("刨币已在平台成功托管，交易完成后，确认付款才能到对方账户。付完款之后，没任何投诉情况下，15天后，金额自动到达对方账户")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                            sendBroadcast(intent);
                            finish();

                        }
                    }).setCancelable(false).show();

            init();
        }

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
            sendBroadcast(intent);
            finish();
        }

    }


    private void dialog(final Button btn) {
        String btContent = "";
        String contentString = "";
        if (getStr(tvOrderState).equals("未完成")) {
            btContent = "确定";
            contentString = "该任务未确认完成，确定要付款吗？";
        } else {
            btContent = "继续";
            contentString = "请先确认任务信息无误后，再点击确定！确定后酬金将转入对方账户";
        }
        new AlertDialog.Builder(OrderSearchDetailsActivity.this).setTitle("提示").setMessage(contentString)
                .setPositiveButton(btContent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PopEnterPassword popEnterPassword = new PopEnterPassword(OrderSearchDetailsActivity.this, 0);
                        popEnterPassword.showAtLocation(btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Event({R.id.tv_alterprice, R.id.tv_alterdate, R.id.btn_appeal2, R.id.btn_surepay1, R.id.btn_surepay2, R.id.btn_evalute, R.id.btn_refuse, R.id.btn_sure, R.id.btn_pay,
            R.id.btn_cancel, R.id.order_root})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refuse:
                refuseSupplySheetHttp();
                break;
            case R.id.btn_cancel:
                dialog();
                break;
            case R.id.btn_surepay1:
                //确认付款 - 没投诉
                dialog(btn_surepay1);
                break;
            case R.id.btn_evalute:
                // 评价
                Intent intent = new Intent(this, OrderEvaluateActivity.class);
                intent.putExtra("data", bean);
                startActivityForResult(intent, 0);
                break;
            case R.id.order_root:
                Intent intent2 = new Intent(this, OrderTaskDetailActivity.class);
                intent2.putExtra("data", bean);
                startActivity(intent2);
                break;
            case R.id.btn_sure:
                confirmSupplySheetHttp();
                break;
            case R.id.btn_appeal2:
                // 投诉
                Intent intent1 = new Intent(this, OrderAppealActivity.class);
                intent1.putExtra("data", bean);
                startActivityForResult(intent1, 0);
                break;
            case R.id.btn_surepay2:
                dialog(btn_surepay2);
                break;
            case R.id.btn_pay:
                // 托管赏金
                Intent intent3 = new Intent(this, PayAmountActivity.class);
                intent3.putExtra("requireId", bean.getSheetId());
                intent3.putExtra("amount", "" + bean.getAmount());
                intent3.putExtra("aty", 0);
                startActivityForResult(intent3, 1);
                break;
            case R.id.tv_alterprice:
                // 修改金额
                final EditText et_amount = new EditText(this);
                et_amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_amount.setText(amount);
                new AlertDialog.Builder(this).setTitle("修改金额").setView(et_amount)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateField = 1;
                                updateAmount = getStr(et_amount);
                                updateSheetHttp();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.tv_alterdate:
                // 修改任务时间
                Calendar calendar = Calendar.getInstance();
                datePicker = new DatePicker(this);
                datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
                ad = new AlertDialog.Builder(this).setTitle("修改任务时间").setView(datePicker)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateField = 0;
                                tv_taskdate.setText(dateTime);
                                updateSheetHttp();
                            }
                        }).setNegativeButton("取消", null).show();
                onDateChanged(datePicker, 0, 0, 0);
                break;


        }
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认取消申诉吗？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        cancelComplainHttp();

                    }
                });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 确接单
     */
    void confirmSupplySheetHttp() {
        RequestParams params = new RequestParams(MyConst.confirmSupplySheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, confirmSupplySheet);
    }

    /**
     * 拒接单
     */
    void refuseSupplySheetHttp() {
        RequestParams params = new RequestParams(MyConst.refuseSupplySheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, refuseSupplySheet);
    }

    /**
     * 订单详情
     */
    void detailHttp(String sheetId) {
        RequestParams params = new RequestParams(MyConst.detail);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", sheetId);
        doHttp(params, detail);
    }

    /**
     * 取消申诉
     */
    void cancelComplainHttp() {
        RequestParams params = new RequestParams(MyConst.cancelComplain);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, cancelComplain);
    }

    /**
     * 确认付款
     */
    void confirmPaymetHttp(String payPassword) {
        RequestParams params = new RequestParams(MyConst.confirmPaymet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        params.addBodyParameter("payPassword", MD5Util.getMD5String(payPassword));
        doHttp(params, confirmPaymet);
    }

    /**
     * 修改订单
     */
    void updateSheetHttp() {
        RequestParams params = new RequestParams(MyConst.updateSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        if (updateField == 0) {
            params.addQueryStringParameter("taskDate", getStr(tv_taskdate));
        } else if (updateField == 1) {
            params.addQueryStringParameter("updateAmount", updateAmount);
        }
        doHttp(params, updateSheet);
    }

    /**
     * 查看评论
     */
    void listCommentHttp() {
        RequestParams params = new RequestParams(MyConst.listComment);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, listComment, false, true);
    }

    /**
     * 查看投诉
     */
    void listComplainHttp() {
        RequestParams params = new RequestParams(MyConst.listComplain);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, listComplain, false, true);
    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case confirmSupplySheet:
                showToast("已确认订单");
                Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                sendBroadcast(intent);
                finish();
                break;
            case refuseSupplySheet:
                showToast("已拒绝订单");
                Intent intent4 = new Intent(OrderSearchFragment.ACTION_NAME);
                sendBroadcast(intent4);
                finish();
                break;
            case detail:
                OrderPushDetail pushDetail = new Gson().fromJson(jsonString, OrderPushDetail.class);
                amount = "" + pushDetail.getAmount();
                tv_price.setText(pushDetail.getAmount() + " 刨币");
                tv_orderno.setText(pushDetail.getOrderNo());
                tv_cpName.setText(pushDetail.getCpName());
                tv_content.setText(pushDetail.getContent());
                tv_creatdate.setText(pushDetail.getCreateDate().subSequence(0, 10));
                tv_taskdate.setText(pushDetail.getTaskDate());
                status = pushDetail.getStatus();

                bean.setNickName(pushDetail.getNickName());//昵称
                bean.setPbvi(pushDetail.getPbvi());//是否名片认证
                bean.setStar(pushDetail.getStar());//评分
                bean.setHeadImg(pushDetail.getHeadImg());//头像
                bean.setAmount(pushDetail.getAmount());//金额
                bean.setOrderNo(pushDetail.getOrderNo());//单号
                bean.setCpName(pushDetail.getCpName());//投放方
                bean.setContent(pushDetail.getContent());//描述 **
                bean.setCreateDate(pushDetail.getCreateDate());//发布时间
                bean.setTaskDate(pushDetail.getTaskDate());//托管时间
                bean.setCompleteDate(pushDetail.getCompleteDate());//完成时间
                bean.setExprUserId(pushDetail.getExprUserId());//接单人id
                bean.setSheetId(pushDetail.getSheetId());//订单id
                bean.setType(pushDetail.getType());//订单类型
                bean.setTitle(pushDetail.getTitle());//标题
                bean.setCreateUserId(pushDetail.getCreateUserId());//发布人用户id **
                bean.setUserId(pushDetail.getUserId());
                bean.setStatus(pushDetail.getStatus());//状态
                bean.setBusiCardUrl(pushDetail.getBusiCardUrl());//图片
                bean.setIsLine(pushDetail.getIsLine());//是否支持线下
                bean.setOffer(pushDetail.getOffer());
                statusHttp();
                break;
            case updateSheet:
                showToast("修改成功");
                Intent intent1 = new Intent(OrderSearchFragment.ACTION_NAME2);
                sendBroadcast(intent1);
                break;
            case confirmPaymet:
                try {
                    Log.i("wx", jsonString + "1");
                    if (!jsonString.equals("\"\"")) {
                        new AlertDialog.Builder(OrderSearchDetailsActivity.this).setTitle("确认付款成功").setMessage("该订单已完成，您还是可以在我的发布中继续发布")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (getIntent().hasExtra("data1")) {
                                            setResult(1);
                                        } else {
                                            Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                                            sendBroadcast(intent);
                                        }

                                        finish();
                                    }
                                }).show();
                    } else {
                        Intent intent2 = new Intent(OrderSearchFragment.ACTION_NAME);
                        sendBroadcast(intent2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case listComment:
                List<listComment> list = new Gson().fromJson(jsonString, new TypeToken<List<listComment>>() {
                }.getType());

                for (int i = 0; i < list.size(); i++) {
                    listComment bean = new listComment();

                    if (list.size() == 2) {
                        btn_evalute.setVisibility(View.GONE);
                    }
                    if (list.get(i).getCommentUserId().equals(UserInfo.getInstance().getId())) {
                        list.get(i).setHeadImg(UserInfo.getInstance().getHeadImg());
                        list.get(i).setName(UserInfo.getInstance().getNickName());
                        btn_evalute.setVisibility(View.GONE);
                    } else {
                        list.get(i).setHeadImg(this.bean.getHeadImg());
                        list.get(i).setName((this.bean.getNickName()));
                        btn_evalute.setVisibility(View.VISIBLE);

                    }

                    bean = list.get(i);
                    comments.add(bean);
                }
                lv_comment.setVisibility(View.VISIBLE);
                adapter.replaceAll(comments);


                break;

            case cancelComplain:
                showToast("取消成功");
                if (getIntent().hasExtra("data1")) {
                    setResult(1);
                } else {
                    Intent intent3 = new Intent(OrderSearchFragment.ACTION_NAME);
                    sendBroadcast(intent3);
                }
                finish();
                break;
            case listComplain:
                ll_complain.setVisibility(View.VISIBLE);
                listComplainBean complainBean = new Gson().fromJson(jsonString, listComplainBean.class);
                tv_complaincontent.setText(complainBean.getContent());
                tv_date.setText(complainBean.getComplainDate());
                for (int i = 0; i < complainBean.getComplainImgs().size(); i++) {
                    imgs.add(complainBean.getComplainImgs().get(i));


                }
                adapter1.notifyDataSetChanged();

        }

    }

    private int getIdentify() {
        return getResources().getIdentifier("test", "drawable", getPackageName());
    }

    private void init() {
        bean = new list();
        if (getIntent().hasExtra("data1")) {
            sheet = (sheets) getIntent().getSerializableExtra("data1");
            tv_price.setText(new BigDecimal("" + sheet.getAmount()).setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
            tv_orderno.setText(sheet.getOrderNo());
            tv_cpName.setText(sheet.getCpName());
            tv_content.setText(sheet.getContent());
            tv_creatdate.setText(sheet.getCreateDate().subSequence(0, 10));
            tv_taskdate.setText(sheet.getTaskDate());
            status = sheet.getStatus();
            amount = "" + sheet.getAmount();
            bean.setAmount(sheet.getAmount());//金额
            bean.setOrderNo(sheet.getOrderNo());//单号
            bean.setCpName(sheet.getCpName());//投放方
            bean.setContent(sheet.getContent());//描述 **
            bean.setCreateDate(sheet.getCreateDate());//发布时间
            bean.setTaskDate(sheet.getTaskDate());//托管时间
            bean.setExprUserId(sheet.getExprUserId());//接单人id
            bean.setSheetId(sheet.getSheetId());//订单id
            bean.setStatus(sheet.getStatus());//状态
            bean.setCreateUserId(sheet.getCreateUserId());//发布人用户id **
            bean.setType(sheet.getType());//订单类型

            if (UserInfo.getInstance().getId().equals(bean.getCreateUserId())) {
                moneyTypeText.setText("酬金金额：");
            }
            if (UserInfo.getInstance().getId().equals(bean.getExprUserId())) {

                moneyTypeText.setText("悬赏金额：");
            }

            statusHttp();
        }
        if (getIntent().hasExtra("data")) {
            bean = (list) getIntent().getSerializableExtra("data");
            tv_price.setText(new BigDecimal("" + bean.getAmount()).setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
            nickName.setText(bean.getNickName());

            tv_orderno.setText(bean.getOrderNo());
            tv_cpName.setText(bean.getCpName());
            amount = "" + bean.getAmount();

            if (UserInfo.getInstance().getId().equals(bean.getCreateUserId())) {
                moneyTypeText.setText("酬金金额：");
            }
            if (UserInfo.getInstance().getId().equals(bean.getExprUserId())) {

                moneyTypeText.setText("悬赏金额：");
            }
            if (!isNull(bean.getPayDesc())) {
                tv_content.setText(bean.getPayDesc());
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            tv_creatdate.setText(bean.getCreateDate().subSequence(0, 10));
            tv_taskdate.setText(bean.getTaskDate());
            status = bean.getStatus();
            statusHttp();
        }
        /**
         * 显示用户名片的图片
         */
        showMultImage();

        if (getIntent().hasExtra("id")) {
            detailHttp(getIntent().getStringExtra("id"));
        }
        if (getIntent().hasExtra("user")) {
            user = (User) getIntent().getSerializableExtra("user");
            nickName.setText(user.getNickName());
            bean.setNickName(user.getNickName());//昵称
            bean.setPbvi(user.getPbvi());//是否名片认证
            bean.setStar(user.getStar());//评分
            bean.setHeadImg(user.getHeadImg());//头像
            // 只带 id 时状态要等详情返回
            if (status != null) {
                statusHttp();
            }
        }


        adapter = new PokerAdapter<listComment>(this, R.layout.listview_item_listcomment,
                comments) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, listComment item) {
                helper.setText(R.id.tv_name2, item.getName());
                ImageView imageView = (ImageView) helper.getView(R.id.iv_heads2);
                Glide.with(OrderSearchDetailsActivity.this).load(item.getHeadImg()).into(imageView);
                helper.setText(R.id.tv_evaluatedate, item.getCommentDate().substring(0, 10));
                helper.setText(R.id.tv_content2, item.getContent());
                helper.setRating(R.id.ratingBar2, (float) item.getStar());
            }

        };
        lv_comment.setAdapter(adapter);

        adapter1 = new CommonAdapter<complainImgs>(OrderSearchDetailsActivity.this, imgs, R.layout.gridview_item_addpic1) {
            @Override
            public void setValueForView(ViewHolder holder, complainImgs item) {
                holder.setImg(R.id.imageView1, item.getImgUrl());
            }
        };
        gv_appealPic.setAdapter(adapter1);
        gv_appealPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderSearchDetailsActivity.this, PicturePreviewActivity.class);
                intent.putExtra("url", imgs.get(position).getImgUrl());
                intent.putExtra("indentify", getIdentify());
                startActivity(intent);

            }
        });

    }

    private void showMultImage() {
        String busiCar = bean.getBusiCardUrl();
        ArrayList<ImageModel> pictureList = new ArrayList<>();
        if (!isNull(busiCar)) {
            String[] sourceStrArray = busiCar.split(",");
            for (int i = 0; i < sourceStrArray.length; i++) {
                ImageModel model = new ImageModel();
                model.setURL(sourceStrArray[i]);
                pictureList.add(model);
            }
        }
        multiImageView.imageDataSet(pictureList);
        multiImageView.setJumpListener(new MultiImageView.JumpCallBack() {
            @Override
            public void onImageClick(Intent intentToimageoBig) {
                OrderSearchDetailsActivity.this.startActivity(intentToimageoBig);
            }
        });
    }

    void statusHttp() {
        Log.e("wx", "状态码" + status);
        if (status.equals("-2")) {
            tvOrderState.setText("申诉中");
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.GONE);
            lv_comment.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
            listComplainHttp();

        } else if (status.equals("-1")) {
            tvOrderState.setText("订单已失效");
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.GONE);
            lv_comment.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            imageAccep.setImageResource(R.drawable.accept_help_normal);
            waitpayImage.setImageResource(R.drawable.confirmthepayment_normal);
            waitfinishImage.setImageResource(R.drawable.waittofinish_normal);
            accephText.setTextColor(getResources().getColor(R.color.progress_text_gray));
            wait_payText.setTextColor(getResources().getColor(R.color.progress_text_gray));
            waitfinishText.setTextColor(getResources().getColor(R.color.progress_text_gray));
            accepRightView.setBackgroundResource(R.color.progress_gray);
            finishrightView.setBackgroundResource(R.color.progress_gray);
            finishleftView.setBackgroundResource(R.color.progress_gray);
            payLeftView.setBackgroundResource(R.color.progress_gray);
            payRightView.setBackgroundResource(R.color.progress_gray);


        } else if (status.equals("0")) {
            if (bean.getExprUserId().equals(UserInfo.getInstance().getId())) {
                tvOrderState.setTextColor(getResources().getColor(R.color.blue));
                tvOrderState.setText("未完成");
                ll_alter.setVisibility(View.GONE);
                ll_confirm.setVisibility(View.VISIBLE);
                ll_tips.setVisibility(View.VISIBLE);
                ll_payed.setVisibility(View.VISIBLE);
            } else {
                tvOrderState.setTextColor(getResources().getColor(R.color.orange));
                tvOrderState.setText("未托管");
                ll_alter.setVisibility(View.GONE);
                btn_surepay1.setVisibility(View.GONE);
                btn_sure.setVisibility(View.GONE);
                ll_finished.setVisibility(View.GONE);
                btn_evalute.setVisibility(View.GONE);
                lv_comment.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                btn_pay.setVisibility(View.VISIBLE);
                btn_pay.setText("去托管赏金");

            }

        } else if (status.equals("100")) {
            tvOrderState.setText("支付处理中");
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.GONE);
            lv_comment.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
        } else if (status.equals("1")) {
            tvOrderState.setText("未完成");
            tvOrderState.setTextColor(getResources().getColor(R.color.blue));
            ll_alter.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.VISIBLE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.GONE);
            lv_comment.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);

        } else if (status.equals("2")) {
            tvOrderState.setTextColor(getResources().getColor(R.color.graytext));
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            ll_finished.setVisibility(View.VISIBLE);
            btn_evalute.setVisibility(View.GONE);
            lv_comment.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            iv_wancheng.setVisibility(View.VISIBLE);

        } else if (status.equals("3")) {
            tvOrderState.setTextColor(getResources().getColor(R.color.graytext));
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.VISIBLE);
            lv_comment.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            iv_wancheng.setVisibility(View.VISIBLE);
        } else if (status.equals("4")) {
            tvOrderState.setTextColor(getResources().getColor(R.color.graytext));
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            iv_wancheng.setVisibility(View.VISIBLE);
            payRightView.setBackgroundResource(R.color.assist_blue);
            evaluationLeftView.setBackgroundColor(Color.parseColor("#c8c8c9"));
            evaluation.setImageResource(R.drawable.evaluation_normal);
            evaluation_text.setTextColor(Color.parseColor("#767981"));
            wait_payText.setTextColor(getResources().getColor(R.color.deep_blue));
            listCommentHttp();
        } else if (status.equals("5")) {
            tvOrderState.setTextColor(getResources().getColor(R.color.graytext));
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            iv_wancheng.setVisibility(View.VISIBLE);
            payRightView.setBackgroundResource(R.color.assist_blue);
            evaluationLeftView.setBackgroundColor(Color.parseColor("#c8c8c9"));
            evaluation.setImageResource(R.drawable.evaluation_normal);
            evaluation_text.setTextColor(Color.parseColor("#767981"));
            wait_payText.setTextColor(getResources().getColor(R.color.deep_blue));
            listCommentHttp();
        } else if (status.equals("6")) {
            tvOrderState.setTextColor(getResources().getColor(R.color.graytext));
            ll_alter.setVisibility(View.GONE);
            btn_surepay1.setVisibility(View.GONE);
            btn_sure.setVisibility(View.GONE);
            ll_finished.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            iv_wancheng.setVisibility(View.VISIBLE);
            payRightView.setBackgroundResource(R.color.assist_blue);
            evaluationLeftView.setBackgroundResource(R.color.assist_blue);
            evaluation.setImageResource(R.drawable.evaluation_selected);
            evaluation_text.setTextColor(getResources().getColor(R.color.deep_blue));
            wait_payText.setTextColor(getResources().getColor(R.color.deep_blue));
            listCommentHttp();
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateTime = sdf.format(calendar.getTime());
        ad.setTitle(dateTime);
    }
}
