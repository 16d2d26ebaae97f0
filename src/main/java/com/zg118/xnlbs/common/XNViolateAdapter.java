/*
 * Binds XNCommon.XNViolate records to rows of five text views: the lpn field, the two
 * space-separated parts of the time field, the location and the reason. Each row is inflated once
 * and reused through a ViewHolder kept as the view's tag.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNViolateAdapter extends XNBaseAdapter {

    public XNViolateAdapter(List<?> data, Context context) {
        super(data, context);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_violation, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.item_date);
            holder.tv2 = (TextView) convertView.findViewById(R.id.item_time);
            holder.tv3 = (TextView) convertView.findViewById(R.id.item_city);
            holder.tv4 = (TextView) convertView.findViewById(R.id.item_addr);
            holder.tv5 = (TextView) convertView.findViewById(R.id.item_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XNCommon.XNViolate tmpValue = (XNCommon.XNViolate) mListData.get(position);
        holder.tv1.setText(tmpValue.lpn);
        // Splitting on a single space sends the text before the first space to tv2 and the text
        // between the first and second spaces to tv3, so "a b" gives "a" and "b"; a time with no
        // space makes index 1 throw ArrayIndexOutOfBoundsException.
        holder.tv2.setText(tmpValue.time.split(" ")[0]);
        holder.tv3.setText(tmpValue.time.split(" ")[1]);
        holder.tv4.setText(tmpValue.location);
        holder.tv5.setText(tmpValue.reason);
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
    }
}
