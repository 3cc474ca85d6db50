/*
 * Shows the page that explains how points are earned, with a share button. The button opens a
 * SharePopupWindow, and each of its four targets starts a Umeng ShareAction with the same image,
 * text, link and invitation-code title. Before starting, each target records a shareWay value.
 * When Umeng reports success, umShareListener turns that value into a channel number and reports
 * it to the server through shareUp.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.widget.SharePopupWindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 积分规则说明
 */
@ContentView(R.layout.activity_jifenrule)
public class JifenRuleActivity extends BaseActivity {
    @ViewInject(R.id.tv1)
    TextView tv1;

    int num1 = 0;
    int num2 = 0;
    int num3 = 0;

    @ViewInject(R.id.share_bnt)
    private TextView share_bnt;

    UMImage image = new UMImage(this, MyConst.shareImage);
    String url = "http://android.myapp.com/myapp/detail.htm?apkName=com.tornerio.paoke";
    String titleText = "我的邀请码"+ UserInfo.getInstance().getInvitationCode();
    String contentText = "我正在使用刨客APP，它帮我搞定了很多大客户，你也快来试试吧！免费下载";
    /**
     * Written by each share target just before ShareAction.share() and read later in
     * umShareListener.onResult, so it has to be set before the share starts. Values: WEIXIN and QQ
     * write 3, WEIXIN_CIRCLE writes 1, QZONE writes 2.
     */
    private int shareWay;
    /**
     * Tag passed to doHttp for the share report; no httpCallback in this class handles it.
     */
    private static final String SHARE_RESULT = "shareResult";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("如何获得积分");
        // Each tap builds a new popup through showPopupWindow, anchored to share_bnt.
        share_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow();
            }
        });

    }


    /**
     * Sends the token and the channel number; channel is turned into text by string concatenation,
     * so 2 becomes "2".
     */
    private void shareUp(int channel) {
        RequestParams params = new RequestParams(MyConst.shareUp);
        params.addQueryStringParameter("token",""+getSp("token",""));
        params.addQueryStringParameter("channel",channel+"");
        doHttp(params,SHARE_RESULT);

    }

    /**
     * Only a successful share reaches the server; errors and cancellations just show a toast
     * naming the platform.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.d("plat","platform"+platform);
            // Maps shareWay to a channel: 1 gives 1 and 2 gives 2, and any other value, including
            // the 3 set by WEIXIN and QQ, gives 3.
            if (1 == shareWay ) {
                shareUp(1);
            } else if (2 == shareWay) {
                shareUp(2);
            } else {
                shareUp(3);
            }
            Toast.makeText(JifenRuleActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(JifenRuleActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(JifenRuleActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    private void showPopupWindow() {
        // A new window is built on every tap, so the four callbacks below always close over the
        // current instance and dismiss that one.
        final SharePopupWindow popupWindow = new SharePopupWindow(this,share_bnt);
        popupWindow.setCloseCrurentView(false);
        popupWindow.setTitle("分享");
        popupWindow.setContentString1("让更多的朋友一起来共享经验与人脉！");
        popupWindow.setContentString2("赚积分，赢现金券！");
        // The share link is copied into a final local so the anonymous ShareBack callbacks can use
        // it.
        final String path = url;
        popupWindow.setShareBack(new SharePopupWindow.ShareBack() {
            @Override
            public void wxShare() {
                // The invitation code in the title is read from UserInfo when the share starts,
                // not when the page opens.
                shareWay = 3;
                new ShareAction(JifenRuleActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).
                        withMedia(image)
                        .withText(contentText)
                        .withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }

            @Override
            public void wxFriendShare() {
                // WEIXIN_CIRCLE is reported as channel 1 when it succeeds.
                shareWay = 1;
                new ShareAction(JifenRuleActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).
                        withMedia(image)
                        .withText(contentText)
                        .withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }

            @Override
            public void qqZoneShare() {
                // QZONE is reported as channel 2 when it succeeds.
                shareWay = 2;
                new ShareAction(JifenRuleActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).
                        withMedia(image)
                        .withText(contentText)
                        .withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }

            @Override
            public void qqShare() {
                // QQ sets the same value as WEIXIN, so both are reported as channel 3.
                shareWay = 3;
                new ShareAction(JifenRuleActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).
                        withMedia(image)
                        .withText(contentText)
                        .withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }
        });
    }



    @Event({R.id.tv1,R.id.tv2,R.id.tv3})
    private void onClick(View view){
        switch (view.getId()){
            default:
                return;
        }
    }
}
