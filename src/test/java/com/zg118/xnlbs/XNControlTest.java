/*
 * Tests the remote control screen against the server. openControl waits until the screen's fence
 * request shows in the server log, so its own loading is done before commands are sent. send
 * presses a button, waits for that command's success toast and checks the command request in the
 * log. The last test checks that the second server's account cannot send power commands.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zg118.dytechtracking.R;

/** The remote control screen sends the device's commands and shows how they went. */
@RunWith(RobolectricTestRunner.class)
public class XNControlTest extends XNScreen {
	private void openControl() throws Exception {
		click(R.id.main_stdcontrol);
		// The fence request shows the screen has finished its own loading before any command is
		// sent.
		waitFor(() -> shown() instanceof XNControlFragment && mMain.findViewById(R.id.control_antion) != null
				&& serverLog().contains("act=getFence"));
	}

	private void send(int aButton, int aName, String aCommand) throws Exception {
		click(aButton);
		// The toast is expected to read as the command's name, a space, and the success word.
		String tmpText = mMain.getString(aName) + " " + mMain.getString(R.string.string_webutil_success);
		waitFor(() -> tmpText.equals(ShadowToast.getTextOfLatestToast()));
		// The request must carry the command, then the device's macid, on the command service
		// path.
		assertEquals(true, serverLog().contains("/demo/APPCommandService.aspx?method=sendCommand&" + aCommand + "&macid=860001"));
	}

	@Test
	public void commandsReachTheDevice() throws Exception {
		logIn("alice", "alice123");
		openControl();
		send(R.id.control_antion, R.string.string_control_antion, "cmd=protect");
		send(R.id.control_antioff, R.string.string_control_antioff, "cmd=protect");
		send(R.id.control_poweron, R.string.string_control_poweron, "cmd=relay");
		send(R.id.control_poweroff, R.string.string_control_poweroff, "cmd=relay");
		String tmpLog = serverLog();
		// (?s) lets the dots cross request lines, while [^\n]* keeps each cmd on the same line as
		// its state. The four commands must appear in the order sent, each "on" with state=1
		// before its "off" with state=0.
		assertEquals(true, tmpLog.matches("(?s).*cmd=protect[^\\n]*state=1.*cmd=protect[^\\n]*state=0"
				+ ".*cmd=relay[^\\n]*state=1.*cmd=relay[^\\n]*state=0.*"));
	}

	@Test
	public void unansweredCommandShowsFailure() throws Exception {
		logIn("alice", "alice123");
		openControl();
		// No new server is started, so the next command gets no answer.
		mServer.destroy();
		mServer.waitFor();
		click(R.id.control_antioff);
		String tmpText = mMain.getString(R.string.string_control_antioff) + " " + mMain.getString(R.string.string_webutil_failed);
		waitFor(() -> tmpText.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void kammuHasNoPowerControls() throws Exception {
		logIn("Kammu server", "bob", "bob123");
		openControl();
		assertEquals(View.GONE, mMain.findViewById(R.id.control_powertext).getVisibility());
		// The power buttons are disabled, not just hidden, and the clicks below check that they
		// send nothing.
		assertFalse(mMain.findViewById(R.id.control_poweron).isEnabled());
		assertFalse(mMain.findViewById(R.id.control_poweroff).isEnabled());
		click(R.id.control_poweron);
		click(R.id.control_poweroff);
		// A one-second wait gives any request that was sent time to reach the log.
		XNHost.waitFor(() -> false, 1000);
		assertFalse(serverLog().contains("cmd=relay"));
	}
}
