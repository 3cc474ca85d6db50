// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon for the map; nothing is rendered, so
// it holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }

    /**
     * Holds no bitmap, so nothing is freed, unlike the SDK's recycle, which releases the
     * descriptor's bitmap.
     */
    public void recycle() {
    }
}
