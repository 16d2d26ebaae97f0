/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

/** Something drawn on the map, above those with a lower zIndex. */
public abstract class Overlay {
    BaiduMap mMap;
    int mZIndex;
}
