/*
 * Turns presses on the backspace button into deletions: a quick tap deletes one character, while a
 * hold deletes whole words at a rising rate. A down event schedules the shared BackspaceTask. Each
 * run of that task deletes a word, bumps repeatCount and reschedules itself through startRepeat.
 * An up or cancel removes the queued run, and stopRepeat uses repeatCount to tell a tap from a
 * hold.
 */
package com.zenvibex.minuum.gesture;

import android.os.Handler;
import android.view.MotionEvent;

import com.zenvibex.input.listeners.TouchListener;
import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

public class BackspaceHandler implements TouchListener{
	MinuumKeyboardService service;
	private int buttonId = R.id.backspace;
	int repeatCount = 0;
	private Handler handler = new Handler();
	/**
	 * One instance is reused for every schedule, so removeCallbacks in stopRepeat cancels
	 * whichever run is queued.
	 */
	private Runnable repeatTask = new BackspaceTask( this );
	
	public BackspaceHandler(MinuumKeyboardService service) {
		this.service = service;
	}
	
	private void setButtonPressed( boolean pressed ) {
		KeyboardHost view = service.getKeyboardView();
		view.setButtonPressed( pressed, buttonId );
	}
	
	public void startRepeat() {
		// Runs of the task always reach here with a count of at least one, so the vibration fires
		// only on the initial press.
		if( repeatCount == 0 ) {
			service.getController().vibrateOnKeypress( true );
		}
		// Trace: runs at counts 0 and 1 wait 500 ms, counts 2 through 8 wait 200 ms, and 9 onward
		// wait 100 ms.
		long repeatDelay = 500l;
		
		// repeat faster the longer the key is held
		if( repeatCount > 8 ) {
			repeatDelay = 100l;
		} else if( repeatCount >= 2 ) {
			repeatDelay = 200l;
		}
		handler.postDelayed( repeatTask, repeatDelay );
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Touches are ignored while touch is locked.
		if( ! service.getController().isTouchLocked() ) {
			if( event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_POINTER_DOWN ) {
				startRepeat();
				setButtonPressed( true );
				result = true;
			} else if( event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_POINTER_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL ) {
				stopRepeat();
				setButtonPressed( false );
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * A release before any repeat fired deletes one character. Otherwise the count resets for
	 * the next hold.
	 */
	public void stopRepeat() {
		handler.removeCallbacks( repeatTask );
		if( repeatCount == 0 ) {
			service.getController().backspace();
		} else {
			repeatCount = 0;
		}
	}
}
