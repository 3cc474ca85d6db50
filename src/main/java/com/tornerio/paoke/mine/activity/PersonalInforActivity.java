/*
 * Shows and edits the signed-in user's profile. On creation it fetches the profile and the user's
 * followed zone and industry labels, then fills the edit fields, the stat views and up to three
 * label slots per category. Each request goes through the base activity's doHttp or postHttp with
 * a string tag, and every response returns to httpCallback, which branches on that tag. Changing
 * the avatar runs camera or gallery, then crop, then a 150x150 scale, then a multipart upload,
 * then a second request that saves the returned image URL. The label lists zoneList and
 * industryList are shared by the display, long-press deletion and picker-result code, and they end
 * in a "+" placeholder while they hold fewer than three labels.
 */
package com.tornerio.paoke.mine.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ChoiceInfoModel;
import com.tornerio.paoke.guide.ChoiceAddressActivity;
import com.tornerio.paoke.guide.ChoiceIndustryActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.ImageUtils;
import com.tornerio.paoke.utils.StringTools;
import com.tornerio.paoke.utils.ToastTools;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine_personal)
public class PersonalInforActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Tags passed with each request and matched in httpCallback to pick the response branch.
     */
    public static final String changeData = "changeData";
    public static final String uploadhead = "uploadhead";
    public static final String checkData = "checkData";
    public static final String changehead = "changehead";
    public static final String changeDatas = "changeDatas";
    /**
     * Tags for the label requests. SELECTOWN_LABEL has a branch in httpCallback; the two choice
     * tags have none, so their responses get only the base-class handling from the super call.
     */
    private static final String SELECTOWN_LABEL = "selectownLabel";
    private static final String CHOICEADDRESS = " choiceAddress";
    private static final String CHOICEINDUSTRY = " choiceIndustry";


    @ViewInject(R.id.iv_heads)
    ImageView ivHeads;
    @ViewInject(R.id.ratingBar1)
    RatingBar ratingBar1;
    @ViewInject(R.id.tv_dealCount)
    TextView tv_dealCount;
    @ViewInject(R.id.tv_signCount)
    TextView tv_signCount;
    @ViewInject(R.id.tv_zongshouru)
    TextView tv_zongshouru;
    @ViewInject(R.id.tv_zongzhichu)
    TextView tv_zongzhichu;
    @ViewInject(R.id.tv_pbvi)
    TextView tv_pbvi;
    @ViewInject(R.id.tv_jifen)
    TextView tv_jinfen;
    @ViewInject(R.id.follow_industry1)
    private TextView followIndustr1;
    @ViewInject(R.id.follow_industry2)
    private TextView followIndustry2;
    @ViewInject(R.id.follow_industry3)
    private TextView followIndustry3;
    @ViewInject(R.id.follow_zone1)
    private TextView followzone1;
    @ViewInject(R.id.follow_zone2)
    private TextView followzone2;
    @ViewInject(R.id.follow_zone3)
    private TextView followzone3;
    @ViewInject(R.id.follow_industry)
    private RelativeLayout followindustryLayout;
    @ViewInject(R.id.follow_zone)
    private RelativeLayout followZoneLayout;
    @ViewInject(R.id.edt_hangye)
    EditText edt_hangye;
    @ViewInject(R.id.edt_jiguan)
    EditText edt_jiguan;
    @ViewInject(R.id.edt_company)
    EditText edt_company;
    @ViewInject(R.id.tv_email)
    EditText tv_email;
    @ViewInject(R.id.tv_name)
    EditText tv_name;
    @ViewInject(R.id.tv_jifendetails)
    TextView tv_jifendetails;

    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private static final int IMAGE_REQUEST_CODE = 3;
    private static final int CAMERA_REQUEST_CODE = 4;
    private static final int RESULT_REQUEST_CODE = 5;

    /**
     * Model list parallel to zoneTexts: index i of the list is drawn in zoneTexts[i], and a
     * trailing "+" entry stands for the add button.
     */
    private List<ChoiceInfoModel> zoneList;
    private List<TextView> zoneTexts;
    private List<ChoiceInfoModel> industryList;
    private List<TextView> industryTexts;
    /**
     * Tells the delete dialog's confirm handler which server request to send: true means zones and
     * false means industries. onLongClick sets it.
     */
    private boolean isAddress;
    private int oriMarginLeft;
    private int space = 5;
    /**
     * Avatar URL, taken from the profile response or the upload "result". changdata sends it, and
     * the changeData branch stores it in UserInfo.
     */
    private String headImg;
    private boolean isChangeHead = false;
    private TextView rightButton;
    /**
     * Kept in a field so both dialog button handlers can dismiss the dialog they belong to.
     */
    private AlertDialog alerDialog;
    private View.OnFocusChangeListener focusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("个人资料");
        // Must be created before init(), because init attaches it to every edit field.
        focusListener = new FocusListener();
        init();
        checkData();
        // The "完成" (done) button saves all text fields through changdatas.
        setRightButtonText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changdatas();
            }
        });
        rightButton = (TextView) findViewById(R.id.tv_base_edit);
        // Hidden at first; FocusListener shows it only while one of the edit fields has focus.
        rightButton.setVisibility(View.GONE);
    }

    private void init() {
        tv_name.setOnFocusChangeListener(focusListener);
        tv_email.setOnFocusChangeListener(focusListener);
        edt_company.setOnFocusChangeListener(focusListener);
        edt_jiguan.setOnFocusChangeListener(focusListener);
        edt_hangye.setOnFocusChangeListener(focusListener);

        // Both lists must exist before the async label response arrives, because that branch
        // appends to them.
        zoneList = new ArrayList<>();
        industryList = new ArrayList<>();

        //初始化地区id
        zoneTexts = new ArrayList<>();
        // Insertion order fixes slot index 0..2, which onLongClick and settingFollowInfo rely on.
        zoneTexts.add(followzone1);
        zoneTexts.add(followzone2);
        zoneTexts.add(followzone3);

        //初始化行业Id
        industryTexts = new ArrayList<>();
        industryTexts.add(followIndustr1);
        industryTexts.add(followIndustry2);
        industryTexts.add(followIndustry3);

        // Starts the label fetch. Its response fills the lists and then draws the slots.
        selectownLabel();
    }

    /**
     * Only the avatar and points-detail ids act. Clicks on the other bound ids fall through the
     * switch and do nothing.
     */
    @Event({R.id.iv_heads, R.id.rl_wallet, R.id.rv_email, R.id.tv_name, R.id.tv_email, R.id.edt_company, R.id.edt_hangye, R.id.edt_jiguan, R.id.tv_jifendetails})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.iv_heads:
                // The popup shows itself from its constructor, so the instance does not need to be
                // kept.
                new SelectHeadPopupWindows(this, ivHeads);
                break;
            case R.id.tv_jifendetails:
                openActivity(JifenDetailsActivity.class);
                break;
        }

    }


    void changdatas() {
        RequestParams params = new RequestParams(MyConst.updateProfile);
        params.addQueryStringParameter("nickName", getStr(tv_name));

        String useremail = tv_email.getText().toString().trim();

        Pattern p = Pattern.compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        // The email is trimmed before matching, so surrounding spaces do not cause a rejection.
        Matcher m = p.matcher(useremail);
        if (m.matches()) {
            params.addQueryStringParameter("email", getStr(tv_email));
            params.addQueryStringParameter("cpName", getStr(edt_company));
            params.addQueryStringParameter("industry", getStr(edt_hangye));
            params.addQueryStringParameter("nativePlace", getStr(edt_jiguan));
            params.addQueryStringParameter("token", "" + getSp("token", ""));

            //http请求
            doHttp(params, changeDatas);

        } else {
            ToastTools.showToast(this, "请输入合法的邮箱地址");
        }
    }

    /**
     * Saves the avatar. The token is always sent, and headImg is added only when isNull reports it
     * is set. The response lands in the changeData branch.
     */
    void changdata() {
        RequestParams params = new RequestParams(MyConst.avatar);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        if (!isNull(headImg)) {
            Log.e("changeData0", headImg);
            params.addQueryStringParameter("headImg", headImg);
        }
        doHttp(params, changeData);
    }

    /**
     * 显示用户信息
     * <p>
     * string nickName;
     * string email;
     * string cpName;
     * string industry;
     * string nativePlace;
     * string headImg;
     * string totalIncome;
     * string totalPay;
     */

    void checkData() {
        // Fetches the profile. The checkData branch of httpCallback parses it into the fields and
        // stat views.
        RequestParams params = new RequestParams(MyConst.profile);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, checkData);
    }

    /**
     * Posts the image file at this fixed path as a multipart body with type "1". The uploadhead
     * branch then reads the new URL and chains into changdata.
     */
    void upload() {
        RequestParams params = new RequestParams(MyConst.upload);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("type", "1");
        params.addBodyParameter("file", new File("mnt/sdcard/Pictures/head.jpg"));
        params.setMultipart(true);
        postHttp(params, uploadhead, true, true);
    }

    /**
     * Fetches the user's followed zones and industries. The SELECTOWN_LABEL branch turns them into
     * the two lists.
     */
    private void selectownLabel() {
        RequestParams params = new RequestParams(MyConst.ownLabel);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, SELECTOWN_LABEL, false, true);
        Log.e("wx", MyConst.ownLabel);
    }

    /**
     * Replaces the followed zones on the server with the names given, which are the remaining
     * labels joined by spliceString after a deletion.
     */
    private void choiceAddress(String zomeName) {
        RequestParams params = new RequestParams(MyConst.choiceAddress);
        Log.i("paoke", MyConst.choiceAddress + "?zomeName=" + zomeName);
        params.addBodyParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("zoneNames", zomeName);
        postHttp(params, CHOICEADDRESS, false, true);
    }

    /**
     * Industry counterpart of choiceAddress: it sends the remaining industry names after a
     * deletion.
     */
    private void choiceIndustry(String industryName) {
        RequestParams params = new RequestParams(MyConst.optIndustry);
        params.addBodyParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("industryNames", industryName);
        postHttp(params, CHOICEINDUSTRY, false, true);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        // The base class sees every response first, then this class branches on the tag.
        super.httpCallback(jsonString, tag);
        JSONObject jsonObject;
        switch (tag) {
            case checkData:
                try {
                    Log.e("jsonString", "jsonString=" + jsonString);
                    jsonObject = new JSONObject(jsonString);
                    // Email, company, native place and industry overwrite a field only when
                    // non-empty, so a blank server value keeps the current text.
                    if (!isNull(jsonObject.getString("email")))
                        tv_email.setText(jsonObject.getString("email"));
                    if (!isNull(jsonObject.getString("cpName")))
                        edt_company.setText(jsonObject.getString("cpName"));
                    if (!isNull(jsonObject.getString("nativePlace")))
                        edt_jiguan.setText(jsonObject.getString("nativePlace"));
                    if (!isNull(jsonObject.getString("industry")))
                        edt_hangye.setText(jsonObject.getString("industry"));
                    // getString and getInt throw JSONException when a key is missing, which skips
                    // every later line of this branch, including the avatar and rating.
                    tv_name.setText(jsonObject.getString("nickName"));
                    tv_jinfen.setText("" + jsonObject.getInt("points"));
                    // The deal count is the sum of both directions: requireDeal 2 and supplyDeal 3
                    // display "5次".
                    tv_dealCount.setText((jsonObject.getInt("requireDeal") + jsonObject.getInt("supplyDeal")) + "次");
                    tv_signCount.setText(jsonObject.getInt("focusCount") + "次");
                    tv_zongshouru.setText("" + jsonObject.getInt("totalIncome"));
                    tv_zongzhichu.setText("" + jsonObject.getInt("totalPay"));
                    headImg = jsonObject.getString("headImg");
                    Glide.with(this).load(headImg).into(ivHeads);
                    ratingBar1.setRating(Float.parseFloat(jsonObject.getString("star")));
                    tv_pbvi.setText(jsonObject.getString("pbvi"));
                    //向融云设置用户信息
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                } catch (JSONException e) {
                    Log.e("wx", e.toString());
                    e.printStackTrace();
                }
                break;
            case changeData:
                // The avatar save succeeded. The URL is cached in UserInfo and shown, and
                // RESULT_OK is set, but the screen stays open for further edits.
                showToast("修改成功");
                UserInfo.getInstance().setHeadImg(headImg);
                Log.e("changeData", headImg);
                Glide.with(this).load(headImg).into(ivHeads);
                setResult(RESULT_OK);
                break;
            case changeDatas:
                // The text save succeeded. The current field text is copied into the UserInfo
                // singleton before finishing, so callers that get RESULT_OK can read the new
                // values.
                showToast("修改成功");
                UserInfo.getInstance().setNickName(getStr(tv_name));
                UserInfo.getInstance().setEmail(getStr(tv_email));
                UserInfo.getInstance().setCpName(getStr(edt_company));
                UserInfo.getInstance().setIndustry(getStr(edt_hangye));
                UserInfo.getInstance().setNativePlace(getStr(edt_jiguan));

                setResult(RESULT_OK);
                finish();

                break;
            case uploadhead:
                try {
                    Log.e("uploadhead", "jsonString=" + jsonString);
                    jsonObject = new JSONObject(jsonString);
                    // The upload response's "result" holds the stored image URL, and it becomes
                    // the value changdata sends next.
                    headImg = jsonObject.getString("result");
                    isChangeHead = true;
                    Log.i("modifyhead", headImg);
                    changdata();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SELECTOWN_LABEL:
                try {
                    Log.e("jsonString", "jsonString=" + jsonString);
                    jsonObject = new JSONObject(jsonString);
                    JSONArray zoneJsonArray = jsonObject.getJSONArray("zoneList");
                    int size = zoneJsonArray.length();
                    // At most three labels are kept. For example, five zones give the first three
                    // and no "+"; two zones give both plus "+", a list of size 3.
                    if (size >= 3) size = 3;
                    for (int i = 0; i < size; i++) {
                        ChoiceInfoModel model = new ChoiceInfoModel();
                        model.setIntroduce(zoneJsonArray.get(i).toString());
                        zoneList.add(model);
                    }
                    // This tests the original array length, not the capped size, so exactly three
                    // or more labels never get the "+" slot.
                    if (zoneJsonArray.length() < 3) {
                        ChoiceInfoModel model = new ChoiceInfoModel();
                        model.setIntroduce("+");
                        zoneList.add(model);
                    }

                    JSONArray industryJsonArray = jsonObject.getJSONArray("industryList");
                    size = industryJsonArray.length();
                    if (size >= 3) size = 3;
                    for (int i = 0; i < size; i++) {
                        ChoiceInfoModel model = new ChoiceInfoModel();
                        model.setIntroduce(industryJsonArray.get(i).toString());
                        industryList.add(model);
                    }
                    if (industryJsonArray.length() < 3) {
                        ChoiceInfoModel model = new ChoiceInfoModel();
                        model.setIntroduce("+");
                        industryList.add(model);
                    }
                    // The text must be drawn before settingLongClick, because that method reads
                    // the last slot's text to detect "+".
                    settingFollowInfo();
                    settingLongClick();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Enables delete-by-long-press on each slot holding a real label. For [A, B, "+"], slots 0 and
     * 1 get the listener and slot 2 is made non-long-clickable. For [A, B, C], all three get the
     * listener.
     */
    private void settingLongClick() {
        for (int i = 0; i < 3; i++) {
            // A list of size one holds only the "+" placeholder (deletion restores the last
            // label), so the first slot is disabled and nothing else needs checking.
            if (zoneList.size() == 1) {
                zoneTexts.get(i).setLongClickable(false);
                break;
            }
            if (i < zoneList.size() - 1) {
                zoneTexts.get(i).setOnLongClickListener(this);
            } else if (i == zoneList.size() - 1) {
                TextView lastZone = zoneTexts.get(zoneList.size() - 1);
                // The last entry is either "+" or a real label. The check uses the slot's drawn
                // text, which settingFollowInfo set from the same list.
                if ("+".equals(lastZone.getText().toString().trim())) {
                    // Turning long-click off, rather than removing the listener, stops a listener
                    // left from an earlier label state from firing on the "+" slot.
                    lastZone.setLongClickable(false);
                    break;
                } else {
                    lastZone.setLongClickable(true);
                    lastZone.setOnLongClickListener(this);
                }
            }
        }

        // Same slot rules as the zone loop above, applied to the industry list and views.
        for (int j = 0; j < 3; j++) {
            if (industryList.size() == 1) {
                industryTexts.get(j).setLongClickable(false);
                break;
            }
            if (j < industryList.size() - 1) {
                industryTexts.get(j).setOnLongClickListener(this);
            } else if (j == industryList.size() - 1) {
                TextView lastindustry = industryTexts.get(industryList.size() - 1);
                if ("+".equals(lastindustry.getText().toString().trim())) {
                    lastindustry.setLongClickable(false);
                    break;
                } else {
                    lastindustry.setLongClickable(true);
                    lastindustry.setOnLongClickListener(this);
                }
            }
        }
    }

    /**
     * 把List中有效的数据（非“+”）拼接成字符串
     */
    private String spliceString(List<ChoiceInfoModel> data) {
        // The "+" placeholder is filtered out, so only real labels reach the joined string sent to
        // the server or to the picker.
        List<String> tempdata = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (!"+".equals(data.get(i).getIntroduce())) {
                tempdata.add(data.get(i).getIntroduce());
            }
        }
        return StringTools.spliceSting(tempdata);
    }

    /**
     * Shows slots 0 to size-1 with the list text and hides the rest. For example, a zone list of
     * size 2 shows zoneTexts[0] and [1] and hides [2]. It then wires the last visible slot.
     */
    private void settingFollowInfo() {
        for (int i = 0; i < 3; i++) {
            if (i < zoneList.size()) {
                zoneTexts.get(i).setText(zoneList.get(i).getIntroduce());
                zoneTexts.get(i).setVisibility(View.VISIBLE);
            } else {
                zoneTexts.get(i).setVisibility(View.GONE);
            }

            if (i < industryList.size()) {
                industryTexts.get(i).setText(industryList.get(i).getIntroduce());
                industryTexts.get(i).setVisibility(View.VISIBLE);
            } else {
                industryTexts.get(i).setVisibility(View.GONE);
            }
        }

        // The last visible slot opens the picker when it is "+". Otherwise clicking is turned off
        // so a listener attached in an earlier "+" state no longer reacts.
        TextView lastZone = zoneTexts.get(zoneList.size() - 1);
        if ("+".equals(lastZone.getText().toString().trim())) {
            lastZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalInforActivity.this, ChoiceAddressActivity.class);
                    intent.putExtra("type", true);//编辑模式
                    // The picker gets the current labels without "+" and the edit flag. Request
                    // code 5 sends its result to the zone case of onActivityResult.
                    intent.putExtra("data", spliceString(zoneList));
                    startActivityForResult(intent, 5);
                }
            });
        } else {
            lastZone.setClickable(false);
        }

        TextView lastIndustry = industryTexts.get(industryList.size() - 1);
        if ("+".equals(lastIndustry.getText().toString().trim())) {
            lastIndustry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalInforActivity.this, ChoiceIndustryActivity.class);
                    intent.putExtra("type", true);//编辑模式
                    intent.putExtra("data", spliceString(industryList));
                    // Request code 6 sends the industry picker's result to its own case below.
                    startActivityForResult(intent, 6);
                }
            });
        } else {
            lastIndustry.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except a cancel is processed. That includes RESULT_OK and custom result
        // codes.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 5001:
                    // A camera capture leaves its URI in ImageUtils.imageUriFromCamera, which is
                    // cropped next. If it is null, the flow stops here.
                    if (ImageUtils.imageUriFromCamera != null) {
                        ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera);
                    }
                    break;
                case 5002:
                    // A gallery pick carries its URI in the returned intent. A missing intent or
                    // URI skips the crop.
                    if (data != null && data.getData() != null) {
                        ImageUtils.cropImage(this, data.getData());
                    }
                    break;
                case 5003:
                    Log.e("modifyhead", "" + ImageUtils.cropImageUri);
                    if (ImageUtils.cropImageUri != null) {
                        // The cropped image is read back, scaled to 150x150 and saved, and then
                        // upload() posts the file.
                        Bitmap bitmap = ImageUtils.readBitMap(ImageUtils.getFileByUri(this, ImageUtils.cropImageUri).getPath());
                        ImageUtils.SaveBitmap(ImageUtils.zoomBitmap(bitmap, 150, 150));
                        upload();
                    }
                    break;
                // Codes 0 to 4 refresh a single text field from the UserInfo singleton.
                case 0:
                    tv_name.setText(UserInfo.getInstance().getNickName());
                    break;
                case 1:
                    tv_email.setText(UserInfo.getInstance().getEmail());
                    break;
                case 2:
                    edt_company.setText(UserInfo.getInstance().getCpName());
                    break;
                case 3:
                    edt_hangye.setText(UserInfo.getInstance().getIndustry());
                    break;
                case 4:
                    edt_jiguan.setText(UserInfo.getInstance().getNativePlace());
                    break;
                case 5:
                    // The picker returns the full new selection, so the list is rebuilt from
                    // scratch rather than merged. For example, two names returned give [n1, n2,
                    // "+"].
                    String zoneString = data.getStringExtra("data");
                    String[] tempList = StringTools.splitString(zoneString);
                    zoneList.clear();
                    for (int i = 0; i < tempList.length; i++) {
                        ChoiceInfoModel infoModel = new ChoiceInfoModel();
                        infoModel.setIntroduce(tempList[i]);
                        zoneList.add(infoModel);
                    }

                    if (zoneList.size() < 3) {
                        ChoiceInfoModel model = new ChoiceInfoModel();
                        model.setIntroduce("+");
                        zoneList.add(model);
                    }
                    Log.e("wx", zoneList.size() + "");
                    // Redrawing and then rewiring long-click in this order keeps the slots
                    // matching the rebuilt list.
                    settingFollowInfo();
                    settingLongClick();
                    break;
                case 6:
                    String industryString = data.getStringExtra("data");
                    // Industry counterpart of case 5: rebuild the list from the picker string, add
                    // "+" under three entries, and redraw.
                    String[] tempList1 = StringTools.splitString(industryString);
                    industryList.clear();
                    for (int i = 0; i < tempList1.length; i++) {
                        ChoiceInfoModel infoModel = new ChoiceInfoModel();
                        infoModel.setIntroduce(tempList1[i]);
                        industryList.add(infoModel);
                    }
                    if (industryList.size() < 3) {
                        ChoiceInfoModel model = new ChoiceInfoModel();
                        model.setIntroduce("+");
                        industryList.add(model);
                    }
                    Log.e("wx", industryList.size() + "");
                    settingFollowInfo();
                    settingLongClick();
                    break;
            }
        }
    }


    /**
     * 显示对话框
     */
    private void showAlertDialog(final int index, final List<ChoiceInfoModel> data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要删除该选项吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //在List中去掉那项选择
                        ChoiceInfoModel model = data.get(index);
                        // Removal happens first so spliceString below sees the remaining labels.
                        // For [A, "+"], deleting index 0 leaves only "+", which the check
                        // restores.
                        data.remove(index);

                        if (data.size() < 3) {
                            if (isAddress) {
                                if (isNull(spliceString(data))) {
                                    showToast("至少保留一个标签");
                                    // The removed model is put back at its old index, so the list
                                    // and the slots stay as before and no request is sent.
                                    data.add(index, model);
                                    return;
                                }
                                choiceAddress(spliceString(data));
                            } else {
                                if (isNull(spliceString(data))) {
                                    showToast("至少保留一个标签");
                                    data.add(index, model);
                                    return;
                                }
                                choiceIndustry(spliceString(data));
                            }
                            // "+" is appended only when it is not already last. A list that
                            // already had "+" keeps a single one.
                            if (!"+".equals(data.get(data.size() - 1).getIntroduce())) {
                                model = new ChoiceInfoModel();
                                model.setIntroduce("+");
                                data.add(model);
                            }
                        }
                        // Redraws from the changed list so slot visibility, text and listeners
                        // match it.
                        settingFollowInfo();
                        settingLongClick();
                        alerDialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alerDialog.dismiss();
                    }
                });
        alerDialog = builder.create();
        alerDialog.show();

    }

    /**
     * 标签长按事件
     */
    @Override
    public boolean onLongClick(View v) {
        // Each slot id maps to its list index. isAddress is set after the dialog is shown, but the
        // confirm handler reads it only later, when the user taps.
        switch (v.getId()) {
            case R.id.follow_zone1:
                showAlertDialog(0, zoneList);
                isAddress = true;
                break;
            case R.id.follow_zone2:
                showAlertDialog(1, zoneList);
                isAddress = true;
                break;
            case R.id.follow_zone3:
                showAlertDialog(2, zoneList);
                isAddress = true;
                break;
            case R.id.follow_industry1:
                showAlertDialog(0, industryList);
                isAddress = false;
                break;
            case R.id.follow_industry2:
                showAlertDialog(1, industryList);
                isAddress = false;
                break;
            case R.id.follow_industry3:
                showAlertDialog(2, industryList);
                isAddress = false;
                break;
        }
        // Returning true consumes the long press so no regular click follows it.
        return true;
    }

    /**
     * init attaches this only to EditText views, so the casts hold. The save button stays visible
     * only while a field has focus.
     */
    class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                rightButton.setVisibility(View.VISIBLE);
                ((EditText) v).setTextColor(getResources().getColor(R.color.hint_text_color));
                ((EditText) v).setHintTextColor(getResources().getColor(R.color.hint_text_color));
            } else {
                ((EditText) v).setTextColor(getResources().getColor(R.color.deep_text_black));
                ((EditText) v).setHintTextColor(getResources().getColor(R.color.deep_text_black));
                rightButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 设置头像的PopupWindow
     */
    public class SelectHeadPopupWindows extends PopupWindow {

        /**
         * A full-screen popup that shows itself at the bottom of the parent as soon as it is
         * built. A tap on the outer layout or on cancel dismisses it, and the two source options
         * dismiss it and hand off to ImageUtils, whose results return to onActivityResult.
         */
        public SelectHeadPopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.popupwindow_head_select, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Being focusable and outside-touchable lets the popup take touches and close when
            // tapped outside.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            view.findViewById(R.id.rl_popupwindows).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView tv_from_takephoto = (TextView) view.findViewById(R.id.tv_from_takephoto);
            tv_from_takephoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // Launches the camera. The capture returns through onActivityResult, which
                    // starts the crop.
                    ImageUtils.openCameraImage(PersonalInforActivity.this);
                }
            });
            TextView tv_from_photoalbum = (TextView) view.findViewById(R.id.tv_from_photoalbum);
            tv_from_photoalbum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // Launches the gallery picker. The chosen URI is cropped in onActivityResult.
                    ImageUtils.openLocalImage(PersonalInforActivity.this);

                }
            });
            TextView tv_popupwindow_cancel = (TextView) view.findViewById(R.id.tv_popupwindow_cancel);
            tv_popupwindow_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

}
