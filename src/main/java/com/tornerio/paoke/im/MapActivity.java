/*
 * Lets the user pick a location to send in a chat, or shows a received one. With a location extra,
 * it converts the message's GCJ-02 point to BD-09, centres the map there and marks it. Without
 * one, it adds a send button and listens for fixes. The first fix centres the map, and each
 * finished map move reverse-geocodes the centre into the address and add_lat/add_long. Sending
 * converts back to GCJ-02, builds a LocationMessage with a static map image and hands it to the
 * callback stored in AppContext.
 */
package com.tornerio.paoke.im;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.AppContext;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.bean.Gps;
import com.tornerio.paoke.utils.MapUtils;

import io.rong.message.LocationMessage;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：共享位置
 */
@ContentView(R.layout.activity_im_map)
public class MapActivity extends BaseActivity implements BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, View.OnClickListener {
    @ViewInject(R.id.bmapView)
    MapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private LatLng ll;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_address2)
    TextView tv_address2;
    @ViewInject(R.id.iv)
    ImageView imageView;
    /**
     * address, add_lat and add_long track the point to send, in BD-09. They start null and are
     * filled by the first fix or a reverse geocode.
     */
    private String address;
    private Double add_lat;
    private Double add_long;

    private HandlerThread mHandlerThread;

    Handler mHandler;

    Handler mWorkHandler;

    /**
     * Set from the intent when viewing, or built by onClick when sending; in initMap, whether it
     * is set picks the mode.
     */
    LocationMessage mMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("位置共享");
        initMap();
    }

    /**
     * Only the first fix moves the camera and seeds the address, so later fixes update the
     * location dot without undoing the user's panning.
     */
    boolean isFirstLoc = true;
    public GeoCoder mSearch = null;

    public static double pi = 3.1415926535897932384626;//圆周率;

    /**
     * 火星坐标系 (GCJ-02) 转 百度坐标系 (BD-09)
     */
    public static Gps gcj02_To_Bd09(double gg_lat, double gg_lon) {
        // Treats the point as a vector from the origin, nudges its length and angle by small sine
        // and cosine terms, then adds fixed offsets. For example, lat 0, lon 0 gives z 0 and theta
        // 0.000003, so the result is lat 0.006, lon 0.0065.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new Gps(bd_lat, bd_lon);
    }

    /**
     * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
     * 即 百度 转 谷歌、高德
     */
    public static Gps bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // Reverses gcj02_To_Bd09 step by step: it removes the offsets first, then subtracts the
        // same kind of perturbation, so the result is an approximate inverse.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new Gps(gg_lat, gg_lon);
    }

    void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps

        // Fixes arrive in bd09ll, the map's own system, so they are used without conversion; a new
        // one is requested every 1000 ms.
        option.setCoorType("bd09ll"); // 设置坐标类型

        // Requests address data, which the first fix copies into address.
        option.setAddrType("all");

        option.setScanSpan(1000);

        mLocClient.setLocOption(option);

        // The client is started in both modes, but only the picking mode registers a listener.
        mLocClient.start();

        mMapView.showScaleControl(false);        //隐藏比例尺
        mMapView.showZoomControls(false);

        // Each finished pan or zoom reverse-geocodes the map centre in onMapStatusChangeFinish.
        mBaiduMap.setOnMapStatusChangeListener(this);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        if (getIntent().hasExtra("location")) {
            mMsg = getIntent().getParcelableExtra("location");
        }

        if (mMsg != null) {

            // Message coordinates are GCJ-02 and are converted to BD-09 before being placed on
            // this map.
            ll = new LatLng(gcj02_To_Bd09(mMsg.getLat(), mMsg.getLng()).getWgLat(), gcj02_To_Bd09(mMsg.getLat(), mMsg.getLng()).getWgLon());

            MapStatus.Builder builder = new MapStatus.Builder();

            builder.target(ll).zoom(18.0f);

            BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_wodeweizhi3x);

            MapUtils.overLay(ll, bdA, mBaiduMap);

            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            // When viewing, the centre pin and the editable address are hidden, and the message's
            // POI text is shown instead.
            imageView.setVisibility(View.INVISIBLE);

            tv_address.setVisibility(View.GONE);

            tv_address2.setVisibility(View.VISIBLE);

            tv_address2.setText(mMsg.getPoi());

        } else {
            setRightButtonText("发送", this);
            mLocClient.registerLocationListener(myListener);
        }
    }

    @Override
    protected void onPause() {

        // The MapView is told of each pause and resume, as the map SDK requires.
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
        // Stops fixes before releasing the map; mMapView is nulled so a callback still arriving
        // returns early in onReceiveLocation.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();

        mMapView = null;
        mSearch.destroy();
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null || mMapView == null)
                return;

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);

            if (isFirstLoc) {
                isFirstLoc = false;

                ll = new LatLng(location.getLatitude(), location.getLongitude());

                MapStatus.Builder builder = new MapStatus.Builder();

                builder.target(ll).zoom(18.0f);

                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(0);

                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker, getResources().getColor(R.color.transparent), getResources().getColor(R.color.transparent));

                mBaiduMap.setMyLocationConfigeration(config);

                address = location.getAddress().toString();

                add_long = location.getLongitude();

                add_lat = location.getLatitude();

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // The result arrives in onGetReverseGeoCodeResult, which replaces the address and
        // coordinates with those of the new centre.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {


        // On failure the previous address and coordinates are kept, so a send uses the last good
        // point.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            showToast("没找到相应地址");

        } else {

            tv_address.setText(result.getAddress());

            // address is read back from the view so that both hold the same text.
            address = getStr(tv_address);

            add_long = result.getLocation().longitude;

            add_lat = result.getLocation().latitude;
        }
    }

    @Override
    public void onClick(View v) {
        // add_lat and add_long are set only by the first fix or a successful reverse geocode;
        // until then there is no point to send. The static image centre is given longitude first.
        if (v.getId() == R.id.tv_base_edit && add_lat != null) {

            // The image URL centres on the same GCJ-02 point as the message, at 240 by 240 pixels
            // and zoom 16, and becomes the message's image.
            Uri uri = Uri.parse("http://api.map.baidu.com/staticimage/v2").buildUpon()
                    .appendQueryParameter("ak", "YOUR_BAIDU_MAP_AK")
                    .appendQueryParameter("center", ""+bd09_To_Gcj02(add_lat, add_long).getWgLon()+","+ bd09_To_Gcj02(add_lat, add_long).getWgLat() )
                    .appendQueryParameter("width", "240")
                    .appendQueryParameter("height", "240")
                    .appendQueryParameter("zoom", "16")
                    .build();

            mMsg = LocationMessage.obtain(bd09_To_Gcj02(add_lat, add_long).getWgLat(), bd09_To_Gcj02(add_lat, add_long).getWgLon(), getStr(tv_address), uri);

            // The stored callback receives the message once and is cleared before the screen
            // closes.
            AppContext.getInstance().getLastLocationCallback().onSuccess(mMsg);

            AppContext.getInstance().setLastLocationCallback(null);

            finish();

        }
    }
}
