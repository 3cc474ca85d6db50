/*
 * Renders order search results as list rows, each showing order data, a status label from
 * setStatus and a live countdown to expiry from showSurplusTime. The isSenior flag switches the
 * wording of several status labels. Tapping a row's communication area opens a private RongIM chat
 * with the order's userId. Before the chat opens, the tap stores a sheets built from the row in
 * UserInfo and sets MyApplication.app.type to 2. On first contact for an order the tap also sends
 * a greeting, and a JSON list of order ids kept in SpUtils under "isFirst" records which orders
 * have been contacted. Each recycled row's holder owns at most one CountDownTimer, cancelled
 * before that row is rebound.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.HistorySearchBean;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.utils.TimeHandle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class OrderSearchAdapter extends BaseAdapter {
    private Context context;
    private List<list> orderBeans = new ArrayList<>();
    /**
     * The type value selects where the current user's id comes from when comparing with
     * exprUserId: SpUtils key "id" for 1, UserInfo for 2.
     */
    private int type;
    private int role;
    /**
     * This list is replaced by the parsed "isFirst" history on a click that finds stored history.
     * When nothing is stored, the list kept from earlier clicks, or the initial empty list, is
     * extended and saved instead.
     */
    private List<HistorySearchBean> historySearchBeans = new ArrayList<>();
    /**
     * Defaults to false. Rows already on screen keep their old label text until they are bound
     * again after setSenior.
     */
    private boolean isSenior = false;

    public OrderSearchAdapter(Context context, List<list> orderBeans, int type) {
        this.context = context;
        this.orderBeans = orderBeans;
        this.type = type;

    }

    public void setSenior(boolean isSenior) {
        this.isSenior = isSenior;
    }

    @Override
    public int getCount() {
        return orderBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_order_search, null);
            holder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
            holder.tv_orderstate = (TextView) convertView.findViewById(R.id.tv_orderstatus);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_cpName = (TextView) convertView.findViewById(R.id.tv_cpName);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_creatdate = (TextView) convertView.findViewById(R.id.tv_creatdate);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.iv_heads = (ImageView) convertView.findViewById(R.id.iv_heads);
            holder.iv_wancheng = (ImageView) convertView.findViewById(R.id.iv_wancheng);
            holder.isOnlineImage = (ImageView) convertView.findViewById(R.id.change_isonline);
            holder.push_type_text = (TextView) convertView.findViewById(R.id.push_change_type);
            holder.ll_communication = (LinearLayout) convertView.findViewById(R.id.ll_communication);
            holder.push_date = (TextView) convertView.findViewById(R.id.push_date);
            holder.surplusTimeIcon = (ImageView) convertView.findViewById(R.id.surplus_time_icon);
            holder.surplusTimeText = (TextView) convertView.findViewById(R.id.surplus_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's data is read once here, but later lines fetch the same element again through
        // orderBeans.get(position).
        list data = orderBeans.get(position);
        // Role codes are 1 or 3 when the current user is the order's exprUserId, and 2 or 4
        // otherwise. Any type other than 1 or 2 leaves role as the previous row set it.
        if (type == 1) {
            if (SpUtils.get("id", "").equals(data.getExprUserId())) {
                //我是托管人,第三方是报价人
                role = 1;
            } else {
                //我是报价人,第三方是托管人
                role = 2;
            }
        } else if (type == 2) {
            if (UserInfo.getInstance().getId().equals(data.getExprUserId())) {
                //我是托管人,第三方是报价人
                role = 3;

            } else {
                //我是报价人,第三方是托管人
                role = 4;
            }
        }
        // The status string is parsed once for both calls, so a non-numeric status throws
        // NumberFormatException before any text is set.
        setStatus(data, holder.tv_orderstate, holder.iv_wancheng, Integer.parseInt(data.getStatus()));
        showSurplusTime(holder, Integer.parseInt(data.getStatus()), data);

        holder.tv_orderNo.setText("订单号：" + orderBeans.get(position).getOrderNo());
        holder.tv_name.setText(orderBeans.get(position).getNickName());
        holder.tv_cpName.setText(orderBeans.get(position).getCpName());
        holder.tv_content.setText(orderBeans.get(position).getContent());
        Log.e("wx", orderBeans.get(position).getIsLine());
        // "0".contains(isLine) is true for "0" and also for an empty string, so both show the
        // offline icon and every other value shows the online one.
        if ("0".contains(orderBeans.get(position).getIsLine())) {
            holder.isOnlineImage.setImageResource(R.drawable.ondown);
        } else {
            holder.isOnlineImage.setImageResource(R.drawable.online);
        }


        // Offer codes "1" and "2" have their own labels. Any other code, including null, falls
        // through to the generic label because equals is called on the literal.
        if ("1".equals(orderBeans.get(position).getOffer())) {
            holder.push_type_text.setText("人脉名片");
        } else if ("2".equals(orderBeans.get(position).getOffer())) {
            holder.push_type_text.setText("经验技巧");
        } else {
            holder.push_type_text.setText("其他");
        }
        // Keeps only the first ten characters of createDate, and a shorter string throws
        // StringIndexOutOfBoundsException.
        holder.push_date.setText("发布时间：" + orderBeans.get(position).getCreateDate().subSequence(0, 10));

        // The amount is turned into text and rounded to a whole number half-up, so 12.5 shows as
        // 13 and 12.49 as 12.
        holder.tv_price.setText(new BigDecimal(orderBeans.get(position).getAmount() + "").setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
        x.image().bind(holder.iv_heads, orderBeans.get(position).getHeadImg(), MyConst.imageOptions);
        // Shows the same ten-character createDate slice as push_date, under a different label.
        holder.tv_creatdate.setText("下单时间: " + orderBeans.get(position).getCreateDate().subSequence(0, 10));

        // A fresh listener replaces the one on the recycled view at each bind, so the captured
        // position always matches the order this row currently shows.
        holder.ll_communication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is refused when the order's poster is the current user, and nothing is
                // sent, stored or opened.
                if (UserInfo.getInstance().getId().equals(orderBeans.get(position).getUserId())) {
                    Toast.makeText(context, "哎~无法跟自己沟通", Toast.LENGTH_SHORT).show();
                } else {
                    // Appending "" turns a null value into the text "null", which is why the check
                    // below also treats "null" as no history.
                    String str = SpUtils.get("isFirst", "") + "";
                    //首次订单
                    if (str == null || "".equals(str) || "null".equalsIgnoreCase(str)) {
                            // The greeting includes the order's cpName, and both send callbacks
                            // are empty, so a failed send has no visible effect and does not stop
                            // the chat from opening.
                            RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, orderBeans.get(position).getUserId(),
                                    TextMessage.obtain("您好(" + orderBeans.get(position).getCpName() + ")"),
                                    "", null, new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onSuccess(Integer integer) {
                                        }

                                        @Override
                                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                                        }
                                    }, null);
                    } else {
                        // The stored history is the JSON written at the end of an earlier click: a
                        // list of HistorySearchBean with only id set.
                        historySearchBeans = new Gson().fromJson(str, new TypeToken<List<HistorySearchBean>>() {
                        }.getType());
                        List<String> ids = new ArrayList<String>();
                        //	            取出所有id添加到集合
                        for (int i = 0; i < historySearchBeans.size(); i++) {
                            ids.add(historySearchBeans.get(i).getId());
                        }
                        // The greeting goes out only when this order's id is absent, so a second
                        // tap on the same order opens the chat silently.
                        if (!ids.contains(orderBeans.get(position).getId())) {
                            //	            如果集合中没有当前订单,则需要发消息
                                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, orderBeans.get(position).getUserId(),
                                        TextMessage.obtain("您好(" + orderBeans.get(position).getCpName() + ")"),
                                        "", null, new RongIMClient.SendMessageCallback() {
                                            @Override
                                            public void onSuccess(Integer integer) {
                                            }

                                            @Override
                                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                                            }
                                        }, null);
                        }
                    }

                    // The sheet copies the order's fields and sets exprUserId to the order's
                    // userId, the other party of this chat.
                    sheets sheet = new sheets();
                    sheet.setCpName(orderBeans.get(position).getCpName());
                    sheet.setContent(orderBeans.get(position).getContent());
                    sheet.setAmount(orderBeans.get(position).getAmount());
                    sheet.setSheetId(orderBeans.get(position).getSheetId());
                    sheet.setType(orderBeans.get(position).getType());
                    sheet.setExprUserId(orderBeans.get(position).getUserId());
                    UserInfo.getInstance().setSheets(sheet);
                    MyApplication.app.type = 2;
                   //到融云聊天页面
                    RongIM.getInstance().startPrivateChat(context, orderBeans.get(position).getUserId(), orderBeans.get(position).getNickName());
                    // The id is appended on every click, even when already present, so the saved
                    // list can hold duplicates. The membership test above still works with them.
                    HistorySearchBean historySearchBean = new HistorySearchBean();
                    historySearchBean.setId(orderBeans.get(position).getId());
                    historySearchBeans.add(historySearchBean);
                    SpUtils.put("isFirst", new Gson().toJson(historySearchBeans));
                }
            }
        });


        return convertView;
    }

    /**
     * Sets the status label, its colour and the completed icon from the status string. A status
     * not listed here leaves the recycled views as the previous row set them. Statuses 3, 4 and 5
     * look identical. Status 6 ignores isSenior, and only 3 to 6 show iv_wancheng.
     */
    public void setStatus(list data, TextView tv_orderstatus, ImageView iv_wancheng, int num) {
        Log.e("判断订单状态", "判断订单状态status");
        if (data.getStatus().equals("-2")) {
            tv_orderstatus.setText("申诉中");
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.graytext));
            iv_wancheng.setVisibility(View.GONE);
        } else if (data.getStatus().equals("-1")) {
            tv_orderstatus.setText("订单已失效");
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.graytext));
            iv_wancheng.setVisibility(View.GONE);
        } else if (data.getStatus().equals("0")) {
            if(isSenior){
                tv_orderstatus.setText("等对方托管赏金");
            }else{
                tv_orderstatus.setText("待托管赏金");
            }
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.orange));
            iv_wancheng.setVisibility(View.GONE);
        } else if (data.getStatus().equals("100")) {
            tv_orderstatus.setText("支付处理中");
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.graytext));
            iv_wancheng.setVisibility(View.GONE);
        } else if (data.getStatus().equals("1")) {
            // From getView, num is the parsed status, so in this branch it is 1 and the orange
            // text shows. The blue text is used only when another caller passes a different num.
            if (num == 1) {
                if(isSenior){
                    tv_orderstatus.setText("待完成");
                    tv_orderstatus.setTextColor(context.getResources().getColor(R.color.orange));
                }else{
                    tv_orderstatus.setText("等对方完成");
                    tv_orderstatus.setTextColor(context.getResources().getColor(R.color.orange));
                }
            } else {
                if(isSenior){
                    tv_orderstatus.setText("待完成");
                    tv_orderstatus.setTextColor(context.getResources().getColor(R.color.blue));
                }else{
                    tv_orderstatus.setText("等对方完成");
                    tv_orderstatus.setTextColor(context.getResources().getColor(R.color.blue));
                }

            }
            iv_wancheng.setVisibility(View.GONE);
        } else if (data.getStatus().equals("2")) {
            if(isSenior){
                tv_orderstatus.setText("等对方确认付款");
            }else{
                tv_orderstatus.setText("待确认及付款");
            }
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.orange));
            iv_wancheng.setVisibility(View.GONE);
        } else if (data.getStatus().equals("3")) {
            if(isSenior){
                tv_orderstatus.setText("已完成");
            }else{
                tv_orderstatus.setText("已付款");
            }
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.graytext));
            iv_wancheng.setVisibility(View.VISIBLE);
        } else if (data.getStatus().equals("4")) {

            if(isSenior){
                tv_orderstatus.setText("已完成");
            }else{
                tv_orderstatus.setText("已付款");
            }
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.graytext));
            iv_wancheng.setVisibility(View.VISIBLE);
        } else if (data.getStatus().equals("5")) {
            if(isSenior){
                tv_orderstatus.setText("已完成");
            }else{
                tv_orderstatus.setText("已付款");
            }
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.graytext));
            iv_wancheng.setVisibility(View.VISIBLE);
        } else if (data.getStatus().equals("6")) {
            tv_orderstatus.setText("已评价 ");
            tv_orderstatus.setTextColor(context.getResources().getColor(R.color.graytext));
            iv_wancheng.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示剩余时间
     *
     * @param holder
     * @param status 0 待托管赏金、1等待完成
     * @param data
     */
    private void showSurplusTime(ViewHolder holder, int status, list data) {
        // s is the remaining time in milliseconds. A countdown is shown only for status 0 or 1 and
        // only while the expiry is still in the future.
        long endTime = TimeHandle.getTime(data.getExpireDate());
        // The expiry and the current time are both in milliseconds. For example, an expiry two
        // hours ahead gives s = 7,200,000.
        long currentTime = TimeHandle.getCurrentTimeMillis();
        long s = endTime - currentTime;
        // 复用的 holder 先停掉上一行的倒计时
        if (holder.surplusDownTime != null) {
            // Cancelling is needed because the timer writes into this holder, so a timer left from
            // an order that scrolled away would keep overwriting the row now showing a different
            // order.
            holder.surplusDownTime.cancel();
        }
        // Every path sets the visibility of both views, so a recycled row never keeps a countdown
        // from its previous order when this one is expired or in another status.
        if (s > 0) {
            if (status == 0) {
                holder.surplusTimeIcon.setVisibility(View.VISIBLE);
                holder.surplusTimeText.setVisibility(View.VISIBLE);
                // A 60,000 ms interval means the remaining-time text refreshes about once a minute
                // until s runs out.
                holder.surplusDownTime = new SurplusDownTime(s, 60000, holder);
                holder.surplusDownTime.start();
            } else if (status == 1) {
                holder.surplusTimeIcon.setVisibility(View.VISIBLE);
                holder.surplusTimeText.setVisibility(View.VISIBLE);
                holder.surplusDownTime = new SurplusDownTime(s, 60000, holder);
                holder.surplusDownTime.start();
            } else {
                holder.surplusTimeText.setVisibility(View.GONE);
                holder.surplusTimeIcon.setVisibility(View.GONE);
            }
        } else {
            holder.surplusTimeText.setVisibility(View.GONE);
            holder.surplusTimeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views plus the timer currently driving this row's countdown, so the
     * timer can be found and cancelled when the view is reused.
     */
    static class ViewHolder {
        private TextView tv_orderNo;
        private TextView tv_orderstate;
        private TextView tv_name;
        private TextView tv_cpName;
        private TextView tv_content;
        private TextView tv_creatdate;
        private TextView tv_price;
        private ImageView iv_heads;
        private ImageView iv_wancheng;
        private ImageView isOnlineImage;
        private TextView push_type_text;
        private LinearLayout ll_communication;
        private TextView push_date;
        private ImageView surplusTimeIcon;
        private TextView surplusTimeText;
        private SurplusDownTime surplusDownTime;
    }

    /**
     * Counts down against a holder rather than an order, so whatever order the holder shows
     * receives its ticks until it is cancelled.
     */
    static class SurplusDownTime extends CountDownTimer {
        ViewHolder holder;

        public SurplusDownTime(long millisInFuture, long countDownInterval, ViewHolder holder) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
        }

        @Override
        public void onTick(long l) {
            // The remaining milliseconds passed to onTick are formatted by
            // TimeHandle.getTimeMillisFormat after a fixed prefix.
            holder.surplusTimeText.setText("剩余" + TimeHandle.getTimeMillisFormat(l));
        }

        @Override
        public void onFinish() {
            // At expiry both countdown views are hidden, the same state showSurplusTime sets for
            // an already-expired order.
            holder.surplusTimeText.setVisibility(View.GONE);
            holder.surplusTimeIcon.setVisibility(View.GONE);
        }
    }
}
