package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNGlobal;

public class XNApplyFragment extends XNBaseFragment {

	/**
	 * Filled in onCreateView; onClick and onResume depend on that having run first.
	 */
	private EditText mEdtUser;
	private EditText mEdtPwd;
	private EditText mEdtID;
	private EditText mEdtMail;
	private EditText mEdtQQ;
	private EditText mEdtPhone;
	
	/**
	 * Registration form with user, password, ID, mail, QQ and phone fields. Reset clears every
	 * field except the user name, which onResume fills from XNGlobal each time the fragment
	 * resumes. OK requires password, ID, mail and phone to be non-empty, then starts the base
	 * class's mRunnable on a new thread.
	 */
	public XNApplyFragment() {
		super();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// The user name is left as is because onResume sets it from the stored login.
			case R.id.imgReset:
				mEdtPwd.setText("");
				mEdtID.setText("");
				mEdtMail.setText("");
				mEdtQQ.setText("");
				mEdtPhone.setText("");
				break;
			case R.id.imgOK:
				// 空值检测
				if (mEdtPwd.getText().toString().equals("") || 
							mEdtID.getText().toString().equals("") || 
							mEdtMail.getText().toString().equals("")	||
							mEdtPhone.getText().toString().equals("")) {
					// Shows the prompt and stops, so no thread is started for incomplete input.
					XNGlobal.show(R.string.string_xnapplyfragment_info);
					break;
				}
				// 提交数据
				new Thread(mRunnable).start();
				break;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_apply, container, false);
		
		mEdtUser = (EditText) mView.findViewById(R.id.edtApplyUser);
		mEdtPwd = (EditText) mView.findViewById(R.id.edtApplypwd);
		mEdtID = (EditText) mView.findViewById(R.id.edtApplyID);
		mEdtMail = (EditText) mView.findViewById(R.id.edtApplyMail);
		mEdtQQ = (EditText) mView.findViewById(R.id.edtApplyQQ);
		mEdtPhone = (EditText) mView.findViewById(R.id.edtApplyPhone);
		
		mView.findViewById(R.id.imgReset).setOnClickListener(this);
		
		mView.findViewById(R.id.imgOK).setOnClickListener(this);
		
		return mView;
		
	}
	
	@Override
	public void onRunnable() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mEdtUser.setText(XNGlobal.getUserName());
	}
}
