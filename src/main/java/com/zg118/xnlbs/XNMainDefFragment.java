/*
 * Shows a home panel of four tiles, each loading its module through XNGlobal when clicked.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNGlobal;

public class XNMainDefFragment extends XNBaseFragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_defmain,container, false);

		mView.findViewById(R.id.main_defcenter).setOnClickListener(this);
		mView.findViewById(R.id.main_defcontrol).setOnClickListener(this);
		mView.findViewById(R.id.main_deflocate).setOnClickListener(this);
		mView.findViewById(R.id.main_defmaintain).setOnClickListener(this);
		
		return mView;
	}
	
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_deflocate:
			// The string resource Language picks the monitor: "EN" loads XNGMonitorFragment, and
			// any other value loads XNBMonitorFragment, both under the key "BMonitor".
			XNGlobal.loadModule("BMonitor",XNGlobal.getString(R.string.Language).equals("EN")?XNGMonitorFragment.class:XNBMonitorFragment.class, null);
			break;
		case R.id.main_defcontrol:
			XNGlobal.loadModule("Control", XNControlFragment.class, null);
			break;
		case R.id.main_defmaintain:
			XNGlobal.loadModule("Condition", XNConditionFragment.class, null);
			break;
		case R.id.main_defcenter:
			XNGlobal.loadModule("Center", XNCenterFragment.class, null);
			break;
		}
	}	
}
