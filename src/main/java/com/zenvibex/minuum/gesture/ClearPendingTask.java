package com.zenvibex.minuum.gesture;

/**
 * Tap window expired: ends the pending state and hides key feedback.
 */
class ClearPendingTask implements Runnable {
	final MultiTouchDetector owner;

	ClearPendingTask( final MultiTouchDetector owner ) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.clearPending();
	}
}
