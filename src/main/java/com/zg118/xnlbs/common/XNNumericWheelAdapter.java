/*
 * Computes each item on demand as min plus its index, so no list is held. getMaximumLength lets
 * the wheel size itself for the widest text.
 */
package com.zg118.xnlbs.common;

/**
 * Wheel items for the numbers min..max (both included), item 0 being min. Each is written with
 * the format given, e.g. "%02d" makes 5 "05"; without a format the plain number.
 */
public class XNNumericWheelAdapter implements XNWheelAdapter
{
	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public XNNumericWheelAdapter(int min, int max)
	{
		this(min, max, null);
	}

	public XNNumericWheelAdapter(int min, int max, String format)
	{
		mMinValue = min;
		mMaxValue = max;
		mFormat = format;
	}

	@Override
	public int getItemsCount()
	{
		// Both ends count, so min 1 and max 12 give 12 items. min 5 and max 3 give -1.
		return mMaxValue - mMinValue + 1;
	}

	// Returns null for an index outside 0..getItemsCount()-1
	@Override
	public String getItem(int index)
	{
		if(index < 0 || index >= getItemsCount())
			return null;
		return toText(mMinValue + index);
	}

	@Override
	public int getMaximumLength()
	{
		// Only the two ends are measured. For "%02d" over 0..59, both give a length of 2.
		return Math.max(toText(mMinValue).length(), toText(mMaxValue).length());
	}

	private String toText(int value)
	{
		// String.format uses the default locale, so the digits follow it.
		return mFormat == null ? Integer.toString(value) : String.format(mFormat, value);
	}
}
