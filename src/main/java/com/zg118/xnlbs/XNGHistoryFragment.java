/*
 * Replays a vehicle's location history on a map page loaded from app assets into a WebView with
 * JavaScript enabled. On creation a date dialog is shown through message 102; confirming it
 * fetches the history on a background thread for the chosen day between the begin and end wheel
 * times, and message 100 draws the whole track and starts playback. Playback is a chain of single
 * 1000 ms timer ticks: each posts message 101, which centers the map on the next point, moves the
 * seek bar and schedules the next tick while mStop is false. mStop is the one pause flag, set by
 * the play button, seek bar dragging, onPause and reaching the end.
 */
package com.zg118.xnlbs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCalendarPickerView;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNDateDialog;
import com.zg118.xnlbs.common.XNDateUtil;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNJSInterface;
import com.zg118.xnlbs.common.XNNumericWheelAdapter;
import com.zg118.xnlbs.common.XNWebUtil;
import com.zg118.xnlbs.common.XNWheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class XNGHistoryFragment extends XNBaseFragment implements XNDateDialog.onCallBackInterface, SeekBar.OnSeekBarChangeListener {
	/**
	 * Local page that the later javascript: URLs for drawlines and centerAt are run against.
	 */
	private final static String MAPURL = "file:///android_asset/mapv3.html";

	/**
	 * Static, so shared across instances: onPause saves mStop here and onResume restores it.
	 */
	private static boolean mReset = true;
	private boolean mStop = false;

	private WebView mWebView = null;
	private Timer mTimerShare = null;
	// the tick the timer holds, cancelled when another is scheduled
	private TimerTask mTimerTask = null;

	private ImageView mPlay;

	/**
	 * Set by message 100; the seek bar's progress is an index into it.
	 */
	private ArrayList<XNCommon.XNLocationData> mHistoryList; // 位置历史
	private SeekBar mSeekBar;
	/**
	 * Only the date part of each is used; the times come from the wheels.
	 */
	private Date mBDate, mEDate;

	private AlertDialog mDialog;
	private XNCalendarPickerView mDialogView;
	/**
	 * The wheels start at 0, so each current item equals the hour or minute it shows.
	 */
	private XNWheelView mHourbegin, mMinutebegin;
	private XNWheelView mHourend, mMinuteend;

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.map_play) {
			// Toggles playback; resuming schedules the next tick at once.
			mStop = !mStop;
			if (!mStop)
				doPlay();
			// Shows the play icon while stopped and the stop icon while playing.
			mPlay.setImageResource(mStop ? R.drawable.locate_play : R.drawable.locate_stop);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_ghistory, container, false);

		mWebView = (WebView) mView.findViewById(R.id.gMap);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient());
		// Exposes an XNJSInterface to the page's scripts under the name android.
		mWebView.addJavascriptInterface(new XNJSInterface(), "android");
		mWebView.loadUrl(MAPURL);

		mView.findViewById(R.id.map_play).setOnClickListener(this);

		// One timer serves all playback ticks; each doPlay schedules a single tick. A timer of an
		// earlier view of this fragment is ended first.
		if (mTimerShare != null)
			mTimerShare.cancel();
		mTimerShare = new Timer();

		View tmpDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog, null, false);
		mHourbegin = (XNWheelView) tmpDialogView.findViewById(R.id.hourbegin);
		mMinutebegin = (XNWheelView) tmpDialogView.findViewById(R.id.minutebegin);
		mHourend = (XNWheelView) tmpDialogView.findViewById(R.id.hourend);
		mMinuteend = (XNWheelView) tmpDialogView.findViewById(R.id.minuteend);

		mHourbegin.setAdapter(new XNNumericWheelAdapter(0, 23, "%02d"));
		mMinutebegin.setAdapter(new XNNumericWheelAdapter(0, 59, "%02d"));
		mHourend.setAdapter(new XNNumericWheelAdapter(0, 23, "%02d"));
		mMinuteend.setAdapter(new XNNumericWheelAdapter(0, 59, "%02d"));
		mHourbegin.setCurrentItem(0);
		mMinutebegin.setCurrentItem(0);
		// The defaults 00:00 to 23:59 cover a whole day.
		mHourend.setCurrentItem(23);
		mMinuteend.setCurrentItem(59);

		mDialogView = (XNCalendarPickerView) tmpDialogView.findViewById(R.id.calendar_view);
		mDialogView.init(XNDateUtil.addDayOfMonth(new Date(), -1, false), new Date());
		mDialog = new AlertDialog.Builder(getActivity()).setTitle(XNGlobal.getString(R.string.monitor_selectdate)).setView(tmpDialogView)
				.setNeutralButton(XNGlobal.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Begin and end take the same selected day, so the range is that day
						// between the two wheel times.
						mStop = false;
						mBDate = mDialogView.getSelectedDate();
						mEDate = mDialogView.getSelectedDate();
						new Thread(mRunnable).start();
					}
				}).setNegativeButton(XNGlobal.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();

		mSeekBar = (SeekBar) mView.findViewById(R.id.map_seebar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setEnabled(false);
		// Seeking and play stay disabled until history arrives.
		mSeekBar.setMax(0);

		mPlay = (ImageView) mView.findViewById(R.id.map_play);
		mPlay.setEnabled(false);

		mView.findViewById(R.id.map_history).setVisibility(View.VISIBLE);
		// Message 102 shows the dialog in a later handler pass, after this method has returned the
		// view.
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(102);
			}
		}.start();

		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Cancelling ends any pending tick; a cancelled timer cannot schedule again.
		mTimerShare.cancel();
		mTimerShare = null;
		mDialog = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Saves whether playback was stopped, then halts it, so ticks during the pause do nothing
		// and onResume restarts only a replay that was running.
		mReset = mStop;
		mStop = true;

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A replay that was running at pause restarts its tick chain here.
		mStop = mReset;
		if (!mStop)
			doPlay();
	}

	@Override
	protected void onRunnable() {
		super.onRunnable();

		// The target is null here; Handler.sendMessage makes mHandler the target. Times are not
		// zero-padded, e.g. hour 9 minute 5 gives " 9:5", and the default wheels give " 0:0" and "
		// 23:59".
		mHandler.sendMessage(
				Message.obtain(null, 100, XNWebUtil.getHistory(XNDateUtil.toDate(mBDate) + String.format(" %d:%d", mHourbegin.getCurrentItem(), mMinutebegin.getCurrentItem()),
				XNDateUtil.toDate(mEDate) + String.format(" %d:%d", mHourend.getCurrentItem(), mMinuteend.getCurrentItem()))));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Dragging makes ticks drop; on release playback continues from the dragged position,
		// since each tick reads the progress.
		mStop = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mStop = false;
		doPlay();
	}

	/**
	 * Each call sets the one tick after 1000 ms, in place of a tick still pending; message 101
	 * schedules the next one while mStop is false.
	 */
	public void doPlay() {
		if (mTimerTask != null)
			mTimerTask.cancel();
		// Also drops a tick already queued, so it cannot advance a second time.
		mHandler.removeMessages(101);
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(101);
			}
		};
		// One-shot delay; repetition comes from message 101 calling doPlay again.
		mTimerShare.schedule(mTimerTask, 1000);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleMessage(Message msg) {
		try {
			super.onHandleMessage(msg);
			if (msg.what == 101 && !mStop) {// 播放
				// Advances one point per tick; a tick that comes while paused or dragged is dropped.
				// With 5 points the max is 5, the last point shown is index 4, and the next tick stops
				// playback.
				int tmpIndex = mSeekBar.getProgress() + 1;
				if (tmpIndex < mHistoryList.size()) {
					XNCommon.XNLocationData tmpData = mHistoryList.get(tmpIndex);

					// the values are placed inside a single-quoted literal nested in a double-quoted JavaScript string literal,
					// so quotes, backslashes and control characters are written as unicode escapes that hold for both levels
					String tmpTitle = toScriptText(String.valueOf(tmpData.title));
					String tmpSpeed = toScriptText(String.valueOf(tmpData.getSpeed()));
					String tmpTime = toScriptText(String.valueOf(tmpData.gpstime));
					// Latitude and longitude go in as plain numbers; only the text fields are
					// escaped.
					String centerURL = String.format("javascript:centerAt(%s, %s, \"%s\")", String.valueOf(tmpData.point.latitude), String.valueOf(tmpData.point.longitude),
							String.format("{'Speed':'%s','Time':'%s','Address':'%s'}", tmpSpeed, tmpTime, tmpTitle));
					mWebView.loadUrl(centerURL);
					// Progress is the position the next tick reads.
					mSeekBar.setProgress(tmpIndex);
				} else {
					// Past the last point playback stops and the button returns to the play icon.
					mStop = true;
					mPlay.setImageResource(mStop ? R.drawable.locate_play : R.drawable.locate_stop);
				}

				if (!mStop)
					doPlay();
			} else if (msg.what == 100) {
				mHistoryList = (ArrayList<XNCommon.XNLocationData>) msg.obj;
				// A null or empty list only shows the no-data notice and leaves the controls as
				// they were.
				if (mHistoryList != null && mHistoryList.size() > 0) {
					String linesURL = "";

					// Joins the points with commas, e.g. two points give
					// {'lat':'1.0','lng':'2.0'},{'lat':'1.5','lng':'2.5'}.
					for (int index = 0; index < mHistoryList.size(); index++) {
						if (linesURL.equals("")) {
							linesURL = String.format("{'lat':'%s','lng':'%s'}", String.valueOf(mHistoryList.get(index).point.latitude), String.valueOf(mHistoryList.get(index).point.longitude));
						} else {
							linesURL += "," + String.format("{'lat':'%s','lng':'%s'}", String.valueOf(mHistoryList.get(index).point.latitude), String.valueOf(mHistoryList.get(index).point.longitude));
						}
					}

					// The joined list is wrapped in brackets and passed to drawlines as one
					// double-quoted string.
					linesURL = String.format("javascript:drawlines(\"[%s]\")", linesURL);
					mWebView.loadUrl(linesURL);

					// Max equals the point count, and progress restarts at 0 for each new track.
					mSeekBar.setMax(mHistoryList.size());
					mSeekBar.setProgress(0);

					mPlay.setEnabled(true);
					mPlay.setImageResource(R.drawable.locate_stop);
					mView.findViewById(R.id.map_seebar).setEnabled(true);

					doPlay();
				} else
					XNGlobal.show(R.string.string_xnhistoryfragment_nodata);
			} else if (msg.what == 102) {
				// Message 102 opens the date dialog.
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String toScriptText(String value) {
		StringBuilder tmpBuilder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '%' || c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
				tmpBuilder.append(String.format("\\\\u%04x", (int) c));
			} else {
				tmpBuilder.append(c);
			}
		}
		return tmpBuilder.toString();
	}

	@Override
	public void updateData(Date bdate, Date edate) {
		// Callback from XNDateDialog: sets the range and fetches again with playback allowed to
		// start; the times still come from the wheels.
		mStop = false;
		mBDate = bdate;
		mEDate = edate;

		new Thread(mRunnable).start();
	}

}
