/*
 * Collects a new user's details and registers them through XNWebUtil.saveUser. onStart prefills
 * the address fields from XNGlobal's last reverse-geocode result, and the type dropdown toggles a
 * list of user types. OK disables itself and runs mRunnable; onRunnable validates the form, posts
 * the save result as message 100 and always posts 101. onHandleMessage re-enables OK on 101, and
 * on a successful 100 stores the user under "userinfo" and goes back.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNUserTypeAdapter;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNReguserFragment extends XNBaseFragment implements AdapterView.OnItemClickListener {
	private EditText mPwd, mPhone;
	private EditText mName, mUser, mType, mVerifypwd, mAddrInfo;
	private Button mAddr;
	private ListView mUserList;
	private XNCommon.XNUserData mUserInfo;
	private XNUserTypeAdapter mUserData;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_reguser, container, false);

		mPwd = (EditText) mView.findViewById(R.id.reguser_pwd);
		mType = (EditText) mView.findViewById(R.id.reguser_type);
		mUser = (EditText) mView.findViewById(R.id.reguser_user);
		mName = (EditText) mView.findViewById(R.id.reguser_name);
		mAddrInfo = (EditText) mView.findViewById(R.id.reguser_addrinfo);
		mAddr = (Button) mView.findViewById(R.id.reguser_addr);
		mPhone = (EditText) mView.findViewById(R.id.reguser_phone);
		mVerifypwd = (EditText) mView.findViewById(R.id.reguser_verifypwd);

		mUserList = (ListView) mView.findViewById(R.id.reguser_typelist);
		mUserList.setOnItemClickListener(this);
		mUserData = new XNUserTypeAdapter(XNGlobal.getUserType(),getActivity());
		mUserList.setAdapter(mUserData);

		mView.findViewById(R.id.reguser_down).setOnClickListener(this);
		mView.findViewById(R.id.reguser_cancel).setOnClickListener(this);
		mView.findViewById(R.id.reguser_ok).setOnClickListener(this);
		mView.findViewById(R.id.reguser_addr).setOnClickListener(this);
		return mView;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reguser_cancel:
			XNGlobal.goBack();
			break;
		case R.id.reguser_down:
			ImageButton tmpView = (ImageButton) v;
			mUserList
					.setVisibility(tmpView.getTag().equals("0") ? View.VISIBLE
							: View.GONE);

			tmpView.setImageResource(tmpView.getTag().equals("0") ? R.drawable.login_up
					: R.drawable.login_down);
			// The tag keeps the dropdown state: "0" is collapsed and "1" is open. The visibility
			// and icon above both read the old tag before it flips.
			tmpView.setTag(tmpView.getTag().equals("0") ? "1" : "0");
			break;
		case R.id.reguser_ok:
			v.setEnabled(false);
			// The button stays disabled until message 101 arrives.
			new Thread(mRunnable).start();
			break;
		case R.id.reguser_addr:
			XNGlobal.loadModule("selectmap", XNBSelectFragment.class, null);
			break;
		}
	}

	public void onStart() {
		super.onStart();
		// A new record is made each time the fragment starts, so coming back from the map picker
		// reloads the address from the latest geocode result.
		mUserInfo = new XNCommon.XNUserData();

		ReverseGeoCodeResult tmpAddr = XNGlobal.getAddrInfo();
		if (tmpAddr != null) {
			mAddrInfo.setText(new StringBuilder(String.valueOf(tmpAddr.getAddressDetail().street))
					.append(tmpAddr.getAddressDetail().streetNumber).toString());
			// The province is left out when it equals the city: province "X", city "X" and
			// district "Y" show "XY".
			mAddr.setText(new StringBuilder(String.valueOf(tmpAddr.getAddressDetail().province.equals(tmpAddr.getAddressDetail().city)?
					"" : tmpAddr.getAddressDetail().province))
					.append(tmpAddr.getAddressDetail().city)
					.append(tmpAddr.getAddressDetail().district).toString());
			
			// Addr is overwritten later in onRunnable with the street text field.
			mUserInfo.Addr = tmpAddr.getAddress();
			mUserInfo.City = tmpAddr.getAddressDetail().city;
			mUserInfo.Province = tmpAddr.getAddressDetail().province;
			mUserInfo.District = tmpAddr.getAddressDetail().district;
			mUserInfo.Lat = String.valueOf(tmpAddr.getLocation().latitude);
			mUserInfo.Lng = String.valueOf(tmpAddr.getLocation().longitude);
		}
	}

	public void onRunnable() {
		try {
			String tmpType = mType.getText().toString();
			String tmpPwd = mPwd.getText().toString().trim();
			String tmpUser = mUser.getText().toString().trim();
			String tmpName = mName.getText().toString().trim();
			String tmpVerifypwd = mVerifypwd.getText().toString().trim();
			// Checks run in this order and stop at the first failure: type, confirmation, login
			// name, display name, password match, then address.
			if (tmpType.isEmpty()) {
				XNGlobal.show(R.string.reguser_selusertype);
				return;
			}
			if (tmpVerifypwd.isEmpty()) {
				XNGlobal.show(R.string.reguser_notpwd);
				return;
			}
			if (tmpUser.isEmpty()) {
				XNGlobal.show(R.string.reguser_loginempty);
				return;
			}
			if (tmpName.isEmpty()) {
				XNGlobal.show(R.string.reguser_userempty);
				return;
			}
			// Both values are trimmed before they are compared.
			if (tmpPwd.compareTo(tmpVerifypwd) != 0) {
				XNGlobal.show(R.string.reguser_passwordwrong);
				return;
			}
			mUserInfo.Addr = mAddrInfo.getText().toString();
			if (mUserInfo.Addr == null || mUserInfo.Addr.isEmpty()) {
				XNGlobal.show(R.string.reguser_selmap);
				return;
			}
			mUserInfo.Trade = tmpType;
			mUserInfo.Name = tmpUser;
			mUserInfo.Deptname = tmpName;
			mUserInfo.Tel = mPhone.getText().toString();
			mUserInfo.Password = mPwd.getText().toString();
			// saveUser's result travels as msg.obj and is unboxed as a Boolean in onHandleMessage.
			mHandler.sendMessage(Message
					.obtain(null, 100, XNWebUtil.saveUser(mUserInfo)));
		} finally {
			// Runs on every path, including the early returns, so the OK button is always
			// re-enabled.
			mHandler.sendEmptyMessage(101);
		}
	}

	public void onHandleMessage(Message msg) {
		if (msg.what == 100) {
			if ((Boolean) msg.obj) {
				XNGlobal.show(R.string.reguser_regok);
				// The saved record is shared under "userinfo" before going back, so the previous
				// screen can read it.
				XNGlobal.setShareObject("userinfo", mUserInfo);
				XNGlobal.goBack();
			} else
				XNGlobal.show(R.string.reguser_regerror);
		} else {
			mView.findViewById(R.id.reguser_ok).setEnabled(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen type fills the type field, and the dropdown is reset to its collapsed state
		// with tag "0".
		String tmpUser = (String) ((XNUserTypeAdapter) parent.getAdapter())
				.getItem(position);
		mType.setText(tmpUser);
		ImageButton tmpImage = ((ImageButton) mView
				.findViewById(R.id.reguser_down));
		tmpImage.setTag("0");
		tmpImage.setImageResource(R.drawable.login_down);
		mUserList.setVisibility(View.GONE);
	}

}
