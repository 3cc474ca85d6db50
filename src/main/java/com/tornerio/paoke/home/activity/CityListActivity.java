/*
 * Screen for picking a city: a list whose two non-selectable headers show the located city and a
 * grid of hot cities, placed above a fixed list of cities. Whichever of the three is tapped goes
 * through choose, which returns the name as the "cityname" extra with RESULT_OK and closes the
 * screen. The located city comes from MyApplication.app.city and falls back to the caller's "city"
 * extra. When neither is set, the header reads 未定位 and tapping it does nothing. Leaving without a
 * choice keeps the default cancelled result.
 */
package com.tornerio.paoke.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择城市：顶部是定位城市，然后是热门城市，下面是城市列表。
 * 选中后以 RESULT_OK 返回，城市名放在 "cityname"（不带“市”，与 MyApplication.app.city 一致）。
 */
@ContentView(R.layout.city_list)
public class CityListActivity extends BaseActivity {
    /**
     * Shown in the grid header; the grid's position indexes straight into this array because its
     * adapter wraps the array unchanged.
     */
    private static final String[] HOT_CITIES = {"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉", "重庆"};
    private static final String[] CITIES = {"北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京", "苏州",
            "武汉", "成都", "西安", "长沙", "郑州", "济南", "青岛", "沈阳", "大连", "哈尔滨", "长春",
            "合肥", "福州", "厦门", "南昌", "昆明", "贵阳", "南宁", "石家庄", "太原", "宁波"};

    @ViewInject(R.id.city_list)
    ListView city_list;

    /**
     * Set once in init and read later by the header's click listener.
     */
    private String locationCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择城市");
        init();
    }

    private void init() {
        // 定位城市：优先取定位结果，没有时用调用方传来的当前城市
        locationCity = MyApplication.app.city;
        if (isNull(locationCity)) {
            locationCity = getIntent().getStringExtra("city");
        }
        // Inflated against the list with attachToRoot false, so the layout params suit the list
        // while addHeaderView does the attaching.
        View locationView = LayoutInflater.from(this).inflate(R.layout.city_location, city_list, false);
        TextView tv_locationcity = (TextView) locationView.findViewById(R.id.tv_locationcity);
        if (isNull(locationCity)) {
            tv_locationcity.setText("未定位");
        } else {
            tv_locationcity.setText(locationCity);
        }
        tv_locationcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNull(locationCity)) {
                    choose(locationCity);
                }
            }
        });
        // isSelectable false keeps the list from treating this header as an item; taps reach the
        // TextView's own listener instead.
        city_list.addHeaderView(locationView, null, false);

        View hotView = LayoutInflater.from(this).inflate(R.layout.city_hot, city_list, false);
        GridView gv_city = (GridView) hotView.findViewById(R.id.gv_city);
        gv_city.setAdapter(new ArrayAdapter<String>(this, R.layout.gridview_item_city, R.id.tv_cityname, HOT_CITIES));
        gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(HOT_CITIES[position]);
            }
        });
        // Added second, so positions in the main list are offset by these two headers.
        city_list.addHeaderView(hotView, null, false);

        // Both headers are added before setAdapter, the order older Android versions require for
        // addHeaderView.
        city_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CITIES));
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 含两个头部
                choose((String) parent.getItemAtPosition(position));
            }
        });
    }

    /**
     * Ends the screen; the caller receives the chosen name under "cityname" in onActivityResult.
     */
    private void choose(String city) {
        Intent intent = new Intent();
        intent.putExtra("cityname", city);
        setResult(RESULT_OK, intent);
        finish();
    }
}
