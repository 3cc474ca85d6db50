/*
 * Shows a map centred on the user's stored location, with a list of places found by a "公司" keyword
 * search within 1000 of that point; tapping a row returns that place to the caller as the activity
 * result. onCreate must run init and initMap before search, because initMap sets the centre ll and
 * creates mPoiSearch. Search results arrive asynchronously in onGetPoiResult and are appended to
 * list, which backs the adapter. Scrolling to the bottom requests the next page. When the user
 * stops moving the map, the new centre is reverse geocoded, and a successful answer clears the
 * list and restarts the search from page 0 at that point.
 */
package com.tornerio.paoke.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.manage.UserInfo;

import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home_nearby)
public class NearByCompanysActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener {

    BaiduMap mBaiduMap;
    LocationMessage mMsg;
    @ViewInject(R.id.bmapView)
    MapView mMapView;
    @ViewInject(R.id.lv_nearcommpanys)
    ListView lvNearCompanys;
    // 定位相关
    LocationClient mLocClient;
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * When true, reaching the end of the list no longer requests another page.
     */
    boolean isAll = false;
    /**
     * Zero-based page number sent with each search. Scrolling to the end increments it, and a new
     * map centre resets it to 0.
     */
    private int page = 0;

    private CommonAdapter<CompanysBean> adapter;
    /**
     * Centre of the nearby search. It starts as the user's stored location and is replaced by each
     * successfully geocoded map centre.
     */
    private LatLng ll;
    private PoiSearch mPoiSearch = null;
    /**
     * Backing list of the adapter: each page of results is appended to it, a new centre clears it,
     * and item clicks index into it by position.
     */
    private List<CompanysBean> list = new ArrayList<CompanysBean>();
    GeoCoder mSearch  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's "requestCode" extra only chooses the title; a missing extra counts as 0.
        if (getIntent().getIntExtra("requestCode", 0) == 0) {
            setTitleText("附近公司");
        } else {
            setTitleText("地点微调");
        }

        init();
        initMap();
        search();
    }

    /**
     * Builds a nearby query around ll for the current page. Nothing returns here; the answer or
     * error arrives later in onGetPoiResult.
     */
    void search() {
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.keyword("公司");
        option.radius(1000);
        option.location(ll);
        option.pageNum(page);
        mPoiSearch.searchNearby(option);
    }

    void initMap() {

        ll = UserInfo.getInstance().getLatLng();
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // The search and geocoder objects are created here and released in onDestroy, so search
        // must not run before this method.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        mSearch  = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Moves the view to the stored location at zoom 18, the same point ll starts from.
        builder.target(UserInfo.getInstance().getLatLng()).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private void init() {
        adapter = new CommonAdapter<CompanysBean>(this,
                list, R.layout.listview_item_nearcompanys) {

            @Override
            public void setValueForView(ViewHolder holder, CompanysBean item) {
                holder.setText(R.id.tv_companyname,item.getCpName());
            }
        };
        lvNearCompanys.setAdapter(adapter);
        lvNearCompanys.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isAll) {
                            page++;
                            search();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        lvNearCompanys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the row position, which maps straight into list because the adapter
                // shows list in order.
                CompanysBean bean = list.get(arg2);
                Intent intent = new Intent();
                // Passing the bean as an extra requires CompanysBean to be Serializable or
                // Parcelable.
                intent.putExtra("data", bean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Map location display and map view are released before the two search objects, and the
        // view reference is dropped.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mPoiSearch.destroy();
        mSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0) {

    }

    @Override
    public void onGetPoiResult(PoiResult arg0) {
        // A null result or any error (not found, network) only shows a toast. The list and page
        // are left unchanged.
        if (arg0 == null
                || arg0.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        //获取POI检索结果
        List<PoiInfo> listPoiInfos = arg0.getAllPoi(); //获取POI检索结果
        // Each POI's name, address and coordinates are copied into a new bean, so a page of n POIs
        // adds n rows after the existing ones.
        for (int i = 0; i < listPoiInfos.size(); i++) {
            CompanysBean bean = new CompanysBean();
            bean.setCpName(listPoiInfos.get(i).name);
            bean.setAddress(listPoiInfos.get(i).address);
            bean.setLongitude(listPoiInfos.get(i).location.longitude);
            bean.setLatitude(listPoiInfos.get(i).location.latitude);
            list.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {
        // Runs once per finished map movement; the result comes back in onGetReverseGeoCodeResult,
        // which may restart the search.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(arg0.target));
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {


    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if(result != null &&result.error == SearchResult.ERRORNO.NO_ERROR)
        {
            // Results for the old center are dropped first, because onGetPoiResult only ever
            // appends. The list is told at once, since the new search may find nothing.
            list.clear();
            adapter.notifyDataSetChanged();
            // The geocoded map center becomes the new search center, so this search and later page
            // loads both use it, from the first page.
            ll = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
            page = 0;
            search();
        }
        else {
            showToast("没找到相应地址");
        }
    }
}
