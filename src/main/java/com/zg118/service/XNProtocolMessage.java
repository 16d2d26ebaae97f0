/*
 * Plain data holders passed between the app side and XNService: raw terminal messages, chat
 * messages with a command and a creation date, login credentials, and the app registration info
 * that the service stores as a comma-separated string.
 */
package com.zg118.service;

import android.content.Context;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class XNProtocolMessage {
	public static class XNTerminalData
	{
		public byte[] Target;
		public byte[] Source;
		public byte[] Message;
	}
	/// <summary>
	/// 聊天消息实体数据
	/// </summary>
	public static class XNMessageData
	{
		public byte[] Target;
		public byte[] Source;
		public int Command;
		public byte[] Message;
		public Date MakeDate; 
	}
	
	public static class XNLoginData
	{
		public String User;
		public String Pass;
	}

	public static class XNAppInfo
	{
		public String Packname = "";
		public Integer Logo = 0;
		public Hashtable<String,String> RawArray = new Hashtable<String, String>();
		public XNAppInfo(){
		}
		public Context mContext = null;
		/**
		 * Parses "package,logo,key,value,...": for example, "com.a,7,k1,v1,k2" gives Packname
		 * com.a, Logo 7 and RawArray {k1=v1}, and the unpaired k2 is ignored. A non-numeric logo
		 * throws into the catch, which keeps the parsed Packname but adds no pairs.
		 */
		public XNAppInfo( android.content.Context vContext, String vInfo )
		{
			this();
			try
			{
				this.mContext = vContext;
				String[] tmpvalue = vInfo.split(",");
				if( tmpvalue.length > 0 )
					this.Packname = tmpvalue[0];
				if( tmpvalue.length > 1 )
					this.Logo = Integer.valueOf( tmpvalue[1] );
				for(int i = 2;tmpvalue.length > i; i++)
				{
					// Each odd index from 3 closes a pair with the element before it, so pairs
					// start at index 2.
					if( i % 2 == 1 )
					{
						this.RawArray.put( tmpvalue[i - 1] , tmpvalue[i] );
					}
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		public String toString()
		{
			// Writes the layout the constructor reads, with pairs in Hashtable enumeration order
			// rather than insertion order.
			String tmpvalue = this.Packname + "," + String.valueOf( this.Logo );
			Enumeration<String> tmpKeys = this.RawArray.keys();
			if( tmpKeys != null )
			{
				while( tmpKeys.hasMoreElements() )
				{
					String tmpKey = tmpKeys.nextElement();
					tmpvalue += "," + tmpKey + "," + this.RawArray.get( tmpKey ); 
				}
				return( tmpvalue );
			}
			else
			{
				return( tmpvalue );
			}
		}
	}
}
