/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;
    private int mColor = 0xFF000000;
    private int mWidth = 5;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        return this;
    }

    /** The colour as ARGB. */
    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    /** The width in pixels. */
    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Polyline tmpLine = new Polyline();
        tmpLine.mPoints = mPoints;
        tmpLine.mColor = mColor;
        tmpLine.mWidth = mWidth;
        return tmpLine;
    }
}
