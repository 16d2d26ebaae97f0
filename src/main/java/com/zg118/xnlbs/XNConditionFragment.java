/*
 * Shows vehicle condition data: a background thread fetches a list of OBD entries with
 * XNWebUtil.getCarHardware and sends message 3. Handling message 3 puts the first entry's
 * description into the health text, shows the remaining entries in the list, and starts the gauge
 * animation. The animation is a one-shot timer task that steps a rotation angle upward and posts
 * rotated copies of four indicator drawables as messages 101 to 104, one ImageView each. mTimer is
 * shared by drawIndicator and onStop, which cancels it.
 */
package com.zg118.xnlbs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNConditionAdapter;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XNConditionFragment extends XNBaseFragment {
	private Timer mTimer;
	/**
	 * Target angles in degrees for the four gauges; each needle is redrawn while the step count is
	 * below its value, so a value of 0 leaves that needle untouched.
	 */
	private int mIndicatorValue1;
	private int mIndicatorValue2;
	private int mIndicatorValue3;
	private int mIndicatorValue4;

	private ListView mConditionlist;
	/**
	 * Filled on the worker thread; its first entry is removed once its description is shown, so
	 * the adapter holds only the rest.
	 */
	private List<XNCommon.XNOBDData> mCondition;
	private XNConditionAdapter mConditionAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_condition, container, false);
		mConditionlist = (ListView) mView.findViewById(R.id.lvCondition);
		// The network fetch runs off the UI thread; its result comes back as message 3.
		new Thread(mRunnable).start();

		return mView;
	}

	@Override
	public void onRunnable() {
		mCondition = XNWebUtil.getCarHardware();
		mHandler.sendEmptyMessage(3);
	}

	@Override
	public void onStop() {
		if (mTimer != null) {
			// A cancelled Timer can no longer schedule tasks, so it is dropped here and
			// drawIndicator builds a new one.
			mTimer.cancel();
			mTimer = null;
		}
		super.onStop();
	}

	@SuppressWarnings("unused")
	@Override
	public void onHandleMessage(Message msg) {
		try {
			Bitmap tmpBitmap;
			ImageView tmpView;
			switch (msg.what) {
			// Entry 0 feeds the health line; an empty or null list throws here, and the catch
			// below ends handling before the list is set.
			case 3:
				((TextView) mView.findViewById(R.id.condition_fraction)).setText(String.format(XNGlobal.getString(R.string.condition_health), mCondition.get(0).obddescription));
				mCondition.remove(0);

				// A new adapter is built for each fetch over the trimmed list.
				mConditionAdapter = new XNConditionAdapter(mCondition, getActivity());
				mConditionlist.setAdapter(mConditionAdapter);
				mConditionAdapter.notifyDataSetChanged();

				drawIndicator();
				break;
			case 101:
				// Messages 101 to 104 each carry a rotated bitmap in obj for one gauge.
				tmpBitmap = (Bitmap) msg.obj;
				tmpView = (ImageView) mView.findViewById(R.id.condition_speed_indicator);
				tmpView.setImageBitmap(tmpBitmap);
				break;
			case 102:
				tmpBitmap = (Bitmap) msg.obj;
				tmpView = (ImageView) mView.findViewById(R.id.condition_voltage_indicator);
				tmpView.setImageBitmap(tmpBitmap);
				break;
			case 103:
				tmpBitmap = (Bitmap) msg.obj;
				tmpView = (ImageView) mView.findViewById(R.id.condition_engine_indicator1);
				tmpView.setImageBitmap(tmpBitmap);
				break;
			case 104:
				tmpBitmap = (Bitmap) msg.obj;
				tmpView = (ImageView) mView.findViewById(R.id.condition_engine_indicator2);
				tmpView.setImageBitmap(tmpBitmap);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules one run 100 ms later on the shared timer; each task keeps its own angle starting
	 * at 0, so a repeated call redraws the needles from zero.
	 */
	public void drawIndicator() {
		if (mTimer == null)
			mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			private int mRotate = 0;

			public void run() {
				Matrix matrix = new Matrix();
				Bitmap bitmap;
				try {
					// Read on the timer thread; if the fragment is detached, getActivity returns
					// null and the catch ends the animation.
					Resources tmpResources = getActivity().getResources();

					// Steps one degree at a time until past every target; e.g. targets 90 and 45
					// give 90 steps, with the first needle drawn at angles 1 to 89 and the second
					// at 1 to 44.
					while (mRotate < mIndicatorValue1 || mRotate < mIndicatorValue2 || mRotate < mIndicatorValue3 || mRotate < mIndicatorValue4) {
						mRotate++;
						matrix.setRotate(mRotate);

						if (mRotate < mIndicatorValue1) {
							// Each step decodes the drawable again and rotates it by the current
							// angle with filtering; the new bitmap goes to the UI thread inside
							// the message.
							bitmap = BitmapFactory.decodeResource(tmpResources, R.drawable.condition_speed_indicator);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							mHandler.sendMessage(Message.obtain(mHandler, 101, bitmap));
						}
						if (mRotate < mIndicatorValue2) {
							bitmap = BitmapFactory.decodeResource(tmpResources, R.drawable.condition_voltage_indicator);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							mHandler.sendMessage(Message.obtain(mHandler, 102, bitmap));
						}
						if (mRotate < mIndicatorValue3) {
							bitmap = BitmapFactory.decodeResource(tmpResources, R.drawable.condition_engine_indicator);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							mHandler.sendMessage(Message.obtain(mHandler, 103, bitmap));
						}
						if (mRotate < mIndicatorValue4) {
							// The two engine gauges share one drawable and differ only in target
							// and view.
							bitmap = BitmapFactory.decodeResource(tmpResources, R.drawable.condition_engine_indicator);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							mHandler.sendMessage(Message.obtain(mHandler, 104, bitmap));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}
}
