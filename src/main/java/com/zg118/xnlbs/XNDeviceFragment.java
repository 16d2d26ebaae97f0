/*
 * Lists devices: a background thread loads them with XNWebUtil.getDevices and sends message 100,
 * whose handling builds an XNDeviceAdapter before the superclass handles the same message. Tapping
 * a row makes that device current through XNGlobal.setDevice, sends message 100 to the main
 * activity's handler and goes back.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNDeviceAdapter;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNDeviceFragment extends XNListviewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mTextMessage.setText(XNGlobal.getString(R.string.device_notfind));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with a negative id are ignored.
				if (id >= 0) {
					XNGlobal.setDevice((XNCommon.XNDeviceData) parent.getItemAtPosition(position));
					XNGlobal.getMainActivity().getHandler().sendEmptyMessage(100);
					XNGlobal.goBack();
				}
			}
		});
		new Thread(mRunnable).start();

		return mView;
	}

	@Override
	public void onRunnable() {
		mListData = XNWebUtil.getDevices();
		mHandler.sendEmptyMessage(100);
	}

	@Override
	public void onHandleMessage(Message msg) {
		// The adapter is replaced on each load, before super.onHandleMessage runs.
		if (msg.what == 100)
			mListAdapter = new XNDeviceAdapter(mListData, getActivity());

		super.onHandleMessage(msg);
	}
}
