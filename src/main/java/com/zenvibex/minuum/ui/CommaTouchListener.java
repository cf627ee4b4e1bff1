/*
 * Forwards every touch on its view to the service's comma handler, which it reaches through the
 * keyboard view it was built with.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

class CommaTouchListener implements View.OnTouchListener {
	final MinuumKeyboardView keyboardView;
	
	CommaTouchListener(MinuumKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to the comma button. Its result decides whether the event is consumed.
		return keyboardView.keyboardService.getCommaHandler().onTouchEvent(event);
	}
}
