package com.zg118.xnlbs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Dictionary;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import com.zg118.service.XNService;
import com.zg118.service.XNTCPClient;
import com.zg118.xnlbs.common.XNGlobal;

/**
 * Does the host's part of a run, as Android would on a device: the GPS fix and the address the
 * platform geocoder knows for it, creating and binding XNService, starting the launcher
 * activity that the manifest names, the microphone's sound and opening a notification.
 */
public class XNHost {
	public static final double FIX_LAT = 22.5431;
	public static final double FIX_LNG = 114.0579;
	public static final String FIX_ADDR = "1 Shennan Road, Futian, Shenzhen";
	/**
	 * Set only on a start where XNTCPClient had no monitor thread yet, and kept by later starts.
	 * It is therefore the instance that the shared monitor drives, and endPushSocket stops and
	 * closes it at the next start.
	 */
	private static XNTCPClient sPushClient;
	private static ActivityController<? extends Activity> sRunning;

	public static ActivityController<? extends Activity> start() throws Exception {
		// Must come first, so that XNGlobal's singletons and shared objects are empty before the
		// service and activity below create new ones.
		newProcess();
		Application tmpApp = RuntimeEnvironment.getApplication();
		shadowOf(tmpApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);

		Location tmpFix = new Location(LocationManager.GPS_PROVIDER);
		tmpFix.setLatitude(FIX_LAT);
		tmpFix.setLongitude(FIX_LNG);
		tmpFix.setTime(System.currentTimeMillis());
		LocationManager tmpLm = (LocationManager) tmpApp.getSystemService(Application.LOCATION_SERVICE);
		// GPS is enabled before the fix is simulated, so the app finds an enabled provider that
		// already has this fix.
		shadowOf(tmpLm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(tmpLm).simulateLocation(tmpFix);

		Address tmpAddr = new Address(Locale.getDefault());
		tmpAddr.setLatitude(FIX_LAT);
		tmpAddr.setLongitude(FIX_LNG);
		tmpAddr.setAddressLine(0, FIX_ADDR);
		tmpAddr.setAdminArea("Guangdong");
		tmpAddr.setLocality("Shenzhen");
		tmpAddr.setSubLocality("Futian");
		// Cleared because sAddresses is static and would keep earlier runs' entries. With one
		// address left, the nearest-match geocoder returns it for any query.
		XNHostGeocoder.sAddresses.clear();
		XNHostGeocoder.sAddresses.add(tmpAddr);

		Intent tmpServiceIntent = new Intent(tmpApp, XNService.class);
		// Read before setupService, which may start the monitor thread. Null here means this
		// start's client is the first one, so it becomes sPushClient.
		boolean tmpFirst = staticField(XNTCPClient.class, "mMonitorThread") == null;
		XNService tmpService = Robolectric.setupService(XNService.class);
		if (tmpFirst)
			sPushClient = XNService.getTCPClient();
		// Registering this service's own binder lets the activity's bindService to XNService
		// connect to this instance.
		shadowOf(tmpApp).setComponentNameAndServiceForBindService(new ComponentName(tmpApp, XNService.class),
				tmpService.onBind(tmpServiceIntent));

		Intent tmpLaunch = tmpApp.getPackageManager().getLaunchIntentForPackage(tmpApp.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> tmpClass = (Class<? extends Activity>) Class.forName(tmpLaunch.getComponent().getClassName());
		// setup() drives create, start, postCreate, resume and visible, so the controller returned
		// holds a shown activity.
		ActivityController<? extends Activity> tmpController = Robolectric.buildActivity(tmpClass, tmpLaunch).setup();
		sRunning = tmpController;
		return tmpController;
	}

	/** The running activity's controller, for the host's pause and resume. */
	public static ActivityController<? extends Activity> running() {
		return sRunning;
	}

	/** The push client whose connection loop runs (the first started). */
	public static XNTCPClient pushClient() {
		return sPushClient;
	}

	/**
	 * A start is a new process: Robolectric keeps the app's static fields between runs, so they are
	 * set back to what a fresh process has.
	 */
	private static void newProcess() throws Exception {
		// Null is what these fields hold in a fresh process.
		for (String tmpName : new String[] { "mSingleton", "mAPPData" }) {
			Field tmpField = XNGlobal.class.getDeclaredField(tmpName);
			tmpField.setAccessible(true);
			tmpField.set(null, null);
		}
		Field tmpShare = XNGlobal.class.getDeclaredField("mShareObject");
		tmpShare.setAccessible(true);
		Dictionary<?, ?> tmpObjects = (Dictionary<?, ?>) tmpShare.get(null);
		// Each pass takes the first key of a new enumeration. The Dictionary type has no clear(),
		// and this avoids removing entries during a single enumeration.
		while (!tmpObjects.isEmpty())
			tmpObjects.remove(tmpObjects.keys().nextElement());
		endPushSocket();
	}

	/**
	 * The old process's end closes its push socket. XNTCPClient keeps its connection loop in static
	 * fields, run by the first instance's monitor thread, which Robolectric keeps between runs: here the
	 * loop is stopped and that instance's socket closed, so the monitor waits for the next StartSocket.
	 */
	private static void endPushSocket() throws Exception {
		// Null on the JVM's first start, when there is no earlier client to stop.
		if (sPushClient == null)
			return;
		sPushClient.StopSocket();
		Field tmpField = XNTCPClient.class.getDeclaredField("mSocket");
		tmpField.setAccessible(true);
		// Closing the socket makes a read blocked on it fail at once, so the loop does not wait
		// for data that never comes.
		Socket tmpSocket = (Socket) tmpField.get(sPushClient);
		if (tmpSocket != null)
			tmpSocket.close();
		// a monitor sleeping before a reconnect would not see the stop until it wakes
		Thread tmpMonitor = (Thread) staticField(XNTCPClient.class, "mMonitorThread");
		// Only a thread in a timed sleep or wait is interrupted; a thread that is running or
		// blocked on I/O is left alone.
		if (tmpMonitor.getState() == Thread.State.TIMED_WAITING)
			tmpMonitor.interrupt();
	}

	/**
	 * Reads a static field by reflection, even a private one. It throws NoSuchFieldException if
	 * aClass declares no such field.
	 */
	private static Object staticField(Class<?> aClass, String aName) throws Exception {
		Field tmpField = aClass.getDeclaredField(aName);
		tmpField.setAccessible(true);
		return tmpField.get(null);
	}

	/**
	 * The device's microphone: AudioRecord hears aSound and then silence, as fast as a microphone
	 * gives 8000 16-bit samples a second. Returns how many bytes it has given so far.
	 */
	public static AtomicInteger microphone(byte[] aSound) {
		AtomicInteger tmpHeard = new AtomicInteger();
		// The source is static for every AudioRecord in the run, so each call replaces the
		// previous microphone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] aBuffer, int aOffset, int aSize, boolean aBlocking) {
				try {
					// 8000 samples of 2 bytes make 16000 bytes a second. A 640-byte read therefore
					// sleeps 40 ms, and a 4000-byte sound takes 250 ms.
					Thread.sleep(aSize * 1000L / 16000);
				} catch (InterruptedException e) {
					// An interrupted read returns 0 bytes and leaves the counter unchanged.
					return 0;
				}
				// getAndAdd gives each read its own start offset. For example, with a 4000-byte
				// sound and 640-byte reads, the seventh read starts at 3840 and gets 160 sound
				// bytes followed by 480 zeros.
				int tmpAt = tmpHeard.getAndAdd(aSize);
				for (int i = 0; i < aSize; i++)
					aBuffer[aOffset + i] = tmpAt + i < aSound.length ? aSound[tmpAt + i] : 0;
				return aSize;
			}
		});
		// The counter also counts the silence, so a value of at least aSound.length means the
		// whole sound has been given.
		return tmpHeard;
	}

	/**
	 * The user opens a notification: its intent is sent, and the activity it names, which the
	 * manifest makes singleTask, gets it through onNewIntent when it is the one running.
	 */
	public static void open(Notification aNotice) throws Exception {
		aNotice.contentIntent.send();
		Application tmpApp = RuntimeEnvironment.getApplication();
		// Takes the intent that the pending intent's send started.
		Intent tmpIntent = shadowOf(tmpApp).getNextStartedActivity();
		ActivityInfo tmpInfo = tmpApp.getPackageManager().getActivityInfo(tmpIntent.getComponent(), 0);
		// For an activity-alias, targetActivity names the real class; otherwise name does.
		String tmpTarget = tmpInfo.targetActivity != null ? tmpInfo.targetActivity : tmpInfo.name;
		// Requires start() to have run, since sRunning is read here. Any other launch mode, or a
		// different target class, fails the run rather than faking delivery.
		if (tmpInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK || !tmpTarget.equals(sRunning.get().getClass().getName()))
			throw new AssertionError("the notification starts " + tmpTarget + ", not the running activity");
		// Delivers the intent through onNewIntent to the existing instance, as singleTask does on
		// a device.
		sRunning.newIntent(tmpIntent);
	}

	/**
	 * Starts the tracking server's stand-in (stubs/xnserver.py) with the data file the run gives,
	 * and waits until it answers on port 80.
	 */
	public static Process startServer(File aData) throws Exception {
		// The target directory holds the server's log, which the error below points to.
		new File("target").mkdirs();
		Process tmpServer = new ProcessBuilder("python3", "stubs/xnserver.py", aData.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/xnserver.log")).start();
		// Polls for up to 10 seconds, 100 ms apart, and stops early if the process exits.
		long tmpEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < tmpEnd && tmpServer.isAlive()) {
			// A successful connect means the server is listening; the probe socket is closed by
			// the try block.
			try (Socket tmpSocket = new Socket("127.0.0.1", 80)) {
				return tmpServer;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		// Kills a server that never answered so it does not outlive the run.
		tmpServer.destroy();
		throw new IllegalStateException("xnserver did not start, see target/xnserver.log");
	}

	/** Lets the main looper run the worker threads' messages until the condition holds. */
	public static boolean waitFor(BooleanSupplier aCondition, long aMillis) throws InterruptedException {
		long tmpEnd = System.currentTimeMillis() + aMillis;
		while (true) {
			// idle() runs every message already queued on the main looper, including those that
			// worker threads posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (aCondition.getAsBoolean())
				return true;
			// The condition is checked before the deadline, so even aMillis of 0 checks it once.
			if (System.currentTimeMillis() > tmpEnd)
				return false;
			// The sleep gives worker threads time to post more messages.
			Thread.sleep(50);
		}
	}

	/** The shown views of a screen, one line each: id, class and text. */
	public static String screen(View aView) {
		StringBuilder tmpOut = new StringBuilder();
		dump(aView, 0, tmpOut);
		return tmpOut.toString();
	}

	private static void dump(View aView, int aDepth, StringBuilder aOut) {
		// An invisible or gone view is skipped with its whole subtree.
		if (aView.getVisibility() != View.VISIBLE)
			return;
		// Only ids in the app's own resource package (top byte 0x7f) get an entry name. Framework
		// ids and generated ids print as empty.
		String tmpId = aView.getId() > 0 && (aView.getId() >>> 24) == 0x7f
				? aView.getResources().getResourceEntryName(aView.getId()) : "";
		String tmpText = "";
		if (aView instanceof TextView) {
			TextView tmpView = (TextView) aView;
			// Non-empty text wins over the hint. Empty text with a null hint gives an empty
			// string.
			tmpText = tmpView.getText().length() > 0 ? "\"" + tmpView.getText() + "\""
					: (tmpView.getHint() != null ? "hint \"" + tmpView.getHint() + "\"" : "");
		}
		// A view with neither id nor text prints no line, but its children are still visited at
		// depth plus one. Indentation therefore shows the true nesting.
		if (!tmpId.isEmpty() || !tmpText.isEmpty())
			aOut.append("  ".repeat(aDepth)).append(aView.getClass().getSimpleName()).append(' ')
					.append(tmpId).append(' ').append(tmpText).append('\n');
		if (aView instanceof ViewGroup) {
			ViewGroup tmpGroup = (ViewGroup) aView;
			for (int i = 0; i < tmpGroup.getChildCount(); i++)
				dump(tmpGroup.getChildAt(i), aDepth + 1, aOut);
		}
	}
}
