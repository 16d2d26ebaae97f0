/*
 * Tests the update check that runs on the login screen. data() gives the server either the
 * sample's own version number or a larger one. It also points the download at the local sample
 * package by its absolute path. With the larger number, accepting the offer must download the
 * package and start an install intent for a copy with the same content. With the same number, no
 * dialog ever appears.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class XNUpdateTest extends XNScreen {
	@Rule
	public TestName mName = new TestName();

	@Override
	protected File data() throws Exception {
		// Only names starting with "same" keep the sample's number.
		String tmpVersion = mName.getMethodName().startsWith("same") ? "16062001" : "16062002";
		// The absolute path lets the server's download read the file wherever the tests run.
		File tmpPackage = new File("stubs/sample-update.apk").getAbsoluteFile();
		return sampleWith("update-data.json",
				"\"Version_number\": \"16062001\"", "\"Version_number\": \"" + tmpVersion + "\"",
				"\"sample-update.apk\"", "\"" + tmpPackage.getPath() + "\"");
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog tmpOffer = ShadowAlertDialog.getLatestAlertDialog();
		tmpOffer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The intent is looked for on both the application and the activity, since either may
		// start it. The assertions then read the one on the activity.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| shadowOf(mMain).peekNextStartedActivity() != null);
		Intent tmpInstall = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tmpInstall.getAction());
		assertEquals("application/vnd.android.package-archive", tmpInstall.getType());
		Uri tmpUri = tmpInstall.getData();
		// Compares the two files' contents decoded the same way, so the downloaded copy must match
		// the stubbed package exactly.
		assertEquals(new String(Files.readAllBytes(new File("stubs/sample-update.apk").toPath())),
				new String(Files.readAllBytes(new File(tmpUri.getPath()).toPath())));
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		// A condition that is never true makes this a fixed 2 s pause, long enough for an offer to
		// show if one were coming.
		XNHost.waitFor(() -> false, 2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
