/*
 * Lists the user's points records page by page. The adapter is bound once to jifenLists, and each
 * reply appends its rows to that list before notifying the adapter. The first page is requested on
 * create. Each time scrolling stops with the last row visible while isAll is false, pageNumber is
 * increased and the next page is requested. isAll becomes true once the page just loaded equals
 * the server's total page count, which stops further requests. The right title button opens the
 * points rules screen.
 */
package com.tornerio.paoke.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.JifenDetailsAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.OrderBean;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.mine.wallet.activity.JifenRuleActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_min_jifendetails)
public class JifenDetailsActivity extends BaseActivity {


    @ViewInject(R.id.lv_jifen_details)
    ListView lv_jifen;


    /**
     * Bound to jifenLists itself, so appending to that list and calling notifyDataSetChanged is
     * enough to show new rows.
     */
    JifenDetailsAdapter adapter;

    @ViewInject(R.id.tv_null)
    TextView tv_null;

    /**
     * Rows from every loaded page, in arrival order. Nothing clears it, so pages accumulate.
     */
    private List<list> jifenLists = new ArrayList<>();
    /**
     * Once true, scrolling to the end no longer sends requests.
     */
    private boolean isAll = false;
    /**
     * One-based page to request next. It is increased before the request for each further page.
     */
    private int pageNumber = 1;

    private static final String pointsDetail = "pointsDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("积分明细");
        setRightButtonText("积分规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(JifenRuleActivity.class);
            }
        });
        init();

    }
    private void init() {

        adapter=new JifenDetailsAdapter(this,jifenLists);
        lv_jifen.setAdapter(adapter);

        lv_jifen.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only an idle stop is checked, so a fling sends at most one request, when it
                    // ends.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && !isAll) {
                        pageNumber++;
                        pointsDetailHttp();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        pointsDetailHttp();
    }

    void pointsDetailHttp() {

        RequestParams params = new RequestParams(
                MyConst.pointsDetail);
                params.addQueryStringParameter("token", getSp("token", "")+"");
                // The current page number is sent as text with each request.
                params.addQueryStringParameter("pageNumber", "" + pageNumber);
                doHttp(params, pointsDetail);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case pointsDetail:
                OrderBean bean = new Gson().fromJson(jsonString, OrderBean.class);
                // Appends rather than replaces, keeping earlier pages above the new rows.
                for (int i = 0; i < bean.getList().size(); i++) {
                    jifenLists.add(bean.getList().get(i));
                }
                // The empty-state text depends on the server's total row count, not on how many
                // rows are in the list.
                if (bean.getTotalRow() == 0){
                    tv_null.setVisibility(View.VISIBLE);
                }else{
                    tv_null.setVisibility(View.GONE);
                }
                // For example, with totalPage 3, pages 1, 2 and 3 are loaded, and after the third
                // reply 3 == 3 sets isAll and shows the last-page toast.
                if (pageNumber == bean.getTotalPage()) {
                    isAll = true;
                    showToast("已经是最后一页");
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
