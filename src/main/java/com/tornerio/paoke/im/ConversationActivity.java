/*
 * Shows a RongIM chat with one partner and, above it, the orders (sheets) linked to that partner,
 * so the user can open their details or place an order. The intent URI supplies the partner id,
 * the conversation type and the title; these feed the embedded ConversationFragment and a lookup
 * of the latest message, whose extra may carry a sheet. MyApplication.app.type picks where sheets
 * come from: type 1 fills a single order panel from UserInfo's current sheet, type 2 lists that
 * sheet, and any other type asks the server through chatSheetHttp. Server replies return through
 * httpCallback, keyed by tag, and confirming the tips dialog sends an order request whose reply
 * opens a success screen. UserInfo's current sheet is shared state that taps set and that the
 * dialog, the panel and the callbacks read; onDestroy clears it and resets the entry type to 3.
 */
package com.tornerio.paoke.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.AppContext;
import com.tornerio.paoke.base.AppEvent;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ChatSheet;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.fragment.ReleaseDetails;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.OrderDetailWaitActivity;
import com.tornerio.paoke.order.activity.OrderMeDetailsActivity;
import com.tornerio.paoke.order.activity.OrderSearchDetailsActivity;
import com.tornerio.paoke.order.activity.ProfitSharingActivity;
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.order.activity.SucceedActivity2;
import com.tornerio.paoke.widget.CustomDialog;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.conversation)
public class ConversationActivity extends BaseActivity {
    /**
     * These tags label each doHttp request and select the branch in httpCallback. They are
     * compile-time constants so that they can serve as case labels in its switch.
     */
    private static final String chatSheet = "chatSheet";//中间表ID查询聊天的订单信息
    private static final String supplyCreateSheet = "supplyCreateSheet";//接受帮助
    private static final String requireCreateSheet = "requireCreateSheet";//提供帮助
    private static final String exprDetail = "exprDetail";//消息附带的发布的详情
    private TextView mTitle;
    private LinearLayout mBack;
    private Conversation.ConversationType mConversationType;
    /**
     * mTargetId is the chat partner's user id from the URI. It goes into the fragment URI, the
     * server query and the profile screen, and it is compared with sheet owners to decide whether
     * the order panel appears.
     */
    private String mTargetId,mTargetIds;
    @ViewInject(R.id.onlin_or_down)
    private ImageView dealWayImage;//线上/线下
    @ViewInject(R.id.change_type)
    private TextView changeTypeText;//交易方式
    @ViewInject(R.id.push_type)
    private TextView push_typeText;//发布类型
    @ViewInject(R.id.tv_content)
    TextView tv_content;//发布的具体需求
    @ViewInject(R.id.tv_name)
    TextView tv_name;//姓名
    @ViewInject(R.id.tv_price)
    TextView tv_price;//赏金
    @ViewInject(R.id.tv_price)
    TextView tv_price1;//赏金
    @ViewInject(R.id.bt_order)
    Button bt_order;
    @ViewInject(R.id.iv_base)
    ImageView iv_base;
    @ViewInject(R.id.iv_base2)
    private ImageView iv_base2;
    @ViewInject(R.id.senior)
    private ImageView pushTypeImage;//发布类型
    @ViewInject(R.id.ll_order)
    LinearLayout ll_order;
    @ViewInject(R.id.lv_sheet)
    ListView lv_sheet;
    /**
     * The adapter renders sheetsList. When the head of the list has isAttachSheetid set, it is the
     * sheet taken from the last message's extra; every other entry comes from the server.
     */
    private CommonAdapter<sheets> adapter;
    private List<sheets> sheetsList = new ArrayList<>();
    /**
     * Holds the last chatSheet reply. It stays null until that reply arrives, and the row click
     * uses null to choose a simpler routing.
     */
    private ChatSheet chatSheets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightButtonBg();
        // Builds the header, reads the conversation from the intent, sets up the list and loads
        // sheets according to the entry type.
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // This must run before getIntentDate, because getIntentDate sets the title through mTitle,
        // which is found here.
        setActionBar();
        getIntentDate(intent);
        // May reconnect to RongIM or set the fragment URI again, depending on how the URI was
        // delivered.
        isReconnect(intent);
        // Each row shows content, amount, a type label and icon, the name, an online or offline
        // icon, an offer label and an optional order button.
        adapter = new CommonAdapter<sheets>(ConversationActivity.this, sheetsList, R.layout.listview_item_chat) {
            @Override
            public void setValueForView(ViewHolder holder, final sheets item) {
                holder.setText(R.id.tv_content, item.getContent());
                // The double goes through its string form into a BigDecimal and is rounded half-up
                // to a whole number, e.g. 12.5 gives "13 刨币" and 12.4 gives "12 刨币".
                holder.setText(R.id.tv_price, new BigDecimal("" + item.getAmount()).setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
                // Type "1" is a sheet whose publisher seeks help. Every other type value, null
                // included, is handled as a sheet offering help.
                if ("1".equals(item.getType())) {//该需求是提供需求者发起需求
                    holder.setText(R.id.push_type, "寻找帮助");
                    // The button is hidden for the logged-in user's own sheet and for sheets not
                    // attached to this chat. Only the remaining rows get a labelled button, shown
                    // again in case the row view is reused from a hidden one.
                    if (UserInfo.getInstance().getId().equals(item.getExprUserId())) {//如果是自己则不显示也不能操作
                        TextView textView = (TextView) holder.getViewById(R.id.bt_order);
                        textView.setVisibility(View.GONE);
                    } else {//不为登录用户
                        if (!item.isAttachSheetid()) {//不属于我的具体的但是有机会接受帮助，所以按钮不显示
                            TextView textView = (TextView) holder.getViewById(R.id.bt_order);
                            textView.setVisibility(View.GONE);
                        } else {
                            holder.setText(R.id.bt_order, "提供帮助").setVisible(R.id.bt_order, true);
                        }
                    }
                    holder.setImageResource(R.id.push_type_image, R.drawable.find_exper_pre);
                } else {//该需求是接受需求者发起需求
                    holder.setText(R.id.tv_name, item.getCpName());
                    holder.setText(R.id.push_type, "提供帮助");
                    if (UserInfo.getInstance().getId().equals(item.getExprUserId())) {//如果是自己则不显示也不能操作
                        TextView textView = (TextView) holder.getViewById(R.id.bt_order);
                        textView.setVisibility(View.GONE);
                    } else {//不为登录用户
                        if (!item.isAttachSheetid()) {//不属于我的具体的但是有机会接受帮助，所以按钮不显示
                            TextView textView = (TextView) holder.getViewById(R.id.bt_order);
                            textView.setVisibility(View.GONE);
                        } else {
                            holder.setText(R.id.bt_order, "接受帮助").setVisible(R.id.bt_order, true);
                        }
                    }
                    holder.setImageResource(R.id.push_type_image, R.drawable.senior_pre);
                }
                holder.setText(R.id.tv_name, item.getCpName());
                // Only isLine "1" gives the online icon. Any other value, including null, gives
                // the offline icon.
                if ("1".equals(item.getIsLine())) {
                    holder.setImageResource(R.id.onlin_or_down, R.drawable.online);
                } else {
                    holder.setImageResource(R.id.onlin_or_down, R.drawable.ondown);
                }
                // Offer "1" splits by isLine: "1" shows 人脉名片 and anything else shows 引荐人脉. Offer
                // "2" shows 经验技巧, and any other offer shows 其他. For example, offer "1" with isLine
                // "0" gives " 引荐人脉".
                if ("1".equals(item.getOffer())) {
                    if ("1".equals(item.getIsLine())) {
                        holder.setText(R.id.change_type, " 人脉名片");
                    } else {
                        holder.setText(R.id.change_type, " 引荐人脉");
                    }
                } else if ("2".equals(item.getOffer())) {
                    holder.setText(R.id.change_type, " 经验技巧");
                } else {
                    holder.setText(R.id.change_type, " 其他");
                }
                // The listener is set on every bind, hidden button or not. It stores this row's
                // item as the current sheet before opening the dialog, because the dialog and the
                // order callbacks read the sheet from UserInfo.
                TextView button = (TextView) holder.getViewById(R.id.bt_order);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfo.getInstance().setSheets(item);
                        showTips();
                    }
                });
            }
        };
        lv_sheet.setAdapter(adapter);
        // Rows that did not come from a message extra open an order detail screen. The extra's row
        // opens the release details instead.
        lv_sheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // The tapped row becomes the shared current sheet in every branch, before routing.
                UserInfo.getInstance().setSheets(sheetsList.get(postion));
                if (!sheetsList.get(postion).isAttachSheetid()) {//不属于我的具体的但是有机会接受帮助
                    if (chatSheets != null) {
                        Intent intent;
                        // The user counts as the owning side when they are the expert on a type
                        // "1" sheet or the creator on a type "2" sheet. Then status "0" or "1"
                        // opens the waiting screen and any other status opens the search details.
                        // Everyone else gets OrderMeDetailsActivity. Example: type "2",
                        // createUserId equal to the user and status "2" lead to
                        // OrderSearchDetailsActivity.
                        if ((sheetsList.get(postion).getExprUserId().equals(UserInfo.getInstance().getId()) && sheetsList.get(postion).getType().equals("1")) || (sheetsList.get(postion).getCreateUserId().equals(UserInfo.getInstance().getId()) && sheetsList.get(postion).getType().equals("2"))) {
                            if (!("0".equals(sheetsList.get(postion).getStatus())) && !("1".equals(sheetsList.get(postion).getStatus()))) {
                                intent = new Intent(ConversationActivity.this, OrderSearchDetailsActivity.class);
                            } else {
                                intent = new Intent(ConversationActivity.this, OrderDetailWaitActivity.class);
                            }
                        } else {//查看订单
                            intent = new Intent(ConversationActivity.this, OrderMeDetailsActivity.class);
                        }
                        intent.putExtra("data1", sheetsList.get(postion));
                        intent.putExtra("user", chatSheets.getUser());
                        // Request code 1: when the screen finishes with result code 1,
                        // onActivityResult reloads the sheets through chatSheetHttp.
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent;
                        // Until a chatSheet reply exists, the list's first row decides the screen
                        // and supplies the sheet id, and only that id is passed.
                        if ("1".equals(sheetsList.get(0).getType())) {
                            intent = new Intent(ConversationActivity.this, OrderSearchDetailsActivity.class);
                        } else {
                            intent = new Intent(ConversationActivity.this, OrderMeDetailsActivity.class);
                        }
                        intent.putExtra("id", sheetsList.get(0).getSheetId());
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // Request code 2: a RESULT_OK from ReleaseDetails closes this chat in
                    // onActivityResult.
                    if (UserInfo.getInstance().getSheets() != null) {
                        Intent intent = new Intent(ConversationActivity.this, ReleaseDetails.class);
                        intent.putExtra("exprId", UserInfo.getInstance().getSheets().getSheetId());
                        if ("1".equals(UserInfo.getInstance().getSheets().getType())) {
                            intent.putExtra("type", "1");
                        } else {
                            intent.putExtra("type", "2");
                        }
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });

        // Types 1 and 2 expect UserInfo to hold a sheet already. Type 1 shows the panel only when
        // the partner is that sheet's expr user.
        if (MyApplication.app.type == 1) {//进入直接过来的就只有一开始是与发布者沟通的
            lv_sheet.setVisibility(View.GONE);
            if (mTargetId.equals(UserInfo.getInstance().getSheets().getExprUserId())) {
                ll_order.setVisibility(View.VISIBLE);
                tv_content.setText(UserInfo.getInstance().getSheets().getContent());
                if (UserInfo.getInstance().getSheets().getType().equals("1")) {
                    pushTypeImage.setImageResource(R.drawable.find_exper_pre);
                    bt_order.setText("提供帮助");
                } else {
                    pushTypeImage.setImageResource(R.drawable.senior_pre);
                    bt_order.setText("接受帮助");
                }
                checkStatus();
            }
        } else if (MyApplication.app.type == 2) {//进入直接过来的，首页列表
            lv_sheet.setVisibility(View.VISIBLE);
            // Type 2 lists the shared sheet as its only row.
            sheetsList.add(UserInfo.getInstance().getSheets());
            adapter.notifyDataSetChanged();
        } else {
            // Any other type, including 3, which onDestroy sets, fills the list from the server.
            chatSheetHttp();//查询改聊天下有无相关订单存在,有的话就显示列表
        }
    }

    /**
     * The URI must end in a segment that names a ConversationType, e.g. ".../conversation/private"
     * becomes PRIVATE. valueOf throws IllegalArgumentException for any other name.
     */
    private void getIntentDate(Intent intent) {
        if (intent != null && intent.getData() != null) {
            mTargetId = intent.getData().getQueryParameter("targetId");//用户ID
            mTargetIds = intent.getData().getQueryParameter("targetIds");
            String type = intent.getData().getLastPathSegment();
            mConversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.getDefault()));
            enterFragment(mConversationType, mTargetId);
            String title = intent.getData().getQueryParameter("title");
            setActionBarTitle(title);
            // Asks for just one message, the latest in this conversation, to see whether its extra
            // carries a sheet.
            RongIM.getInstance().getRongIMClient().getLatestMessages(mConversationType, mTargetId, 1, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> msgList) {
                    try {
                        // An empty message list throws here. The catch below swallows it, so no
                        // sheet is added.
                        Message msg = msgList.get(0);
                        if (msg.getContent() instanceof TextMessage) {
                            //消息的具体内容
                            TextMessage tm = (TextMessage) msg.getContent();
                            String data = tm.getExtra();
                            Log.e("wx", "app_data=" + data);
                            // Only entry type 3 takes the order from the last message. The extra
                            // is parsed twice, once into the bean and once as raw JSON, so a
                            // "price" string can override the amount. For example, "price":"50"
                            // sets 50.0. The extra only names the release: what the row shows and
                            // the order confirms is replaced by the server's detail of it.
                            if (data != null && MyApplication.app.type == 3) {
                                // Both parses run before sheetsList is cleared, so bad JSON or a
                                // non-numeric price leaves the current list unchanged.
                                sheets sheets = new Gson().fromJson(data, sheets.class);
                                JSONObject jsonObject = new JSONObject(data);
                                sheets.setAttachSheetid(true);
                                if (jsonObject.has("price")) {
                                    sheets.setAmount(Double.parseDouble(jsonObject.getString("price")));
                                }
                                // Clearing first keeps the extra's sheet as the only row and the
                                // head of the list, which later code checks through
                                // sheetsList.get(0).isAttachSheetid().
                                sheetsList.clear();
                                UserInfo.getInstance().setSheets(sheets);
                                lv_sheet.setVisibility(View.VISIBLE);
                                sheetsList.add(sheets);
                                adapter.notifyDataSetChanged();
                                // The reply arrives in the exprDetail branch of httpCallback.
                                exprDetailHttp(sheets.getSheetId(), sheets.getType());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    private void setActionBar() {
        mTitle = (TextView) findViewById(R.id.tv_base_titleText);
        mBack = (LinearLayout) findViewById(R.id.ly_base_back);
        // The back area in the header closes the screen.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setActionBarTitle(String title) {
        mTitle.setText(title + "");
    }

    /**
     * Request 1 comes from the order detail screens and request 2 from ReleaseDetails. Any other
     * pairing of codes is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            chatSheetHttp();
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            finish();
        }
    }

    //点击事件
    @Event({R.id.ll_order, R.id.bt_order, R.id.iv_base})
    private void btnClick(View v) {
        // ll_order opens the release details for the current sheet, bt_order opens the confirm
        // dialog, and iv_base opens the partner's profile.
        switch (v.getId()) {
            case R.id.ll_order:
                if (UserInfo.getInstance().getSheets() != null) {
                    Intent intent = new Intent(this, ReleaseDetails.class);
                    intent.putExtra("exprId", UserInfo.getInstance().getSheets().getSheetId());
                    if (UserInfo.getInstance().getSheets().getType().equals("1")) {
                        intent.putExtra("type", "1");
                    } else {
                        intent.putExtra("type", "2");
                    }
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.bt_order:
                showTips();
                break;
            case R.id.iv_base:
                Intent in = new Intent(this,PersonalDetailActivity.class);
                in.putExtra("userId",mTargetId);
                startActivity(in);
                break;
        }
    }

    /**
     * 中间表ID查询聊天的订单信息
     */
    void chatSheetHttp() {
        // The "" prefix turns the stored token into a string for the query. The reply is handled
        // in the chatSheet branch.
        RequestParams params = new RequestParams(MyConst.chatSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("customerId", mTargetId);
        doHttp(params, chatSheet, false, true);
    }

    /**
     * 消息附带的发布以服务器为准，加载中不能下单
     */
    void exprDetailHttp(String exprId, String type) {
        // Uses the extra's sheet id and type. The reply changes the list only while its head is
        // still the extra's row.
        RequestParams params = new RequestParams(MyConst.getExpInfoDetails);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("exprId", exprId);
        params.addQueryStringParameter("type", type);
        doHttp(params, exprDetail);
    }

    /**
     * 接受帮助，结果以 supplyCreateSheet 标签回调
     */
    void requireCreateSheetHttp(String supplyId) {
        // The reply is handled in the supplyCreateSheet branch, which opens SucceedActivity2.
        // showTips calls this for sheets of type "2".
        RequestParams params = new RequestParams(MyConst.requireCreateSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("supplyId", supplyId);
        doHttp(params, supplyCreateSheet);
    }

    /**
     * 提供帮助，结果以 requireCreateSheet 标签回调
     */
    void supplyCreateSheetHttp(String requireId) {
        // The reply is handled in the requireCreateSheet branch, which opens SucceedActivity.
        // showTips calls this for sheets of type "1".
        RequestParams params = new RequestParams(MyConst.supplyCreateSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("requireId", requireId);
        doHttp(params, requireCreateSheet);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        Log.e("conversation", tag + "=" + jsonString);
        // For both order tags a reply of exactly "\"\"" means no order was created, and the screen
        // stays unchanged.
        switch (tag) {
            case supplyCreateSheet:
                if (!jsonString.equals("\"\"")){
                    showToast("接单成功");
                    bt_order.setVisibility(View.GONE);
                    tv_price1.setVisibility(View.VISIBLE);
                    // The amount is cut to an int, not rounded, e.g. 12.9 shows "12 刨币", unlike
                    // the half-up rounding in the list rows.
                    tv_price1.setText((int)UserInfo.getInstance().getSheets().getAmount() + " 刨币");
                    Intent intent = new Intent(ConversationActivity.this,SucceedActivity2.class);
                    // Company data is added only when set. onDestroy clears it.
                    if (MyApplication.app.companybean != null) {
                        intent.putExtra("data", MyApplication.app.companybean);
                    }
                    // The reply text is passed on exactly as received, under the extra key
                    // "sheetId".
                    intent.putExtra("sheetId",jsonString);
                    intent.putExtra("cpName",UserInfo.getInstance().getSheets().getCpName());
                    startActivity(intent);
                }
                break;
            case requireCreateSheet:
                if (!jsonString.equals("\"\"")){
                    bt_order.setVisibility(View.GONE);
                    tv_price1.setVisibility(View.VISIBLE);
                    tv_price1.setText((int)UserInfo.getInstance().getSheets().getAmount() + " 刨币");
                    showToast("接单成功");
                    Intent intent = new Intent(ConversationActivity.this,SucceedActivity.class);
                    // This success screen receives the reply under "sheetid", written in lower
                    // case, unlike the "sheetId" key used above.
                    intent.putExtra("sheetid",jsonString);
                    startActivity(intent);
                }
                break;
            case exprDetail:
                // The release as the server holds it replaces what the message extra said, while
                // the extra's row is still listed. A gone or closed release ("") leaves it as is.
                try {
                    // If any of the keys read below is missing, getString throws. The fields set
                    // before it stay changed and no refresh happens.
                    if (!jsonString.equals("\"\"") && sheetsList.size() > 0 && sheetsList.get(0).isAttachSheetid()) {
                        JSONObject expr = new JSONObject(jsonString);
                        sheets attached = sheetsList.get(0);
                        attached.setType(expr.getString("type"));
                        attached.setCpName(expr.getString("cpName"));
                        attached.setContent(expr.getString("content"));
                        // The server's "price" becomes the row's amount, replacing any price from
                        // the extra.
                        attached.setAmount(expr.getDouble("price"));
                        attached.setExprUserId(expr.getString("userId"));
                        attached.setIsLine(expr.getString("isLine"));
                        attached.setOffer(expr.getString("offer"));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case chatSheet:
                try {
                    chatSheets = new ChatSheet();
                    chatSheets = new Gson().fromJson(jsonString, ChatSheet.class);
                    Log.e("wx", "查询订单" + chatSheets.getSheets().size());
                    Log.e("wx", "进入类型" + MyApplication.app.type);
                    Log.e("wx", "附带订单" + sheetsList.size());
                    // A reload first drops what the last answer listed; only the sheet from the
                    // message extra stays at the head.
                    sheetsList.subList(sheetsList.size() > 0 && sheetsList.get(0).isAttachSheetid() ? 1 : 0, sheetsList.size()).clear();
                    if (MyApplication.app.type == 1) {
                        lv_sheet.setVisibility(View.GONE);
                        // In this branch the partner is compared with the sheet's userId.
                        if (mTargetId.equals(UserInfo.getInstance().getSheets().getUserId())) {
                            ll_order.setVisibility(View.VISIBLE);
                            if (UserInfo.getInstance().getSheets().getType().equals("1")) {
                                bt_order.setText("提供帮助");
                            } else {
                                bt_order.setText("接受帮助");
                            }
                            checkStatus();
                        }
                    } else if (MyApplication.app.type == 2) {
                        lv_sheet.setVisibility(View.VISIBLE);
                        sheetsList.add(UserInfo.getInstance().getSheets());
                        adapter.notifyDataSetChanged();
                    } else {
                        Log.i("wx", "会话订单" + chatSheets.getSheets().size());
                        // The panel is used only when the server has no sheets and no extra row is
                        // listed. Here, unlike type 1, a missing current sheet is checked first.
                        if (chatSheets.getSheets().size() == 0 && sheetsList.size() == 0) {
                            lv_sheet.setVisibility(View.GONE);
                            if (UserInfo.getInstance().getSheets() != null && mTargetId.equals(UserInfo.getInstance().getSheets().getUserId())) {
                                ll_order.setVisibility(View.VISIBLE);
                                if (UserInfo.getInstance().getSheets().getType().equals("1")) {
                                    bt_order.setText("提供帮助");
                                } else {
                                    bt_order.setText("接受帮助");
                                }
                                checkStatus();
                            }
                        } else {//有订单的存在
                            // With any sheets listed, the single-order panel is hidden and the
                            // list takes its place.
                            lv_sheet.setVisibility(View.VISIBLE);
                            ll_order.setVisibility(View.GONE);
                            for (int i = 0; i < chatSheets.getSheets().size(); i++) {
                                // Sheets with status -1 or 3 are never listed. Every other sheet
                                // is appended after the sheet from the message extra, if any.
                                if (!"-1".equals(chatSheets.getSheets().get(i).getStatus()) && !"3".equals(chatSheets.getSheets().get(i).getStatus())) {
                                    sheetsList.add(chatSheets.getSheets().get(i));
                                    // Each kept sheet is compared with the head of sheetsList
                                    // while that head is the sheet from the message extra. When
                                    // it has the same cpName, content and type, the head is
                                    // removed, so the extra gives way to the server copy.
                                    // Example: the server returns A then B, with B matching the
                                    // head. A is added, then B is added and the head is dropped,
                                    // leaving A and B.
                                    if (sheetsList.get(0).isAttachSheetid() && sheetsList.get(0).getCpName().equals(chatSheets.getSheets().get(i).getCpName()) && sheetsList.get(0).getContent().equals(chatSheets.getSheets().get(i).getContent()) && sheetsList.get(0).getType().equals(chatSheets.getSheets().get(i).getType())) {
                                        sheetsList.remove(0);
                                    }
                                }
                            }
                            // One refresh after the loop shows all additions and the possible
                            // removal of the head at once.
                            adapter.notifyDataSetChanged();
                            Log.e("wx", "查询出的订单" + sheetsList.size());
                        }
                    }
                } catch (Exception e) {
                    Log.e("wx", "异常信息" + e.toString());
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Fills the single-order panel from UserInfo's current sheet, which must not be null. Callers
     * reach it only after matching the partner against that sheet.
     */
    private void checkStatus() {
        Log.e("wx", "mTargetId=" + mTargetId);
        Log.e("wx", "userid=" + UserInfo.getInstance().getId());
        // Casting to long cuts off the fraction, e.g. 99.9 shows "99刨币".
        tv_price.setText((long) UserInfo.getInstance().getSheets().getAmount() + "刨币");
        if (UserInfo.getInstance().getSheets().getType().equals("1")) {
            tv_name.setText(UserInfo.getInstance().getSheets().getCpName());
        } else {
            tv_name.setText(UserInfo.getInstance().getSheets().getCpName());
        }
        if ("1".equals(UserInfo.getInstance().getSheets().getType())) {
            push_typeText.setText("寻找帮助");
        } else {
            push_typeText.setText("提供帮助");
        }
        Log.e("wx", UserInfo.getInstance().getSheets().getIsLine() + "线上还是线下");
        // Here only isLine "0" gives the offline icon, and any other value, null included, shows
        // online.
        if ("0".equals(UserInfo.getInstance().getSheets().getIsLine())) {
            dealWayImage.setImageResource(R.drawable.ondown);
        } else {
            dealWayImage.setImageResource(R.drawable.online);
        }
        // The panel tests isLine against "0": offer "1" with isLine "0" shows 引荐人脉, and with any
        // other isLine it shows 人脉名片.
        if ("1".equals(UserInfo.getInstance().getSheets().getOffer())) {
            if ("0".equals(UserInfo.getInstance().getSheets().getIsLine())) {
                changeTypeText.setText("引荐人脉");
            } else {
                changeTypeText.setText("人脉名片");
            }
        } else if ("2".equals(UserInfo.getInstance().getSheets().getOffer())) {
            changeTypeText.setText("经验技巧");
        } else {
            changeTypeText.setText("其他");
        }
    }

    /**
     * 加载会话页面 ConversationFragment
     *
     * @param mConversationType 会话类型。
     * @param mTargetId         会话 Id。
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        // The fragment comes from the layout itself, under R.id.conversation. It is not created
        // here.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        fragment.setUri(uri);
    }

    /**
     * 判断消息是否是 push 消息
     */
    private void isReconnect(Intent intent) {
        // The token stays null when AppContext has no instance. Otherwise it is read from
        // "DEMO_TOKEN", with "default" when nothing is stored.
        String token = null;
        if (AppContext.getInstance() != null) {
            token = AppContext.getInstance().getSharedPreferences().getString("DEMO_TOKEN", "default");
        }

        // Only URIs with the "rong" scheme are handled. For any other intent this method does
        // nothing.
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            //通过intent.getData().getQueryParameter("push") 为true，判断是否是push消息
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {
                reconnect(token);
            } else {
                //程序切到后台，收到消息后点击进入,会执行这里
                if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
                    reconnect(token);
                } else {
                    enterFragment(mConversationType, mTargetId);
                }
            }
        }
    }

    /**
     * 重连
     */
    private void reconnect(String token) {

        // Connects only in the app's main process, whose name equals the package name.
        if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String s) {
                    // After a successful connection the app's message listeners are registered
                    // again and the fragment gets its URI.
                    AppEvent.getInstance().setOtherListener();
                    enterFragment(mConversationType, mTargetId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared state, so the next chat opened elsewhere loads its sheets from the
        // server and carries no stale sheet or company data.
        MyApplication.app.type = 3;
        UserInfo.getInstance().setSheets(null);
        MyApplication.app.companybean = null;
    }

    protected void showTips() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The dialog is given the screen width minus 80 and a height of 300, e.g. 1080 gives 1000.
        int width = wm.getDefaultDisplay().getWidth();

        final CustomDialog dialog = new CustomDialog(ConversationActivity.this, width - 80, 300, R.layout.dialog_tips, R.style.Theme_dialog);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        TextView tv_explain = (TextView) dialog.findViewById(R.id.tv_explain);
        LinearLayout ll_rule = (LinearLayout) dialog.findViewById(R.id.ll_rule);

        // Needs a current sheet in UserInfo. Type "1" shows a confirm question with the rule link;
        // any other type shows the escrow notice and hides the rule row.
        if ("1".equals(UserInfo.getInstance().getSheets().getType())) {
            tv_content.setText("您确定要为对方提供帮助吗？");
            tv_explain.setText("分成规则");
        } else {
            tv_content.setText("接受高手的帮助，需要将酬金先托管在平台上，任务完成后，由您确认再支付给高手！");
            ll_rule.setVisibility(View.GONE);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "1" sends supplyCreateSheetHttp and type "2" sends requireCreateSheetHttp.
                // Any other type sends nothing, and the dialog still closes.
                if ("1".equals(UserInfo.getInstance().getSheets().getType())) {
                    supplyCreateSheetHttp(UserInfo.getInstance().getSheets().getSheetId());
                } else if ("2".equals(UserInfo.getInstance().getSheets().getType())) {//提供
                    requireCreateSheetHttp(UserInfo.getInstance().getSheets().getSheetId());
                }
                dialog.dismiss();
            }
        });
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_left);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The rule row opens the profit sharing screen and closes the dialog.
        ll_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(UserInfo.getInstance().getSheets().getType())) {
                    openActivity(ProfitSharingActivity.class);
                } else {
                    openActivity(ProfitSharingActivity.class);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
