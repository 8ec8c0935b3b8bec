/*
 * A date picker that asks its parent to stop intercepting the gesture at each touch-down, so
 * enclosing scroll containers leave the drag to the picker's own controls.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class CustomDatePicker extends DatePicker
{
	public CustomDatePicker(Context context)
	{
		super(context);
	}
	
	public CustomDatePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CustomDatePicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		
		final ViewParent parent = getParent();
		
		if (action == MotionEvent.ACTION_DOWN && parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(true);
		}
		
		// Returning false means the picker itself never intercepts; its child views still get
		// every event.
		return false;
	}
}
