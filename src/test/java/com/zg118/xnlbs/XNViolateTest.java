/*
 * Tests the violation query from the home screen. find logs in, fills city, plate, engine and
 * frame numbers, and submits. It waits until the result list has an adapter and is shown in place
 * of the form. A known frame number yields the sample's one violation, and any other yields an
 * empty list.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;

/** The violation query from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class XNViolateTest extends XNScreen {
	private ListView find(String aFrame) throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stdcarillegal);
		waitFor(() -> shown() instanceof XNViolateFragment && mMain.findViewById(R.id.violate_find) != null);
		type(R.id.violate_city, "Shenzhen");
		type(R.id.violate_numbercard, "B-12345");
		type(R.id.violate_carno, "E998877");
		// Only the frame number varies between the tests; the other fields are the same for both.
		type(R.id.violate_carbar, aFrame);
		click(R.id.violate_find);
		ListView tmpList = (ListView) mMain.findViewById(R.id.violate_list);
		// Waits on the adapter rather than a row count, so an empty result also ends the wait.
		waitFor(() -> tmpList.getAdapter() != null);
		assertEquals(View.VISIBLE, tmpList.getVisibility());
		assertEquals(View.GONE, mMain.findViewById(R.id.violate_content).getVisibility());
		return tmpList;
	}

	@Test
	public void findListsTheCarsViolations() throws Exception {
		ListView tmpList = find("F556677");
		assertEquals(1, tmpList.getAdapter().getCount());
		shadowOf(tmpList).populateItems();
		View tmpRow = tmpList.getChildAt(0);
		// Each row view is checked against what the adapter puts there: the plate in item_date,
		// the date in item_time and the time in item_city.
		assertEquals("B-12345", ((TextView) tmpRow.findViewById(R.id.item_date)).getText().toString());
		assertEquals("2026-11-02", ((TextView) tmpRow.findViewById(R.id.item_time)).getText().toString());
		assertEquals("08:15", ((TextView) tmpRow.findViewById(R.id.item_city)).getText().toString());
		assertEquals("Shennan Road / Caitian Road", ((TextView) tmpRow.findViewById(R.id.item_addr)).getText().toString());
		assertEquals("Running a red light", ((TextView) tmpRow.findViewById(R.id.item_mark)).getText().toString());
	}

	@Test
	public void otherCarFindsNothing() throws Exception {
		// No rows, but find's checks have already passed: the list is shown and the form is hidden
		// even with nothing found.
		assertEquals(0, find("F000000").getAdapter().getCount());
	}
}
