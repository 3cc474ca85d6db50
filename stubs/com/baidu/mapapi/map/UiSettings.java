// Stand-in for the Baidu map SDK's UiSettings: keeps whether the map's touch gestures are enabled.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

}
