/*
 * Robolectric tests of the setup screen, reached from a logged-in main screen through XNScreen's
 * helpers. Posted feedback must reach the server as a setUserMsgs request, and back must lead to
 * the login screen. Blank feedback must send nothing, show no toast and keep the screen.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zg118.dytechtracking.R;

/** The setup screen: version, feedback and back to the login. */
@RunWith(RobolectricTestRunner.class)
public class XNAbortTest extends XNScreen {
	private void openSetup() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_setup);
		waitFor(() -> shown() instanceof XNAbortFragment && mMain.findViewById(R.id.abort_post) != null);
	}

	@Test
	public void feedbackIsPosted() throws Exception {
		openSetup();
		assertEquals("Version 16062001", text(R.id.textView1));
		type(R.id.editText1, "Map is slow");
		click(R.id.abort_post);
		waitForToast(R.string.abort_postok);
		waitFor(() -> {
			try {
				// (?s) lets .* span lines of the log, and the space in the text is form-encoded as
				// "+".
				return serverLog().matches("(?s).*act=setUserMsgs&\\S*username=alice\\S*&content=Map\\+is\\+slow.*");
			} catch (Exception e) {
				return false;
			}
		});

		click(R.id.abort_user);
		waitFor(() -> shown() instanceof XNLoginFragment && mMain.findViewById(R.id.lg_login) != null);
	}

	@Test
	public void blankFeedbackSendsNothing() throws Exception {
		openSetup();
		type(R.id.editText1, "  ");
		click(R.id.abort_post);
		// The condition never holds, so this waits the full 1000 ms for any request or toast to
		// appear.
		XNHost.waitFor(() -> false, 1000);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(!serverLog().contains("setUserMsgs"));
		assertTrue(shown() instanceof XNAbortFragment);
	}
}
