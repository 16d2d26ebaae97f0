/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its overlays, its status (centre and zoom) and its click listeners. The
 * status starts at the SDK's default, Beijing at zoom level 12; status changes apply at once.
 */
public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView mMapView;
    private final Projection mProjection;
    final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    OnMarkerClickListener mMarkerClickListener;
    OnMapClickListener mMapClickListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
        mProjection = new Projection(mapView);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay tmpOverlay = options.createOverlay();
        tmpOverlay.mMap = this;
        mOverlays.add(tmpOverlay);
        refresh();
        return tmpOverlay;
    }

    /** Removes every overlay. Views added to the MapView stay. */
    public void clear() {
        for (Overlay tmpOverlay : mOverlays) {
            tmpOverlay.mMap = null;
        }
        mOverlays.clear();
        refresh();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mStatus = update.apply(mStatus);
        refresh();
    }

    /** Moves at once, like setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return mProjection;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    void setCenter(LatLng target) {
        mStatus = new MapStatus(target, mStatus.zoom);
        refresh();
    }

    void refresh() {
        mMapView.refresh();
    }
}
