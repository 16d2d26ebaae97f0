/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

/**
 * A place label tapped on the map. The stand-in's map draws no place labels, so none is ever
 * handed to OnMapClickListener.onMapPoiClick; the type is here for that method's signature.
 */
public final class MapPoi {
    private MapPoi() {
    }
}
