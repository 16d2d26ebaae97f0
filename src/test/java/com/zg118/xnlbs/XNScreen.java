/*
 * Base for the screen tests. Before each test, it starts the server process on the file that
 * data() returns, then launches the app through XNHost. After each test, it lets the server run
 * again and ends it. Helpers act on views by id and pump the main looper after clicks. They also
 * poll conditions for up to 10 s, dumping the screen on a timeout. Subclasses override data() to
 * give a test its own data, usually built with sampleWith. chooseServer needs the login screen,
 * and logIn and openRegister build on it.
 */
package com.zg118.xnlbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import com.zg118.dytechtracking.R;

/**
 * A run against the tracking server's stand-in with the sample data: the app started from its
 * manifest on the login screen, and what a user does on its screens.
 */
public abstract class XNScreen {
	/**
	 * A relative path, resolved against the working directory the tests run in.
	 */
	private static final File SAMPLE = new File("stubs/sample-data.json");

	/**
	 * Set anew in each startApp; holdServer and stopServer signal it by its pid.
	 */
	protected Process mServer;
	protected Activity mMain;

	/**
	 * Called from startApp before the app starts, when JUnit rules such as TestName already hold
	 * the current test. Overrides can therefore pick data per test.
	 */
	protected File data() throws Exception {
		return SAMPLE;
	}

	/** The sample data with each pair of aReplacements (from, to) replaced in its text, written to target/aFile. */
	protected static File sampleWith(String aFile, String... aReplacements) throws Exception {
		// An odd count is refused before anything is read or written.
		if (aReplacements.length % 2 != 0)
			throw new IllegalArgumentException("replacements come in pairs (from, to)");
		String tmpData = new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < aReplacements.length; i += 2)
			tmpData = tmpData.replace(aReplacements[i], aReplacements[i + 1]);
		File tmpFile = new File("target", aFile);
		// Creates target first, so the write also works in a clean tree.
		tmpFile.getParentFile().mkdirs();
		Files.write(tmpFile.toPath(), tmpData.getBytes(StandardCharsets.UTF_8));
		return tmpFile;
	}

	/** The body the server's stand-in answers to ajax.aspx?aQuery. */
	protected static String ask(String aQuery) throws Exception {
		try (Scanner tmpIn = new Scanner(new URL("http://server.example/demo/ajax.aspx?" + aQuery).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the input's start, so next() returns the whole
			// body. An empty body makes next() throw NoSuchElementException.
			return tmpIn.useDelimiter("\\A").next();
		}
	}

	/** The requests the server's stand-in was sent so far, one a line. */
	protected static String serverLog() {
		try {
			// The IOException is rethrown unchecked, so callers, lambdas included, need no throws
			// clause. A missing log file fails the test this way.
			return new String(Files.readAllBytes(new File("target/xnserver.log").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Before
	public void startApp() throws Exception {
		// The server comes up before the app, so the app's first requests find it. The wait
		// accepts either the login screen or the main screen.
		mServer = XNHost.startServer(data());
		mMain = XNHost.start().get();
		waitFor(() -> mMain.findViewById(R.id.lg_login) != null || shown() instanceof XNMainStdFragment);
	}

	@After
	public void stopServer() throws Exception {
		// the next run's server binds the same ports only once this one has ended
		holdServer(false);
		mServer.destroy();
		// Blocks until the process has exited.
		mServer.waitFor();
	}

	/** Holds the server's stand-in (SIGSTOP) or lets it go on (SIGCONT): requests sent meanwhile wait. */
	protected void holdServer(boolean aHold) throws Exception {
		// Runs the system kill command on the server's pid. The waitFor makes sure the signal has
		// been sent before the method returns.
		new ProcessBuilder("kill", aHold ? "-STOP" : "-CONT", String.valueOf(mServer.pid())).start().waitFor();
	}

	protected void waitFor(java.util.function.BooleanSupplier aCondition) throws Exception {
		// Polls for at most 10000 ms. On a timeout, the assertion message carries XNHost.screen's
		// dump of the current view tree.
		if (!XNHost.waitFor(aCondition, 10000))
			throw new AssertionError("timed out; screen:\n" + XNHost.screen(mMain.getWindow().getDecorView()));
	}

	/** Waits until the latest toast shows the string aId. */
	protected void waitForToast(int aId) throws Exception {
		// Only the latest toast counts. If it already shows aId, the wait passes at once, even
		// when that toast came from an earlier step.
		waitFor(() -> mMain.getString(aId).equals(ShadowToast.getTextOfLatestToast()));
	}

	protected Fragment shown() {
		// The fragment currently in fragment_container, or null when there is none.
		return ((FragmentActivity) mMain).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	protected void click(int aId) {
		mMain.findViewById(aId).performClick();
		// Idling the main looper runs the work the click posted before the test's next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(int aId, String aText) {
		((TextView) mMain.findViewById(aId)).setText(aText);
	}

	/**
	 * Reads the view's text as shown; type sets it directly, with no key events.
	 */
	protected String text(int aId) {
		return ((TextView) mMain.findViewById(aId)).getText().toString();
	}

	/** Taps the row of the list that shows aText; like a tap, it passes the row's adapter id. */
	protected void pick(int aListId, String aText) {
		ListView tmpList = (ListView) mMain.findViewById(aListId);
		// populateItems lays out the rows as children. Without it, getChildAt could return null
		// for a row that exists.
		shadowOf(tmpList).populateItems();
		int tmpIndex = shadowOf(tmpList).findIndexOfItemContainingText(aText);
		if (tmpIndex < 0)
			throw new AssertionError("no row " + aText);
		// The child index serves as the position here, which holds only while every row is laid
		// out from the top.
		tmpList.performItemClick(tmpList.getChildAt(tmpIndex), tmpIndex, tmpList.getItemIdAtPosition(tmpIndex));
	}

	protected Object field(Object aObj, String aName) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses. An unknown
		// name throws NoSuchFieldException.
		Field tmpField = aObj.getClass().getDeclaredField(aName);
		tmpField.setAccessible(true);
		return tmpField.get(aObj);
	}

	/** Opens the server arrow once the list has loaded and picks aServer. */
	protected void chooseServer(String aServer) throws Exception {
		final Fragment tmpLogin = shown();
		waitFor(() -> {
			try {
				// Reads the login fragment's server adapter by reflection. Any exception, such as
				// a null adapter before loading, counts as not yet loaded and keeps the wait
				// going.
				return ((android.widget.BaseAdapter) field(tmpLogin, "mServerData")).getCount() > 0;
			} catch (Exception e) {
				return false;
			}
		});
		click(R.id.lg_downserver);
		pick(R.id.lg_userlist, aServer);
	}

	/** The demo server as the server list names it: in Chinese under the zh qualifier (Language CN). */
	protected String demoServer() {
		// Picks the label by the Language string, so the same test works under the zh qualifier
		// and the default locale.
		return mMain.getString(R.string.Language).equals("CN") ? "演示服务器" : "Demo server";
	}

	protected void logIn(String aUser, String aPassword) throws Exception {
		logIn(demoServer(), aUser, aPassword);
	}

	protected void logIn(String aServer, String aUser, String aPassword) throws Exception {
		chooseServer(aServer);
		type(R.id.lg_edtuser, aUser);
		type(R.id.lg_edtpwd, aPassword);
		click(R.id.lg_login);
		waitFor(() -> shown() instanceof XNMainStdFragment);
	}

	/** From the login screen to the register screen. */
	protected void openRegister() throws Exception {
		chooseServer(demoServer());
		// the login button asks the server's user types (getSrvType) before it checks the fields
		click(R.id.lg_login);
		// The empty-user toast appears only after the type request has answered, so the register
		// screen opens with its type list filled.
		waitForToast(R.string.string_xnloginfragment_userempty);
		click(R.id.lg_register);
		waitFor(() -> shown() instanceof XNReguserFragment && mMain.findViewById(R.id.reguser_ok) != null);
	}
}
