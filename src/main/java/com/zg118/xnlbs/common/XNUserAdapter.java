/*
 * Keeps remembered logins in SharedPreferences and shows them as a list with a delete button on
 * each row. The constructor loads the comma-separated names under "USERS", and each password under
 * the upper-cased name plus "_PWD", into mUserMap. addUser and deleteUser change the map and write
 * the name list back with commit. Rows follow the map's key iteration order, so getItem walks the
 * keys to find the name at a position.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.HashMap;
import java.util.Iterator;

public class XNUserAdapter extends BaseAdapter implements View.OnClickListener
{
	private SharedPreferences mSharePreferences = null;
	/**
	 * Maps name to password; its key set is the only source of row order and of the saved name
	 * list.
	 */
	private HashMap<String, String> mUserMap = new HashMap<String, String>();
	public XNUserAdapter(Context context)
	{
		mSharePreferences = XNGlobal.getSharePreferences();
		String[] tmpUsers = mSharePreferences.getString("USERS", "").split(",");
		for(String tmpUser : tmpUsers)
		{
			// an empty saved list splits into a single empty name
			if(tmpUser.equals(""))
				continue;
			// The password key uses the upper-cased name, so "bob" reads "BOB_PWD".
			mUserMap.put(tmpUser, mSharePreferences.getString(tmpUser.toUpperCase() + "_PWD", ""));
		}
	}
	@Override
	public int getCount()
	{
		return mUserMap == null ? 0 : mUserMap.size();
	}
	@Override
	public Object getItem(int position)
	{
		String tmpValue = "";
		int i = 0;
		// Walks the keys on every call; a position at or past the count returns "".
		Iterator<String> tmpkeys = mUserMap.keySet().iterator();
		while(tmpkeys.hasNext())
		{
			String tmpkey = tmpkeys.next();
			if(i == position)
			{
				tmpValue = tmpkey;
				break;
			}
			i++;
		}
		return tmpValue;
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = XNGlobal.getMainActivity().getLayoutInflater().inflate(R.layout.item_user, null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_username);
			holder.tv2 = (TextView) convertView.findViewById(R.id.item_delete);
			convertView.findViewById(R.id.item_delete).setOnClickListener(this);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		String tmpValue = (String) getItem(position);
		holder.tv1.setText(tmpValue);
		// The delete label carries the row's name, which onClick passes to deleteUser.
		holder.tv2.setTag(tmpValue);
		return convertView;
	}
	@Override
	public void onClick(View v)
	{
		String tmpValue = (String) v.getTag();
		// The list is redrawn only when a non-empty name was removed.
		if(deleteUser(tmpValue))
			this.notifyDataSetChanged();
	}
	public boolean deleteUser(String user)
	{
		if(user == null || user.equals(""))
			return false;
		mUserMap.remove(user);
		String tmpData = "";
		Iterator<String> tmpkeys = mUserMap.keySet().iterator();
		while(tmpkeys.hasNext())
		{
			String tmpkey = tmpkeys.next();
			if(tmpData.equals(""))
				tmpData = tmpkey;
			else
				tmpData = tmpData + "," + tmpkey;
		}
		SharedPreferences.Editor tmpEdit = mSharePreferences.edit();
		tmpEdit.putString("USERS", tmpData);
		tmpEdit.commit();
		return true;
	}
	public boolean addUser(String user, String pwd)
	{
		// Returns false without writing when the same password is already stored for this name,
		// and pwd must not be null. With {a=1}, addUser("a","1") gives false, while
		// addUser("b","2") stores "B_PWD" and a name list holding a and b in map order.
		if(!pwd.equals(mUserMap.get(user)))
		{
			mUserMap.put(user, pwd);
			String tmpData = "";
			Iterator<String> tmpkeys = mUserMap.keySet().iterator();
			while(tmpkeys.hasNext())
			{
				String tmpkey = tmpkeys.next();
				if(tmpData.equals(""))
					tmpData = tmpkey;
				else
					tmpData = tmpData + "," + tmpkey;
			}
			SharedPreferences.Editor tmpEdit = mSharePreferences.edit();
			tmpEdit.putString("USERS", tmpData);
			tmpEdit.putString(user.toUpperCase() + "_PWD", pwd);
			tmpEdit.commit();
			return true;
		}
		else
			return false;
	}
	public String getPwd(String tmpUser)
	{
		return mUserMap.get(tmpUser);
	}
	public static class ViewHolder
	{
		public LinearLayout Layout;
		public TextView tv1;
		public TextView tv2;
	}
}
