/*
 * Picks one day plus a start and an end time of day, and returns two Dates that share that day.
 * The start_date and end_date views switch between a date tab (year, month and day wheels) and a
 * time tab (begin and end hour and minute wheels). onClick copies the tab being left into
 * mStartDate and mEndDate. Confirm reads every wheel, calls the callback set by setOnConfirm, and
 * dismisses. Year and month changes rebuild the day wheel through onChanged so its range fits the
 * month.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.zg118.dytechtracking.R;

import java.util.Date;

public class XNDateDialog extends XNDialog implements XNCommon.OnWheelChangedListener {

	/**
	 * Receives the start and end Dates when the user confirms.
	 */
	public interface onCallBackInterface {
		void updateData(Date bdate,Date edate);
	}

	private onCallBackInterface mCallBack;

	public static final int START_DATE = 1;
	public static final int END_DATE   = 2;
	/**
	 * The wheel index is the year minus MIN_YEAR, so 2015 is item 15.
	 */
	private final  int MIN_YEAR = 2000;
	private final  int MAX_YEAR = 2099;
    private XNWheelView mYear ;
	private XNWheelView mMonth;
	private XNWheelView mDay;
	
	private XNWheelView mHourBegin;
	private XNWheelView mMinuteBegin;
	
	private XNWheelView mHourEnd;
	private XNWheelView mMinuteEnd;
	
	private   Date mStartDate=new Date(),mEndDate=new Date();
	/**
	 * Which tab is showing; CreateView resets it to START_DATE, the date wheels.
	 */
	private int mType; //1 start,2 end

	public XNDateDialog(Context context) {
		super(context,R.style.Dialog);
		CreateView();
	}

	public XNDateDialog(Context context, int themeResId) {
		super(context,R.style.Dialog);
		CreateView();
	}

	protected XNDateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		CreateView();
	}
	
	public void setOnConfirm(onCallBackInterface callback)
	{
		mCallBack = callback;
	}
	

	/**
	 * Builds the wheels on the layout inflated by XNDialog.CreateView, and every constructor calls
	 * it before any setter or getter can run. Only the year and month wheels get this dialog as
	 * change listener, so onChanged fires for those two and not for the day or time wheels.
	 */
	public View CreateView()
	{
		
		super.CreateView(R.layout.date_set_popview, R.id.cancel, R.id.confirm);
		
		mType = START_DATE;

		mYear = (XNWheelView) mView.findViewById(R.id.year);
		mYear.setAdapter(new XNNumericWheelAdapter(MIN_YEAR,MAX_YEAR));
		mYear.addChangingListener(this);
 		
		mMonth = (XNWheelView) mView.findViewById(R.id.month);
		mMonth.setAdapter(new XNNumericWheelAdapter(1,12, "%02d"));
		mMonth.setCyclic(true);
		mMonth.addChangingListener(this);
		
		mDay = (XNWheelView)  mView.findViewById(R.id.day);
		mDay.setAdapter(new XNNumericWheelAdapter(1,31, "%02d"));
		mDay.setCyclic(true);
		
		mHourBegin = (XNWheelView)  mView.findViewById(R.id.hourbegin);
		mHourBegin.setAdapter(new XNNumericWheelAdapter(0, 23, "%02d"));
		mHourBegin.setCyclic(true);
		
		mMinuteBegin = (XNWheelView)  mView.findViewById(R.id.minutebegin);
		mMinuteBegin.setAdapter(new XNNumericWheelAdapter(0, 59, "%02d"));
		mMinuteBegin.setCyclic(true);
		
		mHourEnd = (XNWheelView)  mView.findViewById(R.id.hourend);
		mHourEnd.setAdapter(new XNNumericWheelAdapter(0, 23, "%02d"));
		mHourEnd.setCyclic(true);
		
		mMinuteEnd = (XNWheelView)  mView.findViewById(R.id.minuteend);
		mMinuteEnd.setAdapter(new XNNumericWheelAdapter(0, 59, "%02d"));
		mMinuteEnd.setCyclic(true);
		
		mView.findViewById(R.id.start_date).setOnClickListener(this);
		mView.findViewById(R.id.end_date).setOnClickListener(this);
		return mView;
	}
	
	@Override
	public void onClick(View v) {
		// Leaving the date tab for the time tab stores the chosen day in both Dates, since the
		// date wheels are hidden afterwards.
		if(v.getId() == R.id.end_date && mType ==START_DATE)
		{
			// Date counts years from 1900 and months from 0, so 2015/03 becomes setYear(115),
			// setMonth(2).
			// Day 1 first, so a kept 31st does not roll a shorter month into the next one.
			mStartDate.setDate(1);
			mStartDate.setYear(getYear() - 1900);
			mStartDate.setMonth(getMonth() -1);
			mStartDate.setDate(getDay());
			mEndDate.setDate(1);
			mEndDate.setYear(getYear() - 1900);
			mEndDate.setMonth(getMonth() -1);
			mEndDate.setDate(getDay());
		}
		// Leaving the time tab for the date tab stores the begin and end times.
		if(v.getId() == R.id.start_date && mType ==END_DATE)
		{
			mStartDate.setHours(mHourBegin.getCurrentItem());
			mStartDate.setMinutes(mMinuteBegin.getCurrentItem());
			mEndDate.setHours(mHourEnd.getCurrentItem());
			mEndDate.setMinutes(mMinuteEnd.getCurrentItem());
		}
		// The two ifs above are outside this chain, so a tab click still reaches the tab switch
		// below.
		if(v.getId() == R.id.confirm)
		{
		    mStartDate.setDate(1);
  		    mStartDate.setYear(getYear() - 1900);
		    mStartDate.setMonth(getMonth() -1);
		    mStartDate.setDate(getDay());
		    mStartDate.setHours(mHourBegin.getCurrentItem());
		    mStartDate.setMinutes(mMinuteBegin.getCurrentItem());
		    
		    mEndDate.setDate(1);
  		    mEndDate.setYear(getYear() - 1900);
		    mEndDate.setMonth(getMonth() -1);
		    mEndDate.setDate(getDay());
		    mEndDate.setHours(mHourEnd.getCurrentItem());
		    mEndDate.setMinutes(mMinuteEnd.getCurrentItem());
		    
		    // setOnConfirm must have been called before the user confirms.
		    mCallBack.updateData(mStartDate,mEndDate);
		    dismiss();
		}
		else if(v.getId() == R.id.start_date)
		{
			mType  = START_DATE;
			mView.findViewById(R.id.timectrl).setVisibility(View.GONE);
			mView.findViewById(R.id.datectrl).setVisibility(View.VISIBLE);
			fixTypeBg(mType);
		}
		else if(v.getId() == R.id.end_date)
		{
			mType  = END_DATE;
			mView.findViewById(R.id.datectrl).setVisibility(View.GONE);
			mView.findViewById(R.id.timectrl).setVisibility(View.VISIBLE);
			fixTypeBg(mType);
		}
	}

	public void setYear(int year)
	{
		if(year >= MIN_YEAR && year <= MAX_YEAR)
			mYear.setCurrentItem(year - MIN_YEAR);
	}
	
	public void setMonth(int month)
	{
		if(month >= 1 && month <= 12)
			mMonth.setCurrentItem(month - 1);
	}
	
	/**
	 * Checked against the selected year and month, so set those first: with April selected,
	 * setDay(31) is ignored.
	 */
	public void setDay(int day)
	{
		if(day >= 1 && day <= calculatedDayNum(getYear(),getMonth()))
			mDay.setCurrentItem(day - 1);
	}
	
	/**
	 * Keeps the caller's Date objects, which confirm later overwrites. The begin time is forced to
	 * 00:00 after setDate(bdate), and the end wheels take edate's time, so 18:45 puts them on 18
	 * and 45.
	 */
	public void setDate(Date bdate,Date edate)
	{
		mEndDate=edate;
		mStartDate=bdate;
		setDate(bdate);
		mHourBegin.setCurrentItem(0);
		mMinuteBegin.setCurrentItem(0);
		mHourEnd.setCurrentItem(edate.getHours());
		mMinuteEnd.setCurrentItem(edate.getMinutes());
	}
	
	/**
	 * Sets year, month and day in that order so setDay checks against the new month; the time goes
	 * to the begin or end wheels depending on the current tab.
	 */
	public void setDate(Date date)
	{
		setYear(date.getYear()+1900);
		setMonth(date.getMonth() + 1);
		setDay(date.getDate());
		if(mType ==START_DATE)
		{
			mHourBegin.setCurrentItem(date.getHours());
			mMinuteBegin.setCurrentItem(date.getMinutes());
		}
		else
		{
			mHourEnd.setCurrentItem(date.getHours());
			mMinuteEnd.setCurrentItem(date.getMinutes());
		}
	}
	
	public int getYear()
	{
		return mYear.getCurrentItem() + MIN_YEAR;
	}
	
	public int getMonth()
	{
		return mMonth.getCurrentItem() + 1;
	}
	
	public int getDay()
	{
		return mDay.getCurrentItem() + 1;
	}

 	/**
 	 * Uses the Gregorian leap rule: February 2016 gives 29, 2015 gives 28, and 2000 gives 29
 	 * because it is divisible by 400.
 	 */
 	private int calculatedDayNum(int year, int month) 
    { 
        if (month == 4 || month == 6 || month == 9 || month == 11) 
        { 
            return 30; 
        } 
        else if (month == 2) 
        { 
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400) == 0) 
                return 29; 
            else 
                return 28; 
        } 
        return 31; 
    } 
 	
 	private void fixTypeBg(int type)
 	{
 		mView.findViewById(R.id.start_date).setBackgroundColor(type == START_DATE ? Color.rgb(249, 175, 106) : Color.rgb(129, 181, 220));
 		mView.findViewById(R.id.end_date).setBackgroundColor(type == START_DATE ? Color.rgb(129, 181, 220) : Color.rgb(249, 175, 106));
 	} 
	
 	@Override
 	public void show(int width,int height)
 	{
		// If the requested width is below 320 pixels, every wheel shows 3 rows instead of 5 and
		// the dialog becomes a square of screen width minus 20, so width 300 on a 720-pixel screen
		// shows at 700 by 700.
		int mnwidth = 320;
 		mYear.setVisibleItems(width < mnwidth ? 3 : 5);
 		mMonth.setVisibleItems(width < mnwidth ? 3 : 5);
 		mDay.setVisibleItems(width < mnwidth ? 3 : 5);
		mHourBegin.setVisibleItems(width < mnwidth ? 3 : 5);
		mMinuteBegin.setVisibleItems(width < mnwidth ? 3 : 5);
		mHourEnd.setVisibleItems(width < mnwidth ? 3 : 5);
		mMinuteEnd.setVisibleItems(width  < mnwidth ? 3 : 5);
		 if(width < mnwidth)
		{
			width = XNGlobal.getScreenWidth() - 20;
			height = width;
		}
 		super.show(width,height);
 	}

	@Override
	public void onChanged(XNWheelView wheel, int oldValue, int newValue) {
		// Replaces the day adapter with 1 to the days in the current month, for example 1 to 29
		// after moving to February 2016.
		mDay.setAdapter(new XNNumericWheelAdapter(1,calculatedDayNum(getYear(),getMonth()), "%02d"));
	}
	
}
