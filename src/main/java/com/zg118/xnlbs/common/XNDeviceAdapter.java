/*
 * Renders each device record as a list row with a state icon, MAC id, full name, plate number and
 * block date. getView inflates item_device only when no recycled view is given. It keeps the
 * looked-up children in a ViewHolder stored as the view's tag, so reused rows skip findViewById.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNDeviceAdapter extends XNBaseAdapter {

	public XNDeviceAdapter(List<?> data,Context context)
	{
		super(data,context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		if (convertView == null) { 
			holder = new ViewHolder(); 
			convertView = mInflater.inflate(R.layout.item_device, null); 
			holder.State = (ImageView) convertView.findViewById(R.id.itemState); 
			holder.Macid = (TextView) convertView.findViewById(R.id.itemMacid);
			holder.Platenumber = (TextView) convertView.findViewById(R.id.itemPlatenumber);
			holder.Blockdate = (TextView) convertView.findViewById(R.id.itemBlockdate);
			holder.FullName=(TextView)convertView.findViewById(R.id.itemName);
			convertView.setTag(holder); 
		} else { 
			holder = (ViewHolder) convertView.getTag(); 
		} 
		// Items in the list passed to the constructor must be XNCommon.XNDeviceData, or this cast
		// throws.
		XNCommon.XNDeviceData tmpValue = (XNCommon.XNDeviceData) mListData.get(position); 
		
		// State "1" and "2" each pick their own icon; any other string shows device_state0.
		if(tmpValue.State.equals("1"))
			holder.State.setImageResource(R.drawable.device_state1);
		else if(tmpValue.State.equals("2"))
			holder.State.setImageResource(R.drawable.device_state2);
		else 
			holder.State.setImageResource(R.drawable.device_state0);
		holder.Macid.setText(tmpValue.Macid);
		holder.FullName.setText(tmpValue.FullName);
		holder.Platenumber.setText(tmpValue.Platenumber);
		holder.Blockdate.setText(tmpValue.Blockdate);
		return convertView;
	} 
	
	public static class ViewHolder { 
		public ImageView State; 
		public TextView Macid; 
		public TextView Blockdate;
		public TextView Platenumber; 
		public TextView FullName;
	} 
}
