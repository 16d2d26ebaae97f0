/*
 * Looks up traffic violations for the city, plate, engine number and frame number typed into the
 * form, and lists them. The query runs on a background thread started with mRunnable, and a
 * non-null result is posted to mHandler as message 3. onHandleMessage turns message 3 into a new
 * adapter on the list, and each resume switches back from the list to the form.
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

public class XNMaintenanceFragment extends XNBaseFragment {
	
	private ListView mViolateList;
	private XNViolateAdapter mViolateAdapter;
	private EditText mViolateCity, mViolateNumbercard, mViolateFdjh, mViolateCjh;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_violate, container, false);

		mView.findViewById(R.id.violate_find).setOnClickListener(this);
		mViolateCity = (EditText) mView.findViewById(R.id.violate_city);
		mViolateNumbercard = (EditText) mView.findViewById(R.id.violate_numbercard);
		mViolateFdjh = (EditText) mView.findViewById(R.id.violate_carno);
		mViolateCjh = (EditText) mView.findViewById(R.id.violate_carbar);
		
		mViolateList = (ListView) mView.findViewById(R.id.violate_list);
				
		return mView;
	}
	
	public void onClick(View v) {
		if (v.getId()==R.id.violate_find) {
			// The form is hidden and the list is shown before the query returns, so the list shows
			// its previous adapter, if any, until the result arrives.
			mView.findViewById(R.id.violate_content).setVisibility(View.GONE);
			mView.findViewById(R.id.violate_list).setVisibility(View.VISIBLE);
			
			new Thread(mRunnable).start();
			
		}
	}
	
	public void onResume() {
		super.onResume();
		mView.findViewById(R.id.violate_list).setVisibility(View.GONE);
		mView.findViewById(R.id.violate_content).setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRunnable() {
		// Reads the four fields as typed, with no trimming or empty checks.
		ArrayList<XNCommon.XNViolate> tmpViolates = XNWebUtil.getViolate(mViolateCity.getText().toString(),
				mViolateNumbercard.getText().toString(), mViolateFdjh.getText().toString(), mViolateCjh.getText().toString());
		// On a null result no message is sent, and the list keeps whatever it last showed.
		if(tmpViolates!=null) {
			mHandler.sendMessage(Message.obtain(null, 3, tmpViolates));
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onHandleMessage(Message msg) {
		try {
			if (msg.what==3){
				// A fresh adapter is built for each result rather than refilling the old one.
				mViolateAdapter = new XNViolateAdapter((ArrayList<XNCommon.XNViolate>) msg.obj,getActivity());
				mViolateList.setAdapter(mViolateAdapter);
				mViolateAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

}
