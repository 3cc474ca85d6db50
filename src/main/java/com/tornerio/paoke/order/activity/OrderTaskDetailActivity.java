/*
 * Read-only detail view of a task order passed under "data", with no requests or click handlers.
 * onCreate loads the order, and init fills avatar, company, nickname, amount, creation date,
 * content, star rating and pbvi from it. init also picks completion or task date by status and
 * maps isLine and offer to an icon and a label.
 */
package com.tornerio.paoke.order.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.widget.RoundImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 订单模块(任务) 详细信息
 */
@ContentView(R.layout.activity_odertask_detail)
public class OrderTaskDetailActivity extends BaseActivity {

    /**
     * Order from the Intent; init reads every field from it.
     */
    private list bean;
    /**
     * Set in init from the order and parsed there as an integer.
     */
    private String status;


    // 头像
    @ViewInject(R.id.head_imgae)
    private RoundImageView haedImge;

    // 昵称
    @ViewInject(R.id.nickname)
    private TextView nameText;

    // 公司
    @ViewInject(R.id.company_name)
    private TextView companyNameText;

    // 当前星级
    @ViewInject(R.id.ratingBar1)
    private RatingBar ratingBar;

    // pbvi
    @ViewInject(R.id.pbvi_num)
    private TextView pbviText;

    // 订单金额
    @ViewInject(R.id.pay_money)
    private TextView payMoneyText;

    // 推送时间
    @ViewInject(R.id.push_date)
    private TextView pushDateText;

    // 内容描述
    @ViewInject(R.id.content)
    private TextView contentText;

    // 推送方式-图标
    @ViewInject(R.id.push_type_image)
    private ImageView pushTypeImage;
    // 推送方式-文字
    @ViewInject(R.id.push_change)
    private TextView pushchageText;

    // 时间标签
    @ViewInject(R.id.task_date)
    private TextView taskLabel;

    // 任务时间或完成时间
    @ViewInject(R.id.stop_date)
    private TextView stopDateText;

    // 提交任务按钮
    @ViewInject(R.id.submit)
    private TextView submitText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent must carry a list under "data" before init runs.
        bean = (list) getIntent().getSerializableExtra("data");

        init();
    }


    private void init() {
        setTitleText("任务详情");
        // The title is set here rather than in onCreate, then the avatar is loaded by Glide.
        Glide.with(this).load(bean.getHeadImg()).into(haedImge);
        //公司名字
        companyNameText.setText(bean.getCpName());
        //昵称
        nameText.setText(bean.getNickName());
        //任务金额
        payMoneyText.setText(bean.getAmount() + " 刨币");
        //创建时间
        pushDateText.setText(bean.getCreateDate().trim().subSequence(0, 10));
        //任务中信息
        contentText.setText(bean.getContent());
        //任务的星级
        ratingBar.setRating((float) bean.getStar());
        //PBVI
        pbviText.setText(bean.getPbvi() + "");
        //status 大于等于2的时候显示完成时间
        status = bean.getStatus();

        // parseInt throws on a non-numeric status; 2 or more shows the completion date. Each date
        // is trimmed and cut to ten characters, so a trimmed date shorter than that makes
        // subSequence throw.
        if (Integer.parseInt(status) >= 2) {
            taskLabel.setText("完成时间：");
            stopDateText.setText(bean.getCompleteDate().trim().subSequence(0, 10));
        } else {
            taskLabel.setText("任务时间：");
            stopDateText.setText(bean.getTaskDate().trim().subSequence(0, 10));
        }

        // 是否上线
        /*显示推送方式*/
        if ("1".equals(bean.getIsLine())) {
            // isLine "1" picks the online image; any other value, null included, the offline one.
            pushTypeImage.setImageResource(R.drawable.online);
        } else
        // 下线图标
        {
            pushTypeImage.setImageResource(R.drawable.ondown);
        }
        // 是否有人脉
        if ("1".equals(bean.getOffer())) {
            // Offer "1" shows 人脉名片 when isLine is "1" and 引荐人脉 otherwise; offer "2" shows 经验技巧;
            // any other offer shows 其他.
            if ("1".equals(bean.getIsLine())) {
                pushchageText.setText("人脉名片");
            } else {
                pushchageText.setText("引荐人脉");
            }
        } else if ("2".equals(bean.getOffer())) {
            pushchageText.setText("经验技巧");
        } else {
            pushchageText.setText("其他");
        }

    }


}
