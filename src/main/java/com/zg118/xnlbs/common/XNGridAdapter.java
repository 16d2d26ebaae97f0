/*
 * Shows one page of an image-and-title list in a grid. getCount gives the number of cells on page
 * mPageIndex, and getView shifts each position onto that page before reading mData. A page size of
 * 0 turns paging off.
 */
package com.zg118.xnlbs.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zg118.dytechtracking.R;

import java.util.List;

public class XNGridAdapter extends XNBaseAdapter {
	private int mPageIndex ; 
	private int mPageSize; 
	private List<XNCommon.XNImageData> mData;
	
	public XNGridAdapter(int index,int pageSize,List<XNCommon.XNImageData> data)
	{
		super(data,XNGlobal.getMainActivity());
		mPageIndex = index;
		mPageSize = pageSize;
		mData = data;
	}
	
    /**
     * Number of items on the current page; all items when the page size is 0.
     */
    @Override
    public int getCount() {
        // Gives a full page when the list reaches this page's end, else the remainder: 10 items
        // with page size 4 give 4, 4 and 10 % 4 = 2 for pages 0, 1 and 2.
        return mPageSize == 0 ? mData.size() : (mData.size() >= (mPageIndex + 1) * mPageSize ? mPageSize : mData.size() % mPageSize);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// For example, page 2 of size 4 maps position 1 to item 9.
    	if(mPageSize != 0)
    		position += mPageIndex * mPageSize;
    	
        // A new view is inflated on every call, and convertView is not reused.
        View item = LayoutInflater.from(XNGlobal.getMainActivity()).inflate(R.layout.grid_item, null);
        ImageView iv = (ImageView) item.findViewById(R.id.imageView1);   
        RelativeLayout relativeLayout = (RelativeLayout)item.findViewById(R.id.relativeLayout);
      
        if(position < mData.size())
        {
        	XNCommon.XNImageData tmpInfo = mData.get(position);
        	iv.setImageResource(tmpInfo.imageID);
        	relativeLayout.setBackgroundResource(tmpInfo.backgroundId);
        	// An alpha of 225 out of 255 leaves the background slightly see-through.
        	relativeLayout.getBackground().setAlpha(225);
        	TextView tv = (TextView)item.findViewById(R.id.msg);
        	tv.setText(tmpInfo.title);
        }
        return item;
    }
}
