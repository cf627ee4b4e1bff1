/*
 * Runs after the long-press delay. It toggles dimension only if exactly two pointers are still
 * down, then always clears pending.
 */
package com.zenvibex.minuum.gesture;

class TwoFingerTask implements Runnable {
	final MultiTouchDetector owner;

	TwoFingerTask( final MultiTouchDetector owner ) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if( owner.pointerCount == 2 ) {
			owner.controller.toggleDimension();
		}
		owner.clearPending();
	}
}
