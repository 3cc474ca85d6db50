package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.BankCardBean;

import java.util.List;

/**
 * 我的银行卡列表: 银行标志、银行名和只露后四位的卡号.
 * The list is the caller's own instance, refilled in place before notifyDataSetChanged().
 */
public class BankCardAdapter extends BaseAdapter {
    private Context context;
    private List<BankCardBean> bankCardBeans;

    public BankCardAdapter(Context context, List<BankCardBean> bankCardBeans) {
        this.context = context;
        this.bankCardBeans = bankCardBeans;
    }

    @Override
    public int getCount() {
        return bankCardBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return bankCardBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_wallet_bankcard, parent, false);
            viewHolder.iv_banklogo = (ImageView) convertView.findViewById(R.id.iv_banklogo);
            viewHolder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
            viewHolder.tv_banknumber = (TextView) convertView.findViewById(R.id.tv_banknumber);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BankCardBean bean = bankCardBeans.get(position);
        viewHolder.tv_bankname.setText(bean.getBankName());
        // Only the last four digits are shown, e.g. "6222020200112233" shows "**** **** **** 2233".
        String cardNo = bean.getCardNo();
        viewHolder.tv_banknumber.setText("**** **** **** " + cardNo.substring(Math.max(0, cardNo.length() - 4)));
        Glide.with(context).load(bean.getLogoUrl()).into(viewHolder.iv_banklogo);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv_banklogo;
        private TextView tv_bankname;
        private TextView tv_banknumber;
    }
}
