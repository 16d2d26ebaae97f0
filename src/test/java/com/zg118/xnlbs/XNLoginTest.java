package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNGlobal;

/** The server list and the log in, against the server's stand-in with the sample data. */
@RunWith(RobolectricTestRunner.class)
public class XNLoginTest extends XNScreen {
	@Test
	public void serverListPicksTheAppData() throws Exception {
		chooseServer("Kammu server");
		assertEquals("Kammu server", text(R.id.lg_edtserver));
		// Picking an entry loads that server's app data, so ServerPrefix and ApiUrl follow the
		// choice.
		assertEquals("kammu", XNGlobal.getAPPData().ServerPrefix);
		assertEquals("http://server.example/kammu/", XNGlobal.getAPPData().ApiUrl);
		// The list closes once an entry is picked.
		assertEquals(View.GONE, mMain.findViewById(R.id.lg_userlist).getVisibility());
	}

	@Test
	public void serverListOpenedWhileItLoadsFillsIn() throws Exception {
		// With the server's answers held, the list is still empty when it is opened below.
		holdServer(true);
		// back from the register screen, the login screen asks the server list again
		click(R.id.lg_register);
		waitFor(() -> shown() instanceof XNReguserFragment);
		XNGlobal.goBack();
		waitFor(() -> shown() instanceof XNLoginFragment && mMain.findViewById(R.id.lg_downserver) != null);
		click(R.id.lg_downserver);
		ListView tmpList = (ListView) mMain.findViewById(R.id.lg_userlist);
		// Zero rows proves the list was opened before the data arrived.
		assertEquals(0, tmpList.getCount());
		// the list is told when the servers come, so it shows them
		boolean[] tmpTold = { false };
		// The observer is registered before the answers are released, so the change notice cannot
		// come too early to be seen.
		tmpList.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				tmpTold[0] = true;
			}
		});
		holdServer(false);
		waitFor(() -> tmpTold[0]);
		// populateItems lays out the rows so their text can be searched.
		shadowOf(tmpList).populateItems();
		assertTrue(shadowOf(tmpList).findIndexOfItemContainingText("Demo server") >= 0);
		// The sample data has two servers.
		assertEquals(2, tmpList.getCount());
	}

	@Test
	public void logInOpensHomeWithThePlate() throws Exception {
		logIn("alice", "alice123");
		assertEquals("B-12345", text(R.id.main_plate));
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.main_head).getVisibility());

		// the saved defaults log in by themselves at the next start
		mMain = XNHost.start().get();
		waitFor(() -> shown() instanceof XNMainStdFragment);
		assertEquals("B-12345", text(R.id.main_plate));
	}

	@Test
	public void missingOrWrongInputStaysOnLogin() throws Exception {
		chooseServer("Demo server");
		// The checks come in order: an empty user, then an empty password, then the server's
		// rejection. Each click shows only the first that fails.
		click(R.id.lg_login);
		waitForToast(R.string.string_xnloginfragment_userempty);
		type(R.id.lg_edtuser, "alice");
		click(R.id.lg_login);
		waitForToast(R.string.string_xnloginfragment_pwdempty);
		type(R.id.lg_edtpwd, "wrong");
		click(R.id.lg_login);
		waitForToast(R.string.string_xnloginfragment_failed);
		assertTrue(shown() instanceof XNLoginFragment);
		assertTrue(!XNGlobal.isLogin());
	}

	@Test
	public void rememberKeepsTheUserInTheList() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_setup);
		waitFor(() -> shown() instanceof XNAbortFragment);
		click(R.id.abort_user);
		waitFor(() -> shown() instanceof XNLoginFragment && mMain.findViewById(R.id.lg_downuser) != null);

		// Both fields are emptied so that the values checked below can only come from the picked
		// list entry.
		type(R.id.lg_edtuser, "");
		type(R.id.lg_edtpwd, "");
		click(R.id.lg_downuser);
		pick(R.id.lg_userlist, "alice");
		assertEquals("alice", text(R.id.lg_edtuser));
		assertEquals("alice123", text(R.id.lg_edtpwd));

		// remember off: the next login removes the user from the list
		click(R.id.lg_remember);
		click(R.id.lg_login);
		waitFor(() -> shown() instanceof XNMainStdFragment);
		// An empty USERS preference shows the user was removed from the saved list.
		assertEquals("", XNGlobal.getSharePreferences().getString("USERS", ""));
	}

	@Test
	public void deleteRemovesASavedUser() throws Exception {
		logIn("alice", "alice123");
		click(R.id.main_setup);
		waitFor(() -> shown() instanceof XNAbortFragment);
		click(R.id.abort_user);
		waitFor(() -> shown() instanceof XNLoginFragment && mMain.findViewById(R.id.lg_downuser) != null);
		click(R.id.lg_downuser);
		ListView tmpList = (ListView) mMain.findViewById(R.id.lg_userlist);
		// The rows must be laid out before getChildAt(0) returns the first row, whose delete
		// button is clicked.
		org.robolectric.Shadows.shadowOf(tmpList).populateItems();
		tmpList.getChildAt(0).findViewById(R.id.item_delete).performClick();
		assertEquals(0, tmpList.getAdapter().getCount());
		assertEquals("", XNGlobal.getSharePreferences().getString("USERS", ""));
	}
}
