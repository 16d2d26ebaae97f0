/*
 * Base for the app's dialogs. CreateView inflates a layout, routes the cancel and confirm buttons
 * to onClick, and remembers the cancel id. onClick cancels the dialog for that id, and subclasses
 * override it for other clicks. The show overloads set the window size, and optionally a position,
 * before showing.
 */
package com.zg118.xnlbs.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class XNDialog extends Dialog  implements View.OnClickListener {

	protected View mView = null;
	protected int mCancel;
	
	public XNDialog(Context context) {
		super(context);
	}

	public XNDialog(Context context, int theme) {
		super(context, theme);
	}

	protected XNDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * A zero id for cancel or confirm skips wiring that button. The layout is inflated through the
	 * main activity from XNGlobal, not through this dialog's context.
	 */
	public View CreateView(int layoutview,int cancel,int confirm)
	{
		mView =  XNGlobal.getMainActivity().getLayoutInflater().inflate(layoutview, null);
		if(confirm != 0)
			mView.findViewById(confirm).setOnClickListener(this);
		if(cancel != 0)
			mView.findViewById(cancel).setOnClickListener(this);
		addContentView(mView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mView);
		mCancel = cancel;
		return mView;
	}
	
	public void show(int width,int height)
	{
		WindowManager.LayoutParams tmpParams = getWindow().getAttributes();
		tmpParams.width = width;
		tmpParams.height = height;
		// Dims the content behind the dialog to 30%.
		tmpParams.dimAmount = 0.3f;
		getWindow().setAttributes(tmpParams);
		super.show();
	}
	
	public void show(int width,int height,int x,int y)
	{
		WindowManager.LayoutParams tmpParams = getWindow().getAttributes();
		tmpParams.x = x;
		tmpParams.y = y;
		tmpParams.width = width;
		tmpParams.height = height;
		// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner.
		getWindow().setGravity(Gravity.LEFT|Gravity.TOP);
		getWindow().setAttributes(tmpParams);
		super.show();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == mCancel)
		{
			cancel();
		}
	}
	
}
