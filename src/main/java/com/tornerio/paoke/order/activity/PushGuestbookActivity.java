/*
 * Lets the user post, about the company passed in the "data" extra, either a graded praise entry
 * (type 1, score from the seekbar) or a paid text message (type 2, charged in points or PB).
 * Submitting in praise mode posts at once. Message mode first asks the server whether a pay
 * password is set, opens the password screen, and posts only once onActivityResult supplies pwd.
 * Every request goes through doHttp with a tag constant, and httpCallback switches on that tag.
 * After a successful post a share popup appears, and a share result, error or cancel ends the
 * activity with RESULT_OK.
 */
package com.tornerio.paoke.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.CheckPayPasseordActivity;
import com.tornerio.paoke.mine.wallet.activity.JifenRuleActivity;
import com.tornerio.paoke.utils.ToastTools;
import com.tornerio.paoke.widget.SharePopupWindow;
import com.tornerio.paoke.widget.ThumbTextSeekbar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：发布口碑与留言
 */
@ContentView(R.layout.activity_push_guestbook)
public class PushGuestbookActivity extends BaseActivity {
    @ViewInject(R.id.tv_companyname)
    private TextView tv_companyname;
    @ViewInject(R.id.tv_companyaddress)
    private TextView tv_companyaddress;
    @ViewInject(R.id.seekbar_root)
    private LinearLayout seekbarLayout;
    @ViewInject(R.id.textthumbSeekbar)
    private ThumbTextSeekbar textSeekbar;
    @ViewInject(R.id.input_root)
    private LinearLayout inputLayout;
    @ViewInject(R.id.edit_guestbook)
    private EditText editGuestbook;
    @ViewInject(R.id.liuyan_image)
    private ImageView liuyanImage;
    @ViewInject(R.id.koubei_image)
    private ImageView koubeiImage;
    @ViewInject(R.id.koubei_root)
    private LinearLayout koubeiRoot;
    @ViewInject(R.id.liuyan_root)
    private LinearLayout liuyanRoot;
    @ViewInject(R.id.rule)
    private TextView ruleTextView;

    @ViewInject(R.id.have_money)
    private TextView havemoneyText;
    @ViewInject(R.id.have_integral)
    private TextView haveintegralText;
    @ViewInject(R.id.change_integral_root)
    private RelativeLayout changeIntegralPayRoot;
    @ViewInject(R.id.change_pb_root)
    private RelativeLayout changepbPayRoot;
    @ViewInject(R.id.pay_money)
    private TextView usemoneyText;
    @ViewInject(R.id.use_integral)
    private TextView useIntegralText;
    /**
     * Current mode: 1 posts a graded praise entry, 2 posts a message; it decides what submit, the
     * rule link, publicPraiseHttp and the share popup do.
     */
    private int type = 1;
    private int payway = 1; // 1：积分   2：刨币
    /**
     * Company the post is about, read from the "data" extra in onCreate; init, every request and
     * the share links read from it, so it must be set before init runs.
     */
    private CompanysBean bean;
    /**
     * Tags passed to doHttp and matched in httpCallback to tell the replies apart.
     */
    private static final String PUBLIC_PRAISE = "publicPraise";
    private static final String LEAVE_MSG_FEE = "leaveMsgFee";
    private static final String CHECK_IS_SET_PAY_PASSWORD = "checkIsSetPayPassword";
    /**
     * Message fee in points and PB as reported by the leaveMsgFee reply; written into the fee
     * labels.
     */
    private int reqPoints, reqPB;
    /**
     * Pay password returned by the password screen; null until that screen returns, and checked by
     * publicPraiseHttp before a message is posted.
     */
    private String pwd;
    /**
     * Set by each share button and mapped in umShareListener.onResult to the channel sent to
     * shareUp: 1 and 2 pass through, any other value becomes 3.
     */
    private int shareWay; // 1分享到朋友圈   2分享到Q空间   3分享到微信好友或QQ好友
    private static final String CHECK_SIGN = "checkSign";
    private static final String SHARE_RESULT = "shareResult";
    /**
     * Share image built once when the activity instance is created and attached to every share.
     */
    UMImage image = new UMImage(PushGuestbookActivity.this, MyConst.shareImage);

    @Event(value = {R.id.submit, R.id.koubei_root, R.id.liuyan_root, R.id.change_pb_root, R.id.change_integral_root, R.id.rule})
    private void btnClick(View v) {
        switch (v.getId()) {
            // Praise posts need no payment, so they go out at once; messages start the
            // pay-password check, whose reply in httpCallback opens the password screen.
            case R.id.submit:
                if(type ==1) // 口碑
                    publicPraiseHttp();
                else
                    checkIsSethttp();
                break;
            // Switches back to praise mode: seekbar shown, text input hidden, scoring rules
            // linked.
            case R.id.koubei_root:
                setTitleText("发布口碑");
                type = 1;
                koubeiImage.setImageResource(R.drawable.image_koubei_selected);
                liuyanImage.setImageResource(R.drawable.image_liuyan_normal);
                seekbarLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                ruleTextView.setText(" 口碑评分规则");
                break;
            case R.id.liuyan_root:
                changePush();
                break;
            // Each pay option highlights itself and whitens the other, so exactly one looks
            // selected and payway matches it.
            case R.id.change_pb_root:
                payway = 2;  // 余额
                changeIntegralPayRoot.setBackgroundResource(R.color.white);
                changepbPayRoot.setBackgroundResource(R.drawable.button_blue);
                break;
            case R.id.change_integral_root:
                payway = 1; // 积分
                changeIntegralPayRoot.setBackgroundResource(R.drawable.button_blue);
                changepbPayRoot.setBackgroundResource(R.color.white);
                break;
            case R.id.rule:
                // The rule link opens the scoring rules in praise mode and the points rules in
                // message mode.
                if(type ==1)
                    openActivity(PinFenRuleActivity.class);
                else
                    openActivity(JifenRuleActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Enters message mode, shows the cached PB balance and points, and asks the server for the
     * current fee, whose reply fills the fee labels.
     */
    private void changePush() {
        setTitleText("发布留言");
        type = 2;
        koubeiImage.setImageResource(R.drawable.image_koubei_norma);
        liuyanImage.setImageResource(R.drawable.image_liuyan_selected);
        seekbarLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        ruleTextView.setText(" 积分规则");
        // The cast to long drops any fraction, so a balance of 12.7 shows as 12.
        havemoneyText.setText((long) UserInfo.getInstance().getBalance() + "刨币");
        haveintegralText.setText(UserInfo.getInstance().getPoints() + "积分");
        queryPushfee();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("发布口碑");
        // The caller must supply the company under "data"; init reads it right away.
        bean = (CompanysBean) getIntent().getSerializableExtra("data");
        init();
        // The "liuyan" extra opens the screen directly in message mode, after init so the company
        // labels are already filled.
        if (getIntent().getBooleanExtra("liuyan", false)) {
            changePush();
        }
        // Runs the sign check for this company; a plain "false" reply makes httpCallback call
        // signHttp.
        checkSignHttp();
    }

    /**
     * Builds the post from the company fields plus mode-specific values; in message mode it
     * returns without sending if the text or the pay password is missing.
     */
    private void publicPraiseHttp() {
        RequestParams params = new RequestParams(MyConst.publicPraise);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", bean.getCpName());
        params.addQueryStringParameter("address", bean.getAddress());
        params.addQueryStringParameter("longitude", "" + bean.getLongitude());
        params.addQueryStringParameter("latitude", "" + bean.getLatitude());
         params.addQueryStringParameter("type", "" + type);
        if(type == 1) {
            // The grade is the seekbar's thumb text, which the init listener keeps equal to the
            // progress.
            params.addQueryStringParameter("grade", textSeekbar.getThumbText());
        }else{ // 留言
            if(isNull(editGuestbook)){
                ToastTools.showShortToast(this,"请输入内容");
                return;
            }
            params.addQueryStringParameter("comment", editGuestbook.getText().toString().trim());
            // payway 1 charges points, 2 charges PB.
            params.addQueryStringParameter("payWay", "" + payway);
            if(isNull(pwd)){
                ToastTools.showShortToast(this,"请输入支付密码");
                return;
            }
            // The password goes as a body parameter while the other fields are query parameters.
            params.addBodyParameter("payPassword", pwd);
        }
        doHttp(params, PUBLIC_PRAISE, true, false);
    }

    /**
     * First step of a message post; the CHECK_IS_SET_PAY_PASSWORD reply decides whether the
     * password screen opens.
     */
    private void checkIsSethttp(){
        RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, CHECK_IS_SET_PAY_PASSWORD, true, false);
        Log.e("wx","检查是否设置了支付密码");
    }


    void checkSignHttp() {
        RequestParams params = new RequestParams(MyConst.checkSign);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", bean.getCpName());
        doHttp(params, CHECK_SIGN);
    }

    /**
     * Reports a completed share; channel is 1, 2 or 3 as mapped in umShareListener, and the
     * SHARE_RESULT reply closes the activity.
     */
    private void shareUp(int channel) {
        RequestParams params = new RequestParams(MyConst.shareUp);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("channel", "" + channel);
        doHttp(params, SHARE_RESULT);
    }


    /**
     * Fetches the message fee; the reply is handled under LEAVE_MSG_FEE.
     */
    private void queryPushfee() {
        RequestParams params = new RequestParams(MyConst.leaveMsgFee);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, LEAVE_MSG_FEE, false, true);
    }


    /**
     * Sends the sign for this company with its address, city and coordinates. Unlike the other
     * requests it calls x.http().get itself instead of doHttp, so its reply never reaches
     * httpCallback and is handled in the callback below.
     */
    private void signHttp() {
        RequestParams params = new RequestParams(MyConst.userSign);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", bean.getCpName());
        params.addQueryStringParameter("address", bean.getAddress());
        params.addQueryStringParameter("city", bean.getCity());
        params.addQueryStringParameter("longitude", "" + bean.getLongitude());
        params.addQueryStringParameter("latitude", "" + bean.getLatitude());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String sign) {
                // Only the logged copy has the literal "null" replaced by empty quotes; the raw
                // string is what gets parsed.
                Log.i("sign", sign.replaceAll("null", "\"\""));
                try {
                    JSONObject object = new JSONObject(sign);
                    // Code 422 shows the server's msg, opens the login screen with
                    // FLAG_ACTIVITY_CLEAR_TOP and closes this activity; any other code is ignored.
                    if (object.getInt("code") == 422) {
                        showToast(object.getString("msg"));
                        Intent intent = new Intent(PushGuestbookActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancels and completion are all ignored.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fills the company labels and wires the score seekbar.
     */
    private void init() {
        tv_companyname.setText(bean.getCpName());
        tv_companyaddress.setText(bean.getAddress());
        ruleTextView.setText(" 口碑评分规则");
        textSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // Mirrors the progress into the thumb text, which publicPraiseHttp sends as the grade.
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                textSeekbar.setThumbText("" + progress);
            }
        });
        // Set after the listener is attached so the starting score is written into the thumb text
        // through onProgressChanged.
        textSeekbar.setProgress(100);
    }

    /**
     * Receives doHttp replies and branches on the tag the request was sent with; super runs first.
     */
    @Override
    public void httpCallback(String json, String tag) {
        super.httpCallback(json, tag);
        switch (tag) {
            case PUBLIC_PRAISE:
                Log.e("wx" ,json);
                // The home-data refresh broadcast goes out for every reply to a post, before its
                // code is checked.
                Intent intent = new Intent("refreshHomeData");
                sendBroadcast(intent);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Code 1 means the post succeeded; any other code shows the server's msg.
                    if(jsonObject.getInt("code") ==1){
                        // For a message, the cached totals are lowered locally by a fixed amount
                        // for the chosen pay way, e.g. 12 points become 7 or 3 PB become 2; if the
                        // cached value is not above that amount only a shortage toast is shown.
                        if (type != 1){
                            if(payway == 1){
                                if(UserInfo.getInstance().getPoints()>5)
                                    UserInfo.getInstance().setPoints(UserInfo.getInstance().getPoints()- 5);
                                else
                                    showToast("积分不足");
                            }else{
                                if(UserInfo.getInstance().getBalance()>1)
                                    UserInfo.getInstance().setBalance(UserInfo.getInstance().getBalance()-1);
                                else
                                    showToast("刨币不足");
                            }
                        }

                        // Success opens the share popup and marks the result OK; the activity
                        // stays open until a share ends.
                        showPopupWindow();
                        setResult(RESULT_OK);
                    }else{
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case CHECK_SIGN:
                // Compared with the whole reply text, so only an exact "false" body triggers
                // signHttp.
                if (json.equals("false"))
                    signHttp();
                break;
            // Any reply to the share report, whatever its content, closes the activity with
            // RESULT_OK.
            case SHARE_RESULT:
                setResult(RESULT_OK);
                finish();
                break;
            case LEAVE_MSG_FEE:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Both keys must be present; a missing key throws before the labels are
                    // written, so they keep their previous text.
                    reqPoints = jsonObject.getInt("reqPoints");
                    reqPB = jsonObject.getInt("reqPB");
                    useIntegralText.setText(reqPoints + "积分");
                    usemoneyText.setText(reqPB + "刨币");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CHECK_IS_SET_PAY_PASSWORD:
                try {
                    int code =new JSONObject(json).getInt("code");
                    // Code 1 means a pay password exists: the password screen opens with request
                    // code 4, matched in onActivityResult; otherwise the user is told to set one.
                    if(code ==1){
                        Intent intent1 = new Intent(this, CheckPayPasseordActivity.class);
                        intent1.putExtra("aty",1);
                        startActivityForResult(intent1,4);
                    }else
                        showToast("请设置支付密码");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Builds the success popup anchored on the company name; wording and link base depend on type,
     * and every share targets that link plus "?cpId=" and the company id, titled with the share
     * title and the user's invitation code.
     */
    private void showPopupWindow(){
        final SharePopupWindow popupWindow = new SharePopupWindow(this, tv_companyname);
        String contentText;
        final String sharePath;
        if(type==1) {
            popupWindow.setTitle("发布成功");
            popupWindow.setContentString1("分享出去，人人都是大法官！");
            popupWindow.setContentString2("赚积分赢现金券！");
            sharePath = MyConst.shareScore;
            contentText = "在【刨客】，大家齐心让老赖翻船，珍爱货款，远离赖赖！";
        }else{
            popupWindow.setTitle("发布成功");
            popupWindow.setContentString1("让更多朋友看到我的留言，吐槽也是广告！");
            popupWindow.setContentString2("赚积分赢现金券！");
            sharePath = MyConst.shareleaveMsg;
            contentText = "我的客户我做主，爱怎么吐槽你管不着，不许用【刨客】QJ客户！";
        }
        final String shareText = contentText;
        // Each button sets shareWay, starts a share reporting to umShareListener, and dismisses
        // the popup.
        popupWindow.setShareBack(new SharePopupWindow.ShareBack() {
            @Override
            public void wxShare() {
                new ShareAction(PushGuestbookActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(sharePath+"?cpId="+bean.getId())
                        .withTitle(MyConst.shareTitleText+ UserInfo.getInstance().getInvitationCode())
                        .share();
                // WeChat friends and QQ friends both use 3, so they report the same channel.
                shareWay = 3 ; // 分享到微信好友
                popupWindow.dismiss();
            }

            @Override
            public void wxFriendShare() {
                new ShareAction(PushGuestbookActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(sharePath+"?cpId="+bean.getId())
                        .withTitle(MyConst.shareTitleText+ UserInfo.getInstance().getInvitationCode())
                        .share();
                shareWay = 1 ; // 分享到朋友圈
                 popupWindow.dismiss();
            }

            @Override
            public void qqZoneShare() {
                shareWay = 2 ; // 分享到Q空间
                new ShareAction(PushGuestbookActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(sharePath+"?cpId="+bean.getId())
                        .withTitle(MyConst.shareTitleText+ UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }

            @Override
            public void qqShare() {
                shareWay = 3 ; // 分享到QQ好友
                new ShareAction(PushGuestbookActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(sharePath+"?cpId="+bean.getId())
                        .withTitle(MyConst.shareTitleText+ UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Success reports the channel via shareUp and leaves closing to that reply; error and cancel
     * close at once with RESULT_OK.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("wx", "platform" + platform);
            if (1 == shareWay) { // 微信朋友圈
                shareUp(1);
            } else if (2 == shareWay) { //Q空间
                shareUp(2);
            } else { //微信好友 qq 好友
                shareUp(3);
            }
            Toast.makeText(PushGuestbookActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(PushGuestbookActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(PushGuestbookActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI before the password screen's request 4 is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 4) {
            // The password is stored before the post is re-run, so publicPraiseHttp finds it in
            // message mode.
            pwd = data.getStringExtra("pwd");
            publicPraiseHttp();

        }
    }


}
