/*
 * Shows the profile tab: a title, the user's head image and nickname from UserInfo, and rows that
 * open other screens or a share popup. Tapping the head image opens the personal info screen for a
 * result, and a RESULT_OK return reloads the header. In the share popup, each platform button
 * stores a channel in shareWay before sharing. On success the share listener reads that value and
 * reports the channel to the server through shareUp. Analytics page start and end are reported in
 * onResume and onPause.
 */
package com.tornerio.paoke.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.home.activity.HelpeActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.activity.AlterCpActivity;
import com.tornerio.paoke.mine.activity.FeedBackActivity;
import com.tornerio.paoke.mine.activity.NewAddCpActivity;
import com.tornerio.paoke.mine.activity.PersonalInforActivity;
import com.tornerio.paoke.mine.activity.ReleaseActivity;
import com.tornerio.paoke.mine.activity.SettingActivity;
import com.tornerio.paoke.mine.activity.TrackActivity;
import com.tornerio.paoke.mine.activity.WalletActivity;
import com.tornerio.paoke.widget.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心
 */
@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
    @ViewInject(R.id.tv_base_titleText)
     TextView tvTitle;
    @ViewInject(R.id.iv_heads)
    ImageView iv_heads;
    @ViewInject(R.id.tv_stallsname)
    TextView tv_stallsname;
    @ViewInject(R.id.rl_invitation)
    RelativeLayout rl_invitation;
    /**
     * Request tag for the share report; shareUp sends it and httpCallback matches on it.
     */
    private final static String SHARE_RESULT="shareResult";

    /**
     * 1:朋友圈,2：qq空间，3：微信或qq
     */
    private int shareWay;
    /**
     * Share image built in onViewCreated from MyConst.shareImage and attached to every share
     * action, so sharing needs the view to have been created first.
     */
    UMImage image;
    String url = "http://android.myapp.com/myapp/detail.htm?apkName=com.tornerio.paoke";
    /**
     * Evaluated once when the fragment object is constructed, so it holds the invitation code as
     * it was then; the share actions build their title from MyConst.shareTitleText at tap time
     * instead.
     */
    String titleText = "我的邀请码" + UserInfo.getInstance().getInvitationCode();//分享标题
    String contentText = "我正在使用刨客APP，它帮我搞定了很多大客户，你也快来试试吧！免费下载";//分享内容

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(tvTitle, "我的");
        image = new UMImage(getActivity(), MyConst.shareImage);//资源文件
        init();
    }

    /**
     * Fills the head image and nickname from the UserInfo singleton; runs on view creation and
     * again after the personal info screen returns RESULT_OK, so edits show without rebuilding the
     * fragment.
     */
    void init() {
        Log.i("wx","头像图片"+UserInfo.getInstance().getHeadImg());
        Glide.with(this).load(UserInfo.getInstance().getHeadImg()).into(iv_heads);
        tv_stallsname.setText(UserInfo.getInstance().getNickName());
    }

    /**
     * Click handler bound by xUtils to the listed ids; each id opens a screen, starts the personal
     * info screen for a result, or opens the share popup.
     */
    @Event({R.id.iv_heads,R.id.rl_wallet, R.id.rl_invitation, R.id.rl_track, R.id.rl_release, R.id.rl_newadd, R.id.rl_alter, R.id.rl_evaluate, R.id.rl_setting, R.id.rl_feedback})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_heads:
                Intent intent=new Intent(getActivity(), PersonalInforActivity.class);
                // Request code 1 is what onActivityResult checks before calling init again.
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_wallet://我的钱包
                openActivity(WalletActivity.class);
                break;
            case R.id.rl_invitation://我的邀请码
                showPopupWindow();
                break;
            case R.id.rl_track://服务进度
                openActivity(TrackActivity.class);
                break;
            case R.id.rl_release://我的发布
                openActivity(ReleaseActivity.class);
                break;
            case R.id.rl_newadd://新增客户
                openActivity(NewAddCpActivity.class);
                break;
            case R.id.rl_alter://删改客户
                openActivity(AlterCpActivity.class);
                break;
            case R.id.rl_evaluate://如何评价
                openActivity(HelpeActivity.class);
                break;
            case R.id.rl_setting://设置
                openActivity(SettingActivity.class);
                break;
            case R.id.rl_feedback://意见反馈
                openActivity(FeedBackActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name, so both strings must change
        // together.
        MobclickAgent.onPageStart("我的");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag){
            case SHARE_RESULT:
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the personal info result with RESULT_OK reloads the header; other codes or a
        // cancelled result leave it unchanged.
        if(requestCode==1&&resultCode==Activity.RESULT_OK){
            init();
        }
        // Every result, not just request 1, is passed to the share SDK so it can finish share
        // flows that return through activity results.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Creates a new popup on each tap. Each of the four buttons sets shareWay, shares the same
     * image, text and link with a title of MyConst.shareTitleText plus the current invitation
     * code, then dismisses the popup.
     */
    private void showPopupWindow() {
        final SharePopupWindow popupWindow = new SharePopupWindow(getContext(), tv_stallsname);
        popupWindow.setCloseCrurentView(false);
        popupWindow.setTitle("分享");
        popupWindow.setContentString1("让更多的朋友一起来共享经验与人脉！");
        popupWindow.setContentString2("赚积分，赢现金券！");
        final String path = url;
        popupWindow.setShareBack(new SharePopupWindow.ShareBack() {
            @Override
            public void wxShare() {//微信
                // WeChat chat and QQ both record 3, so the server sees them as one channel.
                shareWay=3;
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener).withMedia(image)
                        .withText(contentText).withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText+ UserInfo.getInstance().getInvitationCode()).share();
                popupWindow.dismiss();
            }

            @Override
            public void wxFriendShare() {//朋友圈
                shareWay=1;
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).withMedia(image)
                        .withText(contentText).withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText+UserInfo.getInstance().getInvitationCode()).share();
                popupWindow.dismiss();
            }

            @Override
            public void qqZoneShare() {//qq空间
                shareWay=2;
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener).withMedia(image)
                        .withText(contentText).withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText+UserInfo.getInstance().getInvitationCode()).share();
                popupWindow.dismiss();
            }

            @Override
            public void qqShare() {//qq
                shareWay=3;
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener).withMedia(image)
                        .withText(contentText).withTargetUrl(path)
                        .withTitle(MyConst.shareTitleText+UserInfo.getInstance().getInvitationCode()).share();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Success maps shareWay to the reported channel: 1 stays 1, 2 stays 2, and any other value,
     * including the initial 0, becomes 3. Errors and cancels only show a toast and report nothing.
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            Log.e("plat","platform"+platform);
            if (1==shareWay){
                shareUp(1);
            }else if (2==shareWay){
                shareUp(2);
            }else {
                shareUp(3);
            }

            Toast.makeText(getActivity(),platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(),platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(),platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends the stored token, read through getSp with an empty default, and the channel number as
     * query parameters to MyConst.shareUp; the reply comes back to httpCallback under
     * SHARE_RESULT.
     */
    private void shareUp(int channel){
        RequestParams requestParams=new RequestParams(MyConst.shareUp);
        requestParams.addQueryStringParameter("token",""+getSp("token",""));
        requestParams.addQueryStringParameter("channel",""+channel);
        doHttp(requestParams,SHARE_RESULT,false);
    }
}
