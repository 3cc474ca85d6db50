/*
 * Shows the user's orders as a paged pull-to-refresh list, fetching 10 rows per page from
 * MyConst.listSheet. Each response comes back through httpCallback under the listSheet tag and is
 * appended to orderBeans, the same list the adapter was built with. A reload from page 1 starts
 * when the fragment becomes visible, when either broadcast action arrives, or when a detail screen
 * returns RESULT_OK. Pulling up requests the next page until a load-more response comes back
 * empty. isonRefresh makes the next response replace the rows instead of appending to them, and
 * isLoadMore lets an empty page set isAll, which stops further paging.
 */
package com.tornerio.paoke.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.OrderSearchAdapter;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.OrderBean;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.order.activity.OrderDetailWaitActivity;
import com.tornerio.paoke.order.activity.OrderSearchDetailsActivity;
import com.tornerio.paoke.xlistview.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_order_search)
public class OrderSearchFragment extends BaseFragment {
    @ViewInject(R.id.lv_order_search)
    XListView lvOrderSearch;

    /**
     * The adapter is handed this exact list, so it must be changed in place (clear/add) and never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private List<list>  orderBeans = new ArrayList<>();;
    OrderSearchAdapter orderSearchAdapter;

    /**
     * Set once a load-more page comes back empty; while true, onLoadMore sends no request but
     * still stops the spinner.
     */
    private boolean isAll = false;
    /**
     * 1-based page sent as pageNumber; every reload path sets it back to 1 before requesting.
     */
    private int pageNumber = 1;
    private Handler handler = new Handler();
    private String dateString;
    private boolean isonRefresh = false;
    private boolean isLoadMore = false;
    OrderBean bean;
    /**
     * Both actions are handled identically by mBroadcastReceiver: clear the rows and reload page
     * 1.
     */
    public static String ACTION_NAME = "OrderSearchFragment";
    public static String ACTION_NAME2 = "OrderSearchFragment2";

    @ViewInject(R.id.ll_null2)
    LinearLayout ll_null;
    @ViewInject(R.id.image_none)
    private ImageView noneImage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // Registered on the host activity, so onDestroy must unregister this same receiver
        // instance from getActivity().
        registerBoradcastReceiver();
    }
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        myIntentFilter.addAction(ACTION_NAME2);
        //注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Here the rows are cleared directly instead of through isonRefresh, so the list is
            // empty until page 1 arrives.
            if (action.equals(ACTION_NAME)) {
                //重新请求网络
                orderBeans.clear();
                orderSearchAdapter.notifyDataSetChanged();
                isAll = false;
                pageNumber = 1;
                listSheetHttp(1);
            } else if (action.equals(ACTION_NAME2)) {
                orderBeans.clear();
                orderSearchAdapter.notifyDataSetChanged();
                isAll = false;
                pageNumber = 1;
                listSheetHttp(1);
            }
        }
    };
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a reload; becoming hidden leaves the list and page state
        // untouched.
        if (isVisibleToUser){
            orderBeans.clear();
            orderSearchAdapter.notifyDataSetChanged();
            isAll = false;
            pageNumber = 1;
            listSheetHttp(1);
        }
    }

    private void init() {
        lvOrderSearch.setPullLoadEnable(true);
        lvOrderSearch.setPullRefreshEnable(true);
        orderSearchAdapter = new OrderSearchAdapter(getActivity(), orderBeans, 1);
        lvOrderSearch.setAdapter(orderSearchAdapter);
        lvOrderSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are taken as one ahead of orderBeans indexes, so the first order is at
                // position 1 and is read as orderBeans.get(0).
                Log.e("wx", "状态码" + orderBeans.get(position - 1).getStatus());
                // Status "0" or "1" opens OrderDetailWaitActivity and any other status opens
                // OrderSearchDetailsActivity; both use request code 1, which onActivityResult
                // checks.
                if("1".equals(orderBeans.get(position - 1).getStatus())||"0".equals(orderBeans.get(position - 1).getStatus())){
                    Intent intent = new Intent(getActivity(), OrderDetailWaitActivity.class);
                    intent.putExtra("data", orderBeans.get(position - 1));
                    startActivityForResult(intent, 1);
                }else{
                    Intent intent = new Intent(getActivity(), OrderSearchDetailsActivity.class);
                    intent.putExtra("data", orderBeans.get(position - 1));
                    startActivityForResult(intent, 1);
                }

            }
        });
        lvOrderSearch.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The reload runs after a fixed 2000 ms delay on the main-thread handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAll = false;
                        isonRefresh = true;
                        pageNumber = 1;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Stored so that onLoad can show it as the last refresh time.
                        dateString = sdf.format(new Date());

                        listSheetHttp(1);
                        // Runs right after the request is sent, not when the response arrives, so
                        // the spinner stops before the new rows appear.
                        onLoad();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAll) {
                            isLoadMore = true;
                            // Advanced before the request, e.g. from page 1 to page 2; after an
                            // empty page it stays at the empty page's number.
                            pageNumber++;
                            listSheetHttp(1);
                        }
                        onLoad();
                    }
                }, 2000);
            }
        });
    }

    private void onLoad() {
        lvOrderSearch.stopRefresh();
        lvOrderSearch.stopLoadMore();
        lvOrderSearch.setRefreshTime(dateString);
    }

    /**
     * Tag passed to doHttp and matched in httpCallback's switch, which routes this response back
     * to the list code.
     */
    private static final String listSheet = "listSheet_1";

    //查询订单
    void listSheetHttp(int type) {
        RequestParams params = new RequestParams(MyConst.listSheet);
        params.addQueryStringParameter("token", "" + getSp("token",""));
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("pageNumber", "" + pageNumber);
        params.addQueryStringParameter("pageSize", "" + 10);
        doHttp(params, listSheet, true);
        // The log always shows type=1 and omits the other parameters, whatever type was passed.
        Log.e("wx", MyConst.listSheet + "?" + "type=1");
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case listSheet:
                Log.e("wx",jsonString);
                bean = new Gson().fromJson(jsonString, OrderBean.class);
                /**
                 * 类型判断，如果是true 就清空数据源
                 */
                if (isonRefresh) {
                    orderBeans.clear();
                    isonRefresh = false;
                }
                // Rows are appended after the optional clear, so a refresh replaces the list while
                // a load-more extends it.
                for (int i = 0; i < bean.getList().size(); i++) {
                    orderBeans.add(bean.getList().get(i));
                }
                // totalRow drives the empty-state view; the size of the current page does not.
                if (bean.getTotalRow() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                    noneImage.setImageResource(R.drawable.xunzhao);
                } else {
                    ll_null.setVisibility(View.GONE);
                }
                if (bean.getList().size() == 0) {
                    // isLoadMore is cleared only here, so it stays true through non-empty
                    // load-more pages until some empty response arrives.
                    if (isLoadMore) {
                        isAll = true;
                        isLoadMore = false;
                        showToast("已经是最后一页");
                    }
                }
                orderSearchAdapter.notifyDataSetChanged();
                break;
        }
    }
    @Event(R.id.tv_release)
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release:
                // Sends a broadcast with action "MainActivity5" for whatever receiver is
                // registered for it; this fragment does nothing else on the tap.
                Intent intent = new Intent("MainActivity5");
                getActivity().sendBroadcast(intent);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for both detail screens. Only RESULT_OK triggers a reload, which
        // replaces the rows with page 1.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                isAll = false;
                isonRefresh = true;
                pageNumber = 1;
                listSheetHttp(1);
            }
        }
    }
}
