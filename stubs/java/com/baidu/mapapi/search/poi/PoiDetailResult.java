/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The details of one place. The app never asks for them, so the stand-in never makes one; the type
 * is here for OnGetPoiSearchResultListener.
 */
public class PoiDetailResult extends SearchResult {
}
