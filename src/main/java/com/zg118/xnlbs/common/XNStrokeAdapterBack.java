/*
 * Lists trips as rows that expand, one at a time, to reveal a panel of trip figures. Each row's
 * views are looked up once and cached in a ViewHolder, and every bind writes begin and end times
 * plus fifteen "label:value" lines built from the XNCommon.XNStrokeData at that position.
 * mLastSelect holds the expanded position, and getView shows or hides the extension layout from
 * it. onClick collapses the row in mLastholder, expands the tapped one and rebinds the list, while
 * the locate icon opens a monitor screen for the tapped trip instead.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.XNBMonitorFragment;
import com.zg118.xnlbs.XNGMonitorFragment;

import java.util.List;

public class XNStrokeAdapterBack extends XNBaseAdapter implements View.OnClickListener
{
	/**
	 * Holder last expanded by a tap; onClick hides its panel directly before showing the new one.
	 */
	private ViewHolder mLastholder;
	/**
	 * Expanded position, -1 for none, so all rows start collapsed; only onClick changes it.
	 */
	private int mLastSelect = -1;
	public XNStrokeAdapterBack(List<?> data, Context context)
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
			holder.distance = (TextView) convertView.findViewById(R.id.item_distance);
			holder.totalSpeedoverSeconds = (TextView) convertView.findViewById(R.id.item_totalSpeedoverSeconds);
			holder.maxspeed = (TextView) convertView.findViewById(R.id.item_maxspeed);
			holder.brakeTimes = (TextView) convertView.findViewById(R.id.item_brakeTimes);
			holder.emergencyBrakeTimes = (TextView) convertView.findViewById(R.id.item_emergencyBrakeTimes);
			holder.speedupTimes = (TextView) convertView.findViewById(R.id.item_speedupTimes);
			holder.emergencySpeedupTimes = (TextView) convertView.findViewById(R.id.item_emergencySpeedupTimes);
			holder.speed = (TextView) convertView.findViewById(R.id.item_speed);
			holder.maxTempc = (TextView) convertView.findViewById(R.id.item_maxTempc);
			holder.maxEngRPM = (TextView) convertView.findViewById(R.id.item_maxEngRPM);
			holder.powerv = (TextView) convertView.findViewById(R.id.item_powerv);
			holder.overtimeDriverMinutes = (TextView) convertView.findViewById(R.id.item_overtimeDriverMinutes);
			holder.fullName = (TextView) convertView.findViewById(R.id.item_fullName);
			holder.layoutext = (LinearLayout) convertView.findViewById(R.id.item_ext);
			holder.operate = (ImageView) convertView.findViewById(R.id.item_operate);
			holder.locate = (ImageView) convertView.findViewById(R.id.item_locate);
			// One listener serves both icons of every row and tells them apart by view id.
			holder.operate.setOnClickListener(this);
			holder.locate.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		// Every list element must be an XNCommon.XNStrokeData, or this cast throws.
		XNCommon.XNStrokeData tmpValue = (XNCommon.XNStrokeData) this.mListData.get(position);
		holder.btime.setText(tmpValue.btime);
		holder.etime.setText(tmpValue.etime);
		
		// Each line is the localized label, a colon and the raw value with no unit; a label L and
		// a total of 12.5 give "L:12.5".
		holder.totalfuelUsed.setText(XNGlobal.getString(R.string.stroke_totaloil) + ":" + tmpValue.totalfuelUsed);
		holder.fuelHKM.setText(XNGlobal.getString(R.string.stroke_averageoil) + ":" + tmpValue.fuelHKM);
		holder.distance.setText(XNGlobal.getString(R.string.stroke_distance) + ":" + tmpValue.distance);
		holder.totalSpeedoverSeconds.setText(XNGlobal.getString(R.string.stroke_speedcount) + ":" + tmpValue.totalSpeedoverSeconds);
		holder.maxspeed.setText(XNGlobal.getString(R.string.stroke_maxspeed) + ":" + tmpValue.maxspeed);
		holder.brakeTimes.setText(XNGlobal.getString(R.string.stroke_brakescount) + ":" + tmpValue.brakeTimes);
		holder.emergencyBrakeTimes.setText(XNGlobal.getString(R.string.stroke_urgentbrakescount) + ":" + tmpValue.emergencyBrakeTimes);
		holder.speedupTimes.setText(XNGlobal.getString(R.string.stroke_acceleratecount) + ":" + tmpValue.speedupTimes);
		holder.emergencySpeedupTimes.setText(XNGlobal.getString(R.string.stroke_urgentacceleratecount) + ":" + tmpValue.emergencySpeedupTimes);
		holder.speed.setText(XNGlobal.getString(R.string.stroke_averagespeed) + ":" + tmpValue.speed);
		holder.maxTempc.setText(XNGlobal.getString(R.string.stroke_maxwater) + ":" + tmpValue.maxTempc);
		holder.maxEngRPM.setText(XNGlobal.getString(R.string.stroke_maxenginespeed) + ":" + tmpValue.maxEngRPM);
		holder.powerv.setText(XNGlobal.getString(R.string.stroke_batteryvoltage) + ":" + tmpValue.powerv);
		holder.overtimeDriverMinutes.setText(XNGlobal.getString(R.string.stroke_driverfatigue) + ":" + tmpValue.overtimeDriverMinutes);
		holder.fullName.setText(XNGlobal.getString(R.string.stroke_deviceid) + ":" + tmpValue.fullName);
		
		// The holder goes on the icons as their tag. Its position, refreshed next, lets onClick
		// find the trip even after the view has been recycled for another row.
		holder.operate.setTag(holder);
		holder.locate.setTag(holder);
		holder.position = position;
		// With mLastSelect 4, only the view bound to position 4 shows its panel and the down icon.
		// Every other bound view gets the panel hidden and the right icon, which also resets
		// recycled views that were expanded.
		holder.layoutext.setVisibility(this.mLastSelect == position ? View.VISIBLE : View.GONE);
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
				// A Language resource of exactly "EN" selects XNGMonitorFragment and anything else
				// XNBMonitorFragment; both load as "BMonitor" with the trip found from the
				// holder's position.
				Class<?> CLS = XNGlobal.getString(R.string.Language).equals("EN") ? XNGMonitorFragment.class : XNBMonitorFragment.class;
				XNGlobal.loadModule("BMonitor", CLS, this.mListData.get(tmpholder.position));
			}
			else
			{
				// Null only before the first expansion; afterwards the previous row is collapsed
				// so that at most one panel is open.
				if(this.mLastholder != null)
				{
					this.mLastholder.operate.setImageResource(R.drawable.stroke_right);
					this.mLastholder.layoutext.setVisibility(View.GONE);
				}
				// Tapping the row already expanded just re-expands it, since the same holder is
				// hidden and then shown.
				tmpholder.layoutext.setVisibility(View.VISIBLE);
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
		public LinearLayout layoutext;
		public TextView btime;
		public TextView etime;
		
		public TextView totalfuelUsed;
		public TextView fuelHKM;
		public TextView distance;
		public TextView totalSpeedoverSeconds;
		public TextView maxspeed;
		public TextView brakeTimes;
		public TextView emergencyBrakeTimes;
		public TextView speedupTimes;
		public TextView emergencySpeedupTimes;
		public TextView speed;
		public TextView maxTempc;
		public TextView maxEngRPM;
		public TextView powerv;
		public TextView overtimeDriverMinutes;
		public TextView fullName;
		public int position;
		public ImageView operate;
		public ImageView locate;
	}
}
