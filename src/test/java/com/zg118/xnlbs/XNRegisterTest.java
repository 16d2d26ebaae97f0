/*
 * Two tests drive the register screen, which is reached through the login screen. One fills every
 * field and confirms. It then checks that the app returns to login with the new credentials typed
 * in, and that the server accepts that login. The other presses OK with fields missing one at a
 * time and checks each warning toast. It also checks that the screen stays put and that the server
 * never learns the account.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNGlobal;

/** Registering an account through the register screen. */
@RunWith(RobolectricTestRunner.class)
public class XNRegisterTest extends XNScreen {
	/**
	 * Clicks OK and waits until the button is either gone (the screen was left) or enabled again
	 * (the request is over), before looking for the toast aMessage.
	 */
	private void ok(int aMessage) throws Exception {
		click(R.id.reguser_ok);
		waitFor(() -> mMain.findViewById(R.id.reguser_ok) == null || mMain.findViewById(R.id.reguser_ok).isEnabled());
		waitForToast(aMessage);
	}

	/**
	 * Queries the server directly, with no app involved. The match is on the exact text, spacing
	 * included, so a differently spaced success body would read as false.
	 */
	private boolean serverKnows(String aUser, String aPassword) throws Exception {
		return ask("act=Login&username=" + aUser + "&password=" + aPassword).contains("\"success\": \"true\"");
	}

	@Test
	public void registerSavesTheAccount() throws Exception {
		openRegister();
		click(R.id.reguser_down);
		ListView tmpTypes = (ListView) mMain.findViewById(R.id.reguser_typelist);
		// The type list holds one row per entry of XNGlobal.getUserType(), so the user-type
		// request that openRegister waits for must already have filled it.
		assertEquals(XNGlobal.getUserType().size(), tmpTypes.getAdapter().getCount());
		pick(R.id.reguser_typelist, "Repair shop");
		assertEquals("Repair shop", text(R.id.reguser_type));
		type(R.id.reguser_user, "carol");
		type(R.id.reguser_pwd, "carol1");
		type(R.id.reguser_verifypwd, "carol1");
		type(R.id.reguser_name, "Carol Li");
		type(R.id.reguser_phone, "13700000000");
		type(R.id.reguser_addrinfo, "5 Binhe Road");
		ok(R.string.reguser_regok);
		// A successful registration brings the login fragment back. The test waits for its user
		// field before reading the credentials the app carried over.
		waitFor(() -> shown() instanceof XNLoginFragment && mMain.findViewById(R.id.lg_edtuser) != null);
		assertEquals("carol", text(R.id.lg_edtuser));
		assertEquals("carol1", text(R.id.lg_edtpwd));
		assertTrue(serverKnows("carol", "carol1"));

		click(R.id.lg_login);
		waitFor(() -> shown() instanceof XNMainStdFragment);
	}

	@Test
	public void missingFieldsSaveNothing() throws Exception {
		openRegister();
		// The checks run in a fixed order, and each press reports the first one that fails. Every
		// later step fills exactly that field, so the next press shows the following check's
		// message.
		ok(R.string.reguser_selusertype);
		type(R.id.reguser_type, "Car wash");
		ok(R.string.reguser_notpwd);
		type(R.id.reguser_verifypwd, "pw1");
		ok(R.string.reguser_loginempty);
		type(R.id.reguser_user, "dave");
		ok(R.string.reguser_userempty);
		type(R.id.reguser_name, "Dave");
		ok(R.string.reguser_passwordwrong);
		type(R.id.reguser_pwd, "pw1");
		// The last press still fails, on reguser_selmap, although every typed field is now set. So
		// no account is created.
		ok(R.string.reguser_selmap);
		assertTrue(shown() instanceof XNReguserFragment);
		assertTrue(!serverKnows("dave", "pw1"));
	}
}
