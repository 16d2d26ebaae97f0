/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** The places a POI search found; null with error RESULT_NOT_FOUND. */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> mPois;

    PoiResult(ERRORNO error, List<PoiInfo> pois) {
        this.error = error;
        mPois = pois;
    }

    public List<PoiInfo> getAllPoi() {
        return mPois;
    }
}
