/*
 * Lists the available servers by description, keyed in a map filled once from
 * XNWebUtil.getServers. Each row shows the Chinese or English description, chosen by
 * XNGlobal.isChina when the map is filled. getData turns a row position back into that server's
 * XNVerData through the key getItem returns.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class XNServerAdapter extends BaseAdapter {

	private HashMap<String, XNCommon.XNVerData> mServerMap = new HashMap<String, XNCommon.XNVerData>();

	public XNServerAdapter(Context context) {	
		// The list loads on a background thread; until it finishes, the map can be empty and
		// getCount returns 0. The map is filled on the UI thread, which reads it, and the list is
		// told of the change.
		new Thread() {  
			@Override
			public void run() {
				final List<XNCommon.XNVerData> tmpData = XNWebUtil.getServers();
				XNGlobal.getHandler().post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < tmpData.size(); i++) {
							// Servers with the same description share one key, so the later one
							// replaces the earlier.
							mServerMap.put(XNGlobal.isChina()?tmpData.get(i).DescCn:tmpData.get(i).DescEn, tmpData.get(i));
						}
						notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	public int getCount() {
		return mServerMap == null ? 0 : mServerMap.size();
	}

	/**
	 * Walks the key set to the key at the given position, so row order follows HashMap iteration
	 * rather than the order getServers returned. A position past the end yields "".
	 */
	@Override
	public Object getItem(int position) {
		Set<String> tmpkeys = mServerMap.keySet();
		Iterator<String> tmpit = tmpkeys.iterator();

		int i = 0;
		String tmpValue= "";
		while (tmpit.hasNext()) {

			tmpValue = tmpit.next();

			if (i++ == position)
				return tmpValue;
		}

		return "";
	}
	
	public XNCommon.XNVerData getData(int position) {
		return mServerMap.get(getItem(position));
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 获得容器
			convertView = XNGlobal.getMainActivity().getLayoutInflater().inflate(R.layout.item_user, null);

			// 初始化组件
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_username);
			holder.tv2 = (TextView) convertView.findViewById(R.id.item_delete);
			// Hides the delete view in the row layout, though it still gets the row's key as its
			// tag.
			holder.tv2.setVisibility(View.GONE);
			// 给converView设置标记
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String tmpValue = (String) getItem(position);
		holder.tv1.setText(tmpValue);
		holder.tv2.setTag(tmpValue);

		return convertView;
	}

	public static class ViewHolder {
		public LinearLayout Layout;
		public TextView tv1;
		public TextView tv2;
	}
}
