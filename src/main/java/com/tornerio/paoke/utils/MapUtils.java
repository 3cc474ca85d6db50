/*
 * Helpers for a Baidu map: they hide the zoom buttons and add markers. A marker can use a plain
 * icon, or an icon drawn from the map_mark layout with an optional count. The custom marker's view
 * is inflated, filled in and rendered through BitmapDescriptorFactory.fromView. The marker's title
 * carries the index as text.
 */
package com.tornerio.paoke.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.tornerio.paoke.R;

/**
 * 地图工具：隐藏缩放按钮，添加标注
 */
public class MapUtils {

    /**
     * 隐藏地图的缩放按钮
     */
    public static void hideZoomCtler(MapView mapView) {
        mapView.showZoomControls(false);
    }

    /**
     * 在 latLng 处加一个图标标注
     */
    public static void overLay(LatLng latLng, BitmapDescriptor icon, BaiduMap baiduMap) {
        baiduMap.addOverlay(new MarkerOptions().position(latLng).icon(icon));
    }

    /**
     * 在 latLng 处加一个带数字的标注
     *
     * @param count    标注上显示的数字，"0" 或空时不显示
     * @param index    标注的 title，点击标注时按它找到列表里对应的一项
     * @param drawable 标注的图标
     */
    public static void overView(Activity activity, String count, int index, int drawable, BaiduMap baiduMap, LatLng latLng) {
        // Inflated with no parent, because the view is only rendered into the marker icon and
        // never attached to a window.
        View view = View.inflate(activity, R.layout.map_mark, null);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_mark);
        TextView tv_mark = (TextView) view.findViewById(R.id.tv_mark);
        iv_mark.setImageResource(drawable);
        // Null, empty and "0" hide the number; any other text, such as "00", is shown as it is.
        if (count == null || count.length() == 0 || "0".equals(count)) {
            tv_mark.setVisibility(View.GONE);
        } else {
            tv_mark.setText(count);
        }
        // The index becomes the title text, so 3 becomes "3"; a click handler must parse it back
        // to an int to find the item.
        baiduMap.addOverlay(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(view))
                .title(String.valueOf(index)));
    }
}
