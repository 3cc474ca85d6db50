/*
 * Shows an order the user wants to appeal and submits the appeal, optionally with up to five
 * photos. init reads the order bean from the "data" extra and fills the read-only views, and the
 * picture button opens a picker whose result replaces imgList. Submitting uploads every selected
 * photo as its own multipart request. httpCallback gathers the returned URLs into imgString until
 * count successful replies have arrived, then calls complainHttp. A successful complaint reply
 * opens a dialog, and its button returns RESULT_OK to the caller.
 */
package com.tornerio.paoke.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.SelectPhotoAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.utils.SelectPictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_appeal)
public class OrderAppealActivity extends BaseActivity {


    @ViewInject(R.id.et_appeal)
    EditText et_appeal;

    @ViewInject(R.id.gv_appealPic)
    GridView gvAppealPic;

    @ViewInject(R.id.tv_orderstate)
    TextView tvOrderState;

    @ViewInject(R.id.tv_creatdate)
    TextView tv_creatdate;

    @ViewInject(R.id.tv_taskdate)
    TextView tv_taskdate;

    @ViewInject(R.id.tv_price)
    TextView tv_price;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_content)
    TextView tv_content;

    @ViewInject(R.id.tv_orderno)
    TextView tv_orderno;

    @ViewInject(R.id.tv_cpName)
    TextView tv_cpName;


    @ViewInject(R.id.push_type_image)
    private ImageView pushlineordownImage;               //线上线下标签图片

    @ViewInject(R.id.push_change)
    private TextView pushChageText;                     //物品发布类型


    private static final String complain = "complain";
    /**
     * Order being appealed, set in init from the "data" extra; complainHttp sends its sheet id, so
     * the activity must be started with that extra.
     */
    private list bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("申诉");

        init();

    }

    @Event({R.id.imageView1, R.id.btn_submit})
    private void btnClick(View v) {
        switch (v.getId()) {
            // Opens the picker with a limit of five images and request code 0. onActivityResult
            // does not check the request code, so any RESULT_OK result is taken as a photo
            // selection.
            case R.id.imageView1:
                Intent i = new Intent(OrderAppealActivity.this, SelectPictureActivity.class);
                i.putExtra("intent_max_num", 5);
                startActivityForResult(i, 0);
                break;
            case R.id.btn_submit:
                if (isNull(et_appeal)) {
                    showToast("请输入申诉原因");
                } else {
                    // 每次提交重新上传，清掉上一次的计数和地址
                    currentImageIndex = 0;
                    imgString = "";
                    // With photos, all uploads are fired at once and count records how many
                    // replies httpCallback must see before the complaint goes out. Without photos
                    // the complaint is sent at once, with no images parameter.
                    if (imgList.size() > 0) {
                        count = imgList.size();
                        for (int x = 0; x < count; x++) {
                            upload(x);
                        }
                    } else {
                        complainHttp();
                    }
                }
                break;
        }
    }

    private final int IMAGE_OPEN = 1;
    ArrayList<String> imgList = new ArrayList<String>();

    String imgString = "";

    /**
     * Uploads the photo at index as a multipart body with the token and type 2. Each call replies
     * separately under the "upload" tag, so replies may arrive in any order.
     */
    void upload(int index) {
        RequestParams params = new RequestParams(MyConst.upload);
        params.addBodyParameter("token", getSp("token", "") + "");
        params.addBodyParameter("file", new File(imgList.get(index)));
        params.addBodyParameter("type", 2 + "");
        params.setMultipart(true);
        postHttp(params, "upload", true, true);

    }

    //申诉
    void complainHttp() {
        RequestParams params = new RequestParams(MyConst.complain);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        params.addQueryStringParameter("sheetId", bean.getSheetId());
        params.addQueryStringParameter("content", getStr(et_appeal));
        if (!isNull(imgString)) {
            params.addQueryStringParameter("images", imgString);
        }
        doHttp(params, complain);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The new selection replaces the earlier one instead of adding to it, and the grid is
            // rebuilt from the new list.
            imgList = (ArrayList<String>) data
                    .getSerializableExtra("intent_selected_picture");
            gvAppealPic.setAdapter(new SelectPhotoAdapter(imgList, OrderAppealActivity.this, false));
        }
    }

    private SimpleAdapter simpleAdapter;
    /**
     * Number of upload replies expected for the current submission, set from imgList.size() just
     * before the uploads start.
     */
    private int count;
    private Bitmap bmp;
    private ArrayList<HashMap<String, Object>> imageItem;
    private String pathImage;

    @Override
    public void httpCallback(String json, String tag) {
        super.httpCallback(json, tag);
        if (complain.equals(tag)) {
            showToast("申诉成功");
            new AlertDialog.Builder(OrderAppealActivity.this)
                    .setTitle("提示")
                    .setMessage("您的申诉已提交，我们的工人员会尽快与您联系，请保持手机畅通")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // RESULT_OK is reported only once the user presses this
                                    // button; setCancelable(false) stops the dialog from being
                                    // dismissed any other way.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).setCancelable(false).show();
        } else if ("upload".equals(tag)) {
            try {
                JSONObject jsonObject2 = new JSONObject(json);
                int code = jsonObject2.getInt("code");
                // Only replies with code 1 advance currentImageIndex, so the complaint is sent
                // only after count uploads have succeeded.
                if (code == 1) {
                    String imgUrl = jsonObject2.getString("result");

                    // Each URL is put in front with a trailing comma, and the last comma is cut
                    // once all have arrived. For replies a then b this gives "a,", then "b,a,",
                    // then "b,a", so the URLs end up in reverse order of arrival.
                    imgString = imgUrl + "," + imgString;
                    currentImageIndex++;
                    if (count == currentImageIndex) {
                        imgString = imgString.substring(0, imgString.length() - 1);
                        complainHttp();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private boolean upFinish = false;
    private int currentImageIndex = 0;

    private void init() {
        bean = (list) getIntent().getSerializableExtra("data");

        tv_name.setText(bean.getNickName());
        // The amount is floored before display, so 12.9 shows as 12.
        tv_price.setText((int) Math.floor(bean.getAmount()) + " 刨币");
        tv_orderno.setText(bean.getOrderNo());
        tv_cpName.setText(bean.getCpName());
        tv_content.setText(bean.getContent());
        // Only the first ten characters of the creation date are shown; a shorter value would make
        // subSequence throw.
        tv_creatdate.setText(bean.getCreateDate().subSequence(0, 10));
        tv_taskdate.setText(bean.getTaskDate());


        if ("0".equals(bean.getIsLine())) {
            pushlineordownImage.setImageResource(R.drawable.ondown);
        } else {
            pushlineordownImage.setImageResource(R.drawable.online);
        }


        // The type label depends on offer, and for offer "1" also on isLine; unknown or null
        // offers fall to the last label.
        if ("1".equals(bean.getOffer())) {
            if ("0".equals(bean.getIsLine())) {
                pushChageText.setText("引荐人脉");
            } else {
                pushChageText.setText("人脉名片");
            }


        } else if ("2".equals(bean.getOffer())) {

            pushChageText.setText("经验技巧");
        } else {
            pushChageText.setText("其他");
        }
    }


}
