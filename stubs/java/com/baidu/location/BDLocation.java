/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.location;

import android.location.Location;

/** A fix taken from an android.location.Location of the device. */
public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final double mAltitude;
    private final float mDirection;
    private final float mSpeed;

    public BDLocation(Location location) {
        // Latitude and longitude stay in the device's WGS84 coordinates, unlike the real SDK,
        // which gives fixes in the coordinate type set on the option.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAltitude = location.getAltitude();
        mDirection = location.getBearing();
        // Android gives metres per second; the SDK gives kilometres per hour.
        mSpeed = location.getSpeed() * 3.6f;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    /** The heading in degrees clockwise from north. */
    public float getDirection() {
        return mDirection;
    }

    /** The speed in km/h. */
    public float getSpeed() {
        return mSpeed;
    }
}
