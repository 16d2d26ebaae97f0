/*
 * Runs vehicle control requests on a background thread, chosen by mCmd: the id of the last clicked
 * view, or 0 for the initial fence fetch. Anti-theft buttons call XNWebUtil.setProtect; power
 * buttons call setRelay in main mode, or otherwise set the status of the fetched fence and send it
 * through setFence. Each request posts its Boolean result under the button id, and onHandleMessage
 * turns that into a named success or failure notice.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNControlFragment extends XNBaseFragment {
	/**
	 * Written by onClick on the UI thread and read by onRunnable on the worker, so it must be set
	 * before the thread starts.
	 */
	private int mCmd = 0;
	/**
	 * Fetched when the view is created and reused by power requests outside main mode.
	 */
	private XNCommon.XNFenceData mFenceData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_control, container, false);

		ImageView tmpOff = (ImageView) mView.findViewById(R.id.control_poweroff);
		ImageView tmpOn = (ImageView) mView.findViewById(R.id.control_poweron);

		mView.findViewById(R.id.control_antioff).setOnClickListener(this);
		mView.findViewById(R.id.control_antion).setOnClickListener(this);
		mView.findViewById(R.id.control_alarm).setOnClickListener(this);

		// In this mode the power buttons get no listener and are disabled, and their label is
		// hidden.
		if (XNGlobal.isKammu()) {
			mView.findViewById(R.id.control_powertext).setVisibility(View.GONE);
			tmpOn.setEnabled(false);
			tmpOff.setEnabled(false);
		} else {
			tmpOn.setOnClickListener(this);
			tmpOff.setOnClickListener(this);

			if (!XNGlobal.isMain()) {
				tmpOn.setImageResource(R.drawable.control_poweron);
				tmpOff.setImageResource(R.drawable.control_poweroff);
			}
		}

		mCmd = 0;
		new Thread(mRunnable).start();

		return mView;
	}

	@Override
	public void onClick(View v) {
		mCmd = v.getId();
		// Alarm opens another module instead of sending a request.
		if (mCmd == R.id.control_alarm) {
			XNGlobal.loadModule("Alarm", XNAlarmFragment.class, null);
		} else {
			// Outside main mode a power-on click starts no request.
			if (XNGlobal.isMain() || mCmd != R.id.control_poweron) {
				new Thread(mRunnable).start();
			}
		}
	}

	@Override
	protected void onRunnable() {
		switch (mCmd) {
		// The initial fetch posts no message, so no notice is shown for it.
		case 0:
			mFenceData = XNWebUtil.getFence();
			break;
		case R.id.control_antioff:
			mHandler.sendMessage(Message.obtain(mHandler, mCmd, XNWebUtil.setProtect(false)));
			break;
		case R.id.control_antion:
			mHandler.sendMessage(Message.obtain(mHandler, mCmd, XNWebUtil.setProtect(true)));
			break;
		case R.id.control_poweroff:
			if (XNGlobal.isMain()) {
				mHandler.sendMessage(Message.obtain(mHandler, mCmd, XNWebUtil.setRelay(false)));
			} else {
				// Without a fetched fence a default one is built, so a power-off can still be sent
				// with status false.
				if (mFenceData == null)
					mFenceData = new XNCommon.XNFenceData("0.0", "0.0", 0, false);
				mFenceData.Status = false;
				mHandler.sendMessage(Message.obtain(mHandler, mCmd, XNWebUtil.setFence(mFenceData)));
			}
			break;
		case R.id.control_poweron:
			if (XNGlobal.isMain()) {
				mHandler.sendMessage(Message.obtain(mHandler, mCmd, XNWebUtil.setRelay(true)));
			} else {
				mFenceData.Status = true;
				mHandler.sendMessage(Message.obtain(mHandler, mCmd, XNWebUtil.setFence(mFenceData)));
			}
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		String tmpmsg = XNGlobal.getString(R.string.string_webutil_failed);
		// obj is the Boolean from the request; the notice reads as the button's label, a space,
		// then the success or failure text.
		if ((Boolean) msg.obj)
			tmpmsg = XNGlobal.getString(R.string.string_webutil_success);
		String tmpName = "";
		// An unknown what leaves the name empty, so only the result text is shown.
		switch (msg.what) {
		case R.id.control_antioff:
			tmpName = XNGlobal.getString(R.string.string_control_antioff);
			break;
		case R.id.control_antion:
			tmpName = XNGlobal.getString(R.string.string_control_antion);
			break;
		case R.id.control_poweroff:
			tmpName = XNGlobal.getString(R.string.string_control_poweroff);
			break;
		case R.id.control_poweron:
			tmpName = XNGlobal.getString(R.string.string_control_poweron);
			break;
		}
		XNGlobal.show(tmpName + " " + tmpmsg);
	}
}
