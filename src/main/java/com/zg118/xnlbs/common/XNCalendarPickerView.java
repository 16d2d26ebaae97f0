/*
 * Builds its whole view tree in code and keeps a grid of 42 day cells. updateMonth rewrites those
 * cells whenever the month or the picked day changes. init sets the limits, and clicks do nothing
 * until it has run. onClick either moves mMonth by one month within mFirstMonth..mLastMonth or
 * copies a cell's day into mSelectedDay, and both paths end in updateMonth. mCellDays pairs each
 * cell with its day, so a click needs no date arithmetic.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One month at a time: a title row (prev, "yyyy-MM", next), the week day names and a grid of six
 * weeks with the month's days. After init(min, max) the days from min's day on that start before
 * max can be picked; prev and next move between the months holding such days. The picked day
 * starts as the last one that can be picked (today when max is now).
 */
public class XNCalendarPickerView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Six weeks always suffice: a 31-day month starting in the last column needs 6 + 31 = 37
	 * cells.
	 */
	private static final int WEEKS = 6;
	private static final int CELL_HEIGHT = 36; // dp

	private static final int COLOR_TEXT = Color.BLACK;
	private static final int COLOR_UNSELECTABLE = Color.rgb(0xAA, 0xAA, 0xAA);
	private static final int COLOR_SELECTED_TEXT = Color.WHITE;
	private static final int COLOR_SELECTED_BG = Color.rgb(0x3B, 0x82, 0xD1);

	private TextView mPrev;
	private TextView mNext;
	private TextView mTitle;
	private TextView[] mCells = new TextView[WEEKS * 7];
	// the day each cell shows, null for cells outside the month shown
	private Calendar[] mCellDays = new Calendar[WEEKS * 7];

	private Calendar mMinDay;
	private Date mMaxDate;
	private Calendar mSelectedDay;
	private Calendar mFirstMonth;
	private Calendar mLastMonth;
	private Calendar mMonth; // first day of the month shown

	public XNCalendarPickerView(Context context)
	{
		super(context);
		CreateView(context);
	}

	public XNCalendarPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		CreateView(context);
	}

	private void CreateView(Context context)
	{
		setOrientation(VERTICAL);
		// Converts dp to pixels, so at density 2.0, 36 dp becomes 72 px.
		int tmpCellHeight = Math.round(CELL_HEIGHT * context.getResources().getDisplayMetrics().density);

		LinearLayout tmpHeader = new LinearLayout(context);
		tmpHeader.setOrientation(HORIZONTAL);
		mPrev = newCell(context, "<", R.id.prev);
		mTitle = newCell(context, "", R.id.title);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mNext = newCell(context, ">", R.id.next);
		mPrev.setOnClickListener(this);
		mNext.setOnClickListener(this);
		// Weights 1:5:1 give the title five sevenths of the row width.
		tmpHeader.addView(mPrev, new LayoutParams(0, tmpCellHeight, 1));
		tmpHeader.addView(mTitle, new LayoutParams(0, tmpCellHeight, 5));
		tmpHeader.addView(mNext, new LayoutParams(0, tmpCellHeight, 1));
		addView(tmpHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout tmpWeek = new LinearLayout(context);
		tmpWeek.setOrientation(HORIZONTAL);
		String[] tmpNames = new DateFormatSymbols().getShortWeekdays();
		int tmpFirstDay = Calendar.getInstance().getFirstDayOfWeek();
		for(int i = 0; i < 7; i++)
		{
			// getShortWeekdays is indexed by Calendar's day constants (SUNDAY = 1 to SATURDAY = 7,
			// entry 0 empty), so the index wraps around from the locale's first day. With MONDAY
			// (2) first, i = 6 gives (2 - 1 + 6) % 7 + 1 = 1, which is Sunday.
			TextView tmpName = newCell(context, tmpNames[(tmpFirstDay - 1 + i) % 7 + 1], View.NO_ID);
			tmpName.setTextColor(COLOR_UNSELECTABLE);
			tmpWeek.addView(tmpName, new LayoutParams(0, tmpCellHeight, 1));
		}
		addView(tmpWeek, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout tmpGrid = new LinearLayout(context);
		tmpGrid.setId(R.id.calendar_grid);
		tmpGrid.setOrientation(VERTICAL);
		for(int w = 0; w < WEEKS; w++)
		{
			LinearLayout tmpRow = new LinearLayout(context);
			tmpRow.setOrientation(HORIZONTAL);
			for(int d = 0; d < 7; d++)
			{
				TextView tmpCell = newCell(context, "", View.NO_ID);
				// Every cell shares this listener, and onClick tells the cells apart by comparing
				// v against mCells.
				tmpCell.setOnClickListener(this);
				mCells[w * 7 + d] = tmpCell;
				tmpRow.addView(tmpCell, new LayoutParams(0, tmpCellHeight, 1));
			}
			tmpGrid.addView(tmpRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addView(tmpGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView newCell(Context context, String text, int id)
	{
		TextView tmpView = new TextView(context);
		tmpView.setId(id);
		tmpView.setText(text);
		tmpView.setGravity(Gravity.CENTER);
		tmpView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tmpView.setTextColor(COLOR_TEXT);
		return tmpView;
	}

	/**
	 * Days from min's day on that start before max can be picked, e.g. init(two months ago, now)
	 * offers those days through today. Shows the month of the picked day.
	 */
	public void init(Date min, Date max)
	{
		mMinDay = dayOf(min);
		// Kept as a Date, not a day, so max is an exclusive time limit. With max at 10:15, the day
		// starting at 00:00 that same day still counts.
		mMaxDate = new Date(max.getTime());
		// One millisecond before max gives the last day that starts before it. Max at 2015-03-06
		// 00:00 makes the 5th the last day.
		Calendar tmpLast = dayOf(new Date(max.getTime() - 1));
		// If min's day falls after that last day, no day can be picked and nothing is selected.
		mSelectedDay = tmpLast.before(mMinDay) ? null : tmpLast;
		mFirstMonth = monthOf(mMinDay);
		// Falls back to min's month, so mFirstMonth never lies after mLastMonth and both arrows
		// stay disabled.
		mLastMonth = monthOf(tmpLast.before(mMinDay) ? mMinDay : tmpLast);
		mMonth = monthOf(mSelectedDay == null ? mMinDay : mSelectedDay);
		updateMonth();
	}

	/**
	 * The picked day at 00:00:00.000 local time, a new Date each call; null before init or when
	 * no day could be picked.
	 */
	public Date getSelectedDate()
	{
		return mSelectedDay == null ? null : mSelectedDay.getTime();
	}

	private boolean isSelectable(Calendar day)
	{
		// Treats mMinDay as a day but mMaxDate as a time, comparing each against the day's
		// midnight.
		return !day.before(mMinDay) && day.getTime().before(mMaxDate);
	}

	@Override
	public void onClick(View v)
	{
		// Before init the calendars are null, so clicks are ignored.
		if(mMonth == null)
			return;
		if(v == mPrev)
		{
			// All month calendars come from dayOf, so they sit at midnight on the 1st, and
			// after/before compare whole months.
			if(mMonth.after(mFirstMonth))
			{
				mMonth.add(Calendar.MONTH, -1);
				updateMonth();
			}
			return;
		}
		if(v == mNext)
		{
			if(mMonth.before(mLastMonth))
			{
				mMonth.add(Calendar.MONTH, 1);
				updateMonth();
			}
			return;
		}
		// A click on an empty cell or on a day outside the limits finds no match and changes
		// nothing.
		for(int i = 0; i < mCells.length; i++)
		{
			if(mCells[i] == v && mCellDays[i] != null && isSelectable(mCellDays[i]))
			{
				mSelectedDay = (Calendar) mCellDays[i].clone();
				updateMonth();
				return;
			}
		}
	}

	private void updateMonth()
	{
		// Locale.US keeps the digits Western in any locale.
		mTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.US).format(mMonth.getTime()));
		mPrev.setEnabled(mMonth.after(mFirstMonth));
		mPrev.setTextColor(mPrev.isEnabled() ? COLOR_TEXT : COLOR_UNSELECTABLE);
		mNext.setEnabled(mMonth.before(mLastMonth));
		mNext.setTextColor(mNext.isEnabled() ? COLOR_TEXT : COLOR_UNSELECTABLE);

		// the cells before the 1st, counted from the first day of the week
		int tmpLead = (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + 7) % 7;
		int tmpDays = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int i = 0; i < mCells.length; i++)
		{
			int tmpDay = i - tmpLead + 1;
			TextView tmpCell = mCells[i];
			if(tmpDay < 1 || tmpDay > tmpDays)
			{
				mCellDays[i] = null;
				tmpCell.setText("");
				tmpCell.setBackgroundColor(Color.TRANSPARENT);
				// Disabled cells deliver no clicks. If one did, onClick would skip it because its
				// day is null.
				tmpCell.setEnabled(false);
				continue;
			}
			Calendar tmpCal = (Calendar) mMonth.clone();
			tmpCal.set(Calendar.DAY_OF_MONTH, tmpDay);
			mCellDays[i] = tmpCal;
			boolean tmpSelectable = isSelectable(tmpCal);
			// Comparing milliseconds matches the instant alone. Calendar.equals would also compare
			// the calendar's settings.
			boolean tmpSelected = mSelectedDay != null && mSelectedDay.getTimeInMillis() == tmpCal.getTimeInMillis();
			tmpCell.setText(String.valueOf(tmpDay));
			tmpCell.setEnabled(tmpSelectable);
			tmpCell.setTextColor(tmpSelected ? COLOR_SELECTED_TEXT : (tmpSelectable ? COLOR_TEXT : COLOR_UNSELECTABLE));
			tmpCell.setBackgroundColor(tmpSelected ? COLOR_SELECTED_BG : Color.TRANSPARENT);
		}
	}

	private static Calendar dayOf(Date date)
	{
		// Uses the default time zone and locale, so a day means a local calendar day.
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		tmpCal.set(Calendar.HOUR_OF_DAY, 0);
		tmpCal.set(Calendar.MINUTE, 0);
		tmpCal.set(Calendar.SECOND, 0);
		tmpCal.set(Calendar.MILLISECOND, 0);
		return tmpCal;
	}

	private static Calendar monthOf(Calendar day)
	{
		// Cloned so the day passed in keeps its own date; the time stays at midnight.
		Calendar tmpCal = (Calendar) day.clone();
		tmpCal.set(Calendar.DAY_OF_MONTH, 1);
		return tmpCal;
	}
}
