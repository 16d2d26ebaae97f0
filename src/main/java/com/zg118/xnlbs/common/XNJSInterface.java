/*
 * Holds methods a WebView page can call. calljs pushes a string back into that page, and the other
 * calls forward to XNGlobal state or post handler messages.
 */
package com.zg118.xnlbs.common;

import android.webkit.WebView;

public class XNJSInterface {

	public double getLatitude()
	{
		return Double.parseDouble("40");
	}
	
	public double getLongitude()
	{
		return Double.parseDouble("120");
	}
	
	public boolean isSingleUser()
	{
		return XNGlobal.isSingleUser();
	}
	
	public void calljs(String jsonvalue)
	{
		// Looks up the WebView under the key "webview"; when none is registered, the call does
		// nothing.
		WebView mWebView = (WebView)XNGlobal.getShareObject( "webview");
		if(mWebView != null)
		{
			// escape so the value stays inside the single-quoted JS string literal
			String safeValue = jsonvalue == null ? null : jsonvalue.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			// The page's try/catch swallows errors thrown by ReceiveData or caused by its absence.
			mWebView.loadUrl("javascript:try{ReceiveData('"+safeValue+"');}catch(e){}");
		}
	}
	
	public void modificationInfo()
	{
		XNGlobal.getHandler().sendEmptyMessage(200001);
	}
	
	public void showHistory(){
		XNGlobal.getHandler().sendEmptyMessage(200002);
	}
}
