/*
 * Shows one money transaction per DealDetails in a ListView row: creation date, signed and colored
 * amount, and a label for the transaction type. The isCost flag sets the sign and color, and the
 * type code picks one of five Chinese labels.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.DealDetails;

import java.util.ArrayList;
import java.util.List;

public class DealDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<DealDetails> dealDetails=new ArrayList<>();

    /**
     * Keeps the caller's list as given; getCount and getView read it directly.
     */
    public DealDetailsAdapter(Context context, List<DealDetails> dealDetails) {
        this.context = context;
        this.dealDetails = dealDetails;
    }

    @Override
    public int getCount() {
        return dealDetails.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater= LayoutInflater.from(context);
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.listview_item_deal_details,null);
            viewHolder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
            viewHolder.tv_way=(TextView)convertView.findViewById(R.id.tv_way);
            viewHolder.tv_confirmPayDate=(TextView)convertView.findViewById(R.id.tv_confirmPayDate);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Each row reads one bean; the tag-cached holder means recycled rows only rebind their
        // text.
        DealDetails db=dealDetails.get(position);
        viewHolder.tv_confirmPayDate.setText(db.getCreateDate());
       // Only "1" counts as a cost and shows "- amount" in red. Any other value, including null,
       // shows "+ amount" in cyan.
       if("1".equals(db.getIsCost())){
           viewHolder.tv_price.setText("- "+db.getAmount());
           viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.red));
       }else{
           viewHolder.tv_price.setText("+ "+db.getAmount());
           viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.cyan));
       }
       // Maps type codes "1" to "5" to labels. Another code leaves tv_way with the layout's or the
       // recycled row's previous text. A null type throws NullPointerException, because equals is
       // called on it.
       if (db.getType().equals("1")){
           viewHolder.tv_way.setText("订单交易");

       }else if(db.getType().equals("2")){
           viewHolder.tv_way.setText("刨币提现");

       }else if(db.getType().equals("3")){
           viewHolder.tv_way.setText("刨币充值");

       }else if(db.getType().equals("4")){
           viewHolder.tv_way.setText("赏金退还");

       }else if(db.getType().equals("5")){
           viewHolder.tv_way.setText("赏金托管支付");

       }

       return convertView;
    }
    static class ViewHolder {
        private TextView tv_price;
        private TextView tv_confirmPayDate;
        private TextView tv_way;

    }
}
