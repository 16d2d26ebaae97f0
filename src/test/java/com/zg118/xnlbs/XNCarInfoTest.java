/*
 * Tests the vehicle record screen against the server. openCarInfo logs in and waits until the
 * plate field has been filled from the server. ok presses save, waits for the expected toast, then
 * waits for the button to be usable again. serverRecord reads what the server keeps, so every save
 * is checked at the source.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;

/** The current device's vehicle record. */
@RunWith(RobolectricTestRunner.class)
public class XNCarInfoTest extends XNScreen {
	private void openCarInfo() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_carinfo);
		waitFor(() -> shown() instanceof XNCarInfoFragment && mMain.findViewById(R.id.carinfo_platenumber) != null
				&& text(R.id.carinfo_platenumber).length() > 0);
	}

	private void ok(int aMessage) throws Exception {
		click(R.id.carinfo_ok);
		waitForToast(aMessage);
		// A successful save may leave the screen and take the button with it, so either a missing
		// button or an enabled one ends the wait.
		waitFor(() -> mMain.findViewById(R.id.carinfo_ok) == null || mMain.findViewById(R.id.carinfo_ok).isEnabled());
	}

	/** The record the server keeps for alice's car. */
	private JSONObject serverRecord() throws Exception {
		// Asked directly with the first sample account and its device, not through the screen.
		return new JSONObject(ask("act=getVehicleInfo&username=alice&password=alice123&macid=860001"))
				.getJSONObject("data");
	}

	@Test
	public void editedRecordIsSaved() throws Exception {
		openCarInfo();
		assertEquals("B-12345", text(R.id.carinfo_platenumber));
		assertEquals("E998877", text(R.id.carinfo_enginenumber));
		assertEquals("R123456", text(R.id.carinfo_carregno));
		assertEquals("F556677", text(R.id.carinfo_classno));
		type(R.id.carinfo_enginenumber, "E110022");
		ok(R.string.modif_ok);
		waitFor(() -> shown() instanceof XNMainStdFragment);
		JSONObject tmpKept = serverRecord();
		assertEquals("E110022", tmpKept.getString("engineNumber"));
		assertEquals("B-12345", tmpKept.getString("platenumber"));
		// City is never edited by these tests, so it must keep its value through the save.
		assertEquals("Shenzhen", tmpKept.getString("city"));
	}

	@Test
	public void saveWaitsForTheRecord() throws Exception {
		logIn("alice", "alice123");
		holdServer(true);
		click(R.id.main_carinfo);
		waitFor(() -> shown() instanceof XNCarInfoFragment && mMain.findViewById(R.id.carinfo_ok) != null);
		// Save stays disabled while the record is still on its way, so it cannot send empty
		// fields.
		assertFalse(mMain.findViewById(R.id.carinfo_ok).isEnabled());
		holdServer(false);
		waitFor(() -> text(R.id.carinfo_platenumber).length() > 0);
		assertTrue(mMain.findViewById(R.id.carinfo_ok).isEnabled());
	}

	@Test
	public void emptyFieldSavesNothing() throws Exception {
		openCarInfo();
		type(R.id.carinfo_enginenumber, "");
		type(R.id.carinfo_carregno, "");
		type(R.id.carinfo_classno, "");
		// A single space for the plate checks that blank text counts as empty.
		type(R.id.carinfo_platenumber, " ");
		// Fields are checked in a fixed order: engine, then frame (carregno), certificate
		// (classno), and plate. Each ok fills in the field just reported, so the next message
		// appears.
		ok(R.string.enter_engineno);
		type(R.id.carinfo_enginenumber, "E110022");
		ok(R.string.enter_frameno);
		type(R.id.carinfo_carregno, "R110022");
		ok(R.string.enter_certificateno);
		type(R.id.carinfo_classno, "F110022");
		ok(R.string.enter_plateno);
		// Even the last failed attempt leaves the screen open.
		assertTrue(shown() instanceof XNCarInfoFragment);
		// The server still holds the original engine number, so none of the attempts saved
		// anything.
		assertEquals("E998877", serverRecord().getString("engineNumber"));
	}
}
