/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Places a child of MapView at a map point (mapMode): centred across the point, its bottom edge
 * on it. The child keeps its own wrapped size.
 */
public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
    public enum ELayoutMode {
        mapMode
    }

    final ELayoutMode mLayoutMode;
    final LatLng mPosition;

    private MapViewLayoutParams(ELayoutMode layoutMode, LatLng position) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        mLayoutMode = layoutMode;
        mPosition = position;
    }

    public static final class Builder {
        private ELayoutMode mLayoutMode = ELayoutMode.mapMode;
        private LatLng mPosition;

        public Builder layoutMode(ELayoutMode layoutMode) {
            mLayoutMode = layoutMode;
            return this;
        }

        public Builder position(LatLng position) {
            mPosition = position;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(mLayoutMode, mPosition);
        }
    }
}
