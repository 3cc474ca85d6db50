/*
 * Lets the user correct a company's map location. init reads the company from the intent, centres
 * the map on its stored coordinates and registers this activity as map and geocoder listener. Each
 * time the map stops moving, the new centre is reverse geocoded, and a successful result replaces
 * the shown address and the kept latitude and longitude. Submitting needs a non-empty description
 * and sends those coordinates; the reply under the same tag closes the screen.
 */
package com.tornerio.paoke.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 纠错的时候地图界面
 */

@ContentView(R.layout.activity_release_alter)
public class AlterActivity extends BaseActivity implements BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    /**
     * Request tag passed to doHttp and matched in httpCallback, so only this request's reply
     * closes the screen.
     */
    private static final String alter = "alterLocation";

    @ViewInject(R.id.bmapView)
    MapView mMapView;

    private CompanysBean bean;
    /**
     * Start as the company's stored coordinates and are overwritten only by a successful reverse
     * geocode, so they always hold the last centre that resolved to an address.
     */
    private Double latitude, longitude;

    BaiduMap mBaiduMap;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_companyname)
    TextView tv_companyname;
    GeoCoder mSearch = null;
    @ViewInject(R.id.et_description)
    EditText et_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("纠错");
        init();
    }

    @Event(value = {R.id.btn_alterlocation})
    private void btnClick(View v) { //提交纠错
        switch (v.getId()) {
            case R.id.btn_alterlocation:
                // The request is sent only when the description field is not empty; otherwise a
                // toast asks for one.
                if (!isNull(et_description))
                    alterHttp();
                else showToast("请输入问题描述");
                break;
        }
    }

    //提交纠错
    void alterHttp() {
        RequestParams params = new RequestParams(MyConst.companyECC);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        // Company id, name and address come from the bean as received; the address sent is the
        // bean's, not the reverse-geocoded text shown on screen.
        params.addQueryStringParameter("cpId", bean.getId()); //公司id
        params.addQueryStringParameter("cpName", bean.getCpName()); //公司名称
        params.addQueryStringParameter("address", bean.getAddress()); //公司地址
        params.addQueryStringParameter("longitude", longitude + ""); //修改后地址的经纬度就是地图的中心经纬度
        params.addQueryStringParameter("latitude", latitude + "");
        params.addQueryStringParameter("errorDesc", getStr(et_description)); //说明
        doHttp(params, alter);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        // Replies with any other tag get only the base class handling.
        if (tag.equals(alter)) { //提交成功
            showToast("提交成功");
            finish();
        }
    }

    void init() {
        // Needs an intent extra named "data" holding a CompanysBean; init runs from onCreate after
        // the views are injected, so the text views are ready here.
        bean = (CompanysBean) getIntent().getExtras().get("data");
        tv_companyname.setText(bean.getCpName()); // 设置要纠错的公司的名称
        tv_address.setText(bean.getAddress()); // 设置纠错的公司的位置信息
        latitude = bean.getLatitude(); //经纬度
        longitude = bean.getLongitude();
        mBaiduMap = mMapView.getMap();
        mMapView.showScaleControl(false); //隐藏比例尺
        mMapView.showZoomControls(false); //隐藏缩放按钮
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 18 is a close street-level view around the company's stored point.
        builder.target(new LatLng(bean.getLatitude(), bean.getLongitude())).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Registering here makes every finished drag or zoom trigger onMapStatusChangeFinish,
        // which uses mSearch created just below.
        mBaiduMap.setOnMapStatusChangeListener(this);
        // 创建地理编码检索实例
        mSearch = GeoCoder.newInstance();
        // 设置地理编码检索监听者
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * 隐藏地图缩放控件
     */
    private void hideZoomCtler() {
        // Hides every ImageView or ZoomControls child of the map view and does nothing once
        // mMapView has been cleared.
        if (mMapView != null) {
            int count = mMapView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = mMapView.getChildAt(i);
                if (child instanceof ImageView || child instanceof ZoomControls) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // 退出时关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // After this the map view is gone, so hideZoomCtler's null check skips it.
        mMapView = null;
        mSearch.destroy();
        super.onDestroy();
    }

    @Override // 地图变化时
    public void onMapStatusChange(MapStatus arg0) {}

    @Override // 地图移动结束后反坐标编码
    public void onMapStatusChangeFinish(MapStatus mapstatus) {
        //反坐标编码
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapstatus.target));
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {}

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {}

    //反坐标编码的结果返回
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a null result or any error the address text and coordinates keep their previous
        // values, so a later submit sends the last good location.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) { //没找到相应地址
            showToast("没找到相应地址");
        } else {
            tv_address.setText(result.getAddress()); //有相应的地址
            longitude = result.getLocation().longitude; //记录最新地址的经纬度
            latitude = result.getLocation().latitude;
        }
    }
}
