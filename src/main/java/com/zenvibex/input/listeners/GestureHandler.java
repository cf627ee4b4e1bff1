package com.zenvibex.input.listeners;

import android.view.MotionEvent;

import com.zenvibex.minuum.ui.ShiftState;

public interface GestureHandler {
	boolean onTouchEvent(MotionEvent event);

	/**
	 * The candidates getter and setter exchange a ShiftState, not a list of words.
	 */
	ShiftState getCandidates();

	void setCandidates(ShiftState shiftState);

	void onReset();
}
