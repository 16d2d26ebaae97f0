/*
 * Robolectric shadow for XNApplication whose empty onTerminate replaces the app's own, so the end
 * of each run leaves the JVM running for the next.
 */
package com.zg118.xnlbs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's application process: Android never calls Application.onTerminate on a device, but
 * Robolectric calls it after each run, where XNGlobal.CloseSystem would end the JVM.
 */
@Implements(XNApplication.class)
public class XNHostApplication extends ShadowApplication {
	@Implementation
	protected void onTerminate() {
	}
}
