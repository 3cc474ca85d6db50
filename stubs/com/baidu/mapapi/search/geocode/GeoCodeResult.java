// Stand-in for the Baidu search SDK's GeoCodeResult: the answer to an address lookup. No caller
// looks up addresses, so GeoCoder never makes one; it only types the listener's callback.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
