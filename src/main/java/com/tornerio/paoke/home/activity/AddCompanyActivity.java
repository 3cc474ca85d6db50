/*
 * Lets the user name a new company and place it on a Baidu map, then posts it for review. init
 * centres the map at zoom 18 on the address, city and coordinates from the intent and registers
 * this activity for map and geocoder callbacks. Each time the map stops moving, its centre is
 * reverse-geocoded, and a successful result replaces the shown address and the values the add
 * button sends. A response tagged "add" sets RESULT_OK and closes the screen. The map view follows
 * the activity's pause, resume and destroy.
 */
package com.tornerio.paoke.home.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.tornerio.paoke.utils.MapUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_company)
public class AddCompanyActivity extends BaseActivity implements BaiduMap.OnMapStatusChangeListener,OnGetGeoCoderResultListener{
	@ViewInject(R.id.edt_name)
	EditText edt_name;
	@ViewInject(R.id.bmapView)
	MapView mMapView;
	@ViewInject(R.id.tv_address)
	TextView tv_address;

	BaiduMap mBaiduMap;
	private String add_address;
	/**
	 * Boxed coordinates, defaulting to 0.0 when the intent lacks them, and sent as strings in the
	 * request.
	 */
	private Double add_lat;
	private Double add_long;
	private String city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("新增公司");
		init();

	}

	void init(){
		mBaiduMap = mMapView.getMap();
		MapUtils.hideZoomCtler(mMapView);
		add_address = getIntent().getStringExtra("address");
		city= getIntent().getStringExtra("city");
		Log.e("city","city="+city);
		add_lat = getIntent().getDoubleExtra("lat",0.0);
		add_long =getIntent().getDoubleExtra("long",0.0);
		tv_address.setText(add_address);
		MapStatus.Builder builder = new MapStatus.Builder();
		// Centres the map on the passed coordinates, which are 0,0 when the extras are missing.
		builder.target(new LatLng(add_lat,add_long)).zoom(18.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		mBaiduMap.setOnMapStatusChangeListener(AddCompanyActivity.this);
		// The geocoder created here is used by onMapStatusChangeFinish and released in onDestroy.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Event(R.id.btn_add)
	private void addClick(View view){
		// A blank name stops the request. The address check fails only when isNull holds for all
		// four location values, and then the screen closes.
		if (isNull(edt_name)){
			showToast("请输入公司名称");
		}else if (isNull(city)&&isNull(add_address)&&isNull(""+add_long)&&isNull(""+add_lat)){
			showToast("地址有误，请重试");
			finish();
		}else {
			RequestParams param = new RequestParams(MyConst.publishCompany);
			// All fields go as query string parameters, and the coordinates are sent in their
			// string form, e.g. 116.4 becomes "116.4".
			param.addQueryStringParameter("token",""+getSp("token",""));
			param.addQueryStringParameter("cpName",getStr(edt_name));
			param.addQueryStringParameter("city",city);
			param.addQueryStringParameter("address",add_address);
			param.addQueryStringParameter("longitude", ""+add_long);
			param.addQueryStringParameter("latitude", ""+add_lat);
			doHttp(param,"add");
		}
	}

	@Override
	public void httpCallback(String jsonString, String tag) {
		super.httpCallback(jsonString,tag);
		switch (tag){
			// Any response with this tag is treated as accepted: the caller gets RESULT_OK and the
			// screen closes.
			case "add":
				showToast("新增公司的申请已提交，我们将1个工作日内完成审核！");
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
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
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// Geocodes the map centre whenever a pan or zoom ends, so the chosen location is wherever
		// the user leaves the map.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(mapStatus.target));
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

	}


	GeoCoder mSearch = null;
	

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// A null result or any error keeps the previous address and coordinates and only shows a
		// toast.
		if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			tv_address.setText(reverseGeoCodeResult.getAddress());
			// This address, city and coordinates replace the ones from the intent and are what
			// the add request sends.
			add_address = reverseGeoCodeResult.getAddress();
			city = reverseGeoCodeResult.getAddressDetail().city;
			add_long = reverseGeoCodeResult.getLocation().longitude;
			add_lat =  reverseGeoCodeResult.getLocation().latitude;
		}else {
			showToast("没找到相应地址");
		}
	}

}
