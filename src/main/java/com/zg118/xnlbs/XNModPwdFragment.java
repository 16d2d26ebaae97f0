/*
 * Shows a password-change form whose user field is filled with the logged-in user's name on every
 * resume. OK checks the input before starting mRunnable on a new thread, and Reset clears all four
 * fields.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNGlobal;

public class XNModPwdFragment extends XNBaseFragment {
	
	private EditText mEdtUser, mEdtPwd, mEdtOkPwd, mEdtNewPwd;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_modpwd, container, false);
		
		mEdtUser = (EditText) mView.findViewById(R.id.edtModpwdUser);
		mEdtPwd = (EditText) mView.findViewById(R.id.edtModpwdPwd);
		mEdtOkPwd = (EditText) mView.findViewById(R.id.edtModpwdOkPwd);
		mEdtNewPwd = (EditText) mView.findViewById(R.id.edtModpwdNewPwd);
		mView.findViewById(R.id.imgReset).setOnClickListener(this);
		mView.findViewById(R.id.imgOK).setOnClickListener(this);
		
		return mView;
	}
	
	public void onResume() {
		super.onResume();
		
		mEdtUser.setText(XNGlobal.getUserName());
	}
	
	@Override
	public void onRunnable() {
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReset:
			// Reset also clears the user name; the next onResume refills it.
			mEdtPwd.setText("");
			mEdtUser.setText("");
			mEdtOkPwd.setText("");
			mEdtNewPwd.setText("");
			break;
		case R.id.imgOK:
			String tmpNewPwd = mEdtNewPwd.getText().toString();
			String tmpOKPwd = mEdtOkPwd.getText().toString();
			// The confirmation must be non-empty and equal to the new password. This also rejects
			// an empty new password: "" against "" fails the empty check, and "abc" against "abd"
			// fails the match.
			if (tmpOKPwd.equals("")||!tmpNewPwd.equals(tmpOKPwd)) {
				XNGlobal.show(R.string.string_xnadvancedfragment_pwderror);
				return;
			}
			String tmpUser = mEdtUser.getText().toString();
			String tmpOldPwd = mEdtPwd.getText().toString();
			// The user and old-password checks come only after the new passwords agree, so a
			// mismatch is reported first.
			if (tmpUser.equals("")||tmpOldPwd.equals("")) {
				XNGlobal.show(R.string.string_xnadvancedfragment_pwdorusrerror);
				return;
			}
			new Thread(mRunnable).start();
			break;
		}
	}

}
