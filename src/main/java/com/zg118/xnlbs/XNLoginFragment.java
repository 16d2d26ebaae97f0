/*
 * Login screen: the user types a name and password or picks a saved user or a server from one
 * shared drop-down list, and the login runs on a worker thread. onRunnable reports to
 * onHandleMessage with numbered messages: 1 hides the keyboard, 3 and 4 flag an empty name or
 * password, 5 means login succeeded, and 2 comes last from the finally block. Any message except 1
 * cancels the progress dialog. onStart may fill the fields and press login itself, and onResume
 * starts an update check.
 */
package com.zg118.xnlbs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNServerAdapter;
import com.zg118.xnlbs.common.XNUpdateManager;
import com.zg118.xnlbs.common.XNUserAdapter;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNLoginFragment extends XNBaseFragment implements
		AdapterView.OnItemClickListener {
	private EditText mEdtPwd;
	private EditText mEdtUser;
	private ListView mList;
	private XNUserAdapter mUserData;
	private XNServerAdapter mServerData;	
	private ProgressDialog mDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_login, container, false);
		mEdtPwd = (EditText) mView.findViewById(R.id.lg_edtpwd);
		mEdtUser = (EditText) mView.findViewById(R.id.lg_edtuser);
		mList = (ListView) mView.findViewById(R.id.lg_userlist);

		mList.setOnItemClickListener(this);
		
		if (XNGlobal.getAPPData() != null) {
			((EditText) mView.findViewById(R.id.lg_edtserver)).setText(XNGlobal.isChina() ? XNGlobal.getAPPData().DescCn : XNGlobal.getAPPData().DescEn);
		}	
				
		mUserData = new XNUserAdapter(getActivity());
		mServerData = new XNServerAdapter(getActivity());
		
		mView.findViewById(R.id.lg_remember).setOnClickListener(this);
		mView.findViewById(R.id.lg_login).setOnClickListener(this);
		mView.findViewById(R.id.lg_register).setOnClickListener(this);
		mView.findViewById(R.id.lg_downserver).setOnClickListener(this);
		mView.findViewById(R.id.lg_downuser).setOnClickListener(this);
		
		// Not cancelable by the user, so it stays up until a message other than 1 reaches
		// onHandleMessage.
		mDialog = new ProgressDialog(this.getActivity());
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(XNGlobal.getString(R.string.string_xnloginfragment_login));
		mDialog.setIcon(android.R.drawable.ic_dialog_map);
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(false);
		
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lg_register:
			XNGlobal.loadModule("Register", XNReguserFragment.class, null);
			break;
		case R.id.lg_login:
			// The dialog is shown on the UI thread before the worker starts; onRunnable then reads
			// the EditText fields from that worker thread.
			mDialog.show();
			new Thread(mRunnable).start();
			break;
		case R.id.lg_remember:
			// Tag "0" means remember is on: a click swaps to the unchecked icon and tag "1", and
			// case 5 of onHandleMessage saves the credentials only while the tag is "0".
			ImageButton btn = (ImageButton) v;
			btn.setImageResource(btn.getTag().equals("0") ? R.drawable.login_uncheck : R.drawable.login_check);
			btn.setTag(btn.getTag().equals("0") ? "1" : "0");
			break;
		case R.id.lg_downserver:
			// Tag "0" means the list is hidden. The shared list gets a top margin equal to the
			// bottom edge of the button's row, e.g. a row at top 40 with height 60 gives 100, so
			// it drops just below that row.
			ImageButton btnserver = (ImageButton) v;

			LinearLayout tmpParent = (LinearLayout) v.getParent();
			LinearLayout.LayoutParams tmpParams = (android.widget.LinearLayout.LayoutParams) mList
					.getLayoutParams();
			tmpParams.setMargins(0, tmpParent.getTop() + tmpParent.getHeight(),
					0, 0);
			mList.setLayoutParams(tmpParams);

			mList.setAdapter(mServerData);
			mList.setVisibility(btnserver.getTag().equals("0") ? View.VISIBLE : View.GONE);
			btnserver.setImageResource(btnserver.getTag().equals("0") ? 
					R.drawable.login_up : R.drawable.login_down);
			btnserver.setTag(btnserver.getTag().equals("0") ? "1" : "0");

			break;

		case R.id.lg_downuser:
			// Same toggle as the server button but with the saved-user adapter; since both buttons
			// share mList, the last one opened decides what it shows.
			ImageButton btnuser = (ImageButton) v;

			mList.setAdapter(mUserData);
			LinearLayout parent = (LinearLayout) v.getParent();
			mList.setVisibility(btnuser.getTag().equals("0") ? View.VISIBLE
					: View.GONE);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mList
					.getLayoutParams();
			params.setMargins(0, parent.getTop() + parent.getHeight(), 0, 0);
			mList.setLayoutParams(params);
			btnuser.setImageResource(btnuser.getTag().equals("0") ? R.drawable.login_up : R.drawable.login_down);
			btnuser.setTag(btnuser.getTag().equals("0") ? "1" : "0");
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRunnable() {
		// Sent first so the keyboard is hidden before the network calls.
		mHandler.sendEmptyMessage(1);
		
		try {
			String tmpPwd = mEdtPwd.getText().toString().trim();
			String tmpUser = mEdtUser.getText().toString().trim();
			
			XNWebUtil.getServers();
			
			// Without server data no validation or login is tried; the finally block still sends
			// message 2, which closes the dialog.
			if (null == XNGlobal.getAPPData()) {
				return;
			}
			
			XNWebUtil.getSrvType();
			
			// Values are trimmed, so a name of only spaces counts as empty and yields message 3.
			if (tmpUser.equalsIgnoreCase("")) {
				mHandler.sendEmptyMessage(3);
				return;
			}
			
			if (tmpPwd.equalsIgnoreCase("")) {
				mHandler.sendEmptyMessage(4);
				return;
			}
			
			// Writes the typed credentials into the global user object that XNGlobal.UserLogin
			// receives.
			XNCommon.XNUserData user = XNGlobal.getUser();
			user.Name = tmpUser;
			user.Password = tmpPwd;
			
			if (XNGlobal.UserLogin(user)) {
				mHandler.sendEmptyMessage(5);
			}
		} finally {
			// Sent on every exit path, including an exception, so the dialog is cancelled at least
			// once.
			mHandler.sendEmptyMessage(2);
		}
	}


	@Override
	public void onHandleMessage(Message msg) {
		try {
			if (msg.what == 1) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdtPwd.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mEdtUser.getWindowToken(), 0);

			} else {
				// Every message except 1 cancels the dialog, including the validation messages 3
				// and 4.
				mDialog.cancel();
			}

			switch (msg.what) {
			case 2:
				if (XNGlobal.isLogin()) {

				}
				break;
			case 3:
				mEdtUser.setFocusable(true);
				mEdtUser.requestFocus();
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(mEdtUser,
						InputMethodManager.SHOW_IMPLICIT);
				XNGlobal.show(R.string.string_xnloginfragment_userempty);
				break;
			case 4:
				mEdtPwd.setFocusable(true);
				mEdtPwd.requestFocus();
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(mEdtPwd,
						InputMethodManager.SHOW_IMPLICIT);
				XNGlobal.show(R.string.string_xnloginfragment_pwdempty);
				break;
			case 5:
				String tmpUser = mEdtUser.getText().toString();
			
				// Remember on (tag "0") stores the name and password in the saved-user adapter;
				// off removes any stored entry for that name. Home is then loaded with the class
				// XNGlobal.getVerClass returns.
				if (mView.findViewById(R.id.lg_remember).getTag().equals("0")) {
					mUserData.addUser(tmpUser, mEdtPwd.getText().toString());
				} else {
					mUserData.deleteUser(tmpUser);
				}
		
				XNGlobal.loadModule("Home", XNGlobal.getVerClass(), null);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long arg3) {
		// The list's current adapter tells which drop-down was tapped; a saved user fills both
		// fields from mUserData, and either branch resets its button to tag "0" with the down icon
		// and hides the list.
		if (adapterView.getAdapter() instanceof XNUserAdapter) {
			String tmpUser = (String) ((XNUserAdapter) adapterView.getAdapter())
					.getItem(index);
			mEdtUser.setText(tmpUser);
			mEdtPwd.setText(mUserData.getPwd(tmpUser));

			ImageButton tmpImage = (ImageButton) mView.findViewById(R.id.lg_downuser);
			tmpImage.setTag("0");
			tmpImage.setImageResource(R.drawable.login_down);
			mList.setVisibility(View.GONE);

			return;
		}
		XNCommon.XNVerData tmpData = mServerData.getData(index);
		((EditText) mView.findViewById(R.id.lg_edtserver)).setText(XNGlobal.isChina() ? tmpData.DescCn : tmpData.DescEn);
		// The chosen server replaces the global app data, which onRunnable checks before any login
		// attempt.
		XNGlobal.setAPPData(tmpData);

		ImageButton tmpImage = (ImageButton) mView.findViewById(R.id.lg_downserver);
		tmpImage.setTag("0");
		tmpImage.setImageResource(R.drawable.login_down);
		mList.setVisibility(View.GONE);

	}

	@Override
	public void onStart() {
		super.onStart();

		// Without mParam the fields are prefilled from the shared "userinfo" object. With mParam,
		// stored defuser and defpass preferences, when both are non-empty, fill the fields and
		// click login to sign in at once; otherwise it falls back to "userinfo".
		if (mParam == null) {
			XNCommon.XNUserData user = (XNCommon.XNUserData) XNGlobal
					.getShareObject("userinfo");
			if (user != null) {
				mEdtUser.setText(user.Name);
				mEdtPwd.setText(user.Password);
			}
		} else {
			String username = XNGlobal.getSharePreferences().getString("defuser", "");
			String defpass = XNGlobal.getSharePreferences().getString("defpass", "");
			if (!username.isEmpty() && !defpass.isEmpty()) {
				mEdtUser.setText(username);
				mEdtPwd.setText(defpass);

				mView.findViewById(R.id.lg_login).performClick();
			} else {
				XNCommon.XNUserData user = (XNCommon.XNUserData) XNGlobal.getShareObject("userinfo");
				if (user != null) {
					mEdtUser.setText(user.Name);
					mEdtPwd.setText(user.Password);
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new XNUpdateManager replaces the shared one on each resume; the background thread
		// reads it back by key, attaches callbacks that do nothing, and runs checkUpdate off the
		// UI thread.
		XNGlobal.setShareObject("UpdateManager", new XNUpdateManager(
				getActivity()));
		new Thread() {
			public void run() {
				XNUpdateManager mUpdateManager = (XNUpdateManager) XNGlobal
						.getShareObject("UpdateManager");
				mUpdateManager.setUpdateVision(new XNUpdateManager.UpdateVision() {
					@Override
					public void update() {
					}

					@Override
					public void cancelUpdate() {
					}

					@Override
					public void noNewVisible() {
					}

					@Override
					public void checkCompeleted() {
					}
				});
				mUpdateManager.checkUpdate();
			};

		}.start();
	}

}
