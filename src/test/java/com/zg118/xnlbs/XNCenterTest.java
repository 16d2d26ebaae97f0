/*
 * Tests the message centre against the server. openCenter logs in and waits until the list has its
 * adapter, which is set once the messages arrive. serverMessages reads the user's messages
 * straight from the server, so a deletion is checked at the source. One test restarts the server
 * on data with a very long Chinese body, to check that the text survives being read in pieces.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zg118.dytechtracking.R;

/** The message centre lists the user's messages, opens one and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class XNCenterTest extends XNScreen {
	private ListView openCenter(String aUser, String aPassword) throws Exception {
		logIn(aUser, aPassword);
		click(R.id.main_stdcenter);
		waitFor(() -> shown() instanceof XNCenterFragment && ((ListView) mMain.findViewById(R.id.list_view)).getAdapter() != null);
		return (ListView) mMain.findViewById(R.id.list_view);
	}

	private String serverMessages() throws Exception {
		// Always asks with the first sample account, whichever user the test logged in as.
		return ask("act=getUserMsgs&username=alice&password=alice123");
	}

	@Test
	public void openedMessageIsShownAndDeleted() throws Exception {
		ListView tmpList = openCenter("alice", "alice123");
		// the heading row and the two messages
		assertEquals(3, tmpList.getAdapter().getCount());
		assertEquals(View.GONE, mMain.findViewById(R.id.list_nomessage).getVisibility());

		pick(R.id.list_view, "Welcome");
		// Opening a message shows the detail panel with sender, time, title and body.
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.textAD).getVisibility());
		assertEquals("Operator", text(R.id.textAD1));
		assertEquals("2026-11-20 10:00:00", text(R.id.textAD2));
		assertEquals("Welcome", text(R.id.textAD3));
		assertEquals("Welcome to the tracking service.", text(R.id.textAD4));

		click(R.id.btnDel);
		// The delete asks for confirmation, and its positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list panel returns once the deletion has gone through.
		waitFor(() -> mMain.findViewById(R.id.center_list).getVisibility() == View.VISIBLE);
		// The heading row and the one remaining message.
		assertEquals(2, tmpList.getAdapter().getCount());
		assertEquals(-1, org.robolectric.Shadows.shadowOf(tmpList).findIndexOfItemContainingText("Welcome"));
		assertFalse(serverMessages().contains("Welcome"));
		// Only the opened message is removed; the other one stays on the server.
		assertEquals(true, serverMessages().contains("Service due"));
	}

	@Test
	public void longChineseMessageComesWhole() throws Exception {
		// far over the 1024 bytes that a read takes, so some characters are split between reads
		String tmpText = "您的车辆已到保养时间，请及时预约。".repeat(500);
		// The running server must end before one on the long-message data starts.
		mServer.destroy();
		mServer.waitFor();
		// The sample's short welcome body is replaced with the long text, so the message picked
		// below carries it.
		mServer = XNHost.startServer(sampleWith("center-long.json", "Welcome to the tracking service.", tmpText));
		openCenter("alice", "alice123");
		pick(R.id.list_view, "Welcome");
		assertEquals(tmpText, text(R.id.textAD4));
	}

	@Test
	public void noMessagesShowsTheNotice() throws Exception {
		ListView tmpList = openCenter("fleet", "fleet123");
		// An account with no messages leaves only the heading row.
		assertEquals(1, tmpList.getAdapter().getCount());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.list_nomessage).getVisibility());
		assertEquals(mMain.getString(R.string.device_notmessage), text(R.id.list_message));
	}
}
