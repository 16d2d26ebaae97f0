/*
 * Lists trips as rows that expand, one at a time, to show a nested list of trip figures. Each row
 * holds its own inner ListView with an XNConditionAdapter, and every bind refills that adapter's
 * list with fifteen label and value pairs built from the XNCommon.XNStrokeData at that position.
 * mLastSelect records the expanded position, and getView shows or hides the nested list from it.
 * onClick collapses the row held in mLastholder, expands the tapped one and rebinds, while the
 * locate icon opens a monitor screen for the trip instead.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.XNBMonitorFragment;
import com.zg118.xnlbs.XNGMonitorFragment;

import java.util.ArrayList;
import java.util.List;

public class XNStrokeAdapter extends XNBaseAdapter implements View.OnClickListener
{
	/**
	 * Holder of the row last expanded by a tap, collapsed directly when another row is tapped; by
	 * then it may belong to a recycled view.
	 */
	private ViewHolder mLastholder;
	/**
	 * Position of the expanded row; -1 means none, so every row starts collapsed.
	 */
	private int mLastSelect = -1;
	public XNStrokeAdapter(List<?> data, Context context)
	{
		super(data, context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.item_stroke, null);
			holder.btime = (TextView) convertView.findViewById(R.id.item_btime);
			holder.etime = (TextView) convertView.findViewById(R.id.item_etime);
			
			holder.totalfuelUsed = (TextView) convertView.findViewById(R.id.item_totalfuelUsed);
			holder.fuelHKM = (TextView) convertView.findViewById(R.id.item_fuelHKM);
			
			holder.operate = (ImageView) convertView.findViewById(R.id.item_operate);
			holder.locate = (ImageView) convertView.findViewById(R.id.item_locate);
			// Both icons share this adapter as listener. onClick tells them apart by view id and
			// finds the row from the holder set as their tag.
			holder.operate.setOnClickListener(this);
			holder.locate.setOnClickListener(this);
			holder.item_list = (ListView) convertView.findViewById(R.id.item_list);
			List<XNCommon.XNOBDData> tmpList = new ArrayList<XNCommon.XNOBDData>();
			XNConditionAdapter tmpAdapter = new XNConditionAdapter(tmpList, XNGlobal.getMainActivity());
			holder.item_list.setAdapter(tmpAdapter);
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		XNCommon.XNStrokeData tmpValue = (XNCommon.XNStrokeData) this.mListData.get(position);
		holder.btime.setText(tmpValue.btime);
		holder.etime.setText(tmpValue.etime);
		XNConditionAdapter tmpAdapter = (XNConditionAdapter) holder.item_list.getAdapter();
		List<XNCommon.XNOBDData> tmpList = (List<XNCommon.XNOBDData>) tmpAdapter.mListData;
		// Cleared before refilling, since a recycled row still holds the figures of the trip it
		// showed last.
		tmpList.clear();
		// Each value gets its unit appended by concatenation, so a distance of 12.5 shows as
		// "12.5km".
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_totaloil), tmpValue.totalfuelUsed + "L"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_averageoil), tmpValue.fuelHKM + "L"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_distance), tmpValue.distance + "km"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_speedcount), tmpValue.totalSpeedoverSeconds + XNGlobal.getString(R.string.stroke_number)));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_maxspeed), tmpValue.maxspeed + "km/h"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_brakescount), tmpValue.brakeTimes + XNGlobal.getString(R.string.stroke_number)));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_urgentbrakescount), tmpValue.emergencyBrakeTimes + XNGlobal.getString(R.string.stroke_number)));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_acceleratecount), tmpValue.speedupTimes +XNGlobal.getString(R.string.stroke_number)));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_urgentacceleratecount), tmpValue.emergencySpeedupTimes + XNGlobal.getString(R.string.stroke_number)));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_averagespeed), tmpValue.speed + "km/h"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_maxwater), tmpValue.maxTempc + "\u2103"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_maxenginespeed), tmpValue.maxEngRPM + "rpm"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_batteryvoltage), tmpValue.powerv + "V"));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_driverfatigue), tmpValue.overtimeDriverMinutes + XNGlobal.getString(R.string.stroke_minute)));
		tmpList.add(new XNCommon.XNOBDData(XNGlobal.getString(R.string.stroke_deviceid), tmpValue.fullName));
		
		tmpAdapter.notifyDataSetChanged();
		// The holder goes on the icons rather than the data, and its position field, updated just
		// below, is what onClick uses to look up the trip.
		holder.operate.setTag(holder);
		holder.locate.setTag(holder);
		holder.position = position;
		// Expansion is decided from mLastSelect alone. With mLastSelect 2, only the view bound to
		// position 2 shows its list and the down icon, and all others get the list hidden and the
		// right icon.
		holder.item_list.setVisibility(this.mLastSelect == position ? View.VISIBLE : View.GONE);
		holder.operate.setImageResource(this.mLastSelect == position ? R.drawable.stroke_down : R.drawable.stroke_right);
		return convertView;
	}
	@Override
	public void onClick(View v)
	{
		ViewHolder tmpholder = (ViewHolder) v.getTag();
		if(tmpholder != null)
		{
			if(v.getId() == R.id.item_locate)
			{
				// A Language string resource of exactly "EN" opens XNGMonitorFragment and anything
				// else opens XNBMonitorFragment; both load under the same module name with the
				// trip as argument.
				Class<?> CLS = XNGlobal.getString(R.string.Language).equals("EN") ? XNGMonitorFragment.class : XNBMonitorFragment.class;
				XNGlobal.loadModule("BMonitor", CLS, this.mListData.get(tmpholder.position));
			}
			else
			{
				// Tapping the row already expanded leaves it expanded, since the same holder is
				// collapsed and then shown again.
				if(this.mLastholder != null)
				{
					this.mLastholder.operate.setImageResource(R.drawable.stroke_right);
					this.mLastholder.item_list.setVisibility(View.GONE);
				}
				tmpholder.item_list.setVisibility(View.VISIBLE);
				this.mLastholder = tmpholder;
				this.mLastSelect = this.mLastholder.position;
				this.mLastholder.operate.setImageResource(R.drawable.stroke_down);
				// a reused holder may no longer show the row it was, so each shown row is bound again
				this.notifyDataSetChanged();
			}
		}
	}
	public static class ViewHolder
	{
		public TextView btime;
		public TextView etime;
		
		public TextView totalfuelUsed;
		public TextView fuelHKM;
		public int position;
		public ImageView operate;
		public ImageView locate;
		
		public ListView item_list;
	}
}
