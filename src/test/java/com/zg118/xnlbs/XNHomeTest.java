/*
 * Tests moving between screens from the home screen and back again. opens clicks an entry and
 * calls shows, which waits until the expected fragment is shown and resumed. It then waits until
 * no thread other than the test's own is running app code for three checks in a row, so loads that
 * finish late cannot disturb the next step. back sends a back key press and runs the main looper,
 * so its effects happen before the next check.
 */
package com.zg118.xnlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNMessageDialog;

/** The home screen's entries, the bottom bar, and back along the history to the exit question. */
@RunWith(RobolectricTestRunner.class)
public class XNHomeTest extends XNScreen {
	private void back() {
		// Only the key-down is sent; the effects the test checks follow from it alone.
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs everything queued on the main thread, so the screen change or dialog from the key
		// is in place before any check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether none of the app's worker threads is running its code. */
	private boolean idleWorkers() {
		// Scans every other thread's current stack. Any frame from the app's package means its
		// code is still working.
		for (Map.Entry<Thread, StackTraceElement[]> tmpThread : Thread.getAllStackTraces().entrySet())
			if (tmpThread.getKey() != Thread.currentThread())
				for (StackTraceElement tmpFrame : tmpThread.getValue())
					if (tmpFrame.getClassName().startsWith("com.zg118.xnlbs."))
						return false;
		return true;
	}

	private void opens(int aButton, Class<? extends Fragment> aScreen) throws Exception {
		click(aButton);
		shows(aScreen);
	}

	/** Waits, as a user would, for the screen and for what it loads from the server. */
	private void shows(Class<? extends Fragment> aScreen) throws Exception {
		waitFor(() -> aScreen.isInstance(shown()) && shown().isResumed());
		int[] tmpIdle = { 0 };
		// The counter resets to 0 whenever a worker is busy. It must reach 3, meaning three idle
		// checks in a row, so a short gap between two pieces of work does not count as done.
		waitFor(() -> (tmpIdle[0] = idleWorkers() ? tmpIdle[0] + 1 : 0) > 2);
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		logIn("alice", "alice123");
		int[] tmpEntries = { R.id.main_stdcenter, R.id.main_stdcontrol, R.id.main_stdlocate, R.id.main_stdmaintain,
				R.id.main_stdservice, R.id.main_stdcarillegal, R.id.main_stroke, R.id.main_setup, R.id.main_carinfo };
		@SuppressWarnings("unchecked")
		Class<? extends Fragment>[] tmpScreens = new Class[] { XNCenterFragment.class, XNControlFragment.class,
				XNGMonitorFragment.class, XNConditionFragment.class, XNBServiceFragment.class, XNViolateFragment.class,
				XNStrokeFragment.class, XNAbortFragment.class, XNCarInfoFragment.class };
		for (int i = 0; i < tmpEntries.length; i++) {
			opens(tmpEntries[i], tmpScreens[i]);
			// Returning home between entries makes each entry start from the same screen.
			opens(R.id.main_home, XNMainStdFragment.class);
		}
	}

	@Test
	public void backWalksTheHistoryAndExitGoesHome() throws Exception {
		logIn("alice", "alice123");
		opens(R.id.main_stroke, XNStrokeFragment.class);
		opens(R.id.main_setup, XNAbortFragment.class);
		back();
		shows(XNStrokeFragment.class);
		back();
		shows(XNMainStdFragment.class);
		// Two back presses retrace the two screens opened and reach home without asking to exit.
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof XNMessageDialog));

		// A back press on the home screen asks before leaving.
		back();
		Dialog tmpAsk = ShadowDialog.getLatestDialog();
		assertTrue(tmpAsk.isShowing());
		assertEquals(mMain.getString(R.string.string_xnmainactivity_exit),
				((TextView) tmpAsk.findViewById(R.id.dialog_msg)).getText().toString());
		tmpAsk.findViewById(R.id.dialog_confirm).performClick();
		// Confirming starts the device's home screen instead of closing the activity, which still
		// shows the home fragment.
		Intent tmpHome = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, tmpHome.getAction());
		assertTrue(tmpHome.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(shown() instanceof XNMainStdFragment);
	}
}
