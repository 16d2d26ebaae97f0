/*
 * Shows a home panel with six tiles, each opening a module through XNGlobal. It adds service and
 * violation modules beyond the four tiles of the default panel.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNGlobal;

public class XNMainStdFragment extends XNBaseFragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_stdmain,container, false);

		mView.findViewById(R.id.main_stdcenter).setOnClickListener(this);
		mView.findViewById(R.id.main_stdcontrol).setOnClickListener(this);
		mView.findViewById(R.id.main_stdlocate).setOnClickListener(this);
		mView.findViewById(R.id.main_stdmaintain).setOnClickListener(this);
		mView.findViewById(R.id.main_stdservice).setOnClickListener(this);
		mView.findViewById(R.id.main_stdcarillegal).setOnClickListener(this);
		
		return mView;
	}
	
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_stdlocate:
			// With the Language resource "EN" this loads XNGMonitorFragment, otherwise
			// XNBMonitorFragment; the module key stays "BMonitor" either way.
			XNGlobal.loadModule("BMonitor",XNGlobal.getString(R.string.Language).equals("EN")?XNGMonitorFragment.class:XNBMonitorFragment.class, null);
			break;
		case R.id.main_stdcontrol:
			XNGlobal.loadModule("Control", XNControlFragment.class, null);
			break;			
		case R.id.main_stdmaintain: // 维护保养
			XNGlobal.loadModule("Condition", XNConditionFragment.class, null);
			break;
		case R.id.main_stdcenter:
			XNGlobal.loadModule("Center", XNCenterFragment.class, null);
			break;	
		case R.id.main_stdservice:
			XNGlobal.loadModule("Service", XNBServiceFragment.class, null);
			break;
		case R.id.main_stdcarillegal:
			XNGlobal.loadModule("Carillegal", XNViolateFragment.class, null);
			break;
		}
	}	
}
