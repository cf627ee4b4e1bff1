/*
 * Lets the user drag the primary keyboard. The down position is recorded, each move previews the
 * new offset through the empty view's controls, and up or cancel commits that offset to the
 * keyboard.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.keyboard.views.PrimaryKeyboardView;

class EmptyViewDragListener implements View.OnTouchListener {
	final EmptyView view;
	private float downX;
	private float downY;
	
	EmptyViewDragListener(EmptyView view) {
		this.view = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PrimaryKeyboardView keyboard = view.keyboardService.getPrimaryKeyboardView();
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			Point offset = keyboard.getOffset();
			// Displacement is measured from the down point, not the previous move, so it is the
			// whole drag added to the current offset.
			view.showControls(offset.x + (int)(event.getRawX() - downX), offset.y + (int)(event.getRawY() - downY));
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			Point offset = keyboard.getOffset();
			keyboard.setOffset(offset.x + (int)(event.getRawX() - downX), offset.y + (int)(event.getRawY() - downY));
		}
		// Consuming every event keeps the later move and up events coming to this listener.
		return true;
	}
}
