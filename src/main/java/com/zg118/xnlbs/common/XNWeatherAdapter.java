/*
 * Binds XNCommon.XNWeather entries to rows showing the date, temperature and weather text, all
 * with the same background drawable. Each row is inflated once and recycled through an
 * XNViewHolder stored as the view's tag. Every bind stores the current entry in the holder before
 * filling the views from it.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNWeatherAdapter extends XNBaseAdapter {

    public XNWeatherAdapter(List<?> data, Context context) {
        super(data, context);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        XNViewHolder holder;
        if (convertView == null) {
            holder = new XNViewHolder();
            convertView = mInflater.inflate(R.layout.item_alarm, null);
            holder.item_date = (TextView) convertView.findViewById(R.id.item_date);
            holder.item_type = (TextView) convertView.findViewById(R.id.item_type);
            holder.item_addr = (TextView) convertView.findViewById(R.id.item_addr);
            holder.item_content = (LinearLayout) convertView.findViewById(R.id.item_content);
            convertView.setTag(holder);
        } else {
            holder = (XNViewHolder) convertView.getTag();
        }

        // Every list item must be an XNCommon.XNWeather, or this cast throws ClassCastException.
        holder.item_value = (XNCommon.XNWeather) mListData.get(position);

        holder.item_date.setText(holder.item_value.date);
        // The temperature is shown in item_type and the weather text in item_addr.
        holder.item_type.setText(holder.item_value.temperature);
        holder.item_addr.setText(holder.item_value.weather);
        // Set on every bind rather than only at inflation, so a recycled row always ends up with
        // this background.
        holder.item_content.setBackgroundResource(R.drawable.ico_while);
        return convertView;
    }

    public static class XNViewHolder {
        public TextView item_date;
        public TextView item_addr;
        public TextView item_type;
        public TextView item_id;
        public LinearLayout item_content;
        public XNCommon.XNWeather item_value;
    }

    private static Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            XNViewHolder holder = (XNViewHolder) msg.obj;
            holder.item_addr.setText(holder.item_value.date);
        }
    };
}
