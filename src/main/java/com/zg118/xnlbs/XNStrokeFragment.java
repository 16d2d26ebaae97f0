/*
 * Shows stroke records in the inherited list. onRunnable fetches them with
 * XNWebUtil.strokeStatic(1) and sends message 100. The handler wraps that data in an
 * XNStrokeAdapter, then passes the message on to the superclass.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNStrokeAdapter;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNStrokeFragment extends XNListviewFragment implements AdapterView.OnItemClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater,container,savedInstanceState);
		mTextMessage.setText(XNGlobal.getString(R.string.stroke_notdata));	
		mListView.setOnItemClickListener(this);
		return mView;
	}
	
	@Override
	public void onRunnable()
	{	
		mListData = XNWebUtil.strokeStatic(1);
		mHandler.sendEmptyMessage(100);
	}
	
	@Override
	public void onHandleMessage(Message aMsg)
	{
		switch(aMsg.what)
		{
			case 100:
				// Built from the list that onRunnable stored, and assigned before the superclass
				// handles the same message.
				mListAdapter = new XNStrokeAdapter(mListData,this.getActivity());
				break;
		}
		super.onHandleMessage(aMsg);		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent,View view,int pos,long id)
	{
		// Taps are forwarded to the adapter with the tapped row view, and ids below zero are
		// ignored.
		if (id>=0)
		{
			((XNStrokeAdapter)mListAdapter).onClick(view);			
		}
	}
}
