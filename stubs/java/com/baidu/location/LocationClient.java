/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its fixes from Android's LocationManager (of the application context): requestLocation
 * hands the last known fix (GPS, then network, then any other provider) to the listeners on the
 * main looper. While started it also listens to the providers, so a fix that turns up later is
 * handed on: every one when the scan span is above 0, else the first after a requestLocation that
 * found none. With no fix nothing is delivered.
 */
public class LocationClient {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;
    private boolean mPending = false;

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mStarted && (mOption.mScanSpan > 0 || mPending)) {
                mPending = false;
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager tmpManager = getManager();
        if (tmpManager == null) {
            return;
        }
        long tmpMinTime = Math.max(0, mOption.mScanSpan);
        for (String tmpProvider : tmpManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(tmpProvider)) {
                continue;
            }
            try {
                tmpManager.requestLocationUpdates(tmpProvider, tmpMinTime, 0, mUpdateListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (mOption.mScanSpan > 0) {
            Location tmpLocation = lastKnown(tmpManager);
            if (tmpLocation != null) {
                deliver(tmpLocation);
            }
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mPending = false;
        LocationManager tmpManager = getManager();
        if (tmpManager != null) {
            tmpManager.removeUpdates(mUpdateListener);
        }
    }

    /**
     * Returns 0 when a fix was handed on or is awaited, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        LocationManager tmpManager = getManager();
        Location tmpLocation = tmpManager == null ? null : lastKnown(tmpManager);
        if (tmpLocation != null) {
            mPending = false;
            deliver(tmpLocation);
        } else {
            mPending = true;
        }
        return 0;
    }

    private LocationManager getManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location lastKnown(LocationManager manager) {
        List<String> tmpProviders = new ArrayList<String>();
        tmpProviders.add(LocationManager.GPS_PROVIDER);
        tmpProviders.add(LocationManager.NETWORK_PROVIDER);
        tmpProviders.add(LocationManager.FUSED_PROVIDER);
        for (String tmpProvider : manager.getAllProviders()) {
            if (!tmpProviders.contains(tmpProvider)) {
                tmpProviders.add(tmpProvider);
            }
        }
        for (String tmpProvider : tmpProviders) {
            try {
                Location tmpLocation = manager.getLastKnownLocation(tmpProvider);
                if (tmpLocation != null) {
                    return tmpLocation;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void deliver(Location location) {
        // The fix is handed on as the device gave it, whatever coordinate type or location mode
        // the option names; the real client converts to that type.
        final BDLocation tmpLocation = new BDLocation(location);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> tmpListeners;
                synchronized (mListeners) {
                    tmpListeners = new ArrayList<BDLocationListener>(mListeners);
                }
                for (BDLocationListener tmpListener : tmpListeners) {
                    tmpListener.onReceiveLocation(tmpLocation);
                }
            }
        });
    }
}
