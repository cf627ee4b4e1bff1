/*
 * Shift key contract: it consumes touches, exposes a settable ShiftState and can be reset.
 */
package com.zenvibex.input.listeners;

import android.view.MotionEvent;

import com.zenvibex.minuum.ui.ShiftState;

public interface ShiftHandler {
	boolean onTouchEvent(MotionEvent event);

	ShiftState getShiftState();

	void setShiftState(ShiftState shiftState);

	void onReset();
}
