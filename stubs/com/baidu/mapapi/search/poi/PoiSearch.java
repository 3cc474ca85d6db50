// Stand-in for the Baidu search SDK's PoiSearch: there is no map data service, so every search
// finds no place. Each search answers its listener, on the main looper, with an empty PoiResult of
// error RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        answerNotFound();
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        answerNotFound();
        return true;
    }

    private void answerNotFound() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<PoiInfo>()));
            }
        });
    }

    /**
     * Answers still pending are dropped.
     */
    public void destroy() {
        destroyed = true;
    }
}
