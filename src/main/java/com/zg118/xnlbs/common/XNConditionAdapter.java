/*
 * Fills a list with OBD fault entries, one XNOBDData per row. Each row reuses the item_account
 * layout, shows the code in the first text view and the description in the second, and hides the
 * third text view and the remove control. Rows are recycled through a ViewHolder kept in the view
 * tag, and the list data and inflater come from XNBaseAdapter.
 */
package com.zg118.xnlbs.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNConditionAdapter extends XNBaseAdapter {

    public XNConditionAdapter(List<?> data, Context context)  {
        super(data, context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and styled only when no recycled view is offered. Recycled rows
        // already carry their holder and hidden views, so only the text is updated below.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_account,null);

            holder.tv1 = (TextView) convertView.findViewById(R.id.itemTv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.itemTv2);

            holder.tv1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            // setPadding takes pixels, so this 20 left inset is not scaled for screen density.
            holder.tv1.setPadding(20,0,0,0);
            holder.tv2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            (convertView.findViewById(R.id.itemTv3)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.item_remove)).setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every list item must be an XNOBDData, or this cast throws ClassCastException.
        XNCommon.XNOBDData tmpValue = (XNCommon.XNOBDData)mListData.get(position);
        holder.tv1.setText(tmpValue.obdcode);
        holder.tv2.setText(tmpValue.obddescription);

        return convertView;
    }

    public static class ViewHolder {
        public LinearLayout Layout;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
    }
}
