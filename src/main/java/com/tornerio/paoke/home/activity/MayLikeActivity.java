/*
 * Lists companies recommended for a given company and lets the user follow a chosen subset in one
 * request, then offers sharing. Loaded companies all start selected in choiceFollow, which row
 * binding and item taps both read and change, and the follow button joins that selection into one
 * cpIds parameter. A follow response opens a share popup. Each share button records a channel in
 * shareWay, and the share listener reports that channel to the server. The screen closes with
 * RESULT_OK once that report returns, or at once when sharing fails or is cancelled.
 */
package com.tornerio.paoke.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.MayLikeModel;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.StringTools;
import com.tornerio.paoke.utils.ToastTools;
import com.tornerio.paoke.widget.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 您可能喜欢的公司
 */
@ContentView(R.layout.activity_may_like)
public class MayLikeActivity extends BaseActivity {
    /**
     * Tags that httpCallback uses to route each response.
     */
    private static final String MAY_LIKE = "MayLike";
    private static final String QUICK_FOLLOW = "quickFollow";
    private static final String FOLLOW_MUTIL = "followMutil";
    private static final String SHARE_RESULT = "shareResult";
    @ViewInject(R.id.maylikecompany)
    private ListView mayLikeListView;
    private PokerAdapter<MayLikeModel> mayLikeAdapter;
    private List<MayLikeModel> mayLikeData;
    /**
     * Ids of the companies currently selected for following; each row's icon is derived from
     * whether its id is in this list.
     */
    private List<String> choiceFollow;
    @ViewInject(R.id.back)
    private ImageView backimage;
    private String cpId;
    private boolean isNext = false;

    /**
     * Channel code set by the last share button: 1 for SHARE_MEDIA.WEIXIN_CIRCLE, 2 for
     * SHARE_MEDIA.QZONE, 3 for SHARE_MEDIA.WEIXIN or SHARE_MEDIA.QQ, and 0 until a button is
     * pressed.
     */
    private int shareWay = 0;
    /**
     * Share image created when the activity object is constructed and reused by all four share
     * actions.
     */
    UMImage image = new UMImage(this, MyConst.shareImage);

    @Event({R.id.back,R.id.follow})

    private void onClick(View viwe){

        switch (viwe.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.follow:
                quickFollow();
                break;

        }
    }


    private void quickFollow() {
        isNext =true;
        // Joins the selected ids with StringTools.spliceSting; when isNull rejects the result, a
        // toast is shown and no follow request is sent.
        String followString = StringTools.spliceSting(choiceFollow);
        if(isNull(followString)){
            ToastTools.showShortToast(this,"选择关注不能为空!");
        }else {
            startFollow(followString);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mayLikeData = new ArrayList<>();
        choiceFollow = new ArrayList<>();
        cpId = getIntent().getStringExtra("cpId");
        getMayLikeData();
        initView();
    }

    private void initView() {
        // The adapter starts without data; the MAY_LIKE response fills it through replaceAll.
        mayLikeAdapter = new PokerAdapter<MayLikeModel>(this, R.layout.activity_maylike_listview_item) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, MayLikeModel item) {
                helper.setText(R.id.company_name, item.getCpName());
                helper.setText(R.id.company_address, item.getAddress());
                // A reused row view shows this row's own choice.
                ((ImageView) helper.getView(R.id.is_choice)).setImageResource(choiceFollow.contains(item.getId())
                        ? R.drawable.icon_choose_selected : R.drawable.icon_circle);
            }
        };

        mayLikeListView.setAdapter(mayLikeAdapter);
        mayLikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changes the tapped row's icon directly, and convert yields the same icon if the
                // row is rebound later.
                ImageView imageView = (ImageView) view.findViewById(R.id.is_choice);
                // position indexes mayLikeData, which matches the adapter rows because replaceAll
                // is given that same list and no header rows are added.
                if (choiceFollow.contains(mayLikeData.get(position).getId())) {
                    // getId is passed to add on a String list, so it returns a String and remove
                    // works by value, dropping one matching entry.
                    choiceFollow.remove(mayLikeData.get(position).getId());
                    imageView.setImageResource(R.drawable.icon_circle);


                } else {
                    choiceFollow.add(mayLikeData.get(position).getId());
                    imageView.setImageResource(R.drawable.icon_choose_selected);
                }
            }
        });


    }

    private void getMayLikeData() {
        RequestParams params = new RequestParams(MyConst.recommend);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpId",cpId);
        doHttp(params, MAY_LIKE, true, true);
    }

    private void startFollow(String followString) {
        RequestParams params = new RequestParams(MyConst.quickFollow);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpIds", followString);
        doHttp(params, QUICK_FOLLOW, true, true);

    }

    /**
     * The popup is built with backimage, and each of its four share buttons sets shareWay, starts
     * a share and dismisses the popup.
     */
    private  void showPopupWindow() {
        final SharePopupWindow popupWindow = new SharePopupWindow(this,backimage);
        popupWindow.setTitle("关注成功");
        popupWindow.setContentString1("让更多的朋友一起来共享经验与人脉！");
        popupWindow.setContentString2("赚积分赢现金券！");

        final String path = MyConst.sharefocus;
        final String contentText = "【刨客】真牛X，同一客户，同一梦想，经验人脉，共赢共享！";
        popupWindow.setShareBack(new SharePopupWindow.ShareBack() {
            @Override
            public void wxShare() {
                // This target reports channel 3, as does the SHARE_MEDIA.QQ button below.
                shareWay = 3;
                // The target URL carries the current user's id, the title appends the user's
                // invitation code, and the outcome arrives in umShareListener.
                new ShareAction(MayLikeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(image).withText(contentText)
                        .withTargetUrl(path + "?userId=" + UserInfo.getInstance().getId()).withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode()).share();

                popupWindow.dismiss();
            }

            @Override
            public void wxFriendShare() {
                shareWay = 1;
                new ShareAction(MayLikeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(image).withText(contentText)
                        .withTargetUrl(path + "?userId=" + UserInfo.getInstance().getId()).withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode()).share();
                popupWindow.dismiss();
            }

            @Override
            public void qqZoneShare() {
                shareWay = 2;
                new ShareAction(MayLikeActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withMedia(image).withText(contentText)
                        .withTargetUrl(path + "?userId=" + UserInfo.getInstance().getId()).withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode()).share();

                popupWindow.dismiss();

            }

            @Override
            public void qqShare() {
                shareWay = 3;
                new ShareAction(MayLikeActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withMedia(image).withText(contentText)
                        .withTargetUrl(path + "?userId=" + UserInfo.getInstance().getId()).withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode()).share();

                popupWindow.dismiss();
            }
        });
    }


    /**
     * 分享完成上报服务器
     */
    private void shareUp(int channel) {
        RequestParams params = new RequestParams(MyConst.shareUp);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("channel", ""+channel);
        // The channel is sent as text; its response comes back tagged SHARE_RESULT, which closes
        // the screen.
        doHttp(params, SHARE_RESULT, false, true);
    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);

        if (tag.equals(MAY_LIKE)) {
            try {
                // Rows are appended without clearing, so each MAY_LIKE response adds to both the
                // list and the selection.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    MayLikeModel model = new MayLikeModel();
                    model.setContentWithJson(jsonArray.getJSONObject(i));

                    mayLikeData.add(model);
                    // Every loaded company is preselected, so pressing follow without changes
                    // follows all of them.
                    choiceFollow.add("" + model.getId());
                }

                mayLikeAdapter.replaceAll(mayLikeData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }  else if(tag.equals(QUICK_FOLLOW)){
            // Any QUICK_FOLLOW response opens the share popup, and the screen stays open until
            // sharing ends.
            showPopupWindow();
        }else if(tag.equals(SHARE_RESULT )){
            // Reached only after the shareUp report returns, so a successful share closes the
            // screen at that point.
            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics SDK
        // pairs the two calls.
        MobclickAgent.onPageStart("猜你喜欢");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("猜你喜欢");
        MobclickAgent.onPause(this);
    }

    private UMShareListener  umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("plat","platform"+platform);
            // Maps shareWay to the reported channel: 1 and 2 pass through, and anything else,
            // including 3 and the initial 0, reports 3. For example, the SHARE_MEDIA.QZONE button
            // sets 2, so shareUp(2) is sent.
            if (1 == shareWay){
                shareUp(1);
            }else if (2 == shareWay){
                shareUp(2);
            }else {
                shareUp(3);
            }
            Toast.makeText(MayLikeActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MayLikeActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // Failure and cancel both close the screen with RESULT_OK without reporting any
            // channel.
            setResult(RESULT_OK);
            finish();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            setResult(RESULT_OK);
            finish();
            Toast.makeText(MayLikeActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so it can pass the outcome from the external app
        // to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
