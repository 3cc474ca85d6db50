/*
 * Shows a paged list of entries fetched from the server, 15 per request, with pull-to-refresh,
 * loading more when scrolled to the bottom, and a tap that opens a detail screen. getData requests
 * the page numbered by index. httpCallback then fills dataList with that page and either replaces
 * the adapter contents (fresh load) or appends to them (load-more). dataList only ever holds the
 * latest page, so it is cleared before each request. The pull listener and the "refreshHomeData"
 * broadcast both reset the paging flags to page 1 before requesting.
 */
package com.tornerio.paoke.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我是高手
 */

@ContentView(R.layout.fragment_senior)
public class SeniorFragment extends BaseFragment {
    private final static String EXPR = "expr";
    @ViewInject(R.id.senior_listview)
    private ListView seniorListview;
    private PokerAdapter<SeniorModel> adapter;
    /**
     * Next page number to request; starts at 1 and is advanced by httpCallback only while the
     * server reports more pages.
     */
    private int index = 1;//翻页标志
    /**
     * Written by onScroll and read when scrolling stops, together with visibleEnd, to detect that
     * the last row is on screen.
     */
    int itemCount;//数据项总数
    private int visibleEnd;//最后一个可见数据项的位置
    /**
     * Set when a load-more request is sent and cleared when its response is parsed, so repeated
     * idle events at the bottom send one request.
     */
    private boolean isLoad = false;//是否正在请求数据
    private boolean lastPage = false;//是否到了最后一页
    /**
     * Tells httpCallback to append the fetched page to the adapter rather than replace the list.
     */
    private boolean isMore = false;//是否加载更多
    private List<SeniorModel> dataList;//数据列表
    @ViewInject(R.id.refresh)
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Tells httpCallback to replace the adapter contents and attach the adapter; it starts true so
     * the first response fills the list.
     */
    private boolean isFresh = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataList = new ArrayList<>();
        getData();
        initListView();
        IntentFilter intentFilter = new IntentFilter("refreshHomeData");
        // The receiver is registered here and unregistered in onDestroy, so broadcasts are handled
        // between view creation and destruction.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * 广播刷新首页数据
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("wx", "收到刷新广播");
            // Reloads from the first page, as a pull does; the response replaces the list.
            index = 1;
            isFresh = true;
            isMore = false;
            lastPage = false;
            dataList.clear();
            getData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        adapter = new PokerAdapter<SeniorModel>(getActivity(), R.layout.fragment_senior_listview_item) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, SeniorModel item) {
                ImageView imageView = helper.getView(R.id.company_head_image);
                Glide.with(SeniorFragment.this)
                        .load(item.getHeadImg())
                        .into(imageView);
                helper.setText(R.id.company_name, item.getCpName());
                helper.setText(R.id.content, item.getContent());
                // The price is cast to long before the unit is appended, so any fractional part is
                // dropped.
                helper.setText(R.id.pay_num, (long) item.getPrice() + "刨币");
                helper.setText(R.id.content, item.getContent());
                ImageView typeImage = helper.getView(R.id.push_type_image);
                // Offer "1" picks one of two icons by isLine ("0" gives renmai, anything else
                // mingpian), "2" gives jingyan, and any other value, null included, gives the
                // fallback icon.
                if ("1".equals(item.getOffer())) {
                    if ("0".equals(item.getIsLine())) {
                        typeImage.setImageResource(R.drawable.renmai);
                    } else {
                        typeImage.setImageResource(R.drawable.mingpian);
                    }
                } else if ("2".equals(item.getOffer())) {
                    typeImage.setImageResource(R.drawable.jingyan);
                } else {
                    typeImage.setImageResource(R.drawable.other);

                }

            }
        };

        /**
         * 刷新
         */
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                index = 1;
                isFresh = true;
                isMore = false;
                lastPage = false;
                dataList.clear();
                getData();
                // The spinner is hidden right away; it does not wait for the response to arrive.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        seniorListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row on screen, e.g.
                // first 10 plus 5 visible equals 15 of 15.
                if (itemCount == visibleEnd && scrollState == SCROLL_STATE_IDLE) {
                    isMore = true;
                    if (!isLoad) {
                        // Blocks further page requests until a response reaches httpCallback.
                        isLoad = true;
                        Log.e("wx", lastPage + "");
                        if (!lastPage) {
                            // The buffer must hold only the page being fetched, because
                            // httpCallback appends its whole content to the adapter.
                            dataList.clear();
                            getData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                itemCount = totalItemCount;
                // One past the index of the last visible row, so it equals totalItemCount exactly
                // when the final row is showing.
                visibleEnd = firstVisibleItem + visibleItemCount;

            }
        });
        seniorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                Intent intent = new Intent(SeniorFragment.this.getContext(), CompanyInfoActivity.class);
                // The tapped model goes to the detail screen under "data", with "page" set to 1.
                intent.putExtra("data", adapter.getItem(postion));
                intent.putExtra("page", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * 列表数据
     */
    private void getData() {
        RequestParams params = new RequestParams(MyConst.findExpr);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("type", "2");
        params.addQueryStringParameter("pageNumber", ""+ index);
        // The page size pairs with index: page 2 covers rows 16 to 30.
        params.addQueryStringParameter("pageSize", "15");
        Log.e("wx",MyConst.findExpr+"?type=2");
        // The response comes back through httpCallback under the EXPR tag.
        doHttp(params, EXPR, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("列表首页下的我是高手"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("列表首页下的我是高手");
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        if (tag.equals(EXPR)) {
            try {
                Log.e("wx", "我是高手" + jsonString);
                JSONObject jObject = new JSONObject(jsonString);
                // getBoolean throws if the key is missing, so nothing is added and only isLoad
                // is cleared.
                lastPage = jObject.getBoolean("lastPage");//true 最后一页
                JSONArray jsonArray = jObject.getJSONArray("list");
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    SeniorModel model = new SeniorModel();
                    model.setContentWithJson(jsonArray.getJSONObject(i));
                    dataList.add(model);
                }
                // Example: page 1 returns 15 items with lastPage false, so index becomes 2 and the
                // next stop at the bottom asks for page 2.
                if (!lastPage) {
                    index++;
                }
                if (isFresh) {
                    // The adapter is attached here, on the first load after start, a pull or a
                    // broadcast.
                    adapter.replaceAll(dataList);
                    isFresh = false;
                    seniorListview.setAdapter(adapter);
                }
                if (isMore) {
                    // On load-more the new page is appended, which relies on dataList having been
                    // cleared before the request.
                    adapter.addAll(dataList);
                    isMore = false;
                }
                isLoad = false;
            } catch (JSONException e) {
                e.printStackTrace();
                isLoad = false;
            }
        }

    }
}
