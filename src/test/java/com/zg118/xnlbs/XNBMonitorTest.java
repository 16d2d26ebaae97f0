/*
 * Tests the live monitor, the history playback and the trip replay on the map, under the Chinese
 * locale. The map is read through its overlay list, taken by reflection. car() takes the first
 * Marker, lines() takes the points of each Polyline, and carAt needs both the marker and the map's
 * centre on one point of ROUTE. data() rewrites the sample per test so its day falls on today, or
 * three days back for the trip test. leaveMonitor removes the monitor after each test. Timing
 * checks use real waits measured with the wall clock.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNWheelView;

/** The live monitor, the history and the trip replay on the Baidu map (Language CN). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class XNBMonitorTest extends XNScreen {
	/**
	 * Used both to fill the sample data and to build the expected query and pop-up strings, so all
	 * of them name the same day.
	 */
	private static final String TODAY = LocalDate.now().toString();
	/**
	 * Picked in data() only for tests whose name starts with "trip".
	 */
	private static final String TRIP_DAY = LocalDate.now().minusDays(3).toString();
	// the history of the sample's device
	private static final double[][] ROUTE = { { 22.5400, 114.0500 }, { 22.5410, 114.0530 }, { 22.5425, 114.0560 },
			{ 22.5431, 114.0579 } };

	/**
	 * Gives data() the running method's name, which it needs before the test body runs.
	 */
	@Rule
	public TestName mName = new TestName();

	/**
	 * The sample data with its day moved to today, so the calendar (which opens on today) offers
	 * the history; the trip test's day is three days back.
	 */
	@Override
	protected File data() throws Exception {
		// The sample's fixed day is replaced with the chosen one. For tripLocateReplaysItsDay the
		// name prefix gives TRIP_DAY; every other test gets TODAY.
		return sampleWith("monitor-data.json", "2026-12-15", mName.getMethodName().startsWith("trip") ? TRIP_DAY : TODAY);
	}

	/**
	 * The monitor polls on a timer of its own, which would go on into the next test; leaving the
	 * screen (its onPause and onDestroy) stops it.
	 */
	@After
	public void leaveMonitor() {
		// Nothing needs stopping when no activity was started or another screen is showing.
		if (mMain != null && shown() instanceof XNBMonitorFragment) {
			FragmentManager tmpManager = ((FragmentActivity) mMain).getSupportFragmentManager();
			// commitAllowingStateLoss lets the removal go through even if the activity state was
			// already saved. executePendingTransactions runs it at once, so the fragment is paused
			// and destroyed before the next test starts.
			tmpManager.beginTransaction().remove(shown()).commitAllowingStateLoss();
			tmpManager.executePendingTransactions();
		}
	}

	private MapView mapView() {
		return (MapView) mMain.findViewById(R.id.bmapView);
	}

	private BaiduMap map() {
		return mapView().getMap();
	}

	/** A field of the stand-in's map, which keeps its overlays to itself. */
	private Object mapField(Object aObj, String aName) {
		try {
			return field(aObj, aName);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private List<?> overlays() {
		// Copies the list, so callers walk a snapshot while the app may still add or remove
		// overlays.
		return new ArrayList<Object>((List<?>) mapField(map(), "mOverlays"));
	}

	private Marker car() {
		// Returns the first marker found, so the tests rely on the car being the only marker. Null
		// when there is none, which is why the waits check car() != null.
		for (Object tmpOverlay : overlays())
			if (tmpOverlay instanceof Marker)
				return (Marker) tmpOverlay;
		return null;
	}

	/** The points of each line drawn on the map. */
	@SuppressWarnings("unchecked")
	private List<List<LatLng>> lines() {
		List<List<LatLng>> tmpLines = new ArrayList<List<LatLng>>();
		for (Object tmpOverlay : overlays())
			if (tmpOverlay instanceof Polyline)
				tmpLines.add(new ArrayList<LatLng>((List<LatLng>) mapField(tmpOverlay, "mPoints")));
		return tmpLines;
	}

	private static boolean at(LatLng aPoint, double aLat, double aLng) {
		// A tolerance of 1e-9 degrees means the coordinates must come through from the server's
		// strings unchanged. Any real shift fails, as does a null point.
		return aPoint != null && Math.abs(aPoint.latitude - aLat) < 1e-9 && Math.abs(aPoint.longitude - aLng) < 1e-9;
	}

	private boolean carAt(int aIndex) {
		// Checking the map's centre as well proves the map follows the car, not only that the
		// marker moved.
		return at(car().getPosition(), ROUTE[aIndex][0], ROUTE[aIndex][1])
				&& at(map().getMapStatus().target, ROUTE[aIndex][0], ROUTE[aIndex][1]);
	}

	private SeekBar bar() {
		return (SeekBar) mMain.findViewById(R.id.map_seebar);
	}

	private int playIcon() {
		// While playing, the button shows locate_stop; while paused or finished, it shows
		// locate_play, as the tests assert.
		return shadowOf(((ImageView) mMain.findViewById(R.id.locate_play)).getDrawable()).getCreatedFromResId();
	}

	private boolean serverAsked(String aQuery) {
		// A plain substring search over the whole log, so a query matches if any request so far
		// contained it.
		return serverLog().contains(aQuery);
	}

	/** The day's history drawn as one line through its points, the bar over them. */
	private void assertRoute() throws Exception {
		List<List<LatLng>> tmpLines = lines();
		assertEquals(1, tmpLines.size());
		assertEquals(ROUTE.length, tmpLines.get(0).size());
		for (int i = 0; i < ROUTE.length; i++)
			assertTrue(at(tmpLines.get(0).get(i), ROUTE[i][0], ROUTE[i][1]));
		// The bar's maximum is the last point's index: four points give positions 0 to 3.
		assertEquals(ROUTE.length - 1, bar().getMax());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.map_history).getVisibility());
	}

	private AlertDialog openPlayback() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stdlocate);
		waitFor(() -> shown() instanceof XNBMonitorFragment && mapView() != null && car() != null
				&& at(map().getMapStatus().target, 22.5431, 114.0579));
		click(R.id.locate_playback);
		// The latest dialog is the playback picker opened by the click just before.
		AlertDialog tmpDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tmpDialog.isShowing());
		return tmpDialog;
	}

	private void tap(View aView, float aX, float aY) {
		// The up event follows the down 50 ms later at the same point, making a tap rather than a
		// drag.
		long tmpNow = SystemClock.uptimeMillis();
		aView.dispatchTouchEvent(MotionEvent.obtain(tmpNow, tmpNow, MotionEvent.ACTION_DOWN, aX, aY, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(tmpNow, tmpNow + 50, MotionEvent.ACTION_UP, aX, aY, 0));
	}

	@Test
	public void liveMonitorFollowsTheCar() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stdlocate);
		// the first fix: the car and the map's centre on it
		waitFor(() -> shown() instanceof XNBMonitorFragment && mapView() != null
				&& at(map().getMapStatus().target, 22.5431, 114.0579));
		long tmpFirst = System.currentTimeMillis();
		assertTrue(at(car().getPosition(), 22.5431, 114.0579));

		// the car sits at the centre: a tap there shows the pop-up, a tap elsewhere hides it
		MapView tmpMap = mapView();
		// Half the width and height is the map's centre, where the first fix put the car.
		tap(tmpMap, tmpMap.getWidth() / 2f, tmpMap.getHeight() / 2f);
		assertEquals("Speed: 42.5\nGPS time: " + TODAY + " 18:20:00\nUpdated: " + TODAY + " 18:20:05\nVehicle: B-12345",
				text(R.id.txtPopInfo));
		// A point near the corner, away from the car.
		tap(tmpMap, 5, 5);
		assertNull(mMain.findViewById(R.id.txtPopInfo));
		// A single fix gives no track yet.
		assertEquals(0, lines().size());

		// the device moves: the server now answers from data with the new fix, which the next poll,
		// 5 s after the first, brings; the track joins the two fixes
		mServer.destroy();
		mServer.waitFor();
		// The first fix's position, direction and speed in the sample are swapped for a new fix.
		mServer = XNHost.startServer(sampleWith("monitor-moved.json",
				"\"lat\": \"22.5431\", \"lng\": \"114.0579\", \"direction\": \"90\", \"speed\": \"42.5\"",
				"\"lat\": \"22.5480\", \"lng\": \"114.0650\", \"direction\": \"45\", \"speed\": \"60\""));
		waitFor(() -> at(map().getMapStatus().target, 22.5480, 114.0650));
		// The new fix must come from the timed poll and not sooner. 4500 rather than 5000 ms
		// leaves room for timing slack.
		assertTrue(System.currentTimeMillis() - tmpFirst >= 4500);
		assertTrue(at(car().getPosition(), 22.5480, 114.0650));
		List<List<LatLng>> tmpLines = lines();
		assertEquals(1, tmpLines.size());
		assertTrue(at(tmpLines.get(0).get(0), 22.5431, 114.0579));
		assertTrue(at(tmpLines.get(0).get(1), 22.5480, 114.0650));
	}

	@Test
	public void liveSearchAgainKeepsOnePoll() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stdlocate);
		waitFor(() -> shown() instanceof XNBMonitorFragment && mapView() != null
				&& at(map().getMapStatus().target, 22.5431, 114.0579));
		// the live search pressed twice while the server is slow: both answers come, one poll follows
		int tmpAsked = serverLog().split("act=getLocation", -1).length;
		holdServer(true);
		click(R.id.locate_search);
		click(R.id.locate_search);
		holdServer(false);
		// A condition that is never true makes this a plain 6.5 s wait, longer than one 5 s poll
		// interval.
		XNHost.waitFor(() -> false, 6500);
		// Three more requests: the two searches and one poll. A second poll timer would add a
		// further request.
		assertEquals(tmpAsked + 3, serverLog().split("act=getLocation", -1).length);
	}

	@Test
	public void playbackPlaysThePickedWindow() throws Exception {
		AlertDialog tmpDialog = openPlayback();
		// the calendar opens on today and goes back two months; the wheels give 00:00 to 23:59
		TextView tmpMonth = (TextView) tmpDialog.findViewById(R.id.title);
		// substring(0, 7) is the year and month in yyyy-MM form, which is what the title is
		// expected to show.
		assertEquals(TODAY.substring(0, 7), tmpMonth.getText().toString());
		tmpDialog.findViewById(R.id.prev).performClick();
		tmpDialog.findViewById(R.id.prev).performClick();
		assertEquals(LocalDate.now().minusMonths(2).toString().substring(0, 7), tmpMonth.getText().toString());
		// Two months back the previous button is disabled. The two next clicks return to today's
		// month, past which next is disabled too.
		assertFalse(tmpDialog.findViewById(R.id.prev).isEnabled());
		tmpDialog.findViewById(R.id.next).performClick();
		tmpDialog.findViewById(R.id.next).performClick();
		assertFalse(tmpDialog.findViewById(R.id.next).isEnabled());
		int[] tmpWheels = { R.id.hourbegin, R.id.minutebegin, R.id.hourend, R.id.minuteend };
		int[] tmpItems = { 0, 0, 23, 59 };
		for (int i = 0; i < tmpWheels.length; i++)
			assertEquals(tmpItems[i], ((XNWheelView) tmpDialog.findViewById(tmpWheels[i])).getCurrentItem());

		// confirm asks the window and draws the route; the car starts at its first point
		tmpDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> bar().getMax() > 0);
		// The query is URL-encoded: "+" for the space and %3A for the colon. Hours and minutes are
		// unpadded, so midnight is 0%3A0.
		assertTrue(serverAsked("&begin=" + TODAY + "+0%3A0&end=" + TODAY + "+23%3A59"));
		assertRoute();
		assertEquals(0, bar().getProgress());
		assertTrue(carAt(0));
		// Playback starts playing at once after confirming, so the button already offers stop.
		assertEquals(R.drawable.locate_stop, playIcon());

		// a point a second
		long tmpStart = System.currentTimeMillis();
		waitFor(() -> bar().getProgress() == 1);
		// One step takes about a second. 900 rather than 1000 ms leaves room for timing slack.
		assertTrue(System.currentTimeMillis() - tmpStart >= 900);
		assertTrue(carAt(1));

		// pause: the car stops where it is, though its next step was already timed
		click(R.id.locate_play);
		int tmpPaused = bar().getProgress();
		assertEquals(R.drawable.locate_play, playIcon());
		// Waiting 1.5 s is longer than one step, so a step that was already timed would have moved
		// the car by now.
		XNHost.waitFor(() -> false, 1500);
		// Makes the check meaningful: a pause at the last point would show no movement anyway.
		assertTrue(tmpPaused < ROUTE.length - 1);
		assertEquals(tmpPaused, bar().getProgress());
		assertTrue(carAt(tmpPaused));

		// play, pause and play again at once: still a point a second
		click(R.id.locate_play);
		click(R.id.locate_play);
		click(R.id.locate_play);
		XNHost.waitFor(() -> false, 1500);
		// Exactly one step in 1.5 s shows the three clicks left a single timer running, not two.
		assertEquals(tmpPaused + 1, bar().getProgress());

		// dragging the bar to its start puts the car there and plays on from it to the end
		SeekBar tmpBar = bar();
		long tmpNow = SystemClock.uptimeMillis();
		float tmpY = tmpBar.getHeight() / 2f;
		// A press in the middle, a move to x 0 and a release there drag the thumb to the bar's
		// start.
		tmpBar.dispatchTouchEvent(MotionEvent.obtain(tmpNow, tmpNow, MotionEvent.ACTION_DOWN, tmpBar.getWidth() / 2f, tmpY, 0));
		tmpBar.dispatchTouchEvent(MotionEvent.obtain(tmpNow, tmpNow + 50, MotionEvent.ACTION_MOVE, 0, tmpY, 0));
		tmpBar.dispatchTouchEvent(MotionEvent.obtain(tmpNow, tmpNow + 100, MotionEvent.ACTION_UP, 0, tmpY, 0));
		assertEquals(0, bar().getProgress());
		assertTrue(carAt(0));
		assertEquals(R.drawable.locate_stop, playIcon());
		// Playback runs from the start to the last point, and the icon turns back to play when it
		// stops.
		waitFor(() -> playIcon() == R.drawable.locate_play);
		assertEquals(ROUTE.length - 1, bar().getProgress());
		assertTrue(carAt(ROUTE.length - 1));
	}

	@Test
	public void playbackOfADayWithoutPointsShowsNoData() throws Exception {
		AlertDialog tmpDialog = openPlayback();
		LocalDate tmpYesterday = LocalDate.now().minusDays(1);
		// When yesterday lies in the previous month, the calendar is moved back so its days are in
		// the grid.
		if (tmpYesterday.getMonthValue() != LocalDate.now().getMonthValue())
			tmpDialog.findViewById(R.id.prev).performClick();
		ViewGroup tmpGrid = (ViewGroup) tmpDialog.findViewById(R.id.calendar_grid);
		for (int w = 0; w < tmpGrid.getChildCount(); w++) {
			ViewGroup tmpWeek = (ViewGroup) tmpGrid.getChildAt(w);
			for (int d = 0; d < tmpWeek.getChildCount(); d++)
				if (((TextView) tmpWeek.getChildAt(d)).getText().toString().equals(String.valueOf(tmpYesterday.getDayOfMonth())))
					tmpWeek.getChildAt(d).performClick();
		}
		tmpDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The sample's points all lie on its one day, today, so yesterday's window has none.
		waitForToast(R.string.string_xnhistoryfragment_nodata);
		assertTrue(serverAsked("&begin=" + tmpYesterday + "+0%3A0&end=" + tmpYesterday + "+23%3A59"));
		assertEquals(0, lines().size());
		assertEquals(View.GONE, mMain.findViewById(R.id.map_history).getVisibility());
	}

	@Test
	public void tripLocateReplaysItsDay() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stroke);
		waitFor(() -> shown() instanceof XNStrokeFragment && mMain.findViewById(R.id.list_view) != null
				&& ((ListView) mMain.findViewById(R.id.list_view)).getAdapter() != null);
		ListView tmpList = (ListView) mMain.findViewById(R.id.list_view);
		shadowOf(tmpList).populateItems();
		// The trip's row is found by its start time text.
		View tmpRow = tmpList.getChildAt(shadowOf(tmpList).findIndexOfItemContainingText(TRIP_DAY + " 08:00:00"));
		tmpRow.findViewById(R.id.item_locate).performClick();
		waitFor(() -> shown() instanceof XNBMonitorFragment && mapView() != null && bar().getMax() > 0);
		// the trip's own times, 08:00 to 08:03
		assertTrue(serverAsked("&begin=" + TRIP_DAY + "+8%3A0&end=" + TRIP_DAY + "+8%3A3"));
		assertRoute();
		// Playback is already running and may have advanced, so only the agreement between car and
		// bar is checked.
		assertTrue(carAt(bar().getProgress()));
		assertEquals(R.drawable.locate_stop, playIcon());
	}
}
