/*
 * Single method that takes an Android MotionEvent and returns a boolean.
 */
package com.zenvibex.input.listeners;

import android.view.MotionEvent;

public interface TouchListener {
	boolean onTouchEvent(MotionEvent event);
}
