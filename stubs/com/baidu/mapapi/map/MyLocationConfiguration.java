// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the location layer shows the user's
// position (mode, direction, icon, accuracy circle colours); there is no layer drawn, so it keeps
// none of it.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker,
                                   int accuracyCircleFillColor, int accuracyCircleStrokeColor) {
    }
}
