/*
 * Lists the user's own messages with the same flow as the rating list. It builds a CommonAdapter
 * over releaseBeans and requests MyConst.getOwnPraise with type 2. httpCallback then parses the
 * JSON array, refills the list in place, toggles the empty-state layout and notifies the adapter.
 * Rows show the name, the first ten characters of the comment date, and the comment text. The
 * empty-state button sends the same two broadcasts as the rating list and then closes the host
 * activity.
 */
package com.tornerio.paoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ReleaseBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我发布的留言
 */
@ContentView(R.layout.fragment_release_koubei)
public class MyReleaseLeaveMsgFragment extends BaseFragment {
    @ViewInject(R.id.lv_myrelease)
    ListView lvMyRelease;
    private CommonAdapter<ReleaseBean> adapter;
    private List<ReleaseBean> releaseBeans = new ArrayList<>();
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    @ViewInject(R.id.iv_null)
    ImageView iv_null;
    @ViewInject(R.id.tv_btn)
    TextView tv_btn;

    /**
     * Tag matched in httpCallback for the type 2 request; the string is the same as the rating
     * list's tag.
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
    private void btnClick(View v) {//发布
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
        adapter = new CommonAdapter<ReleaseBean>(getActivity(), releaseBeans, R.layout.listview_item_myreleasekoubei) {
            @Override
            public void setValueForView(ViewHolder holder, ReleaseBean item) {
                holder.setText(R.id.tv_name, item.getCpName());
                // Needs a date of at least ten characters and shows only those first ten.
                holder.setText(R.id.tv_commentDate, item.getCommentDate().subSequence(0,10).toString());
                holder.setText(R.id.tv_comment, item.getComment());
            }
        };
        lvMyRelease.setAdapter(adapter);
    }

    void getOwnPraiseHttp() {
        RequestParams requestParams = new RequestParams(MyConst.getOwnPraise);
        requestParams.addQueryStringParameter("token", "" + getSp("token", ""));
        // Only the type value differs from the rating list's request, which sends 1.
        requestParams.addQueryStringParameter("type", "2");
        doHttp(requestParams, getOwnPraise);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        if (getOwnPraise.equals(tag)) {
            releaseBeans.clear();
            Gson gson = new Gson();
            List<ReleaseBean> releaseBeansJson = gson.fromJson(jsonString, new TypeToken<List<ReleaseBean>>() {
            }.getType());
            for (int i = 0; i < releaseBeansJson.size(); i++) {
                releaseBeans.add(releaseBeansJson.get(i));
            }
            // On an empty array the button text becomes 我要发布 and the layout's default empty image
            // stays; otherwise the empty layout is hidden.
            if (releaseBeans.size() == 0) {
                ll_null.setVisibility(View.VISIBLE);
                tv_btn.setText("我要发布");
            } else {
                ll_null.setVisibility(View.GONE);
            }
            // The adapter was constructed with releaseBeans and the list is refilled in place, so
            // only a redraw is requested here.
            adapter.notifyDataSetChanged();
        }
    }

}
