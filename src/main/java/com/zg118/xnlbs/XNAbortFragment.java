/*
 * Feedback screen that shows the app version and posts the text from editText1. The post button
 * starts the base class's mRunnable on a new thread when the text is not blank. The network result
 * comes back as a handler message whose code picks the success or error text, and the other button
 * loads the login module.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNAbortFragment extends XNBaseFragment {	
	
	public XNAbortFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_abort, container, false);
		
    	// 版本信息
    	final TextView tmpVer = (TextView) mView.findViewById(R.id.textView1);
    	tmpVer.setText(XNGlobal.getString(R.string.str_ver) + String.valueOf(XNGlobal.getVer()));
    	
    	// 设置提交
    	mView.findViewById(R.id.abort_post).setOnClickListener(this);
    	
    	// 设置返回
    	mView.findViewById(R.id.abort_user).setOnClickListener(this);
    	
    	return mView;
		
	}
	
	@Override
	public void onRunnable() {
		EditText tmpEdit = (EditText) mView.findViewById(R.id.editText1);
		String tmpValue = tmpEdit.getText().toString();		
		// Message code 0 means setProblem succeeded and 1 means it failed; onHandleMessage reads
		// it.
		mHandler.sendMessage(Message.obtain(
				mHandler, 
				XNWebUtil.setProblem(tmpValue) ? 0 : 1, null));
	}
	
	@Override
	public void onClick(View v) {
		// Any view other than abort_post, which here is only abort_user, leads to the login
		// module.
		if (v.getId() == R.id.abort_post) {
			
			// 空值检测
			final EditText tmpEdit = (EditText) mView.findViewById(R.id.editText1);
			// Blank or whitespace-only text is ignored without any message.
			if (tmpEdit.getText() == null || tmpEdit.getText().toString().trim().equals("")) {
				return;
			}
		
		    // 反馈意见
			new Thread(mRunnable).start();
		} else {
			// 载入登录
			XNGlobal.loadModule("Login", XNLoginFragment.class, null);
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		// Runs on the handler's thread, so the toast text is shown from the UI side.
		XNGlobal.show(aMsg.what == 0 ? R.string.abort_postok : R.string.abort_posterror);		
	}

}
