/*
 * Logs in and opens the trips of the current device. One test checks the single trip's times and
 * its expandable list of figures. The other gives the account no trips and expects the empty-list
 * message. The TestName rule lets data() choose the sample per test.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;

/** The current device's trips. */
@RunWith(RobolectricTestRunner.class)
public class XNStrokeTest extends XNScreen {
	@Rule
	public TestName mName = new TestName();

	/** For noTrips, alice's car has no trips: its "strokes" key is renamed. */
	@Override
	protected File data() throws Exception {
		// Every test whose name does not start with noTrips uses the unchanged sample.
		if (!mName.getMethodName().startsWith("noTrips"))
			return super.data();
		// Renaming the key leaves the sample's trips under a name the server does not read as
		// trips.
		return sampleWith("stroke-data.json", "\"strokes\":", "\"noStrokes\":");
	}

	private ListView openTrips() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stroke);
		waitFor(() -> shown() instanceof XNStrokeFragment
				&& ((ListView) mMain.findViewById(R.id.list_view)).getAdapter() != null);
		ListView tmpList = (ListView) mMain.findViewById(R.id.list_view);
		shadowOf(tmpList).populateItems();
		return tmpList;
	}

	private String row(View aRow) {
		// Joins a figure's label and value with a space, as in "Distance" and "1.1km" giving
		// "Distance 1.1km".
		return ((TextView) aRow.findViewById(R.id.itemTv1)).getText() + " "
				+ ((TextView) aRow.findViewById(R.id.itemTv2)).getText();
	}

	@Test
	public void tripArrowOpensItsFigures() throws Exception {
		ListView tmpList = openTrips();
		assertEquals(1, tmpList.getAdapter().getCount());
		View tmpTrip = tmpList.getChildAt(0);
		assertEquals("2026-12-15 08:00:00", ((TextView) tmpTrip.findViewById(R.id.item_btime)).getText().toString());
		assertEquals("2026-12-15 08:03:00", ((TextView) tmpTrip.findViewById(R.id.item_etime)).getText().toString());
		ListView tmpFigures = (ListView) tmpTrip.findViewById(R.id.item_list);
		// The figures stay hidden until the row's arrow is pressed.
		assertEquals(View.GONE, tmpFigures.getVisibility());

		tmpTrip.findViewById(R.id.item_operate).performClick();
		assertEquals(View.VISIBLE, tmpFigures.getVisibility());
		shadowOf(tmpFigures).populateItems();
		List<String> tmpRows = new ArrayList<String>();
		// Collects every figure row, then checks each expected line by membership, so the figures'
		// order is not tested.
		for (int i = 0; i < tmpFigures.getChildCount(); i++)
			tmpRows.add(row(tmpFigures.getChildAt(i)));
		for (String tmpRow : new String[] { "Fuel used 0.12L", "Fuel per 100 km 10.9L", "Distance 1.1km",
				"Top speed 50km/h", "Average speed 41km/h", "Braking 2 times", "Hard braking 0 times",
				"Top coolant temperature 88\u2103", "Battery voltage 13.8V", "Tired driving 0 min" })
			assertTrue(tmpRows + " lacks " + tmpRow, tmpRows.contains(tmpRow));
	}

	@Test
	public void noTripsShowsTheNoDataText() throws Exception {
		ListView tmpList = openTrips();
		assertEquals(0, tmpList.getAdapter().getCount());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.list_nomessage).getVisibility());
		// The message is stroke_notdata, resolved for the current locale.
		assertEquals(mMain.getString(R.string.stroke_notdata), text(R.id.list_message));
	}
}
