/*
 * Lays children out left to right in rows, wrapping to a new row when the next child would pass
 * the right padding, as a flow layout over RelativeLayout. onMeasure and onLayout repeat the same
 * wrapping walk over the visible children: onMeasure uses it to find the total content height and
 * onLayout uses it to place each child. Both read each child's measured size and, when its params
 * are MarginLayoutParams, its margins. GONE children take no space.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class HorizontalFlowLayout extends RelativeLayout{

	public HorizontalFlowLayout(Context context) {
		super(context);
	}

	public HorizontalFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		// Example with width 300, padding 10 on each side and 120-wide children with no margins:
		// the first child sits at left 10 (10+120+10=140 fits) and the second at 130
		// (130+120+10=260 fits). The third gives 250+120+10=380 > 300, so it wraps to left 10 on
		// the next row.
		for (int i = 0; i < getChildCount(); i++) {
			View element = getChildAt(i);
			if (element.getVisibility() != GONE) {
				int w = element.getMeasuredWidth();
				int h = element.getMeasuredHeight();
				int leftMargin = 0;
				int topMargin = 0;
				int rightMargin = 0;
				int bottomMargin = 0;
				if(element.getLayoutParams() != null && element.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
			        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) element.getLayoutParams();
			        leftMargin = params.leftMargin;
			        topMargin = params.topMargin;
			        rightMargin = params.rightMargin;
			        bottomMargin = params.bottomMargin;
				}
				// wrap to a new line when the child does not fit in the remaining width
				if ((left + leftMargin + w + rightMargin + getPaddingRight()) > r - l) {
					left = getPaddingLeft();
					// The new row starts at the tallest margin box of the previous row. For the
					// very first child lineHeight is still 0, so an oversized first child stays on
					// the top row.
					top += lineHeight;
					lineHeight = h + topMargin + bottomMargin;
				} else {
					lineHeight = Math.max(lineHeight, topMargin + h + bottomMargin);
				}
				// Children are positioned relative to this view, so only padding and margins
				// offset them. A child wider than the row still gets its full width and overflows.
				element.layout(left + leftMargin, top + topMargin, left + leftMargin + w, top + topMargin + h);
				left += leftMargin + w + rightMargin;
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass pass measures the children; the loop below reads their measured sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View element = getChildAt(i);
			if (element.getVisibility() != GONE) {
				int elementW = element.getMeasuredWidth();
				int elementH = element.getMeasuredHeight();
				int leftMargin = 0;
				int topMargin = 0;
				int rightMargin = 0;
				int bottomMargin = 0;
				if(element.getLayoutParams() != null && element.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
			        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) element.getLayoutParams();
			        leftMargin = params.leftMargin;
			        topMargin = params.topMargin;
			        rightMargin = params.rightMargin;
			        bottomMargin = params.bottomMargin;
				}
				if ((left + leftMargin + elementW + rightMargin + getPaddingRight()) > w) {
					left = getPaddingLeft();
					top += lineHeight;
					lineHeight = topMargin + elementH + bottomMargin;
				} else {
					lineHeight = Math.max(lineHeight, topMargin + elementH + bottomMargin);
				}
				left += leftMargin + elementW + rightMargin;
			}
		}
		// top now holds the bottom edge of the last row plus the bottom padding, which is the
		// content height.
		top += lineHeight + getPaddingBottom();
		// && binds tighter than ||: use the content height when the mode is UNSPECIFIED, or when
		// it is AT_MOST and the content is smaller than the bound; otherwise keep the spec size.
		// Width is always the spec size.
		h = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && top < h)
				? top : h;
		setMeasuredDimension(w, h);
	}
}
