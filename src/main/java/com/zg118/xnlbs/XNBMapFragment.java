/*
 * The forwarding order keeps the map view inside the fragment's life cycle. The view resumes after
 * the fragment does, and it pauses and is destroyed before the fragment does.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;

/**
 * Base of the Baidu map screens: inflates fragment_bdmap into mView, where the subclasses find
 * their views, keeps its map view (bmapView) and map, and hands the fragment's life cycle on to
 * the map view.
 */
public class XNBMapFragment extends XNBaseFragment {
	protected MapView mMapView;
	protected BaiduMap mBaiduMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Whatever view super returns is not used; mView is replaced by the inflated layout.
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_bdmap, container, false);
		mMapView = (MapView) mView.findViewById(R.id.bmapView);
		// Both fields stay null until onCreateView runs, and the life-cycle overrides below rely
		// on it having run.
		mBaiduMap = mMapView.getMap();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
