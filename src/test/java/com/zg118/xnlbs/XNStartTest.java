/*
 * Starts the app from its manifest. It checks that the main activity opens on the login screen
 * with all its controls shown, the header hidden, and the address of XNHost's fix in the bottom
 * bar.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;

/** The app starts from its manifest to the login screen and shows the fix's address. */
@RunWith(RobolectricTestRunner.class)
public class XNStartTest {
	@Test
	public void startShowsLoginScreenAndAddress() throws Exception {
		final Activity tmpMain = XNHost.start().get();
		assertTrue(tmpMain instanceof XNMainActivity);
		// The wait covers both the login button and a non-empty address, since the address is
		// filled after the screen appears.
		assertTrue(XNHost.waitFor(() -> tmpMain.findViewById(R.id.lg_login) != null
				&& ((TextView) tmpMain.findViewById(R.id.main_addrinfo)).getText().length() > 0, 10000));
		for (int tmpId : new int[] { R.id.lg_edtserver, R.id.lg_downserver, R.id.lg_edtuser, R.id.lg_downuser,
				R.id.lg_edtpwd, R.id.lg_remember, R.id.lg_login, R.id.lg_register })
			assertTrue(tmpMain.findViewById(tmpId).isShown());
		assertEquals(View.GONE, tmpMain.findViewById(R.id.main_head).getVisibility());
		assertEquals(XNHost.FIX_ADDR, ((TextView) tmpMain.findViewById(R.id.main_addrinfo)).getText().toString());
	}
}
