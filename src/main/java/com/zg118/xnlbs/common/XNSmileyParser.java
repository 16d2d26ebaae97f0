/*
 * init builds, once, a map from each smiley code to a drawable id and one regex that matches any
 * code. strToSmiley then scans a text with that regex and lays an ImageSpan over each match. init
 * must run before getInstance is used, and the context it receives is kept for making the spans.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zg118.dytechtracking.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the smiley codes of R.array.smiley_array in a text into images: the i-th code shows as
 * the i-th R.drawable.f_static_* (in name order).
 */
public class XNSmileyParser
{
	private static XNSmileyParser mInstance;
	
	private Context mContext;
	private HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	private Pattern mPattern;
	
	public static void init(Context context)
	{
		// Each call builds a new parser and replaces the previous one.
		mInstance = new XNSmileyParser(context);
	}
	
	public static XNSmileyParser getInstance()
	{
		return mInstance;
	}
	
	private XNSmileyParser(Context context)
	{
		mContext = context;
		String[] tmpCodes = context.getResources().getStringArray(R.array.smiley_array);
		List<Integer> tmpIds = getSmileyIds();
		// Codes and drawables pair by position, and the shorter list decides how many pairs there
		// are. A repeated code keeps the later drawable, because put overwrites.
		for (int i = 0; i < tmpCodes.length && i < tmpIds.size(); i++)
			mSmileyToRes.put(tmpCodes[i], tmpIds.get(i));
		
		// Longer codes first, so a code that starts with a shorter one is not cut.
		List<String> tmpKeys = new ArrayList<String>(mSmileyToRes.keySet());
		Collections.sort(tmpKeys, new Comparator<String>()
		{
			@Override
			public int compare(String a, String b)
			{
				// With ":)" and ":))", the alternation tries ":))" first, so ":))" becomes one
				// smiley rather than ":)" plus ")".
				return b.length() - a.length();
			}
		});
		StringBuilder tmpRegex = new StringBuilder();
		for (String tmpKey : tmpKeys)
		{
			if (tmpRegex.length() > 0)
				tmpRegex.append('|');
			// Pattern.quote makes characters such as ( or * in a code match literally.
			tmpRegex.append(Pattern.quote(tmpKey));
		}
		mPattern = Pattern.compile(tmpRegex.toString());
	}
	
	// The f_static_* drawables in name order (their numbers have gaps).
	private static List<Integer> getSmileyIds()
	{
		List<Integer> retValue = new ArrayList<Integer>();
		// Read by reflection from the generated R.drawable class, so any drawable added with this
		// prefix joins the list and shifts the pairing of later codes.
		Field[] tmpFields = R.drawable.class.getFields();
		Arrays.sort(tmpFields, new Comparator<Field>()
		{
			@Override
			public int compare(Field a, Field b)
			{
				// Plain string order, so a longer number can sort first: "_10" comes before "_2".
				return a.getName().compareTo(b.getName());
			}
		});
		for (Field tmpField : tmpFields)
		{
			if (!tmpField.getName().startsWith("f_static_"))
				continue;
			try
			{
				// getInt(null) reads the static field's value, which is the resource id.
				retValue.add(tmpField.getInt(null));
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return retValue;
	}
	
	public CharSequence strToSmiley(String text)
	{
		SpannableStringBuilder retValue = new SpannableStringBuilder(text);
		Matcher tmpMatcher = mPattern.matcher(text);
		while (tmpMatcher.find())
		{
			// The pattern is built from the map's keys, so every match is a key and get never
			// returns null here.
			int tmpResId = mSmileyToRes.get(tmpMatcher.group());
			// With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span does not
			// join the image.
			retValue.setSpan(new ImageSpan(mContext, tmpResId), tmpMatcher.start(), tmpMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return retValue;
	}
}
