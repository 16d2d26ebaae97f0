/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks addresses up with the platform geocoder (android.location.Geocoder on the context given to
 * SDKInitializer, in the default locale), one Geocoder per GeoCoder, on a worker thread. The
 * listener gets the result on the main looper: a ReverseGeoCodeResult, or null when the geocoder
 * fails or knows no address there.
 */
public class GeoCoder {
    private final Geocoder mGeocoder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
        mGeocoder = new Geocoder(SDKInitializer.getContext(), Locale.getDefault());
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng tmpPoint = option.mLocation;
        final double tmpLat = tmpPoint.latitude;
        final double tmpLng = tmpPoint.longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult tmpResult = null;
                try {
                    List<Address> tmpList = mGeocoder.getFromLocation(tmpLat, tmpLng, 1);
                    if (tmpList != null && !tmpList.isEmpty()) {
                        tmpResult = new ReverseGeoCodeResult(tmpPoint, tmpList.get(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                final ReverseGeoCodeResult tmpDelivered = tmpResult;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onGetReverseGeoCodeResult(tmpDelivered);
                        }
                    }
                });
            }
        }).start();
        return true;
    }
}
