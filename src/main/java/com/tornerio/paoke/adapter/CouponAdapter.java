/*
 * Shows one coupon per CouponBean in a ListView row, with its expiry text and value in 刨币. A
 * single num flag, fixed at construction, picks the row background for every row in the list.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<CouponBean> couponBeans=new ArrayList<>();
    /**
     * Background selector: 0 and 1 pick the two coupon drawables. Any other value sets no
     * background.
     */
    private int num;

    /**
     * The caller's list is kept as given, without copying.
     */
    public CouponAdapter(Context context, List<CouponBean> couponBeans,int num) {
        this.context = context;
        this.couponBeans = couponBeans;
        this.num = num;
    }

    @Override
    public int getCount() {
        return couponBeans.size();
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
        // Rows are inflated only when there is no recycled view, and their views are cached in the
        // tag's holder.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.listview_item_wallet_coupon1,null);
            viewHolder.tv_outOfDate=(TextView)convertView.findViewById(R.id.tv_outOfDate);
            viewHolder.tv_num=(TextView)convertView.findViewById(R.id.tv_num);
            viewHolder.ll_bg=(LinearLayout)convertView.findViewById(R.id.ll_bg);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // With num outside 0 and 1 the background is left as the layout or the recycled row had
        // it.
        if (num==0){
            viewHolder.ll_bg.setBackground(context.getResources().getDrawable(R.drawable.coupon2x));
        }else if (num==1){
            viewHolder.ll_bg.setBackground(context.getResources().getDrawable(R.drawable.coupon2x_un));
        }
        viewHolder.tv_outOfDate.setText("有效期至 "+couponBeans.get(position).getOutOfDate());
        // Shows the raw coupon value followed by the 刨币 unit, for example "50 刨币".
        viewHolder.tv_num.setText(couponBeans.get(position).getCouponVal()+" 刨币");

      return convertView;
    }
    private static class ViewHolder {
        private TextView tv_outOfDate;
        private TextView tv_num;
        private LinearLayout ll_bg;

    }
}
