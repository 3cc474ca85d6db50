// Stand-in for the Baidu search SDK's PoiDetailResult: the details of one place. No caller asks for
// details, so PoiSearch never makes one; it only types the listener's callback.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    PoiDetailResult(ERRORNO error) {
        super(error);
    }
}
