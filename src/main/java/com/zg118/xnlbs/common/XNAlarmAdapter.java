/*
 * Binds alarm records to list rows and lets a tap toggle a row's address line. Each recycled row
 * view keeps one XNViewHolder and one OnAlarmListener, which getView rebinds to the current
 * position and item every time. When a tapped alarm has no address yet or is unread, a worker
 * thread fetches the address and marks the alarm read, then the shared static handler redraws the
 * holder. Otherwise the tap updates the views directly.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNAlarmAdapter extends XNBaseAdapter
{
	public static class XNViewHolder
	{
		public TextView item_date; 
		public TextView item_type;
		public TextView item_addr;
		public TextView item_id;
		public LinearLayout item_content;
		public XNCommon.XNAlarmData item_value;
		public OnAlarmListener onListener;
	}

	/**
	 * Created when the class loads, without an explicit looper, so it delivers on the looper of
	 * the thread that first loads this class. It redraws only the address text, its visibility and
	 * the read background, all from the holder's current item.
	 */
	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			XNViewHolder tmpHolder = (XNViewHolder)msg.obj;
			tmpHolder.item_addr.setText(tmpHolder.item_value.addr);
			tmpHolder.item_addr.setVisibility(tmpHolder.item_value.select ? View.VISIBLE : View.GONE);   	
			// Background resource 0 clears the background, so only read alarms get the ico_while
			// drawable.
			tmpHolder.item_content.setBackgroundResource(tmpHolder.item_value.visited ? R.drawable.ico_while : 0);
		};  
	};
	
	public XNAlarmAdapter(List<?> arr,Context aContext)
	{
		super(arr,aContext);
	}
	
	@Override
	public View getView(int position,View convertView, ViewGroup parent)
	{
		XNViewHolder tmpHolder;
		
		if (convertView == null)
		{
			tmpHolder = new XNViewHolder();
			convertView = mInflater.inflate(R.layout.item_alarm,null);
			tmpHolder.item_date = (TextView)convertView.findViewById(R.id.item_date);
			tmpHolder.item_type = (TextView)convertView.findViewById(R.id.item_type);
			tmpHolder.item_addr = (TextView)convertView.findViewById(R.id.item_addr);
			tmpHolder.item_content = (LinearLayout)convertView.findViewById(R.id.item_content);
			// The listener is made once per inflated row, and the position given here is
			// overwritten on every bind below.
			tmpHolder.onListener = new OnAlarmListener(position,tmpHolder);
			tmpHolder.onListener.mHandler = mHandler;
			convertView.setOnClickListener(tmpHolder.onListener);
			convertView.setTag(tmpHolder);
		}
		else
		{
			tmpHolder = (XNViewHolder)convertView.getTag();
		}
		
		tmpHolder.item_value = (XNCommon.XNAlarmData)mListData.get(position);
		// Rebinding keeps a tap on a recycled row tied to the item now shown, not the one the view
		// was first created for.
		tmpHolder.onListener.mHolder = tmpHolder;
		tmpHolder.onListener.position = position;
		tmpHolder.item_date.setText(tmpHolder.item_value.date);
		tmpHolder.item_type.setText(tmpHolder.item_value.classifyMsg);
		tmpHolder.item_addr.setText(tmpHolder.item_value.addr);
		tmpHolder.item_addr.setVisibility(tmpHolder.item_value.select ? View.VISIBLE : View.GONE);   
		
		tmpHolder.item_content.setBackgroundResource(tmpHolder.item_value.visited ? R.drawable.ico_while : 0);
		
		return convertView;
	}
	
	public static class OnAlarmListener implements View.OnClickListener
	{
		public int position;
		public XNViewHolder mHolder;
		public Handler mHandler;
		
		public OnAlarmListener(int pos,XNViewHolder holder)
		{
			position = pos;
			mHolder	 = holder;
		}
		
		@Override
		public void onClick(View v)
		{	
			// Every tap flips select, which decides whether the address line is visible.
			mHolder.item_value.select = !mHolder.item_value.select;
			// The tapped alarm: the holder may be bound to another row before the worker ends.
			final XNCommon.XNAlarmData tmpItem = mHolder.item_value;
			
			// Address missing or alarm not yet marked as read: fetch in background
			if (tmpItem.addr.equals("") || !tmpItem.visited)
			{
				new Thread()
				{
					@Override
					public void run() 
					{
						if (tmpItem.addr.equals(""))
							tmpItem.addr = XNTool.GetAddr(tmpItem.lng,tmpItem.lat);
						
						if (!tmpItem.visited)
							tmpItem.visited = XNWebUtil.setAlarmStatus(tmpItem.id,tmpItem.classify);
						
						// The redraw is posted to mHandler so the views are touched on its looper
						// thread, not on this worker; it shows the item the holder is bound to then.
						mHandler.sendMessage(Message.obtain(null,0,mHolder));
					}
				}.start();					
			}
			else
			{	
				mHolder.item_addr.setVisibility(mHolder.item_value.select ? View.VISIBLE : View.GONE);   			
				mHolder.item_content.setBackgroundResource(mHolder.item_value.visited ? R.drawable.ico_while : 0);
			}
		}
	}
}
