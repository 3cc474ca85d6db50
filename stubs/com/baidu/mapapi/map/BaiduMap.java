// Stand-in for the Baidu map SDK's BaiduMap: with no renderer, it keeps the map's state — overlays,
// status (centre and zoom), and the listeners that taps and moves reach. A status change
// (setMapStatus / animateMapStatus) is applied at once and reported to the status-change listener
// on the main looper, as the rendered map does once it has moved. performMarkerClick and
// performMapClick stand for taps; nothing stands for a long press, so its listener is not kept, nor
// is what is set for the location layer, which draws nothing.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    /**
     * No centre until one is set; zoom level 12 to start with.
     */
    private MapStatus mapStatus = new MapStatus(null, 12.0f);
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private boolean destroyed;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    /**
     * The overlays on the map, in the order they were added.
     */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /**
     * 清空地图所有的覆盖物
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        final MapStatus status = update.apply(mapStatus);
        mapStatus = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is the one set when the map has moved, as with the rendered map.
                OnMapStatusChangeListener listener = onMapStatusChangeListener;
                if (destroyed || listener == null) {
                    return;
                }
                // The three callbacks come back to back and all carry the final status, whereas
                // the SDK's map reports intermediate statuses through onMapStatusChange while it
                // moves.
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    /**
     * A tap on a marker of this map, routed to the marker click listener as the rendered map would
     * route a touch on it. Returns what the listener returns, false without one.
     */
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /**
     * A tap on the map at a point, routed to the map click listener.
     */
    public void performMapClick(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    void destroy() {
        destroyed = true;
        clear();
    }
}
