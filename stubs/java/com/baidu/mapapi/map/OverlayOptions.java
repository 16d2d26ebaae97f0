/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay takes: each kind of options makes its own overlay. */
public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
