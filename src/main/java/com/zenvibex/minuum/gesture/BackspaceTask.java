package com.zenvibex.minuum.gesture;

class BackspaceTask implements Runnable {
	final BackspaceHandler owner;

	BackspaceTask( final BackspaceHandler owner ) {
		this.owner = owner;
	}
	
	/**
	 * Each tick deletes a word, counts one repeat and schedules the next.
	 */
	@Override
	public void run() {
		owner.service.getController().wordBackspace();
		owner.repeatCount++;
		owner.startRepeat();
	}
}
