/*
 * Runnable that performs one pointer's pre-selection on an InputController and then unhooks that
 * pointer's touch tracker callback; the controller and pointer id are fixed when it is built.
 */
package com.zenvibex.minuum.gesture;

class PreSelectionTask implements Runnable {

	@Override
	public void run() {
		// The candidates are cleared only when gestures are on and the keyboard is not two-dimensional.
		if( !host.settings.areGesturesDisabled() && !host.service.isTwoDimensional() ) {
			host.clearCandidates();
		}
		// Pre-selection is handled for the pointer in every case, even when the candidates were
		// left alone.
		host.handlePreSelection( pointerId );
		// Any exception while detaching the callback is ignored.
		try {
			host.touchTracker.get( pointerId ).setCallback( null );
		} catch (Exception e) {
			//don't care.
		}
	}
	
	final InputController host;
	private final int pointerId;

	PreSelectionTask( final InputController host, final int pointerId ) {
		this.host = host;
		this.pointerId = pointerId;
	}

}
