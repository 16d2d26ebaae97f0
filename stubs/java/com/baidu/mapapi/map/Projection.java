/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between map points and the map view's pixels: a linear projection around the current
 * centre (at the view's middle). At zoom level z a pixel spans 360 / (256 * 2^z) degrees of
 * longitude, and that times the cosine of the centre's latitude in degrees of latitude.
 */
public final class Projection {
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus tmpStatus = mMapView.getMap().getMapStatus();
        double tmpLngPerPx = lngPerPixel(tmpStatus);
        double tmpLatPerPx = latPerPixel(tmpStatus);
        // This stub scales latitude linearly around the centre, unlike Baidu's map, which uses a
        // Mercator projection, so points far from the centre land at other pixels than in the real
        // SDK.
        int tmpX = (int) Math.round(mMapView.getWidth() / 2.0 + (latLng.longitude - tmpStatus.target.longitude) / tmpLngPerPx);
        int tmpY = (int) Math.round(mMapView.getHeight() / 2.0 - (latLng.latitude - tmpStatus.target.latitude) / tmpLatPerPx);
        return new Point(tmpX, tmpY);
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus tmpStatus = mMapView.getMap().getMapStatus();
        double tmpLng = tmpStatus.target.longitude + (point.x - mMapView.getWidth() / 2.0) * lngPerPixel(tmpStatus);
        double tmpLat = tmpStatus.target.latitude - (point.y - mMapView.getHeight() / 2.0) * latPerPixel(tmpStatus);
        return new LatLng(tmpLat, tmpLng);
    }

    private static double lngPerPixel(MapStatus status) {
        return 360.0 / (256.0 * Math.pow(2, status.zoom));
    }

    private static double latPerPixel(MapStatus status) {
        return lngPerPixel(status) * Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude)));
    }
}
