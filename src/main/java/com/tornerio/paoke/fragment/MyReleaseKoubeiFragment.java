/*
 * Lists the user's own ratings. On view creation it sets up the adapter and requests
 * MyConst.getOwnPraise with type 1. httpCallback then parses the JSON array into ReleaseBean
 * items, refills the list, toggles an empty-state layout and passes the rows to the adapter. Each
 * row shows the name, the first ten characters of the comment date, and the grade as text and on a
 * disabled seek bar. The empty-state button returns control to the main screen through broadcasts.
 */
package com.tornerio.paoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ReleaseBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我发布的点评
 */
@ContentView(R.layout.fragment_release_koubei)
public class MyReleaseKoubeiFragment extends BaseFragment {
    @ViewInject(R.id.lv_myrelease)
    ListView lvMyRelease;
    private PokerAdapter<ReleaseBean> adapter;
    private List<ReleaseBean> releaseBeans = new ArrayList<>();
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    @ViewInject(R.id.iv_null)
    ImageView iv_null;
    @ViewInject(R.id.tv_btn)
    TextView tv_btn;
    /**
     * Request tag matched in httpCallback; the leave-message fragment uses the same string.
     */
    private final static String getOwnPraise = "getOwnPraise";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        getOwnPraiseHttp();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Event({R.id.tv_btn})
    private void btnClick(View v) {//点评
        switch (v.getId()) {
            case R.id.tv_btn:
                Intent intent = new Intent("MainActivity5");
                getActivity().sendBroadcast(intent);
                Intent intent1=new Intent("HomeFragment1");
                intent1.putExtra("type",3);
                getActivity().sendBroadcast(intent1);
                getActivity().finish();
                break;
        }
    }

    private void init() {
        adapter = new PokerAdapter<ReleaseBean>(getActivity(), R.layout.listview_item_myleavemsg, releaseBeans) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, ReleaseBean item) {
                helper.setText(R.id.tv_name, item.getCpName());
                // Needs a date of at least ten characters; for example, a value shaped like
                // yyyy-MM-dd HH:mm:ss shows as yyyy-MM-dd.
                helper.setText(R.id.tv_commentDate, item.getCommentDate().subSequence(0,10).toString());
                // Grade text is rounded half-up to zero decimals; the same grade sets the seek
                // bar, which is disabled so it only displays the value.
                helper.setText(R.id.tv_grades, new BigDecimal(""+item.getGrade()).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                SeekBar seekBar = helper.getView(R.id.grades_seekbars);
                seekBar.setProgress(item.getGrade());
                seekBar.setEnabled(false);
            }
        };
        lvMyRelease.setAdapter(adapter);
    }

    void getOwnPraiseHttp() {
        RequestParams requestParams = new RequestParams(MyConst.getOwnPraise);
        requestParams.addQueryStringParameter("token", "" + getSp("token", ""));
        // Only the type value differs from the leave-message fragment's request, which sends 2.
        requestParams.addQueryStringParameter("type", "1");
        doHttp(requestParams, getOwnPraise);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        if (getOwnPraise.equals(tag)) {
            // Cleared and refilled on every response, so a repeated request replaces rows rather
            // than appending them; an empty array shows ll_null with the no_koubei_2 image.
            releaseBeans.clear();
            Gson gson = new Gson();
            List<ReleaseBean> releaseBeansJson = gson.fromJson(jsonString, new TypeToken<List<ReleaseBean>>() {
            }.getType());
            for (int i = 0; i < releaseBeansJson.size(); i++) {
                releaseBeans.add(releaseBeansJson.get(i));
            }
            if (releaseBeans.size() == 0) {
                ll_null.setVisibility(View.VISIBLE);
                iv_null.setImageResource(R.drawable.no_koubei_2);
            } else {
                ll_null.setVisibility(View.GONE);
            }
            adapter.replaceAll(releaseBeans);
        }
    }

}
