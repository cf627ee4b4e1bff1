/*
 * Deferred end of a resize drag: adds the drag's total raw x and y deltas to the stretch of the
 * primary keyboard view, which it looks up through the owner's view and service.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Point;

import com.zenvibex.keyboard.views.PrimaryKeyboardView;

class ResizeEndRunnable implements Runnable {
	private final int dx;
	private final int dy;
	final EmptyViewResizeListener owner;
	
	ResizeEndRunnable(EmptyViewResizeListener owner, int dx, int dy) {
		this.owner = owner;
		this.dx = dx;
		this.dy = dy;
	}
	
	@Override
	public void run() {
		PrimaryKeyboardView keyboard = owner.view.keyboardService.getPrimaryKeyboardView();
		Point stretch = keyboard.getStretch();
		// Stretch is read when this runs, so the delta is added to the value current at that time.
		keyboard.setStretch(stretch.x + dx, stretch.y + dy);
	}
}
