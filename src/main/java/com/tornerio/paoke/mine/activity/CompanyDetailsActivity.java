/*
 * Shows one company's details: name, address and grade on top, with three tabbed pages below that
 * host embedded activities through a LocalActivityManager. On create it registers a broadcast
 * receiver that closes the screen, shows the name and address from the intent, wires the three tab
 * labels, and requests the company by id, or by name when no id was passed. The reply is parsed
 * into a CompanysBean, which each page activity receives as its "data" extra, so the pager is
 * built only after a reply arrives. The intent's "type" extra, 1 to 3, picks the starting tab, and
 * a cursor image slides under the selected tab.
 */
package com.tornerio.paoke.mine.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.fragment.CompanyQueryFragment1;
import com.tornerio.paoke.fragment.CompanyQueryFragment2;
import com.tornerio.paoke.fragment.CompanyQueryFragment3;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_companydetails)
public class CompanyDetailsActivity extends BaseActivity {
    @ViewInject(R.id.vPager)
    ViewPager viewPager;
    /**
     * Hosts the three page activities, whose decor views become the pager pages. It is created in
     * onCreate before init, so it exists when the pager is built.
     */
    LocalActivityManager manager = null;


    /**
     * 下面企查查得东西
     **/
    @ViewInject(R.id.iv_preach_meet_cursor)
    ImageView imageView;

    @ViewInject(R.id.tv_search)
    private TextView tvSearch;// 顶部类型1

    @ViewInject(R.id.tv_woshi)
    private TextView tvI_am;// 顶部类型2

    @ViewInject(R.id.tv_xinyongkoubei)
    private TextView tv_xinyongkoubei;// 顶部类型3

    /**
     * Left margin that centres the cursor image inside one third of the screen width. It is set in
     * InitImageView.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Tab the cursor currently sits under. It is the start point of the next slide animation.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Width of the roller drawable. It stays 0 until InitImageView runs.
     */
    private int bmpW;// 动画图片宽度
    private int selectedColor;// 图片选中颜色
    private int unSelectedColor;// 图片未选中颜色
    private static final int pageSize = 3; // 页面个数
    ListView lv_companyqury1, lv_companyqury2, lv_companyqury3;

    @ViewInject(R.id.tv_companyname)
    TextView tv_companyname;

    /**
     * Values from the intent extras. Whether cpId is present decides which lookup request is sent.
     */
    private String cpId, cpName, address;
    private static final String getCompanyByName = "getCompanyByName";

    @ViewInject(R.id.tv)
    TextView tv;

    @ViewInject(R.id.tv_null)
    TextView tv_null;

    private static final String getCompanyById = "getCompanyById";
    @ViewInject(R.id.tv_companyaddress)
    TextView tv_companyaddress;


    @ViewInject(R.id.tv_grade)
    TextView tv_grade;

    /**
     * Last parsed company, passed unchanged to all three pages.
     */
    private CompanysBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("公司详情");
        // In single mode the manager keeps only one embedded activity resumed at a time.
        manager = new LocalActivityManager(this, true);
        // dispatchCreate must run before any startActivity on the manager; the saved state lets
        // embedded activities restore theirs.
        manager.dispatchCreate(savedInstanceState);
        init();
    }

    private void init(){
        // Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole life
        // of the screen.
        registerBoradcastReceiver();
        selectedColor = getResources().getColor(R.color.blue);
        unSelectedColor = getResources().getColor(R.color.black);
        cpId = getIntent().getStringExtra("cpId");
        cpName = getIntent().getStringExtra("cpName");
        address = getIntent().getStringExtra("address");

        // The pager is not built here but in the reply callback, since the pages need the parsed
        // company.
        getCompanyByIdHttp();
        InitTextView();
        // Intent values show at once; a later reply overwrites them with the server's name and
        // address.
        if(!isNull(cpName))
            tv_companyname.setText(cpName);
        if(!isNull(address))
            tv_companyaddress.setText(address);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    void getCompanyByIdHttp() {

        // Lookup by id when one was passed, else by name. The two branches use different tags so
        // the callback can tell them apart.
        if(!isNull(cpId)){
            RequestParams params = new RequestParams(
                    MyConst.getCompanyById);
            params.addQueryStringParameter("token", getSp("token", "")+"");
            params.addQueryStringParameter("cpId", cpId);
            doHttp(params, getCompanyById, false, true);
        }else{
            RequestParams params = new RequestParams(
                    MyConst.getCompanyByName);
            params.addQueryStringParameter("token", getSp("token", "")+"");
            params.addQueryStringParameter("cpName", cpName);
            doHttp(params, getCompanyByName, false, true);
        }

    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        if (getCompanyById.equals(tag)) {
            try {
                Log.e("tag", "tag=" + tag);
               // If fromJson throws, the assignment below never happens and bean keeps this empty
               // instance, so the pages still get a non-null object.
               bean=new CompanysBean();
                bean = new Gson().fromJson(jsonString, CompanysBean.class);
                Log.e("tag", "tag=" + bean.getCpName());
                Log.e("tag", "tag=" + bean.getGrade());

                    tv_companyname.setText(bean.getCpName());
                    tv_companyaddress.setText(bean.getAddress());
                    tv_grade.setText(bean.getGrade());


            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(tag.equals(getCompanyByName)){
            try {
            Log.e("tag", "tag=" + tag);
            bean=new CompanysBean();
            bean = new Gson().fromJson(jsonString, CompanysBean.class);
            Log.e("tag", "tag=" + bean.getCpName());
            Log.e("tag", "tag=" + bean.getGrade());

                tv_companyname.setText(bean.getCpName());
                tv_companyaddress.setText(bean.getAddress());
                tv_grade.setText(bean.getGrade());

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        // Runs after every reply, whatever its tag and whether parsing succeeded, so the pages are
        // always built once a reply arrives.
        InitViewPager();
    }


    private void InitViewPager() {
        /**企查查得东西**/
        ArrayList<View> list = new ArrayList<View>();

        // Each page is an embedded activity started under a fixed id with the company as its
        // "data" extra. Only its decor view goes into the pager.
        Intent intent1 = new Intent(this, CompanyQueryFragment1.class);
        intent1.putExtra("data",bean);
        list.add(getView("CompanyQueryFragment1", intent1));

        Intent intent2 = new Intent(this, CompanyQueryFragment2.class);
        intent2.putExtra("data",bean);
        list.add(getView("CompanyQueryFragment2", intent2));


        Intent intent3 = new Intent(this, CompanyQueryFragment3.class);
        intent3.putExtra("data",bean);
        list.add(getView("CompanyQueryFragment3", intent3));

        viewPager.setAdapter(new MyPagerAdapter(list));

        // Types 1, 2 and 3 map to pages 0, 1 and 2, with that tab highlighted and the cursor
        // moved. Any other value, including a missing extra, leaves page 0 and never calls
        // InitImageView, so offset and bmpW stay 0.
        if(getIntent().getIntExtra("type", 0) == 1){
            viewPager.setCurrentItem(0);
            tvSearch.setTextColor(selectedColor);
            tvI_am.setTextColor(unSelectedColor);
            tv_xinyongkoubei.setTextColor(unSelectedColor);
            InitImageView(0);

        }
        if(getIntent().getIntExtra("type", 0) == 2){
            viewPager.setCurrentItem(1);
            tvI_am.setTextColor(selectedColor);
            tvSearch.setTextColor(unSelectedColor);
            tv_xinyongkoubei.setTextColor(unSelectedColor);
            InitImageView(1);

        }
        if(getIntent().getIntExtra("type", 0) == 3){
            viewPager.setCurrentItem(2);
            tv_xinyongkoubei.setTextColor(selectedColor);
            tvSearch.setTextColor(unSelectedColor);
            tvI_am.setTextColor(unSelectedColor);
            InitImageView(2);
        }

        // The listener is created after InitImageView, because its field initialisers copy offset
        // and bmpW at construction time.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 获取视图
     * @param id
     * @param intent
     * @return
     */
    private View getView(String id, Intent intent) {
        // startActivity returns the embedded activity's window, and its decor view is what the
        // pager shows.
        return manager.startActivity(id, intent).getDecorView();
    }

    /*
    * 定义一个适配器 PagerAdapter
    * */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in mListViews, so instantiateItem can add it back
            // later.
            container.removeView(this.mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return this.mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * one is the distance between adjacent cursor positions, one third of the screen. For a
         * 1080-pixel screen and a 120-pixel image: offset = (360 - 120) / 2 = 120, and one = 240 +
         * 120 = 360.
         */
        int one = offset * 2 + bmpW;
        int two = one * 2;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Slides from the old tab's position to the new one. currIndex must be updated only
            // after the start point is taken.
            Animation animation = new TranslateAnimation(one * currIndex, one
                    * index, 0, 0);
            currIndex = index;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            imageView.startAnimation(animation);
            switch (index) {
                case 0:
                    tvSearch.setTextColor(selectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    tv_xinyongkoubei.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tvI_am.setTextColor(selectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    tv_xinyongkoubei.setTextColor(unSelectedColor);
                    break;
                case 2:
                    tv_xinyongkoubei.setTextColor(selectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    break;

            }
        }
    }

    /**
     * Tab-label clicks recolour the labels and switch the pager. When the page actually changes,
     * the pager's onPageSelected then moves the cursor.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            switch (index) {
                case 0:
                    tvSearch.setTextColor(selectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    tv_xinyongkoubei.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tvI_am.setTextColor(selectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    tv_xinyongkoubei.setTextColor(unSelectedColor);
                    break;
                case 2:
                    tv_xinyongkoubei.setTextColor(selectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    break;

            }
            viewPager.setCurrentItem(index);
        }
    }

    private void InitTextView() {

        // The index given to each listener is the pager position it selects.
        tvSearch.setOnClickListener(new MyOnClickListener(0));
        tvI_am.setOnClickListener(new MyOnClickListener(1));
        tv_xinyongkoubei.setOnClickListener(new MyOnClickListener(2));
    }

    /**
     * 初始化动画
     */
    private void InitImageView(int num) {
        // Recomputes the cursor geometry each time from the drawable width and the current screen
        // width, then slides to tab num.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.roller)
                .getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Integer division. On a 1080-pixel screen with a 120-pixel image, 1080 / 3 = 360, and
        // (360 - 120) / 2 = 120.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // Places the image at offset, the first tab's slot, before the animation shifts it.
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        // Starts from the tab held in currIndex and ends num tab widths from the first slot.
        // fillAfter keeps the image there.
        Animation animation = new TranslateAnimation(currIndex * one, one * num, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        imageView.startAnimation(animation);
        currIndex = num;
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * Sending a broadcast with this action closes any open instance of this screen.
     */
    public static final String ACTION_NAME = "CompanyDetailsActivity";

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_NAME)) {
                finish();
            }
        }
    };
}
