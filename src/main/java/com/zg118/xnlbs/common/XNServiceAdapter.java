/*
 * Binds service entries to list rows and lets the user phone a listed service. getView inflates a
 * row once, caches its views in a ViewHolder stored as the row's tag, and on every bind copies
 * title, phone, contact, address and distance from the entry at that position. The call icon
 * carries the bound entry as its tag. That lets the one onClick shared by all rows read the entry
 * from the clicked view and ask for confirmation before dialling.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNServiceAdapter extends XNBaseAdapter implements View.OnClickListener
{
	public XNServiceAdapter(List<?> data, Context context)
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
			convertView = this.mInflater.inflate(R.layout.item_service, null);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.item_tel = (TextView) convertView.findViewById(R.id.item_tel);
			holder.item_addr = (TextView) convertView.findViewById(R.id.item_addr);
			holder.item_distance = (TextView) convertView.findViewById(R.id.item_distance);
			
			holder.item_linkname = (TextView) convertView.findViewById(R.id.item_linkname);
			holder.item_location = (ImageView) convertView.findViewById(R.id.item_location);
			holder.item_calltel = (ImageView) convertView.findViewById(R.id.item_calltel);
			// One listener serves every row, so the tapped service is known only from the tag set
			// below on each bind.
			holder.item_calltel.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		// Every element of the list must be an XNCommon.XNServiceData, or this cast throws.
		XNCommon.XNServiceData tmpValue = (XNCommon.XNServiceData) this.mListData.get(position);
		holder.item_title.setText(tmpValue.mTitle);
		holder.item_tel.setText(tmpValue.mPhone);
		holder.item_linkname.setText(tmpValue.mContact);
		holder.item_addr.setText(tmpValue.mAddr);
		holder.item_distance.setText(tmpValue.mDistance);
		// Refreshed on every bind, because a recycled row's icon would otherwise still carry the
		// entry it showed before.
		holder.item_calltel.setTag(tmpValue);
		return convertView;
	}
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.item_calltel)
		{
			final XNCommon.XNServiceData tmpValue = (XNCommon.XNServiceData) v.getTag();
			// The phone number fills the placeholder of the confirmation text, and the call is
			// placed only from the dialog's own click handler.
			XNGlobal.showDialog(String.format(XNGlobal.getString(R.string.service_contact), tmpValue.mPhone), new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					XNGlobal.callphone(tmpValue.mPhone);					
				}
			});
		}
	}
	public static class ViewHolder
	{
		public LinearLayout Layout;
		public TextView item_title;
		public TextView item_tel;
		public TextView item_addr;
		public TextView item_distance;
		public TextView item_linkname;
		public ImageView item_location;
		public ImageView item_calltel;
	}
}
