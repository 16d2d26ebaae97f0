/*
 * Base list screen: onCreateView starts mRunnable on a new thread, and on message 100 the list is
 * bound to mListAdapter, with the empty-state view shown only when the adapter has no rows.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;

import java.util.List;

public class XNListviewFragment extends XNBaseFragment {
	protected TextView mTextMessage;
	protected ListView mListView;	
	protected List<?> mListData;
	protected BaseAdapter mListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_listview, container, false);
		mListView = (ListView) mView.findViewById(R.id.list_view);
		mTextMessage = (TextView) mView.findViewById(R.id.list_message);
		
		new Thread(mRunnable).start();
		
		return mView;
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		if (msg.what == 100) { 
			try {
				// mListAdapter must be set before message 100 arrives; a null adapter or missing
				// view throws inside the try and is only printed.
				View tmpView = mView.findViewById(R.id.list_nomessage);			
				tmpView.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				mListView.setAdapter(mListAdapter);
				mListAdapter.notifyDataSetChanged();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
