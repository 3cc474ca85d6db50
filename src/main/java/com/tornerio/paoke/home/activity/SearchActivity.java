/*
 * Lets the user find a company by name in a city, showing the server's matches first and then
 * Baidu POI city-search results whose names the list does not already hold. Server calls go
 * through doHttp with a string tag, and their replies come back to httpCallback, which routes on
 * that tag. Baidu replies arrive in onGetPoiResult because the activity registers itself as the
 * PoiSearch listener. The screen switches between a history panel, with search-history and
 * followed-company tabs, and a results panel backed by companysBeans. What a tapped result does
 * depends on the "code" and "type" extras: open a release screen, run a chain of follow requests,
 * or return the company to the caller.
 */
package com.tornerio.paoke.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.HistorySearchBean;
import com.tornerio.paoke.bean.SignInBean;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.PushGuestbookActivity;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.utils.TransModelUtils;
import com.tornerio.paoke.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements OnGetPoiSearchResultListener {

    @ViewInject(R.id.et_search)
    EditText etSearch;
    @ViewInject(R.id.ll_history)
    LinearLayout llHistory;
    @ViewInject(R.id.tv_history_search)
    TextView tvHistorySearch;
    @ViewInject(R.id.tv_history_signin)
    TextView tvHistorySignIn;
    @ViewInject(R.id.lv_history_search)
    ListView lv_history_search;
    @ViewInject(R.id.lv_history_signin)
    ListView lv_history_signin;
    @ViewInject(R.id.iv_back)
    ImageView ivBack;
    @ViewInject(R.id.ll_search)
    RelativeLayout llSearch;
    @ViewInject(R.id.lv_seach)
    XListView lvSeach;
    @ViewInject(R.id.tv_nearby)
    TextView tv_nearby;
    @ViewInject(R.id.ll_near)
    LinearLayout ll_near;
    @ViewInject(R.id.tv_clean_history_search)
    TextView tv_clean_history_search;
    @ViewInject(R.id.none_text)
    private TextView noneText;
    @ViewInject(R.id.company_none)
    private TextView noneCompany;
    @ViewInject(R.id.add_company)
    private TextView addCompany;
    @ViewInject(R.id.hostory_none)
    private ImageView historyImage;
    /**
     * Replaced with a new adapter by setSearchData on every Baidu reply; it always wraps
     * companysBeans itself.
     */
    private CommonAdapter<CompanysBean> adapter;
    /**
     * Null until the first search-history reply arrives, which is why the clean-history click
     * checks it before notifying.
     */
    private CommonAdapter<HistorySearchBean> adapter1;
    private CommonAdapter<list> adapter2;
    /**
     * These three lists are cleared and refilled in place, so the adapters built over them keep
     * pointing at the same instances.
     */
    private List<HistorySearchBean> historySearchBeans = new ArrayList<>();
    /**
     * Holds server matches followed by every Baidu page loaded so far; item clicks index into it,
     * so it must match what the list shows.
     */
    private List<CompanysBean> companysBeans = new ArrayList<>();
    private List<list> lists = new ArrayList<>();
    /**
     * Text colours for the selected and unselected history tabs, read once in init.
     */
    private int selectedColor;
    private int unSelectedColor;
    /**
     * Tags passed to doHttp and matched in httpCallback's switch; each request kind needs its own
     * value or its reply would land in another case.
     */
    public static final String searchCompany = "searchCompany";
    public static final String listSearchHistory = "listSearchHistory";
    public static final String signlist = "signlist";
    public static final String recordSearch = "recordSearch";
    public static final String cleanSearchHistory = "cleanSearchHistory";
    /**
     * Tags for the follow chain started by isFollow; their replies all act on pickedBean.
     */
    private static final String CHECK_COMPANY = "checkCompany";
    private static final String CHECK_SIGN = "checkSign";
    private static final String USER_SIGN = "userSign";
    /**
     * Query of the current search, read later by searchHttp, recordsearch and every searchBaidu
     * page, including load-more.
     */
    String cpName;
    /**
     * Sent to both the server and the Baidu search; replaced by the city picker's result with any
     * trailing "市" removed.
     */
    private String city;
    /**
     * Both read from the intent with default 0; code 1 opens a release screen (type picks which),
     * code 2 runs the follow chain, and anything else returns the company.
     */
    private int type;
    private int code;
    boolean isFirstLoc = true;// 是否首次定位
    private PoiSearch mPoiSearch = null;
    private String dateString;
    /**
     * Posts the 2-second delayed refresh and load-more work onto the main thread, where the views
     * may be touched.
     */
    private Handler handler = new Handler();
    /**
     * The row last tapped; the CHECK_SIGN, USER_SIGN and CHECK_COMPANY replies read and update it,
     * so it must stay set until that chain ends.
     */
    private CompanysBean pickedBean;
    private int length;
    /**
     * Baidu result page, starting at 0 with each search; only load-more advances it.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before addListener, so city, type, code and the Baidu search object exist
        // before any listener can fire.
        init();
        addListener();
    }

    void init() {
        city = getIntent().getStringExtra("city");
        // A missing or empty "city" extra falls back to the application-wide city.
        if (isNull(city)) {
            city = MyApplication.app.city;
        }
        try {
            Log.e("city", "city=" + city);
            tv_nearby.setText(city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With neither extra set, code stays 0 and a tapped result is handed back to the caller.
        type = getIntent().getIntExtra("type", 0);
        code = getIntent().getIntExtra("code", 0);
        selectedColor = getResources().getColor(R.color.blue);
        unSelectedColor = getResources().getColor(R.color.black);
        // The Baidu search object must exist before the first server search reply, because that
        // reply calls searchBaidu.
        initMap();
        // The history tab is loaded on open; adapter1 exists once that reply has come.
        listSearchHistoryHttp();
    }

    private void addListener() {
        // Tapping the field while results are showing brings back the history panel; a completed
        // Baidu reply switches back again.
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llSearch.getVisibility() == View.VISIBLE) {
                    llHistory.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                // Only the IME search action is handled and consumed; other actions return false
                // and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // When isNull rejects the field, only a toast appears and no request is sent.
                    if (isNull(etSearch)) {
                        showToast("请输入搜索内容");

                    } else {
                        // The keyboard is hidden before searching so the results panel is not
                        // covered when it appears.
                        InputMethodManager imm = (InputMethodManager) findViewById(R.id.et_search)
                                .getContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        cpName = getStr(etSearch);
                        // Server and Baidu results are appended to companysBeans, so it is emptied
                        // first or the old results would stay in front of the new ones.
                        companysBeans.clear();
                        searchHttp(true);

                    }
                    b = true;
                }
                return b;
            }
        });
        lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-runs a past query: the text goes into the field and a full search starts from
                // Baidu page 0.
                cpName = historySearchBeans.get(position).getSearchContent();
                etSearch.setText(cpName);
                companysBeans.clear();
                searchHttp(true);
                etSearch.setText(cpName);

            }
        });
        lv_history_signin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Searches by the name of a followed company, in the same way as a history entry.
                cpName = lists.get(position).getCpName();
                etSearch.setText(cpName);
                companysBeans.clear();
                searchHttp(true);
                etSearch.setText(cpName);
            }
        });

        lvSeach.setPullLoadEnable(true);
        lvSeach.setPullRefreshEnable(true);

        lvSeach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The -1 maps the tapped position onto companysBeans, with position 0 taken by the
                // pull-to-refresh header row.
                pickedBean = companysBeans.get(position - 1);
                Log.e("cpname", "cpname=" + pickedBean.getCpName());
                pickedBean.setCount("0");
                if (code == 1) {
                    if (type == 3) {
                        Intent intent = new Intent(SearchActivity.this, PushGuestbookActivity.class);
                        intent.putExtra("data", pickedBean);
                        // A negative request code means no result comes back, and this activity
                        // finishes right after in any case.
                        startActivityForResult(intent, -1);

                    } else {
                        Intent intent = new Intent(SearchActivity.this, ReleaseSearchActicity.class);
                        intent.putExtra("data", pickedBean);
                        intent.putExtra("type", type);
                        startActivityForResult(intent, -1);
                    }
                    finish();
                } else if (code == 2) {
                    //如果是关注
                    isFollow(pickedBean);

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", pickedBean);
                    // The caller checks RESULT_OK before reading "data".
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        lvSeach.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 设置延时加载,时间间隔为2秒
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        // The time of this refresh, shown by onLoad as the list's refresh time.
                        dateString = sdf.format(new Date());
                        // A refresh reruns the whole chain, server search first and then the Baidu
                        // search from its first page, without the loading dialog.
                        companysBeans.clear();
                        searchHttp(false);
                        // onLoad runs as soon as the request is sent, so the spinner stops before
                        // the reply arrives.
                        onLoad();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // 设置延时加载,时间间隔为2秒
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the current results and appends the next Baidu page; with a
                        // capacity of 20, going from page 0 to page 1 asks for results 20 to 39.
                        // The server search is not repeated.
                        page++;
                        searchBaidu();
                        onLoad();
                    }
                }, 2000);
            }
        });
    }

    private void onLoad() {
        // Stops both the refresh and the load-more indicators, whichever one is running.
        lvSeach.stopRefresh();
        lvSeach.stopLoadMore();
        lvSeach.setRefreshTime(dateString);
    }

    @Event({R.id.iv_back, R.id.ll_near, R.id.tv_history_search, R.id.tv_history_signin, R.id.tv_clean_history_search,
            R.id.add_company})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_near:
                // Request code 1 is the only one onActivityResult handles, so it must match there.
                Intent intent = new Intent(this, CityListActivity.class);
                intent.putExtra("city", city);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_history_search:
                // The clear link appears only on the search-history tab; each tab click reloads
                // its list from the server.
                tv_clean_history_search.setVisibility(View.VISIBLE);
                tvHistorySearch.setTextColor(selectedColor);
                tvHistorySignIn.setTextColor(unSelectedColor);
                listSearchHistoryHttp();
                break;
            case R.id.tv_history_signin:
                tv_clean_history_search.setVisibility(View.GONE);
                tvHistorySearch.setTextColor(unSelectedColor);
                tvHistorySignIn.setTextColor(selectedColor);
                signListHttp();
                break;
            case R.id.tv_clean_history_search:
                // The list is emptied locally at once, without waiting for the server's reply to
                // the clear request.
                cleanSearchHistory();
                historySearchBeans.clear();
                Log.e("historySearchBeans", "historySearchBeans=" + historySearchBeans);
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                break;
            case R.id.add_company:
                //添加新公司
                Intent intent1 = new Intent(SearchActivity.this, AddCompanyActivity.class);
                // The address and coordinates come from UserInfo and the city from the
                // application, not from the city picked on this screen; request code 2 gets no
                // handling in onActivityResult.
                intent1.putExtra("address", UserInfo.getInstance().getAddress());
                intent1.putExtra("lat", UserInfo.getInstance().getLatLng().latitude);
                intent1.putExtra("city", MyApplication.app.city);
                intent1.putExtra("long", UserInfo.getInstance().getLatLng().longitude);
                startActivityForResult(intent1, 2);
                break;
        }

    }

    void initMap() {
        mPoiSearch = PoiSearch.newInstance();
        // Every Baidu reply, including those for load-more pages, comes back to onGetPoiResult on
        // this activity.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    void searchBaidu() {
        PoiCitySearchOption option = new PoiCitySearchOption();
        // Searches the current city for cpName, 20 results per page, at the page set by searchHttp
        // or onLoadMore.
        option.keyword(cpName);
        option.city(city);
        option.pageNum(page);
        option.pageCapacity(20);
        mPoiSearch.searchInCity(option);
    }

    //http
    void searchHttp(boolean isLoading) {
        // The server search runs first; its callback records the search and then starts the Baidu
        // search, so server entries are already in companysBeans when the Baidu duplicates are
        // filtered by name. A new search asks Baidu for its first page again.
        page = 0;
        RequestParams params = new RequestParams(MyConst.searchCompany);
        params.addBodyParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("city", city);
        params.addBodyParameter("cpName", cpName);
        doHttp(params, searchCompany, isLoading, true);
        // Reports one search to Umeng analytics for each call, which includes refreshes and
        // history taps.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "搜索");
        map.put("quantity", "1");
        MobclickAgent.onEvent(SearchActivity.this, "searchEvent", map);

        Log.e("searchCompany", MyConst.searchCompany + "?city=" + city + "&cpName=" + cpName);
    }

    //查询公司信息
    private void queryCompany(String Name) {
        // Looks up the server's record for a name; its reply supplies the id that Baidu-only
        // results lack.
        RequestParams params = new RequestParams(MyConst.checkCompany);
        params.addQueryStringParameter("token", "" + SpUtils.get("token", ""));
        params.addQueryStringParameter("cpName", Name);
        doHttp(params, CHECK_COMPANY, false, false);
    }

    //判断是否关注该公司
    private void isFollow(CompanysBean bean) {
        // Asks whether the user already follows the company; the answer decides the next step of
        // the chain.
        RequestParams params = new RequestParams(MyConst.checkSign);
        params.addQueryStringParameter("token", "" + SpUtils.get("token", ""));
        params.addQueryStringParameter("cpName", bean.getCpName());
        doHttp(params, CHECK_SIGN, false, false);
    }

    //用户关注该公司
    private void followCompany(CompanysBean bean) {
        // Sends the name, address and coordinates of the bean; Baidu results have all of these
        // from the POI.
        RequestParams params = new RequestParams(MyConst.userSign);
        params.addQueryStringParameter("token", "" + SpUtils.get("token", ""));
        params.addQueryStringParameter("city", bean.getCity());
        params.addQueryStringParameter("cpName", bean.getCpName());
        params.addQueryStringParameter("address", bean.getAddress());
        params.addQueryStringParameter("longitude", bean.getLongitude() + "");
        params.addQueryStringParameter("latitude", bean.getLatitude() + "");
        doHttp(params, USER_SIGN, false, false);
    }

    //关注列表
    void signListHttp() {
        // Loads the followed-company tab; its reply refills lists and shows that list.
        RequestParams params = new RequestParams(MyConst.listSign);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, signlist, false, true);

    }

    //历史搜索
    void listSearchHistoryHttp() {
        // Loads the search-history tab; its reply refills historySearchBeans and shows that list.
        RequestParams params = new RequestParams(MyConst.listSearchHistory);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, listSearchHistory, false, true);
    }

    //记录搜索
    void recordsearch(String searchCount) {
        // Records the query together with how many server matches it got, as searchCount.
        RequestParams params = new RequestParams(MyConst.search);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("searchContent", cpName);
        params.addQueryStringParameter("searchCount", searchCount);
        doHttp(params, recordSearch, false, true);
        Log.e("recordSearch", MyConst.search + "?searchCount=" + searchCount + "&searchContent=" + cpName);
    }

    //清除搜索历史
    void cleanSearchHistory() {
        RequestParams params = new RequestParams(MyConst.cleanSearchHistory);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, cleanSearchHistory, false, true);
    }

    //数据处理
    @Override
    public void httpCallback(String jsonString, String tag) {
        // The base class sees every reply before the switch routes it by tag.
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case searchCompany:
                try {
                    List<CompanysBean> list = new ArrayList<>();
                    // The reply is a bare JSON array of companies; each one gets an id, so server
                    // results are the only ones with ids.
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        CompanysBean bean = new CompanysBean();
                        bean.setId(jsonObj.getString("id"));
                        bean.setAddress(jsonObj.getString("address"));
                        bean.setCpName(jsonObj.getString("cpName"));
                        // A JSON null read with getString gives the text "null", so such a
                        // coordinate is skipped and the bean keeps its default.
                        if (!jsonObj.getString("latitude").equals("null")) {
                            bean.setLatitude(Double.parseDouble(jsonObj.getString("latitude")));
                        }
                        if (!jsonObj.getString("longitude").equals("null")) {
                            bean.setLongitude(Double.parseDouble(jsonObj.getString("longitude")));
                        }
                        list.add(bean);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        companysBeans.add(list.get(i));
                    }
                    Log.e("list", "list=" + list.size());
                    // The Baidu search starts only after the server matches are in companysBeans,
                    // so its duplicate filter can see them.
                    recordsearch(list.size() + "");
                    //传入的是用户的city和关键字  模糊搜索
                    searchBaidu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case listSearchHistory:
                // Switching tabs shows this list and hides the followed list; the empty image
                // appears when the history has no entries.
                historySearchBeans.clear();
                lv_history_signin.setVisibility(View.GONE);
                lv_history_search.setVisibility(View.VISIBLE);
                // The reply is parsed as a plain JSON array of history entries.
                List<HistorySearchBean> list2 = new Gson().fromJson(jsonString, new TypeToken<List<HistorySearchBean>>() {
                }.getType());
                for (int i = 0; i < list2.size(); i++) {
                    historySearchBeans.add(list2.get(i));
                }
                if (historySearchBeans.size() == 0) {
                    historyImage.setVisibility(View.VISIBLE);
                } else {
                    historyImage.setVisibility(View.GONE);
                }
                setHistorySearchData();
                break;
            case signlist:
                lists.clear();
                lv_history_signin.setVisibility(View.VISIBLE);
                lv_history_search.setVisibility(View.GONE);
                // Here the entries sit inside an object and are read through getList.
                SignInBean bean = new Gson().fromJson(jsonString, SignInBean.class);
                for (int i = 0; i < bean.getList().size(); i++) {
                    lists.add(bean.getList().get(i));
                }
                setHistorySignData();
                break;
            case CHECK_COMPANY:
                try {
                    // The reply must hold "code" and a "result" text that is itself a JSON object
                    // with an "id"; that id completes pickedBean before the company screen opens.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code1 = jsonObject.getInt("code");
                    String result = jsonObject.getString("result");
                    final JSONObject jsonResult = new JSONObject(result);
                    Log.e("wx", code1 + ":" + jsonResult.getString("id"));
                    pickedBean.setId(jsonResult.getString("id"));
                    Intent intent = new Intent(SearchActivity.this, CompanyInfoActivity.class);
                    // The picked bean is converted before it is passed, and this screen then
                    // finishes.
                    intent.putExtra("data", TransModelUtils.transformBean(pickedBean));
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CHECK_SIGN:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code1 = jsonObject.getInt("code");
                    // Only code 1 is acted on; any other code ends the chain without a message.
                    if (code1 == 1) {
                        boolean isfollow = jsonObject.getBoolean("result");
                        if (isfollow) {
                            //已经关注
                            if (pickedBean.getId() != null && !"".equals(pickedBean.getId())) {
                                Intent intent = new Intent(SearchActivity.this, CompanyInfoActivity.class);
                                intent.putExtra("data", TransModelUtils.transformBean(pickedBean));
                                startActivity(intent);
                                finish();
                            } else {
                                //没有id
                                queryCompany(pickedBean.getCpName());
                            }
                        } else {
                            //没有关注 去关注
                            followCompany(pickedBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case USER_SIGN:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code1 = jsonObject.getInt("code");
                    if (code1 == 1) {
                        // Only a true result moves on to queryCompany; false stops the chain.
                        boolean isfollow = jsonObject.getBoolean("result");
                        if (isfollow) {
                            queryCompany(pickedBean.getCpName());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    void setHistorySearchData() {
        // A new adapter is built on each reply instead of notifying the old one.
        adapter1 = new CommonAdapter<HistorySearchBean>(SearchActivity.this, historySearchBeans,
                R.layout.listview_item_search_history) {
            @Override
            public void setValueForView(ViewHolder holder, HistorySearchBean item) {
                holder.setText(R.id.tv_history_searchname, item.getSearchContent());
                // Shows only the text before the first space of the stored date-time, i.e. its
                // date part.
                holder.setText(R.id.tv_history_searchdate, item.getSearchDate()
                        .substring(0, item.getSearchDate().indexOf(" ")));
            }
        };
        lv_history_search.setAdapter(adapter1);
    }

    void setHistorySignData() {
        adapter2 = new CommonAdapter<list>(SearchActivity.this, lists,
                R.layout.listview_item_signin_history) {
            @Override
            public void setValueForView(ViewHolder holder, list item) {
                holder.setText(R.id.tv_history_searchname, item.getCpName());
                holder.setText(R.id.tv_history_searchdate, item.getFocusDate()
                        .substring(0, item.getFocusDate().indexOf(" ")));
            }
        };
        lv_history_signin.setAdapter(adapter2);
    }

    void setSearchData() {
        // With nothing found, the list is hidden and the "none" texts appear along with the
        // add-company link.
        if (companysBeans.size() == 0) {
            noneText.setVisibility(View.VISIBLE);
            addCompany.setVisibility(View.VISIBLE);
            noneCompany.setVisibility(View.VISIBLE);
            lvSeach.setVisibility(View.GONE);
        } else {
            noneCompany.setVisibility(View.GONE);
            noneText.setVisibility(View.GONE);
            addCompany.setVisibility(View.GONE);
            lvSeach.setVisibility(View.VISIBLE);
        }

        // Rebuilding the adapter resets the list to the top, including after load-more.
        adapter = new CommonAdapter<CompanysBean>(SearchActivity.this, companysBeans,
                R.layout.listview_item_baidusearch) {
            @Override
            public void setValueForView(ViewHolder holder, CompanysBean item) {
                holder.setText(R.id.tv_companyname, item.getCpName());
                holder.setText(R.id.tv_address, item.getAddress());
            }
        };
        lvSeach.setAdapter(adapter);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    //模糊搜索回调
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // "Not found" only adds a toast; like other errors it adds nothing and still switches to
        // the results panel, with the server's matches or the offer to add the company.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            showToast("暂无更多数据");
        }
        // Only a NO_ERROR reply adds entries; other errors just log and leave the result list
        // empty.
        List<CompanysBean> baiduReultList = new ArrayList<>();
        if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> baiduReult = poiResult.getAllPoi();
            for (int i = 0; i < baiduReult.size(); i++) {
                CompanysBean bean = new CompanysBean();
                // Baidu beans have a name, address, city and coordinates but no id, which the
                // follow chain later has to fetch.
                bean.setCpName(poiResult.getAllPoi().get(i).name);
                bean.setAddress(poiResult.getAllPoi().get(i).address);
                bean.setCity(poiResult.getAllPoi().get(i).city);
                bean.setLatitude(poiResult.getAllPoi().get(i).location.latitude);
                bean.setLongitude(poiResult.getAllPoi().get(i).location.longitude);
                baiduReultList.add(bean);
            }
        } else {
            Log.e("wx", "百度地图检索失败");
        }
        // tempList is the same list as baiduReultList, so each removal shrinks the list being
        // looped over.
        List<CompanysBean> tempList = baiduReultList;
        //如果是服务器那边有的数据就去除
        for (int i = 0; i < baiduReultList.size(); i++) {
            // Names are compared against everything in companysBeans, so on load-more, Baidu
            // entries that repeat earlier pages are dropped too.
            for (CompanysBean bean : companysBeans) {
                // The size check keeps get(i) in range once a removal has shortened the list
                // during the inner loop.
                if (baiduReultList.size() > i && baiduReultList.get(i).getCpName()
                        .equals(bean.getCpName())) {
                    tempList.remove(i);
                }
            }
        }
        llHistory.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        // The remaining Baidu entries are appended after the server matches and earlier pages.
        companysBeans.addAll(tempList);
        setSearchData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker's successful result is handled; the chosen name is also stored as
        // "cityname".
        if (requestCode == 1 && resultCode == RESULT_OK) {
            city = data.getStringExtra("cityname");
            putSp("cityname", data.getStringExtra("cityname"));
            // One trailing "市" is removed, so a picked "北京市" becomes "北京" before it is shown and
            // sent with searches.
            if (city.substring(city.length() - 1).equals("市")) {
                city = city.substring(0, city.length() - 1);
            }
            tv_nearby.setText(city);
        }

    }
}
