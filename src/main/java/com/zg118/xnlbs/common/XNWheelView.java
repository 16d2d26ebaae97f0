/*
 * A touch-driven picker that draws the adapter's texts in rows and changes the current index as
 * the finger is dragged. onTouchEvent records the start position and item on down. doScroll turns
 * the drag distance into whole item steps plus a leftover pixel offset, and setCurrentItem
 * normalises the index and notifies listeners. onDraw paints the rows around the current item,
 * shifted by that offset. Sizes come from dp and sp constants scaled once in initData, so the row
 * height in pixels is fixed after construction.
 */
package com.zg118.xnlbs.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zg118.dytechtracking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items: the current item sits in the middle row on the
 * wheel_val band, its neighbours above and below on wheel_bg. Dragging up by one item height
 * (ITEM_HEIGHT dp) moves to the next item, dragging down to the previous one; a cyclic wheel
 * wraps around, another stops at its first and last item.
 */
public class XNWheelView extends View
{
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT = 36; // dp
	private static final int TEXT_SIZE = 20; // sp
	private static final int TEXT_PADDING = 10; // dp, left and right of the widest item

	private XNWheelAdapter mAdapter = null;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private boolean mIsCyclic = false;

	private Paint mItemsPaint;
	private Paint mValuePaint;
	private Drawable mBackground;
	private Drawable mCenterBand;
	private int mItemHeight;

	// Drag state: where the finger went down, the item then, and the pixel rest of the drag that
	// has not made a whole item yet (the rows are drawn shifted by it)
	private boolean mIsScrolling = false;
	private float mDownY;
	private int mDownItem;
	private int mScrollingOffset = 0;

	private List<XNCommon.OnWheelChangedListener> mChangingListeners = new ArrayList<XNCommon.OnWheelChangedListener>();

	public XNWheelView(Context context)
	{
		super(context);
		initData(context);
	}

	public XNWheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initData(context);
	}

	public XNWheelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context)
	{
		float tmpDensity = context.getResources().getDisplayMetrics().density;
		float tmpScaled = context.getResources().getDisplayMetrics().scaledDensity;
		// At density 2.0 the 36 dp row becomes 72 px; text uses scaledDensity, so it follows the
		// user's font size setting.
		mItemHeight = Math.round(ITEM_HEIGHT * tmpDensity);
		mItemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemsPaint.setTextSize(TEXT_SIZE * tmpScaled);
		mItemsPaint.setTextAlign(Paint.Align.CENTER);
		mItemsPaint.setColor(Color.GRAY);
		// This copies the grey paint's size and centring, then makes it black and bold for the
		// middle row.
		mValuePaint = new Paint(mItemsPaint);
		mValuePaint.setColor(Color.BLACK);
		mValuePaint.setFakeBoldText(true);
		mBackground = context.getResources().getDrawable(R.drawable.wheel_bg);
		mCenterBand = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * Keeps the current item when the new adapter still has it; otherwise it becomes the new last
	 * item, and the changing listeners hear of it.
	 */
	public void setAdapter(XNWheelAdapter adapter)
	{
		mAdapter = adapter;
		int tmpCount = adapter == null ? 0 : adapter.getItemsCount();
		// With zero items nothing is changed, so mCurrentItem may lie past the end until items
		// come back. requestLayout follows because the width depends on the adapter's longest
		// item.
		if(tmpCount > 0 && mCurrentItem >= tmpCount)
			setCurrentItem(tmpCount - 1);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic)
	{
		mIsCyclic = isCyclic;
		invalidate();
	}

	// Rows shown, the current one in the middle; the view is this many item heights tall
	public void setVisibleItems(int count)
	{
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem()
	{
		return mCurrentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is held to the first or last
	 * item on another one. Does nothing without items. A real change goes to the changing
	 * listeners as (this, old, new).
	 */
	public void setCurrentItem(int index)
	{
		int tmpCount = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if(tmpCount <= 0)
			return;
		// On a cyclic wheel with 5 items, -1 gives ((-1 % 5) + 5) % 5 = 4 and 7 gives 2; otherwise
		// -1 gives 0 and 7 gives 4.
		int tmpItem = mIsCyclic ? ((index % tmpCount) + tmpCount) % tmpCount : Math.max(0, Math.min(index, tmpCount - 1));
		if(tmpItem != mCurrentItem)
		{
			int tmpOld = mCurrentItem;
			mCurrentItem = tmpItem;
			// The loop iterates a copy, so a listener that adds listeners during its call does not
			// break it.
			for(XNCommon.OnWheelChangedListener tmpListener : new ArrayList<XNCommon.OnWheelChangedListener>(mChangingListeners))
				tmpListener.onChanged(this, tmpOld, tmpItem);
		}
		// This redraws even when the index is unchanged, because the drag offset may have changed.
		invalidate();
	}

	public void addChangingListener(XNCommon.OnWheelChangedListener listener)
	{
		mChangingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Without an adapter, room for two characters is kept; the width of "0" times the longest
		// item length approximates the text width.
		int tmpLength = mAdapter == null ? 2 : Math.max(mAdapter.getMaximumLength(), 1);
		float tmpPadding = TEXT_PADDING * getResources().getDisplayMetrics().density;
		int tmpWidth = (int) Math.ceil(mValuePaint.measureText("0") * tmpLength + tmpPadding * 2) + getPaddingLeft() + getPaddingRight();
		// The height is exactly mVisibleItems rows plus padding, which the centring in onDraw
		// relies on.
		int tmpHeight = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(tmpWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(tmpHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int tmpWidth = getWidth();
		int tmpCenter = getHeight() / 2;
		mBackground.setBounds(0, 0, tmpWidth, getHeight());
		mBackground.draw(canvas);
		mCenterBand.setBounds(0, tmpCenter - mItemHeight / 2, tmpWidth, tmpCenter + mItemHeight / 2);
		mCenterBand.draw(canvas);
		int tmpCount = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if(tmpCount <= 0)
			return;
		// one extra row each side so rows shifted by a drag come in from the edges
		int tmpHalf = mVisibleItems / 2 + 1;
		// ascent is negative, so this moves the baseline down by half the glyph height: an ascent
		// of -30 and a descent of 8 give 11, which centres the text on its row.
		float tmpTextOffset = -(mValuePaint.descent() + mValuePaint.ascent()) / 2;
		for(int i = -tmpHalf; i <= tmpHalf; i++)
		{
			int tmpIndex = mCurrentItem + i;
			if(mIsCyclic)
				tmpIndex = ((tmpIndex % tmpCount) + tmpCount) % tmpCount;
			else if(tmpIndex < 0 || tmpIndex >= tmpCount)
				continue;
			String tmpText = mAdapter.getItem(tmpIndex);
			if(tmpText == null)
				continue;
			float tmpY = tmpCenter + i * mItemHeight + mScrollingOffset + tmpTextOffset;
			// Only the middle row with no drag offset is drawn bold black, so during a drag every
			// row is grey.
			canvas.drawText(tmpText, tmpWidth / 2f, tmpY, i == 0 && mScrollingOffset == 0 ? mValuePaint : mItemsPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!isEnabled() || mAdapter == null || mAdapter.getItemsCount() <= 0)
			return false;
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// This stops a scrolling parent from taking over the vertical drag.
			if(getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			mDownY = event.getY();
			mDownItem = mCurrentItem;
			mScrollingOffset = 0;
			mIsScrolling = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if(mIsScrolling)
				doScroll(event.getY(), false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mIsScrolling)
			{
				doScroll(event.getY(), true);
				mIsScrolling = false;
			}
			break;
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

	// Moves by whole items dragged since the finger went down (finger up = later items)
	private void doScroll(float y, boolean finished)
	{
		// The drag is measured from the down point, not the last move, so steps never pile up
		// rounding.
		float tmpDragged = y - mDownY;
		// The cast cuts toward zero: with 72 px rows, a drag up of 100 px gives 1 step and a drag
		// down of 100 px gives -1.
		int tmpSteps = (int) (-tmpDragged / mItemHeight);
		int tmpTarget = mDownItem + tmpSteps;
		boolean tmpHeld = !mIsCyclic && (tmpTarget < 0 || tmpTarget >= mAdapter.getItemsCount());
		// This is the rest of the drag: -100 + 1 × 72 = -28 px, so rows sit 28 px above their
		// places. It is 0 at the end of a drag, or when a non-cyclic wheel is held at its end, so
		// the rows snap into place.
		mScrollingOffset = finished || tmpHeld ? 0 : Math.round(tmpDragged + tmpSteps * mItemHeight);
		setCurrentItem(tmpTarget);
		invalidate();
	}
}
