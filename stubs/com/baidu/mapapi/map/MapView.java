// Stand-in for the Baidu map SDK's MapView: a plain view group with no children, since this machine
// has no map renderer. It holds the BaiduMap that keeps the map's state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Nothing is drawn, so there is no scale bar to show or hide.
     */
    public void showScaleControl(boolean show) {
    }

    /**
     * Nothing is drawn, so there are no zoom buttons to show or hide.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Nothing is rendered, so there is nothing to resume.
     */
    public void onResume() {
    }

    /**
     * Nothing is rendered, so there is nothing to pause.
     */
    public void onPause() {
    }

    /**
     * The map drops its overlays and sends no more status changes.
     */
    public void onDestroy() {
        map.destroy();
    }
}
