/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** An icon at a point; drawn centred above the point. */
public final class Marker extends Overlay {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    boolean mPerspective;

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        if (mMap != null) {
            mMap.refresh();
        }
    }
}
