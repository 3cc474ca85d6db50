/*
 * Publishes a help request (type 1) or a help offer (type 2) for the company passed in the
 * launching intent and, for a request, pays for it before sharing. onCreate sets up the form, then
 * the submit button runs jumpPay, which checks the form and sends one publish call; every reply
 * comes back through httpCallback, which picks a branch by the tag string given to doHttp. A
 * published request stores its server id in releaseBean and then pays either from the in-app
 * balance (pbhttp, the password screen, then pbpayHttp) or through an outside channel (otherHttp,
 * then the payment activity on request code 5). isRepay marks a published but unpaid request, so a
 * later submit only retries payment and the back button asks before leaving. After success a share
 * popup opens, and the share callbacks report the channel to the server and close the screen.
 */
package com.tornerio.paoke.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.ReleaseBean;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.login.activity.LoginActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.wallet.activity.CheckPayPasseordActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.tornerio.paoke.mine.wallet.activity.SetPayPasswordActivity;
import com.tornerio.paoke.utils.MapUtils;
import com.tornerio.paoke.widget.CustomDialog;
import com.tornerio.paoke.widget.SharePopupWindow;
import com.tornerio.paoke.widget.ThumbTextSeekbar;
import com.pingplusplus.android.PaymentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_release_search)
public class ReleaseSearchActicity extends BaseActivity {
    /**
     * Same value as the request code that the need_pay_root click uses to open the voucher picker,
     * and that onActivityResult checks before reading couponId.
     */
    public static final int use_voucher = 3;
   /**
    * Set to "1" when the pay-password check answers; showDialog passes it to the set-password
    * screen.
    */
   private String isSet;
    @ViewInject(R.id.chagne_down)
    private ImageView downImage;
    @ViewInject(R.id.change_online)
    private RelativeLayout onlineLayout;
    @ViewInject(R.id.business_card)
    private TextView business_tv;
    @ViewInject(R.id.experience)
    private TextView experience_tv;
    @ViewInject(R.id.other)
    private TextView other_tv;
    @ViewInject(R.id.textThumbSeekbar1)
    ThumbTextSeekbar textSeekbar;
    @ViewInject(R.id.tv_companyname)
    TextView tv_companyname;
    @ViewInject(R.id.et_price)
    EditText et_price;
    @ViewInject(R.id.et_content2)
    EditText et_content2;
    @ViewInject(R.id.tv_companyaddress)
    TextView tv_companyaddress;
    @ViewInject(R.id.effective_date)
    ThumbTextSeekbar dataSeekbar;
    @ViewInject(R.id.edit_content)
    private EditText et_content;
    @ViewInject(R.id.ly_base_back)
    private LinearLayout backLayout;
    @ViewInject(R.id.need_pay_root)
    private RelativeLayout needPayLayout;
    @ViewInject(R.id.pay_label)
    TextView paylabelText;
    @ViewInject(R.id.ll_koubei)
    LinearLayout ll_koubei;
    @ViewInject(R.id.ll_notkoubei)
    LinearLayout ll_notkoubei;
    @ViewInject(R.id.pay_money)
    private TextView nendPayTextView;
    @ViewInject(R.id.counid)
    private TextView couponText;
    @ViewInject(R.id.pay_way_root)
    private LinearLayout payWayRoot;
    /**
     * Face value of the voucher from the rl_coupons picker (request code 2). The price field's
     * focus-out check resets it to 0 when it is above 20% of the amount.
     */
    private double coupon;
    /**
     * Id of the voucher picked through the payable row (request code 3). When it is set, the
     * payable text is the price less the voucher, and both payment calls send it as couponId.
     */
    private String couponId;
    @ViewInject(R.id.surplus_day)
    private TextView surplusText;
    @ViewInject(R.id.btn_submit)
    private TextView submitTxetView;
    @ViewInject(R.id.alipay_icon)
    private ImageView alipayImage;
    @ViewInject(R.id.wxpay_icon)
    private ImageView wxpayImage;
    @ViewInject(R.id.bankpay_icon)
    private ImageView bankpayImage;
    @ViewInject(R.id.pbpay_icon)
    private ImageView pbpayImage;
    @ViewInject(R.id.fencheng_text)
    private TextView fenchengText;
	/**
	 * Request tags: doHttp hands each one back as the tag argument of httpCallback, whose switch
	 * uses it to pick the reply handler.
	 */
	private static final String sign = "sign";
	private static final String checkSign = "checkSign";
	private static final String queryContent = "queryContent";
	private static final String publishRequire = "publishRequire";
	private static final String otherpay = "otherpay";
	private static final String checkIsSetPayPassword = "checkIsSetPayPassword";
    private static final String shareResult = "shareResult";
    /**
     * Filled in init in the order WeChat, Alipay, bank, balance, so a list index is also the
     * pay-way code kept in lastPayWay.
     */
    private ArrayList<ImageView> mageViewList;
  	private static final String publishSupply = "publishSupply";
  	private static final String publicPraise = "publicPraise";
	private static final String pbpay = "pbpay";
	/**
	 * Company taken from the intent's "data" extra, or from the picker result on request code 1.
	 * It supplies the name, address, city and coordinates for the publish calls and the id for the
	 * share link.
	 */
	CompanysBean bean;
	/**
	 * 1 for a request, 2 for an offer, read from the intent with 0 as the default. init configures
	 * the screen only for 1 and 2, and jumpPay does nothing when it is 3.
	 */
	private int type;
    @ViewInject(R.id.stop_date)
    private TextView stopDate;
	private String datestring;// 任务截止日期
	/**
	 * Amount actually charged: the payable text with its suffix removed, so the price less any
	 * voucher. It is parsed in jumpPay, sent as amount, and compared with the balance in pbhttp.
	 */
	private double paymoney;
    /**
     * Created only when the publishRequire reply arrives. Its id is the requireId that otherHttp
     * and pbpayHttp send, so payment always follows a publish reply.
     */
    private ReleaseBean releaseBean;

	/**
	 * Seekbar progress in days, 0 to 60. jumpPay rejects 0 and getTaskDate adds it to today.
	 */
	private long days;
	private static final String pbPayment = "pbPayment";
	// 0微信，1支付宝，2银联，3刨币
	private int lastPayWay = -1;

	/**
	 * Epoch seconds when the price field last lost focus holding a value. waittime is measured
	 * from here to the moment payment starts, for the analytics event.
	 */
	private int duration = 0;
	private int waittime = 0;
	private String content;
	private String priceDoc;
    @ViewInject(R.id.ll_rule)
    RelativeLayout ll_rule;
    @ViewInject(R.id.ll_profit_sharing)
	LinearLayout ll_profit_sharing;
	/**
	 * Set to 1 before the password screen opens. When the screen returns, 0 would route the
	 * password to pbPaymentHttp and any other value routes it to pbpayHttp.
	 */
	private int aty;
	GeoCoder mSearch = null;
    /**
     * Index of the highlighted offer option, 0 to 2, or -1 before the first changeRadio. The
     * publish calls send it as offer plus one, so index 0 is sent as "1".
     */
    private int lastchange = -1;
    /**
     * Set by each share button before or after sharing. The share listener sends 1 or 2 as they
     * are and anything else as 3.
     */
    private int shareWay;
    @ViewInject(R.id.ll_tips)
    LinearLayout ll_tips;
    @ViewInject(R.id.rl_coupons)
    RelativeLayout rl_coupons;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    /**
     * Starts in the online mode. changeLineOrDown flips it, and the publish calls send it as
     * isLine "1" or "0".
     */
    private boolean isOnline = true;
    BaiduMap mBaiduMap;
    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_shouye_mark2x);
    @ViewInject(R.id.ll_profit_sharing)
    private LinearLayout profitSahringLayout;
    /**
     * Picture attached to all four share actions, loaded from a remote address when the field is
     * initialized.
     */
    UMImage image = new UMImage(ReleaseSearchActicity.this, "http://app.example/share.png");
    /**
     * True from a successful publishRequire reply until payment succeeds. While it is set, submit
     * only retries payment and the back button shows the cancel dialog instead of closing.
     */
    private boolean isRepay = false;
    /**
     * True only when back is pressed while a payment is pending. showCancelPay uses it to choose
     * the "leave" wording and to let its confirm button finish the screen.
     */
    private boolean isLeave = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first: it reads type and bean from the intent, and queryContent sends
        // type.
        init();
        initDateSeekbar();
        queryContent();
        // With lastchange still -1, changeRadio resets the "other" option and highlights the first
        // one, which becomes the default offer.
        changeRadio(0);
    }


    /**
     * Moves the checked icon to the chosen pay way. It restores the normal icon of the previous
     * choice, then sets the selected icon of the new one. With lastPayWay at -1 the first loop
     * matches nothing. Example: going from 1 to 3 turns Alipay back to normal and marks the
     * balance icon.
     */
    private void changePayWay(int payway) {
        // Same order as mageViewList, so index i is the normal icon of way i.
        int imagenormal[] = new int[]{R.drawable.wxpay_normal, R.drawable.alipay_normal, R.drawable.bankpay_normal, R.drawable.logo_normal};
        for (int i = 0; i < mageViewList.size(); i++) {
            if (lastPayWay == i) {
                mageViewList.get(lastPayWay).setImageResource(imagenormal[i]);
                break;
            }
        }

        // Updated between the two loops so the next call resets this choice.
        lastPayWay = payway;
        int imageselect[] = new int[]{R.drawable.wxpay_selected, R.drawable.alipay_select, R.drawable.yinlian_selected, R.drawable.logo_selected};
        for (int i = 0; i < mageViewList.size(); i++) {
            if (payway == i) {
                mageViewList.get(payway).setImageResource(imageselect[i]);
                break;
            }
        }
    }

    /**
     * Wires the form: pay-way icons, intent data, per-type labels and visibility, and the price
     * field's watcher and focus listener.
     */
    private void init() {
        BackClickListener listener = new BackClickListener();
        // Stays disabled until the price watcher sees text, so a voucher cannot be picked for an
        // empty amount.
        needPayLayout.setEnabled(false);
        editAddKeyListener(et_price, 1);
        editAddKeyListener(et_content, 2);
        mageViewList = new ArrayList<>();
        mageViewList.add(wxpayImage);
        mageViewList.add(alipayImage);
        mageViewList.add(bankpayImage);
        mageViewList.add(pbpayImage);
        // Needed straight away: its name and address are read a few lines below.
        bean = (CompanysBean) getIntent().getSerializableExtra("data");
        type = getIntent().getIntExtra("type", 0);
        // Request mode: reward label and hint, pay-way and payable rows shown, profit-sharing link
        // hidden.
        if (type == 1) {
        	paylabelText.setText("悬赏金额:");
            setTitleText("发布寻找帮助", listener);
            et_price.setHint("（建议20-200刨币），1刨币=1人民币");
            fenchengText.setVisibility(View.GONE);
            payWayRoot.setVisibility(View.VISIBLE);
            needPayLayout.setVisibility(View.VISIBLE);
        }
        // Offer mode: no payment here, so the pay-way and payable rows are hidden.
        if (type == 2) {
            setTitleText("发布提供帮助", listener);
            paylabelText.setText("酬金金额:");
            profitSahringLayout.setVisibility(View.GONE);
            et_price.setHint("（建议100-2000刨币，1刨币=1人民币）");
            payWayRoot.setVisibility(View.GONE);
            needPayLayout.setVisibility(View.GONE);
        }

        tv_companyname.setText(bean.getCpName());
        tv_companyaddress.setText(bean.getAddress());

        et_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The payable row is clickable only while an amount is entered; its text mirrors
                // et_price, suffix included, less the voucher picked through it.
                if (s.length() <= 0) {
                    needPayLayout.setEnabled(false);
                } else {
                    needPayLayout.setEnabled(true);
                }
                // Without a picked voucher, or with an empty field, the payable text is the price
                // text unchanged. Otherwise both texts have the suffix removed before BigDecimal
                // subtracts them.
                if (isNull(couponId) || s.length() <= 0) {
                    nendPayTextView.setText(getStr(et_price));
                } else {
                    nendPayTextView.setText(new BigDecimal(getStr(et_price).replace("刨币", ""))
                            .subtract(new BigDecimal(getStr(couponText).replace("刨币", ""))).stripTrailingZeros().toPlainString() + "刨币");
                }
            }
        });

        // The field holds a bare number while focused and "N刨币" otherwise. Every place that reads
        // it removes the suffix before parsing.
        et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (getStr(et_price) != null) {
                        et_price.setText(getStr(et_price).replace("刨币", ""));
                    }
                } else {
                    if (!"".equals(getStr(et_price))) {
                        // Runs before the suffix is added back, so the text is still a bare number
                        // here.
                        double changePrice = Double.parseDouble(getStr(et_price));
                        // Voucher cap of 20% of the amount. For a price of 50 the cap is 10, so a
                        // voucher of 15 is dropped and its label reset.
                        if (changePrice * 0.2 < coupon) {
                            showToast("使用的代金券面额不能超过付款金额的20%");
                            tv_coupon.setText("未使用");
                            coupon = 0;
                        }
                        // Start of the waiting time reported when payment begins.
                        duration = (int) (System.currentTimeMillis() / 1000);
                    }

                    if (!getStr(et_price).equals("")) {
                        et_price.setText(getStr(et_price) + "刨币");
                    }
                }
            }
        });

    }

    /**
     * Single-choice highlight over the three offer labels. The old choice goes back to the normal
     * drawable and the new one gets the selected drawable. A lastchange of -1 or 2 resets the
     * "other" label. setCompoundDrawables draws using each drawable's bounds, so every drawable
     * has them set to its own size first.
     */
    private void changeRadio(int index) {
        if (lastchange == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_radio_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            business_tv.setCompoundDrawables(null, drawable, null, null);
        } else if (lastchange == 1) {
            Drawable drawable1 = getResources().getDrawable(R.drawable.icon_radio_normal);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            experience_tv.setCompoundDrawables(null, drawable1, null, null);
        } else {
            Drawable drawable2 = getResources().getDrawable(R.drawable.icon_radio_normal);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            other_tv.setCompoundDrawables(null, drawable2, null, null);
        }

        // Stored before drawing so the next call knows which label to reset and the publish calls
        // know the offer.
        lastchange = index;
        if (index == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_radio_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 设置图片参数
            business_tv.setCompoundDrawables(null, drawable, null, null);
        } else if (index == 1) {
            Drawable drawable1 = getResources().getDrawable(R.drawable.icon_radio_selected);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            experience_tv.setCompoundDrawables(null, drawable1, null, null);
        } else {
            Drawable drawable2 = getResources().getDrawable(R.drawable.icon_radio_selected);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            other_tv.setCompoundDrawables(null, drawable2, null, null);
        }
    }

    /**
     * Sets up the validity seekbar: each change updates the thumb label, days, the end date and
     * the remaining-days text.
     */
    private void initDateSeekbar() {
        dataSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean user) {
                dataSeekbar.setThumbText(progress + "");
                days = progress;
                getTaskDate();
                surplusText.setText(days + "");

            }
        });
        // Limits the task to 60 days.
        dataSeekbar.setMax(60);
        dataSeekbar.setVisebleScopeRoot(false);
        dataSeekbar.setProgress(7);
        // 默认任务日期为7天
    }

    /**
     * Turns days into an end date as today plus days times 86,400,000 ms. days is a long, so the
     * product is computed in long arithmetic. Example: 7 days gives the yyyy-MM-dd date one week
     * ahead, which both publish calls send as taskDate.
     */
    private void getTaskDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long datelong = System.currentTimeMillis() + days * 24 * 60 * 60
                * 1000;
        datestring = formatter.format(datelong);
        stopDate.setText(datestring);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the share SDK so its share callbacks can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result 1: a new company was picked. The labels are refreshed and the
        // map is cleared and redrawn at the new coordinates.
        if (requestCode == 1 && resultCode == 1) {
            bean = (CompanysBean) data.getExtras().get("data");
            tv_companyname.setText(bean.getCpName());
            tv_companyaddress.setText(bean.getAddress());
            mBaiduMap.clear();
            LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
            MapUtils.overView(this, bean.getCount(), 0, R.drawable.iconfont_shouye_7_2x, mBaiduMap, latLng);
        }

        // Request code 2: voucher from the rl_coupons picker. Only the value is kept, for the 20%
        // check.
        if (requestCode == 2 && resultCode == 2) {
            coupon = Double.parseDouble(data.getStringExtra("price"));
            tv_coupon.setText(coupon + " 刨币");
        }

        if (requestCode == 0 && resultCode == 2) {
            finish();
        }
        // Request code 3: voucher from the payable row. Its id is kept for payment and the payable
        // text is recomputed.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            couponId = data.getStringExtra("couponId");
            String voucher = data.getStringExtra("price");
            couponText.setText(voucher + "刨币");
            // The amount and the voucher may be decimals; trailing zeros are dropped. For 100 and a
            // 20 voucher the payable text becomes 80刨币, for 100.5 it becomes 80.5刨币.
            nendPayTextView.setText(new BigDecimal(et_price.getText().toString().replace("刨币", ""))
                    .subtract(new BigDecimal(voucher)).stripTrailingZeros().toPlainString() + "刨币");
        }

        // Request code 4 comes from the password screen. "finish" set to true means the user
        // backed out, so the order stays unpaid and the dialog shows the failure wording.
        // Otherwise the returned password is sent.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            boolean isfinish = data.getBooleanExtra("finish", false);
            if (isfinish) {
                isRepay = true;
                isLeave = false;
                showCancelPay();
            } else {
                if (aty == 0) {
                    pbPaymentHttp(data.getStringExtra("pwd"));
                } else {
                    pbpayHttp(data.getStringExtra("pwd"));
                }
            }
        }
        // Request code 5 comes from the payment activity. Only "success" clears isRepay,
        // broadcasts the list refresh and closes the screen. "fail" and "cancel" keep the order in
        // retry state.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            data.getExtras().getString("error_msg");
            data.getExtras().getString("extra_msg");
            if (result.equals("success")) {
                showToast("支付成功");
                submitTxetView.setText("提交");
                isRepay = false;

                showPopupWindow();

                Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();

            } else if (result.equals("fail")) {
                showCancelPay();
                isRepay = true;
                isLeave = false;
                submitTxetView.setText("继续支付");
                showToast("支付失败");

            } else if (result.equals("cancel")) {
                showCancelPay();
                isRepay = true;
                isLeave = false;
                submitTxetView.setText("继续支付");
                showToast("取消支付");
            }
        }

    }

    /**
     * Fetches the hint texts for the current type. The reply replaces the price hint set in init.
     */
    void queryContent() {
        RequestParams params = new RequestParams(MyConst.queryDocument);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("type", "" + type);
        doHttp(params, queryContent);

    }

    /**
     * Asks the server for a charge for the published request on the given channel ("wx", "alipay"
     * or "upacp"). The whole reply goes to the payment activity in the otherpay branch.
     */
    private void otherHttp(String channel) {
        RequestParams params = new RequestParams(MyConst.payDeposit);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("requireId", releaseBean.getId());
        params.addQueryStringParameter("channel", channel);
        params.addQueryStringParameter("amount", "" + paymoney);
        if (!isNull(couponId)){
            params.addQueryStringParameter("couponId", couponId);
            Log.e("wx",couponId);
        }
        Log.e("wx",params.toString());
        doHttp(params, otherpay);

    }

    /**
     * Balance payment that takes the sheet id and the amount from the launching intent, not from
     * this form. It is reached only when aty is 0.
     */
    void pbPaymentHttp(String pwd) {
        RequestParams params = new RequestParams(MyConst.pbPayment);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", getIntent().getStringExtra("requireId"));
        params.addQueryStringParameter("channel", "paobi_balance");
        params.addQueryStringParameter("amount", getIntent().getStringExtra("amount"));
        params.addBodyParameter("payPassword", pwd);
        doHttp(params, pbPayment);
        Log.e("pay", params.getUri());
    }

    /**
     * Reports which channel a share used. Its reply, in the shareResult branch, closes the screen.
     */
    private void shareUp(int channel) {
        RequestParams params = new RequestParams(MyConst.shareUp);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("channel", "" + channel);
        doHttp(params, shareResult,false,true);
    }

    /**
     * Balance payment gate. The amount must not exceed the user's balance before the pay-password
     * check is sent. Example: paying 80 with a balance of 50 shows the low-balance toast and sends
     * nothing.
     */
    private void pbhttp() {
        if (paymoney <= UserInfo.getInstance().getBalance()) {
            RequestParams params = new RequestParams(MyConst.checkIsSetPayPassword);
            params.addQueryStringParameter("token", "" + getSp("token", ""));
            doHttp(params, checkIsSetPayPassword,true,false);
        } else {
            showToast("您的刨币余额不足，请选择其他支付方式");
        }

    }

    /**
     * Balance payment of the published request. The amount and password go in the body, the rest
     * in the query string. A reply with code 1 counts as paid.
     */
    private void pbpayHttp(String pwd) {
        RequestParams params = new RequestParams(MyConst.pbPaymentDeposit);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("requireId", releaseBean.getId());
        params.addQueryStringParameter("channel", "paobi_balance");
        params.addBodyParameter("amount", "" + paymoney);
        if (!isNull(couponId)){
            params.addQueryStringParameter("couponId", couponId);
            Log.e("wx",couponId);
        }
        params.addBodyParameter("payPassword", pwd);
        doHttp(params, pbpay,true,false);
    }

	/**
	 * Publishes a help request with the company data, end date, online flag, offer option, note
	 * and price without the suffix. The reply carries the requireId that payment needs.
	 */
	void publishRequireHttp() {

		RequestParams params = new RequestParams(MyConst.publishRequire);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("cpName", bean.getCpName());
		params.addQueryStringParameter("city", bean.getCity());
        params.addQueryStringParameter("address", bean.getAddress());
		params.addQueryStringParameter("longitude", "" + bean.getLongitude());
		params.addQueryStringParameter("latitude", "" + bean.getLatitude());
		params.addQueryStringParameter("taskDate", getStr(stopDate));
        if(isOnline){
            params.addQueryStringParameter("isLine", "1");
        } else {
            params.addQueryStringParameter("isLine", "0");
        }
        // Offer index shifted by one. -1 falls back to "1", the same value as the first option.
        if (lastchange != -1) {
            params.addQueryStringParameter("offer", lastchange + 1 + "");
        } else {
            params.addQueryStringParameter("offer", "1");
        }
		params.addQueryStringParameter("content", getStr(et_content));
		params.addQueryStringParameter("price", getStr(et_price).replaceAll("刨币",""));
		doHttp(params, publishRequire);
        Log.e("params","params="+params);
	}
	
	/**
	 * Publishes a help offer with the same fields as a request except city. No payment follows it.
	 */
	void publishSupplyHttp() {

		RequestParams params = new RequestParams(MyConst.publishSupply);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("cpName", bean.getCpName());
		params.addQueryStringParameter("address", bean.getAddress());
		params.addQueryStringParameter("longitude", "" + bean.getLongitude());
		params.addQueryStringParameter("latitude", "" + bean.getLatitude());
		params.addQueryStringParameter("taskDate", stopDate.getText().toString());
        if(isOnline){
            params.addQueryStringParameter("isLine", "1");
        } else {
            params.addQueryStringParameter("isLine", "0");
        }
        if (lastchange != -1) {
            params.addQueryStringParameter("offer", lastchange + 1 + "");
        } else {
            params.addQueryStringParameter("offer", "1");
        }
		params.addQueryStringParameter("content", getStr(et_content));
		params.addQueryStringParameter("price", getStr(et_price).replaceAll("刨币",""));
		doHttp(params, publishSupply);
	}



	/**
	 * Asks whether the user already has a sign record for the company. A reply of exactly "false"
	 * triggers signHttp.
	 */
	void checkSignHttp() {
		RequestParams params = new RequestParams(MyConst.checkSign);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("cpName", getStr(tv_companyname));
		doHttp(params, checkSign,false,true);
	}

	/**
	 * Creates the sign record. It uses its own callback instead of httpCallback and acts only on
	 * code 422, which clears the stack back to the login screen and closes this one.
	 */
	void signHttp() {
		RequestParams params = new RequestParams(MyConst.userSign);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("cpName", getStr(tv_companyname));
		params.addQueryStringParameter("address", getStr(tv_companyaddress));
        params.addQueryStringParameter("city", bean.getCity());
        params.addQueryStringParameter("longitude",bean.getLongitude() + "");
        params.addQueryStringParameter("latitude", bean.getLatitude() + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.i("sign", result.replaceAll("null", "\"\""));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 422) {
                        showToast(jsonObject.getString("msg"));
                        Intent intent = new Intent(ReleaseSearchActicity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Handles replies to every doHttp call made here, after the base class has seen them, by the
     * tag given to the request.
     */
    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            // Supplies the hint texts. On a parse error the earlier hints stay.
            case queryContent:
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    content = jsonObj.getString("content");
                    priceDoc = jsonObj.getString("priceDoc");
                    et_content.setHint(content);
                    et_price.setHint(priceDoc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case checkSign:
                if (jsonString.equals("false")) {
                    signHttp();
                }
                break;
            // The sign check runs on every successful publish. releaseBean is then built from the
            // form, and isRepay is set before payment starts, so a failed payment is retried
            // without publishing again.
            case publishRequire:
            	
            	checkSignHttp();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    releaseBean = new ReleaseBean();
                    releaseBean.setPrice(Double.parseDouble(getStr(et_price).replaceAll("刨币","")));
                    releaseBean.setCpName(bean.getCpName());
                    releaseBean.setContent(getStr(et_content));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    releaseBean.setCreateDate(sdf.format(new Date()));
                    releaseBean.setTaskDate(getStr(stopDate));
                    releaseBean.setIsClose("0");
                    releaseBean.setIsPay("0");
                    releaseBean.setId(jsonObject.getString("requireId"));
                    isRepay = true;
                    // Same channel choice as the retry branch of jumpPay.
                    if (lastPayWay == 3) {
                        pbhttp();
                    } else if (lastPayWay == 0) {
                        otherHttp("wx");
                    } else if (lastPayWay == 1) {
                        otherHttp("alipay");
                    } else {
                        otherHttp("upacp");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // An offer needs no payment. The home list is told to refresh and the share popup
            // opens. The screen closes later through the share callbacks.
            case publishSupply:
            	Intent intent = new Intent("refreshHomeData");
                sendBroadcast(intent);
            	checkSignHttp();
            	 showPopupWindow();
            	 setResult(RESULT_OK);
                break;
            case publicPraise:
            	checkSignHttp();
            	setResult(RESULT_OK);
            	finish();
                break;
            // Reply to the pay-password check. Code 1 opens the password screen on request code 4.
            // Any other code keeps the order in retry state and asks the user to set a password.
            // Either way the analytics event gets the seconds since the price was entered, for
            // example 45 when payment starts 45 s after focus left the field.
            case checkIsSetPayPassword:
                aty = 1;
                isSet = "1";
                waittime = (int) (System.currentTimeMillis() / 1000 - duration);
                Map<String, String> map_value = new HashMap<String, String>();
                map_value.put("waittime", "从输入了金额到离开支付的时间");
                MobclickAgent.onEventValue(this, "waittime", map_value, waittime);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Log.e("wx", jsonString);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        Intent intent1 = new Intent(this, CheckPayPasseordActivity.class);
                        intent1.putExtra("aty", aty);
                        startActivityForResult(intent1, 4);
                    } else {
                        submitTxetView.setText("继续支付");
                        showToast("请设置支付密码");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Reply to otherHttp. The button switches to "continue paying" before the payment
            // activity opens, so returning without success leaves a retry path.
            case otherpay:
                isRepay = true;
                submitTxetView.setText("继续支付");
                Intent intent1 = new Intent("refreshHomeData");
                sendBroadcast(intent1);
                waittime = (int) (System.currentTimeMillis() / 1000 - duration);
                Map<String, String> map_value1 = new HashMap<String, String>();
                map_value1.put("waittime", "从输入了金额到离开支付的时间");
                map_value1.put("time", waittime + "");
                MobclickAgent.onEventValue(this, "waittime", map_value1, waittime);
                Intent i = new Intent(this, PaymentActivity.class);

                i.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonString);
                startActivityForResult(i, 5);
                break;
            // Balance payment reply. Only code 1 counts as paid: the order leaves retry state and
            // the share popup opens.
            case pbpay:

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        isRepay = false;
                        Intent intent2 = new Intent("refreshHomeData");
                        sendBroadcast(intent2);
                        showPopupWindow();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Last step of the share path: the server has logged the share, so the screen returns
            // RESULT_OK and closes.
            case shareResult:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出窗
     */
    private void showPopupWindow() {
        final SharePopupWindow popupWindow = new SharePopupWindow(ReleaseSearchActicity.this, et_content);

        //设置弹窗标题及内容（当弹窗为支付成功时可设置不同的标题及内容）
        if (type == 1) {
        	  popupWindow.setTitle("支付成功");
              popupWindow.setContentString1("赶紧分享给好友，让更多身边高手帮助您！");
              popupWindow.setContentString2("赚积分，赢现金券！");
		}
        String path = "" ;
        String contentText = "" ;
        if (type == 1) {
			path = MyConst.shareRequire + "?cpId=" + bean.getId();
	        contentText =  "我用【刨客】，悬赏了重金！期待您分享人脉、经验！" ;
		}else {
			path = MyConst.shareSupply + "?cpId=" + bean.getId();
	        contentText =  "在【刨客】，分享经验与人脉，相同的客户不同的玩法，我是高手！" ;
		}
           final String  shareText = contentText ;
           final String  shareUrl = path ;
        //实现分享接口
        popupWindow.setShareBack(new SharePopupWindow.ShareBack() {
            @Override
            public void wxShare() {
                new ShareAction(ReleaseSearchActicity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(shareUrl)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                // Kept for the share listener. The listener reports 1 and 2 as they are and any
                // other value as 3.
                shareWay = 3;
                popupWindow.dismiss();
            }

            @Override
            public void wxFriendShare() {
                new ShareAction(ReleaseSearchActicity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(shareUrl)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                shareWay = 1;
                popupWindow.dismiss();
            }

            @Override
            public void qqZoneShare() {
                shareWay = 2;
                new ShareAction(ReleaseSearchActicity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(shareUrl)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }

            @Override
            public void qqShare() {
                shareWay = 3;
                new ShareAction(ReleaseSearchActicity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                        .withMedia(image)
                        .withText(shareText)
                        .withTargetUrl(shareUrl)
                        .withTitle(MyConst.shareTitleText + UserInfo.getInstance().getInvitationCode())
                        .share();
                popupWindow.dismiss();
            }

        });
    }

    /**
     * Share outcome. Success reports the channel, and the server reply closes the screen. Error
     * and cancel close it at once with RESULT_OK.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("wx", "platform" + platform.name() + ":" + SHARE_MEDIA.WEIXIN_CIRCLE);

            if (1 == shareWay) {
                shareUp(1);
            } else if (2 == shareWay) {
                shareUp(2);
            } else {
                shareUp(3);
            }

            Toast.makeText(ReleaseSearchActicity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ReleaseSearchActicity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ReleaseSearchActicity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    };


    /**
     * Bound by the view-injection framework to all listed ids, so every click on them goes through
     * this switch.
     */
    @Event({R.id.rl_coupons, R.id.wxpay_root, R.id.alipay_root, R.id.bankpay_root, R.id.powkerpay_root, R.id.btn_submit, R.id.business_card, R.id.experience, R.id.other, R.id.chagne_down, R.id.change_online_bnt, R.id.need_pay_root, R.id.biaozhun_text, R.id.fencheng_text,R.id.ll_profit_sharing})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_coupons:
                // A voucher can be picked only after an amount is entered. The picker receives the
                // amount without the suffix.
                if (isNull(et_price)) {
                    showToast("请先输入金额");
                    return;
                }
                Intent intent1 = new Intent(this, MyCouponActivity.class);
                intent1.putExtra("aty", 1);
                intent1.putExtra("price", getStr(et_price).replaceAll("刨币", ""));
                startActivityForResult(intent1, 2);
                break;
            case R.id.wxpay_root:
                changePayWay(0);
                break;
            case R.id.alipay_root:
                changePayWay(1);
                break;
            case R.id.bankpay_root:
                changePayWay(2);
                break;
            case R.id.powkerpay_root:
                changePayWay(3);
                break;

            case R.id.btn_submit:
                jumpPay();
                break;

            case R.id.business_card:
                changeRadio(0);
                break;

            case R.id.experience:
                changeRadio(1);
                break;

            case R.id.other:
                changeRadio(2);
                break;

            case R.id.chagne_down:
            case R.id.change_online_bnt:
                changeLineOrDown();
                break;

            // This row is enabled only while the price field has text. Its result on request code
            // 3 fills couponId and the payable text.
            case R.id.need_pay_root:
                Intent intent = new Intent(this, MyCouponActivity.class);
                intent.putExtra("aty", 1);
                intent.putExtra("price", et_price.getText().toString().replace("刨币", ""));
                startActivityForResult(intent, 3);
                break;

            case R.id.biaozhun_text:
                Intent intent0=new Intent(this, StandardActivity.class);
                intent0.putExtra("type",type);
                startActivity(intent0);
                break;
            case R.id.fencheng_text:
                openActivity(ProfitSharingActivity.class);
                break;

            case R.id.ll_profit_sharing:
                openActivity(ProfitSharingActivity.class);
                break;
        }
    }

    /**
     * Submit. For a new order the checks run in this order: days, price present, note present,
     * price above 0. Then a request needs a pay way and is published, while an offer is published
     * at once. With a published but unpaid order, only payment on the current channel is retried.
     */
    private void jumpPay() {
        if (!isRepay) {
            if (type != 3) {
                if (days <= 0) {
                    showToast("请选择任务时间");
                } else if (isNull(et_price)) {
                    showToast("请输入金额");
                } else {
                    // Parsed before the note check, from the payable text. Example: a price of 100
                    // with a voucher of 20 gives 80.
                    paymoney = Double.parseDouble(nendPayTextView.getText().toString().replaceAll("刨币",""));
                    if (isNull(et_content)) {
                        showToast("请输入备注");
                    } else if (Double.parseDouble(getStr(et_price).replaceAll("刨币","")) <= 0) {
                        showToast("金额必须大于0");
                    } else {
                        if (type == 1) {
                            if (lastPayWay == -1) {
                                showToast("请选择支付方式");
                            } else {
                                publishRequireHttp();
                            }

                        }
                        if (type == 2) {
                            publishSupplyHttp();
                        }
                    }


                }
            }
        } else {
            //重新支付已发布的订单
            if (lastPayWay == 3) {
                pbhttp();
            } else if (lastPayWay == 0) {
                otherHttp("wx");
            } else if (lastPayWay == 1) {
                otherHttp("alipay");
            } else {
                otherHttp("upacp");
            }
        }
    }



	/**
	 * Toggles online and offline mode. Only the first option's label changes, and the background
	 * and icon swap to show the other mode.
	 */
	private void changeLineOrDown() {
        if(isOnline) { // 切换为线下
            experience_tv.setText("经验技巧");
            business_tv.setText("引荐人脉");
            other_tv.setText("其他");
            onlineLayout.setBackgroundResource(R.drawable.change_ondown);
            downImage.setImageResource(R.drawable.online);
            isOnline = false;
        } else{ // 切换为线上
            experience_tv.setText("经验技巧");
            business_tv.setText("人脉名片");
            other_tv.setText("其他");
            onlineLayout.setBackgroundResource(R.drawable.change_online);
            downImage.setImageResource(R.drawable.ondown);
            isOnline = true;
        }


	}

    /**
     * 去设置支付密码
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("你还没有设置支付密码，点击确定前往设置")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ReleaseSearchActicity.this, SetPayPasswordActivity.class);
                intent.putExtra("isSet", isSet);
                startActivity(intent);
            }
        })
                .show();
    }

    /**
     * Back handler passed to the title bar. With an unpaid order it shows the leave dialog,
     * otherwise it closes.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(isRepay){
                isLeave = true;
                showCancelPay();
            } else {
                finish();
            }
        }
    }

    /**
     * Payment or leave warning dialog, four fifths of the screen width and 300 high. isLeave
     * chooses the wording. The confirm button closes the screen only in the leave case, otherwise
     * it just dismisses the dialog.
     */
    protected void showCancelPay() {
        submitTxetView.setText("继续支付");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(this, width * 4 / 5, 300, R.layout.dialog_cancepay, R.style.Theme_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        LinearLayout ll_rule = (LinearLayout) dialog.findViewById(R.id.ll_rule);
        TextView tv = (TextView) dialog.findViewById(R.id.tv_explain);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tv_content1 = (TextView) dialog.findViewById(R.id.tv_content1);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_left);

        tv_title.setPadding(10, 20, 10, 0);
        tv_title.setTextColor(getResources().getColor(R.color.deep_blue));
        if(isLeave){
            tv_title.setText("发布失败");
            tv_content.setText("还未发布成功，你需要高手的帮助");
            tv_content1.setVisibility(View.GONE);
            tvConfirm.setText("去意已决");
            tvCancel.setText("再考虑一下");
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("托管失败");
            tv_content.setText("高手需要您托管赏金后，再接受任务。");
            tv_content1.setText("此赏金将暂存于刨客平台，在对方完成任务后，由您确认才会支付出去");
            tv_content1.setVisibility(View.VISIBLE);
        }


        tv_content1.setTextSize(12);
        tv_content.setTextSize(12);
        ll_rule.setVisibility(View.GONE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isLeave){
                    finish();
                }
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        ll_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openActivity(ProfitSharingActivity.class);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * On Enter key-down the soft keyboard is hidden and the event is consumed. Other keys pass
     * through to the field.
     */
    private void editAddKeyListener(final EditText mEditText, final int tag) {
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
    }
}
