/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The result of a forward geocode. The app never asks for one, so the stand-in never makes one;
 * the type is here for OnGetGeoCoderResultListener.
 */
public class GeoCodeResult extends SearchResult {
}
