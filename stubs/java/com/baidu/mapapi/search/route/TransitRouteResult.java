/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A transit route. The stand-in finds no routes and never makes one; the type is here for
 * OnGetRoutePlanResultListener.
 */
public class TransitRouteResult extends SearchResult {
}
