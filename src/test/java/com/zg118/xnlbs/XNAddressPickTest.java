/*
 * Robolectric tests, in the zh locale, of picking the register screen's address on the map. A tap
 * moves the marker and camera to the tapped coordinates, and the stub entries in
 * XNHostGeocoder.sAddresses supply the address shown on return. The registered account is then
 * read back from the server's Login answer. Other cases check that a tap survives a later location
 * update, that a drag only pans, and that back with no known address stays on the map with a
 * message.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNGlobal;

/** The register screen's address picked on the map, a Baidu map screen (zh: Language CN). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class XNAddressPickTest extends XNScreen {
	private MapView openMap() throws Exception {
		openRegister();
		click(R.id.reguser_addr);
		// The exact latitude comparison waits until the map has been centred on the host's FIX_LAT
		// point, not merely created.
		waitFor(() -> shown() instanceof XNBSelectFragment && mMain.findViewById(R.id.bmapView) != null
				&& map().getMap().getMapStatus().target.latitude == XNHost.FIX_LAT);
		assertEquals(XNHost.FIX_LNG, map().getMap().getMapStatus().target.longitude, 1e-9);
		assertTrue(map().getWidth() > 0 && map().getHeight() > 0);
		// The main header is hidden while the map screen is shown.
		assertEquals(View.GONE, mMain.findViewById(R.id.main_head).getVisibility());
		return map();
	}

	private MapView map() {
		return (MapView) mMain.findViewById(R.id.bmapView);
	}

	private LatLng marker() throws Exception {
		// This reads the screen's private marker by reflection through the field helper.
		return ((Marker) field(shown(), "mMarkerLocation")).getPosition();
	}

	private static void touch(View aView, int aAction, float aX, float aY) {
		long tmpNow = SystemClock.uptimeMillis();
		// A single-pointer event at (aX, aY) whose down time equals its event time; it is recycled
		// after dispatch.
		MotionEvent tmpEvent = MotionEvent.obtain(tmpNow, tmpNow, aAction, aX, aY, 0);
		aView.dispatchTouchEvent(tmpEvent);
		tmpEvent.recycle();
	}

	/** The account as the server keeps it, from its login answer. */
	private static JSONObject account(String aUser, String aPassword) throws Exception {
		// This is the server's own record, read from data.User of a Login envelope, not from the
		// app's state.
		return new JSONObject(ask("act=Login&username=" + aUser + "&password=" + aPassword)).getJSONObject("data")
				.getJSONObject("User");
	}

	@Test
	public void tappedPointGivesTheAddress() throws Exception {
		MapView tmpMap = openMap();
		assertEquals(XNHost.FIX_LAT, marker().latitude, 1e-9);
		float tmpX = tmpMap.getWidth() / 2f + 120, tmpY = tmpMap.getHeight() / 2f - 80;
		// The screen point 120 px right of and 80 px above the centre is turned into coordinates
		// first, so the asserts can compare the marker with them exactly.
		LatLng tmpPoint = tmpMap.getMap().getProjection().fromScreenLocation(new Point((int) tmpX, (int) tmpY));
		// the host's geocoder knows the place there
		Address tmpAddr = new Address(Locale.getDefault());
		tmpAddr.setLatitude(tmpPoint.latitude);
		tmpAddr.setLongitude(tmpPoint.longitude);
		tmpAddr.setAddressLine(0, "5 Binhe Road, Luohu, Shenzhen");
		tmpAddr.setThoroughfare("Binhe Road");
		tmpAddr.setSubThoroughfare("5");
		tmpAddr.setAdminArea("Guangdong");
		tmpAddr.setLocality("Shenzhen");
		tmpAddr.setSubLocality("Luohu");
		// The entry is added before the tap, because the lookup for the tapped point reads this
		// list.
		XNHostGeocoder.sAddresses.add(tmpAddr);

		touch(tmpMap, MotionEvent.ACTION_DOWN, tmpX, tmpY);
		touch(tmpMap, MotionEvent.ACTION_UP, tmpX, tmpY);
		assertEquals(tmpPoint.latitude, marker().latitude, 1e-9);
		assertEquals(tmpPoint.longitude, marker().longitude, 1e-9);
		assertEquals(tmpPoint.latitude, tmpMap.getMap().getMapStatus().target.latitude, 1e-9);

		click(R.id.map_return);
		waitFor(() -> shown() instanceof XNReguserFragment && mMain.findViewById(R.id.reguser_addr) != null);
		// Street and number are joined with no separator, and the region field joins province,
		// city and district the same way.
		assertEquals("Binhe Road5", text(R.id.reguser_addrinfo));
		assertEquals("GuangdongShenzhenLuohu", text(R.id.reguser_addr));

		// the account registered with it keeps the place and the point
		type(R.id.reguser_type, "Car wash");
		type(R.id.reguser_user, "erin");
		type(R.id.reguser_pwd, "erin1");
		type(R.id.reguser_verifypwd, "erin1");
		type(R.id.reguser_name, "Erin Xu");
		click(R.id.reguser_ok);
		waitForToast(R.string.reguser_regok);
		JSONObject tmpUser = account("erin", "erin1");
		assertEquals("Binhe Road5", tmpUser.getString("Addr"));
		assertEquals("Guangdong", tmpUser.getString("Province"));
		assertEquals("Shenzhen", tmpUser.getString("City"));
		assertEquals("Luohu", tmpUser.getString("District"));
		// Lat and Lng are kept as String.valueOf of the tapped doubles, so an exact text
		// comparison holds.
		assertEquals(String.valueOf(tmpPoint.latitude), tmpUser.getString("Lat"));
		assertEquals(String.valueOf(tmpPoint.longitude), tmpUser.getString("Lng"));
	}

	@Test
	public void pointTappedBeforeTheFixStays() throws Exception {
		// the device has no fix yet when the map opens
		LocationManager tmpLm = (LocationManager) mMain.getSystemService(Context.LOCATION_SERVICE);
		// The GPS location is saved first so it can be replayed after the tap.
		Location tmpFix = tmpLm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Clearing every provider's last location makes the map open with no position.
		for (String tmpProvider : tmpLm.getAllProviders())
			shadowOf(tmpLm).setLastKnownLocation(tmpProvider, null);
		openRegister();
		click(R.id.reguser_addr);
		waitFor(() -> shown() instanceof XNBSelectFragment && mMain.findViewById(R.id.bmapView) != null
				&& map().getWidth() > 0);
		MapView tmpMap = map();
		float tmpX = tmpMap.getWidth() / 2f + 120, tmpY = tmpMap.getHeight() / 2f - 80;
		LatLng tmpPoint = tmpMap.getMap().getProjection().fromScreenLocation(new Point((int) tmpX, (int) tmpY));
		touch(tmpMap, MotionEvent.ACTION_DOWN, tmpX, tmpY);
		touch(tmpMap, MotionEvent.ACTION_UP, tmpX, tmpY);

		// the fix comes after the tap: one marker, still on the tapped point
		shadowOf(tmpLm).simulateLocation(tmpFix);
		// The share object "mapSelectHandler" appearing is taken as the sign that the update has
		// been handled.
		waitFor(() -> XNGlobal.getShareObject("mapSelectHandler") != null);
		assertEquals(tmpPoint.latitude, marker().latitude, 1e-9);
		assertEquals(tmpPoint.longitude, marker().longitude, 1e-9);
		// A single overlay on the map shows the update did not add a second marker.
		assertEquals(1, ((List<?>) field(tmpMap.getMap(), "mOverlays")).size());
	}

	@Test
	public void dragOrUnknownPlaceKeepsTheMap() throws Exception {
		MapView tmpMap = openMap();
		// a drag pans the map and leaves the marker at the fix
		float tmpX = tmpMap.getWidth() / 2f, tmpY = tmpMap.getHeight() / 2f;
		touch(tmpMap, MotionEvent.ACTION_DOWN, tmpX, tmpY);
		// Twelve moves of 10 px make a 120 px drag, well beyond a tap.
		for (int i = 1; i <= 12; i++)
			touch(tmpMap, MotionEvent.ACTION_MOVE, tmpX + 10 * i, tmpY);
		touch(tmpMap, MotionEvent.ACTION_UP, tmpX + 120, tmpY);
		// The not-equal check uses a tolerance of 1e-6, so the centre must have moved by more than
		// that.
		assertNotEquals(XNHost.FIX_LNG, tmpMap.getMap().getMapStatus().target.longitude, 1e-6);
		assertEquals(XNHost.FIX_LAT, marker().latitude, 1e-9);
		assertEquals(XNHost.FIX_LNG, marker().longitude, 1e-9);

		// back asks the address too; where the geocoder knows none, the map stays with a message
		XNHostGeocoder.sAddresses.clear();
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast(R.string.global_query_failed);
		assertTrue(shown() instanceof XNBSelectFragment);
	}
}
