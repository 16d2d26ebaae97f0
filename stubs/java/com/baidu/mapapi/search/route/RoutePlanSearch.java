/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

/**
 * Baidu's route planning is a web service of Baidu's that nothing here stands in for, so a walking
 * search finds no route: the listener gets null, on the main looper.
 */
public class RoutePlanSearch {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetWalkingRouteResult(null);
                }
            }
        });
        return true;
    }

    /** Drops the listener; results still on their way are not delivered. */
    public void destroy() {
        mListener = null;
    }
}
