/*
 * Shows a tracked position on a local HTML map and, unless polling is off, refreshes it every five
 * seconds. A Timer task starts mRunnable on a new thread, onRunnable posts XNWebUtil.getLocation()
 * as message 100, and onHandleMessage pushes that point into the page and schedules the next task,
 * so each poll arms the one after it. mStop gates rescheduling; onPause forces it on and parks its
 * old value in the static mReset, which onResume restores.
 */
package com.zg118.xnlbs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNJSInterface;
import com.zg118.xnlbs.common.XNWebUtil;

import java.util.Timer;
import java.util.TimerTask;

public class XNGMonitorFragment extends XNBaseFragment {
	private WebView mWebView;
	private static final String MAPURL = "file:///android_asset/mapv3.html";
	protected boolean mStop = false;
	protected Timer mTimerShare = null;
	// the poll the timer holds, cancelled when another is scheduled
	private TimerTask mTimerTask = null;
	/**
	 * Static, so the saved stop state is shared by every instance of this fragment, not kept per
	 * instance.
	 */
	private static boolean mReset = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_gmonitor, container, false);
		
		// A non-null mParam turns polling off: mStop blocks rescheduling in onHandleMessage, and
		// mReset makes onResume keep it off.
		mStop = mParam != null;
		mReset = mParam != null;

		mWebView = (WebView) mView.findViewById(R.id.gWebView);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new XNJSInterface(), "android");
		mWebView.loadUrl(MAPURL);
		
		// Created here and cancelled in onDestroy; onResume and onHandleMessage both schedule on
		// it, so they depend on this having run first.
		mTimerShare = new Timer();

		return mView;
	}
	
	@Override
	public void onDestroy() {
		mTimerShare.cancel();
		mTimerShare = null;
		
		super.onDestroy();
	}
	

	@Override
	public void onRunnable() {	
			mHandler.sendMessage(Message.obtain(null,100, XNWebUtil.getLocation()));
	}


	@Override
	public void onHandleMessage(Message msg) {
		try {
			if (msg.what == 100) {
				XNCommon.XNLocationData tmpData = (XNCommon.XNLocationData) msg.obj;
				if (tmpData != null) {
					String centerURL = String.format(
							"javascript:centerAt(%s, %s, \"%s\")",
							String.valueOf(tmpData.point.latitude),
							String.valueOf(tmpData.point.longitude),
							escapeJs(String.format(
									"{'Speed':'%s','Time':'%s','Address':'%s'}",
									escapeJs(tmpData.getSpeed()),
									escapeJs(tmpData.gpstime),
									escapeJs(tmpData.title))));
					mWebView.loadUrl(centerURL);
				}
				if (!mStop) {
					// Each scheduling site cancels the previous task first, so at most one poll is
					// queued on the timer at a time.
					if (mTimerTask != null)
						mTimerTask.cancel();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							new Thread(XNGMonitorFragment.this.mRunnable).start();
						}
					};
					mTimerShare.schedule(mTimerTask, 5000);
				}
			}
		
			if (msg.what == 101) {
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String escapeJs(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the polling state that onPause saved, and restarts the chain at once with zero
		// delay, in place of a poll still queued.
		mStop = mReset;
		if (!mStop) {
			if (mTimerTask != null)
				mTimerTask.cancel();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					new Thread(XNGMonitorFragment.this.mRunnable).start();
				}
			};
			mTimerShare.schedule(mTimerTask, 0);
		}
		
		if (mParam != null) {
			mHandler.sendEmptyMessage(101);
		}
	}

	@Override
	public void onPause() {		
		mReset = mStop;
		// Forcing mStop keeps the next message 100 from scheduling another poll while paused; a
		// task already queued on the timer still fires.
		mStop = true;
		
		super.onPause();
	}

}
