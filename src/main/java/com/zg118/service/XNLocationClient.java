/*
 * Starts a Baidu location client that reports high-accuracy fixes in bd09ll coordinates at the
 * scan span vtimecount, without address lookup but with device direction, and forwards each fix
 * into XNService as a location payload.
 */
package com.zg118.service;

import android.content.Context;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class XNLocationClient {
	
	private LocationClient mLocationClient;
	
	public XNLocationClient( Context vContext , int vtimecount ){
		this.mLocationClient = new LocationClient( vContext );
		this.mLocationClient.registerLocationListener(new XNLocationListener() );
		
		LocationClientOption tmpOption = new LocationClientOption();
		tmpOption.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy );
		tmpOption.setCoorType( "bd09ll" );
		tmpOption.setScanSpan( vtimecount );
		tmpOption.setIsNeedAddress(false);
		tmpOption.setNeedDeviceDirect(true);
		this.mLocationClient.setLocOption( tmpOption );
		this.mLocationClient.start();
	}
	
	public class XNLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation vLocation) {
			// Arguments follow the XNSocketLocation constructor order: altitude as height, then
			// direction, then speed.
			XNHandeMessage.XNSocketLocation tmpLocation = new XNHandeMessage.XNSocketLocation(
					vLocation.getLongitude(), vLocation.getLatitude(), (float)vLocation.getAltitude(), vLocation.getDirection() , vLocation.getSpeed() );
			// dispatchMessage runs the service handler's handleMessage directly on this callback's
			// thread instead of queueing it on the main looper. It needs the XNService singleton,
			// so onCreate must have run.
			XNService.getService().mHandler.dispatchMessage( Message.obtain( null , XNService.CONST_LOCATION_EVENT , tmpLocation ) );
		}
	}
}
