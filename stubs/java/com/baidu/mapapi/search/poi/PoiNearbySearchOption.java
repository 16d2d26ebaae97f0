/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/** A search for a keyword within a radius (metres) of a point. */
public class PoiNearbySearchOption {
    String mKeyword;
    int mRadius;
    LatLng mLocation;

    public PoiNearbySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        mRadius = radius;
        return this;
    }

    public PoiNearbySearchOption location(LatLng location) {
        mLocation = location;
        return this;
    }
}
