package com.zenvibex.minuum.gesture;

class DelayedCommitTask implements Runnable {

	@Override
	public void run() {
		// The candidates are cleared only when gestures are on and the keyboard is not two-dimensional.
		if( !host.settings.areGesturesDisabled() && !host.service.isTwoDimensional() ) {
			host.clearCandidates();
		}
		host.handlePreSelection( keyIndex );
		// Any exception while detaching the callback is ignored.
		try {
			host.touchTracker.get( keyIndex ).setCallback( null );
		} catch (Exception e) {
			//don't care.
		}
	}
	
	final InputController host;
	private final int keyIndex;

	DelayedCommitTask( final InputController host, final int keyIndex ) {
		this.host = host;
		this.keyIndex = keyIndex;
	}

}
