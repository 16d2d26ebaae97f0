/*
 * Shows a dialog listing saved users and hands the tapped user's name and password to a registered
 * callback. Every constructor builds the view at once through CreateView, which inflates the
 * layout, makes this class the list's click listener and installs an XNUserAdapter. A tap reads
 * the name from that adapter and looks up its password there before calling back.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zg118.dytechtracking.R;

public class XNUserDialog extends XNDialog implements AdapterView.OnItemClickListener{
	private ListView mUsers;
	private onSelectUserInterface mCallBack;
	
	public XNUserDialog(Context context) {
		super(context, R.style.Dialog);
		CreateView(context);
	}
	
	public XNUserDialog(Context context, int theme) {
		super(context, R.style.Dialog);
		CreateView(context);
	}
	
	protected XNUserDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		CreateView(context);
	}
	
	public View CreateView(Context context){
		// Called before the lookup below, because the list is searched for in mView.
		super.CreateView(R.layout.dialog_users, 0, 0);
		mUsers = (ListView) mView.findViewById(R.id.users_list);
		mUsers.setOnItemClickListener(this);
		mUsers.setAdapter(new XNUserAdapter(context));
		return mView;
	}
	
	public interface onSelectUserInterface{
		public void updateData(String user, String pwd);
	}
	
	public void setOnConfirm(onSelectUserInterface callback){
		mCallBack = callback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mCallBack != null){
			String tmpUser = (String) ((XNUserAdapter)parent.getAdapter()).getItem(position);
			mCallBack.updateData(tmpUser,
					((XNUserAdapter)parent.getAdapter()).getPwd(tmpUser));
		}
		// Closes the dialog on every tap, whether or not a callback was set.
		this.dismiss();
	}
	
	public XNUserAdapter getUserData(){
		return (XNUserAdapter)mUsers.getAdapter();
	}
}
