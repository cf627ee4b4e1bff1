/*
 * Forwards every touch on its view to the backspace handler held by the keyboard view's service,
 * and returns that handler's consumed flag to the view system.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

class BackspaceTouchListener implements View.OnTouchListener {
	final MinuumKeyboardView keyboardView;
	
	BackspaceTouchListener(MinuumKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to the option handler. Its result decides whether the event is
		// consumed.
		return keyboardView.keyboardService.getBackspaceHandler().onTouchEvent(event);
	}
}
