// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon for the map, keeping what it was made
// from (a drawable resource id, a view or a bitmap); nothing is rendered.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
    private final int resourceId;
    private final View view;
    private final Bitmap bitmap;
    private boolean recycled;

    BitmapDescriptor(int resourceId, View view, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.view = view;
        this.bitmap = bitmap;
    }

    public View getView() {
        return view;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }
}
