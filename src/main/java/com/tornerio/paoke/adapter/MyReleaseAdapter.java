/*
 * Lists the user's released posts as ListView rows: company name, rounded price in 刨币, content,
 * date, an online/offline icon, an offer-kind label and an open/closed status. A toggle in each
 * row reports its new checked state with the row position to a listener registered through
 * setOnOpenOrCloseClickListener. The adapter only reports the toggle; whatever handles it must
 * update the data and rebind. The constructor's type picks the reward caption for every row.
 */
package com.tornerio.paoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.ReleaseBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyReleaseAdapter extends BaseAdapter {
    private Context context;
    private int type;//1=寻找2=提供
    /**
     * Kept from the constructor; getView does not use it.
     */
    private Handler handler;
    private List<ReleaseBean> releaseBeans = new ArrayList<>();
    OpenOrCloseLister mListener;

    public MyReleaseAdapter(Context context, List<ReleaseBean> orderBeans, Handler handler, int type) {
        this.context = context;
        this.releaseBeans = orderBeans;
        this.handler = handler;
        this.type = type;
        // Converts 100 dp to pixels from the display density; at density 2.0 this gives 200.
        w = (int) (100 * context.getResources().getDisplayMetrics().density);

    }


    @Override
    public int getCount() {
        return releaseBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItem in the other adapters here, this returns the bean, and getItemId returns
        // the position.
        return releaseBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isClose;
    private int w;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_myrelease, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_order_state = (TextView) convertView.findViewById(R.id.order_state);//开启关闭状态
            viewHolder.iv_change = (ImageView) convertView.findViewById(R.id.line_or_down);
            viewHolder.mSlideSwitchView = (ToggleButton) convertView.findViewById(R.id.mSlideSwitchView);
            viewHolder.tv_push_change = (TextView) convertView.findViewById(R.id.push_change);
            viewHolder.sc_r1 = (RelativeLayout) convertView.findViewById(R.id.rl_2_item_ill_adp);
            viewHolder.reward_Text = (TextView) convertView.findViewById(R.id.reward_num);//赏金金额
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ReleaseBean orderBean = releaseBeans.get(position);
        viewHolder.tv_name.setText(orderBean.getCpName());
        // Rounds the price half-up to whole 刨币, so 12.5 shows "13 刨币". The price must print as a
        // decimal number or BigDecimal throws NumberFormatException.
        viewHolder.tv_price.setText(new BigDecimal("" + orderBean.getPrice()).setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
        viewHolder.tv_content.setText(orderBean.getContent());
        // Needs a date of at least ten characters; a shorter one throws
        // StringIndexOutOfBoundsException.
        viewHolder.tv_date.setText(orderBean.getCreateDate().substring(0,10));
        // Only "0" counts as offline; any other value, null included, shows the online icon.
        if ("0".equals(orderBean.getIsLine())) {
//            离线
            viewHolder.iv_change.setImageResource(R.drawable.ondown);
        } else {
//            上线
            viewHolder.iv_change.setImageResource(R.drawable.online);
        }

//        offer=
//        1人脉需求
//        2经验技巧
//        其余为其他

//        isLine=
//        1上线
//        0离线
        if ("1".equals(orderBean.getOffer())) {
            // Offer "1" rows change their label with isLine, "引荐人脉" when offline and "人脉名片" when
            // online; offer "2" and all others use fixed labels.
            if ("0".equals(orderBean.getIsLine())) {
                viewHolder.tv_push_change.setText("引荐人脉");
            } else {
                viewHolder.tv_push_change.setText("人脉名片");
            }
        } else if ("2".equals(orderBean.getOffer())) {
            viewHolder.tv_push_change.setText("经验技巧");

        } else {
            viewHolder.tv_push_change.setText("其他");
        }
        // Only type 1 gets the "悬赏金额" caption; every other value gets "酬金金额".
        if (type == 1) {
            viewHolder.reward_Text.setText("悬赏金额：");
        } else {
            viewHolder.reward_Text.setText("酬金金额：");
        }
        // Closed ("1") shows an unchecked toggle and grey status. Open ("0") shows a checked
        // toggle and a status chosen by isPay: "0" and "-1" show orange warnings, anything else
        // shows blue "已发布". Any other isClose value leaves the recycled row's toggle and status
        // unchanged.
        if ("1".equals(releaseBeans.get(position).getIsClose())) {
            viewHolder.mSlideSwitchView.setChecked(false);
            viewHolder.tv_order_state.setText("已关闭");
            viewHolder.tv_order_state.setTextColor(Color.parseColor("#82848a"));
        } else if ("0".equals(releaseBeans.get(position).getIsClose())) {
            viewHolder.mSlideSwitchView.setChecked(true);
            if ("0".equals(orderBean.getIsPay())) {
                viewHolder.tv_order_state.setText("未托管赏金");
                viewHolder.tv_order_state.setTextColor(Color.parseColor("#fe7e01"));
            } else if ("-1".equals(orderBean.getIsPay())) {
                viewHolder.tv_order_state.setText("赏金托管不足");
                viewHolder.tv_order_state.setTextColor(Color.parseColor("#fe7e01"));
            } else {
                viewHolder.tv_order_state.setText("已发布");
                viewHolder.tv_order_state.setTextColor(Color.parseColor("#019fe8"));
            }
        }
        // A final copy of the holder is captured by the anonymous listener below.
        final ViewHolder viewHolder1 = viewHolder;
        viewHolder.mSlideSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before onClick runs, so isChecked gives the
                // new state. With no listener set, the toggle changes on screen but nothing is
                // reported.
                if (mListener != null) {
                    mListener.OnOpenOrCloseClickListener(position, viewHolder1.mSlideSwitchView.isChecked());
                }

            }

        });
        return convertView;
    }

    /**
     * Replaces any earlier listener; passing null stops reporting.
     */
    public void setOnOpenOrCloseClickListener(OpenOrCloseLister listener) {
        this.mListener = listener;
    }

    /**
     * Called with the clicked row's position and the toggle's checked state after the click.
     */
    public interface OpenOrCloseLister {
        void OnOpenOrCloseClickListener(int position, boolean ischecked);
    }

    static class ViewHolder {
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_content;
        private ImageView iv_change;
        private TextView tv_date;
        private TextView tv_order_state;
        private TextView tv_push_change;
        private RelativeLayout sc_r1;
        private ToggleButton mSlideSwitchView;
        private TextView reward_Text;
    }
}
