/*
 * Shows industry labels fetched from the server as a grid and lets the user pick up to three, then
 * submits them. onCreate posts the label query and reads the mode and any prefilled labels from
 * the intent. httpCallback fills the grid when the query returns and handles the submit responses.
 * One submit request serves both the final selection from the next button and a new label typed
 * into the dialog behind the trailing "+" cell, and isNext tells their responses apart. On
 * success, edit mode returns the joined selection to the caller and selection mode opens the main
 * screen.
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

@ContentView(R.layout.activity_choice_industry)
public class ChoiceIndustryActivity extends BaseActivity {

    @ViewInject(R.id.gridview)
    private MyGridView gridView;
    @ViewInject(R.id.jump_choice)
    private TextView jump_bnt;
    @ViewInject(R.id.back)
    private ImageView backImage;
    @ViewInject(R.id.next_bnt)
    private TextView next_bnt;
    /**
     * Labels currently chosen, in tap order; onItemClick refuses new picks once it holds three,
     * and prefilled labels count toward that limit.
     */
    private List<String> choiceindustry;
    private List<String> tempList;
    /**
     * Grid cells built from the query response plus a trailing "+" cell; cleared and refilled on
     * every query.
     */
    private List<ChoiceInfoModel> dataList;
    /**
     * Set by the next button so that httpCallback finishes the screen on a successful submit
     * instead of showing the add-label toast and reloading.
     */
    private boolean isNext = false;
    private String industryString = "";
    private boolean type;//true为修改，false为选择
    private static final String QUERYINDUSTRY = "queryindustry";
    private static final String CHOICEINDUSTRY = " choiceIndustry";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        type = getIntent().getBooleanExtra("type",false);
        choiceindustry = new ArrayList<>();
        tempList = new ArrayList<>();
        // Edit mode offers back but not skip; selection mode offers skipping to the main screen
        // but not back.
        if(type){
            jump_bnt.setVisibility(View.GONE);
        }else{
            backImage.setVisibility(View.GONE);
        }
        String nativeString = getIntent().getStringExtra("data");
        String[] tempArrays = StringTools.splitString(nativeString);
        // Prefilled labels are used only in edit mode. choiceindustry holds the selection to
        // submit, and tempList marks the prefilled labels, which ignore taps.
        if(tempArrays!=null && type){
            for(int i=0;i<tempArrays.length;i++){
                choiceindustry.add(tempArrays[i]);
                tempList.add(tempArrays[i]);
            }
        }
        init();
    }

    private void init() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("paoke", "" + choiceindustry.size());
                // Joins the selection with commas, e.g. ["IT","Retail"] gives "IT,Retail"; the
                // first entry overwrites industryString instead of appending to it.
                for (int i = 0; i < choiceindustry.size(); i++) {
                    if(i==0){
                        industryString = choiceindustry.get(i);
                    }else{
                    industryString += "," + choiceindustry.get(i);
                    }
                }
                // An empty join means nothing was chosen, so a toast is shown and nothing is sent.
                if ("".equals(industryString)) {
                    ToastTools.showShortToast(ChoiceIndustryActivity.this,"请选择行业!");
                } else {
                    isNext = true;
                    choiceIndustry(industryString);
                }
            }
        });
        jump_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping opens the main screen without submitting any industry.
                startActivity(new Intent(ChoiceIndustryActivity.this, MainActivity.class));
                finish();
            }
        });

    }

    /**
     * Resets dataList before the query; the grid is rebuilt only when the QUERYINDUSTRY response
     * arrives. It runs again after a new label is accepted.
     */
    private void getData() {
        dataList = new ArrayList<>();
        RequestParams params = new RequestParams(MyConst.queryIndustryLabel);
        params.addBodyParameter("token", "" + getSp("token", ""));
        postHttp(params, QUERYINDUSTRY, true, true);
    }

    /**
     * The same endpoint and tag serve the comma-joined selection and a single label typed into the
     * add dialog.
     */
    private void choiceIndustry(String industryName){
        RequestParams params = new RequestParams(MyConst.optIndustry);
        params.addBodyParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("industryNames", industryName);
        postHttp(params, CHOICEINDUSTRY, false, true);
    }



    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        if (tag.equals(QUERYINDUSTRY)) {
            Log.e("paoke", jsonString);
            try {
                // Each result entry supplies an id and an industryName, and the name becomes the
                // cell text.
                JSONArray obArray = new JSONObject(jsonString).getJSONArray("result");
                dataList.clear();
                for (int i = 0; i < obArray.length(); i++) {
                    ChoiceInfoModel bean = new ChoiceInfoModel();
                    bean.setId(obArray.getJSONObject(i).getString("id"));
                    bean.setIntroduce(obArray.getJSONObject(i).getString("industryName"));
                    dataList.add(bean);
                }
                // The "+" cell is appended last, with no id, and onItemClick recognises it by its
                // final position.
                ChoiceInfoModel bean = new ChoiceInfoModel();
                bean.setIntroduce("+");
                dataList.add(bean);
                // Column count follows the cell count including "+": 20 labels make 21 cells and 3
                // columns, 30 make 31 and 4 columns, 40 make 41 and 5 columns.
                if (dataList.size() <= 25) {
                    gridView.setNumColumns(3);
                } else if (dataList.size() > 25 && dataList.size() <= 35) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(5);
                }
                initView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.equals(CHOICEINDUSTRY)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                // Only code 1 counts as success; any other code leaves the screen as it is, with
                // no message.
                if (object.getInt("code") == 1) {
                    if (isNext) {
                        // Edit mode hands the joined string back under "data" with RESULT_OK;
                        // selection mode opens the main screen.
                        if (type) {
                            Intent dataIntent = new Intent();
                            dataIntent.putExtra("data", industryString);
                            setResult(RESULT_OK, dataIntent);
                            finish();
                        } else {
                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                        }
                    } else {
                        // A newly added label waits for review, so the grid is reloaded from the
                        // server.
                        ToastTools.showToast(this,"新增“行业”提交成功,我们将在一个工作日内完成审核！");
                        getData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        // A new adapter is built on each query response, so highlighting after a reload comes only
        // from choiceindustry in convert.
        PokerAdapter<ChoiceInfoModel> adapter = new PokerAdapter<ChoiceInfoModel>(ChoiceIndustryActivity.this, R.layout.gridview_choice_label_item, dataList) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, ChoiceInfoModel item) {
                helper.setText(R.id.label_tv, item.getIntroduce());
                // Chosen labels are highlighted when a cell is bound, so a reloaded grid keeps
                // them. Taps restyle the tapped cell directly in onItemClick.
                if (choiceindustry.contains(item.getIntroduce())) {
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
                // The final position is the "+" cell: it opens the dialog, and the typed text is
                // submitted with isNext unchanged.
                if ((dataList.size() - 1) == postion) {
                    new AddContentAlertDialog(ChoiceIndustryActivity.this, new AddContentAlertDialog.AddLabelBack() {
                        @Override
                        public void Callback(String string) {
                            choiceIndustry(string);
                        }
                    }).show();
                } else {
                    // Prefilled labels from edit mode ignore taps, so they stay selected.
                    if (!tempList.contains(dataList.get(postion).getIntroduce())) {
                        if (choiceindustry.contains(dataList.get(postion).getIntroduce())) {
                            textView.setBackgroundResource(R.drawable.round_button);
                            textView.setTextColor(getResources().getColor(R.color.deep_text_black));
                            choiceindustry.remove(dataList.get(postion).getIntroduce());
                        } else {
                            // A fourth pick is refused with a toast until one is deselected; with
                            // two prefilled labels only one more can be added.
                            if (choiceindustry.size() < 3) {
                                textView.setBackgroundResource(R.drawable.round_button_blue);
                                textView.setTextColor(getResources().getColor(R.color.white));
                                choiceindustry.add(dataList.get(postion).getIntroduce());
                            } else {
                                ToastTools.showShortToast(ChoiceIndustryActivity.this,"最多只能选择三个");
                            }
                        }
                    }
                }
            }
        });
    }
}
