/*
 * Shows the user's followed companies either as a paged, swipeable list or as markers on a Baidu
 * map, with the header button swapping between the two. On start it requests the first list page
 * and, separately, the full set of map points. Each response comes back through httpCallback and
 * is told apart by its tag string. Scrolling to the bottom of the list asks for the next page, a
 * row's swipe button unfollows that company, and tapping a row looks the company up and opens its
 * info page. Tapping a marker highlights it and fills a bottom panel that leads to the company
 * detail page.
 */
package com.tornerio.paoke.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.TrackListAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.bean.SignInBean;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.utils.MapUtils;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.widget.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关注列表的地图、列表切换页面
 */
@ContentView(R.layout.activity_mine_track)
public class TrackActivity extends BaseActivity implements BaiduMap.OnMapClickListener {

    @ViewInject(R.id.iv_base)
    ImageView iv_base;
    @ViewInject(R.id.bmapView)
    MapView mMapView;
    @ViewInject(R.id.lv_signin)
    SwipeListView lvSignIn;
    @ViewInject(R.id.tv_companyaddress)
    TextView tv_companyaddress;
    @ViewInject(R.id.ly_address_bottom)
    LinearLayout ly_address_bottom;
    @ViewInject(R.id.tv_companyname)
    TextView tv_companyname;


    BaiduMap mBaiduMap;
    /**
     * Points for the map, filled once from the getSignCount response; a marker tap finds its entry
     * here by the index parsed from the marker title.
     */
    private List<SignInBean> signInBeans = new ArrayList<SignInBean>();
    /**
     * Rows of the list view, shared with the adapter by reference; each list page is appended here
     * and a successful unfollow removes one row, each followed by notifyDataSetChanged.
     */
    private ArrayList<list> lists = new ArrayList<>();
    private TrackListAdapter adapter;
    /**
     * Tags passed to doHttp and matched in httpCallback to tell the four responses apart; being
     * final fields with literal values makes them constants, so they can serve as switch case
     * labels.
     */
    private final String sign = "sign";
    private final String signlist = "signlist";
    private final String getSignCount = "getSignCount";
    private final String CHECK_COMPANY = "checkCompany";
    /**
     * Index of the row whose swipe button was tapped last; the sign callback removes the row at
     * this index when the response arrives.
     */
    private int mposition;
    /**
     * Company shown in the bottom panel: set on a marker tap, and also left at the last map point
     * after the getSignCount response, which uses it to centre the map.
     */
    private SignInBean bean;
    /**
     * True while the map is showing; flipped on each header-button tap together with the title and
     * icon.
     */
    private boolean isList = false;
    /**
     * Set once the page just loaded equals totalPage, which stops the scroll listener from asking
     * for more.
     */
    private boolean isAll = false;//是否加载完毕标记
    /**
     * Starts at 1 and is incremented before each load-more request, so signListHttp always sends
     * the page to fetch next.
     */
    private int pageNumber = 1;//请求列表页号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("关注列表");
        setRightButtonBg();
        iv_base.setImageDrawable(getResources().getDrawable(R.drawable.icon_ditu2x));
        init();
    }

    private void init() {
        adapter = new TrackListAdapter(lists, this, lvSignIn.getRightViewWidth(), lvSignIn);
        // A tap on a row's right-hand button records the position and sends the unfollow request
        // for that row's company name and coordinates.
        adapter.setOnCaiItemClickListener(new TrackListAdapter.onCaiItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                mposition = position;
                signHttp(position);
            }
        });
        lvSignIn.setAdapter(adapter);
        lvSignIn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps look the company up by name; the CHECK_COMPANY response then opens
                // CompanyInfoActivity.
                queryCompany(lists.get(position).getCpName());
            }
        });
        lvSignIn.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling stops with the last row visible; for
                // example, with 20 rows loaded, position 19 being visible triggers page 2 unless
                // isAll is set.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!isAll) {
                        pageNumber++;
                        signListHttp();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mBaiduMap = mMapView.getMap();

        // Repaints every map point: the one whose coordinates exactly equal the tapped marker's
        // gets the highlighted icon and all others the default, then the tapped point's company
        // fills the bottom panel.
        BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < signInBeans.size(); i++) {
                    LatLng point = new LatLng(signInBeans.get(i).getLatitude(), signInBeans.get(i).getLongitude());
                    if ((signInBeans.get(i).getLatitude() == marker.getPosition().latitude) && (signInBeans.get(i).getLongitude() == marker.getPosition().longitude)) {
                        MapUtils.overView(TrackActivity.this, "0", i, R.drawable.iconfont_shouye_7_2x, mBaiduMap, marker.getPosition());
                    } else {
                        MapUtils.overView(TrackActivity.this, "0", i, R.drawable.iconfont_shouye_def_3x, mBaiduMap, point);
                    }
                }
                ly_address_bottom.setVisibility(View.VISIBLE);
                // The marker title is parsed as an integer index into signInBeans; a non-numeric
                // title would throw NumberFormatException.
                bean = signInBeans.get(Integer.valueOf(marker.getTitle()));
                tv_companyname.setText(bean.getCpName());
                tv_companyaddress.setText(bean.getAddress());
                return false;
            }
        };
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        mBaiduMap.setOnMapClickListener(this);
        // Both requests go out together, and the list and the map are filled independently as each
        // response arrives.
        signListHttp();
        getSignCountHttp();
    }

    @Event({R.id.iv_base, R.id.ly_address_bottom})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_address_bottom:
                // Company name and address are read back from the panel's text views and the id
                // from bean; this activity finishes after launching the detail page.
                Intent intent = new Intent(TrackActivity.this, CompanyDetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("cpName", getStr(tv_companyname));
                intent.putExtra("cpId", bean.getCpId());
                intent.putExtra("address", getStr(tv_companyaddress));
                startActivity(intent);
                finish();
                break;
            case  R.id.iv_base:
                // With no rows loaded the toggle only shows a toast, so the map cannot be opened
                // while the list is empty.
                if (lists.size() == 0) {
                    showToast("暂无关注");
                    return;
                }
                if (isList){
                    setTitleText("我的关注");
                    iv_base.setImageDrawable(getResources().getDrawable(R.drawable.icon_ditu2x));
                    isList = false;
                }else{
                    setTitleText("关注地图");
                    iv_base.setImageDrawable(getResources().getDrawable(R.drawable.list_2x));
                    isList = true;
                }
                // The list's current visibility decides which view is swapped in; going back to
                // the list also hides the bottom panel so it does not stay on screen.
                if (lvSignIn.getVisibility() == View.VISIBLE) {
                    lvSignIn.setVisibility(View.GONE);
                    mMapView.setVisibility(View.VISIBLE);
                } else if (lvSignIn.getVisibility() == View.GONE) {
                    lvSignIn.setVisibility(View.VISIBLE);
                    mMapView.setVisibility(View.GONE);
                    ly_address_bottom.setVisibility(View.GONE);
                }
                break;
        }
    }

    //获取关注地图
    void getSignCountHttp() {
        RequestParams params = new RequestParams(MyConst.getSignCount);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, getSignCount, false, true);
    }

    //获取关注列表
    void signListHttp() {
        // Fetches the page numbered pageNumber, so callers set pageNumber first.
        RequestParams params = new RequestParams(MyConst.listSign);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("pageNumber", "" + pageNumber);
        doHttp(params, signlist);
    }

    //取消关注
    void signHttp(int position) {
        // Unfollows by company name plus the row's coordinates, all read from lists at the given
        // position.
        RequestParams params = new RequestParams(MyConst.userSign);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", lists.get(position).getCpName());
        params.addQueryStringParameter("longitude", "" + lists.get(position).getLongitude());
        params.addQueryStringParameter("latitude", "" + lists.get(position).getLatitude());
        doHttp(params, sign);
    }

    private void queryCompany(String Name) {
        // Reads the token through SpUtils directly; the response is handled under CHECK_COMPANY.
        RequestParams params = new RequestParams(MyConst.checkCompany);
        params.addQueryStringParameter("token", "" + SpUtils.get("token", ""));
        params.addQueryStringParameter("cpName", Name);
        doHttp(params, CHECK_COMPANY, false, false);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case sign:
                showToast("取消关注成功");
                // Removes the row at mposition, the row swiped last.
                lists.remove(mposition);
                adapter.notifyDataSetChanged();
                break;
            case signlist:
                // Each page response is one SignInBean whose list holds the page's rows and whose
                // totalPage gives the page count; rows are appended, never replaced.
                SignInBean pageBean = new Gson().fromJson(jsonString, SignInBean.class);
                for (int i = 0; i < pageBean.getList().size(); i++) {
                    lists.add(pageBean.getList().get(i));
                }
                //处理加载更多说有数据
                if (pageBean.getTotalPage() == 1) {
                    showToast("加载完毕");
                } else if (pageNumber == pageBean.getTotalPage()) {
                    isAll = true;
                    showToast("已经是最后一页");
                }
                adapter.notifyDataSetChanged();
                break;
            case getSignCount:
                // The map response is a bare JSON array; this local name shadows the field, hence
                // this.signInBeans below.
                List<SignInBean> signInBeans = new Gson().fromJson(jsonString, new TypeToken<List<SignInBean>>() {
                }.getType());
                for (int i = 0; i < signInBeans.size(); i++) {
                    this.signInBeans.add(signInBeans.get(i));
                }
                MapUtils.hideZoomCtler(mMapView);
                // Each point is drawn with the default icon and its index i, the same index a
                // marker tap uses to find its entry.
                for (int i = 0; i < this.signInBeans.size(); i++) {
                    bean = this.signInBeans.get(i);
                    LatLng point = new LatLng(bean.getLatitude(), bean.getLongitude());
                    MapUtils.overView(this, "0", i, R.drawable.iconfont_shouye_def_3x, mBaiduMap, point);
                }
                // 地图中心移到最后一个关注点
                if (bean != null) {
                    LatLng point = new LatLng(bean.getLatitude(), bean.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(point).zoom(16.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                break;
            case CHECK_COMPANY:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // The code value is read only so that a missing or non-numeric code throws;
                    // its value is not checked.
                    jsonObject.getInt("code");
                    String res = jsonObject.getString("result");
                    // The result field arrives as a string and is parsed again as its own JSON
                    // object.
                    JSONObject resultObject = new JSONObject(res);
                    SeniorModel seniorModel = new SeniorModel();

                    seniorModel.setAddress(resultObject.getString("address"));
                    seniorModel.setCpId(resultObject.getString("id"));
                    seniorModel.setCpName(resultObject.getString("cpName"));
                    seniorModel.setLongitude(resultObject.getString("longitude"));
                    seniorModel.setLatitude(resultObject.getString("latitude"));
                    seniorModel.setPraiseCount(resultObject.getInt("praiseCount"));
                    // The grade is cast to int, which truncates toward zero, so 4.7 becomes 4.
                    seniorModel.setGrade((int) resultObject.getDouble("grade"));

                    Intent intent = new Intent(this, CompanyInfoActivity.class);
                    intent.putExtra("data", seniorModel);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void onMapClick(LatLng latLng) {
        // Tapping empty map area hides the bottom panel opened by a marker tap.
        if (ly_address_bottom.getVisibility() == View.VISIBLE) {
            ly_address_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Taps on map POIs are not handled here.
     */
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }
}
