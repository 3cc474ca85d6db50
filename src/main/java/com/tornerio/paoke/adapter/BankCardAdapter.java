/*
 * Binds each bank card to a row of listview_item_wallet_bankcard through the CommonAdapter row
 * cache, filling in the bank name, a masked card number and the logo loaded from its URL.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;

import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.BankCardBean;

import java.util.List;

/**
 * 我的银行卡列表: 银行标志、银行名和只露后四位的卡号
 */
public class BankCardAdapter extends CommonAdapter<BankCardBean> {

    public BankCardAdapter(Context context, List<BankCardBean> bankCardBeans) {
        super(context, bankCardBeans, R.layout.listview_item_wallet_bankcard);
    }

    @Override
    public void setValueForView(ViewHolder holder, BankCardBean bean) {
        holder.setText(R.id.tv_bankname, bean.getBankName());
        // Only the last four digits are shown, e.g. "6222020200112233" shows "**** **** **** 2233".
        String cardNo = bean.getCardNo();
        // For a number shorter than four digits, Math.max keeps the start at 0, so "123" shows
        // "**** **** **** 123".
        holder.setText(R.id.tv_banknumber, "**** **** **** " + cardNo.substring(Math.max(0, cardNo.length() - 4)));
        // The logo URL goes to Glide through ViewHolder.setImg, so the image arrives after the row
        // is returned.
        holder.setImg(R.id.iv_banklogo, bean.getLogoUrl());
    }
}
