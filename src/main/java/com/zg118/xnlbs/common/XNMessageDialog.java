/*
 * Shows a text message with a cancel button and an optional confirm button. show sizes the window
 * from the screen, sets the text and stores a click listener. onClick lets the base class cancel
 * on the cancel button; any other click runs that listener and dismisses.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

public class XNMessageDialog extends XNDialog {

	private TextView mMessage;
	private View.OnClickListener mClick;
	
	public XNMessageDialog(Context context) {
		super(context,R.style.Dialog);
		CreateView();
	}

	public XNMessageDialog(Context context, int themeResId) {
		super(context,R.style.Dialog);
		CreateView();
	}

	protected XNMessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		CreateView();
	}

	public View CreateView()
	{
		super.CreateView(R.layout.dialog_message,R.id.dialog_cancel, R.id.dialog_confirm);
		mView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		mMessage = (TextView) mView.findViewById(R.id.dialog_msg);
		// Makes links in the message text respond to taps.
		mMessage.setMovementMethod(LinkMovementMethod.getInstance());
		mMessage.setTextColor(Color.rgb(0, 0, 0));
		return mView;
	}
	
	public void show(String msg,boolean type,int height,View.OnClickListener click)
	{
		mClick = click;
		WindowManager.LayoutParams tmpParams = getWindow().getAttributes();
		// Width is three fifths of the screen, and height is given in tenths of it: height 4 on a
		// 1280-pixel screen gives 512.
		tmpParams.width = XNGlobal.getScreenWidth() * 3 / 5;
		tmpParams.height = XNGlobal.getScreenHeight() * height / 10;
		tmpParams.dimAmount = 0.3f;
		mMessage.setText(msg);
 		// Passing true for type hides confirm, leaving only cancel.
 		mView.findViewById(R.id.dialog_confirm).setVisibility(type ? View.GONE : View.VISIBLE);
		getWindow().setAttributes(tmpParams);
		super.show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base onClick has already cancelled for the cancel button, so only other clicks reach
		// the stored listener, which may be null.
		if(v.getId() != mCancel)
		{
			if(mClick != null)
			{
				mClick.onClick(v);
			}
			dismiss();
		}
	}
	
}
