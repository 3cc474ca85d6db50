/*
 * Lets the user pick up to three regions from a server-provided label grid, or propose a new one,
 * and submits the choice. The boolean "type" extra selects the mode. When true, regions passed in
 * "data" start selected and locked, the skip button is hidden, and a successful submit returns the
 * joined names as the result. When false, the back button is hidden and success moves on to
 * ChoiceIndustryActivity. getData loads the labels and httpCallback builds the grid from them.
 * choiceAddress posts either the selection or a newly proposed name, and isNext tells the callback
 * which one it was.
 */
package com.tornerio.paoke.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ChoiceInfoModel;
import com.tornerio.paoke.utils.StringTools;
import com.tornerio.paoke.utils.ToastTools;
import com.tornerio.paoke.widget.AddContentAlertDialog;
import com.tornerio.paoke.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择地区
 */
@ContentView(R.layout.activity_choice_address)
public class ChoiceAddressActivity extends BaseActivity {
    private final static String QUERY_ADDRESS = "queryAddress";
    private final static String CHOICEADDRESS = " choiceAddress";
    private final static String CHOICEINDUSTRY = " choiceIndustry";
    @ViewInject(R.id.gridview)
    private MyGridView gridView;
    private List<ChoiceInfoModel> dataList;
    /**
     * Set by the Next button so that a successful post is treated as the final submit instead of a
     * proposed new label.
     */
    private boolean isNext = false;
    @ViewInject(R.id.jump_choice)
    private TextView jump_bnt;
    /**
     * Names currently selected; drives both the highlight in the grid and the value joined and
     * sent on Next.
     */
    private List<String> choicezone;
    @ViewInject(R.id.next_bnt)
    private TextView next_bnt;
    @ViewInject(R.id.back)
    private ImageView backImage;
    private boolean type;
    /**
     * Names passed in at start; the click handler refuses to toggle them.
     */
    private List<String> tempList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The label request goes out before the lists are built; the grid is only drawn once its
        // response arrives.
        getData();
        choicezone = new ArrayList<>();
        tempList = new ArrayList<>();
        type = getIntent().getBooleanExtra("type", false);
        String nativeString= this.getIntent().getStringExtra("data");
        // Each piece of the passed string is both selected and locked, but only when type is true.
        String[] tempArrays = StringTools.splitString(nativeString);
        if (tempArrays!=null&&type){
            for (int i=0;i<tempArrays.length;i++){
                choicezone.add(tempArrays[i]);
                tempList.add(tempArrays[i]);
            }
        }
        init();
    }

    private void init() {

        if (type){
            jump_bnt.setVisibility(View.GONE);
        }else {
            backImage.setVisibility(View.GONE);
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field because the callback returns it as the activity result once the
                // server accepts it.
                zoneString = StringTools.spliceSting(choicezone);
                if ("".equals(zoneString)) {
                    ToastTools.showShortToast(ChoiceAddressActivity.this, "请选择地区!");
                } else {
                    isNext = true;
                    choiceAddress(zoneString);
                }
            }
        });
        jump_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip goes straight to the main screen without posting anything.
                startActivity(new Intent(ChoiceAddressActivity.this, MainActivity.class));
                finish();
            }
        });

    }

    /**
     * 查询地址标签
     */
    private void getData() {
        // A new list on each call; initView then builds a new adapter over it.
        dataList = new ArrayList<>();
        RequestParams params = new RequestParams(MyConst.queryAddressLabel);
        params.addBodyParameter("token", "" + getSp("token", ""));
        postHttp(params, QUERY_ADDRESS, false, true);
    }


    private String zoneString = "";

    /**
     * Used both for the final selection and for a single name typed in the add dialog; the server
     * replies under the CHOICEADDRESS tag.
     */
    private void choiceAddress(String zomeName) {
        RequestParams params = new RequestParams(MyConst.choiceAddress);
        Log.i("paoke", MyConst.choiceAddress + "?zoneNames=" + zomeName);
        params.addBodyParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("zoneNames", zomeName);
        postHttp(params, CHOICEADDRESS, false, true);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        Log.e("paoke", "结果" + jsonString);
        if (tag.equals(QUERY_ADDRESS)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                // The array is read before code is checked, so a reply without "result" ends in
                // the catch even when code is not 1.
                JSONArray obArray = jsonObject.getJSONArray("result");
                if (code == 1) {
                    dataList.clear();
                    for (int i = 0; i < obArray.length(); i++) {
                        ChoiceInfoModel model = new ChoiceInfoModel();
                        model.setId(obArray.getJSONObject(i).getString("id"));
                        model.setIntroduce(obArray.getJSONObject(i).getString("zoneName"));
                        dataList.add(model);
                    }
                    // A trailing "+" cell without an id is appended; the click handler treats the
                    // last position as this add button.
                    ChoiceInfoModel model = new ChoiceInfoModel();
                    model.setIntroduce("+");
                    dataList.add(model);
                    // The count includes the "+" cell: 25 regions make 26 cells and give four
                    // columns, while 24 regions make 25 and give three.
                    if (dataList.size() <= 25) {
                        gridView.setNumColumns(3);
                    } else if (dataList.size() > 25 && dataList.size() <= 35) {
                        gridView.setNumColumns(4);
                    } else {
                        gridView.setNumColumns(5);
                    }
                    initView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals(CHOICEADDRESS)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    if (type){
                    }
                    // isNext separates the final submit, which leaves the screen, from an accepted
                    // new-label proposal, which stays and reloads.
                    if (isNext) {
                        if (type){
                            // In the type-true mode the joined names go back to the caller under
                            // "data".
                            Intent dataIntent=new Intent();
                            dataIntent.putExtra("data",zoneString);
                            setResult(RESULT_OK,dataIntent);
                            finish();
                        }else {
                            startActivity(new Intent(this,ChoiceIndustryActivity.class));
                            finish();
                        }
                    } else {
                        // A proposed region only goes for review; the labels are reloaded so the
                        // grid shows the server's current list.
                        ToastTools.showToast(this, "新增“地区”提交成功,我们将在一个工作日内完成审核！");
                        getData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        // A new adapter is built on every load; the names in choicezone are drawn as selected.
        PokerAdapter<ChoiceInfoModel> adapter = new PokerAdapter<ChoiceInfoModel>(this, R.layout.gridview_choice_label_item, dataList) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, ChoiceInfoModel item) {
                helper.setText(R.id.label_tv, item.getIntroduce());
                if (choicezone.contains(item.getIntroduce())) {
                    helper.getView(R.id.label_tv).setBackgroundResource(R.drawable.round_button_blue);
                    helper.setTextColor(R.id.label_tv, getResources().getColor(R.color.white));
                } else {
                    helper.getView(R.id.label_tv).setBackgroundResource(R.drawable.round_button);
                }
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                TextView textView = (TextView) view.findViewById(R.id.label_tv);
                // The last position is the "+" cell added in httpCallback; tapping it opens a
                // dialog whose text is posted as a new region.
                if (dataList.size() - 1 == postion) {
                    new AddContentAlertDialog(ChoiceAddressActivity.this, new AddContentAlertDialog.AddLabelBack() {
                        @Override
                        public void Callback(String string) {
                            choiceAddress(string);
                        }
                    }).show();
                } else {
                    // Locked names from the intent are ignored here, so they stay selected and
                    // still count toward the limit.
                    if (!tempList.contains(dataList.get(postion).getIntroduce())) {
                        if (choicezone.contains(dataList.get(postion).getIntroduce())) {
                            textView.setBackgroundResource(R.drawable.round_button);
                            textView.setTextColor(getResources().getColor(R.color.deep_text_black));
                            choicezone.remove(dataList.get(postion).getIntroduce());
                        } else {
                            // At most three can be chosen: with three already selected, a fourth
                            // tap only shows a toast.
                            if (choicezone.size() < 3) {
                                Log.e("wx",""+choicezone.size());
                                textView.setBackgroundResource(R.drawable.round_button_blue);
                                textView.setTextColor(getResources().getColor(R.color.white));
                                choicezone.add(dataList.get(postion).getIntroduce());
                            } else {
                                ToastTools.showShortToast(ChoiceAddressActivity.this, "最多只能选择三个");
                            }

                        }
                    }
                }
            }
        });
    }

}
