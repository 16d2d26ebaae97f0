/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.route;

/**
 * An end of a route. The app builds none (its walking search has no caller); the type is here for
 * WalkingRoutePlanOption and XNGlobal.mapWalkingSearch.
 */
public class PlanNode {
    private PlanNode() {
    }
}
