/*
 * Shows a tracked device on a Baidu map in two modes chosen by mType: live tracking (0) and
 * history playback (1). onRunnable fetches either the current location or a track from XNWebUtil
 * and posts it to mHandler, and onHandleMessage draws the result. Live mode draws a segment from
 * the previous fix and schedules the next fetch on the shared Timer five seconds later. Playback
 * draws the whole track, then advances one point per second through MSG_MAPDRAW_PLAY, using the
 * seek bar progress as the index. mStop gates playback steps, mTimerTask holds the single pending
 * step or poll, and the marker pop-up follows whatever RefreshData last showed.
 */
package com.zg118.xnlbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNCalendarPickerView;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNDateDialog;
import com.zg118.xnlbs.common.XNDateUtil;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNNumericWheelAdapter;
import com.zg118.xnlbs.common.XNWebUtil;
import com.zg118.xnlbs.common.XNWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XNBMonitorFragment extends XNBMapFragment implements XNDateDialog.onCallBackInterface, SeekBar.OnSeekBarChangeListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener{
	
	/**
	 * Message codes: LOCATE carries one live fix, HISTORY a list of track points, and PLAY is an
	 * empty step tick.
	 */
	private static final int MSG_MAPDRAW_LOCATE = 100;
	private static final int MSG_MAPDRAW_HISTORY = 101;
	private static final int MSG_MAPDRAW_PLAY = 102;
	
	/**
	 * Day bounds of the history query; the time of day is read from the wheels, not from these
	 * dates.
	 */
	private Date mBDate;
	private Date mEDate;
	
	/**
	 * The car marker is re-added at (0,0) after every map clear and moved by RefreshData once real
	 * data arrives.
	 */
	private Marker mMarkerOverlay;

	private SeekBar mSeekBar;
	private ImageView mPlay;
	private AlertDialog mDialog;
	private XNCalendarPickerView mDialogView;
	
	/**
	 * Hour and minute wheels of the date dialog; onRunnable reads their current items as the
	 * query's begin and end times.
	 */
	private XNWheelView mHourbegin,mHourend,mMinutebegin,mMinuteend;
    /**
     * Points of the loaded track; the seek bar progress indexes into this list.
     */
    private ArrayList<XNCommon.XNLocationData> mHistoryList;
    
    /**
     * Last point shown; live mode draws a segment from it to the next fix, and a marker click
     * fills the pop-up from it.
     */
    private XNCommon.XNLocationData mLastLocation = null;
	
	protected boolean mStop;
	protected int mType = 0;//0:实时定位；1：轨迹回放
	
	/**
	 * Shared by live polling and playback; mode switches and onDestroy cancel and null it, so
	 * every scheduler recreates it when it is null.
	 */
	protected Timer mTimerShare = null;
	// the one step or poll the timer holds, cancelled when another is scheduled
	private TimerTask mTimerTask = null;

	/**
	 * Pop-up added to mMapView on a marker click; mHidePopView is true while it is not added,
	 * which keeps addView and removeView paired.
	 */
	private View mPopView;
    private boolean mHidePopView = true;

    private BitmapDescriptor mCarIcon = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView.findViewById(R.id.locate_play).setOnClickListener(this);
		mView.findViewById(R.id.locate_playback).setOnClickListener(this);
		mView.findViewById(R.id.locate_search).setOnClickListener(this);
		mView.findViewById(R.id.map_history).setVisibility(View.GONE);
		mTimerShare = new Timer();

		mCarIcon = BitmapDescriptorFactory.fromResource(R.drawable.c31);
		mBaiduMap.setOnMarkerClickListener(this);
		// popview.xml 为图层Toast所要加载的布局。
		mPopView = XNGlobal.getMainActivity().getLayoutInflater().inflate(R.layout.popview, null);
		mPopView.findViewById(R.id.map_popctrl).setOnClickListener(this);
		mPopView.findViewById(R.id.map_popbtn5).setOnClickListener(this);
		ViewGroup.LayoutParams tmpViewParams = mPopView.findViewById(R.id.txtPopInfo).getLayoutParams();
		// The info text is limited to half the screen width so long text wraps instead of widening
		// the pop-up.
		tmpViewParams.width = XNGlobal.getScreenWidth() / 2;
		mPopView.findViewById(R.id.txtPopInfo).setLayoutParams(tmpViewParams);
		mBaiduMap.setOnMapClickListener(this);

		// The calendar allows days from two months before today up to today.
		Calendar tmpMinDate = Calendar.getInstance();
		tmpMinDate.add(Calendar.MONTH, -2);
		
		View tmpDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog, null,false);  
		mHourbegin = (XNWheelView)tmpDialogView.findViewById(R.id.hourbegin);
		mMinutebegin = (XNWheelView)tmpDialogView.findViewById(R.id.minutebegin);
		mHourend = (XNWheelView)tmpDialogView.findViewById(R.id.hourend);
		mMinuteend = (XNWheelView)tmpDialogView.findViewById(R.id.minuteend);
		// Each wheel shows zero-padded values whose item index equals the value, so hour index 7
		// shows "07"; the defaults 00:00 to 23:59 cover a whole day.
		mHourbegin.setAdapter(new XNNumericWheelAdapter(0, 23,"%02d"));  
		mMinutebegin.setAdapter(new XNNumericWheelAdapter(0, 59,"%02d"));  
		mHourend.setAdapter(new XNNumericWheelAdapter(0, 23,"%02d"));  
		mMinuteend.setAdapter(new XNNumericWheelAdapter(0, 59,"%02d"));  
		mHourbegin.setCurrentItem(0);
		mMinutebegin.setCurrentItem(0);
		mHourend.setCurrentItem(23);
		mMinuteend.setCurrentItem(59);
		mDialogView = (XNCalendarPickerView)tmpDialogView.findViewById(R.id.calendar_view);
		mDialogView.init(tmpMinDate.getTime(), new Date());
		mDialog = new AlertDialog.Builder(getActivity())
				.setTitle(XNGlobal.getString(R.string.monitor_selectdate))
				.setView(tmpDialogView)
				.setNeutralButton(XNGlobal.getString(R.string.confirm),  
						new DialogInterface.OnClickListener()  
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// Both bounds take the one selected day, so the span is that day
								// from the begin wheels to the end wheels; mType is already 1 from
								// the playback button, so the fetch queries history.
								dialogInterface.dismiss();
								mStop = false;
								mBDate = mDialogView.getSelectedDate();
								mEDate = mDialogView.getSelectedDate();
								mBaiduMap.clear();
								mMarkerOverlay = (Marker)mBaiduMap.addOverlay(new MarkerOptions().icon(mCarIcon).position(new LatLng(0,0)).zIndex(7));
								new Thread(mRunnable).start();
							}
				}).setNegativeButton(XNGlobal.getString(R.string.cancel),
					  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
		mSeekBar = (SeekBar)mView.findViewById(R.id.map_seebar);
		mSeekBar.setOnSeekBarChangeListener(this);
		// The seek bar and play button stay disabled until a non-empty track loads.
		mSeekBar.setEnabled(false);
		mSeekBar.setMax(0);
		mPlay = (ImageView)mView.findViewById(R.id.locate_play);
		mPlay.setEnabled(false);
		mStop = true;
		mType = 0;
		mLastLocation = null;
        mHidePopView = true;
        return mView;
	}
	
	/**
	 * Sets mLastLocation even when data is null; a null point then draws nothing. The pop-up text
	 * uses the history layout when mType is 1 and the live layout otherwise.
	 */
	public void RefreshData(XNCommon.XNLocationData data)
	{
		mLastLocation = data;
		if(mLastLocation != null){
            if (!mHidePopView) {
                TextView tmpTextView = (TextView) mPopView.findViewById(R.id.txtPopInfo);
                tmpTextView.setText(String.format(XNGlobal.getString(mType == 1 ? R.string.string_xnoverhistory_popview : R.string.string_xnoverlayitem_popview)
                        ,data.getSpeed(),data.gpstime,data.updtime,data.title));

                Point p = mBaiduMap.getProjection().toScreenLocation(data.point);
                // The point is moved 47 screen pixels up and converted back to map coordinates, so
                // the pop-up is anchored in map mode just above the marker and moves with the map.
                p.y -= 47;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                ViewGroup.LayoutParams tmpParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(llInfo).build();
                mMapView.updateViewLayout( mPopView, tmpParams );
                mPopView.bringToFront();
            }
            if(mMarkerOverlay != null){
            	mMarkerOverlay.setPosition(data.point);
            }
            // Recentres the map on every refreshed point, so live tracking and playback keep the
            // car in view.
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(data.point));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without a parameter, a simulated tap on search starts live tracking; with one, it must
		// be an XNStrokeData whose times are replayed as history.
		if(mParam == null)
		{
			mView.findViewById(R.id.locate_search).performClick();
		}
		else
		{
			XNCommon.XNStrokeData tmpStroke = (XNCommon.XNStrokeData)mParam;
			updateData(XNDateUtil.reverse2Date(tmpStroke.btime), XNDateUtil.reverse2Date(tmpStroke.etime));
		}
	}

	@Override
	public void onDestroy() {
		if(mTimerShare != null){
			mTimerShare.cancel();
			mTimerShare = null;
		}
		mDialog = null;
		mMarkerOverlay = null;
		// The icon is recycled only after the timer is cancelled, so no pending step or poll
		// redraws with it.
		mCarIcon.recycle();
		super.onDestroy();
	}
	
	@Override
	public void onRunnable(){
		// Times are appended unpadded as " H:M", so begin wheels at 08:05 add " 8:5" after the day
		// string.
		if(mType == 0)
			mHandler.sendMessage(Message.obtain(mHandler, MSG_MAPDRAW_LOCATE,XNWebUtil.getLocation()));
		else
			mHandler.sendMessage(Message.obtain(mHandler, MSG_MAPDRAW_HISTORY,XNWebUtil.getHistory(XNDateUtil.toDate(mBDate)+String.format(" %d:%d",mHourbegin.getCurrentItem(),mMinutebegin.getCurrentItem()), XNDateUtil.toDate(mEDate)+String.format(" %d:%d",mHourend.getCurrentItem(),mMinuteend.getCurrentItem()))));
	}
	
	@Override
	public void onPause() {
		mStop = true;
		mPlay.setImageResource(R.drawable.locate_play);
		super.onPause();
	}

	@Override
	public void onHandleMessage(android.os.Message msg) {
		try
		{
			switch(msg.what)
			{
			case MSG_MAPDRAW_HISTORY:
				// A history result that arrives after a switch to live mode is ignored.
				if(mType == 1){
					mHistoryList = (ArrayList<XNCommon.XNLocationData>)msg.obj;
					if(mHistoryList != null && mHistoryList.size() > 0){
						List<LatLng> tmpPoints = new ArrayList<LatLng>();
						for (int i = 0; i < mHistoryList.size(); i++) {
							tmpPoints.add(mHistoryList.get(i).point);
						}
						
						OverlayOptions ooPolyline = new PolylineOptions().width(8)
								.color(0xFF3B82D1).points(tmpPoints);
						mBaiduMap.addOverlay(ooPolyline);

						// Shows the first point, resets the seek bar to it, enables play and
						// starts playback at once.
						RefreshData(mHistoryList.get(0));
						
						// the progress is used as an index into mHistoryList
						mSeekBar.setMax(mHistoryList.size() - 1);
						mSeekBar.setProgress(0);
						mPlay.setEnabled(true);
						mPlay.setImageResource(R.drawable.locate_stop);
						mView.findViewById(R.id.map_seebar).setEnabled(true);
						mStop = false;
						mView.findViewById(R.id.map_history).setVisibility(View.VISIBLE);
						doPlay();
					}else
						XNGlobal.show(R.string.string_xnhistoryfragment_nodata);
				}
				break;
			case MSG_MAPDRAW_PLAY:
				// Advances one point past the seek bar position. At the last point playback stops
				// and the button shows play again. A step that comes while paused is dropped.
				if(mStop)
					break;
				int tmpIndex = mSeekBar.getProgress()+1;
				if(mHistoryList != null && tmpIndex < mHistoryList.size()){
					RefreshData(mHistoryList.get(tmpIndex));
					mSeekBar.setProgress(tmpIndex);
					doPlay();
				}else{
					mStop = true;
					mPlay.setImageResource(R.drawable.locate_play);
				}
				break;
			}
			
			//过渡定位操作
			if(msg.what == MSG_MAPDRAW_LOCATE && mType == 0){
				XNCommon.XNLocationData tmpData = (XNCommon.XNLocationData)msg.obj;
		 		if(tmpData != null){
		 			if(mLastLocation != null){
		 		 		List<LatLng> tmpPoints = new ArrayList<LatLng>();
		 		 		tmpPoints.add(mLastLocation.getPoint());
		 		 		tmpPoints.add(tmpData.getPoint());
					
		 				OverlayOptions ooPolyline = new PolylineOptions().width(8)
							.color(0xFF3B82D1).points(tmpPoints);
						mBaiduMap.addOverlay(ooPolyline);
					}
					RefreshData(tmpData);
		 		}
		 		if(mTimerShare == null)
		 			mTimerShare = new Timer();
		 		// an earlier fetch's poll is replaced, so one chain polls
		 		if(mTimerTask != null)
		 			mTimerTask.cancel();
		 		mTimerTask = new TimerTask() {
		 			@Override
		 			public void run() {
		 			new Thread(mRunnable).start();
		 			}};
		 		// Five seconds later the fetch runs again and returns here, so polling repeats
		 		// until a mode switch or onDestroy cancels the Timer.
		 		mTimerShare.schedule(mTimerTask, 5*1000);
			}
		}
		catch(Exception ex)
		{
			// Any failure while drawing is printed and swallowed, so the fragment keeps running
			// with whatever was drawn.
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Switches to live mode: cancelling the Timer drops any pending poll or playback step, and
		// mLastLocation is reset so the first fix draws no segment.
		case R.id.locate_search:
			mType = 0;
			mStop = true;
			mLastLocation = null;
			if(mTimerShare != null){
				mTimerShare.cancel();
				mTimerShare = null;
			}
			mBaiduMap.clear();
			mView.findViewById(R.id.map_history).setVisibility(View.GONE);
			mBaiduMap.clear();
			mMarkerOverlay = (Marker)mBaiduMap.addOverlay(new MarkerOptions().icon(mCarIcon).position(new LatLng(0,0)).zIndex(7));
			new Thread(mRunnable).start();
			break;
		// Stops live polling and pauses, then opens the date dialog; the history fetch starts only
		// on confirm.
		case R.id.locate_playback:
			mType = 1;
			mStop = true;
			if(mTimerShare != null){
				mTimerShare.cancel();
				mTimerShare = null;
			}
			mPlay.setImageResource(R.drawable.locate_play);
			mDialog.show();
			break;
		case R.id.locate_play:
			// The icon is chosen from the state before the toggle: a paused player shows the stop
			// icon while it starts playing.
			mPlay.setImageResource(mStop ? R.drawable.locate_stop : R.drawable.locate_play);
			mType = 1;
			mStop = !mStop;
			if(!mStop)
				doPlay();
			break;
		}
	}

	@Override
	public void updateData(Date bdate, Date edate) {
		mStop = false;
		mType = 1;
		mBDate = bdate;
		mEDate = edate;
		// the query takes its times from the wheels
		mHourbegin.setCurrentItem(bdate.getHours());
		mMinutebegin.setCurrentItem(bdate.getMinutes());
		mHourend.setCurrentItem(edate.getHours());
		mMinuteend.setCurrentItem(edate.getMinutes());
		mBaiduMap.clear();
		mMarkerOverlay = (Marker)mBaiduMap.addOverlay(new MarkerOptions().icon(mCarIcon).position(new LatLng(0,0)).zIndex(7));
		new Thread(mRunnable).start();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Dragging pauses playback; releasing shows the chosen point and resumes from that index.
		mStop = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mStop = false;
		mPlay.setImageResource(R.drawable.locate_stop);
		RefreshData(mHistoryList.get(mSeekBar.getProgress()));
		doPlay();
	}

	/**
	 * Schedules one step one second later. removeMessages drops a step already posted but not yet
	 * handled, so resuming never advances twice per tick.
	 */
	public void doPlay()
	{
		if(!mStop){
			if(mTimerShare == null)
	 			mTimerShare = new Timer();
			// a step still pending is replaced, so one chain plays
			if(mTimerTask != null)
				mTimerTask.cancel();
			mHandler.removeMessages(MSG_MAPDRAW_PLAY);
			mTimerTask = new TimerTask() {
	 			@Override
	 			public void run() {
	 		 		mHandler.sendEmptyMessage(MSG_MAPDRAW_PLAY);
	 		}};
			mTimerShare.schedule(mTimerTask, 1*1000);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if(mHidePopView) {
			LatLng ll = marker.getPosition();
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.y -= 47;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			ViewGroup.LayoutParams tmpParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(llInfo).build();
			mMapView.addView(mPopView, tmpParams);
			mPopView.bringToFront();
			mHidePopView = false;
			RefreshData(mLastLocation);
		}
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// 在地图上单击时，去掉弹出框
		if(!mHidePopView) {
			mHidePopView = true;
			mMapView.removeView(mPopView);
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}
}
