package com.zenvibex.minuum.gesture;

/**
 * Tap window expired: ends the pending state and shows key feedback again.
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
