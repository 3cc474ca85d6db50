/*
 * Runs the map home screen: it tracks the device location, fetches companies of the selected
 * category around the map centre, and plots them with MapUtils.overView, keeping companysBeans in
 * the same order so a marker title or overView index finds its company. A company can be picked by
 * tapping a marker, choosing a nearby place search result, returning from the search screen or
 * receiving a broadcast; picking fills the address bar, sets bean or model and asks the server
 * whether the user follows it. A marker tap or a search result also builds the three detail pages
 * in the ViewPager. A long press drops one temporary marker, reverse-geocodes it and offers to add
 * a company there. Server requests go through doHttp with a tag, and httpCallback dispatches each
 * reply by that tag, while the bottom bar, the release popup and static flags are shared with
 * MainActivity, which must host this fragment.
 */
package com.tornerio.paoke.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.adapter.CompanyPageAdapter;
import com.tornerio.paoke.adapter.ViewHolder;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.home.activity.AddCompanyActivity;
import com.tornerio.paoke.home.activity.CityListActivity;
import com.tornerio.paoke.home.activity.MayLikeActivity;
import com.tornerio.paoke.home.activity.SearchActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.AlterActivity;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.utils.MapUtils;
import com.tornerio.paoke.utils.TransModelUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLongClickListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener {
    /**
     * Broadcast actions registered in registerBoradcastReceiver. ACTION_NAME and ACTION_NAME3 only
     * close the panels, ACTION_NAME1 resets and highlights a category tab, and ACTION_NAME2 and
     * ACTION_NAME4 select a company carried in the "data" extra.
     */
    public static final String ACTION_NAME = "HomeFragment";
    public static final String ACTION_NAME1 = "HomeFragment1";
    public static final String ACTION_NAME2 = "HomeFragment2";
    public static final String ACTION_NAME3 = "HomeFragment3";
    public static final String ACTION_NAME4 = "HomeFragment4";
    /**
     * Tags passed to doHttp and switched on in httpCallback, so each must stay distinct.
     * checkCompany and QUERY_COMPANY hit the same endpoint and are told apart only by tag.
     */
    private final static String sign = "sign";//关注
    private final static String getcompany = "getCompany";//获取公司
    private final static String checkCompany = "checkCompany";//查询公司
    private static final String QUERY_COMPANY = "queryCompany";
    private static final String checkSign = "checkSign";//是否关注
    /**
     * Gets a fix every second once initMap starts the client; only the first fix after isFirstLoc
     * is set recentres the map and fetches companies.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    LocationClient mLocClient;
    BaiduMap mBaiduMap;
    /**
     * The locate button sets this back to true, so its next fix is handled like the first one.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Companies known on the map. Marker titles and overView indexes point into this list, so
     * entries must not be reordered or removed from the middle while their markers show; each
     * getcompany reply rebuilds it from scratch.
     */
    List<CompanysBean> companysBeans;
    /**
     * The last temporary marker added by this class and its options; hasTempMarker tells whether
     * it is still expected on the map.
     */
    OverlayOptions options;
    Marker marker;
    @ViewInject(R.id.ly_new_company)
    LinearLayout ly_new_company;
    @ViewInject(R.id.ly_address_bottom)
    LinearLayout ly_address;
    @ViewInject(R.id.ll_alter)
    LinearLayout ll_alter;
    @ViewInject(R.id.tv_alter)
    TextView tv_alter;
    @ViewInject(R.id.tv_nearby)
    TextView tv_nearby;
    @ViewInject(R.id.tv_scaleview)
    TextView tv_scaleview;
    @ViewInject(R.id.tv_companyname)
    TextView tv_companyname;
    @ViewInject(R.id.tv_companyaddress)
    TextView tv_companyaddress;
    @ViewInject(R.id.tv_search)
    TextView tv_search;
    @ViewInject(R.id.tv_new_companyaddress)
    TextView tv_newcompanyaddress;
    @ViewInject(R.id.tv_signin)
    TextView tv_signin;
    @ViewInject(R.id.iv_signin)
    ImageView iv_signin;
    @ViewInject(R.id.lv_nearcommpanys)
    ListView lvNearCompanys;
    @ViewInject(R.id.map_home_back_root)
    private LinearLayout backlayout;
    /**
     * Selected company, read by signHttp when isSearch is false, by the alter screen and by the
     * release popup; it stays null until the first selection.
     */
    private CompanysBean bean;
    @ViewInject(R.id.tv_release)
    ImageView iv_release;
    /**
     * 地图
     */
    @ViewInject(R.id.bmapView)
    MapView mMapView;

    /**
     * 仰望大牛
     */
    @ViewInject(R.id.expert_image)
    private ImageView expertImage;
    /**
     * 查找帮助
     */
    @ViewInject(R.id.search_help_image)
    private ImageView searchHelpImage;
    /**
     * 留言
     */
    @ViewInject(R.id.guestbook_image)
    private ImageView guestbookImage;

    /**
     * 查找帮助
     */
    @ViewInject(R.id.search_help_tv)
    private TextView searchTxetView;
    /**
     * 仰望大牛
     */
    @ViewInject(R.id.expert_tv)
    private TextView seniorTxetView;
    /**
     * 留言
     */
    @ViewInject(R.id.Guestbook_tv)
    private TextView guestbookTxetView;

    @ViewInject(R.id.view1)
    private View view1;
    @ViewInject(R.id.view2)
    private View view2;
    @ViewInject(R.id.view3)
    private View view3;

    /**
     * Replaced on every initViewPager call together with three fresh detail fragments.
     */
    private CompanyPageAdapter fragmentPagerAdapter;
    /* 存放Fragment 的arraylist集合 */
    private ArrayList<Fragment> dataFragments;
    @ViewInject(R.id.company_home_viewpager)
    private ViewPager vPager;

    //选择开始页面
    private int pageIndex;

    @ViewInject(R.id.btn_search)
    TextView btnSearch;
    @ViewInject(R.id.btn_woshi)
    TextView btnWoshi;
    @ViewInject(R.id.btn_xinyongkoubei)
    TextView btnXinyong;

    /**
     * Reverse geocoder for long-pressed points; replies arrive in onGetReverseGeoCodeResult.
     */
    GeoCoder mSearch = null;
    @ViewInject(R.id.ll_signin)
    LinearLayout ll_signin;
    @ViewInject(R.id.ll_guide)
    LinearLayout ll_guide;

    /**
     * Icon for every temporary marker; onDestroy recycles it, so no marker may be built from it
     * afterwards.
     */
    BitmapDescriptor markerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_shouye_mark2x);

    /**
     * Company returned from the search screen; signHttp and initViewPager read it instead of bean
     * or the list while isSearch is true.
     */
    private CompanysBean model;
    /**
     * Located or chosen city without a trailing 市; shown in tv_nearby and passed to the city list.
     */
    private String city;
    /**
     * Id of the selected company, updated by each selection and by checkCompany replies.
     */
    private String cpId;
    /**
     * Query centre for getCompanyHttp: the first fix sets it to the device position, and each
     * finished map move sets it to the map centre.
     */
    private double currentlLongitude;
    private double currentlLatitude;
    /**
     * Address, coordinates and city of the last long-pressed point, filled by onMapLongClick and
     * onGetReverseGeoCodeResult and passed to AddCompanyActivity; the coordinates stay null until
     * the first long press.
     */
    private String add_address;
    private Double add_lat;
    private Double add_long;
    private String newcompany_city;
    private double dis = 15000;
    /**
     * Category sent by getCompanyHttp, starting at 1. Category buttons, release options and every
     * getCompanyHttp call change it, so automatic refreshes keep the last category.
     */
    private int type = 1;
    /**
     * One label per integer zoom level, read at index 21 minus the zoom; the number in a label
     * also sets the refetch threshold in onMapStatusChangeFinish.
     */
    final String[] scaleLabels = {"5米", "10米", "20米", "50米", "100米", "200米", "500米", "1公里", "2公里", "5公里", "10公里",
            "20公里", "25公里", "50公里", "100公里", "200公里", "500公里", "1000公里", "2000公里"};

    /**
     * Set when a nearby search finds nothing and cleared when tv_neary closes the list.
     */
    boolean isAll = false;
    /**
     * Result page for searchBaidu; tv_neary resets it to 0 before each new search.
     */
    private int page = 0;
    private PoiSearch mPoiSearch = null;
    /**
     * Backing list of the nearby-place adapter; changes to it appear in the list view after
     * notifyDataSetChanged.
     */
    List<CompanysBean> nearbyBeans = new ArrayList<>();
    /**
     * Centre of the nearby place search, set by the first fix, each reverse-geocode result and
     * each finished map move.
     */
    private LatLng ll;
    private CommonAdapter<CompanysBean> adapter;

    /**
     * True while a temporary marker is meant to be on the map, so the next long press, search
     * result or broadcast replaces it instead of stacking another.
     */
    private boolean hasTempMarker = false;
    /**
     * True at start and after the locate button; the next finished map move recentres at zoom 14
     * and clears it.
     */
    private boolean isInit = true;
    private boolean isSign = true;
    /**
     * True after a marker tap. While true, a not-followed checkSign reply does not follow
     * automatically and a successful follow shows no dialog.
     */
    private boolean isClickHome = false;
    /**
     * True after a search-screen result and false after a marker tap; decides whether model or the
     * list entry feeds signHttp and initViewPager.
     */
    private boolean isSearch = false;
    /**
     * Index in companysBeans of the company drawn with the highlighted icon, or -1 when none is.
     */
    private int positon = -1;
    private Intent intent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("paoke", "启动fragment--onViewCreated");
        // The list is created before init and before the receiver is registered, so the item
        // listener, the location listener and the broadcasts all find it.
        companysBeans = new ArrayList<>();
        init();
        registerBoradcastReceiver();
        isFirst();
    }


    /**
     * 是否第一次启动
     */
    private void isFirst() {
        // On the first launch the key is absent, so the default true is read and false is stored;
        // later launches read false and write nothing.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("paoke", Activity.MODE_PRIVATE); // 私有数据
        boolean isFirstIn = sharedPreferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
        }
    }

    private void init() {
        initMap();

        // The adapter shows nearbyBeans itself, so clears and appends made elsewhere appear once
        // notifyDataSetChanged is called.
        adapter = new CommonAdapter<CompanysBean>(getActivity(), nearbyBeans, R.layout.listview_item_baidusearch) {
            @Override
            public void setValueForView(ViewHolder holder, CompanysBean item) {
                holder.setText(R.id.tv_companyname, item.getCpName());
                holder.setText(R.id.tv_address, item.getAddress());

            }
        };
        lvNearCompanys.setAdapter(adapter);
        lvNearCompanys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked place becomes the selected company: its count is set to "0", it is
                // appended to companysBeans and kept in bean for signHttp, the alter screen and
                // the release popup.
                nearbyBeans.get(position).setCount("0");
                companysBeans.add(nearbyBeans.get(position));
                bean = nearbyBeans.get(position);
                hideBottom();
                if (lvNearCompanys.getVisibility() == View.VISIBLE) {
                    ly_new_company.setVisibility(View.GONE);
                    ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
                }
                if (ly_address.getVisibility() == View.GONE) {
                    ly_address.setVisibility(View.VISIBLE);
                    ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
                }
                lvNearCompanys.setVisibility(View.GONE);
                lvNearCompanys.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));

                // The labels must be filled before checkSignHttp, which sends the name label as
                // cpName. With isClickHome false, as tv_neary leaves it, a not-followed reply
                // follows the company at once.
                tv_companyname.setText(companysBeans.get(companysBeans.size() - 1).getCpName());
                tv_companyaddress.setText(companysBeans.get(companysBeans.size() - 1).getAddress());
                isSign = false;
                checkSignHttp();
            }

        });
    }

    /**
     * Shown after a successful follow unless the follow came from a marker tap.
     */
    void dialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("关注该公司成功，有相关任务信息会推送给您！")
                .setPositiveButton("知道了", null)
                .show();

    }

    /**
     * 广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string picks the branch; actions not listed here are never delivered,
            // because the filter holds only these five.
            if (action.equals(ACTION_NAME)) {
                hide();
            } else if (action.equals(ACTION_NAME1)) {
                hide();
                cleanAll();
                // The "type" extra picks the category tab to highlight; a missing extra reads as 0
                // and leaves all three white.
                if (intent.getIntExtra("type", 0) == 1) {
                    btnSearch.setTextColor(getResources().getColor(R.color.blue));
                } else if (intent.getIntExtra("type", 0) == 2) {
                    btnWoshi.setTextColor(getResources().getColor(R.color.blue));
                } else if (intent.getIntExtra("type", 0) == 3) {
                    btnXinyong.setTextColor(getResources().getColor(R.color.blue));
                }
            } else if (action.equals(ACTION_NAME2)) {
                hideBottom();
                ly_new_company.setVisibility(View.GONE);
                ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
                ly_address.setVisibility(View.VISIBLE);
                ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
                // The company in the serializable "data" extra is appended and then read back as
                // the last entry for the labels, cpId and marker position.
                companysBeans.add((CompanysBean) intent.getSerializableExtra("data"));

                tv_companyname.setText(companysBeans.get(companysBeans.size() - 1).getCpName());
                tv_companyaddress.setText(companysBeans.get(companysBeans.size() - 1).getAddress());
                cpId = companysBeans.get(companysBeans.size() - 1).getId();
                LatLng latLng = new LatLng(companysBeans.get(companysBeans.size() - 1).getLatitude(),
                        companysBeans.get(companysBeans.size() - 1).getLongitude());
                if (!hasTempMarker) {
                    options = new MarkerOptions()
                            .position(latLng)
                            .icon(markerBitmap)
                            .zIndex(9)
                            .title("" + (companysBeans.size() - 1))
                            .draggable(true);
                    marker = (Marker) mBaiduMap.addOverlay(options);
                    hasTempMarker = true;
                } else {
                    // With a temporary marker already present, only the marker is replaced. The
                    // new entry stays last, so the new title points at it.
                    marker.remove();
                    options = new MarkerOptions()
                            .position(latLng)
                            .icon(markerBitmap)
                            .zIndex(9)
                            .title("" + (companysBeans.size() - 1))
                            .draggable(true);
                    marker = (Marker) mBaiduMap.addOverlay(options);
                }
                // The map recentres on the company, then checkCompanyHttp fetches its server
                // record and checkSignHttp its follow state.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.setMapStatus(u);
                checkCompanyHttp(companysBeans.get(companysBeans.size() - 1).getCpName());
                checkSignHttp();
            } else if (action.equals(ACTION_NAME3)) {
                hide();
            } else if (action.equals(ACTION_NAME4)) {
                Log.e("ACTION_NAME4", "ACTION_NAME4");
                // A broadcast with action "MainActivity6" goes out before the panels change.
                Intent intent1 = new Intent("MainActivity6");
                getActivity().sendBroadcast(intent1);
                hideBottom();
                if (ly_new_company.getVisibility() == View.VISIBLE) {
                    ly_new_company.setVisibility(View.GONE);
                    ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
                }
                if (ly_address.getVisibility() == View.GONE) {
                    ly_address.setVisibility(View.VISIBLE);
                    ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
                }
                // Unlike ACTION_NAME2, this branch reads the company through getExtras and clears
                // isClickHome, so a not-followed reply follows it automatically.
                CompanysBean bean = (CompanysBean) intent.getExtras().get("data");
                companysBeans.add(bean);
                tv_companyname.setText(bean.getCpName());
                tv_companyaddress.setText(bean.getAddress());
                cpId = bean.getId();
                LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
                if (!hasTempMarker) {
                    options = new MarkerOptions()
                            .position(latLng)
                            .icon(markerBitmap)
                            .zIndex(9)
                            .title("" + (companysBeans.size() - 1))
                            .draggable(true);
                    marker = (Marker) mBaiduMap.addOverlay(options);
                    hasTempMarker = true;
                } else {
                    // Only the marker is replaced. The new entry stays last, so the new title
                    // points at it.
                    marker.remove();
                    options = new MarkerOptions()
                            .position(latLng)
                            .icon(markerBitmap)
                            .zIndex(9)
                            .title("" + (companysBeans.size() - 1))
                            .draggable(true);
                    marker = (Marker) mBaiduMap.addOverlay(options);
                }
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.setMapStatus(u);
                checkCompanyHttp(companysBeans.get(companysBeans.size() - 1).getCpName());

                isClickHome = false;
                checkSignHttp();
            }
        }
    };

    /**
     * 注册广播接收者
     */
    public void registerBoradcastReceiver() {
        // Registered on the host activity; onDestroy unregisters it from the same activity.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        myIntentFilter.addAction(ACTION_NAME1);
        myIntentFilter.addAction(ACTION_NAME2);
        myIntentFilter.addAction(ACTION_NAME3);
        myIntentFilter.addAction(ACTION_NAME4);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(int postion) {
        // Each call builds a new list, adapter and three detail fragments, so the pages show the
        // company passed in rather than an earlier one.
        dataFragments = new ArrayList<>();
        dataFragments.clear();
        fragmentPagerAdapter = new CompanyPageAdapter(getChildFragmentManager(), dataFragments);
        fragmentPagerAdapter.notifyDataSetChanged();
        CompanyDetailHelpFragment fragment1 = new CompanyDetailHelpFragment();
        CompanySeniorFragment fragment2 = new CompanySeniorFragment();
        CompanyGuestbookFragment fragment3 = new CompanyGuestbookFragment();
        // With isSearch the pages use model, otherwise the list entry at postion. The log line
        // below reads companysBeans.get(postion) in both cases, so postion must be a valid index
        // either way.
        if (isSearch) {
            fragment1.setModel(TransModelUtils.transformBean(model));
            fragment2.setModel(TransModelUtils.transformBean(model));
            fragment3.setModel(TransModelUtils.transformBean(model));
        } else {
            fragment1.setModel(TransModelUtils.transformBean(companysBeans.get(postion)));
            fragment2.setModel(TransModelUtils.transformBean(companysBeans.get(postion)));
            fragment3.setModel(TransModelUtils.transformBean(companysBeans.get(postion)));
        }
        dataFragments.add(fragment1);
        dataFragments.add(fragment2);
        dataFragments.add(fragment3);
        vPager.setAdapter(fragmentPagerAdapter);
        Log.e("wx", companysBeans.get(postion).getCpName());
        // Swiping updates pageIndex and the tab header; the tab roots call setCurrentItem, which
        // reaches the same listener when the page changes.
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                settingTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The new pager opens on the last selected page rather than the first.
        vPager.setCurrentItem(pageIndex);
    }


    void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层

        // Fixes are requested in bd09ll coordinates every 1000 ms with address data; each fix
        // moves the location dot, but only the first after isFirstLoc recentres and fetches.
        mLocClient = new LocationClient(getActivity()); // 声明LocationClient类
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000); // 设置发起定位请求的间隔时间
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start(); // 调用此方法开始定位

        // The built-in scale and zoom controls are hidden; tv_scaleview shows the scale computed
        // in onMapStatusChangeFinish instead.
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        MapUtils.hideZoomCtler(mMapView);
        // Map, geocoder and place search callbacks all come back to this fragment.
        mBaiduMap.setOnMapLongClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    void searchBaidu() {
        // Looks for places matching the keyword 公司 within 500 m of ll, one page at a time; replies
        // reach onGetPoiResult, which dismisses the progress dialog tv_neary shows before calling
        // this.
        PoiNearbySearchOption option1 = new PoiNearbySearchOption();
        option1.keyword("公司");
        option1.radius(500);
        option1.location(ll);
        option1.pageNum(page);
        mPoiSearch.searchNearby(option1);
    }

    /**
     * xUtils binds every listed view id to this one handler, and each case below is keyed by that
     * id.
     */
    @Event({R.id.may_like_root, R.id.search_help_root, R.id.expert_root, R.id.guestbook_root, R.id.btn_woshi, R.id.ll_near,
            R.id.btn_xinyongkoubei, R.id.map_home_back_root, R.id.tv_release, R.id.btn_search,
            R.id.ll_signin, R.id.iv_location, R.id.rl_search, R.id.tv_neary, R.id.ly_new_company, R.id.ll_alter,
            R.id.ll_release})
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.may_like_root:
                Intent intent = new Intent(getActivity(), MayLikeActivity.class);
                startActivity(intent);
                break;
            case R.id.search_help_root:
                // The three tab roots only move the pager; onPageSelected then restyles the
                // header.
                vPager.setCurrentItem(0);
                break;
            case R.id.expert_root:
                vPager.setCurrentItem(1);
                break;
            case R.id.guestbook_root:
                vPager.setCurrentItem(2);
                break;
            case R.id.ll_alter:
                Intent intent12 = new Intent(getActivity(), AlterActivity.class);
                // bean is the last selected company and is null before any selection.
                intent12.putExtra("data", bean);
                getActivity().startActivity(intent12);
                break;
            case R.id.ll_near:
                hide();
                // The result comes back as request code 3 with a "cityname" extra.
                Intent intent1 = new Intent(getActivity(), CityListActivity.class);
                intent1.putExtra("city", city);
                startActivityForResult(intent1, 3);

                break;
            case R.id.tv_neary:
                isClickHome = false;
                // tv_neary toggles the nearby list: an open list is closed and the bottom bar
                // returns; otherwise a fresh search from page 0 starts with an empty list.
                if (lvNearCompanys.getVisibility() == View.VISIBLE) {
                    isAll = false;
                    lvNearCompanys.setVisibility(View.GONE);
                    lvNearCompanys.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
                    showBottom();

                } else {
                    // Kept in a static field of BaseActivity because the reply is handled in
                    // onGetPoiResult.
                    BaseActivity.progressDialog = ProgressDialog.show(getActivity(), null, "加载中...");
                    page = 0;
                    nearbyBeans.clear();
                    searchBaidu();
                }
                break;
            case R.id.btn_search:
                // Each category button clears every overlay and the list before fetching, so old
                // markers vanish before the reply replots them.
                mBaiduMap.clear();
                cleanAll();
                companysBeans.clear();
                btnSearch.setTextColor(getResources().getColor(R.color.blue));
                getCompanyHttp(1);
                break;
            case R.id.btn_woshi:
                mBaiduMap.clear();
                cleanAll();
                companysBeans.clear();

                btnWoshi.setTextColor(getResources().getColor(R.color.blue));
                getCompanyHttp(2);
                break;
            case R.id.btn_xinyongkoubei:
                mBaiduMap.clear();
                cleanAll();
                companysBeans.clear();

                btnXinyong.setTextColor(getResources().getColor(R.color.blue));
                getCompanyHttp(3);
                break;

            // Casts the host to MainActivity, as hideBottom and showBottom also do.
            case R.id.map_home_back_root:
                ((MainActivity) getActivity()).jumpHome();
                break;

            // If a temporary marker is showing, it is removed. The list keeps its entries, since a
            // long-pressed marker has none and the other markers' titles index the list.
            case R.id.rl_search:
                if (hasTempMarker) {
                    marker.remove();
                    hasTempMarker = false;
                }
                Intent intent2 = new Intent(getActivity(), SearchActivity.class);
                // The city passed on is the text tv_nearby shows now; the chosen company comes
                // back as request code 0.
                intent2.putExtra("city", getStr(tv_nearby));
                startActivityForResult(intent2, 0);
                break;

            case R.id.iv_location:
                // Locate resets both first-time flags: the next fix recentres and refetches, and
                // the next finished move zooms to 14. Map and list stay empty until that refetch
                // arrives.
                isInit = true;
                mBaiduMap.clear();

                companysBeans.clear();
                isFirstLoc = true;
                mLocClient.start();
                // Panels close only when MainActivity reports its bottom bar hidden.
                if (!MainActivity.isBottomShow) {
                    hide();
                }
                break;

            case R.id.ll_signin:
                // Acts on the company named in the address bar; the reply text decides the follow
                // button's state.
                signHttp();
                break;
            case R.id.ll_release:
                // The address panel closes and the map returns to full size before MainActivity
                // shows its release popup.
                hideComanyroot();
                ((MainActivity) getActivity()).showReleaseSelectPopupWindows();
                break;
            case R.id.ly_new_company:
                // Passes the last long-pressed point; the coordinates are boxed Doubles, so they
                // travel as Serializable extras and are null when no point was pressed. Success
                // returns as request code 2.
                Intent intent6 = new Intent(getActivity(), AddCompanyActivity.class);
                intent6.putExtra("address", add_address);
                intent6.putExtra("lat", add_lat);
                intent6.putExtra("city", newcompany_city);
                intent6.putExtra("long", add_long);
                startActivityForResult(intent6, 2);

                break;


        }
    }

    /**
     * Turns all three category labels white; callers then colour the chosen one blue.
     */
    public void cleanAll() {
        btnSearch.setTextColor(getResources().getColor(R.color.white));
        btnWoshi.setTextColor(getResources().getColor(R.color.white));
        btnXinyong.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 是否关注
     */
    void checkSignHttp() {
        // Asks whether the user follows the company named in tv_companyname, so callers must set
        // that label first. The reply goes to the checkSign case of httpCallback.
        RequestParams params = new RequestParams(MyConst.checkSign);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", getStr(tv_companyname));
        doHttp(params, checkSign, false);
    }

    void signHttp() {
        // Sends the address bar's name and address; city and coordinates come from model after a
        // search result and from bean otherwise, so that one must be set. The reply goes to the
        // sign case.
        RequestParams params = new RequestParams(MyConst.userSign);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", getStr(tv_companyname));
        params.addQueryStringParameter("address", getStr(tv_companyaddress));
        if (isSearch) {
            params.addQueryStringParameter("city", model.getCity());
            params.addQueryStringParameter("longitude", "" + model.getLongitude());
            params.addQueryStringParameter("latitude", "" + model.getLatitude());
        } else {
            params.addQueryStringParameter("city", bean.getCity());
            params.addQueryStringParameter("longitude", "" + bean.getLongitude());
            params.addQueryStringParameter("latitude", "" + bean.getLatitude());
        }
        Log.e("wx", params.toString());

        doHttp(params, sign, false);
    }

    void getCompanyHttp(int type) {
        // Queries companies of one category around the map-centre coordinates with a fixed
        // distance of 10000, whatever the zoom.
        RequestParams params = new RequestParams(MyConst.getCompany);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("longitude", "" + currentlLongitude);
        params.addQueryStringParameter("latitude", "" + currentlLatitude);
        params.addQueryStringParameter("distance", "" + 10000);
        params.addQueryStringParameter("type", "" + type);
        // Only category 1 passes false as doHttp's third argument; categories 2 and 3 pass true.
        if (type == 1) {
            doHttp(params, getcompany, false);
        } else if (type == 2) {
            doHttp(params, getcompany, true);
        } else {
            doHttp(params, getcompany, true);
        }
        // The category is stored after sending, so later automatic refreshes reuse it.
        this.type = type;
    }

    /**
     * 搜索公司
     */
    private void queryCompany(String Name) {
        // Same endpoint as checkCompanyHttp but tagged QUERY_COMPANY, so its reply fills model's
        // id and builds the detail pages instead of replacing bean.
        RequestParams params = new RequestParams(MyConst.checkCompany);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", Name);
        doHttp(params, QUERY_COMPANY, false);
    }

    void checkCompanyHttp(String cpName) {
        // The reply replaces bean and writes its id into the last list entry, so the list must not
        // be empty when it arrives.
        RequestParams params = new RequestParams(MyConst.checkCompany);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpName", cpName);
        doHttp(params, checkCompany, false);
        LogUtil.i(params.toString());
    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        // Replies are routed by the tag each request gave to doHttp.
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case checkCompany:
                LogUtil.i(jsonString);
                // The parsed record replaces bean entirely, and its id also goes to the last list
                // entry, which is the company the caller just added; the alter button is then
                // enabled.
                bean = new CompanysBean();
                bean = new Gson().fromJson(jsonString, CompanysBean.class);
                cpId = bean.getId();
                companysBeans.get(companysBeans.size() - 1).setId(bean.getId());
                ll_alter.setEnabled(true);
                tv_alter.setVisibility(View.VISIBLE);
                tv_alter.setTextColor(getResources().getColor(R.color.gray2));
                break;
            case sign:
                // A body of exactly "true" means the company is now followed. On success a
                // company from the search screen is looked up by name so its detail pages can be
                // built from model with its id. Other companies have no model.
                if (jsonString.equals("true")) {
                    tv_signin.setText("取消关注");
                    tv_signin.setTextColor(getResources().getColor(R.color.gray2));
                    iv_signin.setImageResource(R.drawable.icon_yiguanzhu2x);
                    if (isSearch) {
                        queryCompany(model.getCpName());
                    }

                    if (!isClickHome) {
                        dialog();
                    }
                } else {
                    tv_signin.setText("关注");
                    tv_signin.setTextColor(getResources().getColor(R.color.gray2));
                    iv_signin.setImageResource(R.drawable.icon_guanzhu2x);
                }
                break;
            case getcompany:

                try {
                    // The response replaces every overlay on the map, and the list with them.
                    mBaiduMap.clear();
                    companysBeans.clear();
                    // If an element lacks a field or has the wrong type, the loop stops there:
                    // earlier companies stay listed and plotted, the exception is only printed,
                    // and positon and mMarker are not reset.
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CompanysBean bean = new CompanysBean();
                        JSONObject object = jsonArray.getJSONObject(i);
                        bean.setId(object.getString("id"));
                        bean.setPraiseCount(object.getInt("praiseCount"));
                        bean.setCount(object.getString("count"));


                        bean.setAddress(object.getString("address"));
                        bean.setCpName(object.getString("cpName"));
                        bean.setGrade(object.getString("grade"));
                        bean.setLongitude(object.getDouble("longitude"));
                        bean.setLatitude(object.getDouble("latitude"));
                        // The list was emptied above, so the index i passed to overView is this
                        // bean's position in companysBeans.
                        companysBeans.add(bean);


                        String count = object.getString("count");
                        LatLng latLng = new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));

                        MapUtils.overView(getActivity(), count, i, R.drawable.iconfont_shouye_def_3x, mBaiduMap, latLng);

                    }
                    // The highlighted icon went with the cleared overlays, so no company counts as
                    // highlighted any more.
                    positon = -1;
                    mMarker = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case checkSign:

                // Any reply other than exactly "false" counts as followed. A "false" reply follows
                // the company automatically unless the selection came from a marker tap.
                if (!jsonString.equals("false")) {
                    tv_signin.setText("取消关注");
                    tv_signin.setTextColor(getResources().getColor(R.color.gray2));
                    iv_signin.setImageResource(R.drawable.icon_yiguanzhu2x);
                } else {
                    tv_signin.setText("关注");
                    tv_signin.setTextColor(getResources().getColor(R.color.gray2));
                    iv_signin.setImageResource(R.drawable.icon_guanzhu2x);
                    if (!isClickHome) {
                        signHttp();
                    }
                }
                break;

            case QUERY_COMPANY:
                try {
                    // Sets model's id and builds the detail pages from model; a parse failure only
                    // prints the exception and leaves the pages as they were.
                    JSONObject jsonResult = new JSONObject(jsonString);
                    Log.e("wx", "公司ID" + jsonResult.getString("id"));
                    model.setId(jsonResult.getString("id"));
                    initViewPager(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Offers to switch to the located city. The positive choice stores the city under "cityname"
     * and shows it without a trailing 市; the negative one changes nothing. Example: "X市" is stored
     * as is and shown as "X".
     */
    void dialog(final String city) {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("系统定位到您在 " + city + "，需要切换到" + city + "吗？")
                .setNegativeButton("不需要", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("切换到" + city, new DialogInterface.OnClickListener() {
                    // Starts as the full name, so a name without the suffix is shown unchanged.
                    private String city1 = city;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        putSp("cityname", city);
                        if (city.substring(city.length() - 1).equals("市")) {
                            city1 = city.substring(0, city.length() - 1);
                        }
                        tv_nearby.setText(city1);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the search screen: its company becomes model, is appended and gets a
        // temporary marker, and isSearch then makes the follow and detail code use model.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.e("home", "home=onActivityResult");
            hideBottom();
            if (ly_new_company.getVisibility() == View.VISIBLE) {
                ly_new_company.setVisibility(View.GONE);
                ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
            }
            if (ly_address.getVisibility() == View.GONE) {
                ly_address.setVisibility(View.VISIBLE);
                ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
            }
            model = (CompanysBean) data.getExtras().get("data");
            if (companysBeans == null) {
                companysBeans = new ArrayList<>();
            }
            companysBeans.add(model);
            tv_companyname.setText(model.getCpName());
            tv_companyaddress.setText(model.getAddress());
            cpId = model.getId();
            LatLng latLng = new LatLng(model.getLatitude(), model.getLongitude());

            if (!hasTempMarker) {
                options = new MarkerOptions()
                        .position(latLng)
                        .icon(markerBitmap)
                        .zIndex(9)
                        .title("" + (companysBeans.size() - 1))
                        .draggable(true);
                marker = (Marker) mBaiduMap.addOverlay(options);
                hasTempMarker = true;
            } else {
                // This branch needs a temporary marker added after rl_search cleared the flag. The
                // just-appended model is removed again (List.remove drops the first equal
                // element), and the new title is taken from the list after that removal.
                companysBeans.remove(model);
                marker.remove();
                options = new MarkerOptions()
                        .position(latLng)
                        .icon(markerBitmap)
                        .zIndex(9)
                        .title("" + (companysBeans.size() - 1))
                        .draggable(true);
                marker = (Marker) mBaiduMap.addOverlay(options);
            }

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.setMapStatus(u);
            // checkCompanyHttp sends the last list entry's name, while checkSignHttp sends the
            // label just set from model.
            checkCompanyHttp(companysBeans.get(companysBeans.size() - 1).getCpName());
            isClickHome = false;
            checkSignHttp();
            // Set after the requests go out; signHttp and initViewPager read it when they run.
            isSearch = true;

            // Without an id the pages wait: a successful follow calls queryCompany, whose reply
            // sets the id and builds them.
            if (!isNull(model.getId())) {
                initViewPager(0);
            }
        }

        // Request 2 comes from the add-company screen and from the release popup; on success both
        // only close the panels.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            hide();
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // The city is stored even when empty or null; the label then falls back to the current
            // city.
            String cityname = data.getStringExtra("cityname");
            Log.e("home_city", "cityname=" + cityname);
            putSp("cityname", cityname);
            if (!isNull(cityname)) {
                if (cityname.substring(cityname.length() - 1).equals("市")) {
                    cityname = cityname.substring(0, cityname.length() - 1);
                }
                tv_nearby.setText(cityname);
            } else {
                tv_nearby.setText(city);
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("paoke", "启动fragment-----onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // The map view is paused before the base class, then analytics page timing stops.
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd("地图模式");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("paoke", "启动fragment-----onCreate");


    }

    @Override
    public void onResume() {
        Log.i("paoke", "启动fragment-----onResume");
        // When SucceedActivity.isOrder is set, the map view's resume is skipped once and the flag
        // is cleared.
        if (!SucceedActivity.isOrder)
            mMapView.onResume();
        else
            SucceedActivity.isOrder = false;
        try {
            // The stored city may end in 市 and is shown without it; any failure while reading it
            // is printed and leaves the label unchanged.
            city = (String) getSp("cityname", "");
            if (city != null && city.length() != 0) {
                if (city.substring(city.length() - 1).equals("市")) {
                    city = city.substring(0, city.length() - 1);
                }
                tv_nearby.setText(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        MobclickAgent.onPageStart("地图模式");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // With the map view nulled, MyLocationListenner ignores fixes that still arrive.
        mMapView = null;
        markerBitmap.recycle();
        mSearch.destroy();
        mPoiSearch.destroy();
        // Pairs with registerBoradcastReceiver, which used the same activity.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // The point is remembered for the add-company screen before the marker moves.
        add_lat = latLng.latitude;
        add_long = latLng.longitude;
        // Only one temporary marker exists at a time, so a second long press removes the first.
        // Its title is the index of the current last list entry, or "-1" when the list is empty.
        if (!hasTempMarker) {
            options = new MarkerOptions()
                    .position(latLng)
                    .icon(markerBitmap)
                    .zIndex(9)
                    .title("" + (companysBeans.size() - 1))
                    .draggable(true);
            marker = (Marker) mBaiduMap.addOverlay(options);
            hasTempMarker = true;
        } else {
            marker.remove();
            options = new MarkerOptions()
                    .position(latLng)
                    .icon(markerBitmap)
                    .zIndex(9)
                    .title("" + (companysBeans.size() - 1))
                    .draggable(true);
            marker = (Marker) mBaiduMap.addOverlay(options);
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.setMapStatus(u);
        // The bottom bar and the address panel give way to the new-company panel.
        hideBottom();
        if (ly_new_company.getVisibility() == View.GONE) {
            ly_new_company.setVisibility(View.VISIBLE);

            ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));

        }
        if (ly_address.getVisibility() == View.VISIBLE) {
            ly_address.setVisibility(View.GONE);
            ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
        }
        // The address text, city and ll are filled later in onGetReverseGeoCodeResult.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));


    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {


        // On failure only a toast appears; the previous address, city and ll stay.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("没找到相应地址");
            return;
        } else {
            tv_newcompanyaddress.setText(result.getAddress());
            newcompany_city = result.getAddressDetail().city;
            add_address = result.getAddress();
            // ll becomes the geocoded location, so a nearby search started next centres on the
            // pressed point.
            ll = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A plain tap drops the temporary marker; the panels close only when the bottom bar is
        // hidden.
        if (hasTempMarker) {
            marker.remove();
            hasTempMarker = false;
        }
        if (!MainActivity.isBottomShow) {
            hide();
        }
    }

    /**
     * 地图上是否已选中公司：发布需要它
     */
    public boolean hasCompany() {
        // bean is set by marker taps, nearby list picks and checkCompany replies, and nothing in
        // this class sets it back to null.
        return bean != null;
    }

    void hideBottom() {
        ((MainActivity) getActivity()).hideBottom();
    }

    void showBottom() {
        ((MainActivity) getActivity()).showBottom();
    }


    /**
     * Returns the map to full size, undoing the negative top margin onMarkerClick sets, and hides
     * the address panel.
     */
    private void hideComanyroot() {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapView.setLayoutParams(lp);
        if (ly_address.getVisibility() == View.VISIBLE) {
            ly_address.setVisibility(View.GONE);
            ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
        }


    }

    /**
     * Closes the nearby list, the new-company panel and the address panel, then brings the bottom
     * bar back; the temporary marker is left on the map.
     */
    void hide() {
        if (lvNearCompanys.getVisibility() == View.VISIBLE) {
            lvNearCompanys.setVisibility(View.GONE);
            lvNearCompanys.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
        }

        if (ly_new_company.getVisibility() == View.VISIBLE) {
            ly_new_company.setVisibility(View.GONE);
            ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
        }
        hideComanyroot();
        showBottom();
    }

    /**
     * The default marker last replaced in onMarkerClick; each getcompany reply resets it.
     */
    private Marker mMarker;

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Place icons on the base map are not handled here.
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Opens the address panel and moves the map up by the panel's height through a negative
        // top margin; hideComanyroot later restores full size.
        hideBottom();
        if (ly_address.getVisibility() == View.GONE) {
            ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, -ly_address.getHeight(), 0, 0);
            ly_address.setVisibility(View.VISIBLE);
            mMapView.setLayoutParams(lp);

        }
        if (lvNearCompanys.getVisibility() == View.VISIBLE) {
            lvNearCompanys.setVisibility(View.GONE);
            lvNearCompanys.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
        }
        if (ly_new_company.getVisibility() == View.VISIBLE) {
            ly_new_company.setVisibility(View.GONE);
            ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));

        }
        // The title is read as an index into companysBeans, so it must name an existing entry.
        if (!isNull(marker.getTitle())) {
            bean = companysBeans.get(Integer.valueOf(marker.getTitle()));
            tv_companyname.setText(companysBeans.get(Integer.valueOf(marker.getTitle())).getCpName());
            tv_companyaddress.setText(companysBeans.get(Integer.valueOf(marker.getTitle())).getAddress());
            cpId = companysBeans.get(Integer.valueOf(marker.getTitle())).getId();

            // Before the new choice is highlighted, the company at positon is redrawn with the
            // default icon. Example: after tapping company 2 and then company 5, company 2 is
            // drawn with the default icon again and 5 with the highlighted one.
            if (positon >= 0 && positon < companysBeans.size()) {
                Log.e("wx", "positon=" + positon);
                LatLng latLng = new LatLng(companysBeans.get(positon).getLatitude(), companysBeans.get(positon).getLongitude());
                MapUtils.overView(getActivity(), companysBeans.get(positon).getCount(), positon, R.drawable.iconfont_shouye_def_3x, mBaiduMap, latLng);
                if (mMarker != null) {
                    mMarker.remove();
                }

            }
            // The tapped company is found by exact coordinate equality, not by title; if none
            // matches, positon keeps its old value.
            for (int i = 0; i < companysBeans.size(); i++) {
                if (companysBeans.get(i).getLatitude() == marker.getPosition().latitude && companysBeans.get(i).getLongitude() == marker.getPosition().longitude) {
                    MapUtils.overView(getActivity(), companysBeans.get(i).getCount(), i, R.drawable.iconfont_shouye_7_2x, mBaiduMap, marker.getPosition());
                    positon = i;
                    Log.e("wx", "点击:" + positon);
                    mMarker = marker;
                    break;
                }
            }
            // The tapped marker itself is removed; when a match was found, the highlighted icon
            // overView just drew sits at its position.
            marker.remove();

            // Pages are built from the list entry at positon, which must be a valid index here.
            isSearch = false;
            initViewPager(positon);
        } else {
            // A marker without a title only takes its id from the last list entry; the labels keep
            // their text.
            cpId = companysBeans.get(companysBeans.size() - 1).getId();
        }
        // Marking the tap stops the follow-state check from following automatically.
        isClickHome = true;
        checkSignHttp();
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // The zoom is truncated before indexing the label table, so 14.7 reads as 14.
        int i = (int) mapStatus.zoom;
        Log.e("onMapStatusChangeFinish", "dingwei=" + i);

        // The label table has 19 entries, so scaleLabels[21 - i] is a valid index only for
        // integer zoom levels 3 through 21. For example, zoom 21 gives scaleLabels[0] "5米", zoom
        // 14 gives scaleLabels[7] "1公里", and zoom 3 gives scaleLabels[18] "2000公里".
        tv_scaleview.setText(scaleLabels[21 - i]);
        // This local dis shadows the field of the same name. It is the label's number times 5, in
        // metres: "1公里" gives 1 × 5 × 1000 = 5000, and "50米" gives 250.
        int dis;
        if (scaleLabels[21 - i].contains("米")) {
            dis = Integer.parseInt(scaleLabels[21 - i].replace("米", "")) * 5;
        } else {
            dis = Integer.parseInt(scaleLabels[21 - i].replace("公里", "")) * 5 * 1000;
        }

        // The map centre becomes the query centre, so refetches follow what is on screen rather
        // than the device position.
        currentlLatitude = mapStatus.target.latitude;
        currentlLongitude = mapStatus.target.longitude;
        ll = new LatLng(mapStatus.target.latitude, mapStatus.target.longitude);
        double distance = DistanceUtil.getDistance(ll, fetchCentre);
        Log.e("distance", "distance=" + distance);
        // Companies are refetched only once the centre is more than dis plus 2500 m from the last
        // fetch centre: beyond 7500 m at zoom 14, beyond 2750 m at zoom 18.
        if (distance - dis > 25 * 100) {  //公司做个搜索
            getCompanyHttp(type);
            // fetchCentre moves only when a fetch is sent, so small pans add up until the
            // threshold is crossed.
            fetchCentre = ll;
        }
        // This runs once after startup or after the locate button. It recentres on the settled
        // target at zoom 14, and sets the label to scaleLabels[7], which is the label for 21 - 14.
        if (isInit) {
            Log.e("ll", "ll=" + ll.latitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 14);
            mBaiduMap.setMapStatus(u);
            tv_scaleview.setText(scaleLabels[7]);
            isInit = false;
        }

    }

    /**
     * Centre of the last company fetch; the first fix sets it, and onMapStatusChangeFinish
     * measures from it.
     */
    private LatLng fetchCentre;

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * 选择tab
     *
     * @param postion
     */
    @SuppressLint("ResourceAsColor")
    protected void settingTab(int postion) {
        // Highlights page 0, 1 or 2 with blue text, its pressed icon and its underline view; any
        // other index changes nothing.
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

                guestbookImage.setImageResource(R.drawable.guestbook_normal);
                searchHelpImage.setImageResource(R.drawable.find_exper_normal);
                expertImage.setImageResource(R.drawable.senior_pre);

                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                break;
            case 2:
                searchTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
                seniorTxetView.setTextColor(getResources().getColor(R.color.deep_text_black));
                guestbookTxetView.setTextColor(getResources().getColor(R.color.blue));

                guestbookImage.setImageResource(R.drawable.guestbook_pre);
                searchHelpImage.setImageResource(R.drawable.find_exper_normal);
                expertImage.setImageResource(R.drawable.senior_normal);

                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Dismisses the dialog tv_neary showed, so each reply ends the loading state.
        BaseActivity.progressDialog.dismiss();
        // Only a null result and RESULT_NOT_FOUND are reported as no results; other replies go on
        // to getAllPoi.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            showToast("未搜索到结果");
            isAll = true;
            return;
        }
        List<PoiInfo> listPoiInfos = poiResult.getAllPoi();
        if (listPoiInfos != null) {
            if (listPoiInfos.size() == 0) {
                isAll = true;
            }
            // Each place becomes a list item with name, address, coordinates and city; its id and
            // count stay unset until it is picked.
            for (int i = 0; i < listPoiInfos.size(); i++) {
                CompanysBean bean = new CompanysBean();
                bean.setCpName(listPoiInfos.get(i).name);
                bean.setAddress(listPoiInfos.get(i).address);
                bean.setLongitude(listPoiInfos.get(i).location.longitude);
                bean.setLatitude(listPoiInfos.get(i).location.latitude);
                bean.setCity(listPoiInfos.get(i).city);
                nearbyBeans.add(bean);
            }

            // The list is shown, sized and refreshed only when it is hidden at this moment.
            if (lvNearCompanys.getVisibility() == View.GONE) {
                hideBottom();
                ly_new_company.setVisibility(View.GONE);
                ly_address.setVisibility(View.GONE);
                lvNearCompanys.setVisibility(View.VISIBLE);
                lvNearCompanys.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
                ViewGroup.LayoutParams params = lvNearCompanys.getLayoutParams();
                // Four or more entries get a fixed height of 600 pixels; fewer entries wrap their
                // content.
                if (nearbyBeans.size() >= 4) {
                    params.height = 600;
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                lvNearCompanys.setLayoutParams(params);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 显示公司地址
     */
    public void showCompanyAddress() {
        // Shows the address panel with the first company in the list, not the last selected one;
        // with no companies the labels keep their text.
        if (lvNearCompanys.getVisibility() == View.VISIBLE) {
            lvNearCompanys.setVisibility(View.GONE);
            lvNearCompanys.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
        }
        if (ly_new_company.getVisibility() == View.VISIBLE) {
            ly_new_company.setVisibility(View.GONE);
            ly_new_company.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out));
        }
        if (ly_address.getVisibility() == View.GONE) {
            ly_address.setVisibility(View.VISIBLE);
            ly_address.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in));
        }
        if (!(companysBeans == null || companysBeans.size() == 0)) {
            tv_companyname.setText(companysBeans.get(0).getCpName());
            tv_companyaddress.setText(companysBeans.get(0).getAddress());

        }
    }

    /**
     * Runs for every fix: the location dot moves each time, while the first-fix block runs once
     * per isFirstLoc reset.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Direction is fixed at 100 degrees; accuracy is the fix's radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // The first fix seeds ll, the query coordinates and fetchCentre with the device
            // position and hands it to UserInfo, then animates to zoom 12.
            if (isFirstLoc) {
                isFirstLoc = false;
                ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                currentlLongitude = location.getLongitude();
                currentlLatitude = location.getLatitude();
                fetchCentre = ll;
                UserInfo.getInstance().setLatLng(ll);

                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(12.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // The location dot uses its own icon with transparent fill and border colours.
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_wodeweizhi3x);

                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker, getResources().getColor(R.color.transparent)
                        , getResources().getColor(R.color.transparent)));

                // The city loses a trailing 市 before it is stored in MyApplication and compared
                // with the label.
                city = location.getCity();
                if (!isNull(city)) {
                    if (city.substring(city.length() - 1).equals("市")) {
                        city = city.substring(0, city.length() - 1);
                    }
                    MyApplication.app.city = city;
                }


                // The switch prompt appears only when the label already shows a city other than
                // the located one. While the label still reads "定位中", the located city is shown
                // directly. A fix without a city leaves the label as it is.
                if (!isNull(city) && !"定位中".equals(getStr(tv_nearby)) && !city.equals(getStr(tv_nearby))) {
                    dialog(city);
                } else if (!isNull(city)) {
                    if (city.substring(city.length() - 1).equals("市")) {
                        city = city.substring(0, city.length() - 1);
                    }
                    tv_nearby.setText(city);

                }
                // Companies of the current category are fetched around the device position.
                getCompanyHttp(type);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * A full-screen popup that shows itself as soon as it is constructed; tapping its background
     * or the cancel text dismisses it.
     */
    public class ReleaseSelectPopupWindows extends PopupWindow {
        public ReleaseSelectPopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.popupwindow_release, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            update();
            view.findViewById(R.id.rl_popupwindows).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            TextView tv_contacts = (TextView) view.findViewById(R.id.tv_contacts);
            tv_contacts.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Each option opens ReleaseSearchActicity with its category number and the
                    // selected bean under request code 2, then makes that category current for
                    // later fetches and highlights its tab. Contacts is 1, skill is 2, resources
                    // is 3.
                    intent = new Intent(getActivity(), ReleaseSearchActicity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("data", bean);
                    startActivityForResult(intent, 2);
                    type = 1;
                    cleanAll();
                    btnSearch.setTextColor(getResources().getColor(R.color.blue));
                    dismiss();

                }


            });
            TextView tv_skill = (TextView) view.findViewById(R.id.tv_skill);
            tv_skill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the contacts option, with category 2 and the btn_woshi tab.
                    intent = new Intent(getActivity(), ReleaseSearchActicity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("data", bean);
                    startActivityForResult(intent, 2);
                    type = 2;
                    cleanAll();
                    btnWoshi.setTextColor(getResources().getColor(R.color.blue));
                    dismiss();
                }
            });
            TextView tv_resources = (TextView) view.findViewById(R.id.tv_resources);
            tv_resources.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the contacts option, with category 3 and the btn_xinyongkoubei
                    // tab.
                    intent = new Intent(getActivity(), ReleaseSearchActicity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("data", bean);
                    startActivityForResult(intent, 2);
                    type = 3;
                    cleanAll();
                    btnXinyong.setTextColor(getResources().getColor(R.color.blue));
                    dismiss();
                }
            });
            // Cancel only dismisses; type and the tabs stay as they were.
            TextView tv_popupwindow_cancel = (TextView) view.findViewById(R.id.tv_popupwindow_cancel);
            tv_popupwindow_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


        }
    }
}
