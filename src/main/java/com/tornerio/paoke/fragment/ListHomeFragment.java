/*
 * The home list screen for finding companies: a search box, a city picker, an auto-rotating image
 * carousel, a rotating strip of four hot-search keywords, and a three-tab pager of child
 * fragments. onViewCreated starts the location client, the HTTP requests and a 5-second countdown
 * that reschedules itself; each tick-out advances the carousel and fetches the next hot-search
 * page. All server responses return through httpCallback and are routed by their request tag. A
 * search first queries the server, then runs a city search on the Baidu POI service, and merges
 * both result sets into one popup list. The location fix or the city picker sets the shared city
 * field that both searches use.
 */
package com.tornerio.paoke.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.HomeFragmentPagerAdapter;
import com.tornerio.paoke.adapter.RotatePagerAdapter;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.home.activity.CityListActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.widget.NewGuideDialog;
import com.tornerio.paoke.widget.SearchListViewPopupWindow;
import com.tornerio.paoke.widget.TryPushPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*
	 * 首页一
	 */
@ContentView(R.layout.fragment_home_one)

@SuppressLint("ResourceAsColor")
public class ListHomeFragment extends BaseFragment implements
        OnGetPoiSearchResultListener {

    /**
     * Container of the hot-search labels, replayed with a slide-in animation each time a new
     * keyword page arrives.
     */
    @ViewInject(R.id.hot_serch_root)
    private LinearLayout serch_root;
    @ViewInject(R.id.layout_root)
    private RelativeLayout rootRelativeLayout;
    @ViewInject(R.id.hot_search1)
    private TextView tv_search1;
    @ViewInject(R.id.hot_search2)
    private TextView tv_search2;
    @ViewInject(R.id.hot_search3)
    private TextView tv_search3;
    @ViewInject(R.id.hot_search4)
    private TextView tv_search4;
    @ViewInject(R.id.hot_search5)
    private TextView tv_search5;
    /**
     * Label showing the located or picked city.
     */
    @ViewInject(R.id.localtion_city)
    private TextView cityTextView;
    @ViewInject(R.id.edit_search)
    private EditText searchEditText;
    /**
     * Text search button, shown instead of searchImageBnt while the box has text; the text watcher
     * switches them.
     */
    @ViewInject(R.id.tv_search)
    private TextView searchText;
    @ViewInject(R.id.serch_bnt_image)
    private ImageView searchImageBnt;
    @ViewInject(R.id.choice_city_root)
    private LinearLayout choiceCityRoot;
    /**
     * Carousel pager, filled with one inflated view per rotating image.
     */
    @ViewInject(R.id.image_pager)
    private ViewPager imageViewPager;
    /**
     * view1 to view3 are the underline indicators of the three tabs; settingTab shows exactly one
     * of them.
     */
    @ViewInject(R.id.view1)
    private View view1;
    @ViewInject(R.id.view2)
    private View view2;
    @ViewInject(R.id.view3)
    private View view3;
    /**
     * Pager for the three child fragments, in the order held by dataFragments.
     */
    @ViewInject(R.id.list_viewpager)
    private ViewPager listPage;
    private LocationClient currentLocClient;
    /**
     * Location updates keep arriving every second, but only the first one sets coordinates and
     * city, because this flag is cleared then.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private double currentlLatitude;
    private double currentlLongitude;
    /**
     * City name used as the parameter for the server search and the POI search; a trailing "市" is
     * stripped on location, but not when the value comes from the picker.
     */
    private String city;
    private PoiSearch mPoiSearch = null;// 百度地图
    /**
     * Companies returned by the server for the latest search, which onGetPoiResult then extends
     * with POI results.
     */
    private List<CompanysBean> list;
    /**
     * Current countdown; each cycle replaces it, so cancel calls always reach the latest timer.
     */
    private CountDownTimer carouselTimer = null;
    private List<View> imageData;
    private JSONArray hotSearchData;
    /**
     * The four labels filled by initHotSearch, in display order.
     */
    private List<TextView> hotSearchTextList;
    /**
     * Order must match the tab positions used by onClick and settingTab: 0 find, 1 senior, 2
     * guestbook.
     */
    private ArrayList<Fragment> dataFragments = new ArrayList<>();
    @ViewInject(R.id.expert_image)
    private ImageView expertImage;
    @ViewInject(R.id.expert_tv)
    private TextView seniorTxetView;
    @ViewInject(R.id.Guestbook_Image)
    private ImageView guestbookImage;
    @ViewInject(R.id.Guestbook_tv)
    private TextView guestbookTxetView;
    @ViewInject(R.id.search_help_tv)
    private TextView searchTxetView;

    @ViewInject(R.id.search_help_image)
    private ImageView searchHelpImage;

    /**
     * Tags passed to postHttp/doHttp and compared in httpCallback to pick the response parser.
     */
    private static final String GET_ROTATE_IMAGE_LIST = "getRotateImageList";
    private static final String HOT_SEARCH = "HotSearch";
    private static final String SEARCH_COMPANY = "searchCompany";
    /**
     * lastPage and totalpage come from each hot-search response; pageIndex is the page that the
     * next hot-search request asks for.
     */
    private boolean lastPage;
    private int pageIndex;
    private int totalpage;
    /**
     * POI result page number; this class never changes it, so searches always request page 0.
     */
    private int page = 0;
    private SeniorFragment seniorFragment ;
    private FindSeniorFragment findSeniorFragment;
    private GuestBookFragment guestBookFragment;

    @Event(value = {R.id.choice_city_root, R.id.tv_search, R.id.search_help_root, R.id.expert_root,
            R.id.Guestbook_root,R.id.user_map_root})
    private void onClick(View v) {// 事件响应方法
        switch (v.getId()) {
            case R.id.choice_city_root:
                Intent intent = new Intent(getActivity(), CityListActivity.class);
                intent.putExtra("city", city);
                // Request code 1 is the one onActivityResult handles to receive the picked city.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_search:
                // Starts the server search; its reply goes on to the POI search and then to the
                // result popup.
                searchHttp(true);
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.search_help_root:
                // Tab roots only move the pager; the pager's change listener then restyles the
                // tabs through settingTab.
                listPage.setCurrentItem(0);
                break;
            case R.id.expert_root:
                listPage.setCurrentItem(1);
                break;
            case R.id.Guestbook_root:
                listPage.setCurrentItem(2);
                break;
            case R.id.user_map_root:
                jumpMapModel();
                break;
            default:
                break;

        }
    }

    /**
     * Sends an app-wide "jumpMap" broadcast instead of starting an activity, so whichever receiver
     * is registered for that action handles the switch.
     */
    private void jumpMapModel() {
        Intent jumpMapIntent = new Intent();
        jumpMapIntent.setAction("jumpMap");
        getActivity().sendBroadcast(jumpMapIntent);
    }

    /**
     * Order matters: initMap must run before any search can reach searchBaidu, and
     * initHotSearchView creates the label list before downTime's cycles refresh hot searches. The
     * receiver registered last is unregistered in onDestroy.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getRotateImageData();
        editAddKeyListener(searchEditText, 1);
        imageData = new ArrayList<View>();
        initInputSearch();
        initLocation();
        isFirst();
        initMap();
        initHotSearchView();
        downTime();
        initListPager();
        initRecivier();
    }

    /**
     * Registers for the "exit" broadcast, whose receiver cancels the carousel timer.
     */
    private void initRecivier() {
        IntentFilter filter = new IntentFilter("exit");
        getActivity().registerReceiver(exitReceiver, filter);
    }

    /**
     * Shows the new-user guide once: the "isFirstIn" flag in the "paoke" preferences defaults to
     * true and is set to false with a synchronous commit right after the dialog is shown.
     */
    private void isFirst() {
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("paoke", Context.MODE_PRIVATE);
        boolean isFirstIn = sharedPreferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            NewGuideDialog dialog = new NewGuideDialog(getActivity());
            dialog.setBack(new NewGuideDialog.Back() {

                @Override
                public void clickBack() {
                    TryPushPopupWindow p=new TryPushPopupWindow(getActivity());
                    try{
                        // The cast needs the host to be MainActivity; any exception, including a
                        // ClassCastException, is caught, and the popup is then skipped.
                        p.showPopupWindow(((MainActivity)getActivity()).getView(R.id.ll_fabu));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
        }
    }

    /**
     * Losing focus empties the box, which makes the text watcher restore the image button.
     */
    private void initInputSearch() {
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchEditText.setText("");
                }
            }
        });
    }

    /**
     * Requests GPS-enabled fixes in bd09ll coordinates with full address data every 1000 ms; the
     * listener uses only the first fix.
     */
    private void initLocation() {
        currentLocClient = new LocationClient(MyApplication.getApp());
        currentLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setAddrType("all");
        currentLocClient.setLocOption(option);
        currentLocClient.start();
    }

    public void stopDownTime() {
        carouselTimer.cancel();
    }

    /**
     * Only four labels are registered, which matches the page size of 4 that getHotSearch
     * requests.
     */
    private void initHotSearchView() {
        hotSearchTextList = new ArrayList<TextView>();
        hotSearchTextList.add(tv_search1);
        hotSearchTextList.add(tv_search2);
        hotSearchTextList.add(tv_search3);
        hotSearchTextList.add(tv_search4);
        getHotSearch();
    }

    /**
     * Builds the three child fragments, using the child fragment manager so they belong to this
     * fragment.
     */
    private void initListPager() {
        findSeniorFragment = new FindSeniorFragment();
        seniorFragment = new SeniorFragment();
		guestBookFragment = new GuestBookFragment();

        dataFragments.add(findSeniorFragment);
        dataFragments.add(seniorFragment);
        dataFragments.add(guestBookFragment);


        HomeFragmentPagerAdapter fragmentPagerAdapter = new HomeFragmentPagerAdapter(
                getChildFragmentManager(), dataFragments);
        listPage.setAdapter(fragmentPagerAdapter);
        listPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This pageIndex shadows the field, so changing tabs has no effect on hot-search
            // paging.
            private int pageIndex;

            @Override
            public void onPageSelected(int arg0) {
                pageIndex = arg0;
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
     * Highlights the selected tab with blue text, its pressed icon and its indicator, and resets
     * the other two; positions outside 0 to 2 change nothing.
     */
    protected void settingTab(int postion) {
        switch (postion) {
            case 0:
                searchTxetView.setTextColor(getResources().getColor(
                        R.color.deep_blue));
                seniorTxetView.setTextColor(getResources().getColor(
                        R.color.deep_text_black));
                guestbookTxetView.setTextColor(getResources().getColor(
                        R.color.deep_text_black));
                guestbookImage.setImageResource(R.drawable.guestbook_normal);
                searchHelpImage.setImageResource(R.drawable.find_exper_pre);
                expertImage.setImageResource(R.drawable.senior_normal);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                break;
            case 1:
                searchTxetView.setTextColor(getResources().getColor(
                        R.color.deep_text_black));
                seniorTxetView.setTextColor(getResources().getColor(
                        R.color.deep_blue));
                guestbookTxetView.setTextColor(getResources().getColor(
                        R.color.deep_text_black));
                guestbookImage.setImageResource(R.drawable.guestbook_normal);
                searchHelpImage.setImageResource(R.drawable.find_exper_normal);
                expertImage.setImageResource(R.drawable.senior_pre);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                break;
            case 2:
                searchTxetView.setTextColor(getResources().getColor(
                        R.color.deep_text_black));
                seniorTxetView.setTextColor(getResources().getColor(
                        R.color.deep_text_black));
                guestbookTxetView.setTextColor(getResources().getColor(
                        R.color.deep_blue));
                guestbookImage.setImageResource(R.drawable.guestbook_pre);
                searchHelpImage.setImageResource(R.drawable.find_exper_normal);
                expertImage.setImageResource(R.drawable.senior_normal);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets a new adapter over the whole imageData list each time it is called.
     */
    private void initImageViewpager() {
        imageViewPager.setAdapter(new RotatePagerAdapter(imageData));
    }

    /**
     * Posts the stored token; the JSON array reply is parsed under GET_ROTATE_IMAGE_LIST.
     */
    private void getRotateImageData() {
        RequestParams params = new RequestParams(MyConst.getRotateImageList);
        params.addBodyParameter("token", "" + getSp("token", ""));
        Log.e("wx", MyConst.getRotateImageList);
        postHttp(params, GET_ROTATE_IMAGE_LIST, false);
    }

    /**
     * pageNumber comes from the pageIndex field, so the first request sends 0 (the int default)
     * and later ones follow downTime's paging.
     */
    private void getHotSearch() {
        RequestParams params = new RequestParams(MyConst.getHotSearch);
        params.addBodyParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("pageNumber", pageIndex + "");
        params.addBodyParameter("pageSize", "4");
        postHttp(params, HOT_SEARCH, false);
    }

    /**
     * A 5-second countdown with 1-second ticks; the ticks only record the remaining seconds, and
     * onFinish does the work and then calls downTime again, giving a loop every 5 seconds. Nothing
     * is scheduled once the activity is destroyed.
     */
    private void downTime() {
        boolean stoped = getActivity().isDestroyed();// 是否已经结束了
        if (!stoped) {
            carouselTimer = new CountDownTimer(5000, 1000) {
                private int countdownValue;

                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division: 4000 ms remaining gives 4000 / 1000 =
                    // 4.
                    countdownValue = (int) millisUntilFinished / 1000;
                }

                public void onFinish() {
                    countdownValue = 0;
                    int index = imageViewPager.getCurrentItem();
                    // Cycles through pages 0, 1, 2 and back to 0.
                    if (index == 2)
                        imageViewPager.setCurrentItem(0);
                    else
                        imageViewPager.setCurrentItem(index + 1);
                    if (!lastPage) {
                        // Example with totalpage 3: pageIndex 3 is not greater, so it becomes 4;
                        // on the next cycle 4 > 3 resets it to 1.
                        if (pageIndex > totalpage) {
                            pageIndex = 1;
                        } else {
                            pageIndex += 1;
                        }
                        getHotSearch();
                    } else {
                        // When the server reports the last page, paging restarts at 1.
                        pageIndex = 1;
                        getHotSearch();
                    }
                    // carouselTimer is replaced on every cycle, so stopDownTime and
                    // exitReceiver cancel whichever timer is currently running.
                    downTime();
                }
            };
            carouselTimer.start();
        }
    }

    /**
     * Routes each response by tag; the JSON parsers catch their own exceptions, so a malformed
     * reply only logs.
     */
    @Override
    public void httpCallback(String result, String tag) {
        super.httpCallback(result, tag);

        if (tag.equals(GET_ROTATE_IMAGE_LIST)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    View view = LayoutInflater.from(getContext()).inflate(
                            R.layout.viewpager_rotate_item, null);
                    ImageView imageView = (ImageView) view
                            .findViewById(R.id.rotate_image_item);
                    // imageUrl has its backslashes removed and is prefixed with
                    // MyConst.ImagesAddress before Glide loads it into the item's image view.
                    Glide.with(this)
                            .load((MyConst.ImagesAddress + clearString(jsonArray
                                    .getJSONObject(i).getString("imageUrl"))))
                            .into(imageView);
                    imageData.add(view);
                    // Runs inside the loop, so the adapter is rebuilt once for every image added.
                    initImageViewpager();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("wx", "异常" + e.toString());
            }

        } else if (tag.equals(HOT_SEARCH)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // A hot-search reply must contain lastPage, totalPage and list, or the whole
                // update is skipped.
                lastPage = jsonObject.getBoolean("lastPage");
                totalpage = jsonObject.getInt("totalPage");
                hotSearchData = jsonObject.getJSONArray("list");
                initHotSearch();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag.equals(SEARCH_COMPANY)) {
            try {
                // A fresh list for every search, so results never accumulate across searches.
                list = new ArrayList<CompanysBean>();
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    CompanysBean bean = new CompanysBean();
                    bean.setId(jsonObj.getString("id"));
                    bean.setAddress(jsonObj.getString("address"));
                    bean.setCpName(jsonObj.getString("cpName"));
                    // A coordinate whose text is "null" is skipped, leaving the bean's default
                    // value instead of failing parseDouble.
                    if (!jsonObj.getString("latitude").equals("null")) {
                        bean.setLatitude(Double.parseDouble(jsonObj.getString("latitude")));
                    }
                    if (!jsonObj.getString("longitude").equals("null")) {
                        bean.setLongitude(Double.parseDouble(jsonObj.getString("longitude")));
                    }
                    list.add(bean);
                }
                // The POI search starts only after list is filled, because onGetPoiResult merges
                // into it.
                searchBaidu();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void setSearchData(List<CompanysBean> list) {
        SearchListViewPopupWindow popupWindow = new SearchListViewPopupWindow(getActivity());
        // The popup is anchored to the carousel pager.
        popupWindow.showPopupWindow(imageViewPager, list);
    }

    /**
     * Fills the four labels from the current page; with only 2 entries, labels 3 and 4 are set to
     * empty text.
     */
    private void initHotSearch() {
        serch_root.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.top_in));
        for (int i = 0; i < 4; i++) {
            try {
                if (i < hotSearchData.length())
                    hotSearchTextList.get(i).setText(
                            hotSearchData.getJSONObject(i).getString("keywords"));
                else
                    hotSearchTextList.get(i).setText("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Example: "img\/a.jpg" becomes "img/a.jpg".
     */
    private String clearString(String s) {
        return s.replace("\\", "");
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Switches between the icon and the text search button, depending on whether the box
            // is empty.
            if (searchEditText.getText().toString().length() > 0) {
                searchImageBnt.setVisibility(View.GONE);
                searchText.setVisibility(View.VISIBLE);
            } else {
                searchImageBnt.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.GONE);
            }

        }
    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Null fixes are ignored; on the first non-null fix it stores coordinates, the LatLng and
         * the address in the UserInfo singleton, and sets the city.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latlng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                currentlLongitude = location.getLongitude();
                currentlLatitude = location.getLatitude();
                UserInfo.getInstance().setLatLng(latlng);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latlng).zoom(12.0f);
                city = location.getCity();
                UserInfo.getInstance().setAddress(location.getAddrStr());
                // The label shows the full city name before the suffix is stripped from the field.
                cityTextView.setText(city);
                // The suffix check needs at least one character, which isNull from the base
                // fragment is relied on to exclude.
                if (!isNull(city)) {
                    // 去掉末尾的"市"
                    if (city.substring(city.length() - 1).equals("市")) {
                        city = city.substring(0, city.length() - 1);
                    }
                    // Shares the stripped city with the rest of the app through the application
                    // object.
                    MyApplication.app.city = city;
                }
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Registers this fragment as the POI listener, so searchInCity results arrive in
     * onGetPoiResult.
     */
    void initMap() {
        // 初始化POI检索模块，注册搜索事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * Searches the box's untrimmed text in the current city, 30 results per page.
     */
    void searchBaidu() {
        PoiCitySearchOption search = new PoiCitySearchOption();
        search.keyword(searchEditText.getText().toString());
        // city comes from the first location fix or the city picker, and stays null until one
        // of them sets it.
        search.city(city);
        search.pageNum(page);
        search.pageCapacity(30);
        mPoiSearch.searchInCity(search);
    }

    /**
     * Logs an analytics event, then posts the token, the city and the trimmed company name;
     * isloading is passed to doHttp.
     */
    void searchHttp(boolean isloading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "搜索");
        map.put("quantity", "1");
        MobclickAgent.onEvent(getContext(), "searchEvent", map);
        RequestParams params = new RequestParams(MyConst.searchCompany);
        params.addBodyParameter("token", "" + getSp("token", ""));
        params.addBodyParameter("city", city);
        params.addBodyParameter("cpName", searchEditText.getText().toString().trim());

        Log.e("wx", MyConst.searchCompany + "?" + "city=" + city + "&cpName=" + searchEditText.getText().toString().trim());
        doHttp(params, SEARCH_COMPANY, isloading);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    /**
     * A failed or null POI result leaves the POI list empty, so the popup still shows the server
     * results.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        List<CompanysBean> baiduReultList = new ArrayList<CompanysBean>();  //百度得到的结果
        List<CompanysBean> searchListTemp = new ArrayList<CompanysBean>();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.e("wx", "百度地图检索失败");
        } else {
            for (int i = 0; i < result.getAllPoi().size(); i++) {
                CompanysBean bean = new CompanysBean();
                bean.setCpName(result.getAllPoi().get(i).name);
                bean.setAddress(result.getAllPoi().get(i).address);
                bean.setCity(result.getAllPoi().get(i).city);
                bean.setLatitude(result.getAllPoi().get(i).location.latitude);
                bean.setLongitude(result.getAllPoi().get(i).location.longitude);
                baiduReultList.add(bean);
            }
        }
        // 去掉与服务器结果同名的百度结果
        List<CompanysBean> mapList = baiduReultList;
        // mapList refers to the same list as baiduReultList, so removals shift the indexes while
        // looping; the j < size check keeps get(j) in range after a removal.
        for (int j = 0; j < baiduReultList.size(); j++) {
            for (int index = 0; index < list.size(); index++) {
                if (j < baiduReultList.size() && baiduReultList.get(j).getCpName().equals(list.get(index).getCpName())) {
                    mapList.remove(j);
                }
            }
        }
        // Server results come first in the popup, followed by the remaining POI results.
        list.addAll(mapList);
        setSearchData(list);
    }

    /**
     * Undoes onViewCreated: removes the exit receiver, stops location updates and cancels the
     * current countdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(exitReceiver);
        // 退出时停止定位和轮播
        currentLocClient.stop();
        stopDownTime();
    }

    /**
     * On the "exit" broadcast it cancels the current countdown, which also stops the
     * self-rescheduling loop.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            carouselTimer.cancel();
            Log.e("homelistfragment","cancel downtime");
        }
    };

    /**
     * Enter key-down only hides the keyboard and consumes the key; it does not start a search,
     * which only the text button does.
     */
    private void editAddKeyListener(final EditText mEditText, final int tag) {
        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean status = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 接收软键盘输入的编辑文本或其它视图
                    // 通知输入法控制类隐藏当有的软键盘显示请求
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    status = true;
                }
                return status;
            }
        });
    }

    /**
     * onPageStart/onResume here are paired with onPageEnd/onPause in onPause for the analytics
     * page timing.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 统计页面
        MobclickAgent.onPageStart("列表首页");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("列表首页");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the city unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 matches the city picker started in onClick. The picked city
                    // (without "市") becomes the one that searches use.
                    city = data.getStringExtra("cityname");
                    cityTextView.setText(city);
                    break;
                default:
                    break;
            }
        }
    }

}
