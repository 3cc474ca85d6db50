// Stand-in for the Baidu location SDK's LocationClient: this machine has no location device, so it
// reports the point set by the Java system property "paoke.location" ("lat,lng,city,address",
// default "31.230416,121.473701,上海市,上海市黄浦区人民广场"). start() delivers one fix to every
// registered listener on the main looper; stop() drops a fix not yet delivered. The options set
// change nothing: the point is the setting's.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String PROPERTY = "paoke.location";
    private static final String DEFAULT_LOCATION = "31.230416,121.473701,上海市,上海市黄浦区人民广场";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * The location the "paoke.location" setting holds, read at each call.
     */
    public static BDLocation getSettingLocation() {
        String[] parts = System.getProperty(PROPERTY, DEFAULT_LOCATION).split(",", 4);
        double latitude = Double.parseDouble(parts[0].trim());
        double longitude = Double.parseDouble(parts[1].trim());
        String city = parts.length > 2 ? parts[2].trim() : "";
        String address = parts.length > 3 ? parts[3].trim() : "";
        return new BDLocation(latitude, longitude, city, address);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * One fix per start() call, posted once; the SDK's LocationClient instead keeps reporting at
     * the option's scan span while it is started. A start() after stop() but before the post has
     * run revives the dropped fix, so both posted fixes are then delivered.
     */
    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = getSettingLocation();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
