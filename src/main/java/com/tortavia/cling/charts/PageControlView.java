/*
 * Draws a row of page indicators as plain coloured ImageViews, rebuilt whenever a selected page
 * arrives through onPageSelected. setCount must be called before the first update, because
 * updateIndicators reads pageCount and adds nothing while it is zero.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PageControlView extends ViewGroup implements PageControlScrollView.OnPageSelectedListener
{
	private Context context;
	private int pageCount;
	
	
	public PageControlView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setContext(context);
	}
	private void setContext(Context context) 
	{
		this.context=context;
	}
	
	@Override
	public void onPageSelected(int pageIndex)
	{
		this.updateIndicators(pageIndex);
		
	}

	/**
	 * Clears the old children first so repeated calls don't stack indicators; only the child at
	 * pageIndex gets black.
	 */
	public void updateIndicators(int pageIndex)
	{
		removeAllViews();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pageCount; i++) {
			ImageView imageView = new ImageView(this.context);
			imageView.setBackgroundColor((i==pageIndex)?Color.argb(255, 0, 0, 0):Color.argb(255, 204, 204, 204));
			addView(imageView, lp);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}

	public void setCount(int pageCount) {
		this.pageCount=pageCount;
		
	}
	
	
	

}
