// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom applied by
// BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    /**
     * New centre, or null to keep the current one.
     */
    final LatLng target;
    /**
     * New zoom, or NaN to keep the current one.
     */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
