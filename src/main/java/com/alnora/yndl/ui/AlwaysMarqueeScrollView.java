/*
 * Extends MarqueeTextView so that it always reports itself as focused and ignores focus changes,
 * since TextView marquee scrolling runs only while the view is focused or selected.
 */
package com.alnora.yndl.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class AlwaysMarqueeScrollView extends MarqueeTextView 
{
	
	public AlwaysMarqueeScrollView(Context context) {
		super(context);
	}
	public AlwaysMarqueeScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public AlwaysMarqueeScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused()
	{
		return true;
	}
	
	/**
	 * The empty body stops the superclass from reacting when real focus is gained or lost.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
	{
	}
}
