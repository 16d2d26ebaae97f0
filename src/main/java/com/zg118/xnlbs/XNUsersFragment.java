/*
 * Lists online users. onRunnable loads them through XNWebUtil.getOnlineUsers and sends message
 * 100, and the handler builds an XNUsersAdapter from that list before the superclass handles the
 * message. A tap on the activity's main_swap control opens a dialog with the alarm title.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNUsersAdapter;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNUsersFragment extends XNListviewFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater,container,savedInstanceState);
		mTextMessage.setText(XNGlobal.getString(R.string.str_nouser_info));
		
		return mView;
	}
	
	@Override
	public void onClick(View v)
	{
		// The superclass click handling runs first, and then this fragment reacts only to
		// main_swap.
		super.onClick(v);
		
		switch(v.getId())
		{
			case R.id.main_swap:
				XNGlobal.showDialog(XNGlobal.getString(R.string.str_alarm_title),new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						new Thread(new Runnable()
						{
							
							@Override
							public void run()
							{
								
							}
						}).start();
					}
				});
				break;
		}
	}
	@Override
	public void onRunnable()
	{
		mListData = XNWebUtil.getOnlineUsers();
		mHandler.sendEmptyMessage(100);
	}
	
	@Override
	public void onHandleMessage(Message aMsg)
	{
		switch(aMsg.what)
		{
			case 100:
				mListAdapter = new XNUsersAdapter(mListData,this.getActivity());
				break;
		}
		super.onHandleMessage(aMsg);		
	}
	
	@Override
	public void onDestroy()
	{
		// main_swap belongs to the activity rather than to this fragment's view, so it is hidden
		// here when the fragment is destroyed, and getActivity must still return the activity at
		// this point.
		this.getActivity().findViewById(R.id.main_swap).setVisibility(View.GONE);		
		super.onDestroy();
	}
}
