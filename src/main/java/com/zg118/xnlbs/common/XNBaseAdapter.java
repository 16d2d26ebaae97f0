/*
 * Subclasses inherit count, item and id derived from the stored list alone. getItem is only asked
 * for positions below getCount, so a null list, whose count is 0, never reaches it.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the row data and an inflater for the rows; subclasses give
 * getView. The list is kept by reference, so changes to it show after notifyDataSetChanged.
 */
public abstract class XNBaseAdapter extends BaseAdapter
{
	/**
	 * List<?> lets each subclass pass its own element type; subclasses cast items back when
	 * reading them.
	 */
	protected List<?> mListData;
	protected LayoutInflater mInflater;
	
	public XNBaseAdapter(List<?> data,Context context)
	{
		mListData = data;
		// The inflater is obtained once here and reused by getView for every row.
		mInflater = LayoutInflater.from(context);
	}
	
	// A list that failed to load (null) shows as empty.
	@Override
	public int getCount()
	{
		return mListData == null ? 0 : mListData.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mListData.get(position);
	}
	
	// The id is the index into the list (XNCenterFragment deletes by it).
	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
