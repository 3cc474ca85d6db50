/*
 * Shows one order's details and lets the current user act on it: pay, send a payment reminder,
 * finish the order with a note and photos, or open the evaluation screen. The order is held in
 * bean, which is filled from intent extras or from the detail reply. Each of those paths ends in
 * statusHttp, which picks the visible widgets from the status string and may start the comment or
 * complaint request. Requests go out through doHttp or postHttp with a string tag, and
 * httpCallback routes each reply by that tag. Photos to attach are placed by hand inside
 * addImageLayout, four to a row, with a movable add button behind them; finishing uploads every
 * photo first and sends the completion once each URL has come back.
 */
package com.tornerio.paoke.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ImageModel;
import com.tornerio.paoke.bean.OrderPushDetail;
import com.tornerio.paoke.bean.User;
import com.tornerio.paoke.bean.complainImgs;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.bean.listComment;
import com.tornerio.paoke.bean.listComplainBean;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.fragment.OrderMeFragment;
import com.tornerio.paoke.fragment.OrderSearchFragment;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.GalleyFileUtils;
import com.tornerio.paoke.utils.StringTools;
import com.tornerio.paoke.utils.SurplusDownTimes;
import com.tornerio.paoke.utils.TimeHandle;
import com.tornerio.paoke.utils.ToastTools;
import com.tornerio.paoke.widget.MultiImageView;
import com.tornerio.paoke.widget.gallery.CustomSelectPhotoDialog;
import com.tornerio.paoke.widget.gallery.PublisPhotoHandelActivity;
import com.tornerio.paoke.widget.gallery.imageloader.GalleyActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单详情
 */

@ContentView(R.layout.activity_order_details_me)
public class OrderMeDetailsActivity extends BaseActivity implements DatePicker.OnDateChangedListener {

    @ViewInject(R.id.content_root)
    private LinearLayout contentLayout;

    @ViewInject(R.id.nick_name)
    private TextView nickNameText;

    /**
     * Countdown block. Only showSurplusTime makes it visible, and only when the expiry time still
     * lies ahead.
     */
    @ViewInject(R.id.surplus_time_root)
    private RelativeLayout surplus_root;

    @ViewInject(R.id.tv_complaincontent)
    TextView tv_complaincontent;

    @ViewInject(R.id.tv_content)
    TextView tv_content;

    @ViewInject(R.id.ll_complain)
    LinearLayout ll_complain;

    @ViewInject(R.id.ll_tips)
    LinearLayout ll_tips;

    @ViewInject(R.id.ll_alter)
    LinearLayout ll_alter;

    @ViewInject(R.id.tv_date)
    TextView tv_date;

    /**
     * The add button. moveImageView copies its size and margins onto each new photo, then shifts
     * it on to the next free slot.
     */
    @ViewInject(R.id.addImageView)
    private ImageView addImageView;

    /**
     * Holds the add button plus one ImageView per chosen photo, each tagged with its local file
     * path. Its child count minus one is the photo count used by btnClick, the upload callback and
     * the gallery picker.
     */
    @ViewInject(R.id.addImageLayout)
    private RelativeLayout addImageLayout;
    /**
     * Hidden while the status is "1".
     */
    @ViewInject(R.id.mult_image_root)
    private RelativeLayout multLayout;
    @ViewInject(R.id.lv_comment)
    ListView lv_comment;

    @ViewInject(R.id.tv_cpName)
    TextView tv_cpName;
    @ViewInject(R.id.btn_finish)
    Button btn_finish;
    /**
     * Hidden while the status is "2".
     */
    @ViewInject(R.id.ll_finished)
    private LinearLayout finishOrderLayout;
    @ViewInject(R.id.miv_push_image)
    private MultiImageView multimage;
    @ViewInject(R.id.btn_remind)
    Button btn_remind;
    @ViewInject(R.id.btn_sure)
    Button btn_sure;

    @ViewInject(R.id.wait_pay_normal)
    private ImageView waitpayImage;
    @ViewInject(R.id.wait_pay_right_view)
    private View waiPayRightView;
    @ViewInject(R.id.image_accep)
    private ImageView imageAccep;
    @ViewInject(R.id.image_accep_right_view)
    private View accepRightView;
    @ViewInject(R.id.image_accep_text)
    private TextView accephText;
    @ViewInject(R.id.waittofinish_left_view)
    private View finishleftView;
    @ViewInject(R.id.waittofinish_right_view)
    private View waiFinishRightView;
    @ViewInject(R.id.wait_pay_left_view)
    private View payLeftView;
    /**
     * Same view id as waiPayRightView, so both fields reach one view.
     */
    @ViewInject(R.id.wait_pay_right_view)
    private View payRightView;
    /**
     * Same view id as waitpayImage.
     */
    @ViewInject(R.id.wait_pay_normal)
    private ImageView waitPayImage;
    @ViewInject(R.id.wait_pay_text)
    private TextView wait_payText;
    @ViewInject(R.id.waittofinish_normal)
    private ImageView waitfinishImage;
    @ViewInject(R.id.waittofinish_text)
    private TextView waitfinishText;
    @ViewInject(R.id.evaluation_left_view)
    private View evaluationLeftView;
    @ViewInject(R.id.evaluation_text)
    private TextView evaluatuinText;
    @ViewInject(R.id.evaluation)
    private ImageView evaluatuinImage;

    @ViewInject(R.id.gv_appealPic)
    GridView gv_appealPic;
    // 上传文件
    private final String UPLOADFILE = "uploadfile";

    /**
     * Tags passed with each request and matched by the switch in httpCallback. They must stay
     * final with literal values to remain valid case labels, and each must be distinct.
     */
    private final String updateSheet = "updateSheet";
    private final String completeSheet = "completeSheet";
    private final String listComment = "listComment";
    private final String listComplain = "listComplain";
    private final String remindPay = "remindPay";
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    /**
     * Profile of the other party, taken from the "user" extra and copied into bean.
     */
    User user;
    private final String confirmSupplySheet = "confirmSupplySheet";
    private final String refuseSupplySheet = "refuseSupplySheet";
    private final String detail = "detail";

    @ViewInject(R.id.ed_content)
    private EditText editcontent;
    /**
     * File name of the camera shot. It is set when the camera is launched and read again when the
     * TAKE_PHOTO result arrives, to find the file under TEMP_PATH.
     */
    private String tmpImageName;
    /**
     * Status string of the order; statusHttp branches on it and needs it non-null.
     */
    private String status;
    /**
     * URL from the most recent upload reply.
     */
    private String fileUrl;
    private String taskDate;
    private String updateAmount;

    @ViewInject(R.id.btn_evalute)
    Button btn_evalute;

    @ViewInject(R.id.surplus_time)
    private TextView surplusTimeText;
    /**
     * Only set from the "data" extra. When it is empty the countdown is hidden.
     */
    private String expireDate;

    /**
     * Backing list of the comment adapter. It is rebuilt on every listComment reply.
     */
    private List<listComment> comments = new ArrayList<>();
    /**
     * Backing list of the complaint image grid.
     */
    private List<complainImgs> imgs = new ArrayList<>();
    private PokerAdapter<listComment> adapter;
    private CommonAdapter<complainImgs> adapter1;

    sheets sheet;
    /**
     * The order on screen. It supplies the sheetId for every request and is passed on by btn_pay,
     * order_root and btn_evalute, so it must be filled before those are used.
     */
    private list bean;
    Button btnAppeal;
    /**
     * Same view id as editcontent. completeSheetHttp reads the note through this field.
     */
    @ViewInject(R.id.ed_content)
    private EditText edContent;

    /**
     * Server URLs of the photos uploaded during the current finish attempt. They are joined into
     * busiCardUrl.
     */
    ArrayList<String> images = new ArrayList<>();
    private String sheetid;

    /**
     * Request codes for onActivityResult. They must differ from 0 and 1, which the evaluation and
     * payment screens use.
     */
    public final int TAKE_PHOTO = 2;
    public final int ALBUM_SELECT = 3;
    public final int PHOTO_ZOOM = 4;
    public final int PHOTO_RESOULT = 5;
    public final int PHOTO_DELETE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("订单详情");
        init();
    }

    /**
     * Builds the screen from whichever extras are present. Order matters: "data" replaces the bean
     * built from "data1", and "user" then writes the other party's profile into whichever bean is
     * current.
     */
    private void init() {
        // A fresh bean on each call, so the second call made after payment starts again from the
        // extras.
        bean = new list();
        // Must run before any photo is added, because moveImageView relies on the button size and
        // oriMarginLeft set here.
        initAddImage();

        if (getIntent().hasExtra("data1")) {
            sheet = (sheets) getIntent().getSerializableExtra("data1");
            // Built from the amount's decimal text and rounded half up to a whole number, so 12.5
            // shows as "13 刨币" and 12.49 as "12 刨币".
            tv_price.setText(new BigDecimal(sheet.getAmount() + "").setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
            tv_cpName.setText(sheet.getCpName());
            nickNameText.setText(bean.getNickName());
            status = sheet.getStatus();

            bean.setAmount(sheet.getAmount());
            bean.setOrderNo(sheet.getOrderNo());
            bean.setCpName(sheet.getCpName());
            bean.setContent(sheet.getContent());
            bean.setCreateDate(sheet.getCreateDate());
            bean.setTaskDate(sheet.getTaskDate());
            bean.setExprUserId(sheet.getExprUserId());
            bean.setSheetId(sheet.getSheetId());
            bean.setStatus(sheet.getStatus());
            bean.setCreateUserId(sheet.getCreateUserId());
            bean.setType(sheet.getType());

            // The label follows the viewer's role. If the user is both creator and executor, the
            // second check wins.
            if (UserInfo.getInstance().getId().equals(bean.getCreateUserId())) {
                moneyTypeText.setText("悬赏金额：");
            }
            if (UserInfo.getInstance().getId().equals(bean.getExprUserId())) {
                moneyTypeText.setText("酬金金额：");
            }
            // statusHttp is reached from here and from each of the "data", "user" and detail-reply
            // paths. When several extras are present it runs more than once, and the last run
            // decides the views.
            statusHttp();

        }

        if (getIntent().hasExtra("data")) {
            bean = (list) getIntent().getSerializableExtra("data");
            tv_price.setText(new BigDecimal(bean.getAmount() + "").setScale(0, BigDecimal.ROUND_HALF_UP) + " 刨币");
            tv_cpName.setText(bean.getCpName());
            expireDate = bean.getExpireDate();
            // Without a payment note the whole content block is hidden.
            if (!isNull(bean.getPayDesc())) {
                tv_content.setText(bean.getPayDesc());
            } else {
                contentLayout.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
            }
            nickNameText.setText(bean.getNickName());

            if (UserInfo.getInstance().getId().equals(bean.getCreateUserId())) {
                moneyTypeText.setText("悬赏金额：");
            }

            if (UserInfo.getInstance().getId().equals(bean.getExprUserId())) {
                moneyTypeText.setText("酬金金额：");

            }
            status = bean.getStatus();
            statusHttp();
        }
        // Only the id is known here, so bean is filled and statusHttp runs later, in the detail
        // branch of httpCallback.
        if (getIntent().hasExtra("id")) {
            detailHttp(getIntent().getStringExtra("id"));
        }
        // Same as the "id" path, but keyed by the "issuccees" flag with the id in "sheetId".
        if (getIntent().getBooleanExtra("issuccees", false)) {
            sheetid = getIntent().getStringExtra("sheetId");
            detailHttp(sheetid);
        }

        // Reads busiCardUrl from bean as it stands now. Of the extras read above, only "data" can
        // carry it, and the detail reply does not redraw the cards.
        showMultImage();

        if (getIntent().hasExtra("user")) {
            user = (User) getIntent().getSerializableExtra("user");
            bean.setNickName(user.getNickName());
            bean.setPbvi(user.getPbvi());
            bean.setStar(user.getStar());
            bean.setHeadImg(user.getHeadImg());
            nickNameText.setText(bean.getNickName());
            statusHttp();
        }
        // Comment rows show the name, avatar, rating and content. The date keeps its first ten
        // characters, so the server date string must be at least that long.
        adapter = new PokerAdapter<listComment>(this,
                R.layout.listview_item_listcomment, comments) {

            @Override
            protected void convert(PokerBaseAdapterHelper helper,
                                   listComment item) {
                helper.setText(R.id.tv_name2, item.getName());

                ImageView imageView = (ImageView) helper.getView(R.id.iv_heads2);
                Glide.with(OrderMeDetailsActivity.this).load(item.getHeadImg()).into(imageView);
                helper.setText(R.id.tv_evaluatedate, item.getCommentDate().substring(0, 10));
                helper.setText(R.id.tv_content2, item.getContent());
                helper.setRating(R.id.ratingBar2, (float) item.getStar());

            }
        };
        lv_comment.setAdapter(adapter);

        // Grid of complaint images, filled by the listComplain reply.
        adapter1 = new CommonAdapter<complainImgs>(this,imgs, R.layout.gridview_item_addpic1) {
            @Override
            public void setValueForView(ViewHolder holder, complainImgs item) {
                holder.setImg(R.id.imageView1,item.getImgUrl());
            }
        };
        gv_appealPic.setAdapter(adapter1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment screen (request code 1). The non-cancelable dialog, once confirmed, broadcasts
        // OrderSearchFragment's action and closes; init runs at once while the dialog is still
        // showing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("刨币已在平台成功托管，交易完成后，确认付款才能到对方账户。付完款之后，没任何投诉情况下，15天后，金额自动到达对方账户").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
                    OrderMeDetailsActivity.this.sendBroadcast(intent);
                    finish();
                }
            }).setCancelable(false).show();
            init();
        }
        // Evaluation screen (request code 0): broadcasts the refresh action and closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //广播发送
            Intent intent = new Intent(OrderSearchFragment.ACTION_NAME);
            sendBroadcast(intent);

            finish();
        }

        // Codes 0 and 1 also reach this block, but no case below matches them. Photo results are
        // dropped when external storage is not mounted.
        if (resultCode == RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.i("sdcard", "SD card is not avaiable/writeable right now.");
                return;
            }
            String tmpFilePath;
            switch (requestCode) {
                case TAKE_PHOTO:

                    // Copies the temp camera file into BIG_IMAGE_PATH, scaled to the screen size.
                    // The thumbnail is added only if that copy reports success.
                    int[] screenSize = getScreenSize();
                    boolean isChange = GalleyFileUtils.tempToLocalPath(tmpImageName, screenSize[0], screenSize[1]);
                    if (isChange) {
                        addNewsImageView(GalleyFileUtils.BIG_IMAGE_PATH + tmpImageName);
                    }
                    break;
                case ALBUM_SELECT:
                    // Each picked file gets the name userId + seconds + ".jpg", with the seconds
                    // value raised by one per entry. For user "42" at second 1000, two picks
                    // become "421000.jpg" and "421001.jpg", so names never collide within one
                    // batch.
                    List<String> resultList = (List<String>) data.getSerializableExtra("select_result");
                    int[] size = getScreenSize();
                    long timeTmp = (System.currentTimeMillis() / 1000);
                    for (String result : resultList) {
                        String fileName = UserInfo.getInstance().getId() + timeTmp + ".jpg";
                        if (result != null) {
                            isChange = GalleyFileUtils.tempToLocalPath(result, fileName, size[0], size[1]);
                            if (isChange) {
                                addNewsImageView(GalleyFileUtils.BIG_IMAGE_PATH + fileName);
                            }
                        }
                        // Incremented even for a null entry, so each list position keeps its own
                        // name.
                        timeTmp++;
                    }
                    break;
                // The preview screen returns the path of the photo to remove, which matches the
                // tag set in addNewsImageView.
                case PHOTO_DELETE:

                    if (data.hasExtra("pic_url")) {
                        tmpFilePath = data.getStringExtra("pic_url");
                        deleteNewsImageView(tmpFilePath);
                    }
                    break;
            }
        }
    }

    @Event({R.id.btn_pay, R.id.order_root, R.id.addImageView, R.id.btn_remind, R.id.btn_sure, R.id.btn_finish, R.id.btn_evalute})
    private void btnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_pay:
                intent = new Intent(this, PayAmountActivity.class);
                // The payment screen gets the sheet id, the amount as text and aty 0, and its
                // result comes back under request code 1.
                intent.putExtra("requireId", bean.getSheetId());
                intent.putExtra("amount", "" + bean.getAmount());
                intent.putExtra("aty", 0);
                startActivityForResult(intent, 1);
                break;
            case R.id.order_root:
                intent = new Intent(this, OrderTaskDetailActivity.class);
                intent.putExtra("data", bean);
                startActivity(intent);
                break;

            case R.id.addImageView:
                showChoiceImageAlert();
                break;
            case R.id.btn_remind:
                remindPayHttp();
                break;
            case R.id.btn_sure:
                break;
            case R.id.btn_finish:
                // More than one child means at least one photo besides the add button, so the
                // photos are uploaded first. Otherwise only the note is sent.
                if (addImageLayout.getChildCount() > 1) {
                    upload();

                } else {
                    completeSheetHttp();
                }
                break;
            case R.id.btn_evalute:
                intent = new Intent(this, OrderEvaluateActivity.class);
                intent.putExtra("data", bean);
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }

    }

    /**
     * Sends one multipart request per photo. Completion is not sent here: the UPLOADFILE branch of
     * httpCallback sends it once every URL has arrived. With 2 photos the child count is 3, so the
     * second reply brings images to size 2 and 3 == 2 + 1 triggers it.
     */
    void upload() {
        // 每次上传都重新收集地址
        images.clear();
        for (int i = 0; i < addImageLayout.getChildCount(); i++) {
            View view = addImageLayout.getChildAt(i);
            // Skips the add button by identity. Every other child must carry its file path as a
            // String tag.
            if (view != addImageView) {
                RequestParams params = new RequestParams(MyConst.upload);// 服务地址
                params.addQueryStringParameter("token", "" + getSp("token", ""));
                params.addQueryStringParameter("type", "3");
                params.addBodyParameter("file", new File((String) view.getTag()));
                params.setMultipart(true);// 复数文件，必须加
                postHttp(params, UPLOADFILE, true, true);
            }
        }
    }

    /**
     * Removes the first child whose tag equals the given path, then lays out the remaining photos
     * again from the first slot.
     */
    private void deleteNewsImageView(String tag) {

        int subviewsCount = addImageLayout.getChildCount();
        for (int i = 0; i < subviewsCount; i++) {
            View view = addImageLayout.getChildAt(i);
            if (view.getTag() != null && view.getTag().equals(tag)) {
                addImageLayout.removeViewAt(i);
                break;
            }
        }

        ViewGroup.MarginLayoutParams addlp = (ViewGroup.MarginLayoutParams) addImageView
                .getLayoutParams();
        // Puts the add button back at column 0, row 0, so that replaying moveImageView below walks
        // it forward to the slot after the last photo.
        addlp.setMargins(oriMarginLeft, 0, 0, 0);

        subviewsCount = addImageLayout.getChildCount();
        // Each remaining photo i takes the add button's current slot, and the button moves to slot
        // i, the same steps as when the photos were first added.
        for (int i = 1; i < subviewsCount; i++) {
            View view = addImageLayout.getChildAt(i);
            moveImageView((ImageView) view, i);
        }
    }

    /**
     * Sends the completion with the note and the joined photo URLs as query parameters. It is
     * called directly when there are no photos, or from the upload callback once all URLs are in.
     */
    void completeSheetHttp() {
        RequestParams params = new RequestParams(MyConst.completeSheet);// 服务地址

        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());

        if (!isNull(edContent)) {
            params.addQueryStringParameter("payDesc", edContent.getText().toString().trim());
        }
        // When the join gives an empty string, no busiCardUrl parameter is sent.
        String imagesUrl = StringTools.spliceSting(images);
        if (!"".equals(imagesUrl)) {
            params.addQueryStringParameter("busiCardUrl", imagesUrl);
        }
        // At least one of note or photos is required; otherwise only a toast is shown and nothing
        // is sent.
        if (isNull(edContent) && "".equals(imagesUrl)) {
            showToast("请输入任务内容或上传名片！");
        } else {
            doHttp(params, completeSheet);
        }
    }

    /**
     * Fetches the order's comments. The reply fills the list and sets the evaluate button in the
     * listComment branch.
     */
    void listCommentHttp() {
        RequestParams params = new RequestParams(MyConst.listComment);// 服务地址
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, listComment, false, true);
    }

    /**
     * Fetches the complaint. The reply shows its text, date and images.
     */
    void listComplainHttp() {
        RequestParams params = new RequestParams(MyConst.listComplain);// 服务地址
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, listComplain, false, true);
    }

    /**
     * Reminds the other party to pay; the reply closes the screen.
     */
    void remindPayHttp() {
        RequestParams params = new RequestParams(MyConst.remindPay);// 服务地址
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        doHttp(params, remindPay);
    }

    AlertDialog ad;
    String dateTime;

    DatePicker datePicker;

    /**
     * Builds the date from datePicker's current fields rather than the callback's arguments,
     * formats it as year-month-day and shows it as the dialog title.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateTime = sdf.format(calendar.getTime());
        ad.setTitle(dateTime);

    }

    /**
     * Fetches the full order by id. The reply refills bean and the header in the detail branch of
     * httpCallback.
     */
    void detailHttp(String sheetId) {
        RequestParams params = new RequestParams(MyConst.detail);// 服务地址
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", sheetId);
        doHttp(params, detail);

    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        // The base class handles the reply first, then this switch acts on the tag.
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case UPLOADFILE:
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonString);
                    // The server returns the stored file URL in "result".
                    fileUrl = json.getString("result");
                    images.add(fileUrl);
                    // Fires once the URL count equals the photo count, which is the child count
                    // minus the add button.
                    if (addImageLayout.getChildCount() == images.size() + 1) {
                        completeSheetHttp();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case detail:
                Log.e("wx", "订单详情" + jsonString);
                // Unlike init, the amount is shown unrounded, and an empty payment note shows the
                // placeholder text instead of hiding the block.
                OrderPushDetail pushDetail = new Gson().fromJson(jsonString, OrderPushDetail.class);
                tv_price.setText(pushDetail.getAmount() + " 刨币");
                nickNameText.setText(pushDetail.getNickName());
                contentLayout.setVisibility(View.VISIBLE);
                if (!isNull(pushDetail.getPayDesc())) {
                    tv_content.setText(pushDetail.getPayDesc());
                } else {
                    tv_content.setText("暂无信息");
                }
                tv_cpName.setText(pushDetail.getCpName());
                status = pushDetail.getStatus();

                // expireDate and busiCardUrl are not taken from this reply, so on this path the
                // countdown stays hidden and no card images are shown.
                bean.setNickName(pushDetail.getNickName());
                bean.setPbvi(pushDetail.getPbvi());
                bean.setStar(pushDetail.getStar());
                bean.setHeadImg(pushDetail.getHeadImg());
                bean.setAmount(pushDetail.getAmount());
                bean.setOrderNo(pushDetail.getOrderNo());
                bean.setCpName(pushDetail.getCpName());
                bean.setContent(pushDetail.getContent());
                bean.setCreateDate(pushDetail.getCreateDate());
                bean.setTaskDate(pushDetail.getTaskDate());
                bean.setCompleteDate(pushDetail.getCompleteDate());
                bean.setExprUserId(pushDetail.getExprUserId());
                bean.setSheetId(pushDetail.getSheetId());
                bean.setType(pushDetail.getType());
                bean.setTitle(pushDetail.getTitle());
                bean.setCreateUserId(pushDetail.getCreateUserId());
                bean.setUserId(pushDetail.getUserId());
                bean.setStatus(pushDetail.getStatus());
                statusHttp();
                break;
            case remindPay:
                // A reply that is just an empty JSON string skips the toast and broadcast. The
                // screen closes in either case.
                if (!jsonString.equals("\"\"")) {
                    showToast("提醒成功");
                    //广播发送
                    Intent intent = new Intent(OrderMeFragment.ACTION_NAME);
                    OrderMeDetailsActivity.this.sendBroadcast(intent);
                }
                finish();
                break;
            case completeSheet:
                // Broadcasts OrderMeFragment's action so that list can refresh, then closes.
                showToast("订单确认完成成功");
                //广播发送
                Intent intent = new Intent(OrderMeFragment.ACTION_NAME);
                OrderMeDetailsActivity.this.sendBroadcast(intent);

                finish();
                break;
            case listComment:
                List<listComment> list1 = new Gson().fromJson(jsonString, new TypeToken<List<listComment>>() {
                }.getType());
                // Each reply holds every comment of the order, so it replaces the rows.
                comments.clear();
                for (int i = 0; i < list1.size(); i++) {
                    listComment comment = new listComment();
                    // Two comments mean both sides have evaluated: the button stays hidden
                    // whichever comment comes last.
                    if (list1.size() == 2) {
                        btn_evalute.setVisibility(View.GONE);

                    }
                    // A comment by the current user gets the user's own avatar and name and hides
                    // the button, since the user has evaluated. Any other comment is shown with
                    // the other party's profile from bean.
                    if (list1.get(i).getCommentUserId().equals(UserInfo.getInstance().getId())) {
                        list1.get(i).setHeadImg(UserInfo.getInstance().getHeadImg());
                        list1.get(i).setName(UserInfo.getInstance().getNickName());
                        btn_evalute.setVisibility(View.GONE);
                    } else {
                        list1.get(i).setHeadImg(bean.getHeadImg());
                        list1.get(i).setName(bean.getNickName());
                        // With a single comment from the other party, the button stays visible so
                        // the user can still evaluate.
                        btn_evalute.setVisibility(list1.size() == 2 ? View.GONE : View.VISIBLE);
                    }
                    comment = list1.get(i);
                    comments.add(comment);
                }
                lv_comment.setVisibility(View.VISIBLE);
                adapter.replaceAll(comments);
                break;
            case listComplain:
                // Shows the complaint block, then fills its text, date and image grid from the
                // parsed reply.
                ll_complain.setVisibility(View.VISIBLE);
                listComplainBean complainBean = new Gson().fromJson(jsonString, listComplainBean.class);
                tv_complaincontent.setText(complainBean.getContent());
                tv_date.setText(complainBean.getComplainDate());
                // Each reply holds every image of the complaint, so it replaces them.
                imgs.clear();
                for (int i=0;i<complainBean.getComplainImgs().size();i++){
                    imgs.add(complainBean.getComplainImgs().get(i));
                }
                adapter1.notifyDataSetChanged();
                break;

        }
    }

    /**
     * 剩余时间
     */
    private void showSurplusTime() {

        // The expiry is turned into milliseconds and compared with now. If it is already past, the
        // countdown block keeps its current visibility.
        if (!isNull(expireDate)) {
            long completeTime = TimeHandle.getTime(expireDate);
            long timeDifference = completeTime - TimeHandle.getCurrentTimeMillis();
            if (timeDifference > 0) {
                surplus_root.setVisibility(View.VISIBLE);
                // Ticks every 60000 ms, so the remaining-time text updates once a minute. Each
                // call starts a new timer.
                SurplusDownTimes downTimes = new SurplusDownTimes(timeDifference, 60000);
                downTimes.setBack(new SurplusDownTimes.TickBack() {
                    @Override
                    public void timeBack(long time) {
                        surplusTimeText.setText(TimeHandle.getTimeMillisFormat(time) + "后，如果您未完成任务，订单将会自动撤销，请尽快完成赚取酬金!");
                    }
                });
                downTimes.start();
            }

        } else {
            surplus_root.setVisibility(View.GONE);
        }
    }

    /**
     * Splits bean's card URL string into image models for the multi-image view. An empty string
     * gives an empty set, and a tap opens the view's own full-size screen.
     */
    private void showMultImage() {
        String busiCar = bean.getBusiCardUrl();
        ArrayList<ImageModel> pictureList = new ArrayList<>();
        if (!isNull(busiCar)) {
            String[] sourceStrArray = StringTools.splitString(busiCar);

            for (int i = 0; i < sourceStrArray.length; i++) {
                ImageModel model = new ImageModel();
                model.setURL(sourceStrArray[i]);
                pictureList.add(model);
            }
        }
        multimage.imageDataSet(pictureList);
        multimage.setJumpListener(new MultiImageView.JumpCallBack() {
            @Override
            public void onImageClick(Intent intentToimageoBig) {
                startActivity(intentToimageoBig);
            }
        });
    }

    /**
     * Label in front of the amount, set by the viewer's role in init.
     */
    private
    @ViewInject(R.id.money_type)
    TextView moneyTypeText;


    /**
     * Adds a thumbnail for a local file. A missing file only shows a toast.
     */
    private void addNewsImageView(String filePath) {
        Log.e("photo", filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            ToastTools.showShortToast(this, "Exception!");
        } else {
            View imageViewBack = View.inflate(this, R.layout.attrament_image,
                    null);
            LinearLayout layout = (LinearLayout) imageViewBack
                    .findViewById(R.id.attrament_image_layout);
            ImageView imageView = (ImageView) imageViewBack
                    .findViewById(R.id.image_attrament);
            // Empties the inflated wrapper so the ImageView has no parent and can be added to
            // addImageLayout.
            layout.removeAllViews();
            // Counted before the add, so it includes the add button. The new photo takes the add
            // button's slot and the button moves to slot imageCount.
            int imageCount = addImageLayout.getChildCount();
            moveImageView(imageView, imageCount);
            addImageLayout.addView(imageView);
            // The path tag is what upload, deleteNewsImageView and the preview screen use to find
            // the file.
            imageView.setTag(filePath);
            showImg(imageView, filePath);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tmpFilePath = (String) v.getTag();
                    Intent intent = new Intent(OrderMeDetailsActivity.this,
                            PublisPhotoHandelActivity.class);
                    intent.putExtra("Single_Image", tmpFilePath);
                    startActivityForResult(intent, PHOTO_DELETE);
                }
            });
        }
    }

    /**
     * The photo takes the add button's current size and margins, and the button moves to slot
     * imageCount in a four-column grid. With imageCount 5, width 100, space 5 and oriMarginLeft
     * 10, column 1 and row 1 give a left margin of 10 + 105 = 115 and a top margin of 110.
     */
    private void moveImageView(ImageView imageView, int imageCount) {
        int columnNum = imageCount % 4;
        int lineNum = imageCount / 4;
        ViewGroup.MarginLayoutParams addlp = (ViewGroup.MarginLayoutParams) addImageView
                .getLayoutParams();
        int width = addlp.width;
        int height = addlp.height;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                height);
        lp.setMargins(addlp.leftMargin, addlp.topMargin, 0, 0);
        imageView.setLayoutParams(lp);
        addlp.setMargins(oriMarginLeft + (space + width) * columnNum,
                (height + 10) * lineNum, 0, 0);
        // imageCount above 3 means this is at least the fourth photo, so the add button is hidden.
        // Deleting back to three makes it visible again.
        if (imageCount > 3) {
            addImageView.setVisibility(View.GONE);
        } else {
            addImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left margin of the add button from the layout, used as column 0 of the grid.
     */
    private int oriMarginLeft;
    private int num;
    /**
     * Gap in pixels between columns.
     */
    private int space = 5;

    /**
     * Makes the add button a square that fits four per row. A 1080 px screen with a 20 px margin
     * gives (1080 - 15 - 40) / 4 = 256 after integer division.
     */
    private void initAddImage() {
        ViewGroup.MarginLayoutParams oriLp = (ViewGroup.MarginLayoutParams) addImageView
                .getLayoutParams();
        oriMarginLeft = oriLp.leftMargin;
        RelativeLayout.LayoutParams RLParams = (RelativeLayout.LayoutParams) addImageView
                .getLayoutParams();
        RLParams.height = RLParams.width = (getWindowManager()
                .getDefaultDisplay().getWidth() - space * 3 - oriMarginLeft * 2) / 4;
        addImageView.setLayoutParams(RLParams);
    }

    /**
     * Sets the widgets for the current status. Some branches also start a request: "-2" loads the
     * complaint, and "4" to "6" load the comments. Any other status leaves the views as they are.
     */
    void statusHttp() {
        Log.e("wx", status);
        // Hides the actions and the photo area, then loads the complaint.
        if (status.equals("-2")) {
            ll_alter.setVisibility(View.GONE);


            btn_finish.setVisibility(View.GONE);
            btn_remind.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.GONE);
            listComplainHttp();
        } else if (status.equals("-1")) {
            ll_alter.setVisibility(View.GONE);


            btn_finish.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            btn_remind.setVisibility(View.GONE);
            imageAccep.setImageResource(R.drawable.accept_help_normal);
            waitpayImage.setImageResource(R.drawable.confirmthepayment_normal);
            waitfinishImage.setImageResource(R.drawable.waittofinish_normal);
            accephText.setTextColor(getResources().getColor(R.color.progress_text_gray));
            wait_payText.setTextColor(getResources().getColor(R.color.progress_text_gray));
            waitfinishText.setTextColor(getResources().getColor(R.color.progress_text_gray));
            accepRightView.setBackgroundResource(R.color.progress_gray);
            waiFinishRightView.setBackgroundResource(R.color.progress_gray);
            finishleftView.setBackgroundResource(R.color.progress_gray);
            payLeftView.setBackgroundResource(R.color.progress_gray);
            payRightView.setBackgroundResource(R.color.progress_gray);

        } else if (status.equals("1")) {
            showSurplusTime();
            multLayout.setVisibility(View.GONE);

            ll_alter.setVisibility(View.GONE);
            btn_finish.setVisibility(View.VISIBLE);

            btn_remind.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            editcontent.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            upfilelayout.setVisibility(View.VISIBLE);
            waiFinishRightView.setBackgroundResource(R.color.progress_gray);
            waitPayLeftView.setBackgroundResource(R.color.progress_gray);
            waitPayImage.setImageResource(R.drawable.confirmthepayment_normal);
        } else if (status.equals("2")) // 待支付
        {
            ll_alter.setVisibility(View.GONE);

            btn_finish.setVisibility(View.GONE);
            editcontent.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.GONE);
            if (UserInfo.getInstance().getId().equals(status)) {

                btn_remind.setVisibility(View.VISIBLE);
                finishOrderLayout.setVisibility(View.GONE);

            } else {
                btn_remind.setVisibility(View.VISIBLE);
                finishOrderLayout.setVisibility(View.GONE);

            }


        } else if (status.equals("3")) {
            ll_alter.setVisibility(View.GONE);

            btn_finish.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.VISIBLE);
            editcontent.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.GONE);

        } else if (status.equals("4")) {
            editcontent.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            ll_alter.setVisibility(View.GONE);


            addImageLayout.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
            btn_remind.setVisibility(View.GONE);
            waiPayRightView.setBackgroundResource(R.color.assist_blue);
            listCommentHttp();
        } else if (status.equals("5")) {
            editcontent.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            ll_alter.setVisibility(View.GONE);

            btn_finish.setVisibility(View.GONE);
            btn_evalute.setVisibility(View.VISIBLE);

            btn_remind.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            waiPayRightView.setBackgroundResource(R.color.assist_blue);
            listCommentHttp();
        } else if (status.equals("6")) {
            editcontent.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            ll_alter.setVisibility(View.GONE);

            btn_finish.setVisibility(View.GONE);
            btn_remind.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            waiPayRightView.setBackgroundResource(R.color.assist_blue);
            evaluationLeftView.setBackgroundResource(R.color.assist_blue);
            evaluatuinImage.setImageResource(R.drawable.evaluation_selected);
            listCommentHttp();
        }

    }

    /**
     * Creates the picker dialog once and reuses it on later taps.
     */
    private void showChoiceImageAlert() {
        if (selectDialog == null) {
            selectDialog = new CustomSelectPhotoDialog(this);
            selectDialog.setClicklistener(new CustomSelectPhotoDialog.ClickListenerInterface() {

                @Override
                public void onSelectGallery() {
                    Intent intentAlbum = new Intent(OrderMeDetailsActivity.this,
                            GalleyActivity.class);
                    // Tells the gallery how many photos are already added, never less than 0.
                    int imageCount = addImageLayout.getChildCount() - 1;
                    if (imageCount < 0) {
                        imageCount = 0;
                    }
                    intentAlbum.putExtra("selected_count", imageCount);
                    startActivityForResult(intentAlbum, ALBUM_SELECT);
                    selectDialog.dismiss();
                }

                @Override
                public void onSelectCamera() {
                    Intent intentCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Kept in a field because the TAKE_PHOTO result needs the same name to find
                    // the file under TEMP_PATH.
                    tmpImageName = UserInfo.getInstance().getId() + GalleyFileUtils.getPhotoFileName();
                    Log.e("photo", tmpImageName);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(GalleyFileUtils.TEMP_PATH
                                    + tmpImageName)));
                    startActivityForResult(intentCamera, TAKE_PHOTO);
                    selectDialog.dismiss();
                }
            });
        }
        selectDialog.show();
    }

    /**
     * Same view id as payLeftView.
     */
    @ViewInject(R.id.wait_pay_left_view)
    private View waitPayLeftView;

    /**
     * Upload area, shown while the status is "1".
     */
    @ViewInject(R.id.up_file_layout)
    private LinearLayout upfilelayout;

    private CustomSelectPhotoDialog selectDialog;

}
