/*
 * Shows the XNImageData list passed in mParam as a two-column grid and opens the module tied to a
 * tapped item.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNGridAdapter;

import java.util.List;

public class XNGridFragment extends XNBaseFragment implements AdapterView.OnItemClickListener {
	protected GridView mGridView;
	protected List<XNCommon.XNImageData> mData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_grid, container, false);
		// mParam is cast unchecked; the grid adapter and onItemClick both read this same list.
		mData = (List<XNCommon.XNImageData>) mParam;

		mGridView = (GridView) mView.findViewById(R.id.gridView1);
		mGridView.setNumColumns(2);// 设置每行列数
		mGridView.setVerticalSpacing(5);
		mGridView.setHorizontalSpacing(5);
		mGridView.setAdapter(new XNGridAdapter(0, 0, mData));		
		mGridView.setOnItemClickListener(this);

		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index,
			long arg3) {
		XNCommon.XNImageData tmpInfo = mData.get(index);
		// A null entry or one without fragmentClass only shows a message; otherwise the module key
		// is the title joined to the class name, e.g. title Map with class a.B gives Mapa.B.
		if (tmpInfo == null || tmpInfo.fragmentClass == null) {
			XNGlobal.show(R.string.string_xnpageradapter_stop);
			return;
		}
		XNGlobal.loadModule(tmpInfo.title+tmpInfo.fragmentClass.getName(), tmpInfo.fragmentClass, tmpInfo.data);		
	}
}
