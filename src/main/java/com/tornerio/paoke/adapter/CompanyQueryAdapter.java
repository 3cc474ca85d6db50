/*
 * Fills each row of a company's demand or supply list and wires its two buttons. The order button
 * reports the row position to a CreateSheetListener set by the caller. The chat button runs
 * communicate, which builds a sheets record from the item and stores it in UserInfo and
 * MyApplication. It then greets the poster once per item id, tracked in a JSON list kept in
 * SpUtils under "isFirst", and opens a RongIM private chat. type is fixed at construction and
 * picks the order button's label.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.HistorySearchBean;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.interfaces.CreateSheetListener;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.SpUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司的需求(type "1")或供给(type "2")列表: 每行有"提供帮助"/"接受帮助"按钮和"沟通"按钮
 */
public class CompanyQueryAdapter extends CommonAdapter<CompanyQueryBean> {
    /**
     * Company name shown in the greeting text and copied into each sheet.
     */
    private String cpName;
    /**
     * Only compared with "1": any other value, not just "2", gives the supply-list label.
     */
    private String type;
    /**
     * Null until setOnCreatSheetClickListener is called; order clicks before that are ignored.
     */
    private CreateSheetListener createSheetListener;

    public CompanyQueryAdapter(Context context, List<CompanyQueryBean> companyQueryBeans, String cpName, String type) {
        super(context, companyQueryBeans, R.layout.listview_item_companyquery);
        this.cpName = cpName;
        this.type = type;
    }

    /**
     * The row's order button hands its position to this listener.
     */
    public void setOnCreatSheetClickListener(CreateSheetListener listener) {
        this.createSheetListener = listener;
    }

    @Override
    public void setValueForView(ViewHolder holder, final CompanyQueryBean item) {
        // Captured at bind time; both listeners are replaced on every bind, so a recycled row
        // always reports its current position.
        final int position = holder.getPosition();
        holder.setText(R.id.tv_name, item.getNickName());
        // The cast drops the fraction, so a price of 12.9 shows as "12刨币".
        holder.setText(R.id.tv_price, (long) item.getPrice() + "刨币");
        holder.setText(R.id.tv_title, "" + item.getContent());
        // 需求列表上是帮对方, 供给列表上是请对方帮
        holder.setText(R.id.tv_orderstate, "1".equals(type) ? "提供帮助" : "接受帮助");
        // Only the leading yyyy-MM-dd of createDate is shown.
        holder.setText(R.id.tv_taskDate, "发布时间：" + item.getCreateDate().substring(0, 10));
        // isLine "0" shows the ondown icon; any other value, null included, shows online.
        holder.setImageResource(R.id.onlin_or_down, "0".equals(item.getIsLine()) ? R.drawable.ondown : R.drawable.online);
        // offer "1" reads 引荐人脉 when isLine is "0" and 人脉名片 otherwise, "2" reads 经验技巧, and anything
        // else, null included, reads 其他.
        if ("1".equals(item.getOffer())) {
            holder.setText(R.id.push_change_text, "0".equals(item.getIsLine()) ? "引荐人脉" : "人脉名片");
        } else if ("2".equals(item.getOffer())) {
            holder.setText(R.id.push_change_text, "经验技巧");
        } else {
            holder.setText(R.id.push_change_text, "其他");
        }
        holder.setOnClickListener(R.id.ll_order, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createSheetListener != null) {
                    createSheetListener.OnCreateSheetClickListener(position);
                }
            }
        });
        holder.setOnClickListener(R.id.ll_communication, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communicate(item);
            }
        });
    }

    /**
     * Opens a private chat with the poster. The item becomes the current sheet (entry type 1), and
     * a greeting carrying it goes out the first time this item's id is contacted, as recorded in
     * the "isFirst" history.
     */
    private void communicate(CompanyQueryBean item) {
        // equals is called on the logged-in user's id, so UserInfo must hold an id before a chat
        // is started.
        if (UserInfo.getInstance().getId().equals(item.getUserId())) {
            Toast.makeText(context, "哎~无法跟自己沟通", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sheet copies the item's fields for the chat side and is also serialized into the
        // greeting's extra.
        sheets sheet = new sheets();
        sheet.setCpName(cpName);
        sheet.setContent(item.getContent());
        sheet.setAmount(item.getPrice());
        sheet.setSheetId(item.getId());
        sheet.setType(item.getType());
        sheet.setExprUserId(item.getUserId());
        sheet.setCreateDate(item.getCreateDate());
        sheet.setTaskDate(item.getTaskDate());
        // A missing isLine counts as "1" and a missing offer as "3".
        sheet.setIsLine(item.getIsLine() == null || "".equals(item.getIsLine()) ? "1" : item.getIsLine());
        sheet.setOffer(item.getOffer() == null || "".equals(item.getOffer()) ? "3" : item.getOffer());
        // Both shared stores are written before the chat opens, and each call overwrites what the
        // previous chat left there.
        UserInfo.getInstance().setSheets(sheet);
        MyApplication.app.companybean = item;
        MyApplication.app.type = 1;

        Gson gson = new Gson();
        // Starts empty, so a missing or empty history means no item has been greeted yet.
        List<HistorySearchBean> historySearchBeans = new ArrayList<HistorySearchBean>();
        // "" + value turns a stored null into "null".
        String history = "" + SpUtils.get("isFirst", "");
        if (!"".equals(history) && !"null".equalsIgnoreCase(history)) {
            historySearchBeans = gson.fromJson(history, new TypeToken<List<HistorySearchBean>>() {
            }.getType());
        }
        // Matches on item id only, so contacting the same poster about a different item sends
        // another greeting.
        boolean greeted = false;
        for (HistorySearchBean bean : historySearchBeans) {
            if (item.getId().equals(bean.getId())) {
                greeted = true;
            }
        }
        // 已经打过招呼的不再重复发送问候
        if (!greeted) {
            TextMessage tm = TextMessage.obtain("您好(" + cpName + ")");
            tm.setExtra(gson.toJson(sheet));
            // No callbacks are passed, so the id below is recorded whether or not the send
            // succeeds.
            RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                    item.getUserId(), tm, null, "您好", null, null);
            HistorySearchBean historySearchBean = new HistorySearchBean();
            historySearchBean.setId(item.getId());
            historySearchBeans.add(historySearchBean);
            // The whole list is rewritten each time, growing by one id per first contact.
            SpUtils.put("isFirst", gson.toJson(historySearchBeans));
        }
        // The chat opens in both cases, after any greeting has been handed to RongIM.
        RongIM.getInstance().startPrivateChat(context, item.getUserId(), item.getNickName());
    }
}
