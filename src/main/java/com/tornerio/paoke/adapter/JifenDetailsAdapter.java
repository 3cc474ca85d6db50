/*
 * Shows one points record per bean of type list in a ListView row, reusing the deal-details row
 * layout. Each row shows a short date, a signed and colored point amount, and a label chosen from
 * twelve way codes. The isCost flag sets the sign and color, and getGetWay picks the label.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.list;

import java.util.ArrayList;
import java.util.List;

public class JifenDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, kept without copying.
     */
    private List<list>lists =new ArrayList<>();

    public JifenDetailsAdapter(Context context, List<list> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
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
            // Uses the same row layout as the deal details list, so the same three view ids are
            // looked up.
            convertView=inflater.inflate(R.layout.listview_item_deal_details,null);
            viewHolder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
            viewHolder.tv_confirmPayDate=(TextView)convertView.findViewById(R.id.tv_confirmPayDate);
            viewHolder.tv_way=(TextView)convertView.findViewById(R.id.tv_way);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Takes characters 5 to 9 of the time string, so "yyyy-MM-dd HH:mm" shows as "MM-dd". The
        // string needs at least ten characters, or IndexOutOfBoundsException is thrown.
        viewHolder.tv_confirmPayDate.setText(lists.get(position).getGetTime().subSequence(5,10));
        // "1" marks points spent and shows "- points" in orange. Anything else, null included,
        // shows "+ points" in green.
        if ("1".equals(lists.get(position).getIsCost())){
            viewHolder.tv_price.setText("- " +lists.get(position).getPoints());
           viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.orange));
        }else{
            viewHolder.tv_price.setText("+ " +lists.get(position).getPoints());
            viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.green));
        }
        // Codes are compared with "x".equals, so a null code is safe. A code outside "1" to "12"
        // leaves the label from the layout or the recycled row.
        if ("1".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("发布寻找帮助");

        }else if ("2".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("发布提供帮助");

        }else if ("3".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("完成提供帮助交易");

        }else if ("4".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("接单寻找帮助");

        }else if ("5".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("完善邮箱");

        }else if ("6".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("完善产品");

        }else if ("7".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("完善公司");

        }else if ("8".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("邀请好友");

        }else if ("9".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("关闭寻找帮助");

        }else if ("10".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("关闭提供帮助");

        }else if ("11".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("分享");

        }else if ("12".equals(lists.get(position).getGetWay())){
            viewHolder.tv_way.setText("留言");

        }
        return convertView;
    }
    static class ViewHolder {
        private TextView tv_price;
        private TextView tv_confirmPayDate;
        private TextView tv_way;

    }
}
