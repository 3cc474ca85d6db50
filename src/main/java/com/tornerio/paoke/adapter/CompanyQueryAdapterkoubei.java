/*
 * Shows one review per CompanyQueryBean in a ListView row: nickname, comment date, comment text,
 * rounded grade and avatar. Tapping a row's communication area opens a private RongIM chat with
 * that reviewer and may send a text greeting first. Greeted ids are kept as a JSON list of
 * HistorySearchBean under the SpUtils key "isFirst". Each click reads that list, skips the
 * greeting if the row's id is already in it, then appends the id and writes the list back. A row
 * whose user id equals the UserInfo id only shows a toast.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.HistorySearchBean;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司详情里的评论信息
 */

public class CompanyQueryAdapterkoubei extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list without copying it, so the adapter
     * reads the caller's list directly.
     */
    private List<CompanyQueryBean> companyQueryBeans = new ArrayList<>();
    /**
     * Holds the last greeted-id list parsed on a click, or built up by earlier clicks, and is
     * shared by every row's click listener.
     */
    private List<HistorySearchBean> historySearchBeans = new ArrayList<>();
    /**
     * Company name used in the greeting only when a stored list exists; the no-list branch uses
     * the row's own getCpName instead.
     */
    private String cpName;

    public CompanyQueryAdapterkoubei(Context context, List<CompanyQueryBean> companyQueryBeans, String cpName) {
        this.context = context;
        this.companyQueryBeans = companyQueryBeans;
        this.cpName = cpName;
    }

    @Override
    public int getCount() {
        return companyQueryBeans.size();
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
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated only when there is no view to recycle; the holder is stored in the
        // view's tag so reused rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_companyquery3, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_commentDate = (TextView) convertView.findViewById(R.id.tv_commentDate);
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
            viewHolder.iv_heads = (ImageView) convertView.findViewById(R.id.iv_heads);
            viewHolder.ll_communication = (LinearLayout) convertView.findViewById(R.id.ll_communication);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(companyQueryBeans.get(position).getNickName());
        // Keeps the first ten characters of the date; a shorter string throws
        // IndexOutOfBoundsException.
        viewHolder.tv_commentDate.setText(companyQueryBeans.get(position).getCommentDate().subSequence(0, 10));
        // Both an empty and a null comment show the placeholder text instead of a blank line.
        if ("".equals(companyQueryBeans.get(position).getComment()) || companyQueryBeans.get(position).getComment() == null) {
            viewHolder.tv_comment.setText("暂无信息");
        } else {
            viewHolder.tv_comment.setText(companyQueryBeans.get(position).getComment());
        }
        // Rounds the grade half-up to a whole number, so 4.5 shows "5" and 3.4 shows "3". The
        // grade must print as a decimal number, because a null would become "null" and throw
        // NumberFormatException.
        viewHolder.tv_grade.setText("" + new BigDecimal("" + companyQueryBeans.get(position).getGrade()).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        Glide.with(context).load(companyQueryBeans.get(position).getHeadImg()).into(viewHolder.iv_heads);
        // The listener is attached again on every bind, so a recycled view always captures the
        // position it currently shows.
        viewHolder.ll_communication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UserInfo id must be non-null here, since equals is called on it.
                if (UserInfo.getInstance().getId().equals(companyQueryBeans.get(position).getUserId())) {

                    Toast.makeText(context, "哎~无法跟自己沟通", Toast.LENGTH_SHORT).show();
                } else {
                    MyApplication.app.type = 4;
                    // Concatenating with "" turns a stored null into the text "null", so the next
                    // test also treats "null" as meaning no list is stored.
                    String isFirst = "" + SpUtils.get("isFirst", "");
                    if (isFirst == null || "".equals(isFirst) || "null".equalsIgnoreCase(isFirst)) {

                        // With no stored list the greeting is always sent. Both send callbacks are
                        // empty, so a failed send is neither reported nor retried.
                        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                                companyQueryBeans.get(position).getUserId(), TextMessage.obtain("您好(" + companyQueryBeans.get(position).getCpName() + ")"),
                                "", null, new RongIMClient.SendMessageCallback() {
                                    @Override
                                    public void onSuccess(Integer integer) {

                                    }

                                    @Override
                                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                                    }
                                }, null);
                    } else {
                        Gson gson = new Gson();
                        // Parses the stored JSON into the shared field, replacing whatever earlier
                        // clicks had left in it.
                        historySearchBeans = gson.fromJson(isFirst, new TypeToken<List<HistorySearchBean>>() {
                        }.getType());
                        List<String> lists = new ArrayList<String>();
                        // Collects only the ids, so the check below matches on id alone.
                        for (int i = 0; i < historySearchBeans.size(); i++) {
                            lists.add(historySearchBeans.get(i).getId());
                        }
                        // 已经打过招呼的不再重复发送问候
                        if (lists.contains(companyQueryBeans.get(position).getId())) {

                        } else {
                            // The row's id was not found, so the greeting is sent using the
                            // adapter's cpName.
                            RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                                    companyQueryBeans.get(position).getUserId(), TextMessage.obtain("您好(" + cpName + ")"),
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

                    // The chat opens whether or not a greeting was sent.
                    RongIM.getInstance().startPrivateChat(context, companyQueryBeans.get(position).getUserId(), companyQueryBeans.get(position).getNickName());
                    HistorySearchBean historySearchBean = new HistorySearchBean();
                    historySearchBean.setId(companyQueryBeans.get(position).getId());
                    // Appends the row's id after every opened chat, then saves the whole list back
                    // under "isFirst". In the no-list branch the list starts from the field's
                    // current contents.
                    historySearchBeans.add(historySearchBean);
                    Gson gson = new Gson();
                    SpUtils.put("isFirst", gson.toJson(historySearchBeans));
                }
            }
        });



        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_name;
        private TextView tv_commentDate;
        private TextView tv_comment;
        private TextView tv_grade;
        private ImageView iv_heads;
        private LinearLayout ll_communication;
    }
}
