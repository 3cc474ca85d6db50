// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap with addOverlay.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    Overlay() {
    }

    /**
     * Takes this overlay off its map.
     */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
