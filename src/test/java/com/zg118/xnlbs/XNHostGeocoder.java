/*
 * Robolectric shadow of Geocoder that always reports itself present and answers reverse lookups
 * from the static sAddresses list. XNHost.start clears and fills that list, so it lasts across
 * runs until the next start.
 */
package com.zg118.xnlbs;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder: the platform service that turns a fix into an address. A run gives it the
 * addresses it knows; a query answers the one nearest to the point asked.
 */
@Implements(Geocoder.class)
public class XNHostGeocoder {
	public static final List<Address> sAddresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> tmpResult = new ArrayList<Address>();
		Address tmpBest = null;
		for (Address tmpAddr : sAddresses) {
			// Distance is a plain hypot over the differences in degrees. The strict less-than
			// keeps the earlier address on a tie.
			if (tmpBest == null || Math.hypot(tmpAddr.getLatitude() - latitude, tmpAddr.getLongitude() - longitude)
					< Math.hypot(tmpBest.getLatitude() - latitude, tmpBest.getLongitude() - longitude))
				tmpBest = tmpAddr;
		}
		// At most one address is returned, whatever maxResults is. An empty list, or a maxResults
		// of zero or less, gives an empty result.
		if (tmpBest != null && maxResults > 0)
			tmpResult.add(tmpBest);
		return tmpResult;
	}
}
