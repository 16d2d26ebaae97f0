/*
 * Binds a list of plain strings to rows that each show one string as a user name, with the row's
 * delete view hidden. Each row is inflated once and then recycled through a ViewHolder stored as
 * the view's tag.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNUserTypeAdapter extends XNBaseAdapter {

    public XNUserTypeAdapter(List<?> data, Context context) {
        super(data, context);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_user, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.item_username);
            holder.tv2 = (TextView) convertView.findViewById(R.id.item_delete);
            // Hidden only at inflation; recycled rows stay hidden because nothing here shows the
            // view again.
            holder.tv2.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every list item must be a String, or this cast throws ClassCastException.
        String tmpValue = (String) mListData.get(position);
        holder.tv1.setText(tmpValue);
        holder.tv2.setTag(tmpValue);
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public LinearLayout Layout;
    }
}
