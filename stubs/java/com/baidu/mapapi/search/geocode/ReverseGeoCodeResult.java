/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The address of a point, built from the platform geocoder's Address: getAddress() is its address
 * lines joined with ", ", getAddressDetail() its parts ("" for a part it lacks), getLocation() the
 * point asked about.
 */
public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final String mAddress;
    private final AddressComponent mAddressDetail = new AddressComponent();
    private final LatLng mLocation;

    ReverseGeoCodeResult(LatLng location, Address address) {
        error = ERRORNO.NO_ERROR;
        mLocation = location;
        StringBuilder tmpLines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (tmpLines.length() > 0) {
                tmpLines.append(", ");
            }
            tmpLines.append(address.getAddressLine(i));
        }
        mAddress = tmpLines.toString();
        mAddressDetail.province = orEmpty(address.getAdminArea());
        mAddressDetail.city = orEmpty(address.getLocality());
        mAddressDetail.district = orEmpty(address.getSubLocality());
        mAddressDetail.street = orEmpty(address.getThoroughfare());
        mAddressDetail.streetNumber = orEmpty(address.getSubThoroughfare());
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getAddress() {
        return mAddress;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
