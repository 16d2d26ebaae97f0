/*
 * Logs in, opens the service screen and checks it against the server's service points, seen from
 * the device's fix. data() reverses the sample's points, so any nearest-first order must come from
 * the server. The checks cover the map centre, the list rows with recomputed distances, the call
 * dialog and its ACTION_CALL intent, and filtering by type, both to one point and to none. The
 * Chinese qualifier drives the app's Language CN code paths.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zg118.dytechtracking.R;

/** Service points near the device's fix, a Baidu map screen (zh: Language CN). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class XNServiceTest extends XNScreen {
	/** The sample's service points, farthest first: the nearest-first order is the server's. */
	@Override
	protected File data() throws Exception {
		// Parses the sample as JSON and leaves every key except "services" as it is.
		JSONObject tmpData = new JSONObject(new String(Files.readAllBytes(new File("stubs/sample-data.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray tmpServices = tmpData.getJSONArray("services");
		JSONArray tmpReversed = new JSONArray();
		// Walks from the last index down, so points [a, b, c] come out as [c, b, a].
		for (int i = tmpServices.length() - 1; i >= 0; i--)
			tmpReversed.put(tmpServices.get(i));
		tmpData.put("services", tmpReversed);
		File tmpFile = new File("target/service-data.json");
		Files.write(tmpFile.toPath(), tmpData.toString().getBytes(StandardCharsets.UTF_8));
		return tmpFile;
	}

	private void openServices() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stdservice);
		// Waits for exactly two rows, so the list has been filled for the default type before any
		// check runs.
		waitFor(() -> shown() instanceof XNBServiceFragment && mMain.findViewById(R.id.map_list) != null
				&& rows() == 2);
	}

	private int rows() {
		ListView tmpList = (ListView) mMain.findViewById(R.id.map_list);
		// Returns -1 while no adapter is set, so "not loaded" is not confused with an empty list
		// (0), which the cancel test waits for.
		return tmpList.getAdapter() == null ? -1 : tmpList.getAdapter().getCount();
	}

	private View row(int aIndex) {
		ListView tmpList = (ListView) mMain.findViewById(R.id.map_list);
		// The rows are laid out before reading a child; otherwise getChildAt may return null.
		shadowOf(tmpList).populateItems();
		return tmpList.getChildAt(aIndex);
	}

	private static String text(View aRow, int aId) {
		return ((TextView) aRow.findViewById(aId)).getText().toString();
	}

	/** The great-circle distance from the device's fix, in km. */
	private static double km(double aLat, double aLng) {
		// The haversine formula. h = sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlng/2), and the
		// distance is 2·R·asin(√h), with R = 6378.137 km. The tests allow a 0.001 km difference
		// from the app's figure.
		double tmpLat1 = Math.toRadians(XNHost.FIX_LAT), tmpLat2 = Math.toRadians(aLat);
		double tmpH = Math.pow(Math.sin((tmpLat2 - tmpLat1) / 2), 2)
				+ Math.cos(tmpLat1) * Math.cos(tmpLat2) * Math.pow(Math.sin(Math.toRadians(aLng - XNHost.FIX_LNG) / 2), 2);
		return 2 * 6378.137 * Math.asin(Math.sqrt(tmpH));
	}

	private static double shownKm(View aRow) {
		// Keeps the text before the first space. So the label must start with the number, followed
		// by a space, or parsing fails.
		return Double.parseDouble(text(aRow, R.id.item_distance).split(" ")[0]);
	}

	private LatLng mapCentre() {
		// The centre the Baidu map view's status currently targets.
		return ((MapView) mMain.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
	}

	@Test
	public void nearbyPointsListedAndCalled() throws Exception {
		openServices();
		// the first type after "All", on the map centred on the nearest point
		assertEquals("Repair shop", text(R.id.main_plate));
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.bmapView).getVisibility());
		assertEquals(View.GONE, mMain.findViewById(R.id.map_list).getVisibility());
		// With the reversed sample, this centre can only be the nearest point if the app followed
		// the server's order.
		assertEquals(22.5440, mapCentre().latitude, 1e-9);
		assertEquals(114.0600, mapCentre().longitude, 1e-9);

		click(R.id.main_swap);
		assertEquals(View.GONE, mMain.findViewById(R.id.bmapView).getVisibility());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.map_list).getVisibility());
		assertEquals("Futian Auto Repair", text(row(0), R.id.item_title));
		assertEquals("12 Fuhua Road", text(row(0), R.id.item_addr));
		// Checks the label's format by rebuilding it from its own number; the next line checks the
		// number's value.
		assertEquals(String.format(mMain.getString(R.string.global_distance), shownKm(row(0))), text(row(0), R.id.item_distance));
		assertEquals(km(22.5440, 114.0600), shownKm(row(0)), 0.001);
		assertEquals("Luohu Motor Works", text(row(1), R.id.item_title));
		assertEquals(km(22.5480, 114.1200), shownKm(row(1)), 0.001);

		// the phone icon asks, then calls
		row(0).findViewById(R.id.item_calltel).performClick();
		Dialog tmpAsk = ShadowDialog.getLatestDialog();
		assertEquals(String.format(mMain.getString(R.string.service_contact), "075512345678"),
				((TextView) tmpAsk.findViewById(R.id.dialog_msg)).getText().toString());
		tmpAsk.findViewById(R.id.dialog_confirm).performClick();
		Intent tmpCall = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, tmpCall.getAction());
		assertEquals("tel:075512345678", tmpCall.getDataString());

		// the header's type picker offers the types without "All"
		click(R.id.main_plate);
		// Three rows, one per type, because the header's picker leaves out "All".
		assertEquals(3, ((ListView) mMain.findViewById(R.id.main_list)).getAdapter().getCount());
		pick(R.id.main_list, "Car wash");
		// Choosing a type reloads the list; the wait ends when only the one car wash remains.
		waitFor(() -> rows() == 1);
		assertEquals("Car wash", text(R.id.main_plate));
		assertEquals(View.GONE, mMain.findViewById(R.id.main_list).getVisibility());
		assertEquals("Sparkle Car Wash", text(row(0), R.id.item_title));

		click(R.id.main_swap);
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.bmapView).getVisibility());
		assertEquals(View.GONE, mMain.findViewById(R.id.map_list).getVisibility());
		// Back on the map, the centre has moved to the single car wash.
		assertEquals(22.5420, mapCentre().latitude, 1e-9);
	}

	@Test
	public void cancelCallsNobodyAndAnEmptyTypeListsNothing() throws Exception {
		openServices();
		click(R.id.main_swap);
		row(0).findViewById(R.id.item_calltel).performClick();
		Dialog tmpAsk = ShadowDialog.getLatestDialog();
		tmpAsk.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(tmpAsk.isShowing());
		// Cancelling closes the dialog and starts no activity, so no call intent is queued.
		assertNull(shadowOf(mMain).getNextStartedActivity());

		click(R.id.main_plate);
		pick(R.id.main_list, "Gas station");
		// Waits for 0 rather than -1: the adapter is set but empty for a type with no points.
		waitFor(() -> rows() == 0);
		assertEquals("Gas station", text(R.id.main_plate));
	}
}
