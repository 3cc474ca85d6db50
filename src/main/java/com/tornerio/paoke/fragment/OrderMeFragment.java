/*
 * Shows orders of type 2 from listSheet in a pull-to-refresh XListView, ten per page, appending
 * each page to orderBeans. Becoming visible, the "OrderMeFragment" broadcast and pull-down all set
 * isonRefresh and pageNumber=1, so the next reply replaces the list. Load-more bumps pageNumber
 * unless isAll is set. Replies are handled in httpCallback under the listSheet tag; there the list
 * is cleared or appended, isAll is updated and the empty placeholder is toggled.
 */
package com.tornerio.paoke.fragment;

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
import com.tornerio.paoke.order.activity.OrderMeDetailsActivity;
import com.tornerio.paoke.order.activity.OrderSeniorTaskActivity;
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
public class OrderMeFragment extends BaseFragment {

    private static final String UPLOADFILE = "uploadfile";

    @ViewInject(R.id.lv_order_search)
    XListView lvOrderSearch;
    @ViewInject(R.id.ll_null2)
    LinearLayout ll_null;
    @ViewInject(R.id.image_none)
    private ImageView noneImage;
    OrderSearchAdapter orderSearchAdapter;
    /**
     * Tag passed to doHttp and matched in httpCallback.
     */
    private static final String listSheet = "listSheet_2";

    private List<list> orderBeans = new ArrayList<>();
    OrderBean bean;
    /**
     * Set when a load-more page comes back empty; it blocks further load-more until a refresh
     * resets it.
     */
    private boolean isAll = false;
    private int pageNumber = 1;
    private Handler handler = new Handler();
    private boolean isonRefresh = false;
    /**
     * Set on the first load-more and never cleared in this class, so after that any empty page,
     * even from a refresh, sets isAll.
     */
    private boolean isLoadMore = false;
    /**
     * Set only by pull-down refresh and passed to setRefreshTime; it is null until the first pull.
     */
    private String dateString; //刷新的时间



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
        registerBoradcastReceiver();

    }

    public static String ACTION_NAME = "OrderMeFragment";

    /**
     * 注册一个广播接收者,用于刷新当前页面
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unguarded, unlike the catch in the sibling release fragment; it throws if the receiver
        // is not registered with this activity.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_NAME)) {
                isAll = false;
                isonRefresh = true;
                pageNumber = 1;
                listSheetHttp(2);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the pager reports the page visible, the first page is reloaded and replaces
        // the list.
        if (isVisibleToUser) {
            //显示状态刷新数据
            isonRefresh = true;
            isAll = false;
            pageNumber = 1;
            listSheetHttp(2);
        }
    }

    private void init() {
        lvOrderSearch.setPullLoadEnable(true);
        lvOrderSearch.setPullRefreshEnable(true);
        orderSearchAdapter = new OrderSearchAdapter(getActivity(), orderBeans, 2);
        orderSearchAdapter.setSenior(true);
        lvOrderSearch.setAdapter(orderSearchAdapter);

        /**
         *
         * 点击跳转详情
         */
        lvOrderSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position counts the list's header row, hence -1: tapping the first order gives
                // position 1 and index 0.
                Log.e("wx", orderBeans.get(position - 1).getStatus());
                // Status "0" opens the senior task screen without a result. Any other status opens
                // details through the fragment's startActivityForResult.
                if ("0".equals(orderBeans.get(position - 1).getStatus())) {
                    Intent intent=new Intent(getActivity(),OrderSeniorTaskActivity.class);
                    intent.putExtra("data",orderBeans.get(position - 1));
                    startActivity(intent);

                }else{
                    Intent intent = new Intent(getActivity(),
                            OrderMeDetailsActivity.class);
                    intent.putExtra("data", orderBeans.get(position - 1));
                    startActivityForResult(intent, 0);

                }
            }
        });

        // 下拉刷新
        lvOrderSearch.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Waits 1 s, resets paging to page 1, stamps the refresh time and requests the
                // first page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAll = false;
                        isonRefresh = true;
                        pageNumber = 1;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateString= sdf.format(new Date());


                        listSheetHttp(2);

                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // While isAll is false, each load-more requests the next page. For
                        // example, page 2 is followed by page 3.
                        if (!isAll) {
                            isLoadMore = true;
                            pageNumber++;
                            listSheetHttp(2);
                        }
                    }
                }, 1000);
            }
        });
    }

    private void onLoad() {
        lvOrderSearch.stopRefresh();
        lvOrderSearch.stopLoadMore();
        lvOrderSearch.setRefreshTime(dateString);
    }


    void listSheetHttp(int type) {

        RequestParams params = new RequestParams(MyConst.listSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("pageNumber", "" + pageNumber);
        params.addQueryStringParameter("pageSize", "10");

        // The listSheet tag routes the reply to httpCallback.
        doHttp(params, listSheet, true);

    }

    @Override
    public void httpCallback(String result, String tag) {
        super.httpCallback(result, tag);
        switch (tag) {
            case listSheet:
                // Stops both pull animations on every reply before parsing.
                onLoad();
                bean = new Gson().fromJson(result, OrderBean.class);

                // Worked case with 25 orders: a refresh clears the list and takes 10. Load-more
                // appends 10 (20), then 5 (25). The next page returns 0 with isLoadMore set, so
                // isAll is set and the last-page toast shows.
                if (isonRefresh) {
                    orderBeans.clear();
                    isonRefresh = false;
                }
                for (int i = 0; i < bean.getList().size(); i++) {
                    orderBeans.add(bean.getList().get(i));
                }

                if (bean.getList().size() == 0 & isLoadMore) {
                    isAll = true;
                    showToast("已经是最后一页");

                }

                // The placeholder depends on the server's totalRow, not on how many rows are held
                // locally.
                if(bean.getTotalRow()==0){
                    ll_null.setVisibility(View.VISIBLE);
                    noneImage.setImageResource(R.drawable.wos);

                }else{
                    ll_null.setVisibility(View.GONE);
                }

                orderSearchAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Event(value = {
            R.id.tv_release
    })
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release://发布任务
                // Only broadcasts action "MainActivity5"; this fragment does nothing else on the
                // tap.
                Intent intent = new Intent("MainActivity5");
                getActivity().sendBroadcast(intent);

                break;
        }
    }
}
