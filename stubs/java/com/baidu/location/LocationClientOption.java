/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.location;

/** The settings a LocationClient uses; only the scan span changes what the stand-in does. */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    /**
     * Only stored and never read, unlike the real SDK, where it picks the coordinate type of the
     * fixes.
     */
    String mCoorType = "gcj02";
    int mScanSpan = 0;
    boolean mIsNeedAddress = false;
    boolean mNeedDeviceDirect = false;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between fixes; 0 (or less) gives one fix per requestLocation. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        mNeedDeviceDirect = needDeviceDirect;
    }
}
