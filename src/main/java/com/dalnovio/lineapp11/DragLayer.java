package com.dalnovio.lineapp11;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pitch that holds the player views. While a drag runs, it takes the touch events from its
 * children and hands them to its DragController.
 */
public class DragLayer extends MyAbsoluteLayout {
	private DragController dragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragController != null && dragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragController != null && dragController.isDragging()) {
			return dragController.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
}
