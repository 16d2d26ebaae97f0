/*
 * Alarm list screen built on XNListviewFragment. onRunnable fetches up to 50 alarms through
 * XNWebUtil and posts message 100, and onHandleMessage then builds an adapter from mListData
 * before handing the message to the base class. The main_swap button asks for confirmation, clears
 * the alarms on a background thread, and reloads the list only if the clear succeeded. onDestroy
 * hides main_swap again.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNAlarmAdapter;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNAlarmFragment extends XNListviewFragment {

	public XNAlarmFragment() {
		super();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		mTextMessage.setText(XNGlobal.getString(R.string.str_alarm_info));
		
		View tmpView = inflater.inflate(R.layout.item_alarm, null);
		// Adds the fixed header row from item_alarm above the alarm entries.
		mListView.addHeaderView(tmpView);
		
		return mView;
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first, and only main_swap gets the extra clear
		// dialog.
		super.onClick(v);
		if (v.getId() == R.id.main_swap) {

			XNGlobal.showDialog(
					XNGlobal.getString(R.string.str_alarm_title),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								
							new Thread(new Runnable() {

								@Override
								public void run() {
									// 清空记录
									if (XNWebUtil.setAlarmStatus("", "")) {
										// 更新报警记录
										mListData = XNWebUtil.getAlarm(50, "");
										// Posting message 100 lets the adapter be rebuilt from the
										// reloaded list on the handler's thread.
										mHandler.sendEmptyMessage(100);
									}
								}

							}).start();
						}

					});

		}
	}
	/**
	 * 初始化数据
	 */
	@Override
	public void onRunnable() {	
		mListData = XNWebUtil.getAlarm(50, "");
		mHandler.sendEmptyMessage(100);
	}

	@Override
	public void onHandleMessage(Message msg) {
		
		if (msg.what == 100) {
			// The adapter is rebuilt from the latest mListData before the base class processes
			// message 100.
			mListAdapter = new XNAlarmAdapter(mListData, getActivity());
		}
		
		super.onHandleMessage(msg);
	}
	
	@Override
	public void onDestroy() {
		
		// main_swap belongs to the activity layout, so it must be hidden again when this fragment
		// ends.
		View tmpView = getActivity().findViewById(R.id.main_swap);
		tmpView.setVisibility(View.GONE);
		
		super.onDestroy();
	}
	
}
