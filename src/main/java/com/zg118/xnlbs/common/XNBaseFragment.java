/*
 * Base for the app's fragments. Subclasses override onHandleMessage to react to messages sent to
 * mHandler, and onRunnable for work run through mRunnable, for example on a new Thread, posting
 * results back to the handler. Each lifecycle callback only logs the class name under the tag "2"
 * after the superclass call.
 */
package com.zg118.xnlbs.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.zg118.xnlbs.XNMainActivity;

public class XNBaseFragment extends Fragment implements View.OnClickListener
{
	protected View mView;
	protected XNMainActivity mMainActivaty;
	protected Object mParam;
	
	public void setParam(Object aParam)
	{
		mParam = aParam;
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message aMsg)
		{
			onHandleMessage(aMsg);
		};
	};
	
	protected void onHandleMessage(Message aMsg)
	{
	}
	
	protected Runnable mRunnable = new Runnable() 
	{   
        public void run() 
        {   
        	onRunnable();   
        }   
	}; 
	
	protected void onRunnable()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.w("2",this.getClass().toString()+" onCreate");
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Log.w("2",this.getClass().toString()+" onStart");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.w("2",this.getClass().toString()+" onResume");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.w("2",this.getClass().toString()+" onPause");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.w("2",this.getClass().toString()+" onStop");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.w("2",this.getClass().toString()+" onDestroy");
	}
	
	@Override
	public void onClick(View v)
	{
	}
}
