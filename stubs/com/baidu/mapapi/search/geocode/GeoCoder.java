// Stand-in for the Baidu search SDK's GeoCoder: there is no map data service, so the only address
// known is the one of the "paoke.location" setting (see com.baidu.location.LocationClient). A
// reverse lookup of that setting's point answers its address and city; any other point answers
// RESULT_NOT_FOUND with an empty address. The answer always holds the requested point and reaches
// the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * 反地理编码; the answer comes later, on the main looper.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                BDLocation setting = LocationClient.getSettingLocation();
                ReverseGeoCodeResult result;
                // Exact double equality with the setting as read when the answer runs, not when
                // the request was made, so any rounding of the point answers RESULT_NOT_FOUND. The
                // SDK's service looks up an address for whatever point it is given.
                if (point != null && point.latitude == setting.getLatitude()
                        && point.longitude == setting.getLongitude()) {
                    result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point,
                            setting.getAddrStr(), setting.getCity());
                } else {
                    result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, point, "", "");
                }
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    /**
     * Answers still pending are dropped.
     */
    public void destroy() {
        destroyed = true;
    }
}
