/*
 * Sends each touch on its view to the period handler of the service behind the keyboard view, and
 * returns that handler's consumed flag.
 */
package com.zenvibex.minuum.ui;

import android.view.MotionEvent;
import android.view.View;

class PeriodTouchListener implements View.OnTouchListener {
	final MinuumKeyboardView keyboardView;
	
	PeriodTouchListener(MinuumKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to the period button. Its result decides whether the event is consumed.
		return keyboardView.keyboardService.getPeriodHandler().onTouchEvent(event);
	}
}
