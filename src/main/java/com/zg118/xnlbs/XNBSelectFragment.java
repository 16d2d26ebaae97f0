/*
 * Lets the user pick a point on the map and returns its address through XNGlobal. On creation it
 * hides the app's bars and requests the device location, and the first fix places a marker unless
 * a tap has already placed one. Short taps move the marker, and the return button posts message
 * 100, which reverse-geocodes mPoint. The address result is stored with XNGlobal.setAddrInfo
 * before navigating back. The handler is published under "mapSelectHandler" when the fix arrives
 * and cleared in onDestroy.
 */
package com.zg118.xnlbs;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNGlobal;

public class XNBSelectFragment extends XNBMapFragment implements View.OnTouchListener{

	private Marker mMarkerLocation;
	private LatLng mPoint,mTmpPoint;

	/**
	 * Counts touch events since ACTION_DOWN, to tell a tap from a drag.
	 */
	private int mClick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMapView.setOnTouchListener(this);
		mClick = 0;

		mView.findViewById(R.id.map_history).setVisibility(View.GONE);//隐藏轨迹操作按钮
		mView.findViewById(R.id.locate_history).setVisibility(View.GONE);//隐藏实时操作弹出操作按钮
		
		// The fix comes back to mHandler as MSG_MAPRESTULT_LOCATION.
		XNGlobal.mapRequestLocation(mHandler);
		
		mView.findViewById(R.id.map_bottom).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.map_return).setOnClickListener(this);
		getActivity().findViewById(R.id.main_bottom).setVisibility(View.GONE);
		getActivity().findViewById(R.id.main_head).setVisibility(View.GONE);
        return mView;
	}

	@Override
	public void onHandleMessage(Message msg) {
		// The base class handles the message first; this switch adds the selection steps.
		super.onHandleMessage(msg);
		try
		{
			switch(msg.what)
			{
				case XNGlobal.MSG_MAPRESTULT_LOCATION:
					BDLocation tmpLocation = (BDLocation)msg.obj;
					XNGlobal.setShareObject("mapSelectHandler",mHandler);
					// A point the user tapped before the fix came stays the selection.
					if(mMarkerLocation != null)
						break;
					mPoint = new LatLng(tmpLocation.getLatitude(),tmpLocation.getLongitude());
					mMarkerLocation = (Marker)mMapView.getMap().addOverlay(new MarkerOptions().position(mPoint).perspective(false));
					mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(mPoint));
					break;
				// Posted by the return button; the geocode result comes back as
				// MSG_MAPRESTULT_ADDR.
				case 100:
					XNGlobal.mapGeocode(mPoint,mHandler);
					break;
				case XNGlobal.MSG_MAPRESTULT_ADDR:
					ReverseGeoCodeResult tmpInfo = (ReverseGeoCodeResult)msg.obj;
					XNGlobal.setAddrInfo(tmpInfo);
					XNGlobal.goBack();
					break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {  
			    case MotionEvent.ACTION_DOWN:  
						mClick = 1;
						break; 			    	
			    case MotionEvent.ACTION_MOVE:  
			    	mClick++;
			    	break;
			    case MotionEvent.ACTION_UP:
			    	// Down sets 1 and each move adds 1, so down plus 8 moves gives 9 and counts as
			    	// a tap, while 9 moves give 10 and the gesture is left to the map as a pan.
			    	if(mClick < 10)
			    	{		
			    		Point tmpPoint = new Point();
			    		tmpPoint.x = (int)event.getX();
			    		tmpPoint.y = (int)event.getY();
			    		mTmpPoint = mMapView.getMap().getProjection().fromScreenLocation(tmpPoint);
			    		mPoint = mTmpPoint;
			    		
			    		// The marker is created on the first tap if no location fix has placed one
			    		// yet.
			    		if(mMarkerLocation == null)
			    			mMarkerLocation = (Marker)mMapView.getMap().addOverlay(new MarkerOptions().position(mPoint).perspective(false));
			    		mMarkerLocation.setPosition(mPoint);
			    		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(mPoint));
			    	}
			    	mClick = 0;
					break;  
			    default:  
			        break;  
			    }  			    
		//处理完成后必须返回false，否则触摸事件将被拦截，不触摸到百度内置的图层是无法缩放地图的  
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.map_return)
		{
			mHandler.sendEmptyMessage(100);
		}
	}

	@Override
	public void onDestroy() {
		// The shared handler is cleared so nothing posts to this fragment after it is gone.
		XNGlobal.setShareObject("mapSelectHandler",null);
		super.onDestroy();
	}
}
