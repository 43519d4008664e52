/*
 * Measures itself as the box around every visible child at its x, y offset plus padding, and lays
 * each child there at its measured size. DragController moves a child by giving it new
 * LayoutParams through updateViewLayout.
 */
package com.dalnovio.lineapp11;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup that places each child at the x, y of its LayoutParams, at the child's measured
 * size.
 */
public class MyAbsoluteLayout extends ViewGroup {

	public MyAbsoluteLayout(Context context) {
		super(context);
	}

	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		// Children must be measured before the loop reads their sizes; GONE children count in
		// neither pass.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				// A child at x 40 measured 100 wide reaches 140; the widest such edge is the
				// content width.
				maxWidth = Math.max(maxWidth, params.x + child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, params.y + child.getMeasuredHeight());
			}
		}
		maxWidth = Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		maxHeight = Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		// The parent's spec wins: content 500 wide under AT_MOST 400 gives 400, and under EXACTLY
		// the spec size is taken.
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				int left = getPaddingLeft() + params.x;
				int top = getPaddingTop() + params.y;
				// The l, t, r, b bounds are not used, so a child may run past this layout's edge.
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
		return new LayoutParams(params.width, params.height, 0, 0);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		// A false makes addView convert the params through generateLayoutParams, which keeps the
		// casts in onMeasure and onLayout valid.
		return params instanceof LayoutParams;
	}

	/**
	 * A child's size and its spot, x from the left and y from the top of the layout.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x;
		public int y;

		public LayoutParams(int width, int height, int x, int y) {
			super(width, height);
			this.x = x;
			this.y = y;
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
