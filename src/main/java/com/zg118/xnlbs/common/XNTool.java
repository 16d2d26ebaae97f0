/*
 * Network helpers: getWebData fetches a URL's body as a string, reading it through
 * InputStreamToString, and GetAddr builds a location query from a longitude and latitude and
 * returns the raw reply.
 */
package com.zg118.xnlbs.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XNTool
{
	public static String InputStreamToString(InputStream aIs)
	{
		// Reads 1024 bytes at a time until read returns -1; the collected bytes are decoded with
		// the platform default charset.
		byte[] tmpBuffer = new byte[1024];
		int i = 0;
		// the bytes are decoded once, whole, so a character split between two reads stays whole
		ByteArrayOutputStream tmpSb = new ByteArrayOutputStream();
		try
		{
			while((i = aIs.read(tmpBuffer)) != -1)
				tmpSb.write(tmpBuffer, 0, i);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// a body cut off midway is a failed request, as getWebData reports it
			return "-1";
		}
		return tmpSb.toString();
	}
	public static String GetAddr(String lng, String lat)
	{
		String tmpValue = "";
		try
		{
			tmpValue = XNTool.getWebData(String.format("http://g.gpsoo.net//o.jsp?i=%s,%s,0&map=BAIDU&timestamp=", lng, lat));
		}
		catch(Exception e)
		{
			
		}
		return tmpValue;
	}
	// Returns "-1" when the request fails
	public static String getWebData(String aUrl)
	{
		String tmpReturn;
		try
		{
			// Loading start and end messages bracket the request. The end message is sent after
			// the catch, so it follows failures too.
			XNGlobal.getHandler().sendEmptyMessage(XNGlobal.SYS_LOADING);
			URL myurl = new URL(aUrl);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			tmpReturn = XNTool.InputStreamToString(is);
			is.close();
		}
		catch(Exception e)
		{
			tmpReturn = "-1";
		}
		XNGlobal.getHandler().sendEmptyMessage(XNGlobal.SYS_LOADEND);
		return tmpReturn;
	}
}
