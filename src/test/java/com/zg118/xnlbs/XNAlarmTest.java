/*
 * Drives the alarm list through the real screens against the test server. openAlarms logs in, goes
 * from the home screen through remote control to the alarm screen, and forces the list to build
 * its row views so the tests can read them. isRead tells read rows from unread ones by the
 * drawable behind a row's content. serverAlarm asks the server directly, so a test can check what
 * the app reported back and not only what it shows.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNCommon;

/** The alarm list, opened from the remote control screen. */
@RunWith(RobolectricTestRunner.class)
public class XNAlarmTest extends XNScreen {
	/**
	 * Each wait covers an asynchronous step. Clicking the alarm button before the control screen
	 * has it would miss. Reading the list before its adapter is set, which happens only once the
	 * alarms are in, would see no rows.
	 */
	private ListView openAlarms(String aServer, String aUser, String aPassword) throws Exception {
		logIn(aServer, aUser, aPassword);
		click(R.id.main_stdcontrol);
		waitFor(() -> shown() instanceof XNControlFragment && mMain.findViewById(R.id.control_alarm) != null);
		click(R.id.control_alarm);
		waitFor(() -> shown() instanceof XNAlarmFragment && mMain.findViewById(R.id.list_view) != null
				&& ((ListView) mMain.findViewById(R.id.list_view)).getAdapter() != null);
		ListView tmpList = (ListView) mMain.findViewById(R.id.list_view);
		// Robolectric does not lay out a ListView by itself. Without populateItems, getChildAt
		// returns null for every row.
		shadowOf(tmpList).populateItems();
		return tmpList;
	}

	private boolean isRead(View aRow) {
		Drawable tmpBack = aRow.findViewById(R.id.item_content).getBackground();
		// Compares the resource the background was created from, so a row with no background
		// counts as unread.
		return tmpBack != null && shadowOf(tmpBack).getCreatedFromResId() == R.drawable.ico_while;
	}

	private JSONObject serverAlarm(String aId) throws Exception {
		// The request goes straight to the server with the first sample account and its device,
		// bypassing the screen.
		JSONArray tmpAlarms = new JSONObject(ask("act=getAlarm&username=alice&password=alice123&macid=860001"))
				.getJSONArray("data");
		for (int i = 0; i < tmpAlarms.length(); i++)
			if (tmpAlarms.getJSONObject(i).getString("id").equals(aId))
				return tmpAlarms.getJSONObject(i);
		// Null when no alarm has that id, so a following getBoolean throws instead of failing an
		// assertion.
		return null;
	}

	@Test
	public void tapShowsTheAddressAndMarksRead() throws Exception {
		ListView tmpList = openAlarms("Demo server", "alice", "alice123");
		// the heading row, then the latest alarm first
		assertEquals(3, tmpList.getAdapter().getCount());
		assertEquals(View.GONE, mMain.findViewById(R.id.list_nomessage).getVisibility());
		// Index 1 is the first alarm, because index 0 is the heading row counted among the three
		// items.
		View tmpRow = tmpList.getChildAt(1);
		assertEquals("2026-12-15 07:55:00", ((TextView) tmpRow.findViewById(R.id.item_date)).getText().toString());
		assertEquals("Vibration alarm", ((TextView) tmpRow.findViewById(R.id.item_type)).getText().toString());
		assertEquals("Power cut alarm", ((TextView) tmpList.getChildAt(2).findViewById(R.id.item_type)).getText().toString());
		assertEquals(false, isRead(tmpRow));
		assertEquals(true, isRead(tmpList.getChildAt(2)));

		tmpRow.performClick();
		TextView tmpAddr = (TextView) tmpRow.findViewById(R.id.item_addr);
		// The address arrives with a later server answer, so the row shows it only once that
		// answer is handled.
		waitFor(() -> tmpAddr.getVisibility() == View.VISIBLE && tmpAddr.getText().length() > 0);
		assertEquals("Shennan Road 1001, Futian, Shenzhen", tmpAddr.getText().toString());
		assertEquals(true, isRead(tmpRow));
		// The tap must also report the alarm as visited to the server, not just repaint the row.
		assertEquals(true, serverAlarm("a1").getBoolean("visited"));
	}

	@Test
	public void rowReusedBeforeTheAnswerMarksTheTappedAlarm() throws Exception {
		ListView tmpList = openAlarms("Demo server", "alice", "alice123");
		XNCommon.XNAlarmData tmpTapped = (XNCommon.XNAlarmData) tmpList.getAdapter().getItem(1);
		XNCommon.XNAlarmData tmpOther = (XNCommon.XNAlarmData) tmpList.getAdapter().getItem(2);
		// The server is held, so the tap's answer cannot arrive before the view is rebound on the
		// next lines.
		holdServer(true);
		View tmpRow = tmpList.getChildAt(1);
		tmpRow.performClick();
		// a scroll binds the row's view to the other alarm before the server answers
		tmpList.getAdapter().getView(2, tmpRow, tmpList);
		holdServer(false);
		// Waits on the data object of the tapped alarm, not on the view, which by now shows the
		// other alarm.
		waitFor(() -> tmpTapped.visited);
		assertEquals("Shennan Road 1001, Futian, Shenzhen", tmpTapped.addr);
		assertEquals(true, serverAlarm("a1").getBoolean("visited"));
		// The other alarm's address stays empty, so the late answer was written to the alarm that
		// was tapped and not to whatever the reused view shows.
		assertEquals("", tmpOther.addr);
	}

	@Test
	public void noAlarmsShowsTheNotice() throws Exception {
		ListView tmpList = openAlarms("Kammu server", "bob", "bob123");
		assertEquals(1, tmpList.getAdapter().getCount());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.list_nomessage).getVisibility());
		assertEquals(mMain.getString(R.string.str_alarm_info), text(R.id.list_message));
	}
}
