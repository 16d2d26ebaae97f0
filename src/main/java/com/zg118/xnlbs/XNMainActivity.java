/*
 * Hosts the app's screens as modules loaded through XNGlobal, starting with the login module.
 * Startup wires the bottom-bar buttons, initialises XNGlobal and asks for a location fix; mHandler
 * turns that fix into a reverse-geocode request and then shows the resulting address. Clicks on
 * the bottom bar either load a module or toggle the device's GPS sharing on a worker thread, which
 * reports back to mHandler. The service is bound in onStart and unbound in onDestroy with the same
 * connection object held by XNGlobal.
 */
package com.zg118.xnlbs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zg118.dytechtracking.R;
import com.zg118.service.XNService;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNMainActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Created with the activity on the main thread, so the worker threads below can post to it and
	 * the view updates run on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Message 100 redraws the share icon from the current GpsOn flag. It does not
				// check whether the server call that preceded it succeeded.
				findViewById(R.id.main_carshow).setBackgroundResource(XNGlobal.getDevice().GpsOn ? R.drawable.share_show : R.drawable.share_hide);
				break;
			case XNGlobal.MSG_MAPRESTULT_ADDR:
				ReverseGeoCodeResult tmpInfo = (ReverseGeoCodeResult) msg.obj;
				TextView tmpText = (TextView) findViewById(R.id.main_addrinfo); // 逆地址编码
				tmpText.setText(tmpInfo.getAddress());
				break;
			case XNGlobal.MSG_MAPRESTULT_LOCATION:
				BDLocation tmpLocation = (BDLocation) msg.obj;
				// Passes this same handler along, so the geocode reply can come back here as the
				// address case above.
				XNGlobal.mapGeocode(new LatLng(tmpLocation.getLatitude(), tmpLocation.getLongitude()),mHandler);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("MainActivity--->onCreate");
		
		PackageManager pm = getPackageManager();
		try {
			ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
			ai.labelRes = R.string.abort_postok;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		// Must come before setContentView; requesting a window feature after content is set makes
		// Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.activity_main);
		
		findViewById(R.id.main_head).setVisibility(View.GONE);
		findViewById(R.id.main_bottom).setVisibility(View.GONE);
		findViewById(R.id.main_help).setOnClickListener(this);
		findViewById(R.id.main_plate).setOnClickListener(this);
		findViewById(R.id.main_home).setOnClickListener(this);
		findViewById(R.id.main_setup).setOnClickListener(this);
		findViewById(R.id.main_stroke).setOnClickListener(this);
		findViewById(R.id.main_carinfo).setOnClickListener(this);
		findViewById(R.id.main_carshow).setOnClickListener(this);
		
		XNGlobal.initGlobal(this);
		
		XNGlobal.mapRequestLocation(mHandler);
		
		// The login module is the first screen; it is the only load here that passes the argument
		// "1".
		XNGlobal.loadModule("Login", XNLoginFragment.class, "1");
	}
	
	
	/**
	 * For the back key, super is not called, so the activity's default back handling (finishing)
	 * never runs. Navigation is left to XNGlobal or the map-select handler, and the method returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When a handler is stored under "mapSelectHandler", back is forwarded to it as
			// message 100 instead of popping a module.
			Handler tmpHandler = (Handler) XNGlobal.getShareObject("mapSelectHandler");
			if (tmpHandler==null) 
				XNGlobal.goBack();
			else {
				tmpHandler.sendEmptyMessage(100);
			}
			
			flag = false;
		} else {
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A touch-up that no child consumed collapses any open dropdown. On the login layout both
		// arrow buttons go back to tag "0" with the down icon; otherwise main_list is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (findViewById(R.id.lg_userlist) != null) {
				findViewById(R.id.lg_userlist).setVisibility(View.GONE);
				findViewById(R.id.lg_downuser).setTag("0");
				((ImageButton) findViewById(R.id.lg_downuser)).setImageResource(R.drawable.login_down);
				findViewById(R.id.lg_downserver).setTag("0");
				((ImageButton) findViewById(R.id.lg_downserver)).setImageResource(R.drawable.login_down);
			} else if (findViewById(R.id.main_list) != null) {
				findViewById(R.id.main_list).setVisibility(View.GONE);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_plate:		
			// Single-user accounts get a notice instead of the device list.
			if (XNGlobal.isSingleUser()) {
				XNGlobal.show(R.string.main_personalaccount);
			} else
				XNGlobal.loadModule("Device", XNDeviceFragment.class, null);
			break;
		case R.id.main_carinfo:
			// An empty MAC id means no device is selected, so the car-info module is not loaded.
			if (!XNGlobal.getDeviceMacid().isEmpty())
				XNGlobal.loadModule("Carinfo", XNCarInfoFragment.class, null);
			else
				XNGlobal.showMsgCC();				
			break;
		case R.id.main_carshow: // 是否存在设备
			if (XNGlobal.isNotExistDevice()) {
				XNGlobal.showMsgCC();
				return;
			}
			
			// Turning sharing off needs confirmation, while turning it on does not; both paths run
			// the same worker. The flag is flipped only when setGPSState returns true. For
			// example, GpsOn true, confirmed, call succeeds gives false, so the icon becomes
			// share_hide.
			if (XNGlobal.getDevice().GpsOn) {
				XNGlobal.showDialog(XNGlobal.getString(R.string.main_gpshide), new OnClickListener() {
					public void onClick(View arg0) {
						new Thread() {
							public void run() {
								// The flag is read when the thread runs, not at click time.
								boolean tmpgps = XNGlobal.getDevice().GpsOn;
								if (XNWebUtil.setGPSState(!tmpgps)) {
									XNGlobal.getDevice().GpsOn = !tmpgps;
								}
								mHandler.sendEmptyMessage(100);
							}
						}.start();
					}
				});
			} else {
				new Thread() {
					public void run() {
						boolean tmpgps = XNGlobal.getDevice().GpsOn;
						if (XNWebUtil.setGPSState(!tmpgps)) {
							XNGlobal.getDevice().GpsOn = !tmpgps;
						}
						mHandler.sendEmptyMessage(100);
					}
				}.start();
			}

			break;
		case R.id.main_home:
			XNGlobal.loadModule("Home", XNGlobal.getVerClass(), null);
			break;
		case R.id.main_stroke:
			XNGlobal.loadModule("Stroke", XNStrokeFragment.class, null);
			break;
		case R.id.main_setup:
			XNGlobal.loadModule("Abort", XNAbortFragment.class, null);
			break;
		case R.id.dialog_confirm:  //点击“确定”以后，调到手机home界面
			// Sends the user to the launcher's home screen without finishing this activity.
			Intent intent= new Intent(   Intent.ACTION_MAIN );
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void onStart() {
		super.onStart();
		
		// onDestroy passes this same connection object to unbindService.
		bindService(new Intent(this, XNService.class),XNGlobal.getXNGlobal().getConnection(), BIND_AUTO_CREATE);
		
		
		
	}

	public void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);
		if (!XNGlobal.isLogin())
			return;
		
		// Only reached when logged in. The extra is split on commas: "a,b,c" gives 3 parts and
		// opens Alarm, while "a,b" or "a" opens Center. Without the extra, nothing is loaded.
		String tmpNotification =  intent.getStringExtra("Notification");
		if (tmpNotification!=null) {
			String[] tmpInfo = tmpNotification.split(","); 
			if (tmpInfo.length > 2) 
				XNGlobal.loadModule("Alarm",XNAlarmFragment.class, null);
			else 
				XNGlobal.loadModule("Center",XNCenterFragment.class, null);
		}
	}
			
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		// ends the bindings that onStart made
		unbindService(XNGlobal.getXNGlobal().getConnection());
		super.onDestroy();
	}
	
	/**
	 * Lets other code post messages to the handler above, such as message 100 for an icon refresh.
	 */
	public Handler getHandler() {
		return mHandler;
	}
}
