/*
 * Starts the app from its manifest and prints the activity's name, the screen dump and the bottom
 * bar's address. It is run by hand to see the screen. The 10 s wait's result is not checked, so
 * the printout appears even when the screen never finished loading.
 */
package com.zg118.xnlbs;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zg118.dytechtracking.R;

/**
 * Starts the app in Robolectric, its host, as Android does, and prints what the screen shows:
 * mvn -q test -Dtest=XNStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class XNStart {
	@Test
	public void start() throws Exception {
		final Activity tmpMain = XNHost.start().get();
		XNHost.waitFor(() -> tmpMain.findViewById(R.id.lg_login) != null
				&& ((TextView) tmpMain.findViewById(R.id.main_addrinfo)).getText().length() > 0, 10000);
		System.out.println("== " + tmpMain.getClass().getSimpleName() + " ==");
		System.out.print(XNHost.screen(tmpMain.getWindow().getDecorView()));
		System.out.println("main_addrinfo (in the bottom bar, shown after login): "
				+ ((TextView) tmpMain.findViewById(R.id.main_addrinfo)).getText());
	}
}
