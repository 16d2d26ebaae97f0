/*
 * Queries violation records from a four-field form. Tapping violate_find swaps the form for the
 * result list and starts mRunnable on a new thread. Its onRunnable reads the fields, calls
 * XNWebUtil.getViolate and posts a non-null result as message 3. The handler binds that list to a
 * new XNViolateAdapter, and onResume restores the form so each return to the fragment starts with
 * the input shown.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNViolateAdapter;
import com.zg118.xnlbs.common.XNWebUtil;

import java.util.ArrayList;

public class XNViolateFragment extends XNBaseFragment
{
	private ListView mViolateList;
	private XNViolateAdapter mViolateAdapter;
	
	private EditText mViolateCity;
	private EditText mViolateNumbercard;
	private EditText mViolateFdjh;
	private EditText mViolateCjh;
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.violate_find:
				mView.findViewById(R.id.violate_content).setVisibility(View.GONE);
				mView.findViewById(R.id.violate_list).setVisibility(View.VISIBLE);	
				// The lookup runs off the calling thread, and its result comes back through
				// mHandler rather than being applied here.
				new Thread(mRunnable).start();
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{

		mView = inflater.inflate(R.layout.fragment_violate,container,false);
		
		mView.findViewById(R.id.violate_find).setOnClickListener(this);
		mViolateCity 		= (EditText)mView.findViewById(R.id.violate_city);
		mViolateNumbercard 	= (EditText)mView.findViewById(R.id.violate_numbercard);
		mViolateFdjh 		= (EditText)mView.findViewById(R.id.violate_carno);
		mViolateCjh			= (EditText)mView.findViewById(R.id.violate_carbar);
		mViolateList		= (ListView)mView.findViewById(R.id.violate_list);
  
		
		return mView;
	}
	
	@Override  
	public void onResume()  
	{  
	    super.onResume();
	    mView.findViewById(R.id.violate_list).setVisibility(View.GONE);
	    mView.findViewById(R.id.violate_content).setVisibility(View.VISIBLE);
	} 
	
	@Override
	public void onRunnable()
	{
		ArrayList<XNCommon.XNViolate> tmpViolates = XNWebUtil.getViolate(mViolateCity.getText().toString(),
																mViolateNumbercard.getText().toString(),
																mViolateFdjh.getText().toString(),
																mViolateCjh.getText().toString());
		// A null result posts nothing, so the list stays visible with whatever adapter it already
		// had, possibly none.
		if (tmpViolates != null)
		{
			mHandler.sendMessage(Message.obtain(null,3,tmpViolates));
		}
	}
	
	@Override
	public void onHandleMessage(Message aMsg)
	{
		try
		{
			switch(aMsg.what)
			{
				case 3:
				{
					// The message object is cast unchecked to the list type posted by onRunnable.
					// Any exception while binding is caught and printed, so it does not propagate
					// out of the handler.
					mViolateAdapter = new XNViolateAdapter((ArrayList<XNCommon.XNViolate>)aMsg.obj,this.getActivity());
					mViolateList.setAdapter(mViolateAdapter);
					mViolateAdapter.notifyDataSetChanged();
					break;   
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return;
	}
}
