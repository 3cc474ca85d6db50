/*
 * Shows one company's page: its name, its address, a map centred on its coordinates, whether the
 * user follows it, and three fragment tabs in a ViewPager. The page starts either from a
 * SeniorModel passed in the intent or, when the intent has a "push" extra, from a cpId whose
 * details are fetched first; in that case the page is built later, inside httpCallback. Each
 * request goes through doHttp with a tag string, and httpCallback switches on that tag to parse
 * the reply. A search runs in two stages: the server search comes first, its reply starts a Baidu
 * POI city search, and onGetPoiResult merges both lists into a popup. Buttons that read the
 * company do nothing until model is set.
 */
package com.tornerio.paoke.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CompanyPageAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.fragment.CompanyDetailHelpFragment;
import com.tornerio.paoke.fragment.CompanyGuestbookFragment;
import com.tornerio.paoke.fragment.CompanySeniorFragment;
import com.tornerio.paoke.order.activity.AlterActivity;
import com.tornerio.paoke.order.activity.PushGuestbookActivity;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.utils.FastBlur;
import com.tornerio.paoke.utils.MapUtils;
import com.tornerio.paoke.utils.TransModelUtils;
import com.tornerio.paoke.widget.CompanyInfoGuidePopupWindow;
import com.tornerio.paoke.widget.SearchListViewPopupWindow;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("ResourceAsColor")
@ContentView(R.layout.activity_company_info)
public class CompanyInfoActivity extends BaseActivity implements OnGetPoiSearchResultListener{
	/**
	 * Tag strings passed to doHttp and matched in httpCallback's switch. A new request needs both
	 * a constant here and a case there, or its reply is ignored.
	 */
	private static final String follow= "follow";
	private static final String isFollew= "isFollew";
	private static final String getCompanyById= "getCompanyById";
	private static final String getCompanyByName= "getCompanyByName";
	private static final String searchCompany= "searchCompany";
	@ViewInject(R.id.company_home_viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.tv_companyname)
	private  TextView companyName;
	@ViewInject(R.id.address)
	private   TextView companyAddress;
	@ViewInject(R.id.follow)
	private  TextView followText;
	@ViewInject(R.id.follow_image)
	private  ImageView follewImage;
	/**
	 * The tab pages in ViewPager order: 0 is the help search, 1 the seniors and 2 the guestbook.
	 * settingTab and the tab clicks in onClick use the same indexes.
	 */
	private  ArrayList<Fragment> dataFragments;
	@ViewInject(R.id.Guestbook_tv)
	private  TextView guestbookTxetView;
	@ViewInject(R.id.search_help_tv)
	private  TextView searchTxetView;
	@ViewInject(R.id.expert_tv)
	private  TextView seniorTxetView;
	@ViewInject(R.id.view1)
	private View view1;
	@ViewInject(R.id.view2)
	private View view2;
	@ViewInject(R.id.view3)
	private View view3;
	@ViewInject(R.id.localtion)
	private TextView localtionText;
	@ViewInject(R.id.search_help_image)
	private  ImageView searchHelpImage;
	@ViewInject(R.id.guestbook_image)
	private  ImageView guestbookImage;
	@ViewInject(R.id.expert_image)
	private  ImageView expertImage;
	@ViewInject(R.id.search_image)
	private ImageView searchImageBnt;
	@ViewInject(R.id.company_mapView)
	private MapView mapView;
	@ViewInject(R.id.search_input)
	private EditText searchInput;
	@ViewInject(R.id.tv_search)
	private TextView searchText;
	/**
	 * Map handle and POI search are only set by initMap. On the push path, initMap runs only once
	 * the getCompanyById reply parses.
	 */
	private BaiduMap companyMap;
	private PoiSearch mPoiSearch = null;
	/**
	 * The company shown, taken from the intent or built by the getCompanyById callback. Null means
	 * the details have not loaded yet, and the click cases that read it break early.
	 */
	private SeniorModel model;
	private String cpName;
	private String cpId;
	private CompanysBean bean;
	/**
	 * City used by both the server search and the Baidu search. It starts as
	 * MyApplication.app.city when the page is built and is replaced by the city chosen in
	 * CityListActivity.
	 */
	private String city;
	/**
	 * Server results of the latest search. onGetPoiResult appends the filtered Baidu results to it
	 * before showing it, so the popup gets both.
	 */
	private ArrayList<CompanysBean> list;
	private int page = 0;


	/**
	 * 控件点击事件
	 * @param v
	 */
	@Event(value = { R.id.back_root, R.id.localtion, R.id.tv_search, R.id.correct_root, R.id.follow_root,
					R.id.maylike, R.id.push_iamgebnt, R.id.search_help_root, R.id.expert_root, R.id.guestbook_root})
	private void onClick(View v) {
		// The tab roots only move the ViewPager. The tab highlighting then follows from the
		// page-change listener, which exists only after initViewPager has run.
		switch (v.getId()) {
		case R.id.back_root:
			finish();
			break;
		case R.id.localtion://城市选择
			Intent intent = new Intent(CompanyInfoActivity.this,CityListActivity.class);
			intent.putExtra("city", city);
			// Request code 1 is matched in onActivityResult, which reads the chosen city from the
			// "cityname" extra.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_search://搜索
			// Starts the two-stage search; the Baidu stage starts from the server reply in
			// httpCallback.
			searchHttp(true);
			break;
		case R.id.correct_root://纠错
			if (model == null) break;// 推送打开时公司详情还没回来
			Intent intent2 =new Intent(CompanyInfoActivity.this,AlterActivity.class);
			// transformModel parses the model's coordinate strings, so coordinates that are not
			// numbers throw here.
			intent2.putExtra("data", this.transformModel(model));
			startActivity(intent2);		
			break;
		case R.id.follow_root://关注
			if (model == null) break;
			signHttp();
			break;
		case R.id.maylike://推荐
			if (model == null) break;
			Intent intent3 =new Intent(CompanyInfoActivity.this,MayLikeActivity.class);
			intent3.putExtra("cpId", model.getCpId());
			startActivity(intent3);
			break;
		case R.id.push_iamgebnt://发布
			if (model == null) break;
			// followText serves only as the anchor for showAtLocation. The popup shows itself from
			// its constructor, so no reference to it is kept.
			new ReleaseSelectPopupWindows(CompanyInfoActivity.this, followText);
			break;
		case R.id.search_help_root://查找大神的帮助
			viewPager.setCurrentItem(0);
			break;
		case R.id.expert_root://大神
			viewPager.setCurrentItem(1);
			break;
		case R.id.guestbook_root://留言板
			viewPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Copies the fields the correction screen reads into a CompanysBean. Coordinates arrive as
	 * strings and are parsed to double, e.g. "31.2" becomes 31.2. The publish popup uses
	 * TransModelUtils.transformModel instead.
	 */
	private CompanysBean transformModel(SeniorModel model){
		   CompanysBean bean = new CompanysBean();
		   bean.setCpName(model.getCpName());
		   bean.setAddress(model.getAddress());
		   bean.setLongitude(Double.parseDouble(model.getLongitude()));
		   bean.setLatitude(Double.parseDouble(model.getLatitude()));
		   bean.setId(model.getCpId());
		   bean.setPraiseCount(model.getPraiseCount());
		return bean;
	}
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Two start modes. With "push", only cpId is read and the page is built in the
		// getCompanyById callback. Otherwise the "data" extra is cast to SeniorModel, and its name
		// is read at once.
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("push")){
			cpId= getIntent().getStringExtra("cpId");
			getCompanyByIdHttp();
		}else{
			model = (SeniorModel) getIntent().getSerializableExtra("data");	
			city=MyApplication.app.city;
		    companyName.setText(model.getCpName());
		    companyAddress.setText(model.getAddress());
		    isFollowHttp();
			initMap();
			initViewPager();
		}
		// Runs on both paths, because the search box does not depend on the company.
		initSearch();
		
		// The "page" extra picks the starting tab, 0 to 2. On the push path the pager has no
		// adapter yet, and the details callback later selects tab 2 itself.
		if(getIntent().hasExtra("page")){
			viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
		}
		localtionText.setText(MyApplication.app.city);
	}

	
	/**
	 * Shows the guide once per install. The "isShowGuide" flag in the "paoke" preferences defaults
	 * to true and is set false after the first showing. This is done on window focus rather than
	 * in onCreate because the popup is anchored to follewImage, which needs an attached window.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			SharedPreferences preferences = getSharedPreferences("paoke", MODE_PRIVATE);
			boolean isFirstIn = preferences.getBoolean("isShowGuide", true);
			if (isFirstIn) {
				CompanyInfoGuidePopupWindow popupWindow = new CompanyInfoGuidePopupWindow(CompanyInfoActivity.this);
				popupWindow.showPopupWindow(follewImage);
				SharedPreferences.Editor editor = preferences.edit();
				//Editor存入boolean类型的常量值  
				editor.putBoolean("isShowGuide", false);				
				//apply()会异步提交修改内容，而commit会同步提交 
				editor.commit();	
			}
		}
	}
	/**
	 * 根据输入切换搜索图标与搜索按钮的显示
	 */
	private void initSearch(){
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of spaces still counts as input here and shows the search button,
				// while searchHttp trims it.
				if(searchInput.getText().toString().length()>0){
					searchImageBnt.setVisibility(View.GONE);
					searchText.setVisibility(View.VISIBLE);
				}else{
					searchImageBnt.setVisibility(View.VISIBLE);
					searchText.setVisibility(View.GONE);
				}	
			}
		});
	}
	
	/**
	 * 
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// The order of adding sets the tab indexes. All three fragments receive the same model, so
		// this runs only after model is set.
		dataFragments = new ArrayList<>();
		dataFragments.add(new CompanyDetailHelpFragment(model));//公司页查找大神的帮助
		dataFragments.add(new CompanySeniorFragment(model));//公司页大神
		dataFragments.add(new CompanyGuestbookFragment(model));//公司页留言板
		CompanyPageAdapter fragmentPagerAdapter = new CompanyPageAdapter(getSupportFragmentManager(),dataFragments);
		viewPager.setAdapter(fragmentPagerAdapter);
		// Keeps the tab colours and underlines in step with both swipes and setCurrentItem calls.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			private   int pageIndex;
			@Override
			public void onPageSelected(int arg0) {
				pageIndex=arg0;
				settingTab(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {	
			}
		});
	}
	
	/**
	 * 获取公司详情（有id按id查，否则按名称查）
	 */
	 void getCompanyByIdHttp(){
		// Queries by id when cpId is present and by name otherwise. Each query sends the stored
		// token, and its reply is handled under its own tag.
		if(!isNull(cpId)){
			RequestParams params = new RequestParams(
					MyConst.getCompanyById);
			params.addQueryStringParameter("token",
					"" + getSp("token", ""));// 个人
			params.addQueryStringParameter("cpId", cpId);
			doHttp(params, getCompanyById, false, true);
		}else{
			RequestParams params = new RequestParams(
					MyConst.getCompanyByName);
			params.addQueryStringParameter("token",
					"" + getSp("token", ""));// 个人
			params.addQueryStringParameter("cpName", cpName);
			doHttp(params, getCompanyByName, false, true);
		}
	}
	
	
	/**
	 * 获取关注请求接口
	 */
	 void signHttp(){
		// Toggles following. The callback treats a reply of exactly "true" as now followed and
		// anything else as unfollowed. The company is identified by name, address and coordinates,
		// not by id.
		RequestParams params = new RequestParams(
				MyConst.userSign);
		params.addQueryStringParameter("token",
				"" + getSp("token", ""));// 个人
		params.addQueryStringParameter("cpName", model.getCpName());
		params.addQueryStringParameter("address", model.getAddress());
		params.addQueryStringParameter("longitude", ""+model.getLongitude());
		params.addQueryStringParameter("latitude", ""+model.getLatitude());
		doHttp(params, follow, false, true);
	}
	
	/**
	 * 获得当前用户是否关注接口
	 */
	 private void isFollowHttp(){
		// Sends body parameters, unlike the query-string parameters of the follow request. A reply
		// of "true" means the user already follows this company.
		RequestParams params = new RequestParams(
				MyConst.checkSign);
		params.addBodyParameter("token",
				"" + getSp("token", ""));// 个人
		params.addBodyParameter("cpName", model.getCpName());
		doHttp(params, isFollew, false, true);
	}

	 
	 /**
	  * 模糊搜索
	  * @param isLoading 是否显示等待框
	  */
	 private void searchHttp(boolean isLoading){
		 // Records a Umeng "searchEvent" before the request. isLoading is passed to doHttp as its
		 // loading flag.
		 HashMap<String, String> map = new HashMap<String, String>();
		 map.put("type", "搜索");
		 map.put("quantity", "1");
		 MobclickAgent.onEvent(this, "searchEvent", map );
		 RequestParams params = new RequestParams(MyConst.searchCompany);
			params.addBodyParameter("token", "" + getSp("token", ""));// 个人
			params.addBodyParameter("city",city);
			// The same trimmed input becomes the Baidu keyword once the server reply arrives.
			params.addBodyParameter("cpName", searchInput.getText().toString().trim());
			doHttp(params, searchCompany, isLoading, true);
	 }
	 
	 
	 
	 /**
	  * 百度地图模糊查询
	  */
	 private void searchBaidu(){
		 // Page 0 with 30 results per page. The city is the city field, which starts as
		 // MyApplication.app.city and takes the city chosen in CityListActivity.
		 PoiCitySearchOption PoiCitySearch=new PoiCitySearchOption();
		 PoiCitySearch.keyword(searchInput.getText().toString().trim());
		 PoiCitySearch.city(city);
		 PoiCitySearch.pageNum(page);
		 PoiCitySearch.pageCapacity(30);//每页30条
		 // Results arrive asynchronously in onGetPoiResult; initMap registered this activity as
		 // the listener.
		 mPoiSearch.searchInCity(PoiCitySearch)	;
		 
		 
	 }
	    /**
	     * 选卡设置
	     * 
	     * @param postion
	     */
	    protected void settingTab(int postion) {
	        // Highlights exactly one tab: its label turns blue, its icon switches to the _pre
	        // image, and only its underline view is visible. Any other position changes nothing.
	        switch (postion) { 
	        case 0:
		    	searchTxetView.setTextColor(getResources().getColor(R.color.blue));
		    	seniorTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
		    	guestbookTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
	        	guestbookImage.setImageResource(R.drawable.guestbook_normal);
	        	searchHelpImage.setImageResource(R.drawable.find_exper_pre);
	        	expertImage.setImageResource(R.drawable.senior_normal);
	    			view1.setVisibility(View.VISIBLE);
	    			view2.setVisibility(View.GONE);
	    			view3.setVisibility(View.GONE);		    					    		
	    			break;			   	
	        case 1:
		    		searchTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
		    		seniorTxetView.setTextColor(getResources().getColor(R.color.blue));
		    		guestbookTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
		        	searchHelpImage.setImageResource(R.drawable.find_exper_normal);
		        	guestbookImage.setImageResource(R.drawable.guestbook_normal);
		        	expertImage.setImageResource(R.drawable.senior_pre);
	    			view1.setVisibility(View.GONE);
	    			view2.setVisibility(View.VISIBLE);
	    			view3.setVisibility(View.GONE);		    					    	
			 
			    	break;
		    case 2:
		        	searchTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
		        	seniorTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
		        	guestbookTxetView.setTextColor(getResources().getColor(R.color.blue));
		        	searchHelpImage.setImageResource(R.drawable.find_exper_normal);
		        	guestbookImage.setImageResource(R.drawable.guestbook_pre);
		        	expertImage.setImageResource(R.drawable.senior_normal);
		    			view1.setVisibility(View.GONE);
		    			view2.setVisibility(View.GONE);
		    			view3.setVisibility(View.VISIBLE);		    		
			    	break;

			    		
			    	
	        }
	        
	    }
	    
	    /**
	     * 初始化位置
	     */
	    void initMap(){
			// Needs model to be set, since it parses the model's latitude and longitude. It
			// centres the map at zoom 18 and passes the icon and position to MapUtils.overView.
			// The POI search is created here, with this activity as its listener.
			companyMap = mapView.getMap();
			MapUtils.hideZoomCtler(mapView);
			mapView.showScaleControl(false);// 隐藏比例尺
			mapView.showZoomControls(false);// 隐藏放大缩小
			MapStatus.Builder builder = new MapStatus.Builder();// 设置中心
			// LatLng takes latitude first, then longitude.
			LatLng latLng = new LatLng(Double.parseDouble(model.getLatitude()),Double.parseDouble(model.getLongitude()));
			builder.target(latLng).zoom(18.0f);
			MapUtils.overView(this, "0", 0, R.drawable.iconfont_shouye_7_2x,companyMap, latLng);
			companyMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			companyMap.getUiSettings().setAllGesturesEnabled(true);// 启用所有手势
			// 搜索设置
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(this);
		}
	    
	    /**
	     * 设置搜索数据
	     * @param list2
	     */
	    private void setSearchData(List<CompanysBean> list2){		    	
	    	 // A new popup is built for each search. The "companyinfo" string and
	    	 // setCompanyInfo(true) are passed on to SearchListViewPopupWindow.
	    	 SearchListViewPopupWindow popFilter = new SearchListViewPopupWindow(CompanyInfoActivity.this);
			 popFilter.showPopupWindow(searchInput,list2,"companyinfo");
			 popFilter.setCompanyInfo(true);
	    }
	    
	    @Override
	    public void httpCallback(String jsonString, String tag) {
	    	// The tag decides how jsonString is parsed. Each case catches its own exceptions, so a
	    	// bad reply is only logged.
	    	super.httpCallback(jsonString, tag);
	    	switch(tag){
			case searchCompany://模糊查询公司列表
				try {
					// list is replaced on every server reply. The Baidu stage starts only after
					// the whole array parses, so a parse error shows no popup at all.
					list = new ArrayList<CompanysBean>();
					JSONArray jsonArray = new JSONArray(jsonString);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						CompanysBean bean = new CompanysBean();
						bean.setId(jsonObj.getString("id"));
						bean.setAddress(jsonObj.getString("address"));
						bean.setCpName(jsonObj.getString("cpName"));
						// A JSON null comes back from getString as the text "null". It is skipped,
						// so that bean keeps its default coordinate.
						if(!jsonObj.getString("latitude").equals("null")){
							bean.setLatitude(Double.parseDouble(jsonObj.getString("latitude")));
						}
						if(!jsonObj.getString("longitude").equals("null")){
							bean.setLongitude(Double.parseDouble(jsonObj.getString("longitude")));
						}		
						list.add(bean);
					}
					searchBaidu();
				} catch (Exception e) {
					e.printStackTrace();
				}		
				break;
			case follow://关注/取消关注
				// The reply is compared as exact text, so "true" with surrounding whitespace
				// counts as not followed.
				if(jsonString.equals("true")){
					followText.setText("取消关注");
		    		follewImage.setImageResource(R.drawable.icon_yiguanzhu2x);
		    		showDialog();
				}else{
					followText.setText("关注");
		    		follewImage.setImageResource(R.drawable.icon_guanzhu2x);
				}
				break;
			case isFollew://获得当前用户是否关注
				if(jsonString.equals("true")){
					followText.setText("取消关注");
		    		follewImage.setImageResource(R.drawable.icon_yiguanzhu2x);
				}else{
					followText.setText("关注");
		    		follewImage.setImageResource(R.drawable.icon_guanzhu2x);
				}
				break;
			case getCompanyById://根据id获取公司详情
				try {
					Log.e("tag", "tag="+tag);
					JSONObject jsonObject = new JSONObject(jsonString);
					// Builds model from the reply but takes cpId from the push intent. It then
					// repeats the setup of onCreate's non-push branch and opens the guestbook tab.
					model = new SeniorModel();
					model.setContentWithJson(jsonObject);
					model.setCpId(cpId);
					city=MyApplication.app.city;
				    companyName.setText(model.getCpName());
				    companyAddress.setText(model.getAddress());
				    isFollowHttp();
					initMap();
					initViewPager();	
					viewPager.setCurrentItem(2);
				} catch (Exception e) {
					e.printStackTrace();
					// The page is not built, so its buttons go on waiting for the details.
					model = null;
				}
				break;
			case getCompanyByName://根据名称获取公司
				try {	
					Log.e("tag", "tag="+tag);
					Gson gson=new Gson();
					// Gson fills a CompanysBean from the reply. Only its name and address are
					// shown; model, the map and the pager are not touched here.
					bean=gson.fromJson(jsonString, CompanysBean.class);
					Log.e("tag", "tag="+bean.getCpName());
					Log.e("tag", "tag="+bean.getGrade());
					companyName.setText(bean.getCpName());//公司名称
					companyAddress.setText(bean.getAddress());//地址

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
	    }


		@Override
		protected void onDestroy() {
			// initMap has not run when a push's company details never came.
			mapView.onDestroy();
			// mPoiSearch is null until initMap has run.
			if (mPoiSearch != null) {
				mPoiSearch.destroy();
			}
			super.onDestroy();
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {
			
		}

		
		/**
		 * 百度地图模糊查询结果列表（原始）
		 */
		@Override
		public void onGetPoiResult(PoiResult result) {
			// Each POI becomes a CompanysBean with its name, address, city and coordinates. On a
			// null or failed result the list stays empty, and the server results are still shown.
			List<CompanysBean> baiduReultList = new ArrayList<CompanysBean>();//我们自定义的下拉搜索列表
			
			if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
				
				for(int i=0; i<result.getAllPoi().size();i++){
					CompanysBean companyBaiduData = new CompanysBean();
					companyBaiduData.setCpName(result.getAllPoi().get(i).name);
					companyBaiduData.setAddress(result.getAllPoi().get(i).address);
					companyBaiduData.setCity(result.getAllPoi().get(i).city);
					companyBaiduData.setLatitude(result.getAllPoi().get(i).location.latitude);
					companyBaiduData.setLongitude(result.getAllPoi().get(i).location.longitude);										
					baiduReultList.add(companyBaiduData);		
				}	
			}else{
				Log.e("wx", "百度地图检索失败");
			}		 
			// 去掉与服务器结果同名的百度结果
			List<CompanysBean> tempBaiduReultList=new ArrayList<CompanysBean>(baiduReultList);
			for (int i = 0; i < baiduReultList.size(); i++) {
				for (CompanysBean bean : list) {
					if (baiduReultList.get(i).getCpName().equals(bean.getCpName())) {
						tempBaiduReultList.remove(baiduReultList.get(i));
					}
				}
			}
			// Server results come first, followed by the remaining Baidu results.
			list.addAll(tempBaiduReultList);
			setSearchData(list);
		}
		
		/**
		 * 弹出正常的dialog
		 * 
		 */
	    void showDialog(){
	    	// Shown only after a follow reply of "true".
	    	new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("关注该公司成功，有相关信息会推送给您！")
			.setPositiveButton("知道了", null).show();
	    }
	    
		/**
		 * 处理页面返回结果
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK results are handled, so leaving the city list without choosing keeps
			// the old city.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 1://城市选择			
					city = data.getStringExtra("cityname");
					localtionText.setText(city);
					break;
				}
			}
		}
		
		/**
		 * 发布类型选择弹窗
		 * 
		 */
		public class ReleaseSelectPopupWindows extends PopupWindow {

			/**
			 * Full-screen popup over the bitmap returned by FastBlur.getBlurBitmap, shown from its
			 * own constructor. It is focusable and touchable outside, so an outside tap or Back
			 * closes it. The three entries animate in with separate animations. Each entry opens a
			 * publish screen with the company converted by TransModelUtils.transformModel(model),
			 * which is why onClick needs model before building this.
			 */
			@SuppressWarnings("deprecation")
			@SuppressLint("InflateParams")
			public ReleaseSelectPopupWindows(Context mContext, View parent) {
				
				View view = View
						.inflate(mContext, R.layout.popupwindow_release, null);
				view.setBackgroundDrawable(new BitmapDrawable(FastBlur.getBlurBitmap()));
				this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
				this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
				this.setFocusable(true);
				this.setOutsideTouchable(true);
				this.setContentView(view);
				this.showAtLocation(parent, Gravity.CENTER, 0, 0);
				this.update();

				
				// Tapping the root area closes the popup.
				view.findViewById(R.id.rl_popupwindows)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				
				//这是是对人脉位子的初始化
				RelativeLayout contacts_root = (RelativeLayout)view.findViewById(R.id.tv_contacts_root);
				Animation animationContacts = AnimationUtils.loadAnimation(CompanyInfoActivity.this, R.anim.top_jump_in);
				contacts_root.startAnimation(animationContacts);
				contacts_root.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent3 =new Intent(CompanyInfoActivity.this,ReleaseSearchActicity.class);
						intent3.putExtra("data", TransModelUtils.transformModel(model));
						// The "type" extra tells ReleaseSearchActicity which entry was chosen: 1
						// here, 2 for the skill entry.
						intent3.putExtra("type", 1);
						startActivityForResult(intent3, Activity.RESULT_OK);
						dismiss();
					}
				});
				
				//这是是对技能位子的初始化
				RelativeLayout tv_skill_root = (RelativeLayout)view.findViewById(R.id.tv_skill_root);
				Animation animationSkill = AnimationUtils.loadAnimation(CompanyInfoActivity.this, R.anim.top_jump_in2);
				tv_skill_root.startAnimation(animationSkill);
				tv_skill_root.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent4 =new Intent(CompanyInfoActivity.this,ReleaseSearchActicity.class);
						intent4.putExtra("data", TransModelUtils.transformModel(model));
						intent4.putExtra("type", 2);
						startActivityForResult(intent4, Activity.RESULT_OK);
						dismiss();
						dismiss();
					}
				});
				
				//这是是对资源位子的初始化
				RelativeLayout resources_root = (RelativeLayout)view.findViewById(R.id.tv_resources_root);
				Animation animationRescourse = AnimationUtils.loadAnimation(CompanyInfoActivity.this, R.anim.top_jump_in3);
				resources_root.startAnimation(animationRescourse);
				resources_root.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens PushGuestbookActivity with request code 2, passing the converted
						// company as "data".
						Intent intent5 = new Intent(CompanyInfoActivity.this, PushGuestbookActivity.class);
						intent5.putExtra("data", TransModelUtils.transformModel(model));
						setResult(RESULT_OK, intent5);
						startActivityForResult(intent5, 2);
						dismiss();
					}
				});


				View cancelImageView = view.findViewById(R.id.tv_popupwindow_cancel);

				cancelImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				
			}

		}
	   
	}
