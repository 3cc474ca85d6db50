/*
 * Shows a paged list of guest-book entries (company name, grade, comment), fetched 15 rows per
 * request over HTTP. onViewCreated requests page 1 and then builds the adapter and listeners.
 * httpCallback parses each response into guestBookData and advances index unless the server
 * reports the last page. It then replaces the adapter contents (isFresh) or appends to them
 * (isMore). A pull-to-refresh or a "refreshHomeData" broadcast resets paging to page 1, and
 * scrolling to the list end while idle fetches the next page; tapping a row opens
 * CompanyInfoActivity.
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
import android.widget.ListView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.GuestBookModel;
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

@ContentView(R.layout.fragment_guestbook)
public class GuestBookFragment extends BaseFragment {
    /**
     * Tag handed to doHttp and matched in httpCallback to recognise this list's response.
     */
    private static final String GUEST_BOOK="GuestBook";

    @ViewInject(R.id.guestbook_listview)
    private ListView guestbookListview;
    /**
     * Set when a scroll-triggered load starts and cleared once httpCallback parses a response or
     * fails to, so repeated idle events at the list end send no duplicate requests meanwhile.
     */
    private boolean isLoad=false;
    /**
     * Copied from each response; while true, reaching the list end fetches nothing until a refresh
     * resets it.
     */
    private boolean lastPage=false;
    private boolean isDownFresh=true;
    /**
     * isMore and isFresh decide in httpCallback whether parsed rows are appended to the adapter or
     * replace its contents.
     */
    private boolean isMore=false;
    private boolean isFresh=true;
    /**
     * Page number sent as pageNumber, starting at 1.
     */
    private int index=1;

    private PokerAdapter<GuestBookModel> guestBookAdapter;
    /**
     * Cleared before every request, so after a response it holds only that response's rows.
     */
    private List<GuestBookModel> guestBookData;
    int itemCount;
    private int visibleEnd;
    private int visibleItem;

    @ViewInject(R.id.refresh)
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before getData, because httpCallback adds parsed rows to it.
        guestBookData=new ArrayList<>();
        isFresh=true;
        getData();
        initListView();
        // Registered here and unregistered in onDestroy, so broadcasts reach the receiver only
        // while the fragment lives.
        IntentFilter intentFilter = new IntentFilter("refreshHomeData");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("列表首页下的口碑留言");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("列表首页下的口碑留言");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    private void initListView() {
        guestBookAdapter=new PokerAdapter<GuestBookModel>(getContext(),R.layout.fragment_home_guestbook_item) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, GuestBookModel item) {
                helper.setText(R.id.company_name,item.getCpName());
                // A praise count of zero shows a "no rating yet" placeholder instead of the grade.
                if (item.getPraiseCount()==0){
                    helper.setText(R.id.grade_num,"暂无评分");
                }else {
                    helper.setText(R.id.grade_num,""+item.getGrade());
                }
                // When isNull reports no comment, a placeholder line is shown instead of the
                // comment text.
                if (isNull(item.getComment())) {
                    helper.setText(R.id.comment,"留言:暂无留言");
                }else {
                    helper.setText(R.id.comment,"留言:"+item.getComment());
                }
            }
        };

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Back to page 1 in replace mode. setRefreshing(false) runs right after the
                    // request is sent, so the spinner hides without waiting for the response.
                    index=1;
                    isFresh=true;
                    isMore=false;
                    lastPage=false;
                    guestBookData.clear();
                    getData();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });



        guestbookListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrolling stopped at the end of the list: load the next page
                if (itemCount == visibleEnd && scrollState == SCROLL_STATE_IDLE) {
                    isMore=true;
                    // isLoad is checked only after isMore is set, so an end-of-list event during a
                    // pending load still marks the next response as an append.
                    if (!isLoad) {
                        isLoad = true;
                        Log.i("wx", "" + lastPage);
                        if (!lastPage) {
                            // Clearing first leaves only the next page in guestBookData, which
                            // httpCallback then appends rather than re-adding earlier rows.
                            guestBookData.clear();
                            getData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // itemCount holds the total row count and visibleEnd the position just past the last
                // visible row, so they are equal only when the final row is on screen, e.g. 15
                // rows, first visible 10, 5 visible gives 15 == 15.
                itemCount=totalItemCount;
                visibleEnd=firstVisibleItem+visibleItemCount;
                visibleItem = visibleItemCount;
            }
        });

        guestbookListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // The row is converted to a SeniorModel and sent as the "data" extra, together
                // with the isGuestbook flag and page 2.
                Intent intent=new Intent(getContext(), CompanyInfoActivity.class);
                intent.putExtra("isGuestbook",true);
                intent.putExtra("data",transformData(guestBookAdapter.getItem(postion)));
                intent.putExtra("page",2);
                startActivity(intent);
            }
        });

    }

    private void getData() {
        // Sends the token from shared preferences, the current page index and a fixed page size of
        // 15; doHttp reports back through httpCallback with the GUEST_BOOK tag.
        RequestParams requestParams = new RequestParams(MyConst.guestBookList);
        requestParams.addQueryStringParameter("token",""+getSp("token",""));
        requestParams.addQueryStringParameter("pageNumber",""+index);
        requestParams.addQueryStringParameter("pageSize","15");
        Log.e("wx",MyConst.guestBookList);
        doHttp(requestParams,GUEST_BOOK,false);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the first page, as a pull does; the response replaces the list.
            index=1;
            isFresh=true;
            isMore=false;
            lastPage=false;
            guestBookData.clear();
            getData();
        }
    };

    /**
     * Copies identity, location, address, counts and grade into a new SeniorModel; the comment
     * text is not carried over.
     */
    private SeniorModel transformData(GuestBookModel model) {
        SeniorModel seniorModel=new SeniorModel();
        seniorModel.setCpId(model.getCpId());
        seniorModel.setCpName(model.getCpName());
        seniorModel.setLongitude(model.getLongitude());
        seniorModel.setLatitude(model.getLatitude());
        seniorModel.setUserId(model.getUserId());
        seniorModel.setAddress(model.getAddress());
        seniorModel.setPraiseCount(model.getPraiseCount());
        seniorModel.setLeaveMsgCount(model.getLeaveMsgCount());
        seniorModel.setGrade(model.getGrade());
        return seniorModel;
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        // Only responses tagged GUEST_BOOK are handled; other tags get only the base class
        // handling.
        if (tag.equals(GUEST_BOOK)){
            try {
                JSONObject jObject=new JSONObject(jsonString);
                // A missing "lastPage" or "list" key throws JSONException, and the catch below
                // only clears isLoad, leaving the adapter unchanged.
                lastPage=jObject.getBoolean("lastPage");
                JSONArray jsonArray=jObject.getJSONArray("list");
                int size=jsonArray.length();
                Log.i("wx","口碑留言"+jsonString);
                for (int i=0;i<size;i++){
                    GuestBookModel guestBookModel=new GuestBookModel();
                    guestBookModel.setContentWithJson(jsonArray.getJSONObject(i));
                    guestBookData.add(guestBookModel);
                }
                // The page advances only when more remain; for example, page 1 with lastPage false
                // makes the next request ask for page 2.
                if (!lastPage){
                    index++;
                }
                // On a refresh the adapter is filled with the new rows and reattached to the list;
                // isFresh is then cleared so later pages append.
                if (isFresh){
                    guestBookAdapter.replaceAll(guestBookData);
                    isFresh=false;
                    guestbookListview.setAdapter(guestBookAdapter);
                }
                // On a load-more, the page's rows are appended after those already shown.
                if (isMore){
                    guestBookAdapter.addAll(guestBookData);
                    isMore=false;
                }
                isLoad=false;

            } catch (JSONException e) {
                e.printStackTrace();
                // Cleared on a parse failure as well, so the next end-of-list scroll can retry.
                isLoad=false;
            }

        }
    }
}
