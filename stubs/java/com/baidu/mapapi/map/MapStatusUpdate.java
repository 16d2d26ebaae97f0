/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map status: a new centre. */
public final class MapStatusUpdate {
    private final LatLng mTarget;

    MapStatusUpdate(LatLng target) {
        mTarget = target;
    }

    MapStatus apply(MapStatus status) {
        return new MapStatus(mTarget, status.zoom);
    }
}
