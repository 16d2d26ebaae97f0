/*
 * Binds XNCommon.XNUserData items to rows showing the user's address, city and name, and opens a
 * chat module when a row is tapped. Each row is inflated once with a holder and a single
 * OnAlarmListener attached as its click handler, and later binds reuse both. On every bind the
 * holder takes the current item and the listener is pointed at the current holder and position, so
 * tapping a recycled row opens the chat for the user now shown in it, not the user it was created
 * for.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.XNChatFragment;

import java.util.List;

public class XNUsersAdapter extends XNBaseAdapter {

    public XNUsersAdapter(List<?> data, Context context) {
        super(data, context);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        XNViewHolder holder;
        if (convertView == null) {
            holder = new XNViewHolder();
            convertView = mInflater.inflate(R.layout.item_users, null);
            holder.item_date = (TextView) convertView.findViewById(R.id.item_lasttime);
            holder.item_addr = (TextView) convertView.findViewById(R.id.item_description);
            holder.item_id = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_content = (LinearLayout) convertView.findViewById(R.id.item_content);
            // The position given here is only the first one; every bind below overwrites it.
            holder.onListener = new OnAlarmListener(position, holder);
            convertView.setOnClickListener(holder.onListener);
            convertView.setTag(holder);
        } else {
            holder = (XNViewHolder) convertView.getTag();
        }
        XNCommon.XNUserData tmpData = (XNCommon.XNUserData) mListData.get(position);
        // Stored so the click listener can read the name of the user currently bound to this row.
        holder.item_value = tmpData;
        holder.onListener.mHolder = holder;
        holder.onListener.position = position;

        holder.item_addr.setText(tmpData.Addr);
        holder.item_date.setText(tmpData.City);
        holder.item_id.setText(tmpData.Name);
        return convertView;
    }

    public static class XNViewHolder {
        public TextView item_date;
        public TextView item_addr;
        public TextView item_id;
        public LinearLayout item_content;
        public XNCommon.XNUserData item_value;
        public OnAlarmListener onListener;
    }

    public static class OnAlarmListener implements View.OnClickListener {
        public XNViewHolder mHolder;
        public int position;
        public Handler mHandler;

        public OnAlarmListener(int pos, XNViewHolder holder) {
            this.position = pos;
            this.mHolder = holder;
        }

        // Opens the chat window for the user shown in this row
        @Override public void onClick(View v) {
            XNGlobal.loadModule("ChatWindow", XNChatFragment.class, mHolder.item_value.Name);
        }
    }
}
