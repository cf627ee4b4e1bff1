/*
 * Drag handler for a resize handle of the primary keyboard view. A down records the raw screen
 * position. Each move resizes the keyboard live from the stored offset and stretch plus the delta,
 * and keeps the right control popup at the new corner. An up or cancel posts a ResizeEndRunnable
 * that adds the final delta to the stored stretch.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.keyboard.views.PrimaryKeyboardView;

class EmptyViewResizeListener implements View.OnTouchListener {
	/**
	 * Raw screen coordinates of the last down; every later delta is measured from them.
	 */
	private float downX;
	private float downY;
	final EmptyView view;
	
	EmptyViewResizeListener(EmptyView view) {
		this.view = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PrimaryKeyboardView keyboard = view.keyboardService.getPrimaryKeyboardView();
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			Point stretch = keyboard.getStretch();
			Point offset = keyboard.getOffset();
			// x and y are the dragged corner's screen position: offset plus stretch plus the live
			// delta.
			int x = offset.x + stretch.x + (int) (event.getRawX() - downX);
			int dx = (int) (event.getRawX() - downX);
			int y = stretch.y + offset.y + (int) (event.getRawY() - downY);
			// With the down at raw x 100 and a move at 130, dx is 30 and x is offset.x + stretch.x
			// + 30; the y pair is built the same way.
			keyboard.resize(x, dx, y, (int)(event.getRawY() - downY), 0);
			view.rightControlPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			// The resize handle follows the corner of the 784x250 outer view, 18 px in from its
			// right and bottom edges.
			view.rightControlPopup.update(x + 784 - view.handleInset, y + 250 - view.handleInset, 0, 0);
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			final int dx = (int) (event.getRawX() - downX);
			final int dy = (int) (event.getRawY() - downY);
			// The stretch is committed in a posted runnable instead of during this touch dispatch.
			keyboard.postDelayed(new ResizeEndRunnable(this, dx, dy), 0);
		}
		// Returning true for every action, the down included, keeps the rest of the gesture coming
		// to this listener.
		return true;
	}
}
