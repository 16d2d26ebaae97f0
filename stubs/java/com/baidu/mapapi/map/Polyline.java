/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A line through points. */
public final class Polyline extends Overlay {
    List<LatLng> mPoints;
    int mColor;
    int mWidth;
}
