/*
 * Detects a two-finger hold. A second pointer landing within 250 ms of the first hides key
 * feedback, and if two pointers are still down 500 ms later, the controller's dimension is
 * toggled. Both tasks run on one Handler and share pending and pointerCount with this class, and
 * clearPending ends each path by showing feedback again.
 */
package com.zenvibex.minuum.gesture;

import android.os.Handler;
import android.view.MotionEvent;

public class MultiTouchDetector {
	
	int pointerCount = 0;
	long tapDelay = 250;
	long longPressDelay = 500;
	InputController controller;
	boolean pending = false;
	Runnable tapTask = new ClearPendingTask( this );
	Runnable twoFingerTask = new TwoFingerTask( this );
	Handler handler = new Handler();
	
	public MultiTouchDetector(InputController controller) {
		this.controller = controller;
	}
	
	final void clearPending() {
		pending = false;
		controller.showKeyFeedback();
	}
	
	public void onPointerEvent(MotionEvent event) {
		pointerCount = event.getPointerCount();
		// Key feedback is hidden while two pointers are down inside the tap window; clearPending
		// shows it again.
		if( pointerCount == 2 && pending ) {
			controller.hideKeyFeedback();
		}
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if( pointerCount == 1 ) {
				pending = true;
				handler.postDelayed(tapTask, tapDelay);
			} else if( pointerCount == 2 && pending ){
				// Clears every queued task, including the tap timeout, so feedback now stays
				// hidden until the two-finger task runs.
				handler.removeCallbacksAndMessages(null);
				pending = false;
				handler.postDelayed(twoFingerTask, longPressDelay);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The lifted pointer still counts in this event.
			pointerCount--;
			break;
		default:
			break;
		}
	
	}
}
