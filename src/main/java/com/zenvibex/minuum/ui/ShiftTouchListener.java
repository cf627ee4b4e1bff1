/*
 * Forwards every touch on its view to the service's key handler, which it reaches through the
 * keyboard view it was built with.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

class ShiftTouchListener implements View.OnTouchListener {
	final MinuumKeyboardView keyboardView;
	
	ShiftTouchListener(MinuumKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to the key handler. Its result decides whether the event is consumed.
		return keyboardView.keyboardService.getKeyHandler().onTouchEvent(event);
	}}
