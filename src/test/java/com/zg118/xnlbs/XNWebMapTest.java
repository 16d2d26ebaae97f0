/*
 * Tests the web map on the live screen and the day's track playback. The XNPage shadow records
 * every URL loaded into a WebView, including javascript: calls. Pressing the page's buttons calls
 * the app's "android" bridge object directly, since no JavaScript runs. data() moves the sample
 * track to today, because the playback dialog offers today. The tests check the first position and
 * the 5 s poll, a pause and resume, playback at one point a second, a drag during playback, and a
 * period with no track.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNWheelView;

/**
 * The web map of the default locale (Language EN): the live position on assets/mapv3.html and
 * the playback of a day's track. Robolectric runs no JavaScript: the run checks what the app loads
 * into the page and plays the page's buttons by calling the object the app gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XNWebMapTest.XNPage.class)
public class XNWebMapTest extends XNScreen {
	private static final String PAGE = "file:///android_asset/mapv3.html";
	/**
	 * Computed once, in the JVM's default time zone, with US digits, so it matches the yyyy-MM-dd
	 * dates that data() writes.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

	/** A WebView that keeps every URL the app loads into it, the javascript: calls included. */
	@Implements(WebView.class)
	public static class XNPage extends ShadowWebView {
		/**
		 * Every URL in call order. The page itself comes first, then each javascript: call, so the
		 * tests count loads to follow the app.
		 */
		final List<String> mLoaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String aUrl) {
			mLoaded.add(aUrl);
			// Passing the call on keeps the shadow's normal behaviour, so the app sees nothing
			// different.
			super.loadUrl(aUrl);
		}

		/** A tap on a button of the page, which calls the app's "android" object. */
		void press(String aMethod) throws Exception {
			// The object the app registered under "android"; the method must be public and take no
			// arguments.
			Object tmpBridge = getJavascriptInterface("android");
			Method tmpMethod = tmpBridge.getClass().getMethod(aMethod);
			// for an app that targets API 17 or later the page reaches only methods marked @JavascriptInterface
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 17)
				assertTrue(aMethod + " is hidden from the page", tmpMethod.isAnnotationPresent(JavascriptInterface.class));
			// Runs on the test's thread, as a call from the page would run outside the main
			// looper.
			tmpMethod.invoke(tmpBridge);
		}
	}

	/** The car's track is recorded today, the day the playback dialog offers. */
	@Override
	protected File data() throws Exception {
		// Only the date is replaced; the hour 08 and everything after it stay as in the sample.
		return sampleWith("webmap-data.json", "\"gpstime\": \"2026-12-15 08:", "\"gpstime\": \"" + TODAY + " 08:");
	}

	/** The info text that a centerAt call hands the page: its string literal as JavaScript reads it. */
	private static String info(String aCall) {
		String tmpLiteral = aCall.substring(aCall.indexOf('"') + 1, aCall.lastIndexOf('"'));
		StringBuilder tmpText = new StringBuilder();
		for (int i = 0; i < tmpLiteral.length(); i++) {
			char c = tmpLiteral.charAt(i);
			if (c == '\\' && tmpLiteral.charAt(i + 1) == 'u') {
				tmpText.append((char) Integer.parseInt(tmpLiteral.substring(i + 2, i + 6), 16));
				i += 5;
			} else {
				tmpText.append(c == '\\' ? tmpLiteral.charAt(++i) : c);
			}
		}
		return tmpText.toString();
	}

	/** From the home screen to the live map, until the page has its first position. */
	private XNPage openLive() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stdlocate);
		waitFor(() -> shown() instanceof XNGMonitorFragment && mMain.findViewById(R.id.gWebView) != null);
		XNPage tmpLive = Shadow.extract(mMain.findViewById(R.id.gWebView));
		// Two loads mean the page and then its first centerAt call.
		waitFor(() -> tmpLive.mLoaded.size() >= 2);
		return tmpLive;
	}

	/** The page's History button: the playback screen asks the period in its dialog. */
	private XNPage openHistory(XNPage aLive) throws Exception {
		aLive.press("showHistory");
		waitFor(() -> shown() instanceof XNGHistoryFragment && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(mMain.getString(R.string.monitor_selectdate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		return Shadow.extract(mMain.findViewById(R.id.gMap));
	}

	@Test
	public void liveMapThenPlayback() throws Exception {
		XNPage tmpLive = openLive();
		// Taken only after the first position arrives, so the 4500 ms check below allows for some
		// delay in the 5 s poll.
		long tmpFirst = System.currentTimeMillis();
		assertEquals(PAGE, tmpLive.mLoaded.get(0));
		String tmpCenter = tmpLive.mLoaded.get(1);
		assertTrue(tmpCenter, tmpCenter.startsWith("javascript:centerAt(22.5431, 114.0579, \""));
		assertEquals("{'Speed':'42.5','Time':'2026-12-15 18:20:00','Address':'B-12345'}", info(tmpCenter));
		// the position is asked again 5 s later
		waitFor(() -> tmpLive.mLoaded.size() >= 3);
		assertTrue(System.currentTimeMillis() - tmpFirst >= 4500);
		// The second poll sends the same call, since the sample's position has not changed.
		assertEquals(tmpCenter, tmpLive.mLoaded.get(2));

		XNPage tmpTrack = openHistory(tmpLive);
		AlertDialog tmpAsk = ShadowAlertDialog.getLatestAlertDialog();
		// Before the dialog is answered, the playback page has loaded only itself.
		assertEquals(Arrays.asList(PAGE), tmpTrack.mLoaded);

		// today from 0:00 to 23:59, as the dialog opens: the track, then one point a second
		tmpAsk.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> tmpTrack.mLoaded.size() >= 2);
		assertEquals("javascript:drawlines(\"[{'lat':'22.54','lng':'114.05'},{'lat':'22.541','lng':'114.053'},"
				+ "{'lat':'22.5425','lng':'114.056'},{'lat':'22.5431','lng':'114.0579'}]\")", tmpTrack.mLoaded.get(1));
		ImageView tmpPlay = (ImageView) mMain.findViewById(R.id.map_play);
		// Playback is over when the play button shows locate_play again.
		waitFor(() -> shadowOf(tmpPlay.getDrawable()).getCreatedFromResId() == R.drawable.locate_play);
		// Five loads: the page, drawlines, then one centerAt for each of the track's last three
		// points. The first point is not centred on its own.
		assertEquals(5, tmpTrack.mLoaded.size());
		assertTrue(tmpTrack.mLoaded.get(2).startsWith("javascript:centerAt(22.541, 114.053, \""));
		assertTrue(tmpTrack.mLoaded.get(3).startsWith("javascript:centerAt(22.5425, 114.056, \""));
		assertTrue(tmpTrack.mLoaded.get(4).startsWith("javascript:centerAt(22.5431, 114.0579, \""));
		assertEquals("{'Speed':'" + mMain.getString(R.string.common_still) + "','Time':'" + TODAY + " 08:03:00','Address':''}",
				info(tmpTrack.mLoaded.get(4)));
		// The bar ends at 3, the last point's index in the four-point track.
		assertEquals(3, ((SeekBar) mMain.findViewById(R.id.map_seebar)).getProgress());
	}

	@Test
	public void briefPauseKeepsOnePollEveryFiveSeconds() throws Exception {
		XNPage tmpLive = openLive();
		// paused and resumed while the next poll is queued: the resume asks at once, then every 5 s
		XNHost.running().pause().resume();
		waitFor(() -> tmpLive.mLoaded.size() >= 3);
		XNHost.waitFor(() -> false, 6500);
		// Over the next 6.5 s, exactly one more poll arrives, giving 4 loads in all. A timer left
		// running from before the pause would add more.
		assertEquals(4, tmpLive.mLoaded.size());
		// leaving the live map ends its polling, which would go on into the next test
		openHistory(tmpLive);
	}

	@Test
	public void quickDragWhilePlayingKeepsAPointASecond() throws Exception {
		XNPage tmpTrack = openHistory(openLive());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> tmpTrack.mLoaded.size() >= 2);
		// the bar is dragged to its start and let go at once, while the next point is timed
		SeekBar tmpBar = (SeekBar) mMain.findViewById(R.id.map_seebar);
		long tmpNow = SystemClock.uptimeMillis();
		float tmpY = tmpBar.getHeight() / 2f;
		// A press and release at x = 0 drags the bar to its start, 50 ms apart, while the next
		// point is timed.
		tmpBar.dispatchTouchEvent(MotionEvent.obtain(tmpNow, tmpNow, MotionEvent.ACTION_DOWN, 0, tmpY, 0));
		tmpBar.dispatchTouchEvent(MotionEvent.obtain(tmpNow, tmpNow + 50, MotionEvent.ACTION_UP, 0, tmpY, 0));
		assertEquals(0, tmpBar.getProgress());
		XNHost.waitFor(() -> false, 1500);
		// After 1.5 s, playback has moved on by exactly one point from the start. With the page
		// and drawlines, that makes 3 loads, so the drag did not add a second timer.
		assertEquals(1, tmpBar.getProgress());
		assertEquals(3, tmpTrack.mLoaded.size());
	}

	@Test
	public void periodWithoutTrackSaysSo() throws Exception {
		XNPage tmpTrack = openHistory(openLive());
		AlertDialog tmpAsk = ShadowAlertDialog.getLatestAlertDialog();
		// the track starts at 8:00; up to 7:59 there is none
		((XNWheelView) tmpAsk.findViewById(R.id.hourend)).setCurrentItem(7);
		tmpAsk.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForToast(R.string.string_xnhistoryfragment_nodata);
		// The page gets no drawlines, and playback stays disabled, so the play button is not
		// enabled.
		assertEquals(Arrays.asList(PAGE), tmpTrack.mLoaded);
		assertFalse(mMain.findViewById(R.id.map_play).isEnabled());
	}
}
