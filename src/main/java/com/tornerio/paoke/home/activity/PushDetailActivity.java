/*
 * Shows one pushed offer, identified by the "exprId" and "type" extras, and lets the user chat
 * with its poster or take the order. detailHttp requests the detail; its reply fills pushDetail
 * and the views in httpCallback, and both buttons do nothing until then. The chat button sends a
 * greeting only for exprIds not yet saved under "isFirst", stores a sheets object and an app type
 * on shared singletons, then opens a private chat. onDestroy clears those values. The order button
 * opens showTips, whose confirm sends one of two create-sheet requests chosen by type; their
 * replies are also handled in httpCallback by tag.
 */
package com.tornerio.paoke.home.activity;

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
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.HistorySearchBean;
import com.tornerio.paoke.bean.PushDetail;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.ProfitSharingActivity;
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.order.activity.SucceedActivity2;
import com.tornerio.paoke.widget.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pushdetail)
public class PushDetailActivity extends BaseActivity {
    /**
     * Tags passed to doHttp and matched again in httpCallback to tell the three replies apart.
     */
    private static final String detailpush = "detailpush";
    private static final String requireCreateSheet = "requireCreateSheet";
    private static final String supplyCreateSheet = "supplyCreateSheet";
    private PushDetail pushDetail;
    @ViewInject(R.id.iv_heads)
    ImageView iv_heads;
    @ViewInject(R.id.ll_communication)
    LinearLayout ll_communication;
    @ViewInject(R.id.ll_order)
    LinearLayout ll_order;
    @ViewInject(R.id.ratingBar1)
    RatingBar ratingBar1;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.content)
    TextView tv_content;
    @ViewInject(R.id.tv_pbvi)
    TextView tv_pbvi;
    @ViewInject(R.id.company_name)
    TextView tv_cpName;
    @ViewInject(R.id.push_date)
    private TextView tv_creatdate;
    @ViewInject(R.id.stop_date)
    TextView tv_taskdate;

    @ViewInject(R.id.push_change)
    private TextView pushText;
    @ViewInject(R.id.push_type_image)
    private ImageView pushTypeImage;
    @ViewInject(R.id.pay_money)
    TextView tv_price;
    @ViewInject(R.id.tv_orderstate)
    TextView tvOrderState;
    /**
     * Copy of the "type" extra. "1" means the user offers help and any other value means accepting
     * help, for labels and dialog text.
     */
    private String type;
    private List<HistorySearchBean> historySearchBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("推送详情");
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tvOrderState.setText("提供帮助");
        } else {
            tvOrderState.setText("接受帮助");
        }

        // Only the request is sent here; views stay empty until the detailpush reply arrives.
        detailHttp();
    }

    @Event({R.id.ll_communication, R.id.ll_order})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.ll_communication:
                if (pushDetail != null) {
                    // A user cannot chat about their own offer, so ids are compared before any
                    // message is sent.
                    if (UserInfo.getInstance().getId().equals(pushDetail.getUserId())) {
                        showToast("哎~无法跟自己沟通");
                    } else {
                        //********沟通，保存会话，发送消息*******
                        String historyString = (String) getSp("isFirst", "");
                        if (historyString == null || "".equals(historyString) || "null".equalsIgnoreCase(historyString)) {
                            // Greeting callbacks are empty, so the chat opens whether or not the
                            // message was delivered.
                            RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                                    pushDetail.getUserId(),
                                    TextMessage.obtain("您好(" + pushDetail.getCpName() + ")"), "", null,
                                    new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                                        }

                                        @Override
                                        public void onSuccess(Integer integer) {
                                        }


                                    }, null);
                        } else {
                            //转换成list
                            historySearchBeans = new Gson().fromJson(historyString, new TypeToken<List<HistorySearchBean>>() {
                            }.getType());
                            //遍历list,收集已保存的id
                            List<String> list = new ArrayList();
                            for (int i = 0; i < historySearchBeans.size(); i++) {
                                list.add(historySearchBeans.get(i).getId());
                            }
                            // The greeting goes out only when this exprId is not among the saved
                            // ids, which are the ids of the offers already chatted about.
                            if (!list.contains(getIntent().getStringExtra("exprId"))) {
                                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                                        pushDetail.getUserId(),
                                        TextMessage.obtain("您好(" + pushDetail.getCpName() + ")"), "", null,
                                        new RongIMClient.SendMessageCallback() {
                                            @Override
                                            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                                            }

                                            @Override
                                            public void onSuccess(Integer integer) {
                                            }

                                        }, null);
                            }
                        }
                        // The offer's fields are stored as a sheet on UserInfo and app type is set
                        // to 1 before the chat starts; onDestroy clears the sheet and sets type to
                        // 3.
                        sheets sheet = new sheets();
                        sheet.setCpName(pushDetail.getCpName());
                        sheet.setContent(pushDetail.getContent());
                        sheet.setAmount(pushDetail.getPrice());
                        sheet.setSheetId(getIntent().getStringExtra("exprId"));
                        sheet.setType(getIntent().getStringExtra("type"));
                        sheet.setExprUserId(pushDetail.getUserId());
                        UserInfo.getInstance().setSheets(sheet);
                        MyApplication.app.type = 1;
                        RongIM.getInstance().startPrivateChat(this, pushDetail.getUserId(), pushDetail.getNickName());

                        // The exprId is appended and saved on every click, even if already
                        // present. The contains check above still matches when it appears more
                        // than once.
                        HistorySearchBean historySearchBean = new HistorySearchBean();
                        historySearchBean.setId(getIntent().getStringExtra("exprId"));
                        historySearchBeans.add(historySearchBean);
                        putSp("isFirst", new Gson().toJson(historySearchBeans));
                    }
                }
                break;
            case R.id.ll_order://抢单
                // Like the chat button, this waits for the detail: the order reply reads pushDetail.
                if (pushDetail != null) {
                    showTips();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared values set by the chat button, so later screens do not see this
        // offer's sheet or app type.
        MyApplication.app.type = 3;
        UserInfo.getInstance().setSheets(null);
        // Also clears the shared companybean on the app object.
        MyApplication.app.companybean = null;
    }

    /**
     * 提供帮助抢单
     *
     * @param requireId
     */
    void requireCreateSheetHttp(String requireId) {
        RequestParams params = new RequestParams(MyConst.supplyCreateSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("requireId", requireId);
        doHttp(params, requireCreateSheet, false, false);
    }

    /**
     * 需要帮助抢单
     *
     * @param supplyId
     */
    void supplyCreateSheetHttp(String supplyId) {
        RequestParams params = new RequestParams(MyConst.requireCreateSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("supplyId", supplyId);
        doHttp(params, supplyCreateSheet, false, false);
    }

    /**
     * Uses the two-argument doHttp, unlike the sheet requests; the reply is handled under
     * detailpush.
     */
    void detailHttp() {
        RequestParams params = new RequestParams(MyConst.detailpush);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("exprId", getIntent().getStringExtra("exprId"));
        params.addQueryStringParameter("type", getIntent().getStringExtra("type"));
        doHttp(params, detailpush);
        LogUtil.i(params.toString());
    }

    /**
     * Must run only after pushDetail is set, since every line reads it.
     */
    private void initView() {
        setTitleText(pushDetail.getNickName());
        Glide.with(this).load(pushDetail.getHeadImg()).into(iv_heads);
        ratingBar1.setRating((float) pushDetail.getStar());
        tv_name.setText(pushDetail.getNickName());
        // Rounds half up to a whole number through a string form, e.g. 3.5 shows as 4 and 2.4 as
        // 2.
        tv_pbvi.setText("" + (new BigDecimal("" + pushDetail.getPbvi()).setScale(0, BigDecimal.ROUND_HALF_UP)));
        // Price gets the same rounding, e.g. 12.5 shows as "13 刨币".
        tv_price.setText((new BigDecimal("" + pushDetail.getPrice())).setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
        tv_cpName.setText(pushDetail.getCpName());
        tv_content.setText(pushDetail.getContent());
        // Keeps the first 10 characters of the creation date, so that value must be at least 10
        // characters long.
        tv_creatdate.setText(pushDetail.getCreateDate().subSequence(0, 10));

        tv_taskdate.setText(pushDetail.getTaskDate());
        // isLine "0" selects the ondown image and any other value selects online.
        if ("0".equals(pushDetail.getIsLine())) {
            pushTypeImage.setImageResource(R.drawable.ondown);
        } else {
            pushTypeImage.setImageResource(R.drawable.online);
        }
        // offer "1" and "2" pick the two named categories, and any other value falls back to the
        // third label.
        if ("1".equals(pushDetail.getOffer())) {
            pushText.setText("人脉名片");
        } else if ("2".equals(pushDetail.getOffer())) {
            pushText.setText("经验技巧");
        } else
            pushText.setText("其他");
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            // Code 1 opens SucceedActivity with the "result" field as sheetid. Any other code
            // shows a non-cancelable dialog whose button closes this screen.
            case requireCreateSheet:
                final Intent succeesIntent = new Intent(this, SucceedActivity.class);
                Log.e("wx", "requireCreateSheet=" + jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        if (!isNull(jsonString)) {
                            succeesIntent.putExtra("sheetid", jsonObject.getString("result"));
                            startActivity(succeesIntent);

                        }
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("已被他人接单或发布信息已被关闭")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The "HomeFragment" broadcast is sent after every reply in this case, including
                // failure codes and JSON errors.
                Intent intent = new Intent("HomeFragment");
                sendBroadcast(intent);
                break;
            case supplyCreateSheet:
                Log.e("wx", "supplyCreateSheet=" + jsonString);
                // The detail, company name and exprId are attached before the code is known, but
                // the activity only starts on code 1.
                Intent intent1 = new Intent(this, SucceedActivity2.class);
                intent1.putExtra("data1", pushDetail);
                intent1.putExtra("cpName", pushDetail.getCpName());
                intent1.putExtra("exprId", getIntent().getStringExtra("exprId"));
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {

                        if (!isNull(jsonString)) {
                            if (!isNull(jsonString)) {
                                intent1.putExtra("sheetId", jsonObject.getString("result"));
                                // Started for result with request code 1, so onActivityResult can
                                // close this screen when that flow succeeds.
                                startActivityForResult(intent1, 1);
                            }
                        }
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("已被他人接单或发布信息已被关闭")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in the other order case, the broadcast goes out whatever the reply held.
                Intent intent2 = new Intent("HomeFragment");
                sendBroadcast(intent2);
                break;
            case detailpush:
                // A reply that is exactly a JSON empty string means the offer is gone, so the
                // dialog closes the screen instead of filling views.
                if (!jsonString.equals("\"\"")) {
                    pushDetail = new PushDetail();
                    pushDetail = new Gson().fromJson(jsonString, PushDetail.class);
                    initView();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("已被他人接单或发布信息已被关闭")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setCancelable(false)
                            .show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from SucceedActivity2 (request 1) passes RESULT_OK up to this
        // screen's caller and closes it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds the confirmation dialog for taking the order. Its width is the screen width minus 80
     * (e.g. 1080 gives 1000) and its height is 300.
     */
    protected void showTips() {
        //获得屏幕宽度
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(this, (width - 80), 300,
                R.layout.dialog_tips, R.style.Theme_dialog);
        TextView view = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        LinearLayout ll_rule = (LinearLayout) dialog.findViewById(R.id.ll_rule);
        TextView tv_explain = (TextView) dialog.findViewById(R.id.tv_explain);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        // For type "1" the dialog also shows the profit-sharing rule link; otherwise the link row
        // is hidden and escrow wording is shown.
        if (type.equals("1")) {
            tv_content.setText("您确定要为对方提供帮助吗？");
            tv_explain.setText("分成规则");
        } else {
            tv_content.setText("接受高手的帮助，需要将酬金先托管在平台上，任务完成后，由您确认再支付给高手！");
            ll_rule.setVisibility(View.GONE);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the type extra again: "1" and "2" each send their own request, and any
                // other value sends nothing but still closes the dialog.
                if ("1".equals(getIntent().getStringExtra("type"))) {
                    requireCreateSheetHttp(getIntent().getStringExtra("exprId"));
                } else if ("2".equals(getIntent().getStringExtra("type"))) {
                    supplyCreateSheetHttp(getIntent().getStringExtra("exprId"));
                }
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
        // Both branches open ProfitSharingActivity, and the dialog closes after either.
        ll_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (type.equals("1")) {
                    openActivity(ProfitSharingActivity.class);
                } else openActivity(ProfitSharingActivity.class);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
