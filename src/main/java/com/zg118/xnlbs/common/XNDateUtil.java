/*
 * Static date helpers on the default time zone. They cover day arithmetic with optional truncation
 * to midnight, formatting as yyyy-MM-dd, and parsing of server times that tries several patterns.
 */
package com.zg118.xnlbs.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class XNDateUtil
{
	// The patterns reverse2Date tries in turn
	private static final String[] REVERSE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	// clearTime: the result starts at 00:00:00.000 of its day; otherwise it keeps date's time
	public static Date addDayOfMonth(Date date, int days, boolean clearTime)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		// Calendar.add rolls months and years over, so 2015-01-31 plus 1 day gives 2015-02-01. A
		// negative count goes back.
		tmpCal.add(Calendar.DAY_OF_MONTH, days);
		if(clearTime)
		{
			tmpCal.set(Calendar.HOUR_OF_DAY, 0);
			tmpCal.set(Calendar.MINUTE, 0);
			tmpCal.set(Calendar.SECOND, 0);
			tmpCal.set(Calendar.MILLISECOND, 0);
		}
		return tmpCal.getTime();
	}

	public static String toDate(Date date)
	{
		// A new formatter on each call lets the method run on several threads at once, since
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * Reads a time as the server writes it, "2015-03-05 08:30:00"; a missing seconds or time part
	 * is accepted too. Returns null when no pattern fits.
	 */
	public static Date reverse2Date(String value)
	{
		if(value == null)
			return null;
		String tmpValue = value.trim();
		// The order matters because parse ignores trailing text. Trying yyyy-MM-dd first would
		// accept "2015-03-05 08:30:00" and drop the time.
		for(String tmpPattern : REVERSE_PATTERNS)
		{
			try
			{
				// Parsing is lenient by default, so a field out of range, such as month 13, rolls
				// into the next year instead of failing.
				return new SimpleDateFormat(tmpPattern, Locale.US).parse(tmpValue);
			}
			catch(ParseException e)
			{
			}
		}
		return null;
	}
}
