package com.zg118.xnlbs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zg118.service.XNService;
import com.zg118.xnlbs.common.XNGlobal;

/**
 * Does the host's part of a run, as Android would on a device: the GPS fix and the address the
 * platform geocoder knows for it, creating and binding XNService, and starting the launcher
 * activity that the manifest names.
 */
public class XNHost {
	public static final double FIX_LAT = 22.5431;
	public static final double FIX_LNG = 114.0579;
	public static final String FIX_ADDR = "1 Shennan Road, Futian, Shenzhen";

	public static ActivityController<? extends Activity> start() throws Exception {
		newProcess();
		Application tmpApp = RuntimeEnvironment.getApplication();
		shadowOf(tmpApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);

		Location tmpFix = new Location(LocationManager.GPS_PROVIDER);
		tmpFix.setLatitude(FIX_LAT);
		tmpFix.setLongitude(FIX_LNG);
		tmpFix.setTime(System.currentTimeMillis());
		LocationManager tmpLm = (LocationManager) tmpApp.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(tmpLm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(tmpLm).simulateLocation(tmpFix);

		Address tmpAddr = new Address(Locale.getDefault());
		tmpAddr.setLatitude(FIX_LAT);
		tmpAddr.setLongitude(FIX_LNG);
		tmpAddr.setAddressLine(0, FIX_ADDR);
		tmpAddr.setAdminArea("Guangdong");
		tmpAddr.setLocality("Shenzhen");
		tmpAddr.setSubLocality("Futian");
		XNHostGeocoder.sAddresses.clear();
		XNHostGeocoder.sAddresses.add(tmpAddr);

		Intent tmpServiceIntent = new Intent(tmpApp, XNService.class);
		XNService tmpService = Robolectric.setupService(XNService.class);
		shadowOf(tmpApp).setComponentNameAndServiceForBindService(new ComponentName(tmpApp, XNService.class),
				tmpService.onBind(tmpServiceIntent));

		Intent tmpLaunch = tmpApp.getPackageManager().getLaunchIntentForPackage(tmpApp.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> tmpClass = (Class<? extends Activity>) Class.forName(tmpLaunch.getComponent().getClassName());
		ActivityController<? extends Activity> tmpController = Robolectric.buildActivity(tmpClass, tmpLaunch).setup();
		return tmpController;
	}

	/**
	 * A start is a new process: Robolectric keeps the app's static fields between runs, so they are
	 * set back to what a fresh process has.
	 */
	private static void newProcess() throws Exception {
		for (String tmpName : new String[] { "mSingleton", "mAPPData" }) {
			Field tmpField = XNGlobal.class.getDeclaredField(tmpName);
			tmpField.setAccessible(true);
			tmpField.set(null, null);
		}
		Field tmpShare = XNGlobal.class.getDeclaredField("mShareObject");
		tmpShare.setAccessible(true);
		Dictionary<?, ?> tmpObjects = (Dictionary<?, ?>) tmpShare.get(null);
		while (!tmpObjects.isEmpty())
			tmpObjects.remove(tmpObjects.keys().nextElement());
	}

	/**
	 * Starts the tracking server's stand-in (stubs/xnserver.py) with the data file the run gives,
	 * and waits until it answers on port 80.
	 */
	public static Process startServer(File aData) throws Exception {
		new File("target").mkdirs();
		Process tmpServer = new ProcessBuilder("python3", "stubs/xnserver.py", aData.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/xnserver.log")).start();
		long tmpEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < tmpEnd && tmpServer.isAlive()) {
			try (Socket tmpSocket = new Socket("127.0.0.1", 80)) {
				return tmpServer;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		tmpServer.destroy();
		throw new IllegalStateException("xnserver did not start, see target/xnserver.log");
	}

	/** Lets the main looper run the worker threads' messages until the condition holds. */
	public static boolean waitFor(BooleanSupplier aCondition, long aMillis) throws InterruptedException {
		long tmpEnd = System.currentTimeMillis() + aMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (aCondition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > tmpEnd)
				return false;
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
		if (aView.getVisibility() != View.VISIBLE)
			return;
		String tmpId = aView.getId() > 0 && (aView.getId() >>> 24) == 0x7f
				? aView.getResources().getResourceEntryName(aView.getId()) : "";
		String tmpText = "";
		if (aView instanceof TextView) {
			TextView tmpView = (TextView) aView;
			tmpText = tmpView.getText().length() > 0 ? "\"" + tmpView.getText() + "\""
					: (tmpView.getHint() != null ? "hint \"" + tmpView.getHint() + "\"" : "");
		}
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
