/*
 * Supplies a blank placeholder: its content view is one empty View created from the hosting
 * activity, with no layout or data.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zg118.xnlbs.common.XNBaseFragment;

public class XNTempFragment extends XNBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		mView = new View(this.getActivity());
		return mView;
	}
}
