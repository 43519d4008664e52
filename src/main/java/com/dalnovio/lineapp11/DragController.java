package com.dalnovio.lineapp11;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a view with the finger once startDrag is called, and on release leaves it where it was
 * dropped inside a drop target, or puts it back where the drag began.
 */
public class DragController {
	public static final int DRAG_ACTION_MOVE = 0;

	private final List<DragLayer> dropTargets = new ArrayList<DragLayer>();

	private DragLayer source;
	private View dragView;
	private boolean dragging;
	private float motionDownX;
	private float motionDownY;
	private int offsetX;
	private int offsetY;
	private int startLeft;
	private int startTop;

	public DragController(Context context) {
	}

	public void addDropTarget(DragLayer target) {
		dropTargets.add(target);
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * The drag keeps the spot under the finger where the view was pressed, as the last down event
	 * on the source gave it.
	 */
	public void startDrag(View v, DragLayer source, Object dragInfo, int dragAction) {
		this.source = source;
		dragView = v;
		startLeft = v.getLeft();
		startTop = v.getTop();
		offsetX = Math.round(motionDownX) - startLeft;
		offsetY = Math.round(motionDownY) - startTop;
		dragging = true;
	}

	/**
	 * Sees each event of the drag layer before its children do; true takes the gesture from
	 * them while a drag runs.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			motionDownX = ev.getX();
			motionDownY = ev.getY();
		}
		return dragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		int left = Math.round(ev.getX()) - offsetX;
		int top = Math.round(ev.getY()) - offsetY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveTo(left, top);
			break;
		case MotionEvent.ACTION_UP:
			if (dropTargetAt(ev) != null) {
				moveTo(left, top);
			} else {
				moveTo(startLeft, startTop);
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			moveTo(startLeft, startTop);
			dragging = false;
			break;
		}
		return true;
	}

	private DragLayer dropTargetAt(MotionEvent ev) {
		int[] origin = new int[2];
		source.getLocationInWindow(origin);
		int x = origin[0] + Math.round(ev.getX());
		int y = origin[1] + Math.round(ev.getY());
		for (DragLayer target : dropTargets) {
			Rect bounds = new Rect();
			target.getGlobalVisibleRect(bounds);
			if (target == dragView.getParent() && bounds.contains(x, y)) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Keeps the whole view inside the source, so a player can't be dragged off the pitch.
	 */
	private void moveTo(int left, int top) {
		left = Math.max(0, Math.min(left, source.getWidth() - dragView.getWidth()));
		top = Math.max(0, Math.min(top, source.getHeight() - dragView.getHeight()));
		source.updateViewLayout(dragView, new MyAbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, left, top));
	}
}
