/*
 * Fills message-centre rows from a list of XNCommon.XNCenterData. Row views are reused through a
 * holder, so findViewById only runs when a row is first inflated.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

/**
 * Rows of the message centre: title, sender and send time; read messages get the ico_while
 * background like read alarms.
 */
public class XNCenterAdapter extends XNBaseAdapter
{
	/**
	 * Holds a row's four child views. It is set as the row's tag once and read back when the row
	 * is reused.
	 */
	public static class XNViewHolder
	{
		public TextView item_title;
		public TextView item_type;
		public TextView item_date;
		public LinearLayout item_content;
	}
	
	public XNCenterAdapter(List<XNCommon.XNCenterData> arr,Context aContext)
	{
		super(arr,aContext);
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		XNViewHolder tmpHolder;
		
		if (convertView == null)
		{
			tmpHolder = new XNViewHolder();
			// Inflated without a parent, so the layout parameters on item_center's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_center,null);
			tmpHolder.item_title = (TextView)convertView.findViewById(R.id.item_title);
			tmpHolder.item_type = (TextView)convertView.findViewById(R.id.item_type);
			tmpHolder.item_date = (TextView)convertView.findViewById(R.id.item_date);
			tmpHolder.item_content = (LinearLayout)convertView.findViewById(R.id.item_content);
			convertView.setTag(tmpHolder);
		}
		else
		{
			tmpHolder = (XNViewHolder)convertView.getTag();
		}
		
		// The cast holds because the constructor only accepts a List<XNCommon.XNCenterData>.
		XNCommon.XNCenterData tmpValue = (XNCommon.XNCenterData)mListData.get(position);
		// Every field, including the background below, is set on every call, so a recycled row
		// never keeps the previous item's values.
		tmpHolder.item_title.setText(tmpValue.Title);
		tmpHolder.item_type.setText(tmpValue.SenderName);
		tmpHolder.item_date.setText(tmpValue.SendTime);
		
		// Status 1 is read: the ico_while background; 0 (unread) removes it.
		tmpHolder.item_content.setBackgroundResource(tmpValue.Status == 1 ? R.drawable.ico_while : 0);
		
		return convertView;
	}
}
