/*
 * Tests the device list behind the header plate. A fleet account opens the list, its rows show
 * each device's details and state icon, and picking one makes it the current device shown on the
 * plate. A single-device account gets a toast instead of the list and stays on the home screen.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;

/** The account's devices behind the header plate. */
@RunWith(RobolectricTestRunner.class)
public class XNDeviceTest extends XNScreen {
	private String rowText(View aRow, int aId) {
		return ((android.widget.TextView) aRow.findViewById(aId)).getText().toString();
	}

	@Test
	public void pickedDeviceBecomesCurrent() throws Exception {
		logIn("fleet", "fleet123");
		assertEquals("B-12345", text(R.id.main_plate));
		click(R.id.main_plate);
		waitFor(() -> shown() instanceof XNDeviceFragment
				&& ((ListView) mMain.findViewById(R.id.list_view)).getAdapter() != null);
		ListView tmpList = (ListView) mMain.findViewById(R.id.list_view);
		shadowOf(tmpList).populateItems();
		// The account's two devices.
		assertEquals(2, tmpList.getAdapter().getCount());
		assertEquals(View.GONE, mMain.findViewById(R.id.list_nomessage).getVisibility());
		// Row 1 is the second device; row 0 is checked below only for its state icon.
		View tmpRow = tmpList.getChildAt(1);
		assertEquals("860002", rowText(tmpRow, R.id.itemMacid));
		assertEquals("B-67890", rowText(tmpRow, R.id.itemPlatenumber));
		assertEquals("Delivery van", rowText(tmpRow, R.id.itemName));
		assertEquals("2027-01-31", rowText(tmpRow, R.id.itemBlockdate));
		// The two devices show different state icons, each checked by the resource it was created
		// from.
		assertEquals(R.drawable.device_state2,
				shadowOf(((ImageView) tmpRow.findViewById(R.id.itemState)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.device_state1,
				shadowOf(((ImageView) tmpList.getChildAt(0).findViewById(R.id.itemState)).getDrawable()).getCreatedFromResId());

		// Picking the row returns to the home screen, and the plate now shows the picked device.
		pick(R.id.list_view, "Delivery van");
		waitFor(() -> shown() instanceof XNMainStdFragment);
		assertEquals("B-67890", text(R.id.main_plate));
	}

	@Test
	public void singleUserGetsNoDeviceList() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_plate);
		waitForToast(R.string.main_personalaccount);
		// A short wait, so a screen change that came late would be caught by the check below.
		XNHost.waitFor(() -> false, 500);
		assertTrue(shown() instanceof XNMainStdFragment);
	}
}
