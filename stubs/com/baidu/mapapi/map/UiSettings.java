// Stand-in for the Baidu map SDK's UiSettings: the map's touch gestures; with no touch screen, there
// are none to enable or disable.
package com.baidu.mapapi.map;

public class UiSettings {
    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
