/*
 * Shows chat messages in two row styles. A message whose Source matches the current user's address
 * uses the item_chatfto layout and view type 1, and any other message uses item_chatfrom and type
 * 0. Each row shows the message date and a fixed avatar. The content is either the text with
 * smileys parsed or a fixed label.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.service.XNProtocolMessage;

import java.util.List;

public class XNChatAdapter  extends XNBaseAdapter {

	/**
	 * Both type values must stay within 0 to getViewTypeCount()-1, because ListView uses them to
	 * index its recycled views.
	 */
	private  int TO_MSG = 1;
	private  int COME_MSG = 0;
	
	private class XNChatHolder 
	{
		private TextView timeTextView;
		private TextView contentTextView;
		private ImageView userImageView;
	}
	
	public XNChatAdapter(List<?> arr,Context aContext)
	{
		super(arr,aContext);
	}
	
	@Override
	public int getItemViewType(int position)
	{
		XNProtocolMessage.XNMessageData tmpMessage = (XNProtocolMessage.XNMessageData)mListData.get(position);
		
		// Example: with ServerPrefix "P" and user name "u", Source must equal "V4.P.u" to count as
		// TO_MSG.
		return (new String(tmpMessage.Source).equals("V4."+XNGlobal.getAPPData().ServerPrefix+"."+XNGlobal.getUserName())?TO_MSG:COME_MSG);
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;                                                                                                                                                           
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		XNChatHolder holder = null;
		if (convertView == null)
		{
			holder = new  XNChatHolder();
			XNProtocolMessage.XNMessageData tmpValue = (XNProtocolMessage.XNMessageData)mListData.get(position);
			// Uses the same test as getItemViewType, so a recycled convertView already has the
			// layout matching its type.
			if (new String(tmpValue.Source).equals("V4."+XNGlobal.getAPPData().ServerPrefix+"."+XNGlobal.getUserName()))
			{
				convertView = mInflater.inflate(R.layout.item_chatfto, null);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.item_chatfrom, null);
			}
			holder.timeTextView    = (TextView)convertView.findViewById(R.id.tv_time);
			holder.contentTextView = (TextView)convertView.findViewById(R.id.tv_content);
			holder.userImageView   = (ImageView)convertView.findViewById(R.id.iv_user_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (XNChatHolder) convertView.getTag();
		}
		
		XNProtocolMessage.XNMessageData tmpValue = (XNProtocolMessage.XNMessageData)mListData.get(position);
		holder.timeTextView.setText(tmpValue.MakeDate.toLocaleString());
		// Command 3 is rendered as text through the smiley parser, and every other command shows
		// the same fixed label.
		if (tmpValue.Command == 3)
			holder.contentTextView.setText(XNSmileyParser.getInstance().strToSmiley(new String(tmpValue.Message)));
		else
			holder.contentTextView.setText("语音");
		
		holder.userImageView.setImageResource(R.drawable.mypic);
		
		return convertView;
	}
}
