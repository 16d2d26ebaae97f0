/*
 * Fragment that inflates nothing and returns the base class's mView as it stands.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zg118.xnlbs.common.XNBaseFragment;

public class XNDemoFragment extends XNBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView;
	}
}
