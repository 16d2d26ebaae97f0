/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A place found by a POI search. */
public class PoiInfo {
    public String name;
    public String address;
    public String phoneNum;
    public LatLng location;
}
