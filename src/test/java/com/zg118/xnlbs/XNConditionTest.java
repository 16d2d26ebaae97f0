/*
 * Opens the condition screen from the home screen and waits until its list has an adapter. It then
 * checks the health score in the formatted heading and each fault code with its description in the
 * list rows.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;

/** The condition screen shows the device's health score and its fault codes. */
@RunWith(RobolectricTestRunner.class)
public class XNConditionTest extends XNScreen {
	@Test
	public void healthScoreAndFaultCodes() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_stdmaintain);
		waitFor(() -> shown() instanceof XNConditionFragment && mMain.findViewById(R.id.lvCondition) != null
				&& ((ListView) mMain.findViewById(R.id.lvCondition)).getAdapter() != null);
		// The score comes from the server as 86 and is placed into the screen's own format string.
		assertEquals(String.format(mMain.getString(R.string.condition_health), "86"), text(R.id.condition_fraction));
		ListView tmpList = (ListView) mMain.findViewById(R.id.lvCondition);
		assertEquals(2, tmpList.getAdapter().getCount());
		shadowOf(tmpList).populateItems();
		// The code and its description are in the same first row.
		assertEquals(0, shadowOf(tmpList).findIndexOfItemContainingText("P0420"));
		assertEquals(0, shadowOf(tmpList).findIndexOfItemContainingText("Catalyst efficiency below threshold"));
		assertEquals(1, shadowOf(tmpList).findIndexOfItemContainingText("System too lean (bank 1)"));
	}
}
